// Stand-in for the HMS banner ad view (com.huawei.hms.ads.banner.BannerView). No ads are served:
// the banner stays an empty frame.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
    }

    public void loadAd(AdParam adParam) {
    }
}
