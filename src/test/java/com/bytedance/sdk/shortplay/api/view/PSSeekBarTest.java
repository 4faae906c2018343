/*
 * Checks PSSeekBar's touch and progress rules on a bar laid out 1000 pixels wide and 40 high, so
 * that x maps to progress as x / 1000 * max. Each test records the listener's calls as strings in
 * heard and compares the whole list at the end, which checks their order and that no extra call
 * came. The touch helper calls onTouchEvent directly and is reused by PSVideoProgressBarTest.
 */
package com.bytedance.sdk.shortplay.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSSeekBarTest {
    private PSSeekBar seekBar;
    private final List<String> heard = new ArrayList<>();
    /**
     * This is the platform's scaled touch slop, and the drag tests place their first move just
     * past it or exactly at it.
     */
    private int slop;

    @Before
    public void layOut() {
        seekBar = new PSSeekBar(RuntimeEnvironment.getApplication());
        slop = ViewConfiguration.get(seekBar.getContext()).getScaledTouchSlop();
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 1000, 40);
        seekBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " from the user" : ""));
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar bar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar bar) {
                heard.add("stop");
            }
        });
    }

    /**
     * Returns whether the view consumed the event, which withoutAMaxItTakesNoTouch relies on.
     */
    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aHorizontalDragSetsProgressFromXWithinMax() {
        seekBar.setMax(200);
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20);
        // A horizontal distance of slop + 1 with a vertical one of slop - 1 starts the drag. Only
        // "start" is heard, so this move sets no progress.
        touch(seekBar, MotionEvent.ACTION_MOVE, 100 + slop + 1, 20 + slop - 1);
        // At max 200, x 250 gives 250 / 1000 * 200 = 50. The moves to 1200 and 1300 both clamp to
        // 200, and the second is unheard because nothing changed. The move to -50 clamps to 0.
        touch(seekBar, MotionEvent.ACTION_MOVE, 250, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 1200, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 1300, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, -50, 20);
        touch(seekBar, MotionEvent.ACTION_UP, -50, 20);
        assertEquals(List.of("start", "50 from the user", "200 from the user", "0 from the user", "stop"), heard);
    }

    @Test
    public void aMostlyVerticalMoveStartsNoDrag() {
        seekBar.setMax(200);
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20);
        // A vertical distance that reaches the slop keeps the drag from starting, even though the
        // horizontal distance is larger. Later moves, however far, are then ignored.
        touch(seekBar, MotionEvent.ACTION_MOVE, 100 + slop + 1, 20 + slop);
        touch(seekBar, MotionEvent.ACTION_MOVE, 500, 300);
        touch(seekBar, MotionEvent.ACTION_UP, 500, 300);
        assertEquals(List.of(), heard);
    }

    @Test
    public void withoutAMaxItTakesNoTouch() {
        // With no max set, the bar declines the down event, so no gesture follows.
        assertFalse(touch(seekBar, MotionEvent.ACTION_DOWN, 100, 20));
    }

    @Test
    public void theListenerHearsOnlyRealChanges() {
        seekBar.setMax(100);
        // 30 is heard once and its repeat is not. 150 clamps to max 100 and is heard, while 120
        // clamps to 100 again and is not. With fromUser false, the suffix is left off.
        seekBar.setProgress(30, false);
        seekBar.setProgress(30, false);
        seekBar.setProgress(150, false);
        seekBar.setProgress(120, false);
        assertEquals(List.of("30", "100"), heard);
    }
}
