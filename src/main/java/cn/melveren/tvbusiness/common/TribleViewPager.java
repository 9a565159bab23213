/*
 * A plain ViewPager subclass that adds no behaviour; both constructors only pass through, so code
 * and XML layouts can name this type.
 */
package cn.melveren.tvbusiness.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 多级分类选择用的ViewPager，每页宽度由MyPagerAdapter决定（一屏显示两级列表）
 */
public class TribleViewPager extends ViewPager {

    public TribleViewPager(Context context) {
        super(context);
    }

    public TribleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
