/*
 * Robolectric tests of paying on the default build. An order is created on the in-memory backend
 * through twPay or the web view's "h5Pay" JavaScript bridge, then settled by Google billing, by
 * the channel chooser or by a web pay page in PayActivity. Results are read from toasts and from
 * the backend's order records, where state "0" means created and "1" paid. startLoggedIn can
 * replace the backend's pay channels before it starts and logs in, and the @After restores the
 * single Google channel so a channel list never leaks into the next test. StorePayTest reuses P1,
 * params, orders, pause and startLoggedIn.
 */
package com.eltator.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.eltator.mobile.AppHarness;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.PayActivity;
import com.eltator.mobile.dialog.TwChooseRechargeDialog;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.eltator.mobile.webview.js.WebJs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying on the google store: through twPay and the H5 bridge, Google billing, the chooser, web pay, re-sends. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * The product id that every order in these tests buys.
     */
    static final String P1 = "com.and.mlbbmxqh.p1";

    /** What the host's pay() hands to twPay. */
    static TwPayParams params(String productId) {
        TwPayParams p = new TwPayParams();
        // The role fields match the ones sent at game enter and in the H5 pay JSON.
        p.setServerId("1"); p.setServerName("s1"); p.setRoleId("8193"); p.setRoleName("mata"); p.setRoleLevel("1");
        // The CP order id comes from the clock.
        p.setProductId(productId); p.setCpOrderId("" + System.currentTimeMillis());
        return p;
    }

    @SafeVarargs
    static AppHarness startLoggedIn(String uname, Map<String, Object>... channels) {
        // With no channels given, the backend's current list stays as it is, which is the single
        // Google channel restored after each test.
        if (channels.length > 0) AppHarness.pointSdkAtBackend().setPayChannels(channels);
        // Every test account uses the password secret1.
        return new AppHarness().start().loginAccount(uname, "secret1");
    }

    static List<BackendStub.Order> orders(String uname) {
        List<BackendStub.Order> out = new ArrayList<>();
        // Orders are filtered by user name so each test sees only its own. They keep the backend's
        // creation order, so get(0) is the first order.
        for (BackendStub.Order o : AppHarness.backend.orders()) if (uname.equals(o.username)) out.add(o);
        return out;
    }

    static void pause() {
        try {
            // 1100 ms clears the 1 s window by 100 ms.
            Thread.sleep(1100); // twPay and the chooser drop taps within 1 s of the last one
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void defaultChannel() {
        // Restores the default single Google Play channel (classify "3") for later tests.
        AppHarness.backend.setPayChannels(BackendStub.payChannel("1", "Google Play", "3", "Google"));
    }

    @Test
    public void h5PayOrdersOnBackendAndUnpaidPurchaseReportsFailure() {
        AppHarness app = startLoggedIn("h5payer");
        // Reads the activity's private mWebView by reflection and takes the JavaScript interface
        // registered as "h5And", which is what the game page's script would call.
        WebJs js = (WebJs) shadowOf((WebView) ReflectionHelpers.getField(app.activity, "mWebView")).getJavascriptInterface("h5And");
        // The JSON carries the same fields as params(), with cpOrderId "cp7".
        js.pay("{\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"8193\",\"roleName\":\"mata\",\"roleLevel\":\"1\",\"productId\":\"" + P1 + "\",\"cpOrderId\":\"cp7\"}");
        AppHarness.settle();
        List<BackendStub.Order> orders = orders("h5payer");
        assertEquals(1, orders.size());
        assertEquals("1", orders.get(0).channelId);
        assertEquals(P1, orders.get(0).productId);
        // The CP order id reaches the backend inside cp_data as cp_orderid.
        assertTrue(orders.get(0).cpData.contains("\"cp_orderid\":\"cp7\""));
        // No OK purchase code is set here, unlike the next test, so the order stays unpaid and the
        // failure toast is shown.
        assertEquals("0", orders.get(0).state);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseIsNotifiedConsumedAndReportsSuccess() {
        AppHarness app = startLoggedIn("gpayer");
        // Asks for an OK result on the next purchase, after which the order is expected to be
        // notified and paid.
        BillingClient.nextPurchaseResponseCode = BillingClient.BillingResponseCode.OK;
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        BackendStub.Order o = orders("gpayer").get(0);
        assertEquals("1", o.state);
        assertEquals("google", o.via);
        // The order's saved purchase data contains the purchase token that the backend recorded.
        assertTrue(o.purchaseData.contains(o.purchaseToken));
        // The paid purchase was consumed, so the store owns nothing.
        assertTrue(ownedPurchases(app).isEmpty());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payIsRefusedLoggedOutOnSecondTapAndWhileOrdering() {
        AppHarness app = new AppHarness().start();
        TwPlatform.getInstance().twLogout(app.activity);
        pause();
        int toasts = ShadowToast.shownToastCount();
        // Logged out, one call shows two toasts: the log-in prompt and then the failure.
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        assertTrue(ShadowToast.showedToast("Please log in first"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        // The immediate second call adds one more toast, the "processing" one: two from the first
        // call plus one makes three.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("Processing, please do not click again", ShadowToast.getTextOfLatestToast());

        app.loginAccount("busypayer", "secret1");
        pause();
        TwPlatform.getInstance().twPay(app.activity, params(P1)); // its order request is still on its way
        pause();
        toasts = ShadowToast.shownToastCount();
        // A call while the first order is still being created shows two toasts, ending with the
        // failure.
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        AppHarness.settle();
        // Once everything settles, the busy call has created no second order.
        assertEquals(1, orders("busypayer").size());

        pause();
        toasts = ShadowToast.shownToastCount();
        // An empty product id reaches the backend, and its refusal message is toasted.
        TwPlatform.getInstance().twPay(app.activity, params("")); // the backend refuses an order without a product
        AppHarness.settle();
        // Two toasts, the last being the backend's message, and no new order is recorded.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Invalid order data: no product", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders("busypayer").size());
    }

    @Test
    public void severalChannelsOpenChooserWhoseChoicePaysAndWhoseCloseCancels() {
        // With two channels, twPay opens the chooser instead of paying at once.
        AppHarness app = startLoggedIn("choicepayer", BackendStub.payChannel("2", "Web pay", "4", "Web"),
                BackendStub.payChannel("1", "Google Play", "3", "Google"));
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        assertTrue(app.topFragment() instanceof TwChooseRechargeDialog);
        // The chooser shows each channel name in square brackets.
        assertTrue(AppHarness.texts(app.topView()).containsAll(List.of("[Web pay]", "[Google Play]")));
        // The back icon closes the chooser, and the game is told the payment was cancelled.
        app.view("tw_sdk_back_iv").performClick();
        AppHarness.settle();
        assertNull(app.topFragment());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        pause();
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        assertTrue(app.topFragment() instanceof TwChooseRechargeDialog);
        // Choosing Google creates one order on channel "1". No OK purchase code is set, so the
        // payment fails.
        tapChannel(app, "Google Play");
        List<BackendStub.Order> orders = orders("choicepayer");
        assertEquals(1, orders.size());
        assertEquals("1", orders.get(0).channelId);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPayFromTheChooserIsDeclinedUnlessPaidAndSuccessClosesTheChooser() throws Exception {
        AppHarness app = startLoggedIn("webpayer", BackendStub.payChannel("2", "Web pay", "4", "Web"),
                BackendStub.payChannel("1", "Google Play", "3", "Google"));
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        // Choosing web pay creates an order and starts PayActivity on the backend's page for that
        // order.
        PayActivity pay = chooseWebPay(app);
        BackendStub.Order order = orders("webpayer").get(0);
        WebView web = pay.findViewById(pay.getResources().getIdentifier("pay_web_view_id", "id", pay.getPackageName()));
        // The assertion message is the URL itself. The URL must carry the order id and then
        // further query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(AppHarness.backend.baseUrl() + "/pay_web/index/other?orderID=" + order.orderId + "&"));
        // No paid result was requested from the backend, so the page declines the payment.
        payOnPage(web, order.orderId); // the page declines: the order stays unpaid, the game gets the failure
        assertEquals("0", order.state);
        assertTrue(ShadowToast.showedToast("The payment was declined"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // PayActivity finishes, and the game's activity comes back with the chooser still open.
        assertTrue(pay.isFinishing());
        app.controller.restart().resume();
        assertTrue(app.topFragment() instanceof TwChooseRechargeDialog);

        pay = chooseWebPay(app);
        order = orders("webpayer").get(1);
        // The next web payment on the backend goes through, once.
        AppHarness.backend.setNextWebPayPaid(true);
        payOnPage(pay.findViewById(pay.getResources().getIdentifier("pay_web_view_id", "id", pay.getPackageName())), order.orderId);
        assertEquals("1", order.state);
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertTrue(pay.isFinishing());
        app.controller.restart().resume();
        // A successful web payment has closed the chooser.
        assertNull(app.topFragment());
    }

    /** After a pause, taps the chooser's channel button with this name (in the chooser's own view), then settles. */
    static void tapChannel(AppHarness app, String name) {
        // Pausing first keeps the tap outside the chooser's 1 s window.
        pause();
        ViewGroup list = app.topFragment().getView().findViewById(app.activity.getResources()
                .getIdentifier("tw_recharge_ll", "id", app.activity.getPackageName()));
        // Every child of the channel list must be a TextView, or the cast fails. Each child whose
        // text equals the name is clicked, and if none matches nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) list.getChildAt(i).performClick();
        }
        AppHarness.settle();
    }

    /** Taps the chooser's web channel; the game's activity goes to the background under the PayActivity it starts. */
    static PayActivity chooseWebPay(AppHarness app) {
        tapChannel(app, "Web pay");
        // The web channel starts PayActivity with a plain startActivity, not for a result.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // Pausing, saving and stopping the game's activity mimics it going to the background
        // behind PayActivity.
        app.controller.pause().saveInstanceState(new Bundle()).stop();
        // setup() takes the PayActivity built from the same intent through create, start and
        // resume.
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    /** Opens the backend's pay page for the order and runs the bridge call ("h5And") that the page's script makes. */
    static void payOnPage(WebView web, String orderId) throws Exception {
        String html;
        // Loading this path on the backend is what pays or declines the order, so calling it has
        // an effect and is not only a read.
        try (InputStream in = new URL(AppHarness.backend.baseUrl() + "/pay_web/index/pay?orderID=" + orderId).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Finds the first call of the form h5And.name('...'). The argument text stops at the first
        // ')', so an argument containing ')' would be cut short.
        Matcher call = Pattern.compile("h5And\\.(\\w+)\\('([^)]*)'\\)").matcher(html);
        assertTrue(html, call.find());
        // Splitting on "', '" turns h5And.success('Paid', '0.0') into the two arguments Paid and
        // 0.0. Each argument is a String.
        Object[] args = call.group(2).split("', '");
        Object bridge = shadowOf(web).getJavascriptInterface("h5And");
        // Every declared bridge method with that name and argument count is invoked, so those
        // methods must take only String parameters.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(call.group(1)) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Settling lets the bridge's result reach the game and PayActivity finish.
        AppHarness.settle();
    }

    @Test
    public void gameEnterConsumesPendingPurchaseAndResendsUnfinishedOrder() {
        AppHarness app = startLoggedIn("resendpayer");
        // The first purchase notification fails with 500, so the client keeps the order unfinished
        // for a later re-send.
        AppHarness.backend.failNextNotifies(1);
        BillingClient.nextPurchaseResponseCode = BillingClient.BillingResponseCode.OK;
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        assertEquals("0", orders("resendpayer").get(0).state);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // a purchase whose result the app never got (closed during the purchase) stays owned in the store
        BillingClient store = storeClient(app);
        BillingClient.nextPurchaseResponseCode = BillingClient.BillingResponseCode.OK;
        try {
            store.launchBillingFlow(app.activity, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(
                    "{\"productId\":\"com.and.mlbbmxqh.p2\",\"type\":\"inapp\"}")).build());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        assertEquals(1, ownedPurchases(app).size());

        // Game enter makes the SDK consume both owned purchases and re-send the failed
        // notification, which pays the first order.
        TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData(TwUserExtraData.game_enter, 1, "s1", "8193", "mata", 1, 0));
        AppHarness.settle();
        assertTrue(ownedPurchases(app).isEmpty());
        assertEquals("1", orders("resendpayer").get(0).state);
    }

    static BillingClient storeClient(AppHarness app) {
        // The purchase listener ignores results, so purchases made through this client go
        // unnoticed by the SDK.
        BillingClient c = BillingClient.newBuilder(app.activity).setListener((r, l) -> { }).build();
        c.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }
            public void onBillingServiceDisconnected() { }
        });
        return c;
    }

    static List<?> ownedPurchases(AppHarness app) {
        // The in-app purchases the store still owns, unconsumed.
        return storeClient(app).queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }
}
