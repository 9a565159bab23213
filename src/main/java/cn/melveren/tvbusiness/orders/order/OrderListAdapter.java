/*
 * Binds OrderBean items to orders_list_item rows in a RecyclerView; tapping a row opens
 * OrderDetailsActivity with that order's id. The adapter holds the list reference it was given,
 * and both getItemCount and binding read from it. Each ViewHolder looks up its row views once
 * through ButterKnife, and onBindViewHolder fills them for the position being shown.
 */
package cn.melveren.tvbusiness.orders.order;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.utils.AppUtils;
import cn.melveren.tvbusiness.orders.OrderDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class OrderListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OrderBean> attendList;
    public OrderListAdapter(Context context, List<OrderBean> attendList) {
        this.context = context;
        this.attendList = attendList;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderBean ab = attendList.get(position);
        final ViewHolder vh = (ViewHolder)holder;
        vh.orderId.setText("订单编号："+ab.gettID());

        // Paths containing "http:" or "https:" are used as given. Anything else is treated as
        // relative and prefixed with ApiUrl.ROOT_URL.
        if(ab.getOrderPicPath().contains("http:") || ab.getOrderPicPath().contains("https:"))
            x.image().bind(vh.imgIv, ab.getOrderPicPath(), AppUtils.getImageOptions());
        else
            x.image().bind(vh.imgIv, ApiUrl.ROOT_URL+ab.getOrderPicPath(), AppUtils.getImageOptions());
        vh.nameTv.setText(ab.getOrderTitle());
        vh.descTv.setText(ab.getOrderDesc());
        // Price strings must contain a point followed by at least two digits. The cut keeps two
        // decimals: "12.5000" has its point at index 2, so substring(0, 5) gives "12.50". The same
        // cut is applied to the total and postage fees.
        vh.priceTv.setText("￥"+ab.getOrderPrice().substring(0,ab.getOrderPrice().indexOf('.')+3));
        vh.soldCountTv.setText("x"+ab.getOrderCount());
        // The id is kept on the holder, and the click listener is replaced on every bind. A
        // recycled row therefore opens the order it currently shows.
        vh.id = ab.gettID();
        // createTime holds seconds, and Date needs milliseconds; a value of 1000 becomes 1,000,000
        // ms. The time is formatted in the device's default time zone.
        long createTime = ab.getCreateTime() * 1000l;
        vh.timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime)));
        vh.totalCostTv.setText("合计 ￥"+ab.getTotalFee().substring(0,ab.getTotalFee().indexOf('.')+3));
        vh.freightFeeTv.setText("运费 ￥"+ab.getPostFee().substring(0,ab.getPostFee().indexOf('.')+3));
        vh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, OrderDetailsActivity.class);
                i.putExtra("id",vh.id);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return attendList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor. root keeps the whole row view so
     * that taps anywhere on the row can be handled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.iv_order_item_img)
        ImageView imgIv;
        @Bind(R.id.tv_order_name)
        TextView nameTv;
        @Bind(R.id.tv_order_desc) TextView descTv;
        @Bind(R.id.tv_order_price) TextView priceTv;
        @Bind(R.id.tv_order_sold_count) TextView soldCountTv;
        @Bind(R.id.tv_order_id)
        TextView orderId;
        @Bind(R.id.tv_order_time)
        TextView timeTv;
        @Bind(R.id.tv_order_total_cost)
        TextView totalCostTv;
        @Bind(R.id.tv_freight_fee)
        TextView freightFeeTv;
        String id;
        public View root;

        public ViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            root = view;
        }
    }
}
