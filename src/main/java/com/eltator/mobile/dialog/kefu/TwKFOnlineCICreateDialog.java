/*
 * A form for opening a new support issue. The issue types are fetched into a spinner when the view
 * is built, the player writes a description and may attach one picture, and submit posts
 * everything to ISSUE_ADD. A picked picture is held both in bitmapP and as a cache file written by
 * ImageUtils. bitmapP decides whether the post goes as a multipart file upload through
 * OkHttpManger or as a plain signed form. On a 200 reply the form closes, the issue list is
 * reopened and the success dialog is shown.
 */
package com.eltator.mobile.dialog.kefu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.camearAndphoto.CamearCallBack;
import com.eltator.mobile.camearAndphoto.CamearPhotoControl;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.dialog.adapter.TwSpinnerAdapter;
import com.eltator.mobile.net.http.CommomCallBack;
import com.eltator.mobile.net.http.TwHttpRequest;
import com.eltator.mobile.net.http.TwHttpUtils;
import com.eltator.mobile.net.model.TypeListBean;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.json.JsonUtility;
import com.eltator.mobile.net.utilss.reflection.ReflectionUtils;
import com.eltator.mobile.okhttp3.CommonCallBack;
import com.eltator.mobile.okhttp3.OkHttpManger;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

import java.io.File;

/**
 * 客服中心 新建问题: 问题类型、描述和可选的一张图片
 */
public class TwKFOnlineCICreateDialog extends BaseDialogFragment implements View.OnClickListener {

    private String TAG = "TwKFOnlineCICreateDialog";
    ImageView tw_sdk_back_iv;
    private Spinner tw_sp_choose;
    private EditText tw_question_et;
    private ImageView tw_photo_iv;
    private Button tw_submit;
    /**
     * Set only after a successful type-list reply. Submit refuses to run while it is null, and its
     * data order matches the spinner positions.
     */
    private TypeListBean typeListBean;
    /**
     * -1 表示还没有选择问题类型
     */
    private int mPosition = -1;
    /**
     * Non-null only after a picture has been picked. It selects the file-upload path in
     * submitIssue and is cleared after a successful submit.
     */
    Bitmap bitmapP;

    @Override
    public String getLayoutId() {
        return "tw_kfonlinecicreate_layout";
    }

    @Override
    public void initView(View mContentView) {
        tw_sdk_back_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
        tw_sdk_back_iv.setOnClickListener(this);
        tw_sp_choose = (Spinner) mContentView.findViewById(UtilCom.getIdByName("id", "tw_sp_choose"));
        tw_question_et = (EditText) mContentView.findViewById(UtilCom.getIdByName("id", "tw_question_et"));
        tw_photo_iv = (ImageView) mContentView.findViewById(UtilCom.getIdByName("id", "tw_photo_iv"));
        tw_photo_iv.setOnClickListener(this);
        tw_submit = (Button) mContentView.findViewById(UtilCom.getIdByName("id", "tw_submit"));
        tw_submit.setOnClickListener(this);
        // A Spinner normally reports its first item as selected once an adapter is set, so after
        // the types load, position 0 counts as chosen without a tap.
        tw_sp_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 清掉上次留下的图片, 避免随新问题一起上传
        ImageUtils.delTWKFImg();
        setCancelable(false);
        // The type list is requested last, after the spinner and its listener exist, because the
        // reply fills tw_sp_choose.
        getTypeList();
    }

