/*
 * Decodes in two passes. The first pass sets inJustDecodeBounds, so it only fills outWidth and
 * outHeight without allocating pixels. calculateInSampleSize turns those sizes into a factor, and
 * the second pass decodes the real bitmap with it.
 */
package com.jg.toolbox;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes resources at the smallest power-of-two sample size that still covers the asked size.
 */
public class PerfectBitmap {

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles only while the next halving still meets both requested sides. For example, a
        // 1000 x 800 image asked at 200 x 200 gives 2 (500 x 400 fits), then 4 (250 x 200 fits),
        // and stops before 8 because 125 < 200; the result is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
