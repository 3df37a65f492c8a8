/*
 * Checks that a DynamicGameObject's hit box is centred on its position and follows it. Also checks
 * that two objects built from one start vector share neither position, velocity nor acceleration.
 */
package com.jg.spongeminds.framework;

import static org.junit.Assert.assertEquals;

import com.jg.spongeminds.framework.math.Vector2;

import org.junit.Test;

public class DynamicGameObjectTest {

	@Test
	public void hitBoxCentredFollowsPositionAndVectorsAreOwn() {
		Vector2 start = new Vector2(10, 20);
		// Both objects get the same Vector2 instance, which is the sharing case under test.
		DynamicGameObject a = new DynamicGameObject(start, 4, 2);
		DynamicGameObject b = new DynamicGameObject(start, 4, 2);
		// Centred box: 10 - 4/2 = 8 and 20 - 2/2 = 19.
		assertEquals(8, a.hitBox.lowerLeft.x, 0);
		assertEquals(19, a.hitBox.lowerLeft.y, 0);
		a.setPosition(new Vector2(0, 0));
		// After moving to the origin: 0 - 2 = -2 and 0 - 1 = -1.
		assertEquals(-2, a.hitBox.lowerLeft.x, 0);
		assertEquals(-1, a.hitBox.lowerLeft.y, 0);
		// b still reports 10, so moving a did not change b's position.
		assertEquals(10, b.getX(), 0);
		a.velocity.x = 5;
		a.accel.y = -9.8f;
		assertEquals(0, b.velocity.x, 0);
		assertEquals(0, b.accel.y, 0);
	}
}
