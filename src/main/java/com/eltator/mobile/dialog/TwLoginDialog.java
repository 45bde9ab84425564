/*
 * Shows the first login screen, where the player picks Facebook, Google, visitor (fast
 * registration) or account-password login, and starts that flow. Clicks on the three quick-login
 * rows go through showTipDialog. It may first ask for confirmation in a BindTipsDialog, and then
 * hands the chosen type to platormAccountEnter. Facebook and Google close this dialog by its
 * "twLoginDialog" tag and hand off to their SDK controls. Visitor login calls the
 * fast-registration endpoint, saves the returned credentials in shared preferences, reports
 * success to TwLoginControl, and only then removes the dialog. Shared state lives in static fields
 * of TwBaseInfo and TwUserInfo.
 */
package com.eltator.mobile.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.custom.BindTipsDialog;
import com.eltator.mobile.haiwai.FaceBookControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.statistics.util.Util;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    
    private static final String TAG = "TwLoginDialog";
    /**
     * 单例引用
     */
    private static TwLoginDialog instance;
    private ImageView iv_closed;
    private LinearLayout tw_ll_fb;
    private LinearLayout tw_ll_google;
    private LinearLayout tw_ll_add_account;
    private LinearLayout tw_ll_plat;
    /**
     * 获取单例
     */
    public static TwLoginDialog getInstance() {
        return instance;
    }

    @Override
    public String getLayoutId() {
        // The layout, like every view in initView, is looked up by resource name through
        // UtilCom.getIdByName rather than by a generated R id.
        return "tw_login_select";
    }

    @Override
    public void initView(View view) {
        iv_closed = view.findViewById(UtilCom.getIdByName("id", "iv_closed"));
        iv_closed.setOnClickListener(this);
        tw_ll_fb = view.findViewById(UtilCom.getIdByName("id", "tw_ll_fb"));
        tw_ll_fb.setOnClickListener(this);
        // The Facebook row is hidden only when the app store is "huawei", and set visible again
        // otherwise.
        if ("huawei".equals(TwBaseInfo.gAppStore)) {
            tw_ll_fb.setVisibility(View.GONE);
        }else{
            tw_ll_fb.setVisibility(View.VISIBLE);
        }
        tw_ll_google = view.findViewById(UtilCom.getIdByName("id", "tw_ll_google"));
        tw_ll_google.setOnClickListener(this);
        tw_ll_add_account = view.findViewById(UtilCom.getIdByName("id", "tw_ll_add_account"));
        tw_ll_add_account.setOnClickListener(this);
        tw_ll_plat = view.findViewById(UtilCom.getIdByName("id", "tw_ll_plat"));
        tw_ll_plat.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Facebook, Google and add-account clicks all go through showTipDialog, so each may need a
        // confirmation first; the platform row opens the account-password form with empty account
        // and password strings.
        if (view == iv_closed) {
            dismiss();
        } else if (view == tw_ll_fb) {
           showTipDialog("facebook");
        } else if (view == tw_ll_google) {
            showTipDialog("google");
        } else if (view == tw_ll_plat) {
            TwControlCenter.getInstance().showPlatformLogin(this.getActivity(), "", "");
        } else if (view == tw_ll_add_account) {
            showTipDialog("offcial");
        }
    }
    /**
     * 移动端统一平台账号进入
     */
    private void platormAccountEnter(String type) {
        // Every branch sets TwBaseInfo.createAccount to "1". Facebook and Google remove this
        // dialog before their SDK login starts and then record a tracking event. The visitor
        // branch keeps the dialog open until the server answers.
        switch (type) {
            case "facebook"://FB快捷登录
                TwBaseInfo.createAccount = "1";
                TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                FaceBookControl.getInstance().loginFacebook(false);
                TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_fb");
                break;
            case "google"://Google快捷登录
                TwBaseInfo.createAccount = "1";//添加登录类型
                TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                TwPlatform.getInstance().googlelogin(false);
                TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_gg");
                break;
            case "offcial"://游客登录
                TwBaseInfo.createAccount = "1";//添加登录类型
                // The fast-double-click check drops a second tap that arrives quickly, so only one
                // fast-registration request goes out.
                if (!Util.isFastDoubleClick(mContext)) {
                    visitorLogin();
                }
                
                break;
            
            default:
                break;
        }
    }
    private void showTipDialog(final String type){
        // When bindTips is "0", the login waits for confirmation in a tips dialog; any other value
        // starts it at once.
        if(TwBaseInfo.bindTips.equals("0")) {
            String tipText = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_bind_tips"));
            String userName =TwUserInfo.getInstance().getUserName();
            if (TwUserInfo.getInstance() != null && !TextUtils.isEmpty(userName)){
                // A user whose name is the uid with a "google" or "fb" prefix, e.g. uid 42 and
                // name "google42", gets the unbind tips text instead of the bind tips.
                if(("google" + TwUserInfo.getInstance().getUid()).equals(userName)||("fb" + TwUserInfo.getInstance().getUid()).equals(userName)) {
                    tipText = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_unbind_tips"));
                }
            }
            final BindTipsDialog tipsDialog = BindTipsDialog.getInstance(this.getActivity());
            tipsDialog.setCotent(tipText);
            tipsDialog.setConfirmText(6);
            // The chosen login runs only on the confirm click, and the tips dialog is closed after
            // it starts.
            tipsDialog.setListner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    platormAccountEnter(type);
                    tipsDialog.dismiss();
                }
            });
            tipsDialog.show();
        }else{
            platormAccountEnter(type);
        }
    }

    // 游客登录
    private void visitorLogin() {
        String strAcount = ImageUtils.getStringKeyForValue(mContext, "eltator_visitor_account"); // 游客
        String strPwd = ImageUtils.getStringKeyForValue(mContext, "eltator_visitor_password");
        // A progress dialog is shown here and cancelled first thing in the callback, whatever the
        // result.
        TwControlCenter.getInstance().showDialog();
        TwHttpRequestCenter.getInstance().doFastreg("1", new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                TwControlCenter.getInstance().cancelDialog();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonPlat = new JSONObject(result);
                        // A response with no "code" shows nothing; a code other than "200" shows
                        // the server's "message" as a toast.
                        if (!jsonPlat.isNull("code")) {
                            String code = jsonPlat.getString("code");
                            if ("200".equals(code)) {
                                // The "data" field holds a JSON string, so it is parsed a second
                                // time.
                                jsonPlat = new JSONObject(jsonPlat.getString("data"));
                                String uname = jsonPlat.optString("uname");
                                String pwd = jsonPlat.optString("pwd");
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setU(uname);
                                loginInfo.setP(pwd);
                                // The returned visitor name and password are saved under the same
                                // keys that visitorLogin reads at its start.
                                ImageUtils.setSharePreferences(mContext, "eltator_visitor_account", uname);
                                ImageUtils.setSharePreferences(mContext, "eltator_visitor_password", pwd);
                                TwControlCenter.getInstance().updataLoginInfos(loginInfo);
                                // The server's "type" is stored as the login type and also passed
                                // to loginSuccess.
                                TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), jsonPlat.getString("type")); // 记录当前帐号是普通登录还是平台登录
                                TwLoginControl.getInstance().loginSuccess(mContext, jsonPlat.getString("uid"), uname, pwd, jsonPlat.getString("sessionid"), jsonPlat.getString("type"));
                                TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                                dismiss();
                                // A "reg" value of "1" marks a newly created account, which is
                                // reported to Firebase with the method "tourist".
                                if ("1".equals(jsonPlat.optString("reg"))) {
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("registration_method", "tourist");
                                    FirebaseControl.getInstance().registerEvnet(param);
                                }
                                
                            } else {
                                ToastUtils.toastShow(mContext, jsonPlat.getString("message"));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
