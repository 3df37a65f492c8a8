/*
 * Loads asset sounds into one shared SoundPool that plays at most 20 streams at once. Each loaded
 * sound's id is wrapped in an AndroidSound that plays through the same pool.
 */
package com.jg.spongeminds.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jg.spongeminds.framework.Audio;
import com.jg.spongeminds.framework.Sound;

import java.io.IOException;

public class AndroidAudio implements Audio {
    final AssetManager assets;
    final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        // Makes the hardware volume keys change the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
        this.soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    @Override
    public Sound newSound(String fileName) {
        // SoundPool keeps its own copy of the descriptor, so this one is closed after loading.
        try (AssetFileDescriptor afd = assets.openFd(fileName)) {
            return new AndroidSound(soundPool, soundPool.load(afd, 0));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }
}
