/*
 * Shows the account login dialog. It fills the account and password fields from the last saved
 * login, offers a drop-down history of saved logins, and routes each button to its own login path.
 * initView wires up the views and must run before clickLoginMore, because the popup anchors to
 * mLayout and takes its width. Password and visitor logins send a request through
 * TwHttpRequestCenter; when the JSON reply has code "200", the callback records the login through
 * TwLoginControl.loginSuccess and closes the dialog. The static mLoginInfoList is shared by every
 * instance and by the history adapter, and deleting a history row changes that list in place and
 * writes it back through TwControlCenter.setLoginInfos.
 */
package com.eltator.mobile.calmero;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.LoginGooglePlay;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FaceBookControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.huawei.HuaweiApiControl;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.statistics.util.Util;
import com.eltator.mobile.utils.AppInfoUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also receives the login button, history arrow, delete-password icon, forgot-password, register
 * and the other sign-in buttons as its own click listener; onClick tells them apart by comparing
 * the clicked view with these fields.
 */
public class QhLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = "TwLoginDialog";
    private EditText mAccount;
    private EditText mPassword;
    private Button mLoginButton;
    private CheckBox select_remember;
    private ImageView mLoginMore;
    private ImageView mDeletePassword;
    private ImageView imgBg;
    /**
     * Set on each login click: false when the password field still equals mCurrPassword, true when
     * the user typed something else. setIsInput also writes it.
     */
    private boolean isInput = false;
    /**
     * True while a password login is in progress. It is cleared by the login callbacks, by any
     * mHandler message, and when the input check fails.
     */
    private boolean isLogining = false;
    /**
     * Mirrors whether pop is on screen. clickLoginMore toggles it; closePopWindow and both
     * history-row click handlers reset it to false.
     */
    private boolean isShow = false;
    private ListView mListView;
    private LoginHistoryAdapter mAdapter;

    /**
     * Values passed to setAccountText/setPasswordText are kept here so initView can copy them into
     * the fields once the views exist.
     */
    private String mAccountText;
    private String mPasswordText;
    /**
     * The password last put into the field by code (at initView or from a history row). onClick
     * compares the typed password against it to set isInput.
     */
    private String mCurrPassword = "";
    private PopupWindow pop;
    /**
     * Static, so every dialog instance and the history adapter read and change the same list. It
     * must be non-null while the adapter is in use, because getCount reads its size.
     */
    private static List<LoginInfo> mLoginInfoList;
    private LinearLayout mLayout;
    private static TwLoginDialog instance;
    private ViewGroup.LayoutParams mLayoutParams;

    private LinearLayout scrollToInput;

    private ImageView tw_forgetpwd;
    private Button tw_account_register_account;
    private ImageView tw_google_btn;
    private ImageView tw_fb_btn;
    private ImageView tw_visitor_btn;
    private ImageView tw_huawei_btn;

    private LinearLayout ll_huawei;
    private LinearLayout ll_facebook;

    @Override
    public String getLayoutId() {
        return "tw_login_member";
    }

    @Override
    public void initView(View view) {
        mAccount = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_account_login_account"));
        mPassword = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_account_login_password"));

        ll_huawei = (LinearLayout) view.findViewById(UtilCom.getIdByName("id", "ll_huawei"));
        ll_facebook = (LinearLayout) view.findViewById(UtilCom.getIdByName("id", "ll_facebook"));
        // The container may be absent from the layout, hence the null check. It is hidden only
        // when gAppStore equals "huawei" or "onestore"; any other value, null included, leaves it
        // visible.
        if (ll_facebook != null) {
            if ("huawei".equals(TwBaseInfo.gAppStore)
                    || "onestore".equals(TwBaseInfo.gAppStore)) {
                ll_facebook.setVisibility(View.GONE);
            } else {
                ll_facebook.setVisibility(View.VISIBLE);
            }
        }

        tw_huawei_btn = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_huawei_btn"));
        if (tw_huawei_btn != null) {
            tw_huawei_btn.setOnClickListener(this);
        }

        imgBg = (ImageView) view.findViewById(UtilCom.getIdByName("id", "img_bg"));

        mLoginButton = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_account_login_log"));
        mLoginButton.setOnClickListener(QhLoginDialog.this);

        mLoginMore = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_account_login_more"));
        mLoginMore.setOnClickListener(QhLoginDialog.this);
        mLayout = (LinearLayout) view.findViewById(UtilCom.getIdByName("id", "tw_account_layout"));

        // Copies text that was handed to the setters before this view existed.
        mAccount.setText(mAccountText);
        mPassword.setText(mPasswordText);
        mDeletePassword = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_login_del_password"));
        mDeletePassword.setOnClickListener(this);

        // Stores the password shown right now as the baseline that onClick compares against.
        mCurrPassword = mPassword.getText().toString();

        // Moving focus into or out of either field closes the history drop-down.
        mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String accountName = mAccount.getText().toString();
                closePopWindow();
            }
        });

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = mPassword.getText().toString();
                closePopWindow();
            }
        });
        tw_forgetpwd = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_forgetpwd"));
        select_remember = (CheckBox) view.findViewById(UtilCom.getIdByName("id", "select_remember"));
        // The checkbox is restored from the stored boolean, so the remember choice persists across
        // dialogs.
        isremember = ImageUtils.getStringKeyForBoolValue(mContext, "eltator_is_remember_password");

        if (isremember) {
            select_remember.setChecked(true);
        } else {
            select_remember.setChecked(false);
        }

        tw_account_register_account = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_account"));
        tw_fb_btn = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_fb_btn"));
        tw_google_btn = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_google_btn"));
        tw_visitor_btn = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_visitor_btn"));
        tw_huawei_btn = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_huawei_btn"));

        tw_forgetpwd.setOnClickListener(QhLoginDialog.this);

        // Each toggle writes the preference immediately and updates isremember. The password-login
        // callback reads isremember to decide whether the password is kept in history.
        select_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ImageUtils.setSharePreferences(mContext, "eltator_is_remember_password", true);
                    isremember = true;
                } else {
                    ImageUtils.setSharePreferences(mContext, "eltator_is_remember_password", false);
                    isremember = false;
                }
            }
        });

        tw_account_register_account.setOnClickListener(this);
        tw_fb_btn.setOnClickListener(this);
        tw_google_btn.setOnClickListener(this);
        tw_visitor_btn.setOnClickListener(this);

        scrollToInput = (LinearLayout) view.findViewById(UtilCom.getIdByName("id", "tw_pwd_layout"));
        // Back presses and outside touches no longer dismiss the dialog; it closes only through a
        // login path or an explicit dismiss.
        setCancelable(false);


        // Loads the saved logins into the shared list and fills the fields from the last one. The
        // returned LoginInfo is dereferenced directly, so it must be non-null; null account or
        // password values are ignored by the setters.
        mLoginInfoList = TwControlCenter.getInstance().getLoginInfos();
        TwLoginControl.getInstance();
        LoginInfo lastLoginInfo = TwLoginControl.getLastLoginInfo(mContext, mLoginInfoList);
        setAccountText(lastLoginInfo.getU());
        setPasswordText(lastLoginInfo.getP());
    }

    /**
     * Does nothing when there are no saved logins. On the first call it builds the adapter, list
     * and popup and shows them below mLayout. On later calls it toggles the existing popup. pop
     * and mAdapter are only created and cleared together, so pop being null here also means
     * mAdapter is null.
     */
    private void clickLoginMore() {
        if (mLoginInfoList == null || mLoginInfoList.size() < 1) {
            return;
        }

        if (pop == null) {
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter();
                mListView = new ListView(mContext);
                mListView.setDividerHeight(1); //设置分割线的高度
                Drawable mDrawable = mContext.getApplicationContext().getResources().getDrawable(
                        AppInfoUtils.getStaticId(mContext, "tw_divider", "drawable"));
                mListView.setDivider(mDrawable); //设置分割线
                // The popup width comes from mLayout's measured width, which is zero until the
                // layout has been drawn, so this needs a laid-out dialog.
                pop = new PopupWindow(mListView, mLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                mListView.setAdapter(mAdapter);
                pop.showAsDropDown(mLayout);
                isShow = true;
            }
        } else {
            if (isShow) {
                pop.dismiss();
                isShow = false;
            } else if (!isShow) {
                pop.showAsDropDown(mLayout);
                isShow = true;
            }
        }
    }

    /**
     * Replaces the shared static list for every instance. The next adapter built by clickLoginMore
     * shows the new contents.
     */
    static public void setList(List<LoginInfo> list) {
        mLoginInfoList = list;
    }

    @Override
    public void dismiss() {
        closePopWindow();
        super.dismiss();
    }

    /**
     * Returns early when the popup is not showing, so a popup hidden by the toggle in
     * clickLoginMore keeps its cached list and adapter and is reused. Only a visible popup is torn
     * down here.
     */
    private void closePopWindow() {
        if (!isShow || pop == null) {
            return;
        }
        pop.dismiss();
        pop = null;
        mAdapter = null;
        isShow = false;
    }

    public static TwLoginDialog getInstance() {
        return instance;
    }

    /**
     * Uses stored visitor credentials when both exist and logs in with them. Otherwise it requests
     * a fast registration and stores the account it gets back. The progress dialog is shown before
     * either request starts.
     */
    private void visitorLogin() {
        closePopWindow();
        String name = ImageUtils.getStringKeyForValue(mContext, "eltator_visitor_account");
        String psw = ImageUtils.getStringKeyForValue(mContext, "eltator_visitor_password");
        TwControlCenter.getInstance().showDialog();
        // If either stored value is missing (or both are), a new visitor account is registered
        // instead of logging in.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psw)) {
            TwHttpRequestCenter.getInstance().doFastreg("0", new HttpRequestCallBack() {
                @Override
                public void httpRequestCallBackListener(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                String code = jsonObject.getString("code");
                                // Only code "200" counts as success; any other code shows the
                                // reply's message, and a missing code does nothing. Any parse or
                                // runtime error is caught and printed.
                                if ("200".equals(code)) {
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    String name = data.getString("uname");
                                    String psw = data.getString("pwd");
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setU(name);
                                    loginInfo.setP(psw);
                                    // Saves the issued credentials so the next visitor tap takes
                                    // the login branch instead of registering again.
                                    ImageUtils.setSharePreferences(mContext, "eltator_visitor_account", name);
                                    ImageUtils.setSharePreferences(mContext, "eltator_visitor_password", psw);
                                    TwControlCenter.getInstance().updataLoginInfos(loginInfo);
                                    TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(),  data.getString("type"));
                                    TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), name, psw,
                                            data.getString("sessionid"), data.getString("type"));
                                    TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                                    // optString yields an empty string when "reg" is missing, so
                                    // the registration event fires only when the reply explicitly
                                    // returns "1".
                                    if (("1").equals(data.optString("reg"))) {
                                        HashMap params = new HashMap<>();
                                        params.put("registration_method", "tourist");
                                        FirebaseControl.getInstance().registerEvnet(params);
                                    }
                                    dismiss();
                                } else {
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            TwHttpRequestCenter.getInstance().doLogin(name, psw, new HttpRequestCallBack() {
                @Override
                public void httpRequestCallBackListener(String result) {
                    isLogining = false;
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                String code = jsonObject.getString("code");
                                if ("200".equals(code)) {
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(),  data.getString("type"));
                                    // Passes the locally stored name and password rather than
                                    // values from the reply, because this reply is only read for
                                    // uid, session and type.
                                    TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), name, psw, data.getString("sessionid"), data.getString("type"));
                                    AppsFlyerControl.getInstance().onTrackRegEvent(mContext);
                                    dismiss();
                                } else {
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            // The visitor button event is tracked only in this stored-credential branch.
            TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_visitor");
        }
    }

    @Override
    public void onClick(View view) {
        // Example: the password field was loaded as "secret12" and left unchanged, so isInput
        // becomes false; editing it to "secret13" makes isInput true.
        if (view == mLoginButton) {
            isLogining = true;
            String account = mAccount.getText().toString();
            String password = mPassword.getText().toString();
            closePopWindow();
            if (mCurrPassword.equals(password)) {
                isInput = false;
            } else {
                isInput = true;
            }

            // On a passing check, mHandler is registered with TwLoginControl so login status
            // messages reach this dialog before the request is sent.
            if (checkLoginInputText(account, password)) {
                TwLoginControl.setmHandler(mHandler);
                TwControlCenter.getInstance().showDialog();
                TwHttpRequestCenter.getInstance().doLogin(account, password, new HttpRequestCallBack() {
                    @Override
                    public void httpRequestCallBackListener(String result) {
                        isLogining = false;
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("code")) {
                                    String code = jsonObject.getString("code");
                                    if ("200".equals(code)) {
                                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                                        LoginInfo loginInfo = new LoginInfo();
                                        loginInfo.setU(data.getString("uname"));
                                        // The password is kept in the saved history only while
                                        // remember is checked; otherwise an empty string is stored
                                        // for that account.
                                        if (isremember) {
                                            loginInfo.setP(password);
                                        } else {
                                            loginInfo.setP("");
                                        }
                                        TwControlCenter.getInstance().updataLoginInfos(loginInfo);
                                        // The login type is set to "1" here, while loginSuccess
                                        // receives the type from the reply.
                                        TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1");
                                        TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), data.getString("uname"),
                                                isremember ? data.getString("pwd") : "", data.getString("sessionid"), data.getString("type"));

                                        TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                                    } else {
                                        // A failure reply without a message field shows nothing.
                                        if (!jsonObject.isNull("message")) {

                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tracked as soon as the request is issued, whatever its outcome.
                TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_login");
            } else {
                isLogining = false;
            }
        } else if (view == mLoginMore) {
            clickLoginMore();
        } else if (view == mDeletePassword) {
            // Clearing the password also hides its delete icon.
            mPassword.setText("");
            mDeletePassword.setVisibility(View.GONE);
        } else if (view == tw_forgetpwd) {
            Log.i(TAG, "onClick tw_forgetpwd");
            TwPlatform.getInstance().twEnterForgetPwdCenter(mContext);
        } else if (view == tw_account_register_account) {
            Log.i(TAG, "onClick tw_account_register_account");
            TwControlCenter.getInstance().register(mContext);
            TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_reg");
        } else if (view == tw_fb_btn) {
            // Removes this dialog's fragment before starting the external sign-in.
            TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
            FaceBookControl.getInstance().loginFacebook(false);
            TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_fb");
        } else if (view == tw_google_btn) {
            // The Google sign-in proceeds only when LoginGooglePlay.googleserviceFlag is set;
            // otherwise a toast asks the user to install the service.
            if (LoginGooglePlay.googleserviceFlag) {
                Log.i(TAG, "onClick tw_google_btn");
                TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
                TwPlatform.getInstance().googlelogin(false);
                TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_gg");
            } else {
                ToastUtils.toastShow(mContext, "please install google service");
            }
        } else if (view == tw_visitor_btn) {
            Log.i(TAG, "onClick tw_visitor_btn");
            // A rapid repeat tap is ignored, so only one visitor request is started.
            if (Util.isFastDoubleClick(mContext)) {
                return;
            }

            visitorLogin();

        } else if (view == tw_huawei_btn) {
            // CTRL_TYPE is set before invoking sign-in, so the value is already in place when the
            // sign-in flow runs.
            TwPlatform.CTRL_TYPE = TwPlatform.CODE_HUAWEI_SIGIN;
            HuaweiApiControl.getInstance().invokeSignIn(mContext);
        } else {
            Log.i(TAG, "onClick default");
        }
    }

    /**
     * Requires at least 3 characters for the account and 6 for the password, and shows a toast
     * only for the first failing rule. For example, "ab"/"123456" fails on the account,
     * "abc"/"12345" fails on the password, and "abc"/"123456" passes.
     */
    public boolean checkLoginInputText(String account, String password) {
        if (account == null || account.length() < 3) {
            String tips = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_acount_check"));
            Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password == null || password.length() < 6) {
            String tips = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_password_null"));
            Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A null value is ignored and keeps the previous text. Before initView the value is only
     * stored; afterwards the field is updated too.
     */
    public void setAccountText(String text) {
        if (text == null) {
            return;
        }
        mAccountText = text;
        if (mAccount != null) {
            mAccount.setText(text);
        }
    }

    /**
     * Same rules as setAccountText: null is ignored, and the value is kept for initView when the
     * field does not exist yet.
     */
    public void setPasswordText(String text) {
        if (text == null) {
            return;
        }
        mPasswordText = text;
        if (mPassword != null) {
            mPassword.setText(text);
        }
    }

    /**
     * Only stores the parameters.
     */
    public void setViewSize(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
    }

    public void setIsInput(boolean isInput) {
        this.isInput = isInput;
    }

    /**
     * Package-private, defaults to false, and is loaded from preferences in initView.
     */
    boolean isremember = false;

    /**
     * Turns a status message into a result code for mOnLoginProcessListener. -96 gives 0 and
     * closes the dialogs, -99 gives -3 with a network toast, -97 and -98 show a toast and keep
     * -100, and any other value sends -100. Every message also clears isLogining and unregisters
     * this handler from TwLoginControl.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            int result = -100;
            switch (msg.what) {
                case -96:
                    result = 0;
                    dismiss();
                    TwLoginControl.clearAllDialog();
                    break;
                case -97:
                    String errLogin = UtilCom.getInfo().getActivity()
                            .getString(UtilCom.getIdByName("string", "tw_input_form_error"));
                    Toast.makeText(mContext, errLogin, Toast.LENGTH_SHORT).show();
                    break;
                case -98:
                    String err = UtilCom.getInfo().getActivity()
                            .getString(UtilCom.getIdByName("string", "tw_error_parameters"));
                    Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                    break;
                case -99:
                    result = -3;
                    String netErr = UtilCom.getInfo().getActivity()
                            .getString(UtilCom.getIdByName("string", "tw_network_error"));
                    Toast.makeText(mContext, netErr, Toast.LENGTH_SHORT).show();
                    break;
                default:
            }
            isLogining = false;
            TwLoginControl.setmHandler(null);
            if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
                EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(result);
            }
        }
    };


    /**
     * Shows one row per saved login. Each row has the account name, which fills the fields when
     * tapped, and an icon that deletes that login.
     */
    class LoginHistoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reads the list size, so the list must be non-null when the adapter is built;
            // clickLoginMore checks this before creating it.
            Log.i("TwLoginDialog", "mLoginInfoList size:" + mLoginInfoList.size());
        }

        @Override
        public int getCount() {
            // Reads the shared list each time, so a row removed from it disappears after
            // notifyDataSetChanged.
            return mLoginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView position:" + position);
            // Captured at bind time for the row's click handlers.
            final String name = mLoginInfoList.get(position).getU();
            final String password = mLoginInfoList.get(position).getP();
            Holder holder = null;
            // Recycled rows reuse the Holder stored as the view's tag, so the view lookups run
            // only when a new row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(UtilCom.getIdByName(mContext, "layout", "tw_login_history_popup"), null);
                holder = new Holder();
                holder.view = (TextView) convertView.findViewById(UtilCom.getIdByName(mContext, "id", "tw_history_account"));
                holder.image = (ImageView) convertView.findViewById(UtilCom.getIdByName(mContext, "id", "tw_account_is_select"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                // The row, its text and its icon all take the list position as their id.
                convertView.setId(position);
                holder.setId(position);
                holder.view.setText(name);
                // Fills both fields from the chosen login and updates mCurrPassword, so logging in
                // without edits sets isInput to false. Only isShow is reset; pop stays cached, so
                // the next arrow tap shows it again.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        mAccount.setText(name);
                        mPassword.setText(password);
                        mCurrPassword = password;
                        isShow = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // Deletes this login. If it is the last-used account, the stored account and
                // password are cleared and the stored type is set to "-1". If it is the account in
                // the field, both fields are cleared. For example, with [a, b, c], tapping row 1
                // removes b, leaves [a, c], saves that list, and the adapter then shows 2 rows.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        TwControlCenter.getInstance().updateAcctountByUuid(name);
                        if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                            String latsLoginAccount = ImageUtils.getStringKeyForValue(mContext, "eltator_account");
                            if (!TextUtils.isEmpty(latsLoginAccount)
                                    && mLoginInfoList.get(position).getU().equals(latsLoginAccount)) {
                                ImageUtils.setSharePreferences(mContext, "eltator_account", "");
                                ImageUtils.setSharePreferences(mContext, "eltator_password", "");
                                ImageUtils.setSharePreferences(mContext, "eltator_type", "-1");
                            }

                            if (mLoginInfoList.get(position).getU().equals(mAccount.getText().toString())) {
                                mAccount.setText("");
                                mPassword.setText("");
                            }
                            mLoginInfoList.remove(position);
                            TwControlCenter.getInstance().setLoginInfos(mLoginInfoList);
                        }
                        isShow = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's views so getView can rebind them without looking them up again; setId
         * gives both views the same id.
         */
        class Holder {
            TextView view;
            ImageView image;

            void setId(int id) {
                view.setId(id);
                image.setId(id);
            }
        }
    }
}
