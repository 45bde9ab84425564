package com.eltator.mobile.huawei;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * 接收华为账号登录结果
 */
public class SignInCenter {

    private static final SignInCenter INS = new SignInCenter();

    private SignInCenter() {
    }

    public static SignInCenter get() {
        return INS;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
    }
}
