/*
 * Drives FeedbackActivity through the Screens helpers. The tests cover opening it from
 * MainActivity, which finishes home, and the length checks on the contact and message fields. They
 * also cover the return to MainActivity after a successful submit, the exit button or the back
 * key.
 */
package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Fills both fields and taps the submit button, whose id is the same as the home screen's
     * feedback button.
     */
    private static void submit(Activity feedback, String contact, String message) {
        ((EditText) feedback.findViewById(R.id.txtViewSuggestionPhone)).setText(contact);
        ((EditText) feedback.findViewById(R.id.txtViewSuggestionMsg)).setText(message);
        tap(feedback, R.id.btnViewSuggestion);
    }

    @Test
    public void feedbackFromHomeIsSentAndReturnsHome() {
        Activity home = start(MainActivity.class);
        tap(home, R.id.btnViewSuggestion);
        assertTrue(home.isFinishing());
        Activity feedback = next(home, FeedbackActivity.class);
        submit(feedback, "13800138000", "签名很好看，希望多一些字体");
        assertEquals("已提交成功，我们会尽快与您联系！", toast());
        next(feedback, MainActivity.class);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactNeedsEightCharactersAndMessageTen() {
        Activity feedback = start(FeedbackActivity.class);
        // A 7-character contact is refused and an 8-character one accepted. A 9-character message
        // (the comma counts) is refused and a 10-character one accepted, and neither refusal
        // starts a screen or finishes this one.
        submit(feedback, "1380013", "签名很好看，希望多一些字体");
        assertEquals("联系方式不完整！", toast());
        submit(feedback, "13800138", "签名很好看，希望多");
        assertEquals("反馈内容至少10个字以上！", toast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());
        submit(feedback, "13800138", "签名很好看，希望多一");
        next(feedback, MainActivity.class);
    }

    @Test
    public void exitButtonAndBackReturnHome() {
        Activity feedback = start(FeedbackActivity.class);
        tap(feedback, R.id.btnViewSuggestionExit);
        next(feedback, MainActivity.class);
        assertTrue(feedback.isFinishing());

        // A fresh instance is needed because the first one is already finishing.
        Activity again = start(FeedbackActivity.class);
        back(again);
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }
}
