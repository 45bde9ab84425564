/*
 * Generic list adapter that keeps its own copy of the items and inflates every row through
 * ViewHolder with one layout id. It hands each row to the subclass's convert to fill. setDatas
 * replaces the items and addDatas appends a page, and both notify the list so it redraws.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器: 子类只需在convert中填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;

    /**
     * Starts empty, so getCount is 0 before any data is set.
     */
    protected List<T> mDatas = new ArrayList<>();

    private int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);

    /**
     * 替换全部数据
     */
    public void setDatas(List<T> datas) {
        // A fresh list is filled instead of keeping the caller's, so later changes to the passed
        // list don't reach the adapter. A null argument just clears the rows.
        mDatas = new ArrayList<>();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加一页数据
     */
    public void addDatas(List<T> datas) {
        // A null page leaves the items unchanged but still triggers a redraw.
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses the holder tagged on a recycled convertView, or inflates a new row
        // when convertView is null.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position, holder.getConvertView());
        return holder.getConvertView();
    }
}
