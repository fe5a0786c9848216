// Stand-in for the HMS account service (com.huawei.hms.support.hwid.service.HuaweiIdAuthService):
// gives the intent of the sign-in screen. Nothing serves that screen here.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public interface HuaweiIdAuthService {
    Intent getSignInIntent();
}
