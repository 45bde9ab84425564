/*
 * Wraps HMS account sign-in, game player tracking, app update checks, in-app purchase and
 * advertising ID lookup behind a lazily created singleton. A host activity calls initHuawei first,
 * so the IAP client that queryPurchases and deliverProduct use exists, and forwards its
 * onActivityResult calls here. A successful sign-in leads to getCurrentPlayer, which stores the
 * player id, submits a game-begin event and starts a fifteen-minute heartbeat. Purchases run
 * queryIsReady, then createPurchase, then the buy screen, then onActivityResult: a successful
 * order goes to the game server through OrderTask, and a failed or owned one triggers a walk over
 * owned purchases to consume them. The static ordering flag and static orderId carry purchase
 * state across these asynchronous steps.
 */
package com.eltator.mobile.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.PayService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.UtilCom;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPlayControl {
    private static final String TAG = "eltator";
    /**
     * Request codes for the two account sign-in flows; onActivityResult sends both to
     * handleSignInResult when result data is present.
     */
    private static final int REQUEST_SIGN_IN_LOGIN = 31;
    private static final int REQUEST_SIGN_IN_LOGIN_CODE = 32;
    private IapClient mClient;
    private OwnedPurchasesResult cacheOwnedPurchasesResult;
    private AccountAuthService mAuthManager;
    private AccountAuthParams mAuthParam;
    /**
     * State for isFastClick: the time of the previous call, and the gap in milliseconds below
     * which a call counts as a fast click.
     */
    private static long lastClickTime;
    private static long min_click_delay_time = 500;
    /**
     * Holds the transactionId returned for the game-begin event, and is passed to
     * getPlayerExtraInfo on each heartbeat; it stays null until gameBegin succeeds and parses its
     * response.
     */
    private String sessionId = null;
    private boolean hasInit = false;
    private static final int HEARTBEAT_TIME = 1000 * 60 * 15;
    private String playerId;
    private Handler handler;
    private Timer timer;
    public static HuaweiPlayControl instance;
    /**
     * Static so the value from the last createPurchase survives until onActivityResult receives
     * the buy result and hands it to OrderTask as the server order id; it starts empty, in which
     * case no server verification runs.
     */
    private static String orderId = "";
    /**
     * Cached advertising ID and tracking flag, filled by the first successful getOaid; later calls
     * return them without querying again.
     */
    public String OAID = "";
    public boolean isLimitAdTrackingEnabled;
    /**
     * Guard against starting a second purchase while one is being prepared: queryIsReady sets it,
     * and it is cleared on failure or once the buy screen has been launched.
     */
    public static boolean ordering;

    /**
     * Creates the single instance on first use. Every call also resets ordering to false, so
     * obtaining the instance clears the in-progress guard that queryIsReady checks.
     */
    public static HuaweiPlayControl getInstance() {
        if (instance == null) {
            instance = new HuaweiPlayControl();
        }
        ordering = false;
        return instance;
    }

    /**
     * Builds the game-specific sign-in parameters that signInNewWay uses.
     */
    public HuaweiIdAuthParams getHuaweiIdParams() {
        return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
    }

    /**
     * Starts sign-in that asks for profile and an authorization code, with the result coming back
     * under REQUEST_SIGN_IN_LOGIN_CODE. mAuthManager is kept so that signOut can end this session.
     */
    public void signInCode(Activity activity) {
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setProfile()
                .setAuthorizationCode()
                .createParams();
        mAuthManager = AccountAuthManager.getService(activity, mAuthParam);
        activity.startActivityForResult(mAuthManager.getSignInIntent(), REQUEST_SIGN_IN_LOGIN_CODE);
    }

    /**
     * Starts sign-in that asks for an ID token and an access token, with the result coming back
     * under REQUEST_SIGN_IN_LOGIN. mAuthManager is replaced, so signOut acts on the most recent of
     * signIn or signInCode.
     */
    public void signIn(Activity activity) {
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .createParams();
        mAuthManager = AccountAuthManager.getService(activity, mAuthParam);
        activity.startActivityForResult(mAuthManager.getSignInIntent(), REQUEST_SIGN_IN_LOGIN);
    }

    /**
     * Uses the HuaweiIdAuthManager service without storing it, so mAuthManager and therefore
     * signOut are not affected by this flow.
     */
    public void signInNewWay(Activity activity) {
        Intent signInIntent = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).getSignInIntent();
        activity.startActivityForResult(signInIntent, REQUEST_SIGN_IN_LOGIN);
    }

    public void checkUpdate(Activity activity) {
        AppUpdateClient updateClient = JosApps.getAppUpdateClient(activity);
        updateClient.checkAppUpdate(activity, new UpdateCallBack(activity));
    }

    /**
     * Must run before queryPurchases or deliverProduct, because those use mClient, which is only
     * assigned here; purchase creation instead fetches its own client from the activity.
     */
    public void initHuawei(Activity activity) {
        Log.d(TAG,"huawei init start....");
        JosApps.getJosAppsClient(activity).init();

        checkUpdate(activity);
        mClient = Iap.getIapClient(activity);
    }

    /**
     * Receives the result of checkAppUpdate. Only onUpdateInfo acts, showing the update dialog
     * when the intent carries an ApkUpgradeInfo; the other callbacks only log.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {

        private Activity apiActivity;

        private UpdateCallBack(Activity apiActivity) {
            this.apiActivity = apiActivity;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // A null intent is ignored without logging, while a non-null intent lacking upgrade
            // info logs a failure.
            if (intent != null) {
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    Log.d(TAG, "check update success");
                    JosApps.getAppUpdateClient(apiActivity).showUpdateDialog(apiActivity, (ApkUpgradeInfo) info,
                            false);
                } else {
                    Log.d(TAG, "check update failed");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
            Log.d(TAG, "check update failed");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            Log.d(TAG, "check update failed");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            Log.d(TAG, "check update failed");
        }
    }


    /**
     * Fetches the signed-in player. On success it records playerId, submits the game-begin event
     * and restarts the heartbeat timer; on failure only ApiException status codes are logged. It
     * is reached from handleSignInResult after a successful sign-in.
     */
    public void getCurrentPlayer(final Activity activity) {
        PlayersClient playersClient = Games.getPlayersClient(activity);
        ((PlayersClientImpl) playersClient).getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        Log.d(TAG
                                , "display:" + player.getDisplayName() + "\n"
                                        + "playerId:" + player.getPlayerId() + "\n"
                                        + "playerLevel:" + player.getLevel() + "\n"
                                        + "timestamp:" + player.getSignTs() + "\n"
                                        + "playerSign:" + player.getPlayerSign());

                        playerId = player.getPlayerId();
                        gameBegin(activity);
                        // Timer tasks run on the Timer's own thread, so each tick posts a message
                        // to this Handler, which is bound to the looper of the thread that ran the
                        // success listener, and gamePlayExtra runs there.
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                gamePlayExtra(activity);
                            }
                        };
                        // Periodically query the player's extra info as a heartbeat; a later
                        // successful getCurrentPlayer replaces the previous timer.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // First tick after 15 minutes (1000 * 60 * 15 = 900000 ms), then every 15
                        // minutes.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                // The message content is never read; any message makes the handler
                                // call gamePlayExtra.
                                handler.sendMessage(message);
                            }
                        }, HEARTBEAT_TIME, HEARTBEAT_TIME);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not ApiException instances are dropped without logging.
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    Log.d(TAG, "rtnCode:" + statusCode);
                }
            }
        });
    }

    /**
     * Requires playerId from getCurrentPlayer. It submits a GAMEBEGIN event with a fresh random
     * trace id, and the transactionId in the JSON response becomes sessionId for later heartbeats.
     * A null or unparsable response leaves sessionId as it was.
     */
    public void gameBegin(final Activity activity) {
        if (TextUtils.isEmpty(playerId)) {
            Log.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        String extra = "GAMEBEGIN";
        String traceId = UUID.randomUUID().toString();
        PlayersClient playersClient = Games.getPlayersClient(activity);
        playersClient.submitPlayerEvent(playerId, traceId, extra)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String jsonRequest) {
                        if (jsonRequest == null) {
                            Log.d(TAG, "jsonRequest is null");
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(jsonRequest);
                            sessionId = object.getString("transactionId");
                        } catch (JSONException e) {
                            Log.d(TAG, "parse jsonArray meet json exception");
                            return;
                        }
                        Log.d(TAG, "submitPlayerEvent traceId: " + jsonRequest);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    Log.d(TAG, "rtnCode:" + statusCode);
                }
            }
        });
    }

    /**
     * Called by each heartbeat tick. It only logs the returned real-name, adult and duration
     * fields, so nothing else changes. If the game-begin response has not arrived yet, sessionId
     * is still null when it is passed.
     */
    public void gamePlayExtra(final Activity activity) {
        if (TextUtils.isEmpty(playerId)) {
            Log.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        PlayersClient playersClient = Games.getPlayersClient(activity);
        playersClient.getPlayerExtraInfo(sessionId)
                .addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                    @Override
                    public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                        if (playerExtraInfo != null) {
                            Log.d(TAG, "IsRealName: " + playerExtraInfo.getIsRealName()
                                    + ", IsAdult: " + playerExtraInfo.getIsAdult()
                                    + ", PlayerId: " + playerExtraInfo.getPlayerId()
                                    + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                        } else {
                            Log.d(TAG, "Player extra info is empty.");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    Log.d(TAG, "rtnCode:" + statusCode);
                }
            }
        });
    }

    /**
     * Parses the JSON sign-in result stored under HUAWEIID_SIGNIN_RESULT in the intent. Status
     * code 0 counts as success: the account is stored in SignInCenter and the player lookup
     * starts. Any other code, empty data or bad JSON only logs.
     */
    public void handleSignInResult(Activity activity, Intent data) {
        if (data == null) {
            Log.d(TAG, "signIn inetnt is null");
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            Log.d(TAG, "SignIn result is empty");
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            if (0 == signInResult.getStatus().getStatusCode()) {
                Log.d(TAG, "Sign success in result");
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                getCurrentPlayer(activity);
            } else {
                Log.d(TAG, "Sign in failed: " + signInResult.getStatus().getStatusCode());
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to convert json from signInResult.");
        }
    }

    /**
     * Entry point for a purchase. It refuses with a toast while ordering is set; otherwise it
     * shows the progress dialog, sets ordering and checks that the IAP environment is ready before
     * calling createPurchase. On failure it logs the error and the order id, clears ordering,
     * dismisses the dialog and lets ExceptionHandle react.
     */
    public void queryIsReady(final Activity activity, final String productId, final String orderId) {
        if (ordering){
            ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName(activity,"string","tw_donot_order")));
            return;
        }
        TwControlCenter.getInstance().showDialog();
        ordering = true;
        IapRequestHelper.isEnvReady(Iap.getIapClient(activity), new IapApiCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                createPurchase(activity, productId,orderId);
            }

            @Override
            public void onFail(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Log.e(TAG, "isEnvReady fail, " + apiException.getStatusCode());
                    TwControlCenter.getInstance().uploadLog("huawei pay fail isEnvReady fail, errorCode =" + apiException.getStatusCode()+ "orderId= "+orderId);
                } else {
                    TwControlCenter.getInstance().uploadLog("huawei pay fail isEnvReady fail "+ "orderId = "+orderId);
                }
                ordering = false;
                TwControlCenter.getInstance().cancelDialog();
                ExceptionHandle.handle(activity, e);
            }
        });
    }

    /**
     * Stores orderId statically before the asynchronous request, so onActivityResult can pair the
     * buy result with this server order. On success the dialog is closed and the returned status
     * is used to launch the buy screen, whose result arrives under Constants.REQ_CODE_BUY.
     */
    public void createPurchase(final Activity activity, final String productId, final String orderId) {
        cacheOwnedPurchasesResult = null;
        HuaweiPlayControl.orderId = orderId;
        IapRequestHelper.createPurchaseIntent(Iap.getIapClient(activity), productId, 0,
                new IapApiCallback<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        TwControlCenter.getInstance().cancelDialog();
                        if (result == null) {
                            Log.e(TAG, "GetBuyIntentResult is null");
                            TwControlCenter.getInstance().uploadLog("huawei pay fail createPurchase fail "+" GetBuyIntentResult is null, orderId = "+orderId);
                            return;
                        }
                        IapRequestHelper.startResolutionForResult(activity, result.getStatus(), Constants.REQ_CODE_BUY);
                        // Cleared only after the buy screen has been launched, so the guard covers
                        // the whole preparation phase.
                        ordering = false;
                    }

                    @Override
                    public void onFail(Exception e) {
                        ordering = false;
                        TwControlCenter.getInstance().cancelDialog();
                        int returnCode = ExceptionHandle.handle(activity, e);
                        TwControlCenter.getInstance().uploadLog("huawei pay fail createPurchase fail "+ ", errorCode = "+ returnCode+",  orderId = "+orderId);
                        // SOLVED means ExceptionHandle already dealt with the error; any other
                        // code is only logged here.
                        if (returnCode != ExceptionHandle.SOLVED) {
                            Log.w(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                            // 60051: the product is already owned.
                            if (ExceptionHandle.ORDER_PRODUCT_OWNED == returnCode) {
                                Log.w(TAG, "already own this product");
                            } else {
                                Log.e(TAG, "unknown error");
                            }
                        }
                    }
                });
    }

    /**
     * Sends the purchase to the game server for verification: the order id, signed purchase data
     * and signature go to HUAWEI_PAY_URL. The outcome reaches the game only through the TwCallBack
     * listener's onPayResult, because doInBackground returns "-1" in every case and onPostExecute
     * does nothing.
     */
    static class OrderTask extends AsyncTask<String, Void, String> {

        private String url = BaseService.HUAWEI_PAY_URL;
        private String TAG = "eltator";
        private String order;
        private String signedData;
        private String signature;
        private Activity mActivity;

        public OrderTask(Activity activity, String order, String signedData, String signature) {
            this.order = order;
            this.signedData = signedData;
            this.signature = signature;
            this.mActivity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG,"yanzhegn pay end,change paystute to end");
            // The pay state is set to PAY_END before the server call, so it changes whether or not
            // verification succeeds.
            TwPlatform.PAY_STUTE = TwPlatform.PAY_END;
            try {

                PayService.getInstance().getGoogleResult(TwBaseInfo.gAppId, TwBaseInfo.gAppKey, order, signedData,
                        signature, url, new HttpRequestCallBack() {
                            @Override
                            public void httpRequestCallBackListener(String backResult) {
                                try {
                                    JSONObject jsonObject = new JSONObject(backResult);
                                    // Only a JSON code of 200 takes the success path. The recharge
                                    // center is dismissed only when a callback listener is
                                    // registered.
                                    if (jsonObject.getInt("code") == 200) {
                                        Log.i(TAG,"pay shangbao success");
                                        if (TwCallBack.getInstance().getCallBackListener() != null) {
                                            TwCallBack.getInstance().getCallBackListener().onPayResult(-63);
                                            TwControlCenter.getInstance().dismissChooseRechargeCenter(mActivity);
                                        }
                                        // The purchase event is sent only when the response
                                        // contains a data object, which purchaseEvent receives
                                        // along with the rest of the response.
                                        if (mActivity != null && jsonObject.optJSONObject("data") != null) {
                                            FirebaseControl.getInstance().purchaseEvent(mActivity,jsonObject);
                                        }
                                    } else {
                                        if (TwCallBack.getInstance().getCallBackListener() != null) {
                                            TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                                        }

                                        Log.i(TAG,"pay shangbao fail msg=" + jsonObject.getString("message"));
                                    }
                                } catch (Throwable t) {
                                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                                        TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                                    }
                                    t.printStackTrace();
                                }
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "-1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Dispatches activity results. The IAP login check only logs or toasts. Buy results are parsed
     * and either verified, reported as cancelled, or followed by a scan of owned purchases.
     * Sign-in results with data go to handleSignInResult.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQ_CODE_LOGIN) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            Log.i(TAG, "onActivityResult, returnCode: " + returnCode);
            if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                TwControlCenter.getInstance().uploadLog("huawei account support iap");
            } else if(returnCode == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED){
                Toast.makeText(activity, "This is unavailable in your country/region.", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == Constants.REQ_CODE_BUY) {
            if (data == null) {
                Log.e(TAG, "data is null");
                return;
            }

            IapClient client = Iap.getIapClient(activity);
            PurchaseResultInfo purchaseIntentResult = client.parsePurchaseResultInfoFromIntent(data);
            Log.i(TAG, "onActivityResult, returnCode: " + purchaseIntentResult.getReturnCode());
            // The cancel, failed and owned cases all report the same result code to the listener;
            // only failed and owned also start a query of owned purchases, and any other return
            // code does nothing.
            switch (purchaseIntentResult.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    // User cancel payment.
                    Toast.makeText(activity, "Order has been canceled!", Toast.LENGTH_LONG).show();
                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                        TwCallBack.getInstance().getCallBackListener().onPayResult(-61);
                    }
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                        TwCallBack.getInstance().getCallBackListener().onPayResult(-61);
                    }
                    // Check if there exists undelivered products.
                    Toast.makeText(activity, "You have an abnormal order, processing it", Toast.LENGTH_LONG).show();
                    // A null token starts from the first page of owned purchases, so any purchase
                    // that was paid but never consumed gets processed.
                    queryPurchases(activity, null);
                    break;
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    TwControlCenter.getInstance().uploadLog("huawei account support iap");
                    // When no order id was stored by createPurchase, the paid purchase is not sent
                    // for server verification.
                    if (!TextUtils.isEmpty(orderId)) {
                        new OrderTask(activity, orderId, purchaseIntentResult.getInAppPurchaseData(),
                                purchaseIntentResult.getInAppDataSignature()).execute();
                    }else {
                        Log.d(TAG,"orderid is empty");
                    }

                    break;
                default:
                    break;
            }
        } else if ((requestCode == REQUEST_SIGN_IN_LOGIN || requestCode == REQUEST_SIGN_IN_LOGIN_CODE) && data != null) {
            handleSignInResult(activity, data);
        } else {
            Toast.makeText(activity, "User cancel login.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks owned purchases page by page: each page's purchase data and signature are paired by
     * index and passed to deliverProduct, and a non-empty continuation token triggers a recursive
     * call for the next page. It uses mClient, so initHuawei must have run first.
     */
    public void queryPurchases(final Activity activity, String continuationToken) {
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    Log.e(TAG, "obtainOwnedPurchases result is null");
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, success");
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignature = result.getInAppSignature();
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inAppPurchaseData = inAppPurchaseDataList.get(i);
                        String inAppSignData = inAppSignature.get(i);
                        deliverProduct(activity, inAppPurchaseData, inAppSignData);
                    }
                }
                // If continuationToken is not null, call obtainOwnedPurchases to obtain user's unfinished consumable products.
                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    queryPurchases(activity, result.getContinuationToken());
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                TwControlCenter.getInstance().uploadLog("huawei pay fail queryPurchases callback fail "+ " type=0,failmsg "+e.getMessage());
                ExceptionHandle.handle(activity, e);
            }
        });
    }


    /**
     * Deliver products.
     *
     * @param activity        Activity which is using the IAP SDK.
     * @param inAppPurchaseData In-app payment data.
     * @param inAppDataSignature   In-app payment data signature.
     */
    private void deliverProduct(final Activity activity, String inAppPurchaseData, String inAppDataSignature) {
        try {
            // Deserialize the InAppPurchaseData containing payment details.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            // Obtain the payment status in inAppPurchaseDataBean. 0 indicates payment success.
            if (inAppPurchaseDataBean.getPurchaseState() != InAppPurchaseData.PurchaseState.PURCHASED) {
                return;
            }
            String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
            String productID = inAppPurchaseDataBean.getProductId();
            // Check whether the products have been delivered based on purchaseToken.
            if (!DeliveryUtils.isDelivered(activity, purchaseToken)) {
                Log.i(TAG, "delivery success");
                // Consume the purchase.
                IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
            } else {
                Log.d(TAG, productID + " has been delivered");
                IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
            }
        } catch (JSONException e) {
            Log.e(TAG, "delivery:" + e.getMessage());
        }
    }

    /**
     * Returns the advertising ID and reports it through the callback before returning. A cached
     * value is used when present; otherwise the ID is fetched and cached on success. A null info
     * or an IOException calls onFail and returns an empty string without caching, so the next call
     * tries again. Null arguments return an empty string without calling the callback.
     */
    public String getOaid(Activity activity, OaidCallback oaidCallback){
        if (activity == null || oaidCallback == null) {
            Log.e(TAG, "invalid input param");
            return "";
        }
        String oaid = "";
        if (!TextUtils.isEmpty(OAID)){
            oaidCallback.onSuccuss(OAID,isLimitAdTrackingEnabled);
            return OAID;
        }
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if (null != advertisingIdInfo) {
                oaidCallback.onSuccuss(advertisingIdInfo.getId(),advertisingIdInfo.isLimitAdTrackingEnabled());
                OAID = advertisingIdInfo.getId();
                isLimitAdTrackingEnabled = advertisingIdInfo.isLimitAdTrackingEnabled();
                return OAID;
            } else {
                oaidCallback.onFail("oaid is null");
            }
        } catch (IOException e) {
            Log.e(TAG, "getAdvertisingIdInfo IOException");
            oaidCallback.onFail("getAdvertisingIdInfo IOException  "+ e.getMessage());
        }

        return oaid;
    }

    /**
     * Signs out only the session held in mAuthManager from signIn or signInCode, and does nothing
     * when neither has run. Both outcomes only log.
     */
    private void signOut() {
        if (mAuthManager == null) {
            return;
        }
        Task<Void> signOutTask = mAuthManager.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "signOut Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "signOut fail");
            }
        });
    }

    /**
     * Reports whether less than min_click_delay_time has passed since the previous call, and
     * records the current time on every call. With calls at 1000, 1300 and 1900 ms, the second
     * call returns true because 300 is less than 500, and the third returns false because 600 is
     * at least 500.
     */
    public static boolean isFastClick() {

        boolean flag = true;

        long currentClickTime = System.currentTimeMillis();

        if ((currentClickTime - lastClickTime) >= min_click_delay_time) {

            flag = false;

        }

        lastClickTime = currentClickTime;

        return flag;

    }

}
