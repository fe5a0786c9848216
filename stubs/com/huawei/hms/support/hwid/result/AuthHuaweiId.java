// Stand-in for the HMS signed-in account (com.huawei.hms.support.hwid.result.AuthHuaweiId): the
// account a sign-in screen hands back in its result intent.
package com.huawei.hms.support.hwid.result;

import java.io.Serializable;

public class AuthHuaweiId implements Serializable {
    private final String displayName;
    private final String authorizationCode;

    public AuthHuaweiId(String displayName, String authorizationCode) {
        this.displayName = displayName;
        this.authorizationCode = authorizationCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
