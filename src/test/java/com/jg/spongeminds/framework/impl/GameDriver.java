package com.jg.spongeminds.framework.impl;

import android.view.MotionEvent;

/** Plays an AndroidGame as a user: touches on its render view, passes of its loop, its frame. */
public class GameDriver {
    final AndroidGame game;

    public GameDriver(AndroidGame game) {
        this.game = game;
    }

    /** Touches the render view where frame point (x, y) is shown. */
    public void touch(int action, int x, int y) {
        AndroidFastRenderView v = game.renderView;
        MotionEvent e = MotionEvent.obtain(0, 0, action, x * v.getWidth() / (float) game.frameWidth,
                y * v.getHeight() / (float) game.frameHeight, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One pass of the game loop. */
    public void frame(float deltaTime) {
        game.screen.update(deltaTime);
        game.screen.present(deltaTime);
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame(0.1f);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame(0.1f);
    }

    public int pixel(int x, int y) {
        return ((AndroidGraphics) game.graphics).frameBuffer.getPixel(x, y);
    }
}
