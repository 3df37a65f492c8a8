/*
 * Two small static helpers: an interrupt-aware sleep and an m:ss time formatter.
 */
package com.jg.toolbox;

import java.util.Locale;

public class ToolBox {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag so callers further up can still see the interruption,
            // since the sleep just returns early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Seconds as m:ss, for example 75.4 gives "1:15".
     */
    public static String getFormattedTimeString(float seconds) {
        // The cast truncates toward zero, so 59.9 gives "0:59", not "1:00".
        int total = (int) seconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }
}
