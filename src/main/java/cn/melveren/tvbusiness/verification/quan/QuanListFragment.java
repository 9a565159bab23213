/*
 * Shows the vouchers of one status as a paged list and renders each row itself. The num argument,
 * 1 to 4, picks the status name sent with GetQuanListApi and also serves as the tab index that
 * filter events must match. Logins that are not shop accounts start filtered to their saved
 * supplier. Each successful page reaches onLoaded as the raw JSON objects of message.list, which
 * QuanListAdapter reads field by field when binding. A QuanListFilterEvent of type 3 with a
 * matching index swaps the supplier filter and reloads.
 */
package cn.melveren.tvbusiness.verification.quan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.melveren.tvbusiness.AppSP;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.eventbus.QuanListFilterEvent;
import cn.melveren.tvbusiness.common.listpage.ListPagingFragment;
import cn.melveren.tvbusiness.common.webapi.WebAPI;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券列表页，num 1到4：今日核销、待核销、已核销、已过期
 */
public class QuanListFragment extends ListPagingFragment {

    /** QuanListActivity发出的QuanListFilterEvent类型 */
    public static final int FILTER_EVENT_TYPE = 3;

    /**
     * Indexed by num - 1, so num 1 sends "WRITE_TODAY" and num 4 sends "HAS_OVERDUE". A num
     * outside 1 to 4 makes loadData throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATUS = {"WRITE_TODAY", "WAIT_WRITE", "WRITE_FINISHED", "HAS_OVERDUE"};

    private int num;
    private String filterSupplierId = "";

    public static QuanListFragment newInstance(int num) {
        QuanListFragment fragment = new QuanListFragment();
        Bundle b = new Bundle();
        b.putInt("num", num);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the argument is missing.
        num = getArguments().getInt("num", 1);
        SharedPreferences loginSP = getActivity().getSharedPreferences(AppSP.LOGIN_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Shop logins start unfiltered; any other account type takes the stored supplier_id, which
        // is empty if absent.
        if (!AppSP.LOGIN_TYPE_SHOP.equals(loginSP.getString("account_type", ""))) {
            filterSupplierId = loginSP.getString("supplier_id", "");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List list) {
        return new QuanListAdapter(list);
    }

    @Override
    protected void loadData(int pageIndex) {
        GetQuanListApi api = new GetQuanListApi(getActivity());
        api.setPageNo("" + pageIndex);
        api.setStatus(STATUS[num - 1]);
        api.setSupplierId(filterSupplierId);
        api.doHttpPost(new WebAPIListener() {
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
                    // A non-zero error is reported through the fragment's onFail with the reply's
                    // message as text. The qualified name avoids calling this listener's own
                    // onFail.
                    if (rootObj.getInt("error") != 0) {
                        QuanListFragment.this.onFail(rootObj.getInt("error"), rootObj.getString("message"));
                        return;
                    }
                    JSONArray array = rootObj.getJSONObject("message").getJSONArray("list");
                    // Rows are kept as JSONObjects without checking their fields, so a missing key
                    // only shows up as a default value when the row is bound.
                    List<JSONObject> tempList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        tempList.add(array.getJSONObject(i));
                    }
                    onLoaded(tempList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    QuanListFragment.this.onFail(WebAPI.ERROR_DATA, "数据解析异常");
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                QuanListFragment.this.onFail(errCode, errMessage);
            }
        });
    }

    @Subscribe
    public void onMessageEvent(QuanListFilterEvent event) {
        // num doubles as the sub-list index, so only the tab with the same status reacts.
        if (event.getEventType() == FILTER_EVENT_TYPE && event.getSubListIndex() == num) {
            filterSupplierId = event.getSupplierId();
            refreshData();
        }
    }

    @Override
    public View getEmptyView() {
        return view.findViewById(R.id.empty_view);
    }

    /**
     * 每行一张券：商品名、券码，已核销的显示核销时间，其余显示有效期
     */
    static class QuanListAdapter extends RecyclerView.Adapter<QuanListAdapter.ViewHolder> {
        /**
         * The same list object that was handed to the constructor; nothing is copied, and size and
         * rows are read from it on each call.
         */
        private List<JSONObject> quanList;

        QuanListAdapter(List<JSONObject> quanList) {
            this.quanList = quanList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quan_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject quan = quanList.get(position);
            holder.titleTv.setText(quan.optString("title"));
            holder.codeTv.setText("券码：" + quan.optString("voucher_code"));
            // optLong gives 0 when write_time is missing, so only a positive value counts as
            // written.
            long writeTime = quan.optLong("write_time");
            // Formats in the device's default time zone and locale, with a new formatter made for
            // each bind.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (writeTime > 0) {
                // Times are multiplied by 1000 before building the Date, so they are treated as
                // seconds: 90 becomes 90000 ms.
                holder.timeTv.setText("核销时间：" + format.format(new Date(writeTime * 1000l)));
            } else {
                // Unwritten vouchers show end_time instead. A missing end_time reads as 0 and
                // formats as the epoch.
                holder.timeTv.setText("有效期至：" + format.format(new Date(quan.optLong("end_time") * 1000l)));
            }
        }

        @Override
        public int getItemCount() {
            return quanList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.tv_quan_title)
            TextView titleTv;
            @Bind(R.id.tv_quan_code)
            TextView codeTv;
            @Bind(R.id.tv_quan_time)
            TextView timeTv;

            ViewHolder(View view) {
                super(view);
                // Fills the three @Bind TextViews from the inflated row view.
                ButterKnife.bind(this, view);
            }
        }
    }
}
