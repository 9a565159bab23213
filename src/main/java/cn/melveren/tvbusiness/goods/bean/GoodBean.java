/*
 * Mutable holder for one goods row, with every value kept as a string. All fields except soldCount
 * start null until their setters run.
 */
package cn.melveren.tvbusiness.goods.bean;

/**
 * 商品列表中的一个商品
 */
public class GoodBean {
    private String itemId;
    private String picUrl;
    private String name;
    private String price;
    private String kuCun;
    /**
     * Defaults to "0", so a row whose sold count is never set still holds a number rather than
     * null.
     */
    private String soldCount = "0";
    private String isVirtualGood;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKuCun() {
        return kuCun;
    }

    public void setKuCun(String kuCun) {
        this.kuCun = kuCun;
    }

    public String getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(String soldCount) {
        this.soldCount = soldCount;
    }

    public void setIsVirtualGood(String isVirtualGood) {
        this.isVirtualGood = isVirtualGood;
    }
}
