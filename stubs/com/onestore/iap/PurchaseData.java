// Stand-in for the ONE store IAP SDK's purchase record (PurchaseData): a paid in-app purchase.
package com.onestore.iap;

public class PurchaseData {
    private final String purchaseId;
    private final String purchaseToken;
    private final String developerPayload;

    PurchaseData(String purchaseId, String purchaseToken, String developerPayload) {
        this.purchaseId = purchaseId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
