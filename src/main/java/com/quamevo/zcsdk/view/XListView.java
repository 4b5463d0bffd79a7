package com.quamevo.zcsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.UIUtils;

/**
 * ListView with a load-more footer and an optional pull-to-refresh at the top. The footer asks the
 * listener for the next page when it is tapped or when a scroll stops with the last row in view.
 * While a page loads the footer shows the loading text and asks nothing more until stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener mListViewListener;

    /**
     * The footer row stays in the list; hiding it hides its content, so the row shrinks to nothing.
     */
    private FrameLayout mFooterView;
    private TextView mFooterHint;

    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mEnablePullRefresh = true;
    /**
     * Set once a pull past the top has asked for a refresh, so one gesture asks only once.
     */
    private boolean mPullRefreshing = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = UIUtils.dip2px(context, 12);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setTextColor(Color.DKGRAY);
        mFooterHint.setPadding(padding, padding, padding, padding);
        mFooterHint.setVisibility(View.GONE);
        mFooterView = new FrameLayout(context);
        mFooterView.addView(mFooterHint, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            showFooterHint();
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /**
     * Ends a load started by the footer, so the footer can ask for the next page.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            showFooterHint();
        }
    }

    /**
     * Removes the footer when there is nothing more to load.
     */
    public void hideFooterView() {
        setPullLoadEnable(false);
    }

    private void showFooterHint() {
        // 点击或滑到底部加载更多
        mFooterHint.setText("\u25BC");
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(UIUtils.getString(getContext(), NameConfig.getStringResources(getContext(), "loading")));
        mListViewListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mPullRefreshing = false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A finger dragging the list down past its top asks for a refresh.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && mEnablePullRefresh && !mPullRefreshing && mListViewListener != null) {
            mPullRefreshing = true;
            mListViewListener.onRefresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
