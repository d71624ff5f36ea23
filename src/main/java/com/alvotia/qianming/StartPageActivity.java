/*
 * The first screen. It shows agreement links and agree or disagree buttons until the user agrees,
 * and stores that choice in "user_info_xz". Agreeing starts both ad SDKs here, because
 * MyApplication only does so on later launches, then opens SplashActivity_csj after 500 ms. If the
 * user has already agreed, the agreement views are hidden and the splash opens at once.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Calendar;

public class StartPageActivity extends Activity {
    private SharedPreferences prefs;
    boolean agreed = false;
    private Button startButton;

    /**
     * Posted to the main Looper. Before a fixed cutoff time it clears both StartupFlags, then
     * always opens SplashActivity_csj and finishes.
     */
    private void scheduleSplash(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Calendar cal = Calendar.getInstance();//使用日历类
                // clear zeroes every field, time of day included, so the cutoff is local midnight
                // at the start of the set day.
                cal.clear();
                cal.set(2025, Calendar.APRIL, 5);
                long timeEndAD = cal.getTimeInMillis();
                // After the cutoff these static flags keep their defaults, and they return to
                // those defaults on every process start.
                if(System.currentTimeMillis() < timeEndAD) {//截止日期之前关闭广告
                    StartupFlags.adsEnabled = false;
                    StartupFlags.splashEnabled = false;
                }
                intent.setClass(StartPageActivity.this, SplashActivity_csj.class);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }

    /**
     * Both start callbacks are empty, so an SDK start failure is ignored and startup continues.
     */
    public void initAdSdks() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        prefs = getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);

        startButton = findViewById(R.id.start_button);
        startButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.button_yhxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.setClass(StartPageActivity.this,
                        AgreementActivityFwXieyi.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.button_yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.setClass(StartPageActivity.this,
                        AgreementActivityYsZhengce.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap only: a second one would start the SDKs and the splash again.
                v.setEnabled(false);
                //保存已同意协议
                prefs.edit().putBoolean("Is_Agree_Agreement", true).apply();
                initAdSdks();
                // Even with 0 delay, the jump is posted and runs only after onCreate returns.
                scheduleSplash(500);
            }
        });
        findViewById(R.id.disagree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹框
                AlertDialog alertDialog = new AlertDialog.Builder(StartPageActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("请您先同意相关协议和隐私政策再继续使用")
                        .setMessage("若您不同意本隐私政策，很遗憾我们将无法为您提供服务")
                        .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .setNegativeButton("下一步", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();//创建按钮

                alertDialog.show();//显示
            }
        });
        // Read on every creation, so a stored agreement skips the agreement screen.
        agreed = prefs.getBoolean("Is_Agree_Agreement", false);
        if (agreed) {
            findViewById(R.id.layoutTextAndButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.agreement_hint).setVisibility(View.INVISIBLE);
            findViewById(R.id.agreement_links).setVisibility(View.INVISIBLE);
            scheduleSplash(0);
        }
        else{
            findViewById(R.id.layoutTextAndButton).setVisibility(View.VISIBLE);
            findViewById(R.id.agreement_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.agreement_links).setVisibility(View.VISIBLE);

        }
    }
}
