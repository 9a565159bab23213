/*
 * An immutable event carrying a list title and a supplier id; eventType is stored but has no
 * getter, so receivers can read only the other two fields.
 */
package cn.melveren.tvbusiness.common.eventbus;

/**
 * 商品列表刷新/按供应商筛选事件：subListTitle 为要刷新的列表（onsale/instock/oversku），
 * supplierId 为空表示查全部
 */
public class GoodListFilterEvent {
    private int eventType;
    private String subListTitle;
    private String supplierId;

    public GoodListFilterEvent(int eventType, String subListTitle, String supplierId) {
        this.eventType = eventType;
        this.subListTitle = subListTitle;
        this.supplierId = supplierId;
    }

    public String getSubListTitle() {
        return subListTitle;
    }

    public String getSupplierId() {
        return supplierId;
    }
}
