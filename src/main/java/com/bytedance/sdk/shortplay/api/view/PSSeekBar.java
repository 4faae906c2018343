/*
 * Draws a thin horizontal track along the bottom of the view, fills the completed share of it and
 * puts a round thumb at the fill's right edge. updateLayout computes trackRect, progressRect and
 * the thumb centre from progress, max, view size and trackRadius, and onDraw only paints these
 * cached values, so any change to them must be followed by updateLayout and invalidate. A touch
 * becomes a drag only after a mostly horizontal move past the system touch slop; while dragging,
 * the finger's x maps straight to progress. The listener hears start, change and stop, and
 * setDragging swaps in a thicker radius.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bytedance.sdk.shortplay.util.DisplayUtils;

/**
 * 自定义SeekBar
 */
public class PSSeekBar extends View {

    /** 普通状态下进度条所处刻度槽的宽度 **/
    private int normalRadius;

    /** 拖拽状态下进度条所处刻度槽宽度 **/
    private int dragRadius;

    /** 进度条所处刻度槽的宽度 **/
    private int trackRadius;

    /** 触发拖动的最小距离 **/
    private int touchSlop;

    /** 进度条所处刻度槽的颜色 **/
    private int trackColor;

    /** 已完成进度颜色 **/
    private int progressColor;

    /**
     * Shared by all three draws in onDraw; its color is switched before each, so the thumb is
     * painted in progressColor.
     */
    private Paint paint;

    /** 进度条所处刻度槽对应的矩形区域 **/
    private final RectF trackRect = new RectF();

    /** 已完成进度对应的矩形区域, 实际即为trackRect被progress的百分比部分切割后的矩形区域 **/
    private final RectF progressRect = new RectF();

    /**
     * Upper bound for progress; while it is 0 or less, layout is skipped and touches are not
     * handled.
     */
    private int max;
    private int progress;

    /** 当前是否处于拖动状态 **/
    private boolean dragging;

    /**
     * Where the current gesture began; ACTION_MOVE compares against it to decide if the motion is
     * horizontal enough to start a drag.
     */
    private float downX;
    private float downY;

    /**
     * Thumb centre, cached by updateLayout for onDraw.
     */
    float thumbX = 0;
    float thumbY = 0;

    public PSSeekBar(Context context) {
        super(context);
        init();
    }

    public PSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PSSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // dragRadius is always twice normalRadius, so the bar thickens while dragging; trackRadius
        // starts at the normal value.
        normalRadius = DisplayUtils.dpToPx(getContext(), 2);
        trackRadius = normalRadius;
        dragRadius = 2 * normalRadius;

        paint = new Paint();
        trackColor = Color.parseColor("#33FFFFFF");
        progressColor = Color.parseColor("#CCFFFFFF");

        //移动多少距离才算触发移动
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop() ;
    }

    /**
     * 更新相关rect, 在以下情况下需要被调用: 1.onSizeChanged方法被调用, 此时无论当前处于normal还是drag状态,
     * 都需要更新rect; 2.当progress的值发生变化时; 3.拖动状态发生变化时
     */
    private void updateLayout() {
        int width = getWidth();
        int height = getHeight();

        // Before the first layout there is no size; onSizeChanged reruns this once the size is
        // known.
        if (width == 0 || height == 0) {
            return;
        }

        // Avoids dividing by zero; the rects keep their old (initially empty) bounds.
        if (max == 0) {
            return;
        }

        // 确保progress的值是大于等于0且小于等于1的浮点数
        float progressPercent = progress * 1f / max;
        // Clamps to 0..1, e.g. progress 150 of max 100 gives 1.
        if (progressPercent < 0) {
            progressPercent = 0;
        } else if (progressPercent > 1) {
            progressPercent = 1;
        }

        // 进度条对应刻度槽矩形区域
        trackRect.set(0, height - trackRadius / 2f - trackRadius, width, height - trackRadius / 2f);
        // 已完成进度对应的矩形区域, 实际即为trackRect被progress的百分比部分切割后的矩形区域
        progressRect.set(0, height - trackRadius / 2f - trackRadius, width * progressPercent,
                height - trackRadius / 2f);

        // Keeps the whole circle inside the width; e.g. width 300, radius 6: progress 0 puts
        // thumbX at 6, full progress at 294.
        thumbX = progressRect.right;
        if (thumbX < trackRadius) {
            thumbX = trackRadius;
        }else if (thumbX > width - trackRadius) {
            thumbX = width - trackRadius;
        }
        // Equals the track's vertical centre: with height 120 and radius 6, 114 lies midway
        // between 111 and 117.
        thumbY = height - trackRadius;

    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, trackRadius, trackRadius, paint);

        // The thumb's radius equals the track's thickness, so it is twice as tall as the bar.
        canvas.drawCircle(thumbX, thumbY, trackRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent when there is nothing to seek.
        if (max <= 0) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag needs horizontal travel beyond the slop while vertical travel stays under
                // it; e.g. slop 24: dx 30, dy 10 starts one, dy 30 does not. The move that starts
                // the drag does not change progress; the following moves do.
                if (Math.abs(x - downX) > touchSlop && Math.abs(y - downY) < touchSlop && !dragging) {
                    //移动到一定程度就认定为是拖动
                    setDragging(true);
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                } else if (dragging) {
                    //直接根据x位置计算进度
                    int progress = (int) ((x / getWidth()) * max);
                    setProgress(progress, true);
                }


                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Stop is reported only when a start was reported for this gesture.
                if (dragging) {
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                // Ends the drag but keeps its radius: the owner restores the normal one
                // (PSVideoProgressBar a second later, through setDragging).
                dragging = false;
                break;
            }
        }
        // Claiming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        // The radius change moves the rects and the thumb, hence updateLayout before invalidate.
        trackRadius = dragging ? dragRadius : normalRadius;
        updateLayout();
        invalidate();
    }

    public void setMax(int max) {
        // Read by updateLayout and setProgress the next time they run.
        this.max = max;
    }

    public interface OnSeekBarChangeListener {

        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(PSSeekBar seekBar);

        void onStopTrackingTouch(PSSeekBar seekBar);
    }

    /**
     * Single listener; while null, no callbacks are made.
     */
    private OnSeekBarChangeListener listener;

    public void setProgress(int progress, boolean fromUser) {
        // Clamps into 0..max.
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }

        // Setting the same value again neither redraws nor notifies.
        if (this.progress != progress) {
            this.progress = progress;
            updateLayout();
            invalidate();

            if (listener != null) {
                // fromUser is true for touch drags and false for calls from code.
                listener.onProgressChanged(progress, fromUser);
            }
        }
    }

    public void setSeekBarChangeListener(
            OnSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
