/*
 * Setter-only SKU entry for the sku map in ItemBean. spec_desc nests a SkuItemBean for this SKU's
 * specs, and the other fields hold the SKU's own id, prices, stock, bn and barcode, all as
 * strings.
 */
package cn.melveren.tvbusiness.goods.pbean;

/**
 * 提交参数：一个SKU
 */
public class SkuBean {
    private SkuItemBean spec_desc;
    private String sku_id;
    private String price;
    private String mkt_price;
    private String cost_price;
    private String store;
    private String bn;
    private String barcode;

    public void setSpec_desc(SkuItemBean spec_desc) {
        this.spec_desc = spec_desc;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMkt_price(String mkt_price) {
        this.mkt_price = mkt_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
