package com.jg.spongeminds.framework;

import com.jg.spongeminds.framework.gl.SpriteBatcher;
import com.jg.spongeminds.framework.gl.TextureRegion;
import com.jg.spongeminds.framework.math.OverlapTester;
import com.jg.spongeminds.framework.math.Vector2;
import com.jg.toolbox.Logg;

/**
 * Button without animation. While touched it draws at 95% size, using texDown if one is set.
 * Releasing inside the hit box calls the listener.
 */
public class GameButtonSimple extends GameObject {
	static final String TAG = " GameButtonSimple";
	public static final float TOUCHED_SCALE = .95f;

	public interface OnClickListener {
		void onClick();
	}



	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	private static final int ACTION_DRAGGED = 2;
	private static final int ACTION_CANCEL = 3;
	float aspectRatio;

	Sound sndDown;
	Sound sndUp;

	public boolean touched = false;
	public boolean canceled = false;
	public boolean disabled = false;
	public boolean clicked = false;

	float scale;
	TextureRegion texUp;
	TextureRegion texDown;

	float drawWidth;
	float drawHeight;

	public OnClickListener listener;

	public GameButtonSimple(float x, float y,
			float drawWidth, float drawHeight,
            AspectFix aspect,
			TextureRegion texUp,
			Sound sndDown, Sound sndUp,
			OnClickListener listener)
	{
		super(x, y, drawWidth, drawHeight, aspect);

		this.texUp = texUp;
		this.scale = 1.0f;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		this.listener = listener;
		// Derived as width over height, so a zero height gives an infinite or NaN ratio.
		aspectRatio = drawWidth/drawHeight;

		this.sndDown = sndDown;
		this.sndUp = sndUp;
	}

	public GameButtonSimple(float x, float y, TextureRegion texUp, OnClickListener listener)
	{
		super(x, y, texUp.getWidthInPixels(), texUp.getHeightInPixels(), AspectFix.NONE);

		aspectRatio = 1.0f;

		this.texUp = texUp;
		this.scale = 1.0f;
		drawWidth = texUp.getWidthInPixels();
		drawHeight = texUp.getHeightInPixels();
		this.listener = listener;
		aspectRatio = drawWidth/drawHeight;
		this.sndDown = null;
		this.sndUp = null;
	}

	/////////FULL CONSTRUCTOR////////////
	public GameButtonSimple(float x, float y, AspectFix aspect, float scale,
            TextureRegion texUp, TextureRegion texDown, Sound sndDown, Sound sndUp,
            OnClickListener listener)
	{
		// The hit box uses the texture's pixel size times scale. drawWidth and drawHeight take the
		// region's width and height fields, but drawing uses getWidth() and getHeight().
		super(x, y, texUp.getWidthInPixels()*scale, texUp.getHeightInPixels()*scale, aspect);

		aspectRatio = 1.0f;

		this.texUp = texUp;
		this.texDown = texDown;
		this.scale = scale;
		drawWidth = texUp.width;
		drawHeight = texUp.height;
		this.listener = listener;
		aspectRatio = drawWidth/drawHeight;
		if(sndDown != null) {
			this.sndDown = sndDown;
		}
		if(sndUp != null) {
			this.sndUp = sndUp;
		}
	}

	public GameButtonSimple(float x, float y, AspectFix aspect, float scale,
			TextureRegion texUp, Sound sndDown, Sound sndUp, OnClickListener listener)
	{
		super(x, y, texUp.getWidthInPixels()*scale, texUp.getHeightInPixels()*scale, aspect);

		aspectRatio = 1.0f;

		this.texUp = texUp;
		this.scale = scale;
		drawWidth = texUp.width;
		drawHeight = texUp.height;
		this.listener = listener;
		aspectRatio = drawWidth/drawHeight;
		this.sndDown = sndDown;
		this.sndUp = sndUp;
	}



	/**
	 * This constructor leaves listener null, so setOnClickListener must be called before the
	 * button can be released on.
	 */
	public GameButtonSimple(float x, float y, AspectFix aspect, float scale, TextureRegion texUp, Sound sndDown, Sound sndUp) {
		super(x, y, texUp.getWidthInPixels()*scale, texUp.getHeightInPixels()*scale, aspect);
		aspectRatio = 1.0f;
		this.texUp = texUp;
		this.scale = scale;
		drawWidth = texUp.width;
		drawHeight = texUp.height;
		aspectRatio = drawWidth/drawHeight;
		this.sndDown = sndDown;
		this.sndUp = sndUp;
	}

