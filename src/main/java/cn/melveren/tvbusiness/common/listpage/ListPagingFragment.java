/*
 * Subclasses supply the adapter, the empty view and loadData, and report results back through
 * onLoaded or onFail. mList is handed to the adapter once and is then only cleared or appended to,
 * so the adapter keeps the same list object. One scroll listener drives both the next-page request
 * and the title-bar events. isLoading allows one request at a time, and hasMore stops requests
 * after a short or empty page.
 */
package cn.melveren.tvbusiness.common.listpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.melveren.tvbusiness.R;
import cn.melveren.tvbusiness.common.eventbus.ShowHideEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 分页列表Fragment：首次显示加载第1页，滑到底部加载下一页，列表为空时显示空视图，
 * 向下滑动发送 ShowHideEvent(hideEventType)，向上滑动发送 ShowHideEvent(hideEventType + 1)
 */
public abstract class ListPagingFragment extends Fragment {

    /** fragment_list_paging 的根视图 */
    protected View view;
    /** 隐藏标题栏的事件类型，显示为其加1（商品、卡券 1/2，订单 3/4） */
    protected int hideEventType = 1;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private List mList = new ArrayList();
    /** 已加载的页数 */
    private int loadedPage = 0;
    /** 第1页的条数，之后少于它的页为最后一页 */
    private int pageSize = 0;
    private boolean isLoading = false;
    private boolean hasMore = true;
    private boolean isFirstShow = true;
    /** 本次滑动中上次发送的事件类型，方向不变时不重复发送 */
    private int lastEventType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_paging, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list_paging);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = getAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 一次滑动结束后清空，下次滑动重新发送方向（其他页可能已改变标题栏状态）
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastEventType = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    postShowHide(hideEventType);
                } else if (dy < 0) {
                    postShowHide(hideEventType + 1);
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Requests the next page when the last loaded item becomes visible. A non-empty
                // mList is required, so nothing pages before the first result arrives. isLoading
                // stays true until onLoaded or onFail, so repeated scroll callbacks cannot request
                // the same page again.
                if (hasMore && !isLoading && mList.size() > 0
                        && manager.findLastVisibleItemPosition() >= mList.size() - 1) {
                    loadPage(loadedPage + 1);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshData clears isFirstShow, so a view recreated later does not start a second
        // automatic reload.
        if (isFirstShow) {
            refreshData();
        }
    }

    private void postShowHide(int type) {
        if (type != lastEventType) {
            lastEventType = type;
            EventBus.getDefault().post(new ShowHideEvent(type));
        }
    }

    private void loadPage(int pageIndex) {
        // Set before loadData so that a subclass reporting synchronously still ends with the flag
        // cleared by onLoaded or onFail.
        isLoading = true;
        loadData(pageIndex);
    }

    /**
     * 清空列表并重新加载第1页
     */
    public void refreshData() {
        isFirstShow = false;
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadedPage = 0;
        pageSize = 0;
        hasMore = true;
        loadPage(1);
    }

    /**
     * 一页数据加载完成：追加到列表，空页或不足一页时不再加载下一页
     */
    protected void onLoaded(List list) {
        isLoading = false;
        if (list == null || list.isEmpty()) {
            hasMore = false;
        } else {
            loadedPage++;
            // The first non-empty page fixes pageSize. With pages of 20, 20 and 7 items, the third
            // page ends paging because 7 < 20. An exact multiple, such as 20 and 20, ends only
            // when the following page comes back empty.
            if (pageSize == 0) {
                pageSize = list.size();
            } else if (list.size() < pageSize) {
                hasMore = false;
            }
            // Taken before addAll, so with 20 items shown and 7 new, positions 20 to 26 are
            // reported as inserted.
            int start = mList.size();
            mList.addAll(list);
            mAdapter.notifyItemRangeInserted(start, list.size());
        }
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载失败：提示错误信息
     */
    protected void onFail(int errCode, String errMessage) {
        isLoading = false;
        // A result arriving after the fragment has detached has no activity, so the toast is
        // skipped. isLoading is still reset, so the next scroll can retry.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract RecyclerView.Adapter getAdapter(List list);

    protected abstract void loadData(int pageIndex);

    protected abstract View getEmptyView();
}