    @Override
    public void onClick(View v) {
        if (v == tw_sdk_back_iv) {
            dismiss();
        } else if (v == tw_photo_iv) {
            // Deletes the cached picture file, then asks CamearPhotoControl for storage permission
            // and a new picture. The result arrives in camearCallBackListener.
            ImageUtils.delTWKFImg();
            CamearPhotoControl.getInstance().autoObtainStoragePermission(getActivity(), camearCallBackListener);
        } else if (v == tw_submit) {
            // The checks run in order: a type chosen, a non-empty description, then the 2000 ms
            // double-tap guard. An invalid tap therefore returns before the fast-click check is
            // reached.
            if (typeListBean == null || mPosition == -1) {
                ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_choosewentitype")));
                return;
            }
            String content = tw_question_et.getText().toString();
            // Only an empty string is rejected; text made only of whitespace passes.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_disbug")));
                return;
            }
            if (IsFastClickUtils.isFastClick(2000L)) {
                Log.e(TAG, "多次点击，返回...................");
                return;
            }
            submitIssue(content);
        }
    }

    /**
     * 问题类型列表, 按服务器顺序填充下拉框
     */
    private void getTypeList() {
        TwControlCenter.getInstance().showDialog();
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        TwHttpRequestCenter.getInstance().doHelp(httpParamsCommon, BaseService.ISSUE_TYPE_LIST, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            // Only code 200 fills the spinner. Another code shows the server's
                            // message when one exists. A body without code is ignored, and a parse
                            // failure is printed.
                            if (jsonObject.getInt("code") == 200) {
                                typeListBean = (TypeListBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(TypeListBean.class), result);
                                String[] strype = new String[typeListBean.getData().size()];
                                // Names are copied in server order, so spinner position i is data
                                // index i. submitIssue relies on this when it reads type_id.
                                for (int i = 0; i < strype.length; i++) {
                                    strype[i] = typeListBean.getData().get(i).getName();
                                }
                                tw_sp_choose.setAdapter(new TwSpinnerAdapter(mContext, android.R.layout.simple_spinner_item, strype));
                            } else {
                                if (!jsonObject.isNull("message")) {
                                    ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 选到图片后显示在图片按钮上, 并写入缓存文件供上传
     */
    CamearCallBack.CamearCallBackListener camearCallBackListener = new CamearCallBack.CamearCallBackListener() {

        @Override
        public void onCCBResult(Bitmap bmp) {
            // A null result changes nothing.
            if (bmp != null) {
                bitmapP = bmp;
                tw_photo_iv.setImageBitmap(bitmapP);
                // The bitmap is also written to the cache file that submitIssue reads back with
                // readTWKFImg for the upload.
                ImageUtils.writeTWKFImg(bitmapP);
            }
        }
    };

    /**
     * 有图片时走OkHttp文件上传, 否则普通表单提交; 成功后关闭本窗口, 提示提交成功并刷新问题列表
     */
    private void submitIssue(final String content) {
        // Params are built anew on every call, including the resend triggered from onSignError.
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        // type_id comes from the spinner index. For example, mPosition 2 sends the type_id of the
        // third entry in typeListBean.
        httpParamsCommon.addParam("type_id", typeListBean.getData().get(mPosition).getType_id() + "");
        httpParamsCommon.addParam("describe", content);
        TwControlCenter.getInstance().showDialog();
        // The upload path is chosen by bitmapP, not by whether the cache file exists.
        if (bitmapP != null) {
            File filesPath = ImageUtils.readTWKFImg();
            OkHttpManger.getInstance().postAsynBackFileString(BaseService.ISSUE_ADD, 1, httpParamsCommon.getParams(), filesPath, new CommonCallBack() {
                @Override
                public void onFail(Exception e) {
                    // Both failure overloads only hide the loading dialog, so the form stays open
                    // with its input.
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onFail(Exception e, int position) {
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onResponse(String response) {
                    TwControlCenter.getInstance().cancelDialog();
                    dealAddResult(response);
                }
            });
        } else {
            // The plain form path passes its params through signErrorParams before posting; the
            // file path does not.
            TwHttpRequestCenter.getInstance().signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(BaseService.ISSUE_ADD).addMapParams(httpParamsCommon.getParams())
                    .build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    super.onFailure(statusCode, error_msg);
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSignError(long serverTime) {
                    // 签名出错重新请求
                    submitIssue(content);
                }

                @Override
                public void onSucceed(String result, String path, TwHttpRequest request) {
                    super.onSucceed(result, path, request);
                    TwControlCenter.getInstance().cancelDialog();
                    dealAddResult(result);
                }
            });
        }
    }

    /**
     * Handles the reply for both upload paths. On code 200 it clears bitmapP and the cache file,
     * dismisses the form, then asks TwControlCenter to open the issue list and the success dialog,
     * in that order. Another code shows the server message and keeps the form open.
     */
    private void dealAddResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("code")) {
                    if (jsonObject.getInt("code") == 200) {
                        bitmapP = null;
                        ImageUtils.delTWKFImg();
                        // The form is dismissed before the two enter calls, which still use
                        // mContext to open the next screens.
                        dismiss();
                        TwControlCenter.getInstance().enterKFOnlineCenter(mContext);
                        TwControlCenter.getInstance().enterKFOKDialog(mContext, new Bundle());
                    } else if (!jsonObject.isNull("message")) {
                        ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                    }
                }
            }
        } catch (Throwable er) {
            er.printStackTrace();
        }
    }
}
