package com.jg.spongeminds.framework.gl;

/**
 * Part of a texture: texture coordinates u1,v1 (top left) to u2,v2, and its size in pixels.
 */
public class TextureRegion {
	public final float u1, v1;
	public final float u2, v2;
	public final float width, height;

	public TextureRegion(int textureWidth, int textureHeight, float x, float y, float width, float height) {
		this.u1 = x / textureWidth;
		this.v1 = y / textureHeight;
		this.u2 = u1 + width / textureWidth;
		this.v2 = v1 + height / textureHeight;
		this.width = width;
		this.height = height;
	}

	public int getWidthInPixels() {
		return (int) width;
	}

	public int getHeightInPixels() {
		return (int) height;
	}
}
