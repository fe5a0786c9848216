// Stand-in for the HMS account entry point (com.huawei.hms.support.hwid.HuaweiIdAuthManager).
// There is no real sign-in: the sign-in intent goes to a screen nothing serves, and its result
// is whatever intent comes back, signed in only if it carries an account under EXTRA_ACCOUNT.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    public static final String EXTRA_ACCOUNT = "HUAWEIID";
    /** HMS's status code for a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 2012;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService() {
            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN);
            }
        };
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Object account = data == null ? null : data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account instanceof AuthHuaweiId) {
            return Tasks.fromResult((AuthHuaweiId) account);
        }
        return Tasks.fromException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
