/*
 * Shows the Facebook game-request dialog. The singleton's constructor calls initFacebookGR, which
 * binds a GameRequestDialog and its own CallbackManager to UtilCom's current activity; the
 * callbacks only log recipients, cancellation or errors. onClickRequestButton sets CTRL_TYPE to
 * the game-request value and shows a request with a fixed message. Results reach those callbacks
 * only if the host forwards activity results to this class's callbackManager.
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.UtilCom;

import java.util.List;

public class FaceBookGameRequestDialog {
    private static FaceBookGameRequestDialog mInstance;

    private Activity mActivity;
    private String TAG = "FaceBookGameRequestDialog";

    /**
     * Public so the host activity can forward onActivityResult to it. It stays null if no activity
     * existed when initFacebookGR ran.
     */
    public CallbackManager callbackManager = null;
    GameRequestDialog requestDialog;

    /**
     * Init runs once, when the singleton is first built, so the dialog stays bound to the activity
     * current at that moment until initFacebookGR is called again.
     */
    private FaceBookGameRequestDialog() {
        initFacebookGR();
    }

    public static FaceBookGameRequestDialog getInstance() {
        if (mInstance == null) {
            synchronized (FaceBookGameRequestDialog.class) {
                if (mInstance == null) {
                    mInstance = new FaceBookGameRequestDialog();
                }
            }
        }

        return mInstance;
    }

    public void initFacebookGR() {
        // With no current activity, nothing is created and requestDialog stays null, so
        // onClickRequestButton would throw a NullPointerException until init succeeds.
        if (UtilCom.getInfo().getActivity() != null) {
            this.mActivity = UtilCom.getInfo().getActivity();

            callbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(mActivity);
            requestDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            // The recipient list may be null; when it is present, each recipient
                            // id is logged and then the whole list.
                            List<String> to = result.getRequestRecipients();
                            if (to != null) {
                                for (String toitem : to) {
                                    Log.i(TAG, "****toitem=" + toitem);
                                }
                                Log.i(TAG, "****to.tostring=" + to.toString());

                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.i(TAG, "****onCancel");

                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.i(TAG, "****error=" + error.toString());

                        }
                    });
        }

    }

    public void onClickRequestButton() {
        // Sets the shared CTRL_TYPE to the game-request value before showing, replacing whatever
        // flow set it last.
        TwPlatform.CTRL_TYPE = TwPlatform.CTRL_FACEBOOK_GAMEREQUEST;
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play this level with me").build();
        requestDialog.show(content);

    }
}
