/*
 * RecyclerView adapter that shows one brand name per row. Tapping a row puts that BrandBean into
 * the result intent and finishes the host activity, so the activity acts as a one-tap picker.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.BrandBean;

import java.util.List;

/**
 * 单选列表：点中一行即以"Brand_Type"返回该行（RESULT_OK）并关闭选择页
 */
public class BrandTypeAdapter extends RecyclerView.Adapter<BrandTypeAdapter.ViewHolder> {
    private Activity activity;
    private List<BrandBean> mList;

    public BrandTypeAdapter(Activity activity, List<BrandBean> list) {
        this.activity = activity;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrandBean bean = mList.get(position);
        holder.nameTv.setText(bean.getName());
        // The listener captures the bean bound at this position, so a recycled row gets a new
        // listener for its new bean on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads the chosen bean back from the result intent under the same
                // "Brand_Type" key when the result is RESULT_OK.
                intent.putExtra("Brand_Type", bean);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the name view so that findViewById runs once per created row rather than on every
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_brand_name);
        }
    }
}
