package com.jg.spongeminds.framework;

public interface Sound {
    /** @param volume 0 to 1 */
    void play(float volume);
}
