/*
 * Point tests for hit checks; a point on the edge counts as inside in both.
 */
package com.jg.spongeminds.framework.math;

public class OverlapTester {

	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return r.lowerLeft.x <= p.x && r.lowerLeft.x + r.width >= p.x
				&& r.lowerLeft.y <= p.y && r.lowerLeft.y + r.height >= p.y;
	}

	public static boolean pointInCircle(Circle c, Vector2 p) {
		float dx = c.center.x - p.x;
		float dy = c.center.y - p.y;
		// Comparing squared distances avoids a square root.
		return dx * dx + dy * dy <= c.radius * c.radius;
	}
}
