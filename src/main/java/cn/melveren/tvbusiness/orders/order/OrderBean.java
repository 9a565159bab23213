/*
 * Holds one order row as the list shows it: OrderListFragment fills each field from one item of
 * the reply and hands the rows to the list adapter in a list. Values stay as the server sent them,
 * all as text except the creation time.
 */
package cn.melveren.tvbusiness.orders.order;

/**
 * 订单列表的一行
 */
public class OrderBean {
    /**
     * Filled from the reply's required "tid" key; the getter and setter keep the lower-case t in
     * their names.
     */
    private String tID;
    private String orderPicPath;
    private String orderTitle;
    private String orderDesc;
    private String orderPrice;
    private String orderCount;
    /**
     * Read as a long from "created_time"; nothing here converts it, so the unit is whatever the
     * server sends.
     */
    private long createTime;
    /**
     * Filled from "payment", and postFee from "post_fee", both kept as text.
     */
    private String totalFee;
    private String postFee;

    public String gettID() {
        return tID;
    }

    public void settID(String tID) {
        this.tID = tID;
    }

    public String getOrderPicPath() {
        return orderPicPath;
    }

    public void setOrderPicPath(String orderPicPath) {
        this.orderPicPath = orderPicPath;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPostFee() {
        return postFee;
    }

    public void setPostFee(String postFee) {
        this.postFee = postFee;
    }
}
