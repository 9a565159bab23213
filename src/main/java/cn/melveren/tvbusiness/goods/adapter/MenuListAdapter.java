/*
 * ListView adapter for menu entries with one highlighted row: setSelectedPos stores the index and
 * redraws, and getView picks each row's background. The background ids and the divider flag are
 * read only when rows are bound, so set them before the list is shown or call notifyDataSetChanged
 * afterwards.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.goods.bean.MenuData;

import java.util.List;

/**
 * 分类列表（一页一级）：选中行用选中背景，其余行用普通背景，可选是否显示分隔线
 */
public class MenuListAdapter extends BaseAdapter {
    private Context context;
    private List<MenuData> mList;
    /**
     * -1 matches no row, so every row uses the normal background until setSelectedPos is called.
     */
    private int selectedPos = -1;
    private int normalBackgroundResource = 0;
    private int selectedBackgroundResource = 0;
    private boolean hasDivider = true;

    public MenuListAdapter(Context context, List<MenuData> list) {
        this.context = context;
        this.mList = list;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the
     * ListView to show it.
     */
    public void setData(List<MenuData> list) {
        this.mList = list;
    }

    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
        notifyDataSetChanged();
    }

    public void setNormalBackgroundResource(int resId) {
        this.normalBackgroundResource = resId;
    }

    public void setSelectedBackgroundResource(int resId) {
        this.selectedBackgroundResource = resId;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_list, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_menu_name);
        nameTv.setText(mList.get(position).menuName);
        convertView.findViewById(R.id.v_menu_divider).setVisibility(hasDivider ? View.VISIBLE : View.GONE);
        // A selected row falls back to the normal background if no selected resource was set; when
        // both ids are 0, setBackgroundResource(0) removes the background.
        int bg = position == selectedPos && selectedBackgroundResource != 0 ? selectedBackgroundResource : normalBackgroundResource;
        convertView.setBackgroundResource(bg);
        return convertView;
    }
}
