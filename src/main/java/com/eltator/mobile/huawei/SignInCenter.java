/*
 * Eagerly created singleton that holds the latest Huawei account sign-in result.
 * updateAuthHuaweiId replaces that result and accepts null.
 */
package com.eltator.mobile.huawei;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * 保存华为账号登录结果
 */
public class SignInCenter {

    private static final SignInCenter INS = new SignInCenter();

    private AuthHuaweiId authHuaweiId;

    private SignInCenter() {
    }

    public static SignInCenter get() {
        return INS;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}
