/*
 * Adds load-more paging to a SwipeRefreshLayout: after layout it finds its ListView child and
 * listens to its scrolling, and when the last row comes into view it calls onLoadMore once for
 * that list size. The trigger sets the loading flag itself, so callers must call setLoading(false)
 * when a load ends or nothing fires again. setRefreshing clears the remembered size so a refreshed
 * list can trigger again.
 */
package com.bralera.ai.yonggongbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新、上拉加载更多的布局：内部的 ListView 滚动到底部，且列表条数不少于一页（setItemCount）时触发 onLoadMore
 */
public class SwipeRefreshView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int mItemCount = 20;
    private boolean mIsLoading;
    //上一次触发加载更多时列表的条数，同样的条数不重复触发
    private int mLoadedTotal;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searches only until a ListView is found; with several ListView children the last one is
        // kept.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                }
            }
        }
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        mLoadedTotal = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with mItemCount 20: total 20, first 12, visible 8 fires and records 20; more
        // scrolling at 20 rows does nothing until the list grows or setRefreshing resets it; a
        // 15-row list never fires.
        if (mOnLoadMoreListener != null && !mIsLoading && totalItemCount >= mItemCount && totalItemCount != mLoadedTotal
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoadedTotal = totalItemCount;
            setLoading(true);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
