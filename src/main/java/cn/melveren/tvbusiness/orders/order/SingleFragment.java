/*
 * Builds an OrderListFragment whose tab index equals its order type, copying the arguments
 * prepared by OrderListFragment.newInstance into a SingleFragment.
 */
package cn.melveren.tvbusiness.orders.order;

/**
 * 订单类型与标签序号相同的订单列表页
 */
public class SingleFragment extends OrderListFragment {

    public static SingleFragment newInstance(boolean isToday, int type) {
        SingleFragment fragment = new SingleFragment();
        fragment.setArguments(OrderListFragment.newInstance(isToday, type, type).getArguments());
        return fragment;
    }
}
