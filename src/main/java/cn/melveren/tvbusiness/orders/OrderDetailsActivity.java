/*
 * Requests one order's details as soon as it is created, then fills the header, receiver, item
 * list and totals from the reply. Parsing happens in onSuccess: a non-zero error shows the server
 * message as a toast, and a missing required key or a wrong type ends in a generic parse-failure
 * toast. Only the back button is handled.
 */
package cn.melveren.tvbusiness.orders;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melveren.tvbusiness.BaseActivity;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.webapi.WebAPIListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情：由订单列表的一行打开，extra "id" 为订单号
 */
public class OrderDetailsActivity extends BaseActivity {

    @Bind(R.id.tv_order_detail_tid)
    TextView tidTv;
    @Bind(R.id.tv_order_detail_status)
    TextView statusTv;
    @Bind(R.id.tv_order_detail_time)
    TextView timeTv;
    @Bind(R.id.tv_order_detail_receiver)
    TextView receiverTv;
    @Bind(R.id.tv_order_detail_address)
    TextView addressTv;
    @Bind(R.id.ll_order_detail_items)
    LinearLayout itemsLl;
    @Bind(R.id.tv_order_detail_post_fee)
    TextView postFeeTv;
    @Bind(R.id.tv_order_detail_payment)
    TextView paymentTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        ButterKnife.bind(this);

        GetOrderDetailApi api = new GetOrderDetailApi(this);
        // The order number comes only from the "id" extra; if the extra is absent, tid becomes
        // null.
        api.setTid(getIntent().getStringExtra("id"));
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
                    // getInt throws when error is missing, so such a reply goes to the catch block
                    // rather than being treated as success.
                    if (rootObj.getInt("error") != 0) {
                        Toast.makeText(OrderDetailsActivity.this, rootObj.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showOrder(rootObj.getJSONObject("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailsActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                Toast.makeText(OrderDetailsActivity.this, errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showOrder(JSONObject order) throws Exception {
        tidTv.setText("订单编号：" + order.getString("tid"));
        String status = order.getString("status");
        // Three known status codes are translated; any other status is shown as the raw code.
        if ("WAIT_SELLER_SEND_GOODS".equals(status)) {
            status = "待发货";
        } else if ("WAIT_BUYER_CONFIRM_GOODS".equals(status)) {
            status = "已发货";
        } else if ("TRADE_FINISHED".equals(status)) {
            status = "已完成";
        }
        statusTv.setText(status);
        // created_time is in seconds while Date takes milliseconds, so it is multiplied by 1000: a
        // value of 90 becomes 90000 ms. The pattern shows the time to the minute.
        timeTv.setText("下单时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.getLong("created_time") * 1000l)));
        // Receiver and address use optString, so missing values show as empty text instead of
        // aborting the display.
        receiverTv.setText("收货人：" + order.optString("receiver_name") + "  " + order.optString("receiver_mobile"));
        addressTv.setText("收货地址：" + order.optString("receiver_address"));
        // Earlier rows are removed first, so rebuilding the list does not append duplicates.
        itemsLl.removeAllViews();
        JSONArray items = order.getJSONArray("orders");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            TextView itemTv = new TextView(this);
            // setPadding takes pixels, not dp.
            itemTv.setPadding(0, 8, 0, 8);
            itemTv.setText(item.optString("title") + " " + item.optString("spec_nature_info")
                    + "\n￥" + item.optString("price") + " x" + item.optString("num"));
            itemsLl.addView(itemTv);
        }
        postFeeTv.setText("运费 ￥" + order.getString("post_fee"));
        paymentTv.setText("合计 ￥" + order.getString("payment"));
    }

    @OnClick(R.id.rl_back_btn)
    public void onBack(View v) {
        finish();
    }
}
