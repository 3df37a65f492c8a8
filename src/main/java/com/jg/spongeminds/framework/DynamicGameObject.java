/*
 * A GameObject that also carries velocity and acceleration vectors, made with Vector2's no-arg
 * constructor. The fields are final, so callers change the vectors in place. The shorter
 * constructors default to AspectFix.NONE.
 */
package com.jg.spongeminds.framework;

import com.jg.spongeminds.framework.math.Vector2;

public class DynamicGameObject extends GameObject {

	public final Vector2 velocity;
	public final Vector2 accel;

	public DynamicGameObject(Vector2 position, float width, float height) {
		this(position.x, position.y, width, height, AspectFix.NONE);
	}

	public DynamicGameObject(float x, float y, float width, float height) {
		this(x, y, width, height, AspectFix.NONE);
	}

	public DynamicGameObject(float x, float y, float width, float height, AspectFix aspect) {
		super(x, y, width, height, aspect);
		velocity = new Vector2();
		accel = new Vector2();
	}

}
