// Stand-in for the CSJ (Pangle) ad SDK: there is no ad network here. See README.md.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A loaded splash ad; the stand-in never loads one. */
public interface CSJSplashAd {
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();

    MediationManager getMediationManager();
}
