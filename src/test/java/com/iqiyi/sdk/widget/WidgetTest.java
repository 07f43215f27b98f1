/*
 * Checks two overlay widgets under Robolectric: that the bottom drag button is attached and
 * visible right after show, and that the marquee ticker keeps running a single frame loop after a
 * start, a quick tap and a second start.
 */
package com.iqiyi.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The platform's overlay widgets on their own: the drag target's first show and the news ticker's frame loop. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Each test gets its own created, started and resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bottomButtonShownBeforeItIsInTheWindowIsVisible() {
        BottomFloatButton button = new BottomFloatButton(activity);
        button.show();
        assertNotNull(button.getParent());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /** The long text moves 4 px a frame, a frame each 100 ms: no more frames than the time allows. */
    private static void assertOneFrameLoop(MarqueeTextView text) {
        // Pending frames are drained first so the measured window starts from a settled position.
        shadowOf(Looper.getMainLooper()).idle();
        int x = text.mCoordinateX;
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Frames are counted from the distance moved at 4 px each.
        int frames = (text.mCoordinateX - x) / 4;
        // At 100 ms a frame, 600 ms allows at most 600 / 100 + 1 = 7 frames; two loops running
        // side by side would give about 12 and fail.
        assertTrue(frames + " frames", frames >= 5 && frames <= (SystemClock.uptimeMillis() - start) / 100 + 1);
    }

    @Test
    public void tickerKeepsOneFrameLoopAfterAQuickTapOrASecondStart() {
        MarqueeTextView text = new MarqueeTextView(activity, 100);
        // 400 characters are long enough that the text has to scroll.
        text.setText(new String(new char[400]).replace('\0', 'x'));
        activity.setContentView(text);
        // Lets layout run before the ticker starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        text.Start(() -> { });
        assertOneFrameLoop(text);

        // A down at 0 ms and an up at 50 ms make a quick tap.
        text.onTouch(text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        text.onTouch(text, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        assertOneFrameLoop(text);

        text.Start(() -> { });
        assertOneFrameLoop(text);
    }
}
