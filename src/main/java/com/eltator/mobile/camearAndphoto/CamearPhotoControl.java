/*
 * Lets the user take a photo or pick one from the gallery and returns it as a Bitmap.
 * autoObtainStoragePermission stores the activity and listener, then asks which source to use.
 * Camera use first requests permissions, and startForResult then sets TwPlatform.CTRL_TYPE before
 * launching. onActivityResult resets that value and handles the result. A gallery image goes to
 * the system crop screen when one exists, otherwise it is decoded at a reduced size. The listener
 * then gets the bitmap, which can be null.
 */
package com.eltator.mobile.camearAndphoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.permission.PermissionApply;
import com.eltator.mobile.permission.PermissionCallBack;
import com.eltator.mobile.utils.UtilCom;

import java.io.InputStream;

/**
 * 拍照/相册选图,结果经TwPlatform.twOnActivityResult回到onActivityResult
 * 启动界面前必须设置TwPlatform.CTRL_TYPE,twOnActivityResult按它分发
 */
public class CamearPhotoControl {

    /** 裁剪输出边长 */
    private static final int CROP_SIZE = 480;
    /** 直接读图时的最大边长 */
    private static final int MAX_SIZE = 1280;

    /**
     * Created lazily; each autoObtainStoragePermission call replaces the stored activity and
     * listener.
     */
    private static CamearPhotoControl mInstance;
    private Activity mActivity;
    private CamearCallBack.CamearCallBackListener mListener;

    private CamearPhotoControl() {
    }

    public static CamearPhotoControl getInstance() {
        if (mInstance == null) {
            mInstance = new CamearPhotoControl();
        }
        return mInstance;
    }

    /**
     * 选择拍照或相册;拍照前申请相机权限(Android 13以下另加存储权限)
     */
    public void autoObtainStoragePermission(final Activity activity, CamearCallBack.CamearCallBackListener listener) {
        mActivity = activity;
        mListener = listener;
        // The order of the array matters: item 0 opens the camera, and any other index opens the
        // gallery.
        String[] items = activity.getResources().getStringArray(UtilCom.getIdByName(activity, "array", "tw_photo_choose"));
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Below Android 13 (API 33), storage write permission is requested along with
                    // the camera permission.
                    String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA};
                    PermissionApply.getInstance().applyPermission(activity, permissions, new PermissionCallBack.PermissionCallBackListener() {
                        @Override
                        public void onPCBResult(boolean b) {
                            // When permission is refused, nothing is launched and the listener is
                            // never called.
                            if (b) {
                                startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TwPlatform.CODE_CAMERA_REQUEST);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startForResult(intent, TwPlatform.CODE_GALLERY_REQUEST);
                }
            }
        }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset first, even on cancel, so later activity results are not routed here.
        TwPlatform.CTRL_TYPE = -1;
        // Cancel, no data, or no stored activity ends quietly without calling the listener.
        if (resultCode != Activity.RESULT_OK || data == null || mActivity == null) {
            Log.d("eltator", "CamearPhotoControl cancel requestCode=" + requestCode);
            return;
        }
        Bitmap bmp = null;
        switch (requestCode) {
            case TwPlatform.CODE_CAMERA_REQUEST:
                //未指定输出文件,返回缩略图
                if (data.getExtras() != null) {
                    // The "data" extra is a small thumbnail; when it is absent, null is passed on.
                    bmp = (Bitmap) data.getExtras().get("data");
                }
                break;
            case TwPlatform.CODE_GALLERY_REQUEST:
                // When the crop screen starts, this returns and waits for the CODE_RESULT_REQUEST
                // result; when no crop screen exists, the full image is decoded here.
                if (data.getData() == null || cropPhoto(data.getData())) {
                    return;
                }
                bmp = decodeUri(data.getData());
                break;
            case TwPlatform.CODE_RESULT_REQUEST:
                // With return-data set, the cropped bitmap comes in the "data" extra; some crop
                // screens return only a URI, which is decoded instead.
                bmp = data.getParcelableExtra("data");
                if (bmp == null && data.getData() != null) {
                    bmp = decodeUri(data.getData());
                }
                break;
            default:
                // Request codes from other features are ignored.
                return;
        }
        // bmp can be null here, for example when decoding failed or the camera returned no
        // thumbnail.
        if (mListener != null) {
            mListener.onCCBResult(bmp);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        // Set before launching so twOnActivityResult sends the result here, and cleared again if
        // no app can handle the intent.
        TwPlatform.CTRL_TYPE = requestCode;
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            TwPlatform.CTRL_TYPE = -1;
            Log.e("eltator", "CamearPhotoControl no activity for " + intent.getAction());
        }
    }

    /**
     * 系统有裁剪界面时去裁剪,返回false表示没有裁剪界面
     */
    private boolean cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read the gallery URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        // No app handles the crop action, so the caller falls back to decoding the uncropped
        // image.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return false;
        }
        startForResult(intent, TwPlatform.CODE_RESULT_REQUEST);
        return true;
    }

    // 先读尺寸再按2的倍数缩小,避免大图占满内存
    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample size doubles until both sides fit. For a 4000x3000 image, 2 gives 2000
            // wide, still too large, and 4 gives 1000x750, which fits.
            while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
                sample *= 2;
            }
            // New options, so the second pass decodes real pixels instead of bounds only.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = mActivity.getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bmp;
        } catch (Exception e) {
            Log.e("eltator", "decodeUri fail " + e.getMessage());
            return null;
        }
    }
}
