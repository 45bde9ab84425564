/*
 * Holds the game's callback listeners in static fields and defines the abstract listener types
 * that turn a handler message into a result code. Each nested class overrides handleMessage and
 * passes msg.what to its abstract method, so subclasses only ever see integer codes.
 */
package com.eltator.mobile;

import android.os.Handler;
import android.os.Message;

/*
    sdk回调接口
*/

public class EltaTorCallBackListener {

    //游戏端接收回调数据的控制器。


    public static Handler mHandler;
    //注册回调
    public static OnCallbackListener mRegisterListener;
    //修改密码回调
    public static OnCallbackListener mChangePasswordListener;
    //注销回调
    public static OnCallbackListener mLogoutListener;
    //登录回调
    public static OnLoginProcessListener mOnLoginProcessListener;
    //支付回调
    public static OnPayProcessListener mOnPayProcessListener;
    //退出平台sdk回调
    public static OnExitPlatformListener mExitPlatformListener;

    public interface OnExitPlatformListener {
        void onExitPlatform();
    }

    public static abstract class OnLoginProcessListener extends TwCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            // Codes -83 and -82 are routed to the logout method; every other code goes to the
            // login method.
            if ((msg.what != -83) && (msg.what != -82)) {
                finishLoginProcess(msg.what);
            } else {
                finishLogoutProcess(msg.what);
            }
        }

        public abstract void finishLoginProcess(int code);

        public abstract void finishLogoutProcess(int code);
    }

    public static abstract class OnPayProcessListener extends TwCallBackBaseListener {
        @Override
        public void handleMessage(Message msg) {
            finishPayProcess(msg.what);
        }

        public abstract void finishPayProcess(int code);
    }

    /**
     * Used by the register, password-change and logout slots, which all receive the bare code.
     */
    public static abstract class OnCallbackListener extends TwCallBackBaseListener {
        @Override
        public void handleMessage(Message msg) {
            callback(msg.what);
        }

        public abstract void callback(int code);
    }
}
