package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.suning.SNEmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideTest {

    /** Lets the guide's animations and pacing threads run until the button shows, then taps it. */
    private static void tapWhenShown(Activity guide, int button) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (guide.findViewById(button) == null || guide.findViewById(button).getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("button not shown");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        guide.findViewById(button).performClick();
    }

    @Test
    public void theGuideLeadsThroughBothPagesToTheLoginScreen() throws Exception {
        Activity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        tapWhenShown(guide, R.id.firstPage_next_bottom);
        tapWhenShown(guide, R.id.secondPage_enterRichmailImgV);

        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
