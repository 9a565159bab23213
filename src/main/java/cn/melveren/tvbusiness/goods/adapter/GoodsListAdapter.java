/*
 * Binds a list of goods to RecyclerView rows that show image, name, price, stock and sales, and
 * opens EditGoodActivity for the tapped good. onCreateViewHolder inflates a row and wraps it in
 * ViewHolder, whose views ButterKnife fills. onBindViewHolder then reads the GoodBean at that
 * position from the shared list and writes it into those views.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.melveren.tvbusiness.ApiUrl;
import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.utils.AppUtils;
import cn.melveren.tvbusiness.goods.EditGoodActivity;
import cn.melveren.tvbusiness.goods.bean.GoodBean;

import java.util.List;

import org.xutils.x;

/**
 * 商品列表Adapter
 */
public class GoodsListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied: each bind and item count reads the caller's current list.
     */
    private List<GoodBean> attendList;
    private Context context;

    public GoodsListAdapter(Context context, List<GoodBean> list) {
        this.context = context;
        this.attendList = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GoodBean good = attendList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Any picture URL containing "http:" or "https:" anywhere is used as is; any other value
        // is treated as a server path, so "/img/a.jpg" becomes ApiUrl.ROOT_URL + "/img/a.jpg".
        if (good.getPicUrl().contains("http:") || good.getPicUrl().contains("https:")) {
            x.image().bind(viewHolder.imgIv, good.getPicUrl(), AppUtils.getImageOptions());
        } else {
            x.image().bind(viewHolder.imgIv, ApiUrl.ROOT_URL + good.getPicUrl(), AppUtils.getImageOptions());

        }
        // Rows are recycled, so the spacer must be hidden explicitly on every row but the first,
        // or a holder last bound at position 0 would keep it.
        if (position == 0) {
            viewHolder.firstSpace.setVisibility(View.VISIBLE);
        } else {
            viewHolder.firstSpace.setVisibility(View.GONE);
        }

        viewHolder.nameTv.setText(good.getName());
        viewHolder.priceTv.setText("￥" + good.getPrice());
        viewHolder.kuCunTv.setText("库存: " + good.getKuCun());
        viewHolder.soldCountTv.setText("销量: " + good.getSoldCount());

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, EditGoodActivity.class);
                // Looks the good up again at click time and passes its id under the "item_id"
                // extra.
                intent.putExtra("item_id", attendList.get(position).getItemId());
                context.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        return attendList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's views; root is kept so the adapter can set the whole row's click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        @Bind(R.id.iv_goods_img)
        ImageView imgIv;
        @Bind(R.id.tv_goods_name)
        TextView nameTv;
        @Bind(R.id.tv_goods_price)
        TextView priceTv;
        @Bind(R.id.tv_goods_kucun)
        TextView kuCunTv;
        @Bind(R.id.tv_goods_sold_count)
        TextView soldCountTv;
        @Bind(R.id.ll_goods_list_first_item)
        LinearLayout firstSpace;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView; they stay null until this runs.
            ButterKnife.bind(this, itemView);
            root = itemView;
        }
    }
}
