/*
 * These tests play the memory game through its views in landscape. open builds the activity, and
 * start presses the start view and gathers the 28 cards from whichever board is visible. tap sends
 * a down/up touch and advances the clock 1200 ms so flips and flip-backs complete. Pairs are found
 * by comparing face bitmaps, so the tests never depend on where a picture lies. The report card is
 * checked through its pixels, and setUp clears the static best scores and points
 * RunConfig.SHARED_PREF at a separate "test" file, so each test starts with no best saved.
 */
package com.jg.spongeminds.preschoolchristmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.toolbox.RunConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The memory game played through its screen in landscape, as a child would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchingTest {

    /**
     * Set by open, or directly in the portrait test; the helpers that read views use it.
     */
    Matching a;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        RunConfig.SHARED_PREF = ctx.getSharedPreferences("test", 0);
        DataUser.memory_time = 0;
        DataUser.memory_guesses = 0;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + ctx.getPackageName() + "/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // card faces decode at once, their result is set when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    Matching open() {
        a = Robolectric.buildActivity(Matching.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Taps the start button and returns the 28 cards laid out. */
    List<ViewGroup> start() {
        // The view with id measure_helper is the start button here. It must be visible before the
        // click and gone after it.
        View start = a.findViewById(R.id.measure_helper);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, start.getVisibility());
        ViewGroup board = a.findViewById(R.id.landscape);
        // The portrait board is used when the landscape one is not visible.
        if (board.getVisibility() != View.VISIBLE) board = a.findViewById(R.id.portrait);
        List<ViewGroup> cards = new ArrayList<>();
        // The board holds rows and each row holds card groups, so two nested loops flatten them in
        // reading order. 28 cards make 14 pairs.
        for (int i = 0; i < board.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) board.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) cards.add((ViewGroup) line.getChildAt(j));
        }
        assertEquals(28, cards.size());
        for (ViewGroup c : cards) assertFalse(faceUp(c));
        return cards;
    }

    static void touch(View v) {
        // Down and up share one timestamp at (5, 5) inside the view, and the looper is not
        // advanced. Several touches can therefore arrive before any delayed flip-back runs.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void tap(View v) {
        touch(v);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    static boolean faceUp(View card) {
        // A card counts as up only when its back is hidden and its face shown, so a card caught
        // between the two states reads as down.
        return card.findViewById(R.id.back).getVisibility() != View.VISIBLE
                && card.findViewById(R.id.face).getVisibility() == View.VISIBLE;
    }

    static Bitmap face(View card) {
        ImageView face = card.findViewById(R.id.face);
        return ((BitmapDrawable) face.getDrawable()).getBitmap();
    }

    /** The card that shows the same picture as c. */
    static ViewGroup pairOf(List<ViewGroup> cards, ViewGroup c) {
        // Compares bitmap pixels with sameAs and returns null when no other card in the list shows
        // the same picture.
        for (ViewGroup o : cards) if (o != c && face(o).sameAs(face(c))) return o;
        return null;
    }

    /** Turns every pair up; the pictures tell the pairs apart. */
    static void matchAll(List<ViewGroup> cards) {
        // Works on a copy so the caller's list stays whole. Each pass removes a card and its pair
        // and taps both, so 28 cards take 14 passes, which is the 14 guesses asserted later.
        List<ViewGroup> left = new ArrayList<>(cards);
        while (!left.isEmpty()) {
            ViewGroup c = left.remove(0), p = pairOf(left, c);
            left.remove(p);
            tap(c);
            tap(p);
        }
    }

    /** The band of the report card above the paper's text row at paperY (the paper is 1100 high). */
    Bitmap row(int paperY) {
        ImageView card = a.findViewById(R.id.iv_memory_report_card);
        Bitmap b = ((BitmapDrawable) card.getDrawable()).getBitmap();
        // Converts paper coordinates to bitmap rows by the ratio height / 1100 and takes the band
        // from 40 to 3 units above the text row. On a 550-high bitmap with paperY 890: y0 =
        // 850·550/1100 = 425 and y1 = 887·550/1100 = 443, giving an 18-pixel band.
        int y0 = (paperY - 40) * b.getHeight() / 1100, y1 = (paperY - 3) * b.getHeight() / 1100;
        return Bitmap.createBitmap(b, 0, y0, b.getWidth(), y1 - y0);
    }

    /** Text is drawn black; the paper has none. */
    static boolean hasText(Bitmap row) {
        // A pixel counts as text when both red and green are below 80; blue is not checked.
        for (int x = 0; x < row.getWidth(); x++)
            for (int y = 0; y < row.getHeight(); y++)
                if (Color.red(row.getPixel(x, y)) < 80 && Color.green(row.getPixel(x, y)) < 80) return true;
        return false;
    }

    @Test
    public void twoDifferentCardsFlipBackAndOthersWait() {
        open();
        List<ViewGroup> cards = start();
        ViewGroup first = cards.get(0), pair = pairOf(cards, first);
        // other is card 1 or 2, and third is card 3 or 4, whichever is not the pair. Neither is
        // the pair, and the two never coincide.
        ViewGroup other = cards.get(cards.get(1) == pair ? 2 : 1), third = cards.get(cards.get(3) == pair ? 4 : 3);
        assertNotNull(pair);
        assertFalse(face(first).sameAs(face(other)));

        tap(first);
        assertTrue(faceUp(first));
        tap(first); // the same card again is not the second card
        assertTrue(faceUp(first));
        touch(other);
        touch(third); // while two cards are up, the others can't be turned
        // A single wait lets the flip-back delay pass for the two cards that were up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(faceUp(first));
        assertFalse(faceUp(other));
        // third is still down, which shows the touch made while two cards were up was ignored.
        assertFalse(faceUp(third));

        // after flipping back every card can be played again; a pair stays up
        tap(first);
        tap(pair);
        assertTrue(faceUp(first));
        assertTrue(faceUp(pair));
        // A card that has been matched stays up when touched again.
        tap(pair);
        assertTrue(faceUp(pair));
    }

    @Test
    public void allPairsShowReportCardAndBestIsKeptForNextGame() throws InterruptedException {
        open();
        matchAll(start());
        // The report card becomes visible while the game container is only made invisible, not
        // gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.body_matching_report_card).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.container_activity_matching).getVisibility());
        // time, best time, guesses, best guesses
        for (int y : new int[] {510, 580, 890, 960}) assertTrue("row " + y, hasText(row(y)));
        // The bands of the 14-guess game are kept so the second game's report can be compared
        // against them.
        Bitmap guesses14 = row(890), best14 = row(960);
        assertEquals(14, DataUser.memory_guesses);
        assertEquals(a.time, DataUser.memory_time, 0f);

        // the best is saved: the next run loads it
        for (int i = 0; i < 50 && RunConfig.SHARED_PREF.getInt("memory_guesses", 0) == 0; i++) Thread.sleep(100);
        // Clearing the static field and reloading proves that 14 comes from storage and not from
        // memory. The loop before this waits up to 50 × 100 ms for the save to appear.
        DataUser.memory_guesses = 0;
        DataUser.load();
        assertEquals(14, DataUser.memory_guesses);

        // Play again hides the report card and shows the start view again, which start checks.
        a.findViewById(R.id.btn_play_again).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.body_matching_report_card).getVisibility());
        List<ViewGroup> cards = start();
        ViewGroup c = cards.get(0), p = pairOf(cards, c);
        // Tapping c and then a card other than its pair wastes one guess. After the flip-back,
        // matchAll's 14 guesses bring this game to 15.
        tap(c);
        tap(cards.get(cards.get(1) == p ? 2 : 1));
        matchAll(cards);
        // 15 guesses now, yet the best shown stays 14
        assertFalse(row(890).sameAs(guesses14));
        // The best-guesses band is unchanged and the stored best stays 14, because 15 is worse.
        assertTrue(row(960).sameAs(best14));
        assertEquals(14, DataUser.memory_guesses);

        a.findViewById(R.id.btn_home_report_card).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeDuringGameCloses() {
        open();
        start();
        a.findViewById(R.id.btn_corner_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitShowsNothing() {
        // In portrait the activity is expected to leave its content frame empty, even after a
        // pause and resume.
        a = Robolectric.buildActivity(Matching.class).setup().pause().resume().get();
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }
}
