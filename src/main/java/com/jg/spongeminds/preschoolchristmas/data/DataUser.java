/*
 * Holds the user's settings and memory-game statistics as static fields backed by
 * RunConfig.SHARED_PREF. load reads every stored value, applying per-key defaults, and adds one to
 * the rate-app counter. It then calls updateSP, so the defaults and the new count are written back
 * at once. Game code changes a field and calls updateSP, which saves all persisted fields from a
 * background thread.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import android.content.SharedPreferences;

import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;

/*
This class holds data about User, it means game settings, stats etc.
*/
public class DataUser {
    static final String TAG = "DataUser";

    /**
     * Uses the key "user_denied_save_permission", which DataUserPref also writes, so whichever
     * class saves last sets the stored value.
     */
    public static boolean USER_DENIED_SAVE_PERMISSION = false;

    public static boolean UPGRADE_SUCCESS_SHOWN = false;
    /**
     * Never loaded or saved, only logged, so it starts false on each process start.
     */
    public static boolean UPGRADE_SUCCESS_SHOULD_SHOW = false;
    public static boolean MUSIC_ON;
    public static boolean FIRST_RUN;
    public static boolean APP_RATED = false;
    /**
     * load adds one after reading, so this counts loads: a stored 4 becomes 5 in memory, and the
     * updateSP call at the end of load saves it as 5.
     */
    public static int RATE_APP_COUNTER = 0;

    // memory games stats
    public static int alphabet_memory_guesses_easy = 0;
    public static int alphabet_memory_guesses_medium = 0;
    public static int alphabet_memory_guesses_hard = 0;
    public static float alphabet_memory_time_easy = 0;
    public static float alphabet_memory_time_medium = 0;
    public static float alphabet_memory_time_hard = 0;

    public static float numbers_memory_time = 0;
    public static int numbers_memory_guesses = 0;
    public static float shapes_memory_time = 0;
    public static int shapes_memory_guesses = 0;
    public static float colors_memory_time = 0;
    public static int colors_memory_guesses = 0;
    public static float animals_memory_time = 0;
    public static int animals_memory_guesses = 0;
    public static int puzzle_difficulty = 0;
    public static float memory_time = 0;
    public static int memory_guesses = 0;

    /**
     * Logs only the settings and rate-app fields; none of the game statistics are printed.
     */
    public static void log() {
        Logg.log(TAG, "MUSIC_ON = " + MUSIC_ON);
        Logg.log(TAG, "FIRST_RUN = " + FIRST_RUN);
        Logg.log(TAG, "RATE_APP_COUNTER = " + RATE_APP_COUNTER);
        Logg.log(TAG, "APP_RATED = " + APP_RATED);
        Logg.log(TAG, "UPGRADE_SUCCESS_SHOWN = " + UPGRADE_SUCCESS_SHOWN);
        Logg.log(TAG, "UPGRADE_SUCCESS_SHOULD_SHOW = " + UPGRADE_SUCCESS_SHOULD_SHOW);

    }

