package com.jg.spongeminds.framework;

import static org.junit.Assert.assertEquals;

import com.jg.spongeminds.framework.gl.TextureRegion;
import com.jg.spongeminds.framework.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameButtonAnimatedTest {
	int clicks;

	@Test
	public void clicksOnlyAfterGrowingBack() {
		// A 64 x 32 region on a 256 x 256 texture; at rest the button draws 64 wide.
		TextureRegion up = new TextureRegion(256, 256, 0, 0, 64, 32);
		// Checks that GameButtonAnimated fires its click only after it has grown back to full size
		// following a release, and only once.
		GameButtonAnimated button = new GameButtonAnimated(100, 100, AspectFix.NONE, up, up, null, null, () -> clicks++);
		Vector2 in = new Vector2(100, 100);
		button.onTouch(in, 0);
		// Five 5 ms updates while held bring the width down to 57.6, which is 90% of 64.
		for (int i = 0; i < 5; i++) button.update(0.005f);
		assertEquals(57.6f, button.getDrawWidth(), 0.01f);
		button.onTouch(in, 1);
		// One 5 ms step after release grows it by 2.5 px, from 57.6 to 60.1, and no click fires
		// yet.
		button.update(0.005f);
		assertEquals(0, clicks);
		assertEquals(60.1f, button.getDrawWidth(), 0.01f);
		for (int i = 0; i < 5; i++) button.update(0.005f);
		// Five more steps reach the cap of 64, and the click fires there.
		assertEquals(64, button.getDrawWidth(), 0.01f);
		assertEquals(1, clicks);
		button.update(0.005f);
		// Further updates do not repeat the click.
		assertEquals(1, clicks);
	}
}
