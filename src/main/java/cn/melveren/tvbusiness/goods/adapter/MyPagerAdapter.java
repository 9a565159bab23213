/*
 * PagerAdapter whose pages are the View objects in a caller-owned list, with each view serving as
 * its own page key.
 */
package cn.melveren.tvbusiness.goods.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多级分类页的PagerAdapter：页面即传入的View列表，增删后notifyDataSetChanged即可刷新
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<View> views;

    public MyPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that is already attached is not added again; adding it would throw, because a
        // child can have only one parent.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A view removed from the list reports POSITION_NONE, so the pager destroys it on
        // notifyDataSetChanged, and the remaining views move to their new indexes.
        int index = views.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    /**
     * 每页占半屏，相邻两级列表并排显示
     */
    @Override
    public float getPageWidth(int position) {
        return 0.5f;
    }
}
