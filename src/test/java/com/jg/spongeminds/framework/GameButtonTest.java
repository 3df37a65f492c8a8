/*
 * Exercises GameButton in 16 ms frames. A press shrinks the drawn size toward 90% and a release
 * grows it back. A short press clicks, while a long press or a drag does not. A draggable button
 * follows the finger once it moves far enough. Leaving the box ends the touch.
 */
package com.jg.spongeminds.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jg.spongeminds.framework.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameButtonTest {
	int clicks;
	/**
	 * A 200 x 100 button centred on (100, 100), so its box spans x 0 to 200 and y 50 to 150.
	 */
	GameButton button = new GameButton(100, 100, 200, 100, () -> clicks++);

	void frames(int n) {
		for (int i = 0; i < n; i++) button.update(0.016f);
	}

	@Test
	public void pressShrinksTo90PercentShortPressClicksAndGrowsBack() {
		assertTrue(button.onTouch(new Vector2(100, 100), 0));
		frames(1);
		// One frame takes 8 px off the 200 width and 4 off the 100 height.
		assertEquals(192, button.getDrawWidth(), 0.01f);
		assertEquals(96, button.getDrawHeight(), 0.01f);
		frames(10);
		// Ten more frames hit the 90% floor of 180 rather than continuing to shrink.
		assertEquals(180, button.getDrawWidth(), 0.01f);
		assertEquals(0, clicks);
		// Released before the long-press limit, so this up clicks.
		button.onTouch(new Vector2(100, 100), 1);
		assertEquals(1, clicks);
		frames(10);
		assertEquals(200, button.getDrawWidth(), 0.01f);
		assertEquals(100, button.getDrawHeight(), 0.01f);
	}

	@Test
	public void longPressDoesNotClick() {
		button.onTouch(new Vector2(100, 100), 0);
		// Moves the recorded start 600 earlier, so the release counts as a long press.
		button.touchStartTime -= 600;
		button.onTouch(new Vector2(100, 100), 1);
		assertEquals(0, clicks);
		assertFalse(button.touched);
	}

	@Test
	public void dragBeyondCircleMovesDraggableButtonWithoutClick() {
		button.setDraggable(true);
		button.onTouch(new Vector2(100, 100), 0);
		// A 40 px move stays inside the drag threshold, so the button does not move.
		button.onTouch(new Vector2(140, 100), 2);
		assertEquals(100, button.getX(), 0);
		// The distance to (160, 120) is about 63.2, which is past the threshold. The button
		// centres on the finger, and its box follows: 160 - 100 = 60.
		button.onTouch(new Vector2(160, 120), 2);
		assertEquals(160, button.getX(), 0);
		assertEquals(120, button.getY(), 0);
		assertEquals(60, button.hitBox.lowerLeft.x, 0);
		button.onTouch(new Vector2(160, 120), 1);
		assertEquals(0, clicks);
		// The release after a drag ends the drag without a click.
		assertFalse(button.isDragging);
	}

	@Test
	public void leavingTheBoxEndsTheTouch() {
		button.onTouch(new Vector2(100, 100), 0);
		frames(5);
		// Moving out of the box returns false and drops the touch; later frames then grow the
		// button back to 200.
		assertFalse(button.onTouch(new Vector2(300, 100), 2));
		assertFalse(button.touched);
		frames(10);
		assertEquals(200, button.getDrawWidth(), 0.01f);
	}
}
