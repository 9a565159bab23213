/*
 * RecyclerView adapter that lists properties, each with a RadioGroup of the values found in
 * valueMap under the property id. Choices are kept in selectedMap, which starts from resultMap and
 * is updated on each radio click. Callers read it through getSelectedResultMap and use
 * allHasSelected to check that every property has a value.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自然属性列表：每行一个属性及其可选值，每个属性选一个值；已选结果以属性id为键
 */
public class PropertyNatureAdapter extends RecyclerView.Adapter<PropertyNatureAdapter.ViewHolder> {
    private Context context;
    private List<MenuData> propList;
    private Map<Integer, List<MenuData>> valueMap;
    private HashMap<Integer, MenuData> selectedMap = new HashMap<>();

    public PropertyNatureAdapter(Context context, List<MenuData> propList, Map<Integer, List<MenuData>> valueMap,
                                 Map<Integer, MenuData> resultMap) {
        this.context = context;
        this.propList = propList;
        this.valueMap = valueMap;
        // Copies the entries into this adapter's own map; a null resultMap starts with nothing
        // selected.
        if (resultMap != null) {
            selectedMap.putAll(resultMap);
        }
    }

    public Map<Integer, MenuData> getSelectedResultMap() {
        return selectedMap;
    }

    /**
     * 每个属性都选了值
     */
    public boolean allHasSelected() {
        for (MenuData prop : propList) {
            if (selectedMap.get(prop.menuId) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_property_nature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MenuData prop = propList.get(position);
        holder.nameTv.setText(prop.menuName);
        // Removes any checked-change listener before the recycled row's buttons are rebuilt.
        holder.valuesRg.setOnCheckedChangeListener(null);
        holder.valuesRg.removeAllViews();
        List<MenuData> values = valueMap.get(prop.menuId);
        // A property with no values shows only its name and an empty group, and allHasSelected
        // stays false for it unless resultMap already held a choice.
        if (values == null) {
            return;
        }
        MenuData selected = selectedMap.get(prop.menuId);
        for (final MenuData value : values) {
            RadioButton rb = new RadioButton(context);
            rb.setText(value.menuName);
            holder.valuesRg.addView(rb);
            // Values are matched by menuId rather than by object, so a value from resultMap still
            // checks the right button. It is checked after addView, so the RadioGroup unchecks it
            // when another button is chosen.
            if (selected != null && selected.menuId == value.menuId) {
                rb.setChecked(true);
            }
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click records a choice; the setChecked call above does not reach this
                    // listener.
                    selectedMap.put(prop.menuId, value);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return propList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        RadioGroup valuesRg;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_property_name);
            valuesRg = (RadioGroup) itemView.findViewById(R.id.rg_property_values);
        }
    }
}
