/*
 * Runs at process start. It initializes and starts both ad SDKs only if the user has already
 * accepted the agreement. On a first launch that flag is still false, so StartPageActivity starts
 * the SDKs after the user agrees.
 */
package com.alvotia.qianming;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;

public class MyApplication extends Application {

    public static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        SharedPreferences prefs;
        prefs = getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
        // This preferences file and key must match the ones StartPageActivity writes, or the SDKs
        // are never started on later launches.
        if(prefs.getBoolean("Is_Agree_Agreement", false)){
            GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailed(Exception e) {

                }
            });

            TTAdSdk.init(getApplicationContext(), new TTAdConfig.Builder()
                    .appId("YOUR_CSJ_APP_ID")
                    .appName("艺术签名")
                    .build());

            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {

                }
                @Override
                public void fail(int code, String msg) {

                }
            });
        }

    }
}
