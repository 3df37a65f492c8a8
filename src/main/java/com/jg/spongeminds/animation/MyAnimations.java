/*
 * Holds shared static Animation references and helpers that start an animation on a view,
 * optionally setting its duration first.
 */
package com.jg.spongeminds.animation;

import android.view.View;
import android.view.animation.Animation;

public class MyAnimations {

    public static Animation fadeIn, fadeOut, slideInFromRight, slideOutRight, slideUpIn, slideDownOut;


    public static void animateView(View v, Animation anim) {
        // Start the Animation
        v.startAnimation(anim);
    }

    public static void animateView(View v, Animation anim, long duration) {
        // Set the Animation
        v.setAnimation(anim);
        // setDuration changes the shared Animation object, so every view using that instance gets
        // this duration.
        v.getAnimation().setDuration(duration);
        v.startAnimation(v.getAnimation());
    }
}
