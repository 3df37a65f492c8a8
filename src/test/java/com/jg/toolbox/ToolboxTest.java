/*
 * Robolectric tests of toolbox helpers: stream volume set by AudioTask, the debug window on a
 * plain activity, background bitmap decoders that fill an ImageView, and saving a bitmap to the
 * public Pictures folder. Each test gets a fresh activity through the instance field. The waitFor
 * method drains the main looper while polling, so results posted back from background work arrive.
 */
package com.jg.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.toolbox.bitmaptask.ARGB8888FromResources;
import com.jg.toolbox.bitmaptask.RGB565FromResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Up to 100 rounds of a 50 ms sleep plus a main-looper drain, about five seconds, then fails
     * if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appVolumeTakesPercentOrFractionAndClamps() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With a maximum of 15: 50 is taken as a percent and 50% of 15 = 7.5 gives 7; 1 is taken
        // as the full fraction, giving 15; -5 clamps to 0 and 250 clamps to 15.
        RunConfig.DEVICE_MAX_VOLUME = 15;
        AudioTask.setAppVolume(activity, 50);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioTask.setAppVolume(activity, 1);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioTask.setAppVolume(activity, -5);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioTask.setAppVolume(activity, 250);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void debugWindowShowsStateUntilSwitchedOff() throws InterruptedException {
        // FULL_VERSION is reset at the end because RunConfig fields are static and outlive the
        // test; the window is found as the last child of the content view.
        RunConfig.FULL_VERSION = true;
        DebugWindow.start(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView window = (TextView) content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> window.getText().toString().contains("FULL_VERSION = true\n"));
        assertTrue(window.getText().toString().contains("BILLING_ENABLED = true"));
        RunConfig.SHOW_DEBUG_WINDOW = false;
        waitFor(() -> window.getParent() == null);
        RunConfig.FULL_VERSION = false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapTasksDecodeInBackgroundAndSetTheView() {
        // The paused executor holds the AsyncTask background work until runAll, and the looper
        // idle then delivers the results to the views, so all three tasks are checked after one
        // step.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        int icon = androidx.appcompat.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        Bitmap full = BitmapFactory.decodeResource(activity.getResources(), icon);
        ImageView sampled = new ImageView(activity), sized = new ImageView(activity), opaque = new ImageView(activity);

        // Sample size 2 should halve the width, and the explicit quarter-size target should give a
        // quarter width. The RGB565 task with 1, 255, 0, 0 should give an RGB_565 bitmap whose
        // top-left pixel is pure red.
        new ARGB8888FromResources(activity.getResources(), sampled, icon, 2).execute();
        new ARGB8888FromResources(activity.getResources(), sized, icon, full.getWidth() / 4, full.getHeight() / 4).execute();
        new RGB565FromResources(activity.getResources(), opaque, icon, 1, 255, 0, 0).execute();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(full.getWidth() / 2, bitmapOf(sampled).getWidth());
        assertEquals(full.getWidth() / 4, bitmapOf(sized).getWidth());
        Bitmap rgb = bitmapOf(opaque);
        assertEquals(Bitmap.Config.RGB_565, rgb.getConfig());
        assertEquals(Color.RED, rgb.getPixel(0, 0));
    }

    static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void savedBitmapCanBeReadBackFromPictures() throws InterruptedException {
        // The save reports later through a callback, so the result is polled. The Pictures folder
        // must then hold exactly one file whose decoded size and pixel match what was written.
        assertTrue(ImageTools.checkPermissionNoRequest(activity));
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(3, 4, Color.BLUE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        ImageTools.saveBitmapToExternalStorage(activity, bitmap, result::set);
        waitFor(() -> result.get() != null);
        assertTrue(result.get());

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        Bitmap read = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(20, read.getWidth());
        assertEquals(Color.BLUE, read.getPixel(3, 4));
    }
}
