// Stand-in for the GDT (Tencent) ad SDK: there is no ad network here. See README.md.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** A splash ad that never loads: fetchAdOnly answers "no ad" later on the main thread. */
public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        Log.i("AdStandIn", "GDT splash: no ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }

    /**
     * This adds nothing to the container; the SDK's showAd displays the fetched ad there.
     */
    public void showAd(ViewGroup container) {
    }
}
