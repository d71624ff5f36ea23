/*
 * Exercises the home screen: the seven style icons and their preview, and name entry with its
 * validation. It also covers clearing the name field, sharing, the about and personalisation
 * screens, and the exit dialog with its rating buttons. Finally it checks which ads and permission
 * bookkeeping each launch triggers. Tests check values saved in the user_info_xz preferences as
 * well as what appears on screen. Launch tests reset the static MainActivity.launchCount first,
 * because it outlives any one activity.
 */
package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ICONS and PREVIEWS are parallel arrays: index style - 1 gives the icon and the preview
     * drawable for styles 1 to 7.
     */
    private static final int[] ICONS = {R.id.ImageViewTypeIcon1, R.id.ImageViewTypeIcon2, R.id.ImageViewTypeIcon3,
            R.id.ImageViewTypeIcon4, R.id.ImageViewTypeIcon5, R.id.ImageViewTypeIcon6, R.id.ImageViewTypeIcon7};
    private static final int[] PREVIEWS = {R.drawable.btn_prviewshow_1, R.drawable.btn_prviewshow_2,
            R.drawable.btn_prviewshow_3, R.drawable.btn_prviewshow_4, R.drawable.btn_prviewshow_5,
            R.drawable.btn_prviewshow_6, R.drawable.btn_prviewshow_7};

    /**
     * Passes only when the chosen icon alone has the transparent_square1 background and the
     * preview is PREVIEWS[style - 1]. For style 3, icon 3 is highlighted and btn_prviewshow_3 is
     * shown.
     */
    private static void assertStyleShown(Activity home, int style) {
        for (int i = 0; i < ICONS.length; i++) {
            ImageView icon = home.findViewById(ICONS[i]);
            int expected = i + 1 == style ? R.drawable.transparent_square1 : R.drawable.transparent_square;
            assertEquals("icon " + (i + 1), expected, shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        ImageView preview = home.findViewById(R.id.selectedPreview);
        assertEquals(PREVIEWS[style - 1], shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    private static void enterName(Activity home, String name) {
        ((TextView) home.findViewById(R.id.editTextUserName)).setText(name);
        tap(home, R.id.btnConfirmSetting);
    }

    @Test
    public void tappedStyleIsHighlightedPreviewedAndRestored() {
        Activity home = start(MainActivity.class);
        assertStyleShown(home, 1);
        for (int style = 1; style <= 7; style++) {
            tap(home, ICONS[style - 1]);
            assertStyleShown(home, style);
            // Each choice is stored under type_NewId, and the final fresh start of MainActivity
            // shows that style 3 is restored from there.
            assertEquals(style, prefs().getInt("type_NewId", 0));
        }
        tap(home, R.id.ImageViewTypeIcon3);
        assertStyleShown(start(MainActivity.class), 3);
    }

    @Test
    public void validNameIsSavedOpensTheSignScreenAndIsShownAgain() {
        Activity home = start(MainActivity.class);
        ((TextView) home.findViewById(R.id.editTextUserName)).setText("王小明");
        // Taps the centre of the view that shows the button's label, using real touch events
        // rather than performClick on the button. This checks that a label drawn on top still
        // leads to the button's action.
        ArrayList<View> words = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(words, "生成签名", View.FIND_VIEWS_WITH_TEXT);
        View word = words.get(0), button = home.findViewById(R.id.btnConfirmSetting);
        assertTrue(word.isShown() && word.getWidth() > 0 && word.getZ() >= button.getZ());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        // The name is saved under username and home finishes. A new home screen then shows the
        // saved name in the field.
        assertEquals("王小明", prefs().getString("username", ""));
        next(home, ShowSignActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("王小明", text(start(MainActivity.class), R.id.editTextUserName));
    }

    @Test
    public void nameMustBeTwoToFourChineseCharacters() {
        Activity home = start(MainActivity.class);
        // Each pair is an input and the toast it must give. Empty asks for a name, one or five
        // characters break the 2 to 4 length rule, and Latin letters, a space or a digit break the
        // Chinese-only rule.
        String[][] refused = {{"", "请输入姓名"}, {"王", "名字长度为2-4个汉字"}, {"王小明大了", "名字长度为2-4个汉字"},
                {"Wang", "名字为中文"}, {"王 明", "名字为中文"}, {"王2", "名字为中文"}};
        for (String[] name : refused) {
            enterName(home, name[0]);
            assertEquals(name[0], name[1], toast());
            assertNull(name[0], shadowOf(home).getNextStartedActivity());
        }
        // Two and four characters are the accepted bounds. Each accepted name replaces username
        // and starts ShowSignActivity.
        for (String name : new String[] {"王明", "欧阳小明"}) {
            enterName(home, name);
            assertEquals(name, prefs().getString("username", ""));
            next(home, ShowSignActivity.class);
        }
    }

    @Test
    public void tapOnTheFieldsRightEdgeClearsIt() {
        // commit() writes synchronously, so the name is stored before the screen starts and fills
        // the field.
        prefs().edit().putString("username", "王小明").commit();
        TextView field = start(MainActivity.class).findViewById(R.id.editTextUserName);
        // The clear zone begins the btn_blue drawable's width in from the right padding. A touch
        // one pixel left of that edge keeps the text, and one pixel right of it clears the text.
        float clearFrom = field.getWidth() - field.getPaddingRight()
                - field.getResources().getDrawable(R.drawable.btn_blue, null).getIntrinsicWidth();
        assertTrue(clearFrom > 0);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, clearFrom - 1, 10, 0));
        assertEquals("王小明", field.getText().toString());
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, clearFrom + 1, 10, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void shareOffersTheAppsMessageAsPlainText() {
        Activity home = start(MainActivity.class);
        tap(home, R.id.btnFenxiang);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text begins with the same message prefix that ShowSignActivityTest checks for
        // image shares.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我刚刚设计的艺术签名"));
    }

    @Test
    public void aboutLinksBothAgreementsAndEveryWayOutReturnsHome() {
        Activity home = start(MainActivity.class);
        // Opening about finishes home. The agreement screens open on top of about without
        // finishing it, and only about's close button or back returns to MainActivity.
        tap(home, R.id.btnAboutSoft);
        assertTrue(home.isFinishing());
        Activity about = next(home, AgreementTwoActivity.class);
        tap(about, R.id.button_yhxy);
        Activity xieyi = next(about, AgreementActivityFwXieyi.class);
        // The agreement screen finishes itself on exit, leaving about open for the next tap.
        tap(xieyi, R.id.btnViewSuggestionExit);
        assertTrue(xieyi.isFinishing());
        tap(about, R.id.button_yszc);
        next(about, AgreementActivityYsZhengce.class);
        assertFalse(about.isFinishing());
        tap(about, R.id.btnViewSuggestionExit);
        next(about, MainActivity.class);
        assertTrue(about.isFinishing());

        Activity aboutAgain = start(AgreementTwoActivity.class);
        back(aboutAgain);
        next(aboutAgain, MainActivity.class);
    }

    @Test
    public void personalisedRecommendationIsOnUntilTurnedOffAndStaysOff() {
        Activity home = start(MainActivity.class);
        tap(home, R.id.btnGexinghuaSetting);
        assertTrue(home.isFinishing());
        Activity settings = next(home, GexinghuaActivity.class);
        Switch recommend = settings.findViewById(R.id.switchGexinghua);
        assertTrue(recommend.isChecked());
        // performClick toggles the switch, which stores false. The second visit reads the value
        // back as unchecked, and back also returns home.
        recommend.performClick();
        tap(settings, R.id.btnViewSuggestionExit);
        home = next(settings, MainActivity.class);

        tap(home, R.id.btnGexinghuaSetting);
        settings = next(home, GexinghuaActivity.class);
        assertFalse(((Switch) settings.findViewById(R.id.switchGexinghua)).isChecked());
        back(settings);
        next(settings, MainActivity.class);
    }

    @Test
    public void backAsksBeforeLeavingAndMenuExitCloses() {
        Activity home = start(MainActivity.class);
        // Back only opens a confirmation dialog, and home stays open until its positive button is
        // pressed. Menu item 0 finishes the screen without asking.
        back(home);
        assertEquals("确定退出艺术签名？", title(dialog()));
        assertFalse(home.isFinishing());
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // 退出应用
        assertTrue(home.isFinishing());

        Activity other = start(MainActivity.class);
        shadowOf(other).clickMenuItem(0); // 退出
        assertTrue(other.isFinishing());
    }

    @Test
    public void exitDialogRatingsThankOrOpenTheMarket() {
        Activity home = start(MainActivity.class);
        back(home);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE); // 差评
        assertEquals("谢谢您的建议,我们会不断改进的!", toast());

        // With checkActivities(true), an intent that no activity resolves is not treated as
        // started, and the neutral button shows the no-market toast. Once a resolver is registered
        // for the market details intent of this package, the same button starts it and home stays
        // open.
        shadowOf(home.getApplication()).checkActivities(true);
        back(home);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL); // 好评, with no market installed
        assertEquals("对不起,您尚未安装应用市场!", toast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvotia.qianming"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "market.store";
        store.activityInfo.name = "market.store.Details";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, store);
        back(home);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeShowsABannerAndItsFirstStartTriesTheFullScreenVideo() {
        // Resetting the static counter makes this the first start. That start requests one banner
        // and one full-screen video, and then, as no video arrives, one interstitial; adRequests
        // counts each from the log.
        MainActivity.launchCount = 0;
        Activity home = start(MainActivity.class);
        ViewGroup banner = home.findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
        assertEquals(1, adRequests("GDT banner"));
        assertEquals(1, adRequests("CSJ full-screen video"));
        assertEquals("no video, so the interstitial", 1, adRequests("GDT interstitial"));
    }

    @Test
    public void launchCountCyclesOneToNineAndPicksWhatEachStartLoads() {
        MainActivity.launchCount = 0;
        // Ten starts cover one full cycle, with the counter wrapping from 9 back to 1, so start 10
        // expects 1. The video loads at counts 1 and 4, the interstitial at 1, 4 and 7, and the
        // permission time is stored at 2 and 5. Log and preferences are cleared each time so one
        // start's traces never count for the next.
        for (int start = 1; start <= 10; start++) {
            int count = start == 10 ? 1 : start;
            ShadowLog.reset();
            prefs().edit().clear().commit();
            start(MainActivity.class);
            assertEquals(count, MainActivity.launchCount);
            assertEquals("video at " + count, count == 1 || count == 4, adRequests("CSJ full-screen video") == 1);
            assertEquals("interstitial at " + count, count == 1 || count == 4 || count == 7,
                    adRequests("GDT interstitial") == 1);
            assertEquals("permission time at " + count, count == 2 || count == 5,
                    prefs().contains("timeRequestPermission"));
        }
    }

    @Test
    public void permissionTimeIsStoredAtMostOnceInSixHours() {
        // Setting launchCount to 1 makes the next start count 2, which records the permission
        // time. A stored time one minute old is kept. A time six hours (21,600,000 ms) older than
        // that is replaced by the current time.
        long recent = System.currentTimeMillis() - 60_000;
        prefs().edit().putLong("timeRequestPermission", recent).commit();
        MainActivity.launchCount = 1;
        start(MainActivity.class);
        assertEquals(recent, prefs().getLong("timeRequestPermission", 0));

        long old = recent - 6 * 3600 * 1000;
        prefs().edit().putLong("timeRequestPermission", old).commit();
        MainActivity.launchCount = 1;
        start(MainActivity.class);
        assertTrue(prefs().getLong("timeRequestPermission", 0) > recent);
    }
}
