package com.jg.spongeminds.framework;

/**
 * A 2-D game: its input, graphics and audio, and the screen it starts with.
 */
public interface Game {
    Input getInput();

    Graphics getGraphics();

    Audio getAudio();

    Screen getStartScreen();
}
