// Stand-in for the HMS IAP environment check result (com.huawei.hms.iap.entity.IsEnvReadyResult):
// its success alone says the store can be used.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
