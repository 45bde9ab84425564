/*
 * Caches the views of one inflated list row. The private constructor inflates the layout and tags
 * the row with the holder, get returns that tag when the list recycles a row, and getView looks up
 * each child id once and keeps it in a sparse array. setText and setTextColorRes fill children and
 * return the holder for chaining.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用列表行的控件缓存, 配合CommonAdapter使用
 */
public class ViewHolder {

    /**
     * Maps view id to child view, so repeated binds of a recycled row skip findViewById.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    private View mConvertView;

    private Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mContext = context;
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the row to it, which ListView does itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again; get casts the tag, so every recycled row
        // must have been inflated by this constructor.
        mConvertView.setTag(this);
    }

    /**
     * 复用convertView上的holder, 没有时新建一行
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // layoutId is not compared here, so a recycled row keeps the layout it was first inflated
        // with.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row, and later ones come from mViews.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * colorRes 为颜色资源id (R.color / getIdByName("color", ...))
     */
    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // colorRes must be a color resource id, because it is resolved through the row's context
        // resources.
        tv.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }
}
