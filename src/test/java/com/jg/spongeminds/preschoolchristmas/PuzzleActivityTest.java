/*
 * These tests play the jigsaw at 4 and 9 pieces, drive it with GameDriver in 1920 × 1200 frame
 * coordinates, and read the board back through d.pixel. The board's top-left corner is at (378,
 * 18) and it is 1164 wide, split into side × side square slots. slotShowing finds which slot holds
 * a piece by matching the colour 5 px inside the piece's corner in the source picture, and the
 * test drags that slot onto the piece's home slot until the game is over. It then checks the time
 * trophy, restart, and the two ways out.
 */
package com.jg.spongeminds.preschoolchristmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jg.spongeminds.framework.impl.GameDriver;
import com.jg.spongeminds.preschoolchristmas.PuzzleActivity.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** The puzzle on a 960 x 600 view, half the 1920 x 1200 frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {
    PuzzleActivity a;
    GameDriver d;
    /**
     * side is the number of pieces per row and size is the slot edge in frame pixels. Four pieces
     * give side 2 and size 582; nine give side 3 and size 388.
     */
    int side, size;

    @Before
    public void music() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.jg.spongeminds.preschoolchristmas/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** What the main screen's button starts. */
    static Intent fromMenu(int button) {
        // A real main activity is set up and its button clicked, so the puzzle receives exactly
        // the intent and extras the menu sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** 9 pieces (the saved difficulty's default) from the main screen, 4 from an intent of its own. */
    ActivityController<PuzzleActivity> start(int difficulty) {
        // Nine pieces come from the menu, while other counts get an explicit intent carrying the
        // difficulty and the numbers picture.
        Intent intent = difficulty == 9 ? fromMenu(R.id.puzzle)
                : new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putExtra("difficulty", difficulty).putExtra("image", "puzzle_numbers.png");
        ActivityController<PuzzleActivity> c = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        a = c.get();
        d = new GameDriver(a);
        // side is taken from the activity's own intDifficulty, not from the argument, so the menu
        // case uses whatever count the activity settled on.
        side = (int) Math.sqrt(a.intDifficulty);
        size = 1164 / side;
        return c;
    }

    Bitmap asset(String name) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(a.getAssets().open(name), null, o);
    }

    /**
     * Sums the absolute differences of the red, green and blue channels, giving 0 to 765 and
     * ignoring alpha. Pure red against black gives 255.
     */
    static int distance(int c1, int c2) {
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2));
    }

    /** The board slot whose top left corner shows the colour piece p has in the picture. */
    int slotShowing(Bitmap picture, int p) {
        // Samples the piece's corner in the picture, then returns the slot whose board corner is
        // nearest in colour. Ties go to the lower slot because the comparison is strict. With side
        // 3, size 388 and p = 5: x = 2·388 + 5 = 781 and y = 1·388 + 5 = 393.
        int want = picture.getPixel(p % side * size + 5, p / side * size + 5), best = 0;
        for (int s = 1; s < side * side; s++)
            if (distance(want, corner(s)) < distance(want, corner(best)))
                best = s;
        return best;
    }

    int corner(int s) {
        // The same corner offset as in slotShowing, shifted by the board origin (378, 18).
        return d.pixel(378 + s % side * size + 5, 18 + s / side * size + 5);
    }

    int centreX(int s) {
        return 378 + s % side * size + size / 2;
    }

    int centreY(int s) {
        return 18 + s / side * size + size / 2;
    }

    @Test
    public void startedWith4And9_isSolvedByDragging_thenRestartsOrLeaves() throws IOException {
        for (int difficulty : new int[]{4, 9}) {
            ActivityController<PuzzleActivity> c = start(difficulty);
            Bitmap picture = asset("puzzle_numbers.png");
            // the picture's own edge is outside it; one pixel in starts the round
            d.tap(378, 18);
            // A tap on the board's very edge does not start the round; the next tap, two pixels
            // further in, does.
            assertEquals(GameState.Ready, a.state);
            d.tap(380, 20);
            assertEquals(GameState.Running, a.state);
            // with 9 pieces the player is slow: the arrow passes the cheetah's band
            d.frame(difficulty == 4 ? 1 : 20);
            // Each piece p is moved from the slot now showing it into slot p. Slots already
            // correct are skipped.
            for (int p = 0; p < difficulty; p++) {
                // A zero-length frame redraws the board after the previous drag, before its pixels
                // are read.
                d.frame(0);
                int s = slotShowing(picture, p);
                if (s != p) {
                    // The game must still be running before each drag, so it cannot end before the
                    // last piece is placed.
                    assertEquals(GameState.Running, a.state);
                    d.drag(centreX(s), centreY(s), centreX(p), centreY(p));
                }
            }
            assertEquals(GameState.GameOver, a.state);
            for (int s = 0; s < difficulty; s++)
                assertEquals(s, slotShowing(picture, s));
            Bitmap trophy = asset(difficulty == 4 ? "time_cheetah.png" : "time_rabbit.png");
            // The trophy drawn at (1640, 920) must match the corner pixel of the expected asset
            // within 10. The quick 4-piece round expects the cheetah and the slowed 9-piece round
            // the rabbit.
            assertTrue(distance(trophy.getPixel(20, 20), d.pixel(1640, 920)) < 10);

            // Restart returns to Ready with the arrow back at 0.
            d.tap(1740, 180);
            assertEquals(GameState.Ready, a.state);
            assertEquals(0, a.arrowY, 0);
            if (difficulty == 4) {
                // The 4-piece round was launched on its own; home just finishes and starts
                // nothing.
                d.tap(100, 1060);
                assertTrue(a.isFinishing());
                assertEquals(null, shadowOf(a).getNextStartedActivity());
            } else {
                // At x = 0 the tap misses the home control. At x = 100 it finishes and returns to
                // MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
                d.tap(0, 100);
                assertFalse(a.isFinishing());
                d.tap(100, 100);
                assertTrue(a.isFinishing());
                Intent home = shadowOf(a).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
                assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
            // Each round's activity is torn down before the loop starts the next.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void withoutAPictureItFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class).putExtra("difficulty", 4);
        // The image extra is missing in the first intent and empty in the second. Only create is
        // run, and the activity is already finishing after it.
        for (Intent launch : new Intent[]{intent, new Intent(intent).putExtra("image", "")}) {
            ActivityController<PuzzleActivity> c = Robolectric.buildActivity(PuzzleActivity.class, launch).create();
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
    }
}
