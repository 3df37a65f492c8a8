/*
 * Loads four font files from the app's assets into static Typeface fields that other code reads;
 * each field stays null until prepareAssets has run with the app's AssetManager.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class DataAssets {
    public static Typeface PENCIL;
    public static Typeface RUMPELSTILTSKIN;
    public static Typeface LUNCH;
    public static Typeface CLOUDY;

    public static void prepareAssets(AssetManager assetManager){
        PENCIL = Typeface.createFromAsset(assetManager, "pencil.ttf");
        RUMPELSTILTSKIN = Typeface.createFromAsset(assetManager, "Rumpelstiltskin.ttf");
        LUNCH = Typeface.createFromAsset(assetManager, "lunch.ttf");
        CLOUDY = Typeface.createFromAsset(assetManager, "cloudy.ttf");
    }

}
