/*
 * An immutable value object posted as an event: the constructor sets all three fields once, and
 * receivers read the sending screen, tab index and supplier id through getters.
 */
package cn.melveren.tvbusiness.common.eventbus;

/**
 * 按供应商筛选列表：eventType区分发送的界面，subListIndex为标签序号（从1起），supplierId为空表示全部
 */
public class QuanListFilterEvent {
    private int eventType;
    private int subListIndex;
    private String supplierId;

    public QuanListFilterEvent(int eventType, int subListIndex, String supplierId) {
        this.eventType = eventType;
        this.subListIndex = subListIndex;
        this.supplierId = supplierId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getSubListIndex() {
        return subListIndex;
    }

    public String getSupplierId() {
        return supplierId;
    }
}
