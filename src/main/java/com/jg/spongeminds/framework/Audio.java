package com.jg.spongeminds.framework;

public interface Audio {
    /** Loads a short sound from the assets folder. */
    Sound newSound(String fileName);
}
