/*
 * Shows a splash ad through TTAdSdk, then opens MainActivity. Loading starts in onCreate with a 5
 * s timeout. Render success puts the ad view into the container, while load or render failure, ad
 * close and the skip button all lead to goToMain. If the activity was stopped and comes back,
 * MainActivity opens 3 s later instead.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class SplashActivity_csj extends Activity {
    private String codeId = "YOUR_CSJ_SPLASH_CODE_ID";//开屏广告位id
    private FrameLayout splashContainer;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set in onStop and never cleared, so every resume after the first stop schedules the delayed
     * jump.
     */
    private boolean stopped;
    private CSJSplashAd splashAd;
    private TTAdNative.CSJSplashAdListener loadListener;
    private CSJSplashAd.SplashAdListener adListener;

    /**
     * Emptying the container detaches the ad view before the activity finishes.
     */
    private void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        splashContainer.removeAllViews();
        finish();
    }



    /**
     * Must run before loadSplashAd hands loadListener to the SDK. adListener is built here too, so
     * it exists when render success attaches it.
     */
    private void initListeners(){

        loadListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                splashAd = ad;
                //设置SplashView的交互监听器
                ad.setSplashAdListener(adListener);
                View view = ad.getSplashView();
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise, so the SDK's view is detached first.
                removeFromParent(view);
                splashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                splashContainer.addView(view);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError csjAdError) {
                //渲染失败时直接跳转到主页面
                goToMain();
            }
        };

        adListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {

            }


            //开屏广告关闭后跳转到主页面
            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                goToMain();
            }
        };
    }
    private void loadSplashAd(){
        //创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        initListeners();
        // The SDK reports failure if no ad arrives within 5000 ms.
        adNative.loadSplashAd(adSlot, loadListener, 5000);
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_csj);

        splashContainer = findViewById(R.id.splash_container);//SplashView容器

        findViewById(R.id.auto_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        loadSplashAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending 3 s jump so it cannot start MainActivity after this activity is gone.
        handler.removeCallbacksAndMessages(null);

        if(splashAd!=null && splashAd.getMediationManager()!=null) {
            splashAd.getMediationManager().destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //开屏期间屏蔽返回键和Home键
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The first resume after onCreate has stopped false and schedules nothing.
        if(stopped) {
            //等待3s后跳转到主页面
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity_csj.this, MainActivity.class));
                    finish();
                }
            }, 3000);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
