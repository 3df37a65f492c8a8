/*
 * Checks that DebugWindow, started on a GLGame activity, adds a TextView as the second child of
 * the content view, fills it with GL state, and removes it once RunConfig.SHOW_DEBUG_WINDOW is
 * cleared.
 */
package com.jg.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jg.spongeminds.framework.impl.GLGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugWindowGlTest {

    /**
     * Up to 100 rounds of a 50 ms sleep followed by a main-looper drain, about five seconds, so
     * both background work and posted UI updates can meet the condition.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void glWindowShowsGlStateOverGLGameUntilFlagCleared() throws InterruptedException {
        GLGame game = Robolectric.buildActivity(GLGame.class).setup().get();
        DebugWindow.start(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        TextView window = (TextView) content.getChildAt(1);
        idleUntil(() -> window.getText().length() > 0);
        RunConfig.SHOW_DEBUG_WINDOW = false;
        String text = window.getText().toString();
        // On a GLGame the text lists the aspect ratio and game resolution and ends with the GL
        // view size. Unlike on a plain activity, it has no FULL_VERSION line.
        assertTrue(text.contains("GL_VIEW_ASPECT_RATIO = 1.0\n"));
        assertTrue(text.contains("GAME_RES w=0 h=0\n"));
        assertTrue(text.endsWith("GLView w= " + game.glView.getWidth() + " h=" + game.glView.getHeight()));
        assertFalse(text.contains("FULL_VERSION"));
        idleUntil(() -> window.getParent() == null);
        assertEquals(1, content.getChildCount());
    }
}
