package com.jg.spongeminds.framework.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.jg.spongeminds.framework.Input.TouchEvent;
import com.jg.spongeminds.preschoolchristmas.R;
import com.jg.spongeminds.preschoolchristmas.WhatsDifferentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules the games rest on, on a 960 x 600 view showing a 1920 x 1200 frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class AndroidGameTest {

    /** A touch with one pointer per (x, y) pair of view coordinates. */
    static MotionEvent event(int action, float... xy) {
        // Pairs are read from the front; an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            // Pointer ids equal their index, so pointer 0 is the first finger throughout.
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Builds an n-pointer event with all meta, button, device, edge, source and flag fields at
        // 0 and both precisions at 1.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void singleTouchScaledToTheFrame_loopStopsOnPause() {
        // Registers a 1500 ms duration for the music resource so the player set up at launch can
        // load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.jg.spongeminds.preschoolchristmas/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Launches WhatsDifferentActivity as an AndroidGame and sends raw multi-pointer
        // MotionEvents to its render view. It checks that only the first finger is reported,
        // scaled from view to frame coordinates, that reading the touch events consumes them, and
        // that pausing stops the render thread.
        ActivityController<WhatsDifferentActivity> c = Robolectric.buildActivity(WhatsDifferentActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        AndroidGame game = c.get();
        AndroidFastRenderView view = game.renderView;
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // a second finger comes and goes; only the first one is reported
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 0, 0, 100, 100));
        // Only pointer 0 is reported: (480, 300) on the view doubles to (960, 600) on the frame.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 480, 300, 100, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 480, 300, 100, 100));
        // 959.9 × 2 = 1919.8 and 599.9 × 2 = 1199.8, which truncate to 1919 and 1199, the frame's
        // last column and row.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 959.9f, 599.9f));
        StringBuilder seen = new StringBuilder();
        // Types print as numbers; the expected string reads them as 0 for down, 2 for drag and 1
        // for up.
        for (TouchEvent e : game.getInput().getTouchEvents())
            seen.append(e.type).append(' ').append(e.x).append(' ').append(e.y).append(", ");
        // the view's far edge is the frame's last pixel
        assertEquals("0 0 0, 2 960 600, 1 1919 1199, ", seen.toString());
        // Reading the events consumes them, so a second read is empty.
        assertTrue(game.getInput().getTouchEvents().isEmpty());

        assertTrue(view.renderThread.isAlive());
        c.pause();
        // Pause returns only after the render thread has ended, otherwise isAlive could still be
        // true here.
        assertFalse(view.renderThread.isAlive());
    }
}
