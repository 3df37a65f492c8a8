package com.jg.spongeminds.framework;

/**
 * Draws into the game's frame buffer, in frame coordinates.
 */
public interface Graphics {
    enum PixmapFormat {
        ARGB8888, RGB565
    }

    /** Loads an image from the assets folder. */
    Pixmap newPixmap(String fileName, PixmapFormat format);

    void drawPixmap(Pixmap pixmap, float x, float y);

    void drawRect(int x, int y, int width, int height, int color);

    int getWidth();

    int getHeight();
}
