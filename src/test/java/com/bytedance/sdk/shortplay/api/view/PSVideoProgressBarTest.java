/*
 * Checks PSVideoProgressBar through the children it lays out: child 1 is the PSSeekBar, and child
 * 0 is the label row, whose first and third children are the current and total time labels. The
 * bar is laid out at 1048 by 400 so the seek bar has a width for drags. Time on the main looper is
 * advanced by hand to measure what happens after a drag ends.
 */
package com.bytedance.sdk.shortplay.api.view;

import static com.bytedance.sdk.shortplay.api.view.PSSeekBarTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PSVideoProgressBarTest {
    private PSVideoProgressBar bar;
    private PSSeekBar seekBar;
    private TextView current;
    private TextView total;

    @Before
    public void layOut() {
        bar = new PSVideoProgressBar(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(1048, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1048, 400);
        seekBar = (PSSeekBar) bar.getChildAt(1);
        current = (TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        total = (TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(2);
    }

    @Test
    public void hiddenUntilTheFirstMaxOrProgress() {
        assertEquals(View.INVISIBLE, bar.getVisibility());
        bar.setProgressSeconds(5);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A second, fresh bar shows that setMaxSeconds alone also makes it visible.
        PSVideoProgressBar other = new PSVideoProgressBar(RuntimeEnvironment.getApplication());
        other.setMaxSeconds(60);
        assertEquals(View.VISIBLE, other.getVisibility());
    }

    @Test
    public void labelsAreZeroPaddedMinutesAndSeconds() {
        // 307 seconds is 5 minutes 7, and 3700 is 61 minutes 40, because minutes are not wrapped
        // into hours.
        bar.setMaxSeconds(307);
        assertEquals("05:07", total.getText().toString());
        bar.setMaxSeconds(3700);
        assertEquals("61:40", total.getText().toString());
        // Setting progress on the seek bar itself, as from the user, also updates the current
        // label: 70 seconds reads 01:10.
        seekBar.setProgress(70, true);
        assertEquals("01:10", current.getText().toString());
    }

    @Test
    public void aDragHoldsOutsideProgressAndTheThickTrackStaysASecond() {
        int slop = ViewConfiguration.get(bar.getContext()).getScaledTouchSlop();
        int height = seekBar.getHeight();
        bar.setMaxSeconds(100);
        bar.setProgressSeconds(10);
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 100 + slop + 1, 20);
        // The move past the slop starts the drag but sets no progress, so the label still reads
        // 00:10.
        assertEquals("00:10", current.getText().toString());
        bar.setProgressSeconds(90);
        // While dragging, progress set from outside is held off: 90 leaves the seek bar at 10.
        assertEquals(10, seekBar.getProgress());
        touch(seekBar, MotionEvent.ACTION_UP, 100 + slop + 1, 20);
        // Height minus thumbY, taken right after release, is the thick measure that the next steps
        // compare against.
        float thick = height - seekBar.thumbY;

        // The value is unchanged at 999 ms and halved at 1000 ms, so the thick state lasts exactly
        // one second after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(thick, height - seekBar.thumbY, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(thick / 2, height - seekBar.thumbY, 0);
        bar.setProgressSeconds(90);
        assertEquals(90, seekBar.getProgress());

        // A second drag begun within the second keeps going past it, even drifting vertically.
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20);
        // The first release happens at 0 ms and the second drag begins at 500 ms. After a further
        // 600 ms, that drag has outlasted the first release's second.
        touch(seekBar, MotionEvent.ACTION_MOVE, 100 + slop + 1, 20);
        touch(seekBar, MotionEvent.ACTION_UP, 100 + slop + 1, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 100 + slop + 1, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(seekBar, MotionEvent.ACTION_MOVE, 500, 20 + slop + 5);
        // A move whose vertical drift exceeds the slop still sets progress from x, because the
        // drag is already running: x 500 gives 50 of max 100.
        assertEquals(50, seekBar.getProgress());
        touch(seekBar, MotionEvent.ACTION_UP, 500, 20 + slop + 5);
        bar.setProgressSeconds(30);
        // Right after release, outside progress applies again, so the hold lasts only as long as a
        // drag.
        assertEquals(30, seekBar.getProgress());
    }
}
