/*
 * An immutable event holding one integer type, set in the constructor and read through
 * getEventType.
 */
package cn.melveren.tvbusiness.common.eventbus;

/**
 * 列表滚动时显示/隐藏标题栏的事件（1/2：商品、卡券列表隐藏/显示；3/4：订单列表隐藏/显示）
 */
public class ShowHideEvent {
    private int eventType;

    public ShowHideEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
