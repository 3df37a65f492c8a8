/*
 * Flips a face view and a back view about their vertical centre axis over 500 ms, swapping which
 * one is visible at the halfway point. forward() and reverse() pick which view hides, which shows,
 * and the spin direction, and must be called before the animation starts. The constructor sets
 * face to back, while forward() sets back to face. Each frame builds a camera Y rotation into the
 * transformation matrix.
 */
package com.jg.spongeminds.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private boolean reverse = false;
    private View switchView, faceView, backView, fromView, toView;
    private float centerX, centerY, degrees;
    private double radians;
    private Camera camera;
    private Matrix matrix;

    public FlipAnimation(View faceView, View backView) {
        this.faceView = faceView;
        this.backView = backView;
        this.fromView = faceView;
        this.toView = backView;
        setDuration(500);
        setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void forward() {
        reverse = false;
        fromView = backView;
        toView = faceView;
    }

    public void reverse() {
        reverse = true;
        fromView = faceView;
        toView = backView;
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        Log.d("FlipAnimation","initialize");

        // Integer division, so odd sizes round the pivot down by half a pixel.
        centerX = width / 2;
        centerY = height / 2;

        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle in radians
        radians = interpolatedTime * Math.PI;

        // Angle in Degrees
        degrees = (float) (180.0 * radians / Math.PI);

        if(interpolatedTime >= 0.5f)
        {
            // From halfway on, the angle is shifted by -180 so the incoming view starts edge-on
            // and turns flat. At 0.75 the angle is 135, which becomes -45. At the same moment the
            // views swap visibility.
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (!reverse){
            // Non-reversed flips spin the other way.
            degrees = -degrees;
        }

        matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before rotating and back afterward makes the rotation
        // turn about the view's centre, not its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