	public GameButtonSimple(Vector2 position, AspectFix aspect, float scale,
			 TextureRegion texUp, Sound sndDown, Sound sndUp, OnClickListener listener)
	{
		super(position.x, position.y, texUp.getWidthInPixels()*scale, texUp.getHeightInPixels()*scale, aspect);

		aspectRatio = 1.0f;

		this.texUp = texUp;
		this.scale = scale;
		drawWidth = texUp.width;
		drawHeight = texUp.height;
		this.listener = listener;
		aspectRatio = drawWidth/drawHeight;
		this.sndDown = sndDown;
		this.sndUp = sndUp;
	}

	// listener can be assigned later
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void update(float deltaTime) {
		// clicked stays true for only one update, so it must be read between the release and the
		// next update.
		clicked = false;
	}

	public void onClick() {

	}

	public boolean onTouch(Vector2 touchPoint, int action)
	{
		// A disabled button reports every touch as unhandled and changes no state.
		if(disabled) return false;
			// if the touch point hit the location of the button
			if (OverlapTester.pointInRectangle(hitBox, touchPoint)) {
			switch (action)
			{
			// DOWN plays no sound. The down sound plays only when a drag re-enters the button.
			case ACTION_DOWN:
				Logg.touch(TAG, "TOUCH_DOWN");
				// new touch, reset the flag
				//Note: touched is used to take care of the case
				// if the user touches down on the button, then drags to
				// the side of it, where it is still a valid
				// point to touch down. So when its dragged
				// back to that point, this flag is used
				// to let the button know that the users finger
				// was touched down, and to take care of the
				// up action
				touched = true;
				clicked = false;
				canceled = false;
				break;
			case ACTION_UP:
				Logg.touch(TAG, "TOUCH_UP");
				// if the user didnt first touch down on this location
				// the button then dont let them click, because it
				// was a drag instead
                if(!touched) {
                    return false;
                }
				touched = false;
				// No time limit applies, unlike GameButton, so a long press still clicks.
				clicked = true;
				listener.onClick();
				playSound(ACTION_UP);
				break;
			case ACTION_DRAGGED:
				Logg.touch(TAG, "TOUCH_DRAGGED");
				// Dragging back onto the button re-arms it unless the touch was cancelled.
				// canceled stays set until the next DOWN.
				if ( !touched &&  !canceled) {
					touched = true;
					playSound(ACTION_DOWN);
					return true;
				}
				break;
			case ACTION_CANCEL:
				Logg.touch(TAG, "TOUCH_CANCEL");
				touched = false;
				// the button was touched but not clicked
				canceled = true;
				break;
			}
			return true;
		}

		// Leaving the hit box clears touched. A later UP inside then counts only if a DRAGGED
		// event has re-armed the button first.
		touched = false;
		return false;
	}

	void playSound(int soundType)
	{
		switch (soundType)
		{
		case ACTION_DOWN:
			Logg.touch(TAG, "playing sound DOWN");

			if(sndDown != null)
			{
				sndDown.play(1.0f);
			}
			break;

		case ACTION_UP:
			Logg.touch(TAG, "playing sound UP");
			if(sndUp != null)
			{
				sndUp.play(1.0f);
			}
			break;
		}

	}

	public float getDrawWidth() {
		// use scaled down dimensions if button is touched down
		return touched ? getWidth()*TOUCHED_SCALE : getWidth();
	}

	public float getDrawHeight() {
		// use scaled down dimensions if button is touched down
		return touched ? getHeight()*TOUCHED_SCALE : getHeight();
	}

	public TextureRegion getTextureRegion() {
		// if a down graphic was set and the button is touched down,
		// use it, otherwise the button will use the up graphic
		if ( (texDown != null) && touched) {
			return texDown;
		}
		return texUp;
	}

	public void draw(SpriteBatcher batcher) {
		batcher.drawSprite(getX(), getY(),
				getDrawWidth(), getDrawHeight(),
				getTextureRegion());

	}
}
