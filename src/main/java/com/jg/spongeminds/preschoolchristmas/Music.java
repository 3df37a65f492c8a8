/*
 * Keeps one shared MediaPlayer that loops a single music resource, starting from a random track
 * offset. onResume lazily creates and starts it, and onPause pauses it. onDestroy releases it and
 * nulls the field, so the next onResume rebuilds it with a new random start.
 */
package com.jg.spongeminds.preschoolchristmas;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Random;

public final class Music {
    MediaPlayer mp;
    Random rand = new Random();
    // start positions (ms) of the tracks within the single music resource
    int[] tracks =
            {0, 296000, 461000, 573000, 758000, 881000, 1022000};

    public static Music getInstance() {
        return MusicHolder.INSTANCE;
    }

    /**
     * The nested holder class is initialized only on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static final class MusicHolder {
        private static final Music INSTANCE = new Music();
    }

    void onResume(Context context) {
        if (mp == null) {
            mp = MediaPlayer.create(context, R.raw.music);
            // start looping..
            mp.setLooping(true);
            // Picks an index from 0 to 6; for example, an index of 2 seeks to 461000 ms.
            int startTrack = rand.nextInt(tracks.length);

            // set random starting track
            mp.seekTo(tracks[startTrack]);
        }
        if (!mp.isPlaying())
            mp.start();
    }

    // Called to pause App
    void onPause() {
        if (mp == null)
            return;

        if (mp.isPlaying())
            mp.pause();
    }

    void onDestroy() {
        if (mp == null)
            return;
        mp.stop();
        mp.release();
        mp = null;
    }
}
