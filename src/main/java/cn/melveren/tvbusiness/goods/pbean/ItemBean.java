/*
 * Carries every field of one goods item for the add or edit submission, and is nested in
 * ParamJsonBean as item. It has only setters, so values flow one way, from the caller into the
 * serialized body. Because the field names are the wire keys, renaming a field changes the
 * request.
 */
package cn.melveren.tvbusiness.goods.pbean;

import cn.melveren.tvbusiness.goods.apibean.ASpecBean;

import java.util.Map;

/**
 * 提交参数：商品本身（Gson按字段名写出）
 */
public class ItemBean {
    private String item_id;
    private String supplier_id;
    private String title;
    private String sub_title;
    private String brand_id;
    private String bn;
    private String right_logo;
    private String use_platform;
    /**
     * Flags such as is_virtual and numbers such as price, store and weight are all strings, so
     * they are written as JSON strings rather than JSON numbers.
     */
    private String is_virtual;
    private String barcode;
    private String price;
    private String store;
    private String sub_stock;
    private String mkt_price;
    private String cost_price;
    private String valid_time;
    private String description;
    private String weight;
    private String dlytmpl_id;
    private String desc;
    private String wap_desc;
    /**
     * Shop category ids are written as a JSON number array, so {3, 7} becomes [3,7].
     */
    private int[] shop_cids;
    /**
     * An Integer-to-Integer map. Gson writes map keys as JSON object names, so key 5 appears as
     * "5".
     */
    private Map<Integer, Integer> nature_props;
    /**
     * Map keys become JSON object names, so each SKU needs its own key; putting a repeated key
     * replaces the earlier SKU before serialization.
     */
    private Map<String, SkuBean> sku;
    /**
     * Each ASpecBean value is written as a nested object with spec_id and spec_name keys.
     */
    private Map<String, ASpecBean> spec;

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setRight_logo(String right_logo) {
        this.right_logo = right_logo;
    }

    public void setUse_platform(String use_platform) {
        this.use_platform = use_platform;
    }

    public void setIs_virtual(String is_virtual) {
        this.is_virtual = is_virtual;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setSub_stock(String sub_stock) {
        this.sub_stock = sub_stock;
    }

    public void setMkt_price(String mkt_price) {
        this.mkt_price = mkt_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setDlytmpl_id(String dlytmpl_id) {
        this.dlytmpl_id = dlytmpl_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setWap_desc(String wap_desc) {
        this.wap_desc = wap_desc;
    }

    public void setShop_cids(int[] shop_cids) {
        this.shop_cids = shop_cids;
    }

    public void setNature_props(Map<Integer, Integer> nature_props) {
        this.nature_props = nature_props;
    }

    public void setSku(Map<String, SkuBean> sku) {
        this.sku = sku;
    }

    public void setSpec(Map<String, ASpecBean> spec) {
        this.spec = spec;
    }
}
