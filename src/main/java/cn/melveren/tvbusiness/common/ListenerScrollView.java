/*
 * A ScrollView that passes every change in scroll position to one optional ScrollViewListener,
 * along with itself and the new and old offsets.
 */
package cn.melveren.tvbusiness.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.melveren.tvbusiness.common.scrollview.ScrollViewListener;

/**
 * 可监听滚动位置的ScrollView
 */
public class ListenerScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Until setScrollViewListener is called, or after it is passed null, scrolling behaves as
        // in a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
