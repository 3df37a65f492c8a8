/*
 * Draws onto the shared frame buffer through one Canvas built on it, so every draw lands in the
 * bitmap that the render view later scales to the screen. newPixmap decodes asset images into
 * AndroidPixmaps, and drawPixmap casts back to AndroidPixmap, so only pixmaps made here can be
 * drawn.
 */
package com.jg.spongeminds.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jg.spongeminds.framework.Graphics;
import com.jg.spongeminds.framework.Pixmap;

import java.io.IOException;
import java.io.InputStream;

public class AndroidGraphics implements Graphics {
    final AssetManager assets;
    final Bitmap frameBuffer;
    final Canvas canvas;
    final Paint paint = new Paint();

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
    }

    @Override
    public Pixmap newPixmap(String fileName, PixmapFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB565 asks for the 16-bit config; any other format gets the 32-bit config with alpha.
        options.inPreferredConfig = format == PixmapFormat.RGB565
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try (InputStream in = assets.open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // reported below
        }
        // A failed open and an image that can't be decoded both leave bitmap null and end in this
        // same exception.
        if (bitmap == null)
            throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
        return new AndroidPixmap(bitmap, format);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, float x, float y) {
        // A null paint draws the bitmap unscaled, with its top-left corner at x, y.
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Canvas takes right and bottom edges, so the size is added to the corner: a 10 by 5 rect
        // at 2, 3 spans x 2 to 12 and y 3 to 8.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public int getWidth() {
        return frameBuffer.getWidth();
    }

    @Override
    public int getHeight() {
        return frameBuffer.getHeight();
    }
}
