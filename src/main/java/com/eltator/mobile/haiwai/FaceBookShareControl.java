/*
 * Singleton wrapper that turns a URL plus an optional quote and hashtag into Facebook SDK
 * link-share content and shows the SDK share dialog over the given activity.
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.eltator.mobile.log.Log;

/**
 * facebook分享
 */
public class FaceBookShareControl {

    private static FaceBookShareControl mInstance;
    private String TAG = "eltator";

    private FaceBookShareControl() {
    }

    public static FaceBookShareControl getInstance() {
        // Lazily creates the one instance on first call, checking again inside the lock so two
        // racing threads don't both construct it.
        if (mInstance == null) {
            synchronized (FaceBookShareControl.class) {
                if (mInstance == null) {
                    mInstance = new FaceBookShareControl();
                }
            }
        }
        return mInstance;
    }

    /**
     * 分享链接
     *
     * @param contentUrl 链接
     * @param quote      引文,可为空
     * @param hashTags   话题标签,可为空,没有#时自动补上
     */
    public void sharelink(Activity activity, String contentUrl, String quote, String hashTags) {
        // Without an activity or a URL no dialog is shown; the call only logs.
        if (activity == null || TextUtils.isEmpty(contentUrl)) {
            Log.i(TAG, "sharelink activity or contentUrl empty");
            return;
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl));
        if (!TextUtils.isEmpty(quote)) {
            builder.setQuote(quote);
        }
        if (!TextUtils.isEmpty(hashTags)) {
            // A tag without a leading # gets one, so "game" becomes "#game", while "#game" is kept
            // as it is.
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTags.startsWith("#") ? hashTags : "#" + hashTags).build());
        }
        ShareDialog.show(activity, builder.build());
    }
}
