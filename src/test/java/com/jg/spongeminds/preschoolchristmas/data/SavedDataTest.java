/*
 * Checks that user progress, UI flags, billing flags and preferences come back from shared
 * preferences after their in-memory fields are reset. The test points RunConfig.SHARED_PREF at a
 * private Robolectric preferences file and sets fields in DataUser, DataUI, DataBilling and
 * DataUserPref. It calls each class's save method and waits until one key per class exists. It
 * then sets every field to a value different from the saved one, calls each load method and
 * asserts the saved values.
 */
package com.jg.spongeminds.preschoolchristmas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jg.toolbox.RunConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {

    /**
     * Polls up to 100 times at 20 ms, about two seconds, so the test does not depend on the save
     * calls having finished when they return; it fails with the key as the message if the key
     * never appears.
     */
    static void waitForKey(String key) throws InterruptedException {
        for (int i = 0; i < 100 && !RunConfig.SHARED_PREF.contains(key); i++) Thread.sleep(20);
        assertTrue(key, RunConfig.SHARED_PREF.contains(key));
    }

    @Test
    public void valuesSurviveSaveAndLoad() throws InterruptedException {
        RunConfig.SHARED_PREF = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        DataUser.memory_time = 42.5f;
        DataUser.memory_guesses = 17;
        DataUser.puzzle_difficulty = 16;
        DataUser.MUSIC_ON = false;
        DataUser.updateSP();
        DataUI.UI_WELCOME_SCREEN_SHOWN = true;
        DataUI.UI_UPGRADE_SUCCESS_SHOWN = true;
        DataUI.update();
        DataBilling.BILLING_PURCHASED_EMERALD = true;
        DataBilling.update();
        DataUserPref.SOUND = false;
        DataUserPref.update();
        waitForKey("memory_guesses");
        waitForKey("ui_welcome_screen_shown");
        waitForKey("billing_purchased_emerald");
        waitForKey("sound");

        // Each field gets a value unlike the saved one, so a load that changed nothing would fail
        // the asserts below.
        DataUser.memory_time = 0;
        DataUser.memory_guesses = 0;
        DataUser.puzzle_difficulty = 0;
        DataUser.MUSIC_ON = true;
        DataUI.UI_WELCOME_SCREEN_SHOWN = false;
        DataUI.UI_UPGRADE_SUCCESS_SHOWN = false;
        DataBilling.BILLING_PURCHASED_EMERALD = false;
        DataUserPref.SOUND = true;
        DataUser.load();
        DataUI.load();
        DataBilling.load();
        DataUserPref.load();

        assertEquals(42.5f, DataUser.memory_time, 0);
        assertEquals(17, DataUser.memory_guesses);
        assertEquals(16, DataUser.puzzle_difficulty);
        assertFalse(DataUser.MUSIC_ON);
        assertTrue(DataUI.UI_WELCOME_SCREEN_SHOWN);
        assertTrue(DataUI.UI_UPGRADE_SUCCESS_SHOWN);
        assertTrue(DataBilling.BILLING_PURCHASED_EMERALD);
        assertFalse(DataUserPref.SOUND);
    }
}
