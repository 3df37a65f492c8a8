/*
 * Each public constructor picks a mode by the sampleSize it stores. Width and height with
 * sampleSize 0 go through PerfectBitmap's size-driven sampling. A fixed nonzero sampleSize decodes
 * directly with that factor. Decoding runs in doInBackground on a worker thread, and the result
 * reaches the ImageView in onPostExecute on the main thread.
 */
package com.jg.toolbox.bitmaptask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jg.toolbox.PerfectBitmap;

/**
 * Decodes a drawable as ARGB_8888 in the background and sets it on the ImageView.
 */
public class ARGB8888FromResources extends AsyncTask<Void, Void, Bitmap> {

    final Resources res;
    final ImageView imageView;
    final int resId;
    /**
     * sampleSize 0 marks the size-driven mode; width and height are 0 in the fixed-sample mode and
     * unused there.
     */
    final int width, height, sampleSize;

    public ARGB8888FromResources(Resources res, ImageView imageView, int resId, int width, int height) {
        this(res, imageView, resId, width, height, 0);
    }

    public ARGB8888FromResources(Resources res, ImageView imageView, int resId, int sampleSize) {
        this(res, imageView, resId, 0, 0, sampleSize);
    }

    private ARGB8888FromResources(Resources res, ImageView imageView, int resId, int width, int height, int sampleSize) {
        this.res = res;
        this.imageView = imageView;
        this.resId = resId;
        this.width = width;
        this.height = height;
        this.sampleSize = sampleSize;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // This path sets no inPreferredConfig, so it relies on the BitmapFactory.Options default,
        // which is ARGB_8888.
        if (sampleSize == 0) {
            return PerfectBitmap.decodeSampledBitmapFromResource(res, resId, width, height);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread, so touching the view here is allowed; the task holds the
        // ImageView until it finishes.
        imageView.setImageBitmap(bitmap);
    }
}
