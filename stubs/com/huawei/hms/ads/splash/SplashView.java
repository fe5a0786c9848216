// Stand-in for the HMS splash ad view (com.huawei.hms.ads.splash.SplashView). No ads are served:
// the view stays empty and every load reports "no ad" (3) to its listener, posted on the main
// looper as a real load answers later. A view destroyed before then reports nothing.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    private static final int ERROR_NO_AD = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
    }

    public void setSloganResId(int resId) {
    }

    public void setLogoResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    public void setAudioFocusType(int type) {
    }

    public void load(String adId, int orientation, AdParam adParam, final SplashAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_NO_AD);
            }
        });
    }

    public void pauseView() {
    }

    public void resumeView() {
    }

    public void destroyView() {
        handler.removeCallbacksAndMessages(null);
    }

    public static abstract class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
