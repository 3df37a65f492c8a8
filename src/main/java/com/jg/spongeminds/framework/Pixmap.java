/*
 * An image with its size in pixels; dispose releases it once no longer drawn.
 */
package com.jg.spongeminds.framework;

public interface Pixmap {
    int getWidth();

    int getHeight();

    void dispose();
}
