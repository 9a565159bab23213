/*
 * Serializable row describing either a single spec value or a combination of values, together with
 * the price and stock for it. GetSalePropertyApi fills only the value, the name and the mix list;
 * the four price and stock strings stay null until something else sets them.
 */
package cn.melveren.tvbusiness.goods.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 销售属性：接口返回的一个规格值，或若干规格值的一种组合（含该组合的价格与库存）
 */
public class SalePropertyBean implements Serializable {
    /** 规格值本身（menuId为规格值id，keyMenuId为规格id） */
    private MenuData valueData;
    /** 组合名称，如 "红色  XL" */
    private String propertyNameMix;
    /** 组合包含的规格值 */
    private List<MenuData> propertyValueListMix;
    /**
     * The price and stock values are plain strings, stored exactly as given, with no parsing or
     * range check in this class.
     */
    private String salePrice;
    private String mktPrice;
    private String chengBenPrice;
    private String kuCunNum;

    public MenuData getValueData() {
        return valueData;
    }

    public void setValueData(MenuData valueData) {
        this.valueData = valueData;
    }

    public String getPropertyNameMix() {
        return propertyNameMix;
    }

    public void setPropertyNameMix(String propertyNameMix) {
        this.propertyNameMix = propertyNameMix;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this bean.
     */
    public List<MenuData> getPropertyValueListMix() {
        return propertyValueListMix;
    }

    public void setPropertyValueListMix(List<MenuData> propertyValueListMix) {
        this.propertyValueListMix = propertyValueListMix;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getMktPrice() {
        return mktPrice;
    }

    public void setMktPrice(String mktPrice) {
        this.mktPrice = mktPrice;
    }

    public String getChengBenPrice() {
        return chengBenPrice;
    }

    public void setChengBenPrice(String chengBenPrice) {
        this.chengBenPrice = chengBenPrice;
    }

    public String getKuCunNum() {
        return kuCunNum;
    }

    public void setKuCunNum(String kuCunNum) {
        this.kuCunNum = kuCunNum;
    }
}
