// Stand-in for HMS Core account kit's com.huawei.hms.support.account.request.AccountAuthParams.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    protected AccountAuthParams() {
    }
}
