package com.jg.toolbox;

import android.content.Context;
import android.media.AudioManager;

public final class AudioTask {

    /**
     * Use this method to adjust the app specific volume.
     * @param context Pass in the context. Usually the MainActivity
     * @param volumePercent A number between 0 and 100.
     */
    public static void setAppVolume(Context context, float volumePercent) {
        if(volumePercent <= 0) volumePercent = 0;
        if(volumePercent > 100) volumePercent = 100;
        // Values above 1 are read as percent, and values from 0 to 1 as a fraction. So 50 becomes
        // 0.5, but 1 stays 1, which means full volume, not 1%.
        if(volumePercent > 1) {
            volumePercent = volumePercent / 100;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The cast truncates. Example: max 15 at 0.5 gives 7.
        int result = (int) (RunConfig.DEVICE_MAX_VOLUME * volumePercent);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, result, 0);
    }
}
