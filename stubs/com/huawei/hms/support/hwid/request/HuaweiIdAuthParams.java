// Stand-in for the HMS account sign-in options (com.huawei.hms.support.hwid.request
// .HuaweiIdAuthParams). Sign-in is not rebuilt here, so there are no options to hold.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();
}
