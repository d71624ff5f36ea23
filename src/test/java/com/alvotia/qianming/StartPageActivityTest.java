package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Before
    public void adSdksNotStarted() {
        ReflectionHelpers.setStaticField(TTAdSdk.class, "config", null);
        ReflectionHelpers.setStaticField(GDTAdSdk.class, "appId", null);
    }

    /**
     * True only when TTAdSdk.init and GDTAdSdk.initWithoutStart have both stored a non-null value.
     */
    private static boolean adSdksStarted() {
        return ReflectionHelpers.getStaticField(TTAdSdk.class, "config") != null
                && ReflectionHelpers.getStaticField(GDTAdSdk.class, "appId") != null;
    }

    @Test
    public void firstLaunchShowsAgreementAndItsLinksReturn() {
        Activity start = launch();
        assertTrue(start instanceof StartPageActivity);
        assertEquals(View.VISIBLE, start.findViewById(R.id.agreement_hint).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.agreement_links).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.layoutTextAndButton).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.start_button).getVisibility());

        tap(start, R.id.button_yhxy);
        Activity xieyi = next(start, AgreementActivityFwXieyi.class);
        tap(xieyi, R.id.btnViewSuggestionExit);
        assertTrue(xieyi.isFinishing());

        tap(start, R.id.button_yszc);
        Activity zhengce = next(start, AgreementActivityYsZhengce.class);
        tap(zhengce, R.id.btnViewSuggestionExit);
        assertTrue(zhengce.isFinishing());
        // Opening and closing both agreement pages counts as neither answer: the start page stays
        // open and opens nothing else.
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void disagreeAsksThenNextStaysAndExitCloses() {
        Activity start = launch();
        tap(start, R.id.disagree_button);
        AlertDialog dialog = dialog();
        assertEquals("请您先同意相关协议和隐私政策再继续使用", title(dialog));
        press(dialog, AlertDialog.BUTTON_NEGATIVE); // 下一步
        assertFalse(start.isFinishing());

        tap(start, R.id.disagree_button);
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // 退出应用
        assertTrue(start.isFinishing());
        // Leaving through exit saves no agreement and starts neither SDK.
        assertFalse(prefs().getBoolean("Is_Agree_Agreement", false));
        assertFalse(adSdksStarted());
    }

    @Test
    public void agreeSavesStartsAdsAndOpensSplashAfterHalfASecond() {
        Activity start = launch();
        tap(start, R.id.agree_button);
        assertTrue(prefs().getBoolean("Is_Agree_Agreement", false));
        assertTrue(adSdksStarted());
        // The splash opens after 500 ms: nothing has started after 400, the CSJ splash has after
        // 500, and the start page then finishes.
        idle(400);
        assertNull(shadowOf(start).getNextStartedActivity());
        idle(100);
        next(start, SplashActivity_csj.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterLaunchesSkipTheAgreementAndStartAdsAtProcessStart() {
        prefs().edit().putBoolean("Is_Agree_Agreement", true).commit();
        ((MyApplication) app()).onCreate();
        assertTrue(adSdksStarted());

        Activity start = launch();
        assertEquals(View.INVISIBLE, start.findViewById(R.id.agreement_hint).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.agreement_links).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.layoutTextAndButton).getVisibility());
        next(start, SplashActivity_csj.class);
    }

    @Test
    public void processStartLeavesAdsAloneUntilAgreed() {
        ((MyApplication) app()).onCreate();
        assertFalse(adSdksStarted());
    }
}
