/*
 * Touch-driven button built on GameObject. onTouch takes a point and an action code (0 down, 1 up,
 * 2 drag), tracks press state, plays optional down and up sounds, and calls the listener on a
 * quick release. A draggable button starts following the finger once it leaves a 50-unit circle
 * around the press point. update animates the drawn size each frame, shrinking toward 90% of the
 * width while pressed and growing back afterward, so callers must feed onTouch and call update
 * every frame.
 */
package com.jg.spongeminds.framework;

import com.jg.spongeminds.framework.math.Circle;
import com.jg.spongeminds.framework.math.OverlapTester;
import com.jg.spongeminds.framework.math.Vector2;
import com.jg.toolbox.Logg;

public class GameButton extends GameObject {
	OnClickListener listener;

	public interface OnClickListener {
		/**
		 * Called when a button is clicked.
		 */
		public void onClick();
	}

	enum ButtonAnimationType {
		SHRINK, GROW, NONE
	}

	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	private static final int ACTION_DRAGGED = 2;

	long touchStartTime;
	private static final float SHRINK_SPEED = 500;
	/**
	 * Milliseconds, since it is compared with a difference of System.currentTimeMillis values.
	 */
	private final long CLICK_THRESHOLD_TIME = 500;
	private final long DRAG_THRESHOLD_PIXELS = 50;

	Sound sndDown;
	Sound sndUp;

	public boolean touched = false;
	boolean clicked = false;
	public boolean onSwitch = false;
	public boolean enabled = true;
	public boolean drawScaled = false;
	float drawScalar = 1.0f;

	public Vector2 startTouchpoint;
	/**
	 * The drag starts only when the finger moves outside this radius around the press point.
	 */
	Circle dragBounds = new Circle(DRAG_THRESHOLD_PIXELS);
	public boolean isDraggable = false;
	public boolean isDragging = false;
	public Vector2 dragPosition = new Vector2();

	float drawWidth;

	float drawHeight;

	public GameButton(float x, float y, float width, float height, OnClickListener listener) {
		this(x, y, width, height, AspectFix.NONE, listener);
	}

	public GameButton(float x, float y, float width, float height, AspectFix aspect, OnClickListener listener) {
		this(x, y, width, height, aspect, null, null, listener);
	}

	public GameButton(float x, float y, float width, float height, Sound sndSelect, Sound sndDeselect, OnClickListener listener) {
		this(x, y, width, height, AspectFix.NONE, Edge.NONE, sndSelect, sndDeselect, listener);
	}

	public GameButton(float x, float y, float width, float height, AspectFix aspect, Sound sndSelect, Sound sndDeselect, OnClickListener listener) {
		this(x, y, width, height, aspect, Edge.NONE, sndSelect, sndDeselect, listener);
	}
	public GameButton(float x, float y, float width, float height, AspectFix aspect, Edge edge, Sound sndSelect, Sound sndDeselect, OnClickListener listener) {
		super(x, y, width, height, aspect, edge);
		drawWidth = width;
		drawHeight = height;
		this.listener = listener;
		this.sndDown = sndSelect;
		this.sndUp = sndDeselect;
	}
	
	/**
	 * Same as the full constructor but with no listener, which can be assigned through
	 * setOnClickListener.
	 */
	public GameButton(float x, float y, float width, float height, AspectFix aspect, Edge edge, Sound sndSelect, Sound sndDeselect) {
		super(x, y, width, height, aspect, edge);

		drawWidth = width;
		drawHeight = height;
		this.listener = null;
		this.sndDown = sndSelect;
		this.sndUp = sndDeselect;


	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		if (touched) {
			// The size changes by 500 units per second and is clamped only after the target is
			// passed. With width 100 and deltaTime 0.016, it goes 100, 92, 84, then clamps to 90.
			if (drawWidth <= getWidth() * .9f) {
				drawWidth = getWidth() * .9f;
			} else {
				shrink(deltaTime);
			}
		} else {
			if (drawWidth >= getWidth()) {
				drawWidth = getWidth();
			} else {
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

	public boolean onTouch(Vector2 touchPoint, int action) {
		// if the touch point hit the location of the button
		if (OverlapTester.pointInRectangle(hitBox, touchPoint)) {
			switch (action) {
			case ACTION_DOWN:
				// A second down while already pressed is rejected and returns false.
				if (!touched) {
					touchStartTime = System.currentTimeMillis();
					touched = true;
					// touchpoint is copied because it is a mutable object
					startTouchpoint = new Vector2(touchPoint);
					if (isDraggable) {
						dragBounds.setCenter(touchPoint);
					}
					playSound(ACTION_DOWN);
					Logg.touch("GameButton", "x=" + position.x + " y=" + position.y +
							" HITBOX lowerLeft=(" + hitBox.lowerLeft.x + "," + hitBox.lowerLeft.y + ") width=" + hitBox.width + " height=" + hitBox.height);
				} else {
					return false;
				}
				break;
			case ACTION_UP:
				// a short press without dragging counts as a click
				if (System.currentTimeMillis() - touchStartTime < CLICK_THRESHOLD_TIME
						&& !isDragging) {
					listener.onClick();
				}
				if (isDraggable) {
					isDragging = false;
				}
				touched = false;
				startTouchpoint = null;
				playSound(ACTION_UP);
				break;
			case ACTION_DRAGGED:
				// A drag that enters without a prior down is consumed but does not start a press.
				if (!touched) {
					return true;
				} else {
					if (isDraggable) {
						// Once the finger leaves the circle, isDragging stays true until up or
						// until the finger leaves the hit box, even if it moves back inside the
						// circle.
						if (!isDragging && !OverlapTester.pointInCircle(dragBounds, touchPoint)) {
							isDragging = true;
						}

						if (isDragging) {
							setPosition(touchPoint);
						}
					}
				}
				break;
			}
			return true;
		}

		// Leaving the hit box ends the touch and any drag, and plays the up sound once, with no
		// click.
		if (touched) {
			playSound(ACTION_UP);
		}
		touched = false;
		isDragging = false;
		return false;
	}

	void playSound(int soundType) {
		switch (soundType) {
		case ACTION_DOWN:
			if (sndDown != null) {
				sndDown.play(1.0f);
			}
			break;
		case ACTION_UP:
			if (sndUp != null) {
				sndUp.play(1.0f);
			}
			break;
		default:
			break;
		}

	}

	public void setSound(Sound sndDown, Sound sndUp) {
		this.sndUp = sndUp;
		this.sndDown = sndDown;
	}

	/**
	 * Only toggles the flag; onTouch never calls this.
	 */
	public void flickSwitch() {
		// user clicked button, flick the switch
		onSwitch = !onSwitch;
	}

	public float getDrawWidth() {
		return drawWidth;
	}

	public float getDrawHeight() {
		return drawHeight;
	}
	
	public void setDrawScalar(float drawScalar) {
		this.drawScalar = drawScalar;
	}
	
	public void setDraggable(boolean draggable) {
		this.isDraggable = draggable;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
}
