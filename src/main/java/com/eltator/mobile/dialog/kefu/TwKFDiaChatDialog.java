/*
 * Shows the reply thread for one support issue and lets the user post a text reply with an
 * optional photo. initView reads issue_id and state from the arguments, hides the input controls
 * when state is "2", clears the stored support image and loads the thread into TwKFDiaChatAdapter
 * through getIssueResponse. The photo picker's callback keeps the bitmap in bitmapP and writes it
 * to the file ImageUtils manages. submitResponse then sends a multipart upload through
 * OkHttpManger when bitmapP is set, and otherwise a form post through TwHttpUtils. On a 200 reply
 * either path appends a local DataBean to issueResponseBean and refreshes the adapter instead of
 * reloading from the server.
 */
package com.eltator.mobile.dialog.kefu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.camearAndphoto.CamearCallBack;
import com.eltator.mobile.camearAndphoto.CamearPhotoControl;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.dialog.adapter.TwKFDiaChatAdapter;
import com.eltator.mobile.net.http.CommomCallBack;
import com.eltator.mobile.net.http.TwHttpRequest;
import com.eltator.mobile.net.http.TwHttpUtils;
import com.eltator.mobile.net.model.IssueListBean2;
import com.eltator.mobile.net.model.IssueResponseBean2;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.json.JsonUtility;
import com.eltator.mobile.net.utilss.reflection.ReflectionUtils;
import com.eltator.mobile.okhttp3.CommonCallBack;
import com.eltator.mobile.okhttp3.OkHttpManger;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.CommonAdapter;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.UtilCom;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心 问题回复对话
 */
public class TwKFDiaChatDialog extends BaseDialogFragment implements View.OnClickListener {
    ImageView tw_sdk_back_iv;
    LinearLayout tw_tip_layout;
    ListView tw_email_lv;
    private String TAG = "TwKFDiaChatDialog";
    private ListView mListView;
    private TwKFDiaChatAdapter twDiaChatAdapter;
    private Button tw_submit;
    private EditText tw_question_et;
    private ImageView tw_photo_iv;
    private CommonAdapter<IssueListBean2.DataBean> typeAdapter;
    Bundle bundle;
    IssueResponseBean2 issueResponseBean = new IssueResponseBean2();
    private String content = "";
    /**
     * Both stay "" when there are no arguments; getString can also leave them null when a key is
     * missing.
     */
    private String issue_id = "";
    private String state = "";
    /**
     * A non-null bitmapP chooses the upload path in submitResponse, and it is set back to null
     * after a successful upload.
     */
    Bitmap bitmapP;

    @Override
    public String getLayoutId() {
        return "tw_kfdiachat_layout";
    }

