/*
 * A ListView with a pull-down header and a load-more footer, driven by its own touch handling and
 * scroll listener. Dragging down while the first position is visible grows the header by half the
 * finger distance. Releasing past the refresh height enters the refreshing state and calls
 * onRefresh; otherwise the header collapses. The footer starts onLoadMore when tapped or when
 * scrolling stops with the last position visible. Until stopRefresh, no pull or load starts, and
 * until stopLoadMore no further load starts.
 */
package com.eltator.mobile.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的ListView.
 * 头部固定在位置0, 数据行从1开始; 底部是"加载更多".
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Receives onRefresh and onLoadMore. While it is null, pulls always collapse and the footer
     * does nothing.
     */
    private PullOnListViewListener mListener;

    private TextView mHeaderTv;
    private TextView mFooterTv;

    /**
     * The value -1 means no finger position is known. It is reset on up or cancel, and the first
     * MOVE takes a position when DOWN was not seen.
     */
    private float mLastY = -1;
    /**
     * The current header height in pixels, mirrored into the header text's layout params; 0 hides
     * the header.
     */
    private int mHeaderHeight = 0;
    /**
     * 下拉超过该高度松手即刷新
     */
    private int mRefreshHeight;

    /**
     * True from a released pull until stopRefresh, and it blocks both pulling and loading more.
     */
    private boolean mRefreshing = false;
    /**
     * True from startLoadMore until stopLoadMore, so onLoadMore cannot be called twice for one
     * page.
     */
    private boolean mLoading = false;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The threshold is 60 dp in pixels, for example 180 px at density 3.0.
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        mHeaderTv = createTipView(context, "tw_pull_refresh");
        // A height of 0 keeps the header hidden until a pull, and setHeaderHeight changes it.
        header.addView(mHeaderTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is added as not selectable, so it takes position 0 and data rows start at 1.
        addHeaderView(header, null, false);

        mFooterTv = createTipView(context, "tw_pull_load_more");
        // The footer's minimum height is two thirds of the threshold, for example 120 px at
        // density 3.0.
        mFooterTv.setMinHeight(mRefreshHeight * 2 / 3);
        mFooterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is not selectable, so only its own click listener reacts to taps on it.
        addFooterView(mFooterTv, null, false);

        // The view listens to its own scrolling, so a scroll listener set from outside would
        // replace this one and end auto-loading.
        setOnScrollListener(this);
    }

    private TextView createTipView(Context context, String textName) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setText(getTip(textName));
        return tv;
    }

    private String getTip(String name) {
        // Tip texts are looked up by resource name at runtime, so every tip name used here must
        // exist as a string resource.
        return getContext().getString(UtilCom.getIdByName(getContext(), "string", name));
    }

    public void setOnListViewListener(PullOnListViewListener listener) {
        this.mListener = listener;
    }

    private void setHeaderHeight(int height) {
        // The height is clamped at 0, so dragging up past fully closed cannot give a negative
        // height.
        mHeaderHeight = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTv.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderTv.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // dy is positive for downward movement and measures only the step since the
                // previous event, because mLastY is updated on every MOVE.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 只有列表在顶部时才拉出头部, 阻力为手指移动的一半
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
                    // At half resistance, a 40 px downward move grows the header by 20 px, and
                    // upward moves shrink it while it is open. Truncation means steps under 2 px
                    // add nothing.
                    setHeaderHeight(mHeaderHeight + (int) (dy / 2));
                    // With a 180 px threshold, a height of 179 shows the pull hint and 180 shows
                    // the release hint.
                    mHeaderTv.setText(getTip(mHeaderHeight >= mRefreshHeight ? "tw_pull_release" : "tw_pull_refresh"));
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reset lets the next gesture's first MOVE pick a fresh start point.
                mLastY = -1;
                if (!mRefreshing && mHeaderHeight > 0) {
                    // With no listener, a pull past the threshold only collapses, since no refresh
                    // could be reported.
                    if (mHeaderHeight >= mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        // The header snaps to exactly the threshold height and stays there until
                        // stopRefresh.
                        setHeaderHeight(mRefreshHeight);
                        mHeaderTv.setText(getTip("tw_pull_refreshing"));
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // 下拉手势已被消费, 让列表取消按下状态而不是当作点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    // Returning true after the cancelled event keeps ListView from also handling
                    // the original release.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // This guards against duplicate loads and loading during a refresh. With no listener,
        // nothing changes.
        if (mLoading || mRefreshing || mListener == null) {
            return;
        }
        mLoading = true;
        mFooterTv.setText(getTip("tw_pull_loading"));
        // The footer keeps the loading text until the owner calls stopLoadMore.
        mListener.onLoadMore();
    }

    /**
     * 刷新结束, 收起头部
     */
    public void stopRefresh() {
        // The owner calls this when its refresh work ends; clearing the flag lets pulls and loads
        // start again.
        mRefreshing = false;
        setHeaderHeight(0);
        mHeaderTv.setText(getTip("tw_pull_refresh"));
    }

    /**
     * 加载结束, 底部恢复"加载更多"
     */
    public void stopLoadMore() {
        mLoading = false;
        mFooterTv.setText(getTip("tw_pull_load_more"));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部停下时自动加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the header and footer, so this fires when scrolling stops with the
            // footer in view.
            startLoadMore();
        }
    }

    /**
     * OnScrollListener requires this method; nothing is done on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
