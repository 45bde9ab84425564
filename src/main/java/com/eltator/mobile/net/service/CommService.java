/*
 * Runs one SDK request and parses its JSON reply into T, using the Type given to the constructor.
 * If the parsed code is 1, the reply goes to onNext. Otherwise its msg is toasted and passed to
 * onError, and parse failures also reach onError. postIssue first merges shared fields into the
 * caller's map, then form-encodes it into mParameters and posts it on an AsyncTask. While that
 * task runs, it can show a progress dialog. The gift methods instead delegate to
 * TwHttpRequestCenter and parse the string it hands back.
 */
package com.eltator.mobile.net.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.BaseData;
import com.eltator.mobile.net.net.HttpCallResult;
import com.eltator.mobile.net.net.HttpUtility;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.json.JsonUtility;
import com.eltator.mobile.net.utilss.reflection.ReflectionUtils;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * T must be the class that mType describes, because each parsed object is cast to T without a
 * check.
 */
public abstract class CommService<T extends BaseData> extends BaseService {

    private AsyncTask<String, Integer, String> issuePostAsyncTask;
    /**
     * Must not be null, because onPreExecute unboxes it; the four-argument constructor can
     * otherwise set it to null.
     */
    private Boolean isShowDia = false;
    /**
     * This map is the caller's own; commomData writes the shared keys into it, replacing any
     * values already there under the same names.
     */
    private Map<String, Object> map;
    private ProgressDialog loadingDialog;
    //最终提交服务器参数
    private String mParameters;
    private T t;

    private String TAG = "CommService";
    private Context mContext;
    /**
     * Passed to ReflectionUtils.discoverType before every JSON parse.
     */
    private Type mType;

    /**
     * This constructor leaves isShowDia false, so no progress dialog is shown.
     */
    public CommService(Context context, Type t, Map<String, Object> map) {
        this.mContext = context;
        this.mType = t;
        this.map = map;
    }

    public CommService(Context context, Type t, Boolean isShowDia, Map<String, Object> map) {
        this.mContext = context;
        this.mType = t;
        this.isShowDia = isShowDia;
        this.map = map;
    }

