package com.jg.spongeminds.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs the game loop on its own thread while the activity is resumed: update and present the
 * current screen, then draw the frame buffer scaled to the view.
 */
public class AndroidFastRenderView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    final AndroidGame game;
    final Bitmap frameBuffer;
    final SurfaceHolder holder;
    final Paint paint = new Paint();
    final Rect dstRect = new Rect();
    Thread renderThread;
    volatile boolean running = false;
    volatile boolean surfaceReady = false;

    public AndroidFastRenderView(AndroidGame game, Bitmap frameBuffer, boolean filter) {
        super(game);
        this.game = game;
        this.frameBuffer = frameBuffer;
        this.holder = getHolder();
        holder.addCallback(this);
        paint.setFilterBitmap(filter);
    }

    public void resume() {
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        while (running) {
            // Nothing to show until the surface exists; the time waited does not count.
            if (!surfaceReady) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                startTime = System.nanoTime();
                continue;
            }
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();

            game.screen.update(deltaTime);
            game.screen.present(deltaTime);

            Canvas canvas = holder.lockCanvas();
            if (canvas == null)
                continue;
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frameBuffer, null, dstRect, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /** Stops the loop and waits for the current frame to end. */
    public void pause() {
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
