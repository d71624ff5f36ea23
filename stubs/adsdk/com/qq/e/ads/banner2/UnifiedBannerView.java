// Stand-in for the GDT (Tencent) ad SDK: there is no ad network here. See README.md.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/** An empty banner view; each load answers "no ad" later on the main thread. */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * This does nothing here; in the GDT SDK it sets the banner's automatic refresh interval in
     * seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        Log.i("AdStandIn", "GDT banner: no ad");
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
