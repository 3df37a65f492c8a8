package com.jg.spongeminds.framework;

import java.util.List;

/**
 * Touch and key events since the last call, oldest first. Touch coordinates are in frame pixels.
 */
public interface Input {
    class KeyEvent {
        public static final int KEY_DOWN = 0;
        public static final int KEY_UP = 1;

        public int type;
        public int keyCode;
    }

    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
    }

    List<KeyEvent> getKeyEvents();

    List<TouchEvent> getTouchEvents();
}
