/*
 * Circle with a radius; setCenter copies the coordinates, so the caller's vector stays separate.
 */
package com.jg.spongeminds.framework.math;

public class Circle {
	public final Vector2 center = new Vector2();
	public float radius;

	public Circle(float radius) {
		this.radius = radius;
	}

	public void setCenter(Vector2 center) {
		this.center.x = center.x;
		this.center.y = center.y;
	}
}
