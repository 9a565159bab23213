/*
 * RecyclerView adapter for editing price and stock on each sale-property combination. Each
 * ViewHolder attaches four TextWatchers once, when created, and they write trimmed text into the
 * bean the holder currently points to; onBindViewHolder switches that pointer. Because edits go
 * straight into the beans, getMainMixList and ifAllEditTextHasInput also see values from rows
 * scrolled off screen.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.SalePropertyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售属性组合列表：每行一个组合，输入销售价、市场价、成本价与库存，输入即写回组合
 */
public class PropertySaleAdapter extends RecyclerView.Adapter<PropertySaleAdapter.ViewHolder> {
    private Context context;
    private List<SalePropertyBean> mainMixList;

    public PropertySaleAdapter(Context context, List<SalePropertyBean> list) {
        this.context = context;
        this.mainMixList = list;
    }

    public List<SalePropertyBean> getMainMixList() {
        // Returns a new list holding the same bean objects, so adding or removing entries does not
        // affect the adapter, but edits to a bean do.
        return new ArrayList<>(mainMixList);
    }

    /**
     * 每个组合的四项都已输入
     */
    public boolean ifAllEditTextHasInput() {
        for (SalePropertyBean bean : mainMixList) {
            if (isEmpty(bean.getSalePrice()) || isEmpty(bean.getMktPrice())
                    || isEmpty(bean.getChengBenPrice()) || isEmpty(bean.getKuCunNum())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only input counts as empty, matching the trim the watchers apply when they
        // store text.
        return s == null || s.trim().length() == 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_property_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SalePropertyBean bean = mainMixList.get(position);
        // Cleared before the setText calls, because the watchers fire on each setText and would
        // otherwise copy this bean's values into the bean the holder showed before.
        holder.bean = null;
        holder.nameTv.setText(bean.getPropertyNameMix());
        holder.salePriceEt.setText(bean.getSalePrice());
        holder.mktPriceEt.setText(bean.getMktPrice());
        holder.chengBenPriceEt.setText(bean.getChengBenPrice());
        holder.kuCunEt.setText(bean.getKuCunNum());
        // Attached only after all four fields show this bean's values, so from here on typing
        // updates this bean.
        holder.bean = bean;
    }

    @Override
    public int getItemCount() {
        return mainMixList == null ? 0 : mainMixList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SalePropertyBean bean;
        TextView nameTv;
        EditText salePriceEt, mktPriceEt, chengBenPriceEt, kuCunEt;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_property_mix_name);
            // The second argument selects the setter in afterTextChanged: 0 sale, 1 market, 2
            // cost, 3 stock.
            salePriceEt = watch(R.id.et_property_sale_price, 0);
            mktPriceEt = watch(R.id.et_property_mkt_price, 1);
            chengBenPriceEt = watch(R.id.et_property_chengben_price, 2);
            kuCunEt = watch(R.id.et_property_kucun, 3);
        }

        private EditText watch(int id, final int field) {
            EditText et = (EditText) itemView.findViewById(id);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (bean == null) return;
                    // Stores the trimmed text, so typing " 12.5 " saves "12.5" while the field
                    // still shows the spaces.
                    String v = s.toString().trim();
                    switch (field) {
                        case 0:
                            bean.setSalePrice(v);
                            break;
                        case 1:
                            bean.setMktPrice(v);
                            break;
                        case 2:
                            bean.setChengBenPrice(v);
                            break;
                        // Any field number other than 0 to 2 lands here; the constructor passes 3
                        // for stock.
                        default:
                            bean.setKuCunNum(v);
                            break;
                    }
                }
            });
            return et;
        }
    }
}
