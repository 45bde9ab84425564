// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, over an in-memory
// store that lists every asked sku at US$0.99. A purchase flow answers USER_CANCELED unless a test sets
// nextPurchaseResponseCode first (OK = paid: the purchase is then owned, and listed by queryPurchases,
// until consumed). Listeners run on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Response of the next purchase flow; reset to USER_CANCELED once used. */
    public static int nextPurchaseResponseCode = BillingResponseCode.USER_CANCELED;
    /** Owned, unconsumed purchases: token -> json, and token -> sku type. */
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPE = new LinkedHashMap<>();
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build succeeds here without a listener and without enablePendingPurchases, unlike Play
         * Billing, whose build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "US$0.99").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
                } else {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                }
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.getSkuDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        SkuDetails sku = params.getSkuDetails();
        int code = nextPurchaseResponseCode;
        nextPurchaseResponseCode = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        synchronized (OWNED) {
            for (JSONObject owned : OWNED.values()) {
                if (owned.optString("productId").equals(sku.getSku())) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
            if (code == BillingResponseCode.OK) {
                try {
                    long now = System.currentTimeMillis();
                    JSONObject json = new JSONObject().put("orderId", "GPA." + now).put("packageName", context.getPackageName())
                            .put("productId", sku.getSku()).put("purchaseTime", now).put("purchaseState", 0)
                            .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1);
                    OWNED.put(json.getString("purchaseToken"), json);
                    OWNED_TYPE.put(json.getString("purchaseToken"), sku.getType());
                    purchases = new ArrayList<>();
                    purchases.add(toPurchase(json));
                } catch (JSONException e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        final BillingResult billingResult = result(code);
        final List<Purchase> updated = purchases;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(billingResult, updated);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (Map.Entry<String, JSONObject> owned : OWNED.entrySet()) {
                if (skuType.equals(OWNED_TYPE.get(owned.getKey()))) {
                    purchases.add(toPurchase(owned.getValue()));
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final Purchase.PurchasesResult purchasesResult = queryPurchases(skuType);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final BillingResult billingResult;
        synchronized (OWNED) {
            billingResult = result(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                    : OWNED.remove(token) == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
            OWNED_TYPE.remove(token);
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(billingResult, token);
            }
        });
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            String original = json.toString();
            // The signature is only a Base64 SHA-256 digest of the json, not signed with the app's
            // key as Play signs it, so verifying it against the app's public key fails.
            String signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8")));
            return new Purchase(original, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
