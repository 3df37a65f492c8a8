/*
 * Wraps a decoded Bitmap so the framework's Pixmap calls read its size and release it.
 */
package com.jg.spongeminds.framework.impl;

import android.graphics.Bitmap;

import com.jg.spongeminds.framework.Graphics.PixmapFormat;
import com.jg.spongeminds.framework.Pixmap;

public class AndroidPixmap implements Pixmap {
    final Bitmap bitmap;

    public AndroidPixmap(Bitmap bitmap, PixmapFormat format) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void dispose() {
        // A recycled bitmap can no longer be drawn, so dispose only once the pixmap is out of use.
        bitmap.recycle();
    }
}
