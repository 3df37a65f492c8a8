package com.jg.spongeminds.framework;

import com.jg.spongeminds.framework.math.Rectangle;
import com.jg.spongeminds.framework.math.Vector2;

/**
 * Object at a centre position with a hit box of its size centred on that position.
 * aspectRatio is width over height.
 */
public class GameObject {

	public final Vector2 position;
	public final Rectangle hitBox;
	public float aspectRatio;

	public GameObject(float x, float y, float width, float height, AspectFix aspect) {
		this(x, y, width, height, aspect, Edge.NONE);
	}

	public GameObject(float x, float y, float width, float height, AspectFix aspect, Edge edge) {
		position = new Vector2(x, y);
		hitBox = new Rectangle(x - width / 2, y - height / 2, width, height);
		aspectRatio = width / height;
	}

	public void update(float deltaTime) {
	}

	public void setPosition(Vector2 position) {
		// copied, the caller's vector may change later
		this.position.x = position.x;
		this.position.y = position.y;
		hitBox.lowerLeft.x = position.x - hitBox.width / 2;
		hitBox.lowerLeft.y = position.y - hitBox.height / 2;
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}

	public float getWidth() {
		return hitBox.width;
	}

	public float getHeight() {
		return hitBox.height;
	}
}
