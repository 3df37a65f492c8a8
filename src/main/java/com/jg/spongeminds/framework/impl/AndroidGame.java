package com.jg.spongeminds.framework.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jg.spongeminds.framework.Audio;
import com.jg.spongeminds.framework.Game;
import com.jg.spongeminds.framework.Graphics;
import com.jg.spongeminds.framework.Input;
import com.jg.spongeminds.framework.Screen;

/**
 * Activity hosting a 2-D game. The screen draws into a frame buffer of frameWidth x frameHeight
 * pixels, which the render view's loop thread draws scaled to fill the view. Touches are scaled
 * back to frame coordinates.
 */
public abstract class AndroidGame extends Activity implements Game {
    final int frameWidth;
    final int frameHeight;
    /** Smooths the frame buffer when it is scaled onto the view. */
    final boolean filterFrame;

    AndroidFastRenderView renderView;
    Graphics graphics;
    Audio audio;
    Input input;
    Screen screen;

    public AndroidGame(int frameWidth, int frameHeight, boolean filterFrame) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.filterFrame = filterFrame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bitmap frameBuffer = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        renderView = new AndroidFastRenderView(this, frameBuffer, filterFrame);
        graphics = new AndroidGraphics(getAssets(), frameBuffer);
        audio = new AndroidAudio(this);
        input = new AndroidInput(renderView, frameWidth, frameHeight, isForcedSingleTouchGame());
        screen = getStartScreen();
        setContentView(renderView);
    }

    @Override
    public void onResume() {
        super.onResume();
        screen.resume();
        renderView.resume();
    }

    /** Stops the loop before a subclass's onPause goes on, so no frame runs during its clean-up. */
    @Override
    public void onPause() {
        super.onPause();
        renderView.pause();
        screen.pause();
        if (isFinishing())
            screen.dispose();
    }

    /** True when only the first finger's touches are reported. */
    public boolean isForcedSingleTouchGame() {
        return false;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }
}
