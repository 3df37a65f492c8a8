/*
 * Exercises GameButtonSimple's touch rules with the MotionEvent action codes as plain ints: 0
 * down, 1 up, 2 move, 3 cancel. A click needs a down and a later up inside the box. Leaving the
 * box releases the touch, and moving back in re-arms it unless the gesture was cancelled. The last
 * test reads the sprite vertices the button writes.
 */
package com.jg.spongeminds.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jg.spongeminds.framework.gl.SpriteBatcher;
import com.jg.spongeminds.framework.gl.TextureRegion;
import com.jg.spongeminds.framework.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameButtonSimpleTest {
	/**
	 * IN is the button centre. OUT is 200 px to the right, past the 128 px wide box (100 ± 64).
	 */
	static final Vector2 IN = new Vector2(100, 100), OUT = new Vector2(300, 100);
	int clicks;
	TextureRegion up = new TextureRegion(256, 256, 0, 0, 64, 32);
	TextureRegion down = new TextureRegion(256, 256, 64, 0, 64, 32);
	/**
	 * Scale 2 makes the 64 x 32 region a 128 x 64 button. The fields are rebuilt for each test, so
	 * the click count starts at 0.
	 */
	GameButtonSimple button = new GameButtonSimple(100, 100, AspectFix.NONE, 2f, up, down, null, null, () -> clicks++);

	@Test
	public void clicksOnReleaseAfterDownOnly() {
		// An up with no earlier down neither clicks nor reports the touch as handled.
		assertFalse(button.onTouch(IN, 1));
		assertEquals(0, clicks);
		button.onTouch(IN, 0);
		assertEquals(0, clicks);
		assertTrue(button.onTouch(IN, 1));
		assertEquals(1, clicks);
		// The clicked flag stays set until the next update clears it.
		assertTrue(button.clicked);
		button.update(0.016f);
		assertFalse(button.clicked);
	}

	@Test
	public void dragBackReArmsUnlessCancelled() {
		button.onTouch(IN, 0);
		// Moving out of the box drops the touch and returns false.
		assertFalse(button.onTouch(OUT, 2));
		assertFalse(button.touched);
		// Moving back inside re-arms the button, so the up that follows clicks.
		button.onTouch(IN, 2);
		button.onTouch(IN, 1);
		assertEquals(1, clicks);

		button.onTouch(IN, 0);
		// A cancel disarms the button; moving back in afterwards does not re-arm it.
		button.onTouch(IN, 3);
		button.onTouch(IN, 2);
		assertFalse(button.touched);
		assertFalse(button.onTouch(IN, 1));
		assertEquals(1, clicks);
	}

	@Test
	public void disabledIgnoresTouches() {
		// A disabled button ignores both down and up.
		button.disabled = true;
		assertFalse(button.onTouch(IN, 0));
		assertFalse(button.onTouch(IN, 1));
		assertFalse(button.touched);
		assertEquals(0, clicks);
	}

	@Test
	public void drawsDownTextureAtReducedSizeWhileTouched() {
		// Room for two sprites. Each sprite is 4 vertices of (x, y, u, v), which is 16 floats.
		SpriteBatcher batcher = new SpriteBatcher(2);
		button.onTouch(IN, 0);
		assertSame(down, button.getTextureRegion());
		button.draw(batcher);
		button.onTouch(IN, 1);
		assertSame(up, button.getTextureRegion());
		button.draw(batcher);
		// Sprite 1 starts at 0, and within it v[4] is vertex 1's x and v[9] vertex 2's y. Sprite 2
		// starts at 16, so v[25] is its vertex 2's y.
		float[] v = batcher.verticesBuffer;
		// sprite 1: touched, 95% of 128 x 64, centred on 100,100, down region's u
		assertEquals(100 - 60.8f, v[0], 0.01f);
		assertEquals(100 + 60.8f, v[4], 0.01f);
		assertEquals(100 + 30.4f, v[9], 0.01f);
		// The down region starts at x 64 of a 256 px wide texture, so its u is 64/256 = 0.25.
		assertEquals(0.25f, v[2], 0.001f);
		// sprite 2: released, full size, up region
		assertEquals(100 - 64, v[16], 0.01f);
		assertEquals(100 + 32, v[25], 0.01f);
		// The up region starts at x 0, so its u is 0.
		assertEquals(0f, v[18], 0.001f);
	}
}
