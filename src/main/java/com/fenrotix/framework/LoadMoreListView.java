package com.fenrotix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when its last row comes into
 * view. It asks once, and again only after onLoadMoreComplete(); a page that adds no rows is not
 * asked for again until the last row has left the view and come back.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private boolean wasAtEnd;
    private int askedAtCount = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && !isLoading && mOnLoadMoreListener != null
                && (!wasAtEnd || totalItemCount != askedAtCount)) {
            isLoading = true;
            askedAtCount = totalItemCount;
            mOnLoadMoreListener.onLoadMore();
        }
        wasAtEnd = atEnd;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
