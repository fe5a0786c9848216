// Stand-in for the HMS ads SDK set-up (com.huawei.openalliance.ad.inter.HiAd). No ads are served;
// it only remembers whether the app allowed user info (after the user's consent).
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static HiAd instance;
    private boolean userInfoEnabled;

    public static synchronized HiAd getInstance(Context context) {
        if (instance == null) {
            instance = new HiAd();
        }
        return instance;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }

    public void initLog(boolean enable, int level) {
    }

    /** Test hook. */
    public boolean isUserInfoEnabled() {
        return userInfoEnabled;
    }
}
