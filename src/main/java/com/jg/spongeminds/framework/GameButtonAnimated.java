/*
 * A button whose click is deferred. A release inside the hit box sets clicked, and update calls
 * the listener only after the drawn width has grown back to full. Pressing shrinks it toward 90%
 * of its width at 500 units per second. The listener uses GameButtonSimple's interface, not the
 * nested one.
 */
package com.jg.spongeminds.framework;

import com.jg.spongeminds.framework.gl.TextureRegion;
import com.jg.spongeminds.framework.impl.GLGame;
import com.jg.spongeminds.framework.math.OverlapTester;
import com.jg.spongeminds.framework.math.Vector2;

public class GameButtonAnimated extends GameObject {
	GameButtonSimple.OnClickListener listener;

	public interface OnClickListener {
		void onClick();
	}

	enum ButtonAnimationType {
		SHRINK, GROW, NONE
	}

	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	private static final int ACTION_DRAGGED = 2;
	private static final float SHRINK_SPEED = 500;

	TextureRegion texUp;
	TextureRegion texDown;
	float aspectRatio = 1.0f;

	Sound sndDown;
	Sound sndUp;

	public boolean touched = false;
	boolean clicked = false;

	float drawWidth;
	float drawHeight;

	public GameButtonAnimated(float x, float y, AspectFix aspect, TextureRegion texUp,
			TextureRegion texDown, Sound sndSelect, Sound sndDeselect, GameButtonSimple.OnClickListener listener) 
	{
		super(x, y, texUp.getWidthInPixels(), texUp.getHeightInPixels(), aspect);

		// The draw size comes from the texture's width and height fields, while the object size
		// comes from its pixel sizes. The aspect ratio uses the former.
		drawWidth = texUp.width;
		drawHeight = texUp.height;
		this.listener = listener;
		aspectRatio = drawWidth/drawHeight;
		if(sndSelect != null) {
			this.sndDown = sndSelect;
		}
		if(sndDeselect != null) {
			this.sndUp = sndDeselect;
		}
	}

	@Override
	public void update(float deltaTime) {
		if (touched)
		{
			if (drawWidth <= getWidth() * .9f)
			{
				drawWidth = getWidth() * .9f;
			}
			else
			{
				shrink(deltaTime);
			}
		}
		else
		{
			if (drawWidth >= getWidth())
			{
				drawWidth = getWidth();
				// The click fires on the update where the grow-back reaches full width. With width
				// 100 and deltaTime 0.016 it goes 90, 98, 106, then clamps to 100 and fires on
				// that third update after release.
				if (clicked) {
					clicked = false;
					listener.onClick();
				}
			}
			else 
			{
				grow(deltaTime);
			}
		}
		drawHeight = drawWidth / aspectRatio;

	}

	void shrink(float deltaTime) {
		drawWidth -= SHRINK_SPEED * deltaTime;
		drawHeight = drawWidth / aspectRatio;
	}

	void grow(float deltaTime) {
		drawWidth += SHRINK_SPEED * deltaTime;
		drawHeight = drawWidth / aspectRatio;
	}

	public boolean onTouch(Vector2 touchPoint, int action)
	{
		// if the touch point hit the location of the button
		if (OverlapTester.pointInRectangle(hitBox, touchPoint)) {
			switch (action)
			{
			case ACTION_DOWN:
				touched = true;
				playSound(ACTION_DOWN);
				break;
			case ACTION_UP:
				// the click is delivered from update once the button has grown back
				touched = false;
				clicked = true;
				playSound(ACTION_UP);
				break;
			case ACTION_DRAGGED:
				// Dragging onto the button without a down still counts as a press and plays the
				// down sound.
				if ( !touched ) {
					touched = true;
					playSound(ACTION_DOWN);
					return true;
				}
				break;
			}
			return true;
		}

		// Leaving the hit box cancels the press, playing the up sound once, with no click.
		if (touched)
		{
			playSound(ACTION_UP);
		}
		touched = false;
		return false;
	}

	void playSound(int soundType)
	{
		switch (soundType)
		{
		case ACTION_DOWN: 
			if(sndDown != null)
			{
				sndDown.play(1.0f);
			}
			break;
		case ACTION_UP: 
			if(sndUp != null)
			{
				sndUp.play(1.0f);
			}
			break;
		}

	}

	public float getDrawWidth() {
		return drawWidth;
	}

	public float getDrawHeight() {
		// Only the height is scaled by the GL view aspect ratio; the width is returned unscaled.
		return drawHeight * GLGame.GL_VIEW_ASPECT_RATIO;
	}
}
