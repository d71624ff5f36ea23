// Stand-in for the GDT (Tencent) ad SDK: there is no ad network here. See README.md.
package com.qq.e.comm.managers;

import android.content.Context;

/** initWithoutStart and start succeed. */
public class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (appId != null) {
            listener.onStartSuccess();
        } else {
            listener.onStartFailed(new IllegalStateException("initWithoutStart not called"));
        }
    }
}
