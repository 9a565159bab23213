/*
 * Shows one paged list of goods for a single status inside ListPagingFragment, rendered by
 * GoodsListAdapter. newInstance stores the status in the arguments. onCreateView reads it, builds
 * the API object, picks a supplier filter from the login preferences and registers for EventBus.
 * Each loadData call posts page number, status and supplier to GetGoodsListApi and parses the
 * reply into GoodBeans. A filter event whose title matches this status replaces the supplier
 * filter and refreshes the list; the EventBus registration is dropped in onDestroy.
 */
package cn.melveren.tvbusiness.goods.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.eventbus.GoodListFilterEvent;
import cn.melveren.tvbusiness.common.listpage.ListPagingFragment;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;
import cn.melveren.tvbusiness.goods.adapter.GoodsListAdapter;
import cn.melveren.tvbusiness.goods.api.GetGoodsListApi;
import cn.melveren.tvbusiness.goods.bean.GoodBean;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表页面
 */
public class GoodsListFragment extends ListPagingFragment {

    private GetGoodsListApi getGoodsListApi;
    private SharedPreferences mLoginSP;

    private String listType;
    /**
     * Empty means no supplier filter; shop accounts keep it empty until a filter event arrives.
     */
    private String filterSupplierId = "";

    public static GoodsListFragment newInstance(String type) {
        GoodsListFragment fragment = new GoodsListFragment();
        Bundle b = new Bundle();
        b.putString("goods_list_type", type);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootVeiw = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootVeiw);

        mLoginSP = getActivity().getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        getGoodsListApi = new GetGoodsListApi(getActivity());

        // Only the stored account type "sysshop" counts as a shop; any other account filters by
        // its stored supplier_id, or by "" when none was saved.
        boolean isShop = "sysshop".equals(mLoginSP.getString("account_type", ""));
        if (!isShop) {
            filterSupplierId = mLoginSP.getString("supplier_id", "");
        }

        // Falls back to "onsale" when the argument is missing.
        listType = getArguments().getString("goods_list_type", "onsale");
        EventBus.getDefault().register(this);
        return rootVeiw;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List list) {
        return new GoodsListAdapter(getActivity(), list);
    }

    @Override
    protected void loadData(int pageIndex) {
        // The page index is sent as text, so page 2 goes out as "2".
        getGoodsListApi.setPageNo("" + pageIndex);
        getGoodsListApi.setStatus(listType);
        getGoodsListApi.setSupplierId(filterSupplierId);
        getGoodsListApi.doHttpPost(new WebAPIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String result) {
                JSONObject rootObj = null;
                TextView totalNumTv = null;
                try {
                    // Shows the total as "总量: " plus message.count; if that part of the reply
                    // cannot be read, the catch hides the label instead.
                    rootObj = new JSONObject(result);
                    totalNumTv = (TextView) view.findViewById(R.id.total_num);
                    totalNumTv.setText("总量: " + rootObj.getJSONObject("message").getString("count"));
                    totalNumTv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Hiding can itself throw when the label was never found, and only then does
                    // the callback stop without handling the list.
                    try {
                        totalNumTv.setVisibility(View.GONE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }

                try {
                    // Only error code 0 builds a page; for any other code neither onLoaded nor
                    // onFail is called.
                    if (rootObj.getInt("error") == 0) {
                        List<GoodBean> tempList = new ArrayList<>();
                        JSONArray array = rootObj.getJSONObject("message").getJSONArray("item_list");
                        for (int i = 0; i < array.length(); i++) {
                            GoodBean bean = new GoodBean();
                            JSONObject obj = array.getJSONObject(i);
                            bean.setItemId(obj.getString("item_id"));
                            bean.setPicUrl(obj.getString("image_default_id"));
                            bean.setName(obj.getString("title"));
                            bean.setPrice(obj.getString("price"));
                            bean.setKuCun(obj.getString("store"));
                            // paid_quantity is optional, so its sold count is only set when the
                            // item carries it.
                            if (obj.has("paid_quantity")) {
                                bean.setSoldCount(obj.getString("paid_quantity"));
                            }
                            tempList.add(bean);
                        }
                        // Hands the parsed page to ListPagingFragment, which feeds the adapter.
                        onLoaded(tempList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // Failures go to the base class's onFail so it handles them like any other paging
                // failure.
                GoodsListFragment.this.onFail(errCode, errMessage);
            }
        });
    }


    @Subscribe
    public void onMessageEvent(GoodListFilterEvent event) {

        // Every list fragment receives the event, but only the one whose status equals the event's
        // sub-list title takes the new supplier id and reloads.
        if (listType != null && listType.equals(event.getSubListTitle())) {
            Logger.e(event.getSupplierId() + "");
            filterSupplierId = event.getSupplierId();
            refreshData();
            Log.e("refreshData", "refreshData->" + listType);
        }
    }

    @Override
    public View getEmptyView() {
        // Looked up in the view kept by ListPagingFragment, which decides when to show it.
        return view.findViewById(R.id.empty_view);
    }

}
