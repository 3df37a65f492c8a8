/*
 * Walks a view tree depth-first and sets one typeface on every TextView it reaches, including
 * subclasses such as Button.
 */
package com.jg.toolbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextTools {

    /**
     * Sets the typeface of every TextView at or below the view.
     */
    public static void overrideFonts(Context context, View view, Typeface typeface) {
        // ViewGroups are recursed into rather than styled themselves; views that are neither a
        // ViewGroup nor a TextView are left alone.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                overrideFonts(context, vg.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
