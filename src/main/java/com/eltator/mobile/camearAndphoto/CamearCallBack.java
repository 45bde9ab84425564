/*
 * Holder for the callback that receives the picture chosen by camera or gallery.
 * CamearPhotoControl may pass null when decoding fails.
 */
package com.eltator.mobile.camearAndphoto;

import android.graphics.Bitmap;

/**
 * 拍照/相册选图的回调
 */
public class CamearCallBack {

    public interface CamearCallBackListener {
        /**
         * @param bmp 取消或失败时不回调
         */
        void onCCBResult(Bitmap bmp);
    }
}
