/*
 * Runs the ColoringBook activity with Robolectric's native graphics, so bitmaps hold real pixels
 * that the tests can read. Background AsyncTasks queue on a paused executor, and settle() drains
 * it before advancing the main looper a second so decode results and animations finish. Buttons
 * are driven by performClick and the painter by dispatched MotionEvents. Results are read back
 * from the paint layer, drawingSurface.bottomBitmap. The statics ColoringBook reads (RunConfig,
 * the connection flag and the save-permission flag) are reset before each test, because their
 * values persist within the process.
 */
package com.jg.spongeminds.preschoolchristmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.toolbox.DeviceInfo;
import com.jg.toolbox.InternetConnectionObserver;
import com.jg.toolbox.RunConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringBookTest {
    ColoringBook book;
    /**
     * AsyncTasks queue here instead of running, so nothing decodes until settle() calls runAll.
     */
    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void start() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Gives code that reads RunConfig.SHARED_PREF a real preferences file.
        RunConfig.SHARED_PREF = ctx.getSharedPreferences("test", 0);
        RunConfig.FULL_VERSION = false;
        // Connectivity is forced on; the scroller test flips this flag itself.
        InternetConnectionObserver.CONNECTED = true;
        DataUser.USER_DENIED_SAVE_PERMISSION = false;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Must come before the activity is built, so tasks started during creation use this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Delivers window focus after setup, as a real launch would.
        book = Robolectric.buildActivity(ColoringBook.class).setup().windowFocusChanged(true).get();
        settle();
    }

    /** Runs background decodes and the main looper past any running animation. */
    void settle() {
        // Runs the executor first, so the posted results are already waiting when the looper is
        // advanced.
        executor.runAll();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void click(View v) {
        // performClick returns true only when a click listener is attached, so a view with no
        // handler fails here.
        assertTrue(v.performClick());
        settle();
    }

    void click(int id) {
        click(book.findViewById(id));
    }

    void touch(View v, int action, float x, float y) {
        // A single-pointer event at view coordinates; it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drawn across the painter at height y. */
    void stroke(float y) {
        View painter = book.findViewById(R.id.painter);
        // Draws from x 40 to 200 at a fixed y, so x 120 always lies on the line.
        touch(painter, MotionEvent.ACTION_DOWN, 40, y);
        touch(painter, MotionEvent.ACTION_MOVE, 120, y);
        touch(painter, MotionEvent.ACTION_MOVE, 200, y);
        touch(painter, MotionEvent.ACTION_UP, 200, y);
    }

    int pixel(int x, int y) {
        return book.drawingSurface.bottomBitmap.getPixel(x, y);
    }

    /** RGB_565 keeps 5 or 6 bits a channel. */
    void assertColor(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8 and 16) but not alpha. The delta of 8 absorbs
        // the rounding of 5- and 6-bit channels.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
        }
    }

    boolean shows(ImageView v, int drawableId) {
        // Drawables loaded from the same resource share a ConstantState, so identity here tells
        // which resource the view shows.
        return v.getDrawable() != null && v.getDrawable().getConstantState() == book.getDrawable(drawableId).getConstantState();
    }

    @Test
    public void strokePaintsInTheChosenCrayon() {
        // The surface starts white before any stroke.
        assertColor(Color.WHITE, pixel(120, 100));
        click(R.id.btn_crayonbox);
        // Crayon views are indexed by the ColoringBook colour constants.
        click(book.crayonContainer.getChildAt(ColoringBook.COLOR_BLUE));
        // The second click closes the crayon box again before drawing.
        click(R.id.btn_crayonbox);
        stroke(100);
        assertColor(Color.BLUE, pixel(120, 100));
        // 50 px below the stroke stays white, so the default brush is narrower than 100 px.
        assertColor(Color.WHITE, pixel(120, 150));
    }

    @Test
    public void crayonShadeAndBrushChangeThePaint() {
        click(R.id.btn_crayonbox);
        click(book.crayonContainer.getChildAt(ColoringBook.COLOR_GREEN));
        // The darkest shade of green paints 0xff006600.
        click(R.id.shade_darkest_container);
        click(book.brushContainer.getChildAt(4)); // tag 100
        // Tapping the blackout closes the overlay.
        click(R.id.blackout);
        assertEquals(View.INVISIBLE, book.rootCrayons.getVisibility());
        stroke(100);
        assertColor(0xff006600, pixel(120, 100));
        assertColor(0xff006600, pixel(120, 140)); // inside a 100 px brush, outside the 30 px one
        // 60 px below the stroke is outside the 100 px brush.
        assertColor(Color.WHITE, pixel(120, 160));

        click(R.id.btn_brush);
        click(book.brushContainer.getChildAt(0)); // tag 10
        // The lightest shade of green paints 0xffccffcc.
        click(R.id.shade_lightest_container);
        click(R.id.btn_brush);
        stroke(300);
        assertColor(0xffccffcc, pixel(120, 300));
        // 10 px below the stroke is outside the 10 px brush.
        assertColor(Color.WHITE, pixel(120, 310));
    }

    @Test
    public void pageFromTheScrollerShowsAndBlankPageHidesIt() {
        click(R.id.btn_coloring_book);
        assertEquals(View.VISIBLE, book.scroller.getVisibility());
        // Thumbnails use their drawable resource id as their view id.
        assertTrue(((ImageView) book.findViewById(R.drawable.coloring_lap)).getDrawable() instanceof BitmapDrawable);
        click(book.findViewById(R.drawable.coloring_bear));
        assertEquals(View.INVISIBLE, book.scroller.getVisibility());
        assertEquals(View.VISIBLE, book.coloringPage.getVisibility());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The page is decoded at DeviceInfo.BITMAP_SAMPLE_SIZE; sameAs compares size and pixels,
        // so the shown page must use the same factor.
        options.inSampleSize = DeviceInfo.BITMAP_SAMPLE_SIZE;
        Bitmap bear = BitmapFactory.decodeResource(book.getResources(), R.drawable.coloring_bear, options);
        assertTrue(bear.sameAs(((BitmapDrawable) book.coloringPage.getDrawable()).getBitmap()));

        click(R.id.btn_coloring_book);
        click(book.findViewById(R.drawable.coloring_blank));
        // The blank page removes the page view from the layout entirely.
        assertEquals(View.GONE, book.coloringPage.getVisibility());
    }

    @Test
    public void eraseAllYesClearsNoKeeps() {
        // The default crayon paints red, as the check below shows.
        stroke(100);
        click(R.id.btn_erase_all);
        assertEquals(View.VISIBLE, book.rootEraseAll.getVisibility());
        click(R.id.btn_erase_no);
        assertEquals(View.INVISIBLE, book.rootEraseAll.getVisibility());
        // Answering no keeps the stroke.
        assertColor(Color.RED, pixel(120, 100));

        click(R.id.btn_erase_all);
        click(R.id.btn_erase_yes);
        assertEquals(View.INVISIBLE, book.rootEraseAll.getVisibility());
        assertColor(Color.WHITE, pixel(120, 100));
    }

    @Test
    public void holdingSaveThreeSecondsSavesReleasingEarlyFails() throws Exception {
        stroke(100);

        touch(book.btnSave, MotionEvent.ACTION_DOWN, 1, 1);
        // A tap shorter than the hold time sets the failed image, and after idling the indicator
        // is already hidden.
        touch(book.btnSave, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(book.iv_save, R.drawable.save_failed));
        assertEquals(View.INVISIBLE, book.iv_save.getVisibility());
        // Clears anything the failed attempt left pending before the real save.
        settle();

        File[] files = holdSaveUntilSaved();
        // The Pictures directory starts empty in each test, so this save made exactly one file.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The file is saved at the surface's full width, not at a sampled size.
        assertEquals(book.drawingSurface.getWidth(), saved.getWidth());
        assertColor(Color.RED, saved.getPixel(120, 100));

        click(R.id.btn_coloring_book);
        click(book.findViewById(R.drawable.coloring_bear));
        files = holdSaveUntilSaved();
        assertEquals("saved with the page over the paint", 2, files.length);
        assertFalse(BitmapFactory.decodeFile(files[0].getPath()).sameAs(BitmapFactory.decodeFile(files[1].getPath())));
    }

    File[] holdSaveUntilSaved() throws InterruptedException {
        // Only a down is sent, so the hold lasts until saving completes.
        touch(book.btnSave, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.VISIBLE, book.iv_save.getVisibility());
        // Allows up to 400 rounds. Each sleeps 20 ms of real time for work off the main thread and
        // advances the looper 100 ms for its timers; the loop stops as soon as the saved image
        // shows.
        for (int i = 0; i < 400 && !shows(book.iv_save, R.drawable.saved); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shows(book.iv_save, R.drawable.saved));
        // Lists the whole directory. The order of the files does not matter, because the test only
        // checks that the two saves differ.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
    }

    @Test
    public void refusedPermissionFailsAndWithoutRationaleDisablesSaving() {
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With a rationale still allowed, the denial is not permanent, so no flag is set and no
        // notice is shown.
        shadowOf(book.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        book.onRequestPermissionsResult(0, write, denied);
        assertTrue(shows(book.iv_save, R.drawable.save_failed));
        assertFalse(DataUser.USER_DENIED_SAVE_PERMISSION);
        assertEquals(View.INVISIBLE, book.savingDisabled.getVisibility());

        // Without a rationale, the denial counts as permanent: saving is flagged as denied and the
        // notice appears.
        shadowOf(book.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], false);
        book.onRequestPermissionsResult(0, write, denied);
        assertTrue(shows(book.iv_save, R.drawable.save_failed));
        assertTrue(DataUser.USER_DENIED_SAVE_PERMISSION);
        assertEquals(View.VISIBLE, book.savingDisabled.getVisibility());
        // The "got it" button dismisses the notice.
        click(R.id.btn_gotit);
        assertEquals(View.INVISIBLE, book.savingDisabled.getVisibility());
    }

    @Test
    public void scrollerShowsUpgradeBannerUnlessFullAndConnectHintOnlyOffline() {
        // Offline and not full: opening the scroller shows both the upgrade banner and the connect
        // hint.
        InternetConnectionObserver.CONNECTED = false;
        click(R.id.btn_coloring_book);
        assertEquals(View.VISIBLE, book.upgradeToUnlock.getVisibility());
        assertEquals(View.VISIBLE, book.connectToInternet.getVisibility());
        // A second click closes the scroller, and both hints hide with it.
        click(R.id.btn_coloring_book);
        assertEquals(View.INVISIBLE, book.upgradeToUnlock.getVisibility());
        assertEquals(View.INVISIBLE, book.connectToInternet.getVisibility());

        InternetConnectionObserver.CONNECTED = true;
        click(R.id.btn_coloring_book);
        // Online: the banner shows but the connect hint does not.
        assertEquals(View.VISIBLE, book.upgradeToUnlock.getVisibility());
        assertEquals(View.INVISIBLE, book.connectToInternet.getVisibility());
        click(R.id.btn_coloring_book);

        // With the full version, neither hint shows even offline.
        RunConfig.FULL_VERSION = true;
        InternetConnectionObserver.CONNECTED = false;
        click(R.id.btn_coloring_book);
        assertEquals(View.VISIBLE, book.scroller.getVisibility());
        assertEquals(View.INVISIBLE, book.upgradeToUnlock.getVisibility());
        assertEquals(View.INVISIBLE, book.connectToInternet.getVisibility());
    }
}
