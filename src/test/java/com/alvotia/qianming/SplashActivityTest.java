package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The agreement flag must be saved before launch, so that the start page skips its agreement
     * and opens the CSJ splash, which this returns.
     */
    private static Activity csjSplashFromStartPage() {
        prefs().edit().putBoolean("Is_Agree_Agreement", true).commit();
        Activity start = launch();
        return next(start, SplashActivity_csj.class);
    }

    @Test
    public void csjSplashWithNoAdGoesHome() {
        Activity splash = csjSplashFromStartPage();
        assertEquals(1, adRequests("CSJ splash"));
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void csjSplashSkipGoesHomeBeforeTheAdAnswersAndBackIsSwallowed() {
        prefs().edit().putBoolean("Is_Agree_Agreement", true).commit();
        Intent toSplash = shadowOf(launch()).getNextStartedActivity();
        // The splash is built from the intent the start page sent and is only created, never
        // resumed, so back and skip act before it reaches its resume steps.
        Activity splash = Robolectric.buildActivity(SplashActivity_csj.class, toSplash).create().get();
        back(splash);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.auto_skip).performClick();
        next(splash, MainActivity.class);
    }

    @Test
    public void gdtSplashWithNoAdGoesHomeOnceThreeSecondsHavePassed() {
        // The splash counts its 3 s in real time from the fetch: a first start, slowed by loading classes, goes first.
        Robolectric.buildActivity(SplashActivity_gdt.class).setup().destroy();
        // The warm-up start also logged a splash request; clearing the log makes the count of 1
        // below cover only this start.
        ShadowLog.reset();
        Activity splash = start(SplashActivity_gdt.class);
        assertEquals(1, adRequests("GDT splash"));
        // Trace: after 2.5 s nothing has started; after 3.1 s, past the 3 s floor, MainActivity
        // has.
        idle(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(600);
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gdtSplashSkipJumpsToMainOnceResumed() {
        Activity splash = start(SplashActivity_gdt.class);
        back(splash);
        assertFalse(splash.isFinishing());
        tap(splash, R.id.auto_skip);
        next(splash, MainActivity.class);
    }
}
