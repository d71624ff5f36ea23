// Stand-in for the GDT (Tencent) ad SDK: there is no ad network here. See README.md.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.util.AdError;

/** An interstitial that never loads: each load answers "no ad" later on the main thread. */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.i("AdStandIn", "GDT interstitial: no ad");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    /**
     * This shows nothing, whereas the SDK's show() displays a loaded interstitial.
     */
    public void show() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
