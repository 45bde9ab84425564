/*
 * Static helpers for an SDK: dp/px conversion and screen sizes, dimming an activity behind a
 * popup, decoding bitmaps and nine-patches from assets, key-value storage in two SharedPreferences
 * files, downloading images into views with a disk copy, and small files for a service image and
 * an account string. Scalar values of every type share one preferences file, while order lists go
 * to a separate JSON file. The static fields FILE_NAME and imageFilePath are filled lazily on
 * first use and then reused, and those paths come from UtilCom.getInfo().getActivity(). Calling
 * setImageFilePath first fixes the image folder before getImageFilePath can pick one.
 */
package com.eltator.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltator.mobile.netControl.DownUtil;
import com.eltator.mobile.orderSyn.ResultOrder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    static final String TW_DIR = "/Twimage";
    /**
     * Name of the preferences file shared by every scalar setter and getter below, so a key
     * written as one type is read back from the same store.
     */
    static final String FFFORM_SDK = "tplatformsdk.xml";
    static final String FILE_DIR = "/Twhw";
    /**
     * Empty until setFileName builds it from the package name; after that it keeps that value for
     * the life of the process.
     */
    static String FILE_NAME = "";
    /**
     * Cached image folder; once non-empty, getImageFilePath returns it without checking again, and
     * only setImageFilePath replaces it.
     */
    static String imageFilePath = "";
    static final String KFFILE_NAME = "/kf.jpg";
    static final String TAG = "eltator";


    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the int cast rounds to the nearest pixel for positive values, e.g.
        // density 2.0 and 10.3dp gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding, e.g. 45px at density 3.0 gives 15 + 0.5 =
        // 15.5, which becomes 15.
        return (int) ((pxValue / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getWidth(Context context, float f) {
        // Landscape adds 450 to the given value; portrait and every other orientation add 290.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return f + 450;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return f + 290;
        } else {
            return f + 290;
        }
    }

    public static void setBackGroundAlpha(PopupWindow popupWindow, final Activity activity) {
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window to 30% opacity while the popup is shown.
        lp.alpha = 0.3f;
        activity.getWindow().setAttributes(lp);
        // This replaces any dismiss listener already set on the popup, and it restores full
        // opacity on the same LayoutParams object once the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 获取assets目录下的图片
     *
     * @param imgNamee 图片的名字 可以加路径
     */
    public static Bitmap getImageFromAssetsFile(Context context, String imgNamee) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(imgNamee);
            // On IOException the method returns null, so callers must handle a missing or
            // unreadable asset.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * 获取assets目录下的9图片
     *
     * @param imgNamee 图片的名字 可以加路径
     */
    public static NinePatchDrawable getNineImageFromAssetsFile(Context context, String imgNamee) {

        NinePatchDrawable drawable = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(imgNamee);
            Bitmap bm = BitmapFactory.decodeStream(is);
            // The chunk is the nine-patch stretch data kept in the compiled PNG; the empty Rect
            // gives the drawable zero padding.
            byte[] patch = bm.getNinePatchChunk();
            drawable = new NinePatchDrawable(bm, patch, new Rect(), null);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;

    }

    /**
     * 存储色sp中保存的值
     */
    public static void setSharePreferences(Context context, String key, String value) {
        // A null context makes this a silent no-op, and the try below also swallows any storage
        // error.
        if (context == null) {
            return;
        }
        try {
            SharedPreferences config = context.getSharedPreferences(
                    FFFORM_SDK, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            editor.putString(key, value);
            // commit writes synchronously, so the value is on disk when this returns.
            editor.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * 存储色sp中保存的值
     */
    public static void setSharePreferencesList(Context context, String key, List<ResultOrder> value) {
        if (context == null) {
            return;
        }
        // The list is stored as one JSON string under the key, in a preferences file separate from
        // the scalar values.
        String json = new Gson().toJson(value);
        SharedPreferences config = context.getSharedPreferences(
                "overssdkjson.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        // clear removes every other key in this file first, so the file only ever holds the last
        // list written.
        editor.clear();
        editor.putString(key, json);
        editor.commit();
    }

    public static List<ResultOrder> getStringKeyForList(Context context, String key) {
        List<ResultOrder> list = new ArrayList<ResultOrder>();
        SharedPreferences config = context.getSharedPreferences(
                "overssdkjson.xml", Context.MODE_PRIVATE);
        String json = config.getString(key, "");
        // With no stored value an empty ArrayList comes back instead of null.
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken keeps the generic element type so Gson builds ResultOrder
            // objects rather than plain maps.
            Type listType = new TypeToken<List<ResultOrder>>() {
            }.getType();
            list = new Gson().fromJson(json, listType);
        }
        return list;
    }

    /**
     * 存储色sp中保存的值
     */
    public static void setSharePreferences(Context context, String key, int value) {
        // Unlike the String overload there is no try block here, so a storage failure propagates
        // to the caller.
        if (context == null) {
            return;
        }
        SharedPreferences config = context.getSharedPreferences(
                FFFORM_SDK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 存储色sp中保存的值
     */
    public static void setSharePreferences(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences config = context.getSharedPreferences(
                FFFORM_SDK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取sp中保存的值
     */
    public static String getStringKeyForValue(Context context, String key) {
        // Null context or any thrown error both give an empty string, the same as an absent key.
        if (context == null) {
            return "";
        }
        String value = "";
        try {
            SharedPreferences config = context.getSharedPreferences(
                    FFFORM_SDK, Context.MODE_PRIVATE);
            value = config.getString(key, "");
        } catch (Throwable e) {
            e.toString();
        }
        return value;
    }

    /**
     * 获取sp中保存的值
     */
    public static Boolean getStringKeyForBoolValue(Context context, String key) {
        // There is no null check, but a null context throws inside the try and is caught, so the
        // result is false, the same as an absent key.
        Boolean value = false;
        try {
            SharedPreferences config = context.getSharedPreferences(
                    FFFORM_SDK, Context.MODE_PRIVATE);
            value = config.getBoolean(key, false);

        } catch (Throwable e) {
            e.toString();
        }
        return value;
    }

    /**
     * 获取sp中保存的值
     */
    public static int getIntKeyForValue(Context context, String key) {
        // A missing key reads as 0; a key that holds another type makes getInt throw, and nothing
        // here catches that.
        if (context == null) {
            return 0;
        }
        int value = 0;
        SharedPreferences config = context.getSharedPreferences(
                FFFORM_SDK, Context.MODE_PRIVATE);
        value = config.getInt(key, 0);
        return value;
    }

    /**
     * 下载并设置图片
     */
    public static void downLoadAndSetBitmap(int isMemory, final ImageView img, ViewGroup vg, final String fileName, final String url) {
        // Tagging the view with the URL lets the callback below tell whether the view has since
        // been reused for another URL.
        img.setTag(url);
        DownUtil.down(DownUtil.TYPE_IMAGE, url, new DownUtil.OnDownCompelet() {

            @Override
            public void downCompelet(String bankName, Object obj, int result, Context context) {
                if (obj != null) {
                    Bitmap bitmap = (Bitmap) obj;
                    // The disk copy is written even when the view no longer wants this image.
                    addImageToCache(bitmap, fileName);
                    String tag = (String) img.getTag();
                    // 只在控件仍对应该地址时设置图片
                    if (url.equals(tag)) {
                        img.setImageBitmap(bitmap);
                    }
                }
            }
        }, vg.getContext(), null);
    }

    /**
     * 存储图片到sdcard
     */
    public static void addImageToCache(Bitmap bitmap, String fileName) {
        File dir = null;
        // Files go under the activity's app-specific documents folder in an OversDownload
        // subfolder, and mkdir creates only that last level.
        dir = new File(UtilCom.getInfo().getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/OversDownload/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File imageFile = new File(dir, fileName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            // Quality 100 keeps the most detail; JPEG drops any transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成带下划线和指定颜色的文本
     */
    public static SpannableString getTextView(String content, int color) {
        SpannableString spannableString = new SpannableString(content);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Both spans cover the whole text; exclusive-exclusive bounds mean text inserted at either
        // end later gets no underline or color.
        spannableString.setSpan(underlineSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan sp = new ForegroundColorSpan(color);
        spannableString.setSpan(sp, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 取得图片文件夹路径
     */
    public static String getImageFilePath() {
        try {
            // The first call that succeeds fixes the folder, and later calls skip these checks.
            if (TextUtils.isEmpty(imageFilePath)) {
                if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
                    // When an activity is known, the folder is an img directory named after the
                    // package.
                    imageFilePath = "data/data/" + UtilCom.getPackageName(UtilCom.getInfo().getActivity()) + "/img";
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        imageFilePath = UtilCom.getInfo().getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + TW_DIR;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return imageFilePath;
    }

    public static void setImageFilePath(Activity activity) {
        imageFilePath = "data/data/" + UtilCom.getPackageName(activity) + "/img";
    }

    /**
     * 保存客服图片
     */
    public static void writeTWKFImg(Bitmap bm) {
        // Each save deletes any old file and writes a fresh one at JPEG quality 60; nothing
        // happens unless external storage reads as mounted.
        Log.e(TAG, "***writeTWKFImg ");
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "now towrite TWKFImg to sdcard");
                String imgFileDir = getImageFilePath();
                File dirFile = new File(imgFileDir);
                File imgFile = new File(imgFileDir, KFFILE_NAME);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                if (imgFile.exists()) {
                    if (imgFile.delete()) {
                        com.eltator.mobile.log.Log.i(TAG, "writeTWKFImg del success");
                    } else {
                        com.eltator.mobile.log.Log.i(TAG, "writeTWKFImg del fail");
                    }
                }
                imgFile.createNewFile();
                FileOutputStream out = new FileOutputStream(imgFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
                out.close();
                com.eltator.mobile.log.Log.i(TAG, "saveBitmap success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取客服图片
     */
    public static File readTWKFImg() {
        File imgFile = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "now to read kf to sdcard");
                String imgFileDir = getImageFilePath();
                File dirFile = new File(imgFileDir);
                // The File is returned without checking that it exists; null comes back when
                // storage is not mounted or an exception is thrown.
                imgFile = new File(imgFileDir + KFFILE_NAME);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgFile;
    }

    /**
     * 删除文件
     */
    public static void delTWKFImg() {
        // Creates the folder if it is missing, then deletes the image if present; the outcome is
        // only logged.
        Log.e(TAG, "***delTWKFImg ");
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "now to write err to sdcard");
                String imgFileDir = getImageFilePath();
                File dirFile = new File(imgFileDir);
                File imgFile = new File(imgFileDir + KFFILE_NAME);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                if (imgFile.exists()) {
                    if (imgFile.delete()) {
                        com.eltator.mobile.log.Log.i(TAG, "delTWKFImg del success");
                    } else {
                        com.eltator.mobile.log.Log.i(TAG, "delTWKFImg del fail");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get the values
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = null;
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // null when the app has no meta-data or the key is missing
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static void setFileName() {
        // Builds the name once from the package name, e.g. package com.example.app gives
        // "/twatcom.example.app.ini", and reuses it after that.
        if (TextUtils.isEmpty(FILE_NAME)) {
            String name = UtilCom.getPackageName(UtilCom.getInfo().getActivity());
            FILE_NAME = "/twat" + name + ".ini";
            com.eltator.mobile.log.Log.i("FILE_NAME", "FILE_NAME=" + FILE_NAME);
        }
    }

    public static void writeAccount(String account) {
        setFileName();
        Log.e(TAG, "***writeAccount account " + account);
        try {
            Activity activity = UtilCom.getInfo().getActivity();
            if (activity != null) {
                Log.e(TAG, "now to write info to sdcard");
                // The file lives in the app's documents folder under FILE_DIR; a null activity
                // skips the write entirely.
                String accountFileDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + FILE_DIR;
                File dirFile = new File(accountFileDir);
                File accountFile = new File(accountFileDir + FILE_NAME);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                accountFile.createNewFile();
                // The stream starts at length zero, so each call replaces the previous account
                // string, encoded with the platform default charset.
                FileOutputStream out = new FileOutputStream(accountFile);
                out.write(account.getBytes());
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readAccount() {
        String result = "";
        setFileName();
        try {
            Activity activity = UtilCom.getInfo().getActivity();
            if (activity != null) {
                // Unlike writeAccount, reading also requires that external storage reads as
                // mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.e(TAG, "now to write err to sdcard");
                    String accountFileDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + FILE_DIR;
                    File dirFile = new File(accountFileDir);
                    File accountFile = new File(accountFileDir + FILE_NAME);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    if (accountFile.exists()) {
                        BufferedReader br = new BufferedReader(new FileReader(accountFile));
                        StringBuffer sb = new StringBuffer();
                        String s = "";
                        // Lines are joined with no separator, so stored text "ab\ncd" reads back
                        // as "abcd"; with no file the result stays an empty string.
                        while ((s = br.readLine()) != null) {
                            sb.append(s);
                        }
                        result = sb.toString();
                        Log.e(TAG, "***readAccount account " + result);
                        br.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
