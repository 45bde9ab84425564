/*
 * Robolectric tests of the same pay flow on the Huawei and ONE store builds, which are chosen by
 * the resource qualifiers b+qaa and b+qab in @Config. They reuse GooglePayTest's helpers and point
 * the backend at a single channel for that store. Each test first pays without a successful result
 * and expects the cancel toast, then pays with one and checks that the second order is paid
 * through that store. Huawei purchases stay owned until game enter consumes them. ONE store
 * purchases are already gone by the end of the second payment. The @After puts the default Google
 * channel back.
 */
package com.eltator.mobile.pay;

import android.app.Activity;
import android.os.Looper;

import com.eltator.mobile.AppHarness;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.onestore.iap.PurchaseClient;
import com.onestore.iap.PurchaseData;
import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static com.eltator.mobile.pay.GooglePayTest.P1;
import static com.eltator.mobile.pay.GooglePayTest.orders;
import static com.eltator.mobile.pay.GooglePayTest.params;
import static com.eltator.mobile.pay.GooglePayTest.pause;
import static com.eltator.mobile.pay.GooglePayTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying on the huawei and onestore builds (the appstore string of values-b+qaa / values-b+qab). */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {
    @After
    public void defaultChannel() {
        AppHarness.backend.setPayChannels(BackendStub.payChannel("1", "Google Play", "3", "Google"));
    }

    /** Huawei's checkout screen closes and hands its result back to the host activity. */
    static void checkout(AppHarness app) {
        // RESULT_OK is returned whatever the outcome, so whether the purchase was paid depends on
        // what the test set before twPay. If no checkout was started, started is null and this
        // fails.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        AppHarness.settle();
    }

    @Test
    @Config(qualifiers = "b+qaa")
    public void huaweiBuildPaysThroughHuaweiIapAndConsumesOnGameEnter() {
        AppHarness app = startLoggedIn("hwpayer", BackendStub.payChannel("5", "HUAWEI", "5", "Huawei"));
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        checkout(app);
        // Without a success return code set, the first checkout ends as a cancel.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        pause();
        // A return code of 0 makes the next checkout a paid purchase.
        IapClient.nextPurchaseReturnCode = 0;
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        checkout(app);
        // Index 1 is used because the cancelled attempt also created an order.
        BackendStub.Order paid = orders("hwpayer").get(1);
        assertEquals("1", paid.state);
        assertEquals("huawei", paid.via);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The paid purchase is still owned until game enter consumes it.
        assertEquals(1, huaweiOwned(app).size());

        TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData(TwUserExtraData.game_enter, 1, "s1", "8193", "mata", 1, 0));
        AppHarness.settle();
        // After game enter the Huawei store owns nothing.
        assertTrue(huaweiOwned(app).isEmpty());
    }

    static List<String> huaweiOwned(AppHarness app) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0);
        return Iap.getIapClient(app.activity).obtainOwnedPurchases(req).getResult().getInAppPurchaseDataList();
    }

    @Test
    @Config(qualifiers = "b+qab")
    public void onestoreBuildPaysThroughOnestoreAndConsumes() {
        AppHarness app = startLoggedIn("onepayer", BackendStub.payChannel("8", "ONE store", "6", "Onestore"));
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        // This build starts no checkout activity, so the cancel comes straight after settling.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        pause();
        // Makes the next purchase a paid one.
        PurchaseClient.setNextPurchasePaid(true);
        TwPlatform.getInstance().twPay(app.activity, params(P1));
        AppHarness.settle();
        // Index 1 again skips the order left by the cancelled attempt.
        BackendStub.Order paid = orders("onepayer").get(1);
        assertEquals("1", paid.state);
        assertEquals("onestore", paid.via);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        final List<PurchaseData> owned = new ArrayList<>();
        // The query answers through its callback, so owned is filled only once the main looper
        // runs.
        new PurchaseClient(app.activity, null).queryPurchasesAsync((code, list) -> owned.addAll(list));
        // Idling the main looper runs the queued callback before the assertion reads owned.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned.isEmpty());
    }
}
