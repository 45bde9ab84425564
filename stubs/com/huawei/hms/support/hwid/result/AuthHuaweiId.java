// Stand-in for HMS Core's com.huawei.hms.support.hwid.result.AuthHuaweiId (the signed-in account).
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
}