    public static void load() {
        Logg.log(TAG, "Loading...");
        USER_DENIED_SAVE_PERMISSION = RunConfig.SHARED_PREF.getBoolean("user_denied_save_permission", false);
        UPGRADE_SUCCESS_SHOWN = RunConfig.SHARED_PREF.getBoolean("upgrade_success_shown", false);
        // Both default to true for absent keys, so on a fresh install music is on and FIRST_RUN
        // stays true until a caller sets it false and saves.
        MUSIC_ON = RunConfig.SHARED_PREF.getBoolean("music_on", true);
        FIRST_RUN = RunConfig.SHARED_PREF.getBoolean("first_run", true);
        APP_RATED = RunConfig.SHARED_PREF.getBoolean("app_rated", false);
        RATE_APP_COUNTER = RunConfig.SHARED_PREF.getInt("rate_app_counter", 0);
        RATE_APP_COUNTER++;

        //memory games
        alphabet_memory_time_easy = RunConfig.SHARED_PREF.getFloat("alphabet_memory_time_easy", 0);
        alphabet_memory_time_medium = RunConfig.SHARED_PREF.getFloat("alphabet_memory_time_medium", 0);
        alphabet_memory_time_hard = RunConfig.SHARED_PREF.getFloat("alphabet_memory_time_hard", 0);
        alphabet_memory_guesses_easy = RunConfig.SHARED_PREF.getInt("alphabet_memory_guesses_easy", 0);
        alphabet_memory_guesses_medium = RunConfig.SHARED_PREF.getInt("alphabet_memory_guesses_medium", 0);
        alphabet_memory_guesses_hard = RunConfig.SHARED_PREF.getInt("alphabet_memory_guesses_hard", 0);
        numbers_memory_time = RunConfig.SHARED_PREF.getFloat("numbers_memory_time", 0);
        numbers_memory_guesses = RunConfig.SHARED_PREF.getInt("numbers_memory_guesses", 0);
        shapes_memory_time = RunConfig.SHARED_PREF.getFloat("shapes_memory_time", 0);
        shapes_memory_guesses = RunConfig.SHARED_PREF.getInt("shapes_memory_guesses", 0);
        colors_memory_time = RunConfig.SHARED_PREF.getFloat("colors_memory_time", 0);
        colors_memory_guesses = RunConfig.SHARED_PREF.getInt("colors_memory_guesses", 0);
        animals_memory_time = RunConfig.SHARED_PREF.getFloat("animals_memory_time", 0);
        animals_memory_guesses = RunConfig.SHARED_PREF.getInt("animals_memory_guesses", 0);
        // The default here is 9 while the field initializer is 0, so code reading the field before
        // load sees 0, and after load on a fresh install sees 9.
        puzzle_difficulty = RunConfig.SHARED_PREF.getInt("puzzle_difficulty", 9);
        memory_time = RunConfig.SHARED_PREF.getFloat("memory_time", 0);
        memory_guesses = RunConfig.SHARED_PREF.getInt("memory_guesses", 0);

        // Writing back right after reading makes every key exist in storage after the first load
        // and persists the incremented RATE_APP_COUNTER.
        updateSP();
    }

    public static void updateSP() {
        final SharedPreferences.Editor editor = RunConfig.SHARED_PREF.edit();
        // Fields are read when the new thread runs, so the values saved are those at that moment.
        // apply updates memory at once and writes to disk in the background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (editor != null) {
                    editor.putBoolean("upgrade_success_shown", UPGRADE_SUCCESS_SHOWN);
                    editor.putBoolean("user_denied_save_permission", USER_DENIED_SAVE_PERMISSION);
                    editor.putBoolean("music_on", MUSIC_ON);
                    editor.putBoolean("first_run", FIRST_RUN);
                    editor.putBoolean("app_rated", APP_RATED);
                    editor.putInt("rate_app_counter", RATE_APP_COUNTER);

                    // memory games
                    editor.putFloat("alphabet_memory_time_easy", alphabet_memory_time_easy);
                    editor.putFloat("alphabet_memory_time_medium", alphabet_memory_time_medium);
                    editor.putFloat("alphabet_memory_time_hard", alphabet_memory_time_hard);
                    editor.putInt("alphabet_memory_guesses_easy", alphabet_memory_guesses_easy);
                    editor.putInt("alphabet_memory_guesses_medium", alphabet_memory_guesses_medium);
                    editor.putInt("alphabet_memory_guesses_hard", alphabet_memory_guesses_hard);
                    editor.putFloat("numbers_memory_time", numbers_memory_time);
                    editor.putFloat("shapes_memory_time", shapes_memory_time);
                    editor.putFloat("colors_memory_time", colors_memory_time);
                    editor.putFloat("animals_memory_time", animals_memory_time);
                    editor.putInt("numbers_memory_guesses", numbers_memory_guesses);
                    editor.putInt("shapes_memory_guesses", shapes_memory_guesses);
                    editor.putInt("colors_memory_guesses", colors_memory_guesses);
                    editor.putInt("animals_memory_guesses", animals_memory_guesses);
                    editor.putInt("puzzle_difficulty", puzzle_difficulty);
                    editor.putFloat("memory_time", memory_time);
                    editor.putInt("memory_guesses", memory_guesses);
                    editor.apply();
                }
            }
        }).start();
    }
}
