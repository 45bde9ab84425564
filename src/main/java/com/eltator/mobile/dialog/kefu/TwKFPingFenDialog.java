/*
 * Shows a non-cancelable five-star rating dialog for a customer-service issue and submits the
 * score. initView reads the issue id from the arguments and wires the five star images and the
 * submit button to onClick. Tapping a star calls getchoosetype, which stores the score in chooseId
 * and repaints the stars. Submitting posts score, user name and issue id to the server, and a
 * response carrying a code closes this dialog together with the chat dialog fragment. onStart
 * sizes the window from the screen's shorter side.
 */
package com.eltator.mobile.dialog.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

public class TwKFPingFenDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView tw_pf_image1,tw_pf_image2,tw_pf_image3,tw_pf_image4,tw_pf_image5;

    Button tw_submit;
    /**
     * Current score, from 1 to 5, sent with the request. It starts at 5, so submitting without
     * touching any star sends a score of 5, whatever the layout shows at first.
     */
    private int chooseId=5;

    /**
     * Issue being rated, read from the "issue_id" argument in initView; it stays empty when the
     * dialog has no arguments.
     */
    private String issue_id = "";

    Bundle bundle;

    @Override
    public String getLayoutId() {
        return "tw_kfpingfen_layout";
    }

    @Override
    public void initView(View view) {
        bundle = getArguments();
        if (bundle != null) {
            issue_id = bundle.getString("issue_id");
        }
        tw_pf_image1 = ((ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_pf_image1")));
        tw_pf_image2 = ((ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_pf_image2")));
        tw_pf_image3 = ((ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_pf_image3")));
        tw_pf_image4 = ((ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_pf_image4")));
        tw_pf_image5 = ((ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_pf_image5")));

        tw_pf_image1.setOnClickListener(this);
        tw_pf_image2.setOnClickListener(this);
        tw_pf_image3.setOnClickListener(this);
        tw_pf_image4.setOnClickListener(this);
        tw_pf_image5.setOnClickListener(this);

        tw_submit = ((Button) view.findViewById(UtilCom.getIdByName("id", "tw_submit")));
        tw_submit.setOnClickListener(this);

        // Back presses and outside touches cannot close the dialog; in this class it is dismissed
        // only from a submit response that carries a code.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if(v==tw_submit){
            // A second tap within the 2000 ms window of IsFastClickUtils is dropped, so a double
            // tap does not send two requests.
            if (IsFastClickUtils.isFastClick(2000L)) {
                Log.e("pingfen","多次点击，返回...................");
                return;
            }
            requestDeal();
        }else if(v==tw_pf_image1){
            getchoosetype(1);
        }else if(v==tw_pf_image2){
            getchoosetype(2);
        }else if(v==tw_pf_image3){
            getchoosetype(3);
        }else if(v==tw_pf_image4){
            getchoosetype(4);
        }else if(v==tw_pf_image5){
            getchoosetype(5);
        }
    }

    /**
     * Records the score and fills stars 1..i with the selected drawable and the rest with the
     * unselected one. For example, i=3 selects images 1 to 3 and clears 4 and 5. A value outside 1
     * to 5 changes chooseId but leaves the images as they were.
     */
    private void getchoosetype(int i) {
        chooseId=i;
        if(i==1){
            setImageBackGround(tw_pf_image1,true);
            setImageBackGround(tw_pf_image2,false);
            setImageBackGround(tw_pf_image3,false);
            setImageBackGround(tw_pf_image4,false);
            setImageBackGround(tw_pf_image5,false);
        }else if(i==2){
            setImageBackGround(tw_pf_image1,true);
            setImageBackGround(tw_pf_image2,true);
            setImageBackGround(tw_pf_image3,false);
            setImageBackGround(tw_pf_image4,false);
            setImageBackGround(tw_pf_image5,false);
        }else if(i==3){
            setImageBackGround(tw_pf_image1,true);
            setImageBackGround(tw_pf_image2,true);
            setImageBackGround(tw_pf_image3,true);
            setImageBackGround(tw_pf_image4,false);
            setImageBackGround(tw_pf_image5,false);
        }else if(i==4){
            setImageBackGround(tw_pf_image1,true);
            setImageBackGround(tw_pf_image2,true);
            setImageBackGround(tw_pf_image3,true);
            setImageBackGround(tw_pf_image4,true);
            setImageBackGround(tw_pf_image5,false);
        }else if(i==5){
            setImageBackGround(tw_pf_image1,true);
            setImageBackGround(tw_pf_image2,true);
            setImageBackGround(tw_pf_image3,true);
            setImageBackGround(tw_pf_image4,true);
            setImageBackGround(tw_pf_image5,true);
        }
    }

    /**
     * Drawables are looked up by name through UtilCom, so both names must exist in the app's
     * resources.
     */
    private void setImageBackGround(ImageView img, Boolean booleanPf) {
        if(booleanPf){
            img.setImageResource(UtilCom.getIdByName(mContext, "drawable", "tw_evaluateselec"));
        }else{
            img.setImageResource(UtilCom.getIdByName(mContext, "drawable", "tw_evaluatelost"));
        }
    }

    /**
     * Builds the common params plus score, user name and issue id and sends them to ISSUE_DEAL
     * through TwHttpRequestCenter.doHelp; the outcome is handled only in the callback below.
     */
    private void requestDeal() {
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // The score is sent as a string, e.g. chooseId 4 becomes "4".
        httpParamsCommon.addParam("score", chooseId+"");
        httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        httpParamsCommon.addParam("issue_id", issue_id);
        TwHttpRequestCenter.getInstance().doHelp(httpParamsCommon, BaseService.ISSUE_DEAL, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String s) {
                try {
                    // An empty response, or one whose code is missing or null, leaves the dialog
                    // open so the user can submit again.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("code")) {
                            if (!jsonObject.isNull("message")) {
                                ToastUtils.toastShow(getActivity(), jsonObject.getString("message"));
                            }
                            // Any non-null code, whatever its value, closes this dialog and also
                            // removes the fragment tagged "enterKFDiaChatDialog" from the current
                            // activity.
                            dismiss();
                            TwControlCenter.getInstance().removeFragment(UtilCom.getInfo().getActivity(), "enterKFDiaChatDialog");
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizing is keyed to the shorter screen side, so the dialog has the same size in either
        // orientation. Width is 75% of that side and height is 60% of the width: 1080x2340 gives
        // 810x486, and 2340x1080 gives the same 810x486.
        if (dm.widthPixels >= dm.heightPixels) {
            int dialogWidth = (int) (dm.heightPixels * 0.75); // 宽度为屏幕高度的0.75
            int dialogheight = (int) (dialogWidth * 0.60);
            getDialog().getWindow().setLayout(dialogWidth, dialogheight);
        } else {
            int dialogWidth = (int) (dm.widthPixels * 0.75); // 宽度为屏幕宽度的0.75
            int dialogheight = (int) (dialogWidth * 0.60);
            getDialog().getWindow().setLayout(dialogWidth, dialogheight);
        }
    }
}
