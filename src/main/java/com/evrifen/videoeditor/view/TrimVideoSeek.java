/*
 * Maps values to x positions on a track inset by one thumb radius at each end, turns touches back
 * into values for the dragged thumb, and redraws after every change. Values set from code are
 * stored as given; only touch moves clamp them.
 */
package com.evrifen.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrifen.videoeditor.R;

/**
 * A range from 0 to max with a left and a right thumb. A drag moves the nearer thumb, which stays
 * inside the range and at least the min diff away from the other one. Every change of a thumb is
 * reported to the listener with both thumbs.
 */
public class TrimVideoSeek extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    /**
     * All in the same units as maxValue; playingProgress is drawn only while showVideoStatus is
     * true.
     */
    private int maxValue, leftProgress, rightProgress, progressMinDiff, playingProgress;
    private boolean sliceBlocked, showVideoStatus;
    /**
     * Chosen on ACTION_DOWN and kept through the MOVE events of the same gesture.
     */
    private int draggedThumb = NONE;

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        thumbsChanged();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        thumbsChanged();
    }

    /** While blocked, drags move no thumb. */
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /** Shows a marker at the playing position. */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        showVideoStatus = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showVideoStatus = false;
        invalidate();
    }

    private void thumbsChanged() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    /**
     * With height 40 the radius is 10. For width 420 and maxValue 100, value 25 sits at 10 + 400 *
     * 25 / 100 = 110. A maxValue of 0 puts every value at the left end, avoiding a division by
     * zero.
     */
    private float xOf(int value) {
        float start = thumbRadius();
        return maxValue == 0 ? start : start + (getWidth() - 2 * start) * value / (float) maxValue;
    }

    /**
     * Inverse of xOf: x 110 on the same view gives round(100 * 100 / 400) = 25. Points beyond the
     * track give values below 0 or above maxValue, which onTouchEvent clamps.
     */
    private int valueAt(float x) {
        float start = thumbRadius();
        float width = getWidth() - 2 * start;
        return width <= 0 ? 0 : Math.round((x - start) * maxValue / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here refuses the gesture, so the view gets none of its later events.
        if (sliceBlocked || maxValue == 0) {
            return false;
        }
        float x = event.getX();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The thumb nearer the touch wins; on a tie, as when both thumbs sit together, the
            // left one moves.
            draggedThumb = Math.abs(x - xOf(leftProgress)) <= Math.abs(x - xOf(rightProgress)) ? LEFT : RIGHT;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Up, cancel and other actions end the drag without moving a thumb.
            draggedThumb = NONE;
        }
        int value = valueAt(x);
        if (draggedThumb == LEFT) {
            // Clamped to [0, right - minDiff], with 0 winning if the two bounds cross. For
            // example, right 50, min diff 10 and a drag to 45 gives 40.
            leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
        } else if (draggedThumb == RIGHT) {
            // Clamped to [left + minDiff, maxValue], with maxValue winning if the bounds cross.
            rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
        } else {
            return true;
        }
        thumbsChanged();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float radius = thumbRadius();
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        // Draws the full track in gray, then the chosen range and both thumbs in the primary
        // color, then the playing marker in red across the full height. Each later layer paints
        // over the earlier ones.
        canvas.drawLine(xOf(0), centerY, xOf(maxValue), centerY, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawLine(xOf(leftProgress), centerY, xOf(rightProgress), centerY, paint);
        canvas.drawCircle(xOf(leftProgress), centerY, radius, paint);
        canvas.drawCircle(xOf(rightProgress), centerY, radius, paint);
        if (showVideoStatus) {
            paint.setColor(Color.RED);
            canvas.drawLine(xOf(playingProgress), 0, xOf(playingProgress), getHeight(), paint);
        }
    }
}
