/*
 * Enlarges a view's touch area by installing a TouchDelegate on its parent. The delegate's
 * rectangle is the view's hit rectangle grown by the given dp on every side.
 */
package com.eltator.mobile.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.eltator.mobile.statistics.util.Util;

/**
 * 扩大控件的点击区域
 */
public class DealTouchDelegate {

    /**
     * @param view 需要扩大点击区域的控件
     * @param expandDp 四周各扩大的距离(dp)
     */
    public static void expandViewTouchDelegateCom(final View view, final int expandDp) {
        // A view that is not attached has no parent, and then nothing is done. A parent holds one
        // TouchDelegate, so a later call for a sibling replaces this one.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // The rectangle is read in a posted runnable so it comes after the parent's pending layout
        // rather than before the view has bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // The dp value becomes pixels; for example, 10 dp at density 3.0 grows each side
                // by 30 px.
                int expand = Util.DensityUtil.dip2px(view.getContext(), expandDp);
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= expand;
                bounds.bottom += expand;
                bounds.left -= expand;
                bounds.right += expand;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
