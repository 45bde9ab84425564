/*
 * A spinner adapter over a String array that forces the dark tw_dec_text_black colour on both the
 * closed spinner view and each drop-down row. The drop-down rows use the platform's
 * simple_spinner_dropdown_item layout.
 */
package com.eltator.mobile.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

/**
 * 问题类型下拉列表适配器, 文字统一用深色以便在浅色弹窗上可读
 */
public class TwSpinnerAdapter extends ArrayAdapter<String> {

    public TwSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setTextColor(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setTextColor(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Only a TextView row is recoloured, which is what the stock simple_spinner layouts inflate.
     * Any other view passes through unchanged.
     */
    private View setTextColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getContext().getResources().getColor(UtilCom.getIdByName("color", "tw_dec_text_black")));
        }
        return view;
    }
}
