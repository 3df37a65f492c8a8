/*
 * This test plays all 14 levels of spot the difference without knowing the pictures. differences
 * compares each point of the left copy with the point 955 px to its right and groups the differing
 * points into five spots. Each spot is tapped, alternating between the copies, with one tap on a
 * place that does not differ. The test then expects NextLevel, or GameOver after level 14, checks
 * that play again restarts the game, and checks that home finishes the activity.
 */
package com.jg.spongeminds.preschoolchristmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jg.spongeminds.framework.impl.GameDriver;
import com.jg.spongeminds.preschoolchristmas.WhatsDifferentActivity.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Spot the difference on a 960 x 600 view, half the 1920 x 1200 frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhatsDifferentActivityTest {

    /** Centres, on the left copy, of the places where the two copies differ. */
    static List<int[]> differences(GameDriver d) {
        List<int[]> spots = new ArrayList<>(); // x sum, y sum, count, first x, first y
        // The scan uses a 5-px grid over the left copy, and a point counts as different when its
        // colour distance from the matching right-copy point is 60 or more.
        for (int y = 20; y < 965; y += 5)
            for (int x = 20; x < 965; x += 5) {
                if (PuzzleActivityTest.distance(d.pixel(x, y), d.pixel(x + 955, y)) < 60)
                    continue;
                int[] spot = null;
                // A point joins the last spot whose first point is within 110 px on both axes;
                // otherwise it starts a new spot.
                for (int[] s : spots)
                    if (Math.abs(s[3] - x) < 110 && Math.abs(s[4] - y) < 110)
                        spot = s;
                if (spot == null)
                    spots.add(spot = new int[]{0, 0, 0, x, y});
                spot[0] += x;
                spot[1] += y;
                spot[2]++;
            }
        for (int[] s : spots) {
            // Integer division turns the sums into the centre. Points (100, 100) and (105, 100)
            // give (102, 100). Every spot holds at least one point, so the count is never 0.
            s[0] /= s[2];
            s[1] /= s[2];
        }
        return spots;
    }

    @Test
    public void fourteenPictures_fiveDifferencesOnEitherCopy_thenPlayAgainAndHome() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.jg.spongeminds.preschoolchristmas/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ActivityController<WhatsDifferentActivity> c = Robolectric.buildActivity(WhatsDifferentActivity.class,
                PuzzleActivityTest.fromMenu(R.id.whats_different)).setup();
        shadowOf(getMainLooper()).idle();
        WhatsDifferentActivity a = c.get();
        GameDriver d = new GameDriver(a);
        for (int level = 1; level <= 14; level++) {
            // A short frame draws the current level before its pixels are scanned.
            d.frame(0.1f);
            List<int[]> spots = differences(d);
            assertEquals(5, spots.size());
            for (int i = 0; i < 5; i++) {
                assertEquals(GameState.Running, a.gameState);
                if (i == 4)
                    d.tap(955, 955); // no difference there
                // i % 2 × 955 moves odd-numbered taps onto the right copy, so each copy accepts a
                // find.
                d.tap(spots.get(i)[0] + i % 2 * 955, spots.get(i)[1]);
            }
            assertEquals(level < 14 ? GameState.NextLevel : GameState.GameOver, a.gameState);
            // Taps the continue control at (1820, 1100) to advance to the next level.
            if (level < 14)
                d.tap(1820, 1100);
        }
        // After the last level the same spot starts a new game, which is back to Running.
        d.tap(1820, 1100);
        assertEquals(GameState.Running, a.gameState);
        assertEquals(13, a.lstMain.size());
        d.tap(100, 1100);
        assertTrue(a.isFinishing());
        c.pause();
        // Pausing the activity leaves wdo null.
        assertNull(a.wdo);
    }
}
