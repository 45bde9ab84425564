/*
 * Base callback for HTTP requests that sends a response to success or failure handling and retries
 * once after a sign error. A "SIGN ERROR" failure reads the server time on a background thread,
 * stores it in TwHttpRequestCenter.signErrorTime and passes it to onSignError. The static
 * signErrorCount, shared by all callbacks, allows one retry until a success or a different failure
 * resets it.
 */
package com.eltator.mobile.net.http;

import android.text.TextUtils;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class CommomCallBack {

    /**
     * sign 错误后已重新请求的次数
     * */
    public static int signErrorCount = 0;

    /**
     * Runs on the time-fetch thread with the server time in milliseconds; subclasses resend the
     * request here.
     */
    public abstract void onSignError(long time);

    private NetTimeListener netTimeListener;

    /**
     * 处理网络请求结果,数据为空时按失败处理
     */
    public void onAfter(String data, String code, TwHttpRequest request){
        if (data != null && !TextUtils.isEmpty(data)) {
            onSucceed(data, code, request);
        } else {
            onFailure(10010, "数据异常:json is null");
        }
    }

    public void onSucceed(String result, String code, TwHttpRequest request) {
        // A successful response allows the next sign error to retry again.
        CommomCallBack.signErrorCount = 0;
        TwHttpRequestCenter.signErrorTime = 0L; // 重置获取服务器时间戳
    }

    /**
     * 默认不做处理
     * */
    public void onErrorReportCode(int code, String data) {

    }

    /**
     * sign错误时,再次请求获取时间戳
     * */
    public void onFailure(int code, String message) {
        TwHttpRequestCenter.signErrorTime = 0L; // 清除,然后再次获取
        // message must be non-null here, or equals throws.
        if (message.equals("SIGN ERROR")) {// 时间异常。再次获取服务器时间
            // Example: the first SIGN ERROR, with count 0, fetches the time and retries; if the
            // retry also fails with SIGN ERROR, count is 1 and the error is shown instead.
            if(signErrorCount == 0){
                againRequest(new NetTimeListener() {
                    @Override
                    public void getTime(long time) {
                        TwHttpRequestCenter.signErrorTime = time;
                        signErrorCount++;
                        onSignError(time);// 重新请求
                    }
                });
            }else{
                TwHttpRequestCenter.signErrorTime = 0L; // 清除,然后再次获取
                TwControlCenter.getInstance().toastNewWork(code, message);
            }
        } else {
            signErrorCount = 0;
            if(code == HttpURLConnection.HTTP_UNAUTHORIZED){
                // 账号异常
                accountValidate(message);//同时将本地的密码清空
            }else{
                TwControlCenter.getInstance().toastNewWork(code, message);
            }
        }
    }

    /**
     * Blanks the stored password and shows the login choice dialog unless the SDK subject is
     * TW_DHC_SUBJECT.
     */
    public void accountValidate(String message) {
        ToastUtils.toastShow(UtilCom.getInfo().getActivity(), message);
        ImageUtils.setSharePreferences(UtilCom.getInfo().getActivity(),"eltator_password","");
        if(!TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())){
            TwPlatform.getInstance().showTwChooseLoginDialog(UtilCom.getInfo().getActivity());
        }
    }

    /**
     * 从服务器获取网络时间
     */
    public void againRequest(final NetTimeListener netTimeListener) {
        // 开启新的线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 获取URLConnection链接
                    URL resourceUrl = new URL("https://www.timesource.example/t.php");
                    URLConnection uc = resourceUrl.openConnection();
                    uc.connect(); // 链接目标网址
                    // getDate returns the response's Date header, or 0 if it has none.
                    long ld = uc.getDate(); // 获取网站日期时间
                    DateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance(); // 获取时间
                    calendar.setTimeInMillis(ld);
                    String date = formatter.format(calendar.getTime());
                    if (netTimeListener != null) {
                        netTimeListener.getTime(ld);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public NetTimeListener getNetTimeListener() {
        return netTimeListener;
    }

    /**
     * This field is separate from the listener passed to againRequest; onFailure does not read it.
     */
    public void setNetTimeListener(NetTimeListener tongjiNetTimeListener) {
        this.netTimeListener = tongjiNetTimeListener;
    }

    private interface NetTimeListener {
        void getTime(long time);
    }
}