    /**
     * 公共参数
     */
    private void commomData() {
        // Adds appid, serverid, uname, role_id, role_name and os, then serialises the whole map.
        // If mExtraData is null, the serverid line throws first. The catch below only logs, so
        // mParameters keeps its previous value, which is null on first use.
        try {
            map.put("appid", TwBaseInfo.gAppId);
            map.put("serverid", TwPlatform.getInstance().mExtraData.getServerId() + "");
            if (TwUserInfo.getInstance().getUserName() != null) {
                map.put("uname", TwUserInfo.getInstance().getUserName());
            } else {
                // String.valueOf turns this null into the text "null", so the request carries
                // uname=null.
                map.put("uname", null);
            }
            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleId() != null) {
                map.put("role_id", TwPlatform.getInstance().mExtraData.getRoleId());
            } else {
                // When no role id is available from mExtraData, the value stored under "roleId" is
                // used, and "0" if none is stored.
                map.put("role_id", TwSPUtils.get(mContext, "roleId", "0"));
            }
            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleName() != null) {
                map.put("role_name", TwPlatform.getInstance().mExtraData.getRoleName());
            } else {
                map.put("role_name", TwSPUtils.get(mContext, "roleName", "0"));
            }
            map.put("os", "android");
            // 拼接成 key=value&key=value 形式
            StringBuilder sb = new StringBuilder();
            // Pairs follow the map's iteration order. Only the values are URL-encoded, so for
            // example {os=android, uname=a b} becomes os=android&uname=a+b.
            Set set = map.keySet();
            for (Object key : set) {
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8")).append("&");
            }
            // Drops the trailing '&' left by the loop.
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
                com.eltator.mobile.log.Log.i(sb.toString());
            } else {
                com.eltator.mobile.log.Log.i("issuePost 参数为空");
            }
            mParameters = sb.toString();
        } catch (Exception e) {
            android.util.Log.e(TAG, "CommService---" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 问题提交
     *
     * @param methodType 请求地址
     */
    public void postIssue(final String methodType) {
        //公用数据
        commomData();
        //请求网络
        doGetData(methodType);
    }

    /**
     * 礼包中心
     */
    public void postGift() {
        //请求网络
        doGetGiftCenter();
    }

    /**
     * 网络请求 -> 问题提交使用
     *
     * @param methodType 请求地址
     */
    private void doGetData(final String methodType) {
        // A new task is built on every call; the field keeps only the most recent one.
        issuePostAsyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                hideProgressDialog();
                // s is null when the result or its body was null, and then onError receives null.
                if (s != null) {
                    try {
                        Object o = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(mType), s);
                        BaseData bds = (BaseData) o;
                        // Only code 1 counts as success; any other code is shown to the user as a
                        // toast and also passed to onError.
                        if (bds.getCode() == 1) {
                            onNext((T) bds);
                        } else {
                            ToastUtils.toastShow(mContext, bds.getMsg());
                            onError(bds.getMsg());
                        }
                    } catch (Exception e) {
                        // Parse or cast failures land here; e.getMessage() + "" turns a null
                        // message into the text "null".
                        android.util.Log.e(TAG, "CommService.onPostExecute类解析异常" + e.getMessage());
                        onError(e.getMessage() + "");
                        e.printStackTrace();
                    }
                } else {
                    onError(s);
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread and posts the mParameters prepared by commomData, which
                // is why postIssue must call commomData before this method.
                HttpCallResult result = callHttpRequestAndResponse(methodType, "utf8", mParameters, HttpUtility.HttpMethod.POST);
                if (result != null && result.result != null) {
                    return result.result;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                if (isShowDia) {
                    // Resolves the string resource tw_progress_wait by name through UtilCom's
                    // current activity, which must exist when the dialog is requested.
                    String s = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_progress_wait"));
                    showProgressDialog(s);
                }
            }
        };
        // The "" argument is not read by doInBackground.
        issuePostAsyncTask.execute("");
    }

    private void doGetGiftCenter() {
        // Carries no parameters from this class's map and shows no dialog. The reply is parsed the
        // same way as in doGetData.
        TwHttpRequestCenter.getInstance().doGiftCenter(new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String results) {
                Log.i("Twgiftcenter", results);
                try {
                    Object o = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(mType), results);
                    BaseData bds = (BaseData) o;
                    if (bds.getCode() == 1) {
                        onNext((T) bds);
                    } else {
                        ToastUtils.toastShow(mContext, bds.getMsg());
                        onError(bds.getMsg());
                    }
                } catch (Exception e) {
                    onError(e.getMessage() + "");
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Receives the parsed object only when its code is 1.
     */
    protected abstract void onNext(T t);

    /**
     * Does nothing by default, so failures are silent unless a subclass overrides this method.
     */
    protected void onError(String errorMsg) {

    }

    //领取礼包
    public void doGetGiftData(String giftId) {
        // Forwards giftId unchanged to TwHttpRequestCenter. The reply is parsed as in
        // doGetGiftCenter.
        TwHttpRequestCenter.getInstance().dogetGiftItem(giftId, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String results) {
                Log.i("Twgiftcenter", results);
                try {
                    Object o = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(mType), results);
                    BaseData bds = (BaseData) o;
                    if (bds.getCode() == 1) {
                        onNext((T) bds);
                    } else {
                        ToastUtils.toastShow(mContext, bds.getMsg());
                        onError(bds.getMsg());
                    }
                } catch (Exception e) {
                    onError(e.getMessage() + "");
                    e.printStackTrace();

                }
            }
        });
    }

    //领取记录
    public void dogetGiftRecord() {
        // Handled like doGetGiftCenter, except that results are logged under the dogetGiftRecord
        // tag.
        TwHttpRequestCenter.getInstance().dogetGiftRecord(new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String results) {
                com.eltator.mobile.log.Log.i("dogetGiftRecord", results);
                try {
                    Object o = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(mType), results);
                    BaseData bds = (BaseData) o;
                    if (bds.getCode() == 1) {
                        onNext((T) bds);
                    } else {
                        ToastUtils.toastShow(mContext, bds.getMsg());
                        onError(bds.getMsg());
                    }
                } catch (Exception e) {
                    onError(e.getMessage() + "");
                    e.printStackTrace();

                }
            }
        });
    }

    private void hideProgressDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Clearing the reference makes the next showProgressDialog build a fresh dialog.
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    private void showProgressDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mContext);
        }
        loadingDialog.setIndeterminate(true);
        // Back can dismiss the dialog but a touch outside it cannot. The empty cancel listener
        // means cancelling does not stop the running task.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog.show();
    }
}
