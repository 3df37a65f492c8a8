/*
 * Fades, slides and shrinks ViewPager pages as they scroll, using each page's tag string as a
 * flag. A page is tagged "1" when it sits exactly at position 0, and tagged "0" once it is a full
 * page width or more off-screen. Inside (-1, 1), only pages tagged "1" get the depth effect. Any
 * other page is drawn at full opacity and scale.
 */
package com.jg.spongeminds.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jg.toolbox.Logg;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // A page one width or more to the left is hidden and marked, so its next approach does not
        // use the depth effect.
        if (position <= -1.0f) {
            Logg.log("DepthPageTransformer", "<-1 tag=" + view.getTag() + " position="+position);
            view.setAlpha(0f);
            view.setTag("0");
        } else if (position <= 0) { // (-1,0]
            Logg.log("DepthPageTransformer", "<0 tag=" + view.getTag() + " position=" + position);
            if(view.getTag() == "1") {
                Logg.log("DepthPageTransformer", "position = " + position);
                // Translation cancels the pager's own slide, so the page stays in place while it
                // fades and shrinks. At -0.5 the alpha is 0.5, it is shifted right by half its
                // width, and the scale is 0.75 + 0.25 * 0.5 = 0.875.
                view.setAlpha(1 + position);
                view.setTranslationX(pageWidth * -position);
                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(1f);
                view.setTranslationX(0);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
            // When the page settles exactly at 0 it is fully restored and marked "1", which
            // enables the effect the next time it is swiped away.
            if (position == 0) {
                view.setAlpha(1f);
                view.setTranslationX(0);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setTag("1");
                Logg.log("DepthPageTransformer", "0 tag=" + view.getTag() + " position=" + position);
            }
        } else if (position <= 1) { // (0,1]
            Logg.log("DepthPageTransformer", "<=1 tag=" + view.getTag() + " position="+position);
            if(view.getTag() == "1") {
                Logg.log("DepthPageTransformer", "position = "+position);
                // Same effect on the right side: at 0.25 the alpha is 0.75 and the scale is 0.75 +
                // 0.25 * 0.75 = 0.9375.
                view.setAlpha(1 - position);
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        } else {
            Logg.log("DepthPageTransformer", ">1 tag=" + view.getTag() + " position=" + position);
            // Hidden and unmarked once fully off to the right.
            view.setAlpha(0f);
            view.setTag("0");
       }
    }
}
