/*
 * Stacks a PSSeekBar at the bottom of a frame with a centred "current | total" time readout higher
 * up, shown only while the user drags. The frame starts invisible and becomes visible on the first
 * setMaxSeconds or setProgressSeconds. Callbacks from the inner seek bar update the readout,
 * switch the thick drag look and are passed on to seekListener. When a drag ends the readout hides
 * at once, but the bar keeps its thick look until a main-thread message one second later; a new
 * drag removes that pending message and detaching clears the queue. While dragging,
 * setProgressSeconds is ignored so outside progress updates do not move the bar under the finger.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.shortplay.api.view.PSSeekBar.OnSeekBarChangeListener;
import com.bytedance.sdk.shortplay.util.DisplayUtils;

/**
 * 播放器进度条
 */
public class PSVideoProgressBar extends FrameLayout implements Handler.Callback{

    private PSSeekBar seekBar;
    /**
     * True between start and stop of a drag; blocks setProgressSeconds.
     */
    private boolean dragging;
    private OnSeekBarChangeListener seekListener;
    private LinearLayout timeContainer;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Runs on the main looper with this view as callback; message what 1 resets the drag look.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public PSVideoProgressBar(Context context) {
        super(context);
        init();
    }

    public PSVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PSVideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hidden until a max or a progress has been set.
        setVisibility(View.INVISIBLE);
        
        timeContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM;
        // Places the readout 120dp above the bottom, well above the 40dp seek bar.
        containerParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 120);
        timeContainer.setGravity(Gravity.CENTER);
        timeContainer.setOrientation(LinearLayout.HORIZONTAL);
        timeContainer.setVisibility(View.GONE);
        addView(timeContainer, containerParams);

        // 已播放区域展示
        currentTimeView = new TextView(getContext());
        // Current and total labels both get weight 1 with zero width, so the separator stays
        // centred whatever their text lengths.
        LinearLayout.LayoutParams currentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentParams.weight = 1;
        // Right-aligned here and left-aligned for the total, so both times sit against the
        // separator.
        currentTimeView.setGravity(Gravity.RIGHT);
        currentTimeView.setTextColor(Color.WHITE);
        currentTimeView.setTextSize(22f);
        timeContainer.addView(currentTimeView, currentParams);

        //分隔符
        TextView separatorView = new TextView(getContext());
        separatorView.setPadding(DisplayUtils.dpToPx(getContext(), 14), 0, DisplayUtils.dpToPx(getContext(), 14), 0);
        separatorView.setText("|");
        int alphaWhiteColor = Color.parseColor("#99FFFFFF");
        separatorView.setTextColor(alphaWhiteColor);
        separatorView.setTextSize(22f);
        timeContainer.addView(separatorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 总时长
        totalTimeView = new TextView(getContext());
        totalTimeView.setGravity(Gravity.LEFT);
        totalTimeView.setTextColor(alphaWhiteColor);
        totalTimeView.setTextSize(22f);
        LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        totalParams.weight = 1;
        timeContainer.addView(totalTimeView, totalParams);

        //进度条
        seekBar = new PSSeekBar(getContext());
        FrameLayout.LayoutParams seekBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(getContext(), 40));
        seekBarParams.gravity = Gravity.BOTTOM;
        seekBarParams.leftMargin = seekBarParams.rightMargin = DisplayUtils.dpToPx(getContext(), 24);
        addView(seekBar, seekBarParams);
        seekBar.setSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Only drags update the readout; progress set from code leaves it as it is.
                if (fromUser) {
                    // Prints index 0 before the colon and index 1 after, each padded with a
                    // leading zero below 10; e.g. {3, 7} becomes "03:07", {12, 45} becomes
                    // "12:45".
                    long[] minutesAndSeconds = DisplayUtils.splitSeconds(progress);
                    StringBuilder timeDesc = new StringBuilder();
                    if (minutesAndSeconds[0] > 9) {
                        timeDesc.append(minutesAndSeconds[0]);
                    } else {
                        timeDesc.append(0).append(minutesAndSeconds[0]);
                    }
                    timeDesc.append(":");
                    if (minutesAndSeconds[1] > 9) {
                        timeDesc.append(minutesAndSeconds[1]);
                    } else {
                        timeDesc.append(0).append(minutesAndSeconds[1]);
                    }
                    currentTimeView.setText(timeDesc.toString());
                }

                if (seekListener != null) {
                    seekListener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar seekBar) {
                // Set first so that setProgressSeconds calls are dropped from the start of the
                // drag.
                dragging = true;
                // A reset still pending from the last drag would end this one.
                handler.removeMessages(1);
                timeContainer.setVisibility(View.VISIBLE);

                // Shows the position the drag starts from, before any move has changed it.
                long[] minutesAndSeconds = DisplayUtils.splitSeconds(seekBar.getProgress());
                StringBuilder timeDesc = new StringBuilder();
                if (minutesAndSeconds[0] > 9) {
                    timeDesc.append(minutesAndSeconds[0]);
                } else {
                    timeDesc.append(0).append(minutesAndSeconds[0]);
                }
                timeDesc.append(":");
                if (minutesAndSeconds[1] > 9) {
                    timeDesc.append(minutesAndSeconds[1]);
                } else {
                    timeDesc.append(0).append(minutesAndSeconds[1]);
                }
                currentTimeView.setText(timeDesc.toString());

                showDragState(true);

                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar seekBar) {
                dragging = false;
                // The readout goes away now, while the bar's thick look stays for 1000ms until
                // handleMessage resets it.
                timeContainer.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(1, 1000);

                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 is handled; returning false lets the Handler's own handleMessage run as
        // well.
        if (msg.what == 1) {
            showDragState(false);
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending reset so no message is handled after the view has left the window.
        handler.removeCallbacksAndMessages(null);
    }

    public void setMaxSeconds(int maxSeconds) {
        // The seek bar's max is in seconds, so its progress values are seconds too.
        seekBar.setMax(maxSeconds);

        long[] minutesAndSeconds = DisplayUtils.splitSeconds(maxSeconds);
        StringBuilder timeDesc = new StringBuilder();
        if (minutesAndSeconds[0] > 9) {
            timeDesc.append(minutesAndSeconds[0]);
        } else {
            timeDesc.append(0).append(minutesAndSeconds[0]);
        }
        timeDesc.append(":");
        if (minutesAndSeconds[1] > 9) {
            timeDesc.append(minutesAndSeconds[1]);
        } else {
            timeDesc.append(0).append(minutesAndSeconds[1]);
        }
        totalTimeView.setText(timeDesc.toString());

        // The first call reveals the frame.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setProgressSeconds(int progress) {
        // Outside updates are dropped while the user drags.
        if (dragging) {
            return;
        }
        seekBar.setProgress(progress, false);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Gets every seek bar callback after this view has handled it.
        seekListener = listener;
    }

    public void showDragState(boolean dragging) {
        // Guards a call made before init has created the seek bar.
        if (seekBar == null) {
            return;
        }
        seekBar.setDragging(dragging);
    }
}
