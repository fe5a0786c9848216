// Stand-in for the HMS account sign-in options builder (com.huawei.hms.support.hwid.request
// .HuaweiIdAuthParamsHelper): gives back the options it was made from.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public HuaweiIdAuthParams createParams() {
        return params;
    }
}
