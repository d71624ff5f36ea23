/*
 * Shows a splash ad through SplashAD and opens MainActivity only while the activity is in the
 * foreground. The ad is fetched in onCreate and shown in onADLoaded. readyToJump is cleared by
 * onPause and set by onResume, so a dismissal or skip while paused is deferred to the next resume.
 * With no ad, the jump waits out the rest of a 3 s minimum measured from the fetch.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashActivity_gdt extends Activity implements SplashADListener {
    // 控制当前开屏页面是否可以跳转到主页面
    public boolean readyToJump = false;

    private String posId = "YOUR_GDT_SPLASH_POS_ID";
    private SplashAD splashAd;
    private ViewGroup adContainer;
    private TextView skipText;
    private ImageView logoView;
    private int timeoutMs = 3000;
    /**
     * Set by fetchSplashAd and read by onNoAD to measure how long the fetch took.
     */
    private long startTime = 0;
    private Handler handler = new Handler( Looper.getMainLooper() ); // 主线程Handler

    private void fetchSplashAd(Activity activity, ViewGroup adContainer, String posId, SplashADListener adListener, int fetchDelay) {
        startTime = System.currentTimeMillis();

        splashAd = new SplashAD(activity, posId, adListener, fetchDelay);
        splashAd.fetchAdOnly();
    }

    private String getPosId() {
        return posId;
    }

    @Override
    public void onADDismissed() {
        jumpToMain();
    }

    @Override
    public void onNoAD(final AdError error) {
        long elapsed = System.currentTimeMillis() - startTime;
        // Example: no ad after 1200 ms waits another 1800 ms; after 4000 ms it jumps at once.
        long finalDelay = elapsed > timeoutMs ? 0 : timeoutMs - elapsed;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity_gdt.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, finalDelay);
    }

    @Override
    public void onADPresent() {
        logoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to whole seconds. Example: 2600 ms shows 3.
        skipText.setText(String.format("跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {

    }


    @Override
    public void onADLoaded(long expireTimestamp) {
        splashAd.showAd(adContainer);
    }

    /**
     * 可以跳转时进入主页，否则标记为下次可跳转
     */
    private void jumpToMain() {
        // Jumps only if the activity has resumed since its last pause. Otherwise it sets the flag,
        // and onResume then sees it set and jumps.
        if (readyToJump) {
            startActivity(new Intent(SplashActivity_gdt.this, MainActivity.class));
            finish();
        } else {
            readyToJump = true;
        }
    }


    /**
     * An empty result array counts as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_gdt);

        adContainer = this.findViewById(R.id.splash_container);
        skipText = this.findViewById(R.id.skip_view);
        logoView = this.findViewById(R.id.app_logo);


        boolean needLogo = this.getIntent().getBooleanExtra("need_logo", true);
        if (!needLogo) {
            logoView.setVisibility(View.GONE);
        }

        findViewById(R.id.auto_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });


        fetchSplashAd(this, adContainer, posId, this, 0);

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            fetchSplashAd(this, adContainer, posId, this, 0);
        } else {
            fetchSplashAd(this, adContainer, getPosId(), this, 0);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume finds the flag false and only sets it. A later resume after a deferred
        // dismissal jumps.
        if (readyToJump) {
            this.jumpToMain();
        }
        readyToJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a dismissal during the pause defers the jump rather than starting
        // MainActivity in the background.
        readyToJump = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending onNoAD jump.
        handler.removeCallbacksAndMessages(null);
    }
}
