package com.jg.toolbox.bitmaptask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a drawable in the background into an RGB_565 bitmap. RGB_565 has no alpha, so
 * transparent parts are laid on the background colour (r, g, b). Sets it on the ImageView.
 */
public class RGB565FromResources extends AsyncTask<Void, Void, Bitmap> {

    final Resources res;
    final ImageView imageView;
    final int resId, sampleSize, background;

    public RGB565FromResources(Resources res, ImageView imageView, int resId, int sampleSize, int r, int g, int b) {
        this.res = res;
        this.imageView = imageView;
        this.resId = resId;
        this.sampleSize = sampleSize;
        this.background = Color.rgb(r, g, b);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeResource(res, resId, options);
        Bitmap bitmap = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        canvas.drawBitmap(decoded, 0, 0, null);
        decoded.recycle();
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
