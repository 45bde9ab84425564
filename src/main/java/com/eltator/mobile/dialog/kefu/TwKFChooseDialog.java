/*
 * Presents a two-choice support screen: the mail image asks the server for a support email
 * address, the online-support image hands off to TwControlCenter's online center, and the back
 * image closes the dialog. initView binds the three image views by resource names resolved at
 * runtime and registers the fragment as their one click listener, so onClick dispatches by
 * comparing view identity. getEmail sends the common params plus the current user name to the
 * email service. A code 200 reply with a non-empty data array opens the email dialog with the
 * array's first element; other replies show the server message as a toast.
 */
package com.eltator.mobile.dialog.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心 客服邮件还是在线客服
 */
public class TwKFChooseDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Both views are looked up and given listeners in initView, so they stay null until it runs.
     */
    private ImageView img_mail, img_kefu;
    ImageView tw_sdk_back_iv;

    /**
     * The layout is named as a string, which the base class resolves to a resource, rather than
     * given as an R constant.
     */
    @Override
    public String getLayoutId() {
        return "tw_kfchoose_layout";
    }

    @Override
    public void initView(View mContentView) {
        img_mail = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "img_mail"));
        img_kefu = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "img_kefu"));
        img_mail.setOnClickListener(this);
        img_kefu.setOnClickListener(this);
        tw_sdk_back_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
        tw_sdk_back_iv.setOnClickListener(this);
        // With cancel disabled, back presses and outside taps leave the dialog open, so the back
        // image's dismiss() is the way out.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Plain reference comparison works because each field holds the very view the listener was
        // registered on.
        if (v == tw_sdk_back_iv) {
            dismiss();
        } else if (v == img_mail) {
            getEmail();
        } else if (v == img_kefu) {
            TwControlCenter.getInstance().enterKFOnlineCenter(mContext);
        }

    }

    private void getEmail() {
        // The shared progress dialog is shown before the request is sent.
        TwControlCenter.getInstance().showDialog();
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();

        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        TwHttpRequestCenter.getInstance().doHelp(httpParamsCommon, BaseService.SERVICE_EMAIL, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            if (jsonObject.getInt("code") == 200) {
                                // The data field is read as a string and parsed again as a JSON
                                // array; for a two-element array only element 0 is passed on,
                                // under the bundle key "email".
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                if (jsonArray.length() > 0) {
                                    String email = jsonArray.get(0).toString();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", email);
                                    TwControlCenter.getInstance().enterKFEmailDialog(mContext, bundle);
                                } else {
                                    if (!jsonObject.isNull("message")) {
                                        ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                                    }
                                }
                            } else {
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the user gets no feedback.
                    e.printStackTrace();
                }
            }
        });
    }
}
