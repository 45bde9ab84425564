/*
 * Runs the in-app purchase flow and a one-time install referrer upload through a single shared
 * instance. initGoogle stores the activity, builds GoogleBillingUtil with the listener below and
 * loads the in-app SKU list from a string-array resource. buyInApp then blocks overlapping
 * purchases with isFinish, records mOrderID and the order-to-product mapping, and starts the
 * purchase. When a purchase reaches the PURCHASED state, the listener hands the order id, signed
 * JSON and signature to OrderTask for server verification, and the result goes back to the game as
 * a TwCallBack pay code. installReferrerConnect reads referrer details once and stores a
 * preference flag so later calls skip the upload.
 */
package com.eltator.mobile.billing;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.LoginGooglePlay;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.PayService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.orderSyn.Budan;
import com.eltator.mobile.orderSyn.ResultOrder;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlay {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GooglePlay mInstance;

    /**
     * Stays null until initGoogle runs with a non-null activity; buyInApp, consumeAsyncInApp and
     * onDestroy each check it before use.
     */
    private GoogleBillingUtil googleBillingUtil = null;

    /**
     * Set by initGoogle; it is the context for the referrer client, for OrderTask and for
     * consumeAsyncInApp.
     */
    public Activity mActivity;

    private final String TAG = "eltator";

    /**
     * Order id from the most recent buyInApp call; onPurchaseSuccess sends this value, not
     * anything read from the Purchase, as the order to verify.
     */
    public String mOrderID = "";

    public String SKU_GAS = "";

    /**
     * While false, buyInApp refuses to start another purchase; every early exit inside buyInApp
     * sets it back to true.
     */
    public boolean isFinish = true ;//购买流程是否结束

    /**
     * Comes from the google_play_inapp resource or from setInAppSKUS; it is passed to
     * GoogleBillingUtil and used as the list consumeAsyncInApp works through.
     */
    private String[] inAppSKUS;

    /**
     * Order id to product id; buyInApp adds an entry just before starting the purchase, and
     * onPurchaseSuccess removes it once the purchase is handled.
     */
    public Map<String,String> order_productMap = new HashMap<String, String>();


    public static GooglePlay getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePlay();
        }
        return mInstance;
    }

    /**
     * A repeated order id overwrites its product; if the map was set to null, it is recreated with
     * this one entry.
     */
    public void addMap(String order , String product){
        if(order_productMap!=null){
            order_productMap.put(order , product);
            Log.v(TAG , "addMap productId"+product+ " order="+order+"order_productMap.size="+order_productMap.size()) ;
        }else{
            order_productMap = new HashMap<String, String>();
            order_productMap.put(order , product) ;
        }
    }

    /**
     * Closes the connection of the last client built by installReferrerConnect, if one exists.
     */
    public void installReferrerDisconnect(){
        if(referrerClient != null ){
            referrerClient.endConnection();
        }
    }

    /**
     * Static so the connection callback and installReferrerDisconnect reach the client built by
     * the latest installReferrerConnect call.
     */
    static InstallReferrerClient referrerClient;

    /**
     * Does nothing when no activity has been set yet or the upload flag is already true; otherwise
     * connects asynchronously and uploads the referrer details.
     */
    public void installReferrerConnect(){

        if(mActivity == null){
            return ;
        }

        // Read with a default of false; the instanceof check means only a stored Boolean true
        // stops the upload.
        Object  uploadedFlag =  TwSPUtils.get(mActivity,"google_install_log",false);

        if(uploadedFlag instanceof Boolean){
            boolean uploaded = (boolean)uploadedFlag ;
            if(uploaded){
                return ;
            }

        }

        // Each call builds a new client and replaces the static one.
        referrerClient = InstallReferrerClient.newBuilder(mActivity).build();

        if(referrerClient==null){
            return ;
        }

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK is handled, so other response codes leave the flag unset and a later
                // call tries again.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        ReferrerDetails response = null;
                        try {

                            // getInstallReferrer can throw; the catch below then skips the upload,
                            // and the flag stays false.
                            response = referrerClient.getInstallReferrer();

                            HttpParamsCommon paramsCommon = new HttpParamsCommon() ;
                            paramsCommon.createCommonParams() ;

                            // A null referrer or install version is sent as an empty string; the
                            // numeric and boolean values become text through concatenation, e.g. 0
                            // becomes "0".
                            paramsCommon.addParam("install_referrer" , response.getInstallReferrer()==null?"":response.getInstallReferrer()) ;
                            paramsCommon.addParam("referrer_click_timestamp_seconds" , response.getReferrerClickTimestampSeconds()+"") ;
                            paramsCommon.addParam("install_begin_timestamp_seconds" , response.getInstallBeginTimestampSeconds()+"") ;
                            paramsCommon.addParam("google_play_instant" , response.getGooglePlayInstantParam()+"");
                            paramsCommon.addParam("referrer_click_timestamp_server_seconds" , response.getReferrerClickTimestampServerSeconds()+"") ;
                            paramsCommon.addParam("install_begin_timestamp_server_seconds" , response.getInstallBeginTimestampServerSeconds()+"") ;
                            paramsCommon.addParam("install_version" , response.getInstallVersion()==null?"":response.getInstallVersion()) ;

                            //发送给后端
                            TwHttpRequestCenter.getInstance().doGoogleInstallLog(paramsCommon, BaseService.GOOGLE_INSTALL_LOG, new HttpRequestCallBack() {
                                @Override
                                public void httpRequestCallBackListener(String data) {

                                    // The flag is written inside the request callback, so later
                                    // installReferrerConnect calls return early; the client is
                                    // closed right after.
                                    TwSPUtils.put(TwBaseInfo.gContext.getApplicationContext(),"google_install_log",true) ;

                                    installReferrerDisconnect();
                                }
                            });




                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

                Log.d(TAG , "referrerClient onInstallReferrerServiceDisconnected "+referrerClient.isReady());

            }
        });
    }


    /**
     * Removes the entry if the id is present and otherwise only logs; a null map is ignored.
     */
    public void removeOrder(String order_id){

        if(order_productMap!=null){
            if(order_productMap.containsKey(order_id)){
                order_productMap.remove(order_id) ;
                Log.v(TAG , "removeOrder order="+order_id) ;
            }else{
                Log.v(TAG , "removeOrder containsKey no have  order="+order_id) ;
            }
        }

    }

    /**
     * Same as removeOrder(String) but uses mOrderID, and does nothing when mOrderID is empty.
     */
    public void removeOrder(){

        if(order_productMap!=null && !TextUtils.isEmpty(mOrderID)){
            if(order_productMap.containsKey(mOrderID)){
                order_productMap.remove(mOrderID) ;
                Log.v(TAG , "removeOrder order="+mOrderID) ;
            }else{
                Log.v(TAG , "removeOrder containsKey no have  order="+mOrderID) ;
            }
        }

    }

    /**
     * removeOrder removes only the map entry, so mOrderID keeps the last order id set by buyInApp.
     */
    public boolean isHaveOrder(){
        return !TextUtils.isEmpty(mOrderID) ;
    }

    /**
     * Returns the mapped product id, or "" when the map is null or the order id is absent.
     */
    public String getOrder_productid(String order_id){

        if(order_productMap!=null){
            if(order_productMap.containsKey(order_id)){
                Log.v(TAG , "getOrder_productid order="+order_id) ;
                return order_productMap.get(order_id) ;
            }else{
                Log.v(TAG , "getOrder_productid containsKey no have  order="+order_id) ;
            }
        }

        return "" ;
    }

    public GooglePlay() {
    }

    public void onDestroy(Activity activity) {

        if (googleBillingUtil != null) {
            googleBillingUtil.onDestroy(activity);
        }
    }

    /**
     * mActivity is overwritten before the null check, so a null argument clears the stored
     * activity and builds nothing.
     */
    public void initGoogle(Activity activity) {

        mActivity  = activity ;

        if(mActivity==null){
            return ;
        }

        TwControlCenter.getInstance().uploadLog("initGoogle") ;

        googleBillingUtil = GoogleBillingUtil.getInstance()
                .addOnGoogleBillingListener(mActivity, new OnMyGoogleBillingListener())
                .build(mActivity);

        // An empty array results when the resource cannot be resolved (see getStringByName).
        inAppSKUS = getStringByName(mActivity,"array","google_play_inapp") ;

        // The second array is empty, so no subscription SKUs are registered.
        GoogleBillingUtil.setSkus(inAppSKUS, new String[0]);
    }


    /**
     * Turns billing callbacks into pay result codes for the game: -62 on purchase failure, and
     * verification is handed to OrderTask on success.
     */
    private class OnMyGoogleBillingListener extends OnGoogleBillingListener {
        @Override
        public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
            super.onFail(tag, responseCode, isSelf);
            // Only failures tagged PURCHASE reach the game as -62; other tags are left to the
            // superclass handling.
            if ("PURCHASE".equals(tag.name())) {
                if (TwCallBack.getInstance().getCallBackListener() != null) {
                    TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                    com.eltator.mobile.log.Log.d(TAG, " google pay onfail");

                }
            }
        }

        @Override
        public void onQuerySuccess(String skuType, List<SkuDetails> productInfoList, boolean isSelf) {
            super.onQuerySuccess(skuType, productInfoList, isSelf);
            // Only logs the first product's price for each type; an empty list logs nothing.
            if (skuType == BillingClient.SkuType.INAPP) {
                if(productInfoList.size()>0){
                    Log.v(TAG,String.format("发起内购:%s", productInfoList.get(0).getPrice()));
                }

            } else if (skuType == BillingClient.SkuType.SUBS) {
                if(productInfoList.size()>0){
                    Log.v(TAG,String.format("发起订阅:%s", productInfoList.get(0).getPrice()));
                }

            }
        }

        /**
         * Returns true only when a PURCHASED purchase was handed to OrderTask; a null purchase,
         * any other state, or an exception returns false.
         */
        @Override
        public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf){
            super.onPurchaseSuccess(purchase, isSelf);

            if (null == purchase) {
                TwControlCenter.getInstance().uploadLog("onPurchaseSuccess purchase null mOrderID="+mOrderID) ;
                return false;
            }
            Log.d(TAG, "purchase state is = " + purchase.getPurchaseState());

            // Any state other than PURCHASED, such as pending, is logged and uploaded but not sent
            // for verification.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

                Log.d(TAG, "purchase state is = " + purchase.getPurchaseState());
                TwControlCenter.getInstance().uploadLog("onPurchaseSuccess purchase state is =" + purchase.getPurchaseState()) ;
                return false;
            }
            try {
                String temporderid = mOrderID;//获取对于google的订单号
                String signedData = purchase.getOriginalJson();
                String signature = purchase.getSignature();

                Log.i(TAG, "temporderid =" + temporderid);
                Log.i(TAG, "signedData =" + signedData);
                Log.i(TAG, "signature =" + signature);

                // Verification runs off the main thread; this method returns before the server
                // responds.
                OrderTask orderTask = new OrderTask(mActivity,temporderid, signedData, signature);
                orderTask.execute();

                getOrder_productid(mOrderID) ;
                TwControlCenter.getInstance().uploadLog("内购成功:temporderid="+temporderid+" signedData="+signedData+" signature="+signature+"isSame =true") ;

                // The map entry is removed as soon as the task has been started, since OrderTask
                // carries its own copies of the order data.
                removeOrder(mOrderID) ;

                return true;

            } catch (Throwable e) {
                // The entry is also removed on failure, so a retry of the same order needs a new
                // buyInApp call to map it again.
                removeOrder(mOrderID) ;
                Log.e(TAG, "内购成功:onPurchaseSuccess 但是处理订单失败 "+e.toString());
                TwControlCenter.getInstance().uploadLog("内购成功:onPurchaseSuccess 但是处理订单失败mOrderID="+mOrderID + e.toString()) ;

            }

            return false;
        }


    }

    /**
     * Static nested class, so it holds no reference to GooglePlay; everything it sends comes in
     * through the constructor.
     */
    static class OrderTask extends AsyncTask<String, Void, String> {
        private String url = BaseService.GOOGLE_PAY_URL;
        private String TAG = "eltator";
        private String order;

        private  String  signedData ;

        private  String signature ;

        private Activity mActivity ;

        public OrderTask(Activity activity , String order , String signedData ,String signature) {
            this.order = order;
            this.signedData = signedData ;
            this.signature = signature ;
            this.mActivity = activity ;
        }

        /**
         * Sets the pay state, then passes the receipt to PayService with a callback that turns the
         * response into a pay code; the returned "-1" is ignored by onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.i(TAG, "yanzhegn pay end,change paystute to end");
            // Set before the receipt request is sent, so anything reading PAY_STUTE sees PAY_END
            // while server verification is still in flight.
            TwPlatform.PAY_STUTE = TwPlatform.PAY_END;

            try {
                PayService.getInstance().getGoogleResult(
                        TwBaseInfo.gAppId,
                        TwBaseInfo.gAppKey,
                        order,
                        signedData,
                        signature,
                        url,
                        new HttpRequestCallBack() {
                            @Override
                            public void httpRequestCallBackListener(String data) {
                                // The response body is parsed as JSON; unparseable text or a
                                // missing "code" throws, and the catch below reports -62.
                                try {
                                    JSONObject jsonObject = new JSONObject(data);


                                    int code = jsonObject.getInt("code");

                                    // 200 is reported as -63 and closes the recharge center, but
                                    // only when a callback listener is registered.
                                    if (code == 200) {
                                        Log.i(TAG, "pay shangbao success");
                                        if (TwCallBack.getInstance().getCallBackListener() != null) {
                                            TwCallBack.getInstance().getCallBackListener().onPayResult(-63);
                                            TwControlCenter.getInstance().dismissChooseRechargeCenter(mActivity);
                                        }

                                        // Analytics events are sent only when the response has a
                                        // "data" object; a missing money field makes optDouble
                                        // give NaN, and missing strings become "".
                                        if(mActivity!=null && jsonObject.optJSONObject("data")!=null){
                                            TwControlCenter.getInstance().eventTrack(mActivity, "purchase");

                                            String device = UtilCom.getOnlyDevice();
                                            JSONObject data_json = jsonObject.getJSONObject("data") ;
                                            Bundle bundle = new Bundle() ;
                                            bundle.putString("currency", data_json.optString("currency"));
                                            bundle.putDouble("price", data_json.optDouble("money"));
                                            bundle.putString("order_id", data_json.optString("orderid"));
                                            bundle.putString("imei", device);
                                            FirebaseControl.getInstance().setLogEvent("purchase", bundle);

                                        }

                                    } else {

                                        // Any non-200 code stores the uid, order id, signed data
                                        // and signature in Budan's order list, then reports -62.
                                        ResultOrder resultOrder = new ResultOrder(TwUserInfo.getInstance().getUid(), order, signedData, signature);
                                        Budan.getInstance().addListOrder(resultOrder);

                                        if (TwCallBack.getInstance().getCallBackListener() != null) {
                                            TwCallBack.getInstance().getCallBackListener().onPayResult(-62);

                                        }
                                        Log.i(TAG, "pay shangbao fail msg=" + jsonObject.getString("message"));


                                    }

                                } catch (Throwable e) {
                                    // Any error while handling the response is reported as -62.
                                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                                        TwCallBack.getInstance().getCallBackListener().onPayResult(-62);

                                    }
                                    e.printStackTrace();
                                }

                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "-1";
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

        }
    }

    /**
     * A non-null array replaces the SKU list and is pushed to GoogleBillingUtil; null is only
     * logged, and the previous list is kept.
     */
    public void setInAppSKUS(String[] inAppSKUSTemp){

        if(inAppSKUSTemp!=null){
            inAppSKUS = inAppSKUSTemp ;
            GoogleBillingUtil.setSkus(inAppSKUS, new String[0]);
            TwControlCenter.getInstance().uploadLog("setInAppSKUS inAppSKUSTemp length="+inAppSKUSTemp.length) ;

        }else{
            TwControlCenter.getInstance().uploadLog("setInAppSKUS inAppSKUSTemp null") ;
        }

    }

    /**
     * Expects initGoogle to have run; otherwise it initializes billing and returns without buying,
     * so the caller must call again.
     */
    public void buyInApp(Activity activity , String orderId , TwPayParams twPayParams) {

        if(!isFinish){
            TwControlCenter.getInstance().uploadLog("buyInApp orderId="+orderId+"isFinish false") ;
            Log.v(TAG , "*buyInApp isFinish false *");
            return ;
        }
        // Set before the argument checks so that a second call arriving meanwhile is rejected.
        isFinish = false ;

        // Assigned even when twPayParams turns out to be null below.
        mOrderID = orderId ;
        Log.v(TAG , "buyInApp productId="+orderId );

        if(twPayParams==null){

            Log.v(TAG , "buyInApp productId= null");
            TwControlCenter.getInstance().uploadLog("buyInApp productId= null") ;
            isFinish = true ;
            return ;
        }

        SKU_GAS = twPayParams.getProductId() ;

        if (googleBillingUtil != null) {
            if(activity != null){

                // When Google services are flagged unavailable, a tip dialog is shown and no
                // purchase starts.
                if(!LoginGooglePlay.googleserviceFlag){//检查下google是否可用

                    UtilCom.showMessage(activity.getString(UtilCom.getIdByName(activity, "string", "tw_tip_dis")),
                            activity.getString(UtilCom.getIdByName(activity, "string", "tw_google_fail_tip")));

                    Log.v(TAG , "buyInApp LoginGooglePlay.googleserviceFlag false") ;

                    TwControlCenter.getInstance().uploadLog("buyInApp LoginGooglePlay.googleserviceFlag false") ;

                    isFinish = true ;
                    return ;
                }

                // Recorded before the purchase starts so the order id maps to its product while
                // the purchase is in progress.
                addMap(orderId , twPayParams.getProductId()) ;
                googleBillingUtil.purchaseInApp(activity, twPayParams.getProductId());
            }else{
                Log.v(TAG, "buyInApp googleBillingUtil || mActivity  null");
                TwControlCenter.getInstance().uploadLog("buyInApp googleBillingUtil || mActivity  null") ;

                // With a null activity, initGoogle clears mActivity and returns, so billing stays
                // as it was and no purchase starts.
                initGoogle(activity);
                isFinish = true ;
            }

        }else{
            Log.v(TAG, "buyInApp googleBillingUtil || mActivity  null");
            TwControlCenter.getInstance().uploadLog("buyInApp googleBillingUtil || mActivity  null") ;

            // Billing is initialized now, but this order is not bought; the next buyInApp call can
            // proceed.
            initGoogle(activity);
            isFinish = true ;

        }

    }

    /**
     * Needs both the SKU list and initGoogle's billing object and activity; if any is missing, it
     * only logs and uploads.
     */
    public void consumeAsyncInApp() {//消耗掉所有未消耗的内购

        if (inAppSKUS != null) {
            if (googleBillingUtil != null && mActivity != null) {
                googleBillingUtil.consumeAsyncInApp(mActivity, inAppSKUS);
            } else {
                Log.v(TAG, "consumeAsyncInApp null");
                TwControlCenter.getInstance().uploadLog("consumeAsyncInApp null") ;
            }
        }else{
            Log.v(TAG, "consumeAsyncInApp null");
            TwControlCenter.getInstance().uploadLog("consumeAsyncInApp null") ;
        }

    }

    //根据资源名和类型获取字符串数组，失败时返回空数组
    public String[] getStringByName(Activity activity, String defType, String resName) {
        // getIdentifier returns 0 for an unknown name, and getStringArray(0) throws; the catch
        // keeps this empty array as the result.
        String[] str = new String[0];
        try {
            Resources res = activity.getResources();
            int id = res.getIdentifier(resName, defType, activity.getPackageName());
            Log.v("google_play_inapp" , "id="+id+"  name="+resName);
            str = res.getStringArray(id);

        } catch (Throwable e) {
        }
        return str;
    }

}
