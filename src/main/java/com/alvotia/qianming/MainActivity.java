/*
 * Home screen where the user enters a name, picks one of seven signature styles and moves on to
 * the signing screen. The name and the chosen style number persist in the user_info_xz
 * preferences. Each onCreate starts a background update check whose result comes back through
 * UiHandler. It then uses the static launchCount cycle to decide whether this visit loads a
 * full-screen video ad, an interstitial ad or a permission request, and it loads a banner ad every
 * time. Other screens are opened by starting them and finishing this activity. FeedbackActivity
 * returns by starting a new instance, so onCreate runs again.
 */
package com.alvotia.qianming;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, UnifiedInterstitialADListener,
        UnifiedBannerADListener {


    /**
     * Opened in onCreate. Holds the first-run time, the username, the selected style number and
     * the time of the last permission request.
     */
    private SharedPreferences prefs;


    /**
     * Set by the load or cache callback; read by showFullScreenVideo and onDestroy.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTAdNative.FullScreenVideoAdListener fullScreenLoadListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenInteractionListener;

    /**
     * The seven style icons. selectType clears all of them before highlighting one, so all must be
     * bound before it first runs.
     */
    private ImageView typeIcon1;
    private ImageView typeIcon2;
    private ImageView typeIcon3;
    private ImageView typeIcon4;
    private ImageView typeIcon5;
    private ImageView typeIcon6;
    private ImageView typeIcon7;

    private ImageView selectedPreview;
    private String username = "";
    private String type = "";
    /**
     * Style number read from the type_NewId preference; it defaults to 1 when nothing is stored.
     */
    private int typeId = 1;
    private String spareText1 = "";
    private String spareText2 = "";
    private String spareText3 = "";
    private String spareText4 = "";
    private String spareText5 = "";
    /**
     * Static, so it counts onCreate runs across activity instances within one process and starts
     * again from 0 in a new process. onCreate keeps it within 1 to 9.
     */
    public static int launchCount = 0;
    /**
     * Static so that UiHandler, which holds the activity only weakly, can still reach it when the
     * update result arrives.
     */
    private static AppUpdater updateChecker;
    private Thread loadThread;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * update thread are handled on the main thread.
     */
    private UiHandler messageHandler = new UiHandler(this);

    /**
     * Holding the activity weakly keeps a queued message from keeping a finished activity in
     * memory. Messages that arrive after the activity is collected are dropped.
     */
    static class UiHandler extends Handler {

        WeakReference<MainActivity> activityRef;

        UiHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Message code 0 carries the non-empty update text posted by the thread started in
            // onCreate.
            if (msg.what == 0)
                updateChecker.onUpdateInfoReceived((String) msg.obj);
        }

    }

    /**
     * Returns whether the active network reports itself available, and false when there is no
     * active network. Only when prompt is true and no network is available does it show a dialog
     * that can open Wi-Fi settings.
     */
    private boolean checkNetwork(boolean prompt) {
        boolean isAvailable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            isAvailable = connectivityManager.getActiveNetworkInfo().isAvailable();
        }

        if (!isAvailable && prompt == true) {
            new AlertDialog.Builder(MainActivity.this).setTitle("无网络连接").setMessage("是否设置网络").setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 跳转至 "无线网络设置" 页面
                            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(wifiSettingsIntent);
                        }
                    })
                    .setNeutralButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
        }
        return isAvailable;
    }

    /**
     * Sends every entry of the list in one requestPermissions call under code 1024, which
     * onRequestPermissionsResult matches on. With the list empty, no request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        List<String> permissions = new ArrayList<>();

        if (permissions.size() != 0) {
            String[] permissionsArray = new String[permissions.size()];
            permissions.toArray(permissionsArray);
            requestPermissions(permissionsArray, 1024);// 请求授权
        }
    }

    /**
     * An empty results array counts as all granted.
     */
    private boolean allPermissionsGranted(int[] results) {// 判断是否用户同意了这些权限
        // Stops at the first denied result. For example, GRANTED, DENIED, GRANTED returns false
        // after two checks.
        boolean permittedAll = true;
        for (int result : results) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permittedAll = false;
                break;
            }
        }
        return permittedAll;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The settings dialog appears for any request code other than 1024, and also when any
        // result for 1024 is denied.
        if (requestCode != 1024 || !allPermissionsGranted(grantResults)) {
            new AlertDialog.Builder(this).setTitle("权限不足").setMessage("为了应用的正常使用，请打开所需要的权限!").setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // 跳转到应用设置界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: Uri points ACTION_APPLICATION_DETAILS_SETTINGS at this
                        // app's own settings page.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }).show();
        }

    }

    /**
     * Builds both listener objects anew on every call. loadFullScreenVideo relies on this running
     * first so the load listener is non-null when handed to the SDK.
     */
    private void initAdCallbacks() {

        fullScreenLoadListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("TAG-MainActivityLOG", "InterstitialFull onError code = " + code + " msg = " + message);
                // A failed video load falls back to the interstitial path, which does nothing
                // unless StartupFlags.adsEnabled is set.
                MainActivity.this.loadInterstitialAd();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.e("TAG-MainActivityLOG", "InterstitialFull onFullScreenVideoLoaded 000");
                fullScreenVideoAd = ad;
                // A loaded ad is shown at once rather than after the cached callback.
                MainActivity.this.showFullScreenVideo();
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e("TAG-MainActivityLOG", "InterstitialFull onFullScreenVideoCached 001");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.e("TAG-MainActivityLOG", "InterstitialFull onFullScreenVideoCached 002");
                // Only stores the ad; showing is driven by onFullScreenVideoAdLoad.
                fullScreenVideoAd = ad;
            }
        };
        // Every interaction callback is empty, so closing or skipping the video leaves this screen
        // as it was.
        fullScreenInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };
    }

    private void loadFullScreenVideo() {

        AdSlot adSlot = new AdSlot.Builder().setCodeId("955171584").setOrientation(TTAdConstant.VERTICAL).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(MainActivity.this);
        // Must come before the load call, because this is what assigns fullScreenLoadListener.
        initAdCallbacks();
        adNative.loadFullScreenVideoAd(adSlot, fullScreenLoadListener);
    }

    private void showFullScreenVideo() {
        // Guards against a call made before any ad has been loaded or cached.
        if (fullScreenVideoAd == null) {
            return;
        }
        // The listener is attached before showing so that callbacks during playback reach it.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenInteractionListener);
        fullScreenVideoAd.showFullScreenVideoAd(MainActivity.this);

    }

    private UnifiedInterstitialAD interstitialAd;

    /**
     * Creates the interstitial once and reuses it on later calls. This activity is its listener,
     * and onADReceive displays it once it has loaded.
     */
    public void loadInterstitialAd() {
        if (!StartupFlags.adsEnabled) return;
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(this, "8028416090625447", this);
        }
        interstitialAd.loadAD();
    }

    public void loadFullScreenVideoIfEnabled() {
        // Gated by StartupFlags.splashEnabled, which is separate from the adsEnabled flag that
        // gates the interstitial.
        if (!StartupFlags.splashEnabled) return;
        loadFullScreenVideo();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADReceive() {
        // loadAD alone displays nothing; the ad appears only here, after it is received and
        // reports itself valid.
        if (interstitialAd != null && interstitialAd.isValid()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADOpened() {
    }

    UnifiedBannerView bannerView;
    ViewGroup bannerContainer;

    /**
     * Replaces any earlier banner. The old view is destroyed, the container is emptied and the new
     * view is added, so bannerContainer holds one banner at a time. A refresh value of 30 is
     * passed to the SDK.
     */
    public void loadBannerAd() {
        bannerContainer = this.findViewById(R.id.bannerContainer);
        if (this.bannerView != null) {
            bannerView.destroy();
        }
        String posID = "6088915000420308";
        this.bannerView = new UnifiedBannerView(this, posID, this);
        this.bannerView.setRefresh(30);
        /* 发起广告请求，收到广告数据后会展示数据 */
        bannerContainer.removeAllViews();
        bannerContainer.addView(this.bannerView);
        this.bannerView.loadAD();
    }

    @Override
    public void onRenderFail() {
    }

    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onVideoCached() {
    }

    /**
     * Clears all seven highlights, then highlights the chosen icon, sets the matching preview and
     * stores the number under type_NewId. A number outside 1 to 7, such as 9, leaves every icon
     * cleared and the preview unchanged but is still stored. onCreate passes it back here on the
     * next run.
     */
    public void selectType(int typeSelect) {

        typeIcon1.setBackgroundResource(R.drawable.transparent_square);
        typeIcon2.setBackgroundResource(R.drawable.transparent_square);
        typeIcon3.setBackgroundResource(R.drawable.transparent_square);
        typeIcon4.setBackgroundResource(R.drawable.transparent_square);
        typeIcon5.setBackgroundResource(R.drawable.transparent_square);
        typeIcon6.setBackgroundResource(R.drawable.transparent_square);
        typeIcon7.setBackgroundResource(R.drawable.transparent_square);

        switch (typeSelect) {
            case 1:
                typeIcon1.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_1);
                break;

            case 2:
                typeIcon2.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_2);
                break;
            case 3:
                typeIcon3.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_3);
                break;
            case 4:
                typeIcon4.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_4);
                break;
            case 5:
                typeIcon5.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_5);
                break;
            case 6:
                typeIcon6.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_6);
                break;
            case 7:
                typeIcon7.setBackgroundResource(R.drawable.transparent_square1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_7);
                break;

        }

        // apply writes to disk in the background, but the new value is visible to later reads in
        // this process immediately.
        prefs.edit().putInt("type_NewId", typeSelect).apply();
    }

    @Override
    public void onClick(View v) {
        // Maps each icon's view id to its style number; clicks on any other view do nothing.
        switch (v.getId()) {

            case R.id.ImageViewTypeIcon1:
                selectType(1);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_1);
                break;
            case R.id.ImageViewTypeIcon2:
                selectType(2);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_2);
                break;
            case R.id.ImageViewTypeIcon3:
                selectType(3);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_3);
                break;
            case R.id.ImageViewTypeIcon4:
                selectType(4);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_4);
                break;
            case R.id.ImageViewTypeIcon5:
                selectType(5);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_5);
                break;
            case R.id.ImageViewTypeIcon6:
                selectType(6);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_6);
                break;
            case R.id.ImageViewTypeIcon7:
                selectType(7);
                selectedPreview.setImageResource(R.drawable.btn_prviewshow_7);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        prefs = getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
        String firstTimeRun = prefs.getString("firsttime", "");
        // firsttime is written once, as a millisecond timestamp string, when the key is still
        // empty, and is reused on every later run.
        if (firstTimeRun.equals("")) {
            firstTimeRun = String.valueOf(System.currentTimeMillis());
            prefs.edit().putString("firsttime", firstTimeRun).apply();
        }

        String ThisTimeRun = String.valueOf(System.currentTimeMillis());

        // The update check runs only when a network is available. Passing false skips the
        // no-network dialog here.
        if (checkNetwork(false)) {
            // 检查更新的线程
            updateChecker = new AppUpdater(MainActivity.this);
            int APPVERSION = updateChecker.getVersionCode(MainActivity.this);
            // Sends the first-run and this-run millisecond timestamps and the installed version
            // code as query parameters.
            updateChecker.updateInfoUrl = "https://m.app-host.example/yishuqianming-use360/update.php?firsttime=" + firstTimeRun + "&thistime=" + ThisTimeRun + "&appversion=" + APPVERSION;
            Runnable loadRunnable = new Runnable() {
                public void run() {
                    // Runs off the main thread. An empty result posts nothing, so
                    // onUpdateInfoReceived only ever receives non-empty text.
                    String updateMessage = updateChecker.fetchUpdateInfo();
                    if (updateMessage.length() != 0)
                        messageHandler.obtainMessage(0, updateMessage).sendToTarget();
                }
            };

            // A new activity instance starts with loadThread null, so each onCreate that has a
            // network starts one fresh thread.
            if (loadThread == null)
                loadThread = new Thread(loadRunnable);
            loadThread.start();

        }

        final TextView usernameView = findViewById(R.id.editTextUserName);
        ImageButton btnConfirmSetting = findViewById(R.id.btnConfirmSetting);

        // 用于计算输入框右侧清除区域的宽度
        final Drawable clearDrawable;
        // getDrawable with a theme argument exists from API 21; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clearDrawable = getResources().getDrawable(R.drawable.btn_blue, this.getTheme());
        } else {
            clearDrawable = getResources().getDrawable(R.drawable.btn_blue);
        }

        this.typeIcon1 = findViewById(R.id.ImageViewTypeIcon1);
        this.typeIcon2 = findViewById(R.id.ImageViewTypeIcon2);
        this.typeIcon3 = findViewById(R.id.ImageViewTypeIcon3);
        this.typeIcon4 = findViewById(R.id.ImageViewTypeIcon4);
        this.typeIcon5 = findViewById(R.id.ImageViewTypeIcon5);
        this.typeIcon6 = findViewById(R.id.ImageViewTypeIcon6);
        this.typeIcon7 = findViewById(R.id.ImageViewTypeIcon7);

        this.selectedPreview = findViewById(R.id.selectedPreview);

        username = prefs.getString("username", "");
        usernameView.setText(username);

        type = prefs.getString("type", "2131231171");
        typeId = prefs.getInt("type_NewId", 1);
        // A stored value of 0 or less skips selectType and leaves the icons as the layout draws
        // them. When nothing is stored, the default 1 selects the first style.
        if (typeId > 0) {
            selectType(typeId);
        }

        this.typeIcon1.setOnClickListener(this);
        this.typeIcon2.setOnClickListener(this);
        this.typeIcon3.setOnClickListener(this);

        this.typeIcon4.setOnClickListener(this);
        this.typeIcon5.setOnClickListener(this);
        this.typeIcon6.setOnClickListener(this);
        this.typeIcon7.setOnClickListener(this);

        btnConfirmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty, then a length of 2 to
                // 4 chars, then every character within U+4E00 to U+9FA5. For example, 张 fails the
                // length check, Anna passes length but fails the range check, and 张三 passes all
                // three.
                if ("".equals(usernameView.getText().toString())) {
                    Toast.makeText(MainActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (usernameView.getText().toString().length() < 2 || usernameView.getText().toString().length() > 4) {
                    Toast.makeText(MainActivity.this, "名字长度为2-4个汉字", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean isChinese = usernameView.getText().toString().matches("^[\u4E00-\u9FA5]+$");
                if (!isChinese) {
                    Toast.makeText(MainActivity.this, "名字为中文", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Saved before leaving so the next onCreate prefills the field with this name.
                prefs.edit().putString("username", usernameView.getText().toString()).apply();

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ShowSignActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        });

        // 点击输入框右侧区域时清空输入
        usernameView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float eventX = event.getX();
                final float eventY = event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The clear zone is a strip inside the right padding, as wide as the btn_blue
                    // drawable. With width 600, right padding 20 and drawable width 80, a release
                    // at any x above 500 clears the text.
                    if (eventX > usernameView.getWidth() - usernameView.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {

                        usernameView.setText("");

                    }
                }
                // Returning false lets the view handle the touch as usual, so focus and cursor
                // placement still happen.
                return false;
            }
        });

        Button btnAboutSoft = findViewById(R.id.btnAboutSoft);
        btnAboutSoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AgreementTwoActivity.class);
                startActivity(intent);
                // Because this activity finishes here, coming back depends on the opened screen
                // starting MainActivity again.
                MainActivity.this.finish();
            }
        });

        Button btnGexinghuaSetting = findViewById(R.id.btnGexinghuaSetting);
        btnGexinghuaSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, GexinghuaActivity.class);

                startActivity(intent);
                MainActivity.this.finish();
            }
        });


        Button btnFenxiang = findViewById(R.id.btnFenxiang);
        btnFenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null image path makes shareContent send plain text only.
                shareContent("我刚刚设计的艺术签名，还不错吧，嘿嘿 http://www.app-host.example", null);
            }
        });
        // 打开意见反馈画面

        Button btnViewSuggestion = findViewById(R.id.btnViewSuggestion);
        btnViewSuggestion.setVisibility(View.VISIBLE);
        btnViewSuggestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }

        });

        // Cycles through 1 to 9, since reaching 10 resets it to 1. Visits 1 and 4 try the video
        // ad, 7 the interstitial, and 2 and 5 the permission request. Visits 3, 6, 8 and 9 do none
        // of these.
        launchCount++;
        if (launchCount >= 10) launchCount = 1;

        Log.e("test---------", "---" + launchCount);

        if (launchCount == 1 || launchCount == 4) {
            loadFullScreenVideoIfEnabled();
        } else if (launchCount == 7) {
            loadInterstitialAd();
        } else if (launchCount == 2 || launchCount == 5) {
            // 距上次申请权限超过6小时才再次申请
            long timeRequestPermission = prefs.getLong("timeRequestPermission", 0);
            long ThisTime = System.currentTimeMillis();
            // 3600 * 6 * 1000 is 21,600,000 ms (six hours), which fits in an int before being
            // added to the long. A stored 0 on first use always passes, and the new time is saved
            // whether or not any permission was asked for.
            if (ThisTime > timeRequestPermission + 3600 * 6 * 1000) {
                requestRuntimePermissions();
                prefs.edit().putLong("timeRequestPermission", ThisTime).apply();
            }
        }

        // ======================================================
        // # 加载广告条
        // ======================================================
        this.loadBannerAd();

    }

    public void shareContent(String msg, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 只读
        File f;
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/*");
                // This authority must match the one declared for the FileProvider, or
                // getUriForFile throws IllegalArgumentException.
                Uri u = FileProvider.getUriForFile(MainActivity.this, "com.alvotia.qianming.fileproviderxingxing", f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapping the intent in createChooser shows the app picker on every share instead of
        // reusing a default app.
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id onOptionsItemSelected matches to finish the activity.
        menu.add(0, 0, 0, "退出");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 0:
                this.finish();
                return true;

            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad objects held by this instance. The video ad is released through its
        // mediation manager, and only when it has one.
        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null) {
            fullScreenVideoAd.getMediationManager().destroy();
        }
        if (bannerView != null) bannerView.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a three-button dialog: 差评 only shows a thank-you toast, 好评 opens this app's
        // store page, and 退出应用 finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(this).setTitle("确定退出艺术签名？").setNegativeButton("差评", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this, "谢谢您的建议,我们会不断改进的!", Toast.LENGTH_SHORT).show();
                }
            }).setNeutralButton("好评", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "对不起,您尚未安装应用市场!", Toast.LENGTH_SHORT).show();
                    }

                }
            }).setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MainActivity.this.finish();
                }
            }).show();
            // 由对话框决定是否退出，不交给系统的返回处理
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
