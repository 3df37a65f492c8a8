/*
 * Keeps the music and sound switches, both true for absent keys, plus a save-permission flag,
 * loaded from and saved to RunConfig.SHARED_PREF.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import android.content.SharedPreferences;

import com.jg.toolbox.RunConfig;

/*
This class holds user preferences: music, sound etc.
*/
public class DataUserPref {
    static final String TAG = "DataUser";
    /**
     * load never reads this, so update saves its in-memory value over the key that DataUser also
     * uses.
     */
    public static boolean USER_DENIED_SAVE_PERMISSION = false;

    public static boolean MUSIC;
    public static boolean SOUND;

    public static void load() {
        MUSIC = RunConfig.SHARED_PREF.getBoolean("music", true);
        SOUND = RunConfig.SHARED_PREF.getBoolean("sound", true);
    }

    public static void update() {
        final SharedPreferences.Editor editor = RunConfig.SHARED_PREF.edit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (editor != null) {
                    editor.putBoolean("user_denied_save_permission", USER_DENIED_SAVE_PERMISSION);
                    editor.putBoolean("music", MUSIC);
                    editor.putBoolean("sound", SOUND);

                    // commit blocks until the disk write ends, but only on the new thread, so the
                    // caller of update does not wait.
                    editor.commit();
                }
            }
        }).start();
    }

}
