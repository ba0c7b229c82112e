// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): pull down to
// refresh (a SwipeRefreshLayout) and load more when its RecyclerView is scrolled or pulled past
// its end.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TwinklingRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private RefreshListenerAdapter mListener;
    private boolean mLoadingMore;

    /** A list scrolled down to its last row asks for more. */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this);
    }

    /**
     * Default header and footer views, by class name. The pull shows SwipeRefreshLayout's own
     * spinner and a load-more shows no footer, so the names are not used.
     */
    public static void setDefaultHeader(String className) {
    }

    public static void setDefaultFooter(String className) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    /** SwipeRefreshLayout calls this when a pull is released far enough. */
    @Override
    public void onRefresh() {
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        mLoadingMore = false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(mScrollListener);
        }
    }

    /** A drag up that the list can no longer scroll (it is at its end, or short) asks for more. */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0) {
            startLoadMore();
        }
    }

    /** One load-more at a time, until finishLoadmore; none while refreshing. */
    private void startLoadMore() {
        if (mLoadingMore || isRefreshing() || mListener == null) {
            return;
        }
        mLoadingMore = true;
        mListener.onLoadMore(this);
    }
}
