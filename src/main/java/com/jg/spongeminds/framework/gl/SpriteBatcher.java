package com.jg.spongeminds.framework.gl;

/**
 * Collects sprites as quads of four vertices (x, y, u, v) for the renderer to draw in one call.
 */
public class SpriteBatcher {
	public final float[] verticesBuffer;
	public int numSprites;
	int bufferIndex;

	public SpriteBatcher(int maxSprites) {
		verticesBuffer = new float[maxSprites * 4 * 4];
	}

	/**
	 * Adds a sprite of the given size centred on x, y.
	 */
	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		float x1 = x - width / 2;
		float y1 = y - height / 2;
		float x2 = x + width / 2;
		float y2 = y + height / 2;
		put(x1, y1, region.u1, region.v2);
		put(x2, y1, region.u2, region.v2);
		put(x2, y2, region.u2, region.v1);
		put(x1, y2, region.u1, region.v1);
		numSprites++;
	}

	void put(float x, float y, float u, float v) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
