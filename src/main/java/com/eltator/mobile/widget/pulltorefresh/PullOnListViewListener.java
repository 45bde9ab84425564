/*
 * Callbacks PullListView makes when a pull is released and when more rows are requested.
 */
package com.eltator.mobile.widget.pulltorefresh;

/**
 * PullListView 的下拉刷新 / 加载更多回调
 */
public interface PullOnListViewListener {

    void onRefresh();

    void onLoadMore();
}
