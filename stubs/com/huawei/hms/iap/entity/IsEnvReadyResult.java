// Stand-in for HMS Core IAP's com.huawei.hms.iap.entity.IsEnvReadyResult.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
