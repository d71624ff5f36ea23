/*
 * Tests the signature screen. It checks how the stored name and style choose the characters,
 * fonts, title and flip animation, and how the logo timer is shared through static fields. It also
 * checks colour and background cycling kept in preferences, and save and share with their storage
 * notice, request codes 10 and 11, denial handling and Android 9 file output. sign() writes
 * username and type_NewId before starting the screen, because the screen reads both when it is
 * created. tapOnAndroid9WithStorage fakes an older device for one tap only.
 */
package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ShowSignActivityTest {
    /**
     * The only permission that the save and share requests may ask for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] CHARS = {R.id.charView1, R.id.charView2, R.id.charView3, R.id.charView4};
    private static final int[] ART = {R.id.artCharView1, R.id.artCharView2, R.id.artCharView3, R.id.artCharView4};
    /**
     * The nine text views that the colour button repaints: the four plain characters, the spaced
     * first character and the four art characters.
     */
    private static final int[] COLOURED = {R.id.charView1, R.id.charView2, R.id.charView3, R.id.charView4,
            R.id.artCharSpacedView, R.id.artCharView1, R.id.artCharView2, R.id.artCharView3, R.id.artCharView4};

    private static Activity sign(String name, int style) {
        prefs().edit().putString("username", name).putInt("type_NewId", style).commit();
        return start(ShowSignActivity.class);
    }

    /**
     * Returns the font family that Robolectric recorded for the view's typeface, which is the
     * asset path the screen loaded, such as fonts/type001.ttf.
     */
    private static String font(Activity sign, int id) {
        TextView view = sign.findViewById(id);
        return ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    private static int background(Activity sign) {
        ImageView view = sign.findViewById(R.id.backgroundView);
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Answers the storage permission request that the screen made with the given request code. */
    private static void answerStorageRequest(Activity sign, int requestCode, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(sign).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // A first result of granted also grants the permission in the shadow application, so later
        // permission checks agree. Passing no results mimics an interrupted request.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            shadowOf(sign.getApplication()).grantPermissions(STORAGE);
        }
        sign.onRequestPermissionsResult(requestCode, STORAGE, results);
        idle(0);
    }

    /** Taps with the permission held, on Android 9 with mounted storage laid out as on a phone. */
    private static void tapOnAndroid9WithStorage(Activity sign, int button) {
        // Marks the notice as already shown, so the tap goes straight to saving.
        prefs().edit().putBoolean("hasTip_STORAGE", true).commit();
        shadowOf(sign.getApplication()).grantPermissions(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Places the public directories under the storage root, where the Android 9 test then
        // looks for Pictures/123yishu.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of the storage it saw first; each test has storage of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to P by reflection so the file-based path runs. The finally block
        // restores the real level even if the tap throws, so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tap(sign, button);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void nameIsDrawnInTheChosenStyleUnderALogoThatHidesAfter3_5s() throws Exception {
        prefs().edit().putString("username", "王小明").putInt("type_NewId", 1).commit();
        Activity home = start(MainActivity.class);
        tap(home, R.id.btnConfirmSetting);
        Activity sign = next(home, ShowSignActivity.class);
        assertEquals("王小明:飘逸签", text(sign, R.id.signTitleView));
        String[] chars = {"王", "小", "明", ""};
        for (int i = 0; i < 4; i++) {
            assertEquals(chars[i], text(sign, CHARS[i]));
        }
        assertEquals("fonts/type001.ttf", font(sign, R.id.charView3));

        View logo = sign.findViewById(R.id.splashLayout);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The hide is driven by a java.util.Timer thread, which runs on real time. The test
        // therefore sleeps 3.6 s to cover the 3.5 s delay, then runs the looper so any work the
        // timer posted takes effect.
        Thread.sleep(3600);
        idle(0);
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void aNewSignScreenCancelsTheLastLogoTimerAndAClosedOneLetsGoOfItsOwn() {
        // timer and splashLayout are static. Each new screen cancels the previous timer, and
        // destroying an older screen leaves the newer screen's logo in place. Destroying the
        // screen that holds them clears splashLayout and cancels its timer.
        Timer earlier = ReflectionHelpers.getStaticField(ShowSignActivity.class, "timer");
        ActivityController<ShowSignActivity> first = Robolectric.buildActivity(ShowSignActivity.class).setup();
        assertCancelled(earlier);
        Timer firstTimer = ReflectionHelpers.getStaticField(ShowSignActivity.class, "timer");
        ActivityController<ShowSignActivity> second = Robolectric.buildActivity(ShowSignActivity.class).setup();
        assertCancelled(firstTimer);
        first.destroy(); // closed after the newer screen opened: the newer one keeps its logo and timer
        View logo = second.get().findViewById(R.id.splashLayout);
        assertSame(logo, ReflectionHelpers.getStaticField(ShowSignActivity.class, "splashLayout"));
        Timer secondTimer = ReflectionHelpers.getStaticField(ShowSignActivity.class, "timer");
        second.destroy();
        assertNull(ReflectionHelpers.getStaticField(ShowSignActivity.class, "splashLayout"));
        assertCancelled(secondTimer);
    }

    private static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so a successful
        // schedule means the timer is still live.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60_000);
            fail("the timer is still live");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void eachOfTheSevenStylesHasItsNameAndFont() {
        String[] names = {"飘逸签", "艺术签", "商务签", "花体签", "连笔签", "反体签", "漫体签"};
        String[] fonts = {"type001.ttf", "type002_001.dat.ttf", "type003.ttf", "type004.ttf", "type005_001.dat.ttf",
                "type006_2.ttf", "type007.ttf"};
        for (int style = 1; style <= 7; style++) {
            Activity sign = sign("欧阳小明", style);
            assertEquals("欧阳小明:" + names[style - 1], text(sign, R.id.signTitleView));
            // names and fonts are indexed by style - 1. Style 2 puts the characters in the art
            // views instead of charView1, and only style 6 gets a Flip3DAnimation.
            int first = style == 2 ? R.id.artCharView1 : R.id.charView1;
            assertEquals("欧", text(sign, first));
            assertEquals("fonts/" + fonts[style - 1], font(sign, first));
            View signLayout = sign.findViewById(R.id.signLayout);
            assertEquals("flipped: style " + style, style == 6, signLayout.getAnimation() instanceof Flip3DAnimation);
        }
    }

    @Test
    public void styles2And5TakeTheirPartFontsByPosition() {
        // Each name is paired with the font part used for each character: two characters take
        // parts 1 and 3, three take 1, 2, 3, and four take 1, 2, 2, 3. For 欧阳小明 in style 5, the
        // second character therefore uses fonts/type005_002.dat.ttf.
        String[][] partsByName = {{"王明", "13"}, {"王小明", "123"}, {"欧阳小明", "1223"}};
        for (int style : new int[] {2, 5}) {
            for (String[] name : partsByName) {
                Activity sign = sign(name[0], style);
                int[] views = style == 2 ? ART : CHARS;
                for (int i = 0; i < name[0].length(); i++) {
                    assertEquals(name[0].substring(i, i + 1), text(sign, views[i]));
                    String part = "fonts/type00" + style + "_00" + name[1].charAt(i) + ".dat.ttf";
                    assertEquals(name[0] + " style " + style + " char " + i, part, font(sign, views[i]));
                }
                if (style == 2) {
                    // Style 2 also shows the first character followed by five spaces in the spaced
                    // view, always in part 1, and leaves charView1 empty.
                    assertEquals(name[0].charAt(0) + "     ", text(sign, R.id.artCharSpacedView));
                    assertEquals("fonts/type002_001.dat.ttf", font(sign, R.id.artCharSpacedView));
                    assertEquals("", text(sign, R.id.charView1));
                }
            }
        }
    }

    @Test
    public void changeColourRecoloursAllNineViewsAndIsRestored() {
        Activity sign = sign("王小明", 2);
        // Red is the colour before any is stored. The button stores the new colour as a decimal
        // string under textColor, and a new screen reads it back.
        assertEquals(Color.RED, ((TextView) sign.findViewById(R.id.charView1)).getCurrentTextColor());
        tap(sign, R.id.changeColorButton);
        int colour = Integer.parseInt(prefs().getString("textColor", ""));
        for (int id : COLOURED) {
            assertEquals(colour, ((TextView) sign.findViewById(id)).getCurrentTextColor());
        }
        Activity again = sign("王小明", 2);
        assertEquals(colour, ((TextView) again.findViewById(R.id.artCharView4)).getCurrentTextColor());
    }

    @Test
    public void changeBackgroundStepsThroughEveryBackgroundAndWraps() {
        Activity sign = sign("王小明", 1);
        // The button steps through a contiguous range of drawable ids and wraps from the last back
        // to the first. Each step is stored as a string under bgRecId.
        assertEquals(2131165276, background(sign));
        tap(sign, R.id.changeBackgroundButton);
        assertEquals("2131165277", prefs().getString("bgRecId", ""));
        assertEquals(2131165277, background(sign("王小明", 1)));
        for (int id = 2131165278; id <= 2131165348; id++) {
            tap(sign, R.id.changeBackgroundButton);
            assertEquals(id, background(sign));
        }
        tap(sign, R.id.changeBackgroundButton);
        assertEquals(2131165276, background(sign));
        assertEquals("2131165276", prefs().getString("bgRecId", ""));

        prefs().edit().putString("bgRecId", "" + R.drawable.btn_blue).commit(); // saved by a build with other ids
        // A stored id outside that range falls back to the first background.
        assertEquals(2131165276, background(sign("王小明", 1)));
    }

    @Test
    public void saveShowsTheNoticeOnceAsksForStorageAndSavesToTheMediaStore() {
        Activity sign = sign("王小明", 1);
        // The first save shows the notice, and its positive button stores hasTip_STORAGE and
        // requests storage with code 10. Once the permission is granted, a PNG is inserted through
        // the MediaStore.
        tap(sign, R.id.buttonSave);
        assertEquals("为了保存签名,需要存储权限以保存签名图片", message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // 获取权限
        assertTrue(prefs().getBoolean("hasTip_STORAGE", false));
        answerStorageRequest(sign, 10, PackageManager.PERMISSION_GRANTED);
        assertEquals("已成功保存到手机相册!", message(dialog()));
        ContentValues image = shadowOf(sign.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", image.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));

        tap(sign, R.id.buttonSave); // the notice is not shown again, and the permission is held
        // getInsertStatements records every ContentResolver insert, so a count of 2 means the
        // second tap saved again without a notice or a request.
        assertEquals(2, shadowOf(sign.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void beforeAndroid10TheImageGoesToPictures123yishuAndCanBeViewed() throws Exception {
        Activity sign = sign("王小明", 1);
        tapOnAndroid9WithStorage(sign, R.id.buttonSave);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "123yishu").listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // Bytes 1 to 3 of a PNG file spell PNG, which confirms the saved file is a PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        AlertDialog done = dialog();
        assertEquals("已成功保存到存储卡/123yishu/, 是否立即查看?", message(done));
        press(done, AlertDialog.BUTTON_POSITIVE); // 查看
        Intent view = shadowOf(sign).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries a content URI from the app's FileProvider rather than a file
        // path.
        assertEquals("com.alvotia.qianming.fileproviderxingxing", view.getData().getAuthority());
    }

    @Test
    public void deniedStorageToastsAndOffersTheAppSettings() {
        Activity sign = sign("王小明", 1);
        // With the notice already marked as shown, the storage request comes at once.
        prefs().edit().putBoolean("hasTip_STORAGE", true).commit();
        tap(sign, R.id.buttonSave);
        answerStorageRequest(sign, 10, PackageManager.PERMISSION_DENIED);
        assertEquals("请允许存储权限，才能保存图片!", toast());
        assertEquals("权限不足", title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // 设置权限
        Intent settings = shadowOf(sign).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.alvotia.qianming"), settings.getData());

        tap(sign, R.id.buttonShare);
        answerStorageRequest(sign, 11); // an interrupted request counts as denied
        // Share uses request code 11 and a toast of its own.
        assertEquals("请允许存储权限，才能分享图片!", toast());

        // Once the system says a rationale should be shown, save opens an explaining dialog
        // instead of requesting. The last request is therefore still share's code 11.
        shadowOf(sign.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        tap(sign, R.id.buttonSave);
        assertEquals("请允许存储权限，才能保存签名图片!", message(dialog()));
        assertEquals(11, shadowOf(sign).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareSavesTheImageAndOffersItWithTheText() {
        Activity sign = sign("王小明", 1);
        // Share requests storage with code 11, saves the image once (one insert), and then offers
        // it as EXTRA_STREAM in a chooser with the same message text.
        tap(sign, R.id.buttonShare);
        assertEquals("为了分享签名,需要存储权限以保存签名图片并分享", message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        answerStorageRequest(sign, 11, PackageManager.PERMISSION_GRANTED);
        Intent chooser = shadowOf(sign).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我刚刚设计的艺术签名"));
        assertEquals(1, shadowOf(sign.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void shareThatCannotSaveTheImageSaysSo() throws Exception {
        Activity sign = sign("王小明", 1);
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file at Pictures/tmpimg takes the folder that share needs, so saving fails: a
        // failure dialog appears and no chooser starts.
        assertTrue(new File(pictures, "tmpimg").createNewFile()); // a file where the share folder should be
        tapOnAndroid9WithStorage(sign, R.id.buttonShare);
        assertEquals("由于无法保存图片, 分享失败...", message(dialog()));
        assertNull(shadowOf(sign).getNextStartedActivity());
    }

    @Test
    public void homeBackAndMenuReturnHomeMenuExitClosesAndFeedbackOpens() {
        Activity sign = sign("王小明", 1);
        // The home button and back start MainActivity and finish this screen. Menu item 0 returns
        // home, item 1 finishes without starting anything, and the suggestion button opens
        // feedback and finishes.
        tap(sign, R.id.homeButton);
        Intent home = shadowOf(sign).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(sign.isFinishing());

        sign = sign("王小明", 1);
        back(sign);
        next(sign, MainActivity.class);
        assertTrue(sign.isFinishing());

        sign = sign("王小明", 1);
        shadowOf(sign).clickMenuItem(0); // 返回
        next(sign, MainActivity.class);

        sign = sign("王小明", 1);
        shadowOf(sign).clickMenuItem(1); // 退出
        assertTrue(sign.isFinishing());
        assertNull(shadowOf(sign).getNextStartedActivity());

        sign = sign("王小明", 1);
        tap(sign, R.id.buttonSuggest);
        next(sign, FeedbackActivity.class);
        assertTrue(sign.isFinishing());
    }

    @Test
    public void signScreenShowsABannerAndItsCounterPicksTheAd() {
        // adCycleCounter is static and wraps after 4, so the fifth opening counts 1 again. Count 2
        // requests the full-screen video, counts 2 and 4 the interstitial, and every opening shows
        // a banner.
        ShowSignActivity.adCycleCounter = 0;
        for (int opening = 1; opening <= 5; opening++) {
            int count = opening == 5 ? 1 : opening;
            ShadowLog.reset();
            Activity sign = sign("王小明", 1);
            assertEquals(count, ShowSignActivity.adCycleCounter);
            ViewGroup banner = sign.findViewById(R.id.bannerContainer);
            assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
            assertEquals("video at " + count, count == 2 ? 1 : 0, adRequests("CSJ full-screen video"));
            assertEquals("interstitial at " + count, count == 2 || count == 4 ? 1 : 0, adRequests("GDT interstitial"));
        }
    }
}
