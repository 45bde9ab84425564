/*
 * Base for the SDK dialog fragments. onCreateView inflates the layout whose name getLayoutId
 * returns and then calls initView, and onStart calls showTwLayout to style the window. The host
 * activity is kept in mContext for subclasses. isSuccess reads the shared JSON reply shape of code
 * and message.
 */
package com.eltator.mobile.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * 所有SDK弹窗的基类: 子类给出布局名(getLayoutId)并在initView中查找控件
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity mContext;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to getActivity() when onAttach has not set mContext.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (getDialog() != null) {
            // This must run before any content is added, because requestWindowFeature is rejected
            // once the window content is set; getDialog() is null when the fragment is not shown
            // as a dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(UtilCom.getIdByName("layout", getLayoutId()), container, false);
        // initView gets the freshly inflated view before it is returned and attached, so
        // subclasses look up their controls there.
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start, after the dialog window exists, so subclasses can size the
        // window in showTwLayout.
        showTwLayout();
    }

    /**
     * 设置弹窗窗口: 默认透明背景, 子类可覆盖调整大小
     */
    protected void showTwLayout() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 返回码200为成功, 服务器的提示信息都会toast出来
     */
    protected boolean isSuccess(String result) {
        // Any message field is toasted whether or not the call succeeded. Empty input or
        // unparsable JSON returns false.
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("message")) {
                    ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                }
                // Success needs code to read exactly "200". For example, {"code":200} passes
                // because getString converts the number, while "0200" fails.
                return !jsonObject.isNull("code") && "200".equals(jsonObject.getString("code"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
