/*
 * Shows one tab of orders as a paged list. onCreate reads the tab's isToday, index and type
 * arguments and, for any login that is not a shop account, the saved supplier id. loadData posts
 * either the after-sale request or the order request for the asked page, and a shared listener
 * turns the reply's message.list into OrderBean rows for onLoaded. A QuanListFilterEvent of type 4
 * whose sub-list index equals this tab's index replaces the supplier filter and reloads. The
 * fragment stays subscribed to the default EventBus from onCreate until onDestroy.
 */
package cn.melveren.tvbusiness.orders.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.eventbus.QuanListFilterEvent;
import cn.melveren.tvbusiness.common.listpage.ListPagingFragment;
import cn.melveren.tvbusiness.common.webapi.WebAPI;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.orders.OrdersListActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表页：按订单类型（OrdersListActivity.ORDER_TYPE_INDEX_*）分页加载，售后类型加载售后列表
 */
public class OrderListFragment extends ListPagingFragment {

    /** 订单界面发出的QuanListFilterEvent类型 */
    public static final int FILTER_EVENT_TYPE = 4;

    private boolean isToday;
    /** 所在标签的序号（从1起），与筛选事件的标签序号对应 */
    private int index;
    /**
     * Order type of the tab: values from ORDER_TYPE_INDEX_AFTER_RETURN upward select the
     * after-sale request, and lower ones are sent as the order status.
     */
    private int type;
    /**
     * Supplier sent with every request; it stays empty for shop logins until a filter event sets
     * it.
     */
    private String filterSupplierId = "";

    public static OrderListFragment newInstance(boolean isToday, int index, int type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle b = new Bundle();
        b.putBoolean("isToday", isToday);
        b.putInt("index", index);
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideEventType = 3;
        isToday = getArguments().getBoolean("isToday", false);
        index = getArguments().getInt("index");
        type = getArguments().getInt("type");
        SharedPreferences loginSP = getActivity().getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Any account_type other than the shop value takes the stored supplier_id, including a
        // missing one read as empty; the supplier_id itself is empty if absent.
        if (!AppSP.LOGIN_TYPE_SHOP.equals(loginSP.getString("account_type", ""))) {
            filterSupplierId = loginSP.getString("supplier_id", "");
        }
        // Registration lets onMessageEvent receive filter events. onDestroy unregisters before the
        // superclass runs, so a destroyed fragment no longer receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List list) {
        return new OrderListAdapter(getActivity(), list);
    }

    @Override
    protected void loadData(int pageIndex) {
        WebAPIListener listener = new WebAPIListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // A non-zero error code ends the page load through the fragment's onFail, with
                    // the reply's message used as the error text.
                    if (rootObj.getInt("error") != 0) {
                        OrderListFragment.this.onFail(rootObj.getInt("error"), rootObj.getString("message"));
                        return;
                    }
                    // A success reply must hold message.list. If it does not, the JSONException
                    // handler below reports a data error instead.
                    JSONArray array = rootObj.getJSONObject("message").getJSONArray("list");
                    List<OrderBean> tempList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        OrderBean bean = new OrderBean();
                        // tid, price, num, created_time, payment and post_fee are read with get*,
                        // so one missing key fails the whole page. The three optString fields fall
                        // back to an empty string.
                        bean.settID(obj.getString("tid"));
                        bean.setOrderPicPath(obj.optString("pic_path"));
                        bean.setOrderTitle(obj.optString("title"));
                        bean.setOrderDesc(obj.optString("spec_nature_info"));
                        bean.setOrderPrice(obj.getString("price"));
                        bean.setOrderCount(obj.getString("num"));
                        bean.setCreateTime(obj.getLong("created_time"));
                        bean.setTotalFee(obj.getString("payment"));
                        bean.setPostFee(obj.getString("post_fee"));
                        tempList.add(bean);
                    }
                    onLoaded(tempList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    OrderListFragment.this.onFail(WebAPI.ERROR_DATA, "数据解析异常");
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // Qualified with OrderListFragment.this because an unqualified onFail inside this
                // anonymous class would call this same listener method again.
                OrderListFragment.this.onFail(errCode, errMessage);
            }
        };

        // A type below the after-sale constant, say 2, requests orders with status "2". The
        // after-sale request carries no status at all.
        if (type >= OrdersListActivity.ORDER_TYPE_INDEX_AFTER_RETURN) {
            GetAfterSaleListApi api = new GetAfterSaleListApi(getActivity());
            api.setPageNo("" + pageIndex);
            api.setToday(isToday);
            api.setSupplierId(filterSupplierId);
            api.doHttpPost(listener);
        } else {
            GetOrderListApi api = new GetOrderListApi(getActivity());
            api.setPageNo("" + pageIndex);
            api.setStatus("" + type);
            api.setToday(isToday);
            api.setSupplierId(filterSupplierId);
            api.doHttpPost(listener);
        }
    }

    @Subscribe
    public void onMessageEvent(QuanListFilterEvent event) {
        // The event type keeps this apart from events meant for other lists, such as
        // QuanListFragment's type 3, and the index picks this tab among its siblings.
        if (event.getEventType() == FILTER_EVENT_TYPE && event.getSubListIndex() == index) {
            filterSupplierId = event.getSupplierId();
            refreshData();
        }
    }

    @Override
    public View getEmptyView() {
        return view.findViewById(R.id.empty_view);
    }
}