    @Override
    public void initView(View mContentView) {
        bundle = getArguments();
        if (bundle != null) {
            issue_id = bundle.getString("issue_id");
            state = bundle.getString("state");
        }
        tw_sdk_back_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
        tw_sdk_back_iv.setOnClickListener(this);
        tw_photo_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_photo_iv"));
        tw_photo_iv.setOnClickListener(this);
        tw_submit = (Button) mContentView.findViewById(UtilCom.getIdByName("id", "tw_submit"));
        tw_submit.setOnClickListener(this);
        tw_question_et = (EditText) mContentView.findViewById(UtilCom.getIdByName("id", "tw_question_et"));

        // isEmpty covers both null and "", so equals is only called on a real value; state "2"
        // leaves a read-only thread with no photo, input or submit controls.
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("2")) {
                tw_photo_iv.setVisibility(View.GONE);
                tw_question_et.setVisibility(View.GONE);
                tw_submit.setVisibility(View.GONE);
            }
        }
        mListView = (ListView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_diachat_lv"));
        twDiaChatAdapter = new TwKFDiaChatAdapter(getActivity());
        mListView.setAdapter(twDiaChatAdapter);
        // Starts with no stored image file, matching bitmapP being null.
        ImageUtils.delTWKFImg();
        setCancelable(false);
        // The load is started after the adapter is attached, so the callback's setData has a list
        // view to fill.
        getIssueResponse();
    }

    @Override
    public void onClick(View v) {
        if (v == tw_sdk_back_iv) {
            dismiss();
        } else if (v == tw_submit) {
            // This local shadows the content field; the text is passed to submitResponse as its
            // argument.
            String content = tw_question_et.getText().toString();
            if (TextUtils.isEmpty(content)) {
                String info = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_kefu_input_content"));
                ToastUtils.toastShow(mContext, info);
                return;
            }
            // The fast-click check runs after the empty-text check and returns early when it
            // reports true for the 2000 ms argument, which keeps a double tap from posting the
            // reply twice.
            if (IsFastClickUtils.isFastClick(2000L)) {
                Log.e(TAG, "多次点击，返回...................");
                return;
            }

            submitResponse(content);
        } else if (v == tw_photo_iv) {
            openImage();
        }
    }

    /**
     * Unlike getEmail and submitResponse, the thread load shows no progress dialog.
     */
    private void getIssueResponse() {
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();

        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        httpParamsCommon.addParam("issue_id", issue_id);
        TwHttpRequestCenter.getInstance().doHelp(httpParamsCommon, BaseService.ISSUE_RESPONSE_LIST, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            if (jsonObject.getInt("code") == 200) {
                                // issueResponseBean is replaced only on a 200 reply; until
                                // then the submit callbacks append to the empty one.
                                issueResponseBean = (IssueResponseBean2) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(IssueResponseBean2.class), result);
                                // The adapter gets the whole server list, replacing whatever it
                                // showed before.
                                twDiaChatAdapter.setData(issueResponseBean.getData());
                            } else {
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void openImage() {
        // The previous stored image is deleted before a new pick begins.
        ImageUtils.delTWKFImg();
        CamearPhotoControl.getInstance().autoObtainStoragePermission(getActivity(), camearCallBackListener);
    }

    CamearCallBack.CamearCallBackListener camearCallBackListener = new CamearCallBack.CamearCallBackListener() {

        @Override
        public void onCCBResult(Bitmap bmp) {
            // A null result leaves bitmapP and the preview as they were.
            if (bmp != null) {
                bitmapP = bmp;
                tw_photo_iv.setImageBitmap(bitmapP);

                // The upload later reads this file, not the bitmap, so the preview and the file
                // must hold the same image.
                ImageUtils.writeTWKFImg(bitmapP);
            }

        }
    };

    /**
     * content is final so both sets of callbacks can put it into the locally appended entry.
     */
    private void submitResponse(final String content) {
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("issue_id", issue_id);
        httpParamsCommon.addParam("content", content);
        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        // The progress dialog is shown once per call, before the path is chosen; each callback
        // below cancels it.
        TwControlCenter.getInstance().showDialog();
        if (bitmapP != null) {
            File filesPath = ImageUtils.readTWKFImg();
            OkHttpManger.getInstance().postAsynBackFileString(BaseService.ISSUE_RESPONSE, 1, httpParamsCommon.getParams(), filesPath, new CommonCallBack() {
                @Override
                public void onFail(Exception e) {
                    // Both failure overloads cancel the progress dialog and show no message.
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onFail(Exception e, int position) {
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        TwControlCenter.getInstance().cancelDialog();
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("code")) {
                                // The server message is toasted whatever the code, so failures
                                // also get feedback when a message is present.
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                                }
                                if (jsonObject.getInt("code") == 200) {

                                    // On success the input is cleared and the entry is built
                                    // locally with the bitmap, so the photo appears without
                                    // fetching the thread again.
                                    tw_question_et.setText("");
                                    IssueResponseBean2.DataBean dataBean = new IssueResponseBean2.DataBean();
                                    dataBean.setContent(content);
                                    dataBean.setBitmap(bitmapP);
                                    issueResponseBean.getData().add(dataBean);
                                    twDiaChatAdapter.setData(issueResponseBean.getData());
                                    // Resets the preview to the default icon, then clears bitmapP
                                    // and the stored file, so the next reply goes by the text path
                                    // unless a new photo is picked.
                                    tw_photo_iv.setImageResource(UtilCom.getIdByName(mContext, "drawable", "tw_photoaccount"));
                                    bitmapP = null;
                                    ImageUtils.delTWKFImg();

                                }
                            }
                        }
                    } catch (Throwable er) {
                        // Throwable is caught so that errors in the UI updates, not only JSON
                        // errors, are just logged.
                        er.printStackTrace();
                    }
                }
            });
        } else {
            // Only this text path runs the params through signErrorParams before posting; the
            // upload path sends them unchanged.
            TwHttpRequestCenter.getInstance().signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(BaseService.ISSUE_RESPONSE).addMapParams(httpParamsCommon.getParams())
                    .build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The progress dialog is cancelled after the superclass handles the failure.
                    super.onFailure(statusCode, error_msg);
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSignError(long serverTime) {
                    // 签名出错重新请求
                    submitResponse(content);
                }

                @Override
                public void onSucceed(String result, String path, TwHttpRequest request) {
                    super.onSucceed(result, path, request);
                    // The raw reply is logged at error level on every success, before parsing.
                    Log.e("doAddIssue", result);
                    try {
                        TwControlCenter.getInstance().cancelDialog();
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("code")) {
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                                }
                                // The text-only entry is appended without a bitmap, and the photo
                                // preview and stored file are left untouched.
                                if (jsonObject.getInt("code") == 200) {
                                    tw_question_et.setText("");
                                    IssueResponseBean2.DataBean dataBean = new IssueResponseBean2.DataBean();
                                    dataBean.setContent(content);
                                    issueResponseBean.getData().add(dataBean);
                                    twDiaChatAdapter.setData(issueResponseBean.getData());
                                }
                            }
                        }
                    } catch (Throwable er) {
                        er.printStackTrace();
                    }
                }
            });
        }

    }
}
