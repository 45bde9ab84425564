/*
 * Base class for SDK callbacks: a Handler bound to the main looper, so every message it receives
 * is handled on the UI thread.
 */
package com.eltator.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * sdk回调基类,消息统一在主线程处理
 */
public abstract class TwCallBackBaseListener extends Handler {

    public TwCallBackBaseListener() {
        super(Looper.getMainLooper());
    }
}
