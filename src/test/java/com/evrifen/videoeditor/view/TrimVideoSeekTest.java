/*
 * Checks how TrimVideoSeek's two thumbs respond to drags. The drag() helper is also used by
 * TrimVideoActivityTest. The bar is laid out at a fixed size with progress from 0 to 1000. Each
 * check reads the bar's getters or the values its listener last wrote into reported.
 */
package com.evrifen.videoeditor.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the two thumbs under drags. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoSeekTest {

    /**
     * Holds the left and right values from the most recent listener call.
     */
    private final int[] reported = new int[2];

    /** A finger down at from, moved to to and lifted there. */
    public static void drag(TrimVideoSeek bar, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and y=10, which lies inside the 40 px height, so
        // only x matters.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void thumbsStayInRangeAndApartUnlessBlocked() {
        TrimVideoSeek bar = new TrimVideoSeek(RuntimeEnvironment.getApplication(), null);
        // 40 px high, so the thumbs' radius is 10 and the track runs from x=10 to x=1010.
        bar.layout(0, 0, 1020, 40);
        bar.setSeekBarChangeListener((leftThumb, rightThumb) -> {
            reported[0] = leftThumb;
            reported[1] = rightThumb;
        });
        bar.setMaxValue(1000);
        bar.setLeftProgress(200);
        bar.setRightProgress(800);
        bar.setProgressMinDiff(100);
        // The setters already notify the listener, so the right value is 800 before any drag.
        assertEquals(800, reported[1]);

        // A left drag past the track's start stops at 0.
        drag(bar, 200, -50);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(0, reported[0]);
        drag(bar, 810, 2000);
        assertEquals(1000, reported[1]);
        drag(bar, 10, 960);
        // The left thumb dragged toward 960 stops at 900, the right thumb's 1000 minus the minimum
        // gap of 100.
        assertEquals(900, bar.getLeftProgress());
        assertEquals(900, reported[0]);
        drag(bar, 1010, 500);
        // The right thumb cannot come within 100 of the left thumb at 900, so it stays at 1000.
        assertEquals(1000, reported[1]);

        bar.setSliceBlocked(true);
        drag(bar, 910, 400);
        assertEquals(900, bar.getLeftProgress());
        bar.setSliceBlocked(false);
        drag(bar, 910, 400);
        // While the slice is blocked the left thumb does not move. Unblocked, x=400 maps to (400 −
        // 10) × 1000 / 1000 = 390 on the track that starts at x=10.
        assertEquals(390, bar.getLeftProgress());
    }
}
