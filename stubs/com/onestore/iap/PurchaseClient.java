// Stand-in for the ONE store in-app purchase client (ONE store IAP SDK): login, purchase, query of
// paid-but-unconsumed purchases and consume, with results posted to the main thread. A purchase answers
// unpaid (user cancelled) unless a test calls setNextPurchasePaid(true) first; that makes only the next
// purchase paid.
package com.onestore.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<PurchaseData> purchases);
    }

    public interface QueryPurchasesListener {
        void onPurchasesResponse(int responseCode, List<PurchaseData> purchases);
    }

    public interface ConsumeListener {
        void onConsumeResponse(int responseCode, PurchaseData purchase);
    }

    public interface LoginListener {
        void onResponse(int responseCode);
    }

    private static boolean nextPurchasePaid;
    /** Paid and not yet consumed, kept store-side across clients. */
    private static final List<PurchaseData> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next launchPurchaseFlow is paid instead of cancelled. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** The store account is signed in. */
    public void launchLoginFlow(Activity activity, final LoginListener loginListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loginListener.onResponse(RESULT_OK);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        final List<PurchaseData> purchases = new ArrayList<>();
        if (paid) {
            PurchaseData purchase = new PurchaseData("ONESTORE." + System.currentTimeMillis(),
                    UUID.randomUUID().toString(), developerPayload);
            synchronized (owned) {
                owned.add(purchase);
            }
            purchases.add(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(paid ? RESULT_OK : RESULT_USER_CANCELED, paid ? purchases : null);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesListener queryListener) {
        final List<PurchaseData> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                queryListener.onPurchasesResponse(RESULT_OK, purchases);
            }
        });
    }

    public void consumeAsync(final PurchaseData purchase, final ConsumeListener consumeListener) {
        final boolean removed;
        synchronized (owned) {
            removed = owned.remove(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(removed ? RESULT_OK : RESULT_ITEM_NOT_OWNED, purchase);
            }
        });
    }
}
