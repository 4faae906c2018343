// The player controls' example: a PSVideoProgressBar in an activity, laid out at -Dwidth pixels,
// given -Dmax and -Dprogress seconds, then dragged by touch events from its thumb to -Dx and
// released. It prints the time labels, the progress, the visibility and each listener call.

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.shortplay.api.view.PSSeekBar;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bar is kept in a field so that touch and print reach it without passing it around.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarExample {
    private PSVideoProgressBar bar;

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new PSVideoProgressBar(activity);
        // The width comes from -Dwidth, 1080 pixels by default, and the height fills the content
        // frame.
        activity.setContentView(bar, new FrameLayout.LayoutParams(Integer.getInteger("width", 1080), ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs the pending layout so that the seek bar has its left and width before the thumb's x
        // is worked out below.
        shadowOf(getMainLooper()).idle();
        // Listener lines print at the moment of each call, so they appear above the summary line
        // of the step that caused them.
        bar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                System.out.println("  listener: progress " + progress + (fromUser ? " from the user" : ""));
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar seekBar) {
                System.out.println("  listener: drag starts");
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar seekBar) {
                System.out.println("  listener: drag stops");
            }
        });
        print("created");
        int max = Integer.getInteger("max", 120);
        bar.setMaxSeconds(max);
        print("max " + max);
        int progress = Integer.getInteger("progress", 30);
        bar.setProgressSeconds(progress);
        print("progress " + progress);

        // Child 1 is the PSSeekBar and child 0 the label row, as print also assumes, so both break
        // if the bar orders its children differently.
        View seekBar = bar.getChildAt(1);
        float y = seekBar.getTop() + seekBar.getHeight() / 2f;
        // The thumb's x is the seek bar's left plus its width scaled by progress over max. With
        // the left at 0, a width of 1080, progress 30 and max 120, the thumb is at 1080 * 30 / 120
        // = 270.
        float from = seekBar.getLeft() + seekBar.getWidth() * ((PSSeekBar) seekBar).getProgress() / (float) max;
        float to = Integer.getInteger("x", 540);
        touch(MotionEvent.ACTION_DOWN, from, y);
        // The first move crosses the touch slop and only starts the drag. The repeat at the same x
        // is the move that sets progress from x, provided x lies farther than the slop from the
        // thumb.
        touch(MotionEvent.ACTION_MOVE, to, y);
        touch(MotionEvent.ACTION_MOVE, to, y);
        print("dragged from x " + from + " to x " + to);
        touch(MotionEvent.ACTION_UP, to, y);
        print("released");
    }

    /**
     * Down and event time are both now. dispatchTouchEvent sends the event through the bar, so it
     * reaches the child under x and y, not the seek bar directly.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void print(String step) {
        // The first and third children of the label row are the current-time and total-time
        // labels.
        ViewGroup labels = (ViewGroup) bar.getChildAt(0);
        System.out.println(step + ": " + (bar.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", progress " + ((PSSeekBar) bar.getChildAt(1)).getProgress()
                + ", labels " + ((TextView) labels.getChildAt(0)).getText() + " | " + ((TextView) labels.getChildAt(2)).getText()
                + (labels.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
    }
}
