// Stand-in for the HMS splash ad display callback (com.huawei.hms.ads.splash
// .SplashAdDisplayListener). No ad is ever shown here, so it is never called.
package com.huawei.hms.ads.splash;

public abstract class SplashAdDisplayListener {
    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
