/* Stand-in for the SuperListView library (not on Maven Central): a small working replacement written from this app's calls. */
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Shared logic of SuperListview and SuperGridview: the list inside a SwipeRefreshLayout, a
 * centred progress view and a small "more" progress view at the bottom.
 */
public abstract class BaseSuperAbsListview extends FrameLayout {

    private final AbsListView mList;
    private final SwipeRefreshLayout mSwipeLayout;
    private final ProgressBar mProgress;
    private final ProgressBar mMoreProgress;

    private ListAdapter mAdapter;
    private OnMoreListener mOnMoreListener;
    private int mItemLeftToLoadMore;
    private boolean mLoadingMore;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    BaseSuperAbsListview(Context context, AttributeSet attrs, AbsListView list) {
        super(context, attrs);
        mList = list;

        mSwipeLayout = new SwipeRefreshLayout(context);
        mSwipeLayout.addView(mList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        mMoreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mMoreProgress.setIndeterminate(true);
        mMoreProgress.setVisibility(View.GONE);
        addView(mMoreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Layout passes report IDLE; only a user scroll (touch or fling) asks for more.
                if (mScrollState == SCROLL_STATE_IDLE || mOnMoreListener == null || mLoadingMore) {
                    return;
                }
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= mItemLeftToLoadMore) {
                    mLoadingMore = true;
                    mMoreProgress.setVisibility(View.VISIBLE);
                    int count = mAdapter == null ? 0 : mAdapter.getCount();
                    mOnMoreListener.onMoreAsked(count, mItemLeftToLoadMore, firstVisibleItem);
                }
            }
        });
    }

    private void dataChanged() {
        showList();
        mSwipeLayout.setRefreshing(false);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mList.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        mSwipeLayout.setColorScheme(color1, color2, color3, color4);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeLayout.setOnRefreshListener(listener);
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    public void showList() {
        mList.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public void hideMoreProgress() {
        mMoreProgress.setVisibility(View.GONE);
    }

    public void setupMoreListener(OnMoreListener listener, int max) {
        mOnMoreListener = listener;
        mItemLeftToLoadMore = max;
    }
}
