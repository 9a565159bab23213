/*
 * Callback interface that receives the scrolling ListenerScrollView with its new and previous x
 * and y offsets.
 */
package cn.melveren.tvbusiness.common.scrollview;

import cn.melveren.tvbusiness.common.ListenerScrollView;

/**
 * ListenerScrollView滚动位置变化的回调
 */
public interface ScrollViewListener {
    void onScrollChanged(ListenerScrollView scrollView, int x, int y, int oldx, int oldy);
}
