// Stand-in for HMS Core account kit's com.huawei.hms.support.account.AccountAuthManager.
// Test switch: nextStatusCode, the status of the next HUAWEI ID sign-in and of the game player lookup
// (0 = success, e.g. 2012 = user cancelled).
package com.huawei.hms.support.account;

import android.app.Activity;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    public static int nextStatusCode = 0;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity, params);
    }
}
