/*
 * Collects touch and key events from the view on the UI thread into buffer lists, which the game
 * loop drains with getTouchEvents and getKeyEvents. Both sides lock on this object, so each drain
 * moves every event buffered so far into a reused output list and empties the buffer. The returned
 * list is the same object each time and is overwritten by the next drain of its kind, so a caller
 * must finish with it before draining again.
 */
package com.jg.spongeminds.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import com.jg.spongeminds.framework.Input;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the view's touch and key events on the UI thread and hands them to the game loop.
 * Touch coordinates are scaled from the view's size to the frame's.
 */
public class AndroidInput implements Input, View.OnTouchListener, View.OnKeyListener {
    final int frameWidth;
    final int frameHeight;
    /** Reports one finger only: a second finger's down and up and its moves are dropped. */
    final boolean singleTouch;
    /**
     * Filled by onTouch and emptied only by getTouchEvents.
     */
    final List<TouchEvent> touchEventsBuffer = new ArrayList<>();
    final List<TouchEvent> touchEvents = new ArrayList<>();
    final List<KeyEvent> keyEventsBuffer = new ArrayList<>();
    final List<KeyEvent> keyEvents = new ArrayList<>();

    public AndroidInput(View view, int frameWidth, int frameHeight, boolean singleTouch) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.singleTouch = singleTouch;
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        // The view needs focus for onKey to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int type;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                type = TouchEvent.TOUCH_UP;
                break;
            case MotionEvent.ACTION_MOVE:
                type = TouchEvent.TOUCH_DRAGGED;
                break;
            default:
                // Any other action is consumed without queuing an event.
                return true;
        }
        if (singleTouch && (action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP))
            return true;
        // A move carries every pointer, so it is read from index 0; a down or up concerns only the
        // pointer at the action index.
        int first = action == MotionEvent.ACTION_MOVE ? 0 : event.getActionIndex();
        // In single-touch mode a move reports pointer 0 only. With three fingers down, a move
        // yields indices 0 to 2 normally and just 0 in single-touch mode.
        int last = action == MotionEvent.ACTION_MOVE && !singleTouch ? event.getPointerCount() - 1 : first;
        synchronized (this) {
            for (int i = first; i <= last; i++) {
                TouchEvent touchEvent = new TouchEvent();
                touchEvent.type = type;
                // Scales view pixels to frame pixels: with a 480-wide frame on a 1080-wide view, x
                // 540 becomes 540 * 480 / 1080 = 240.
                touchEvent.x = (int) (event.getX(i) * frameWidth / v.getWidth());
                touchEvent.y = (int) (event.getY(i) * frameHeight / v.getHeight());
                touchEventsBuffer.add(touchEvent);
            }
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        // ACTION_MULTIPLE events are not queued and are left to other handlers.
        if (event.getAction() == android.view.KeyEvent.ACTION_MULTIPLE)
            return false;
        KeyEvent keyEvent = new KeyEvent();
        // Only down and up actions reach here, so anything that is not a down is reported as
        // KEY_UP.
        keyEvent.type = event.getAction() == android.view.KeyEvent.ACTION_DOWN
                ? KeyEvent.KEY_DOWN : KeyEvent.KEY_UP;
        keyEvent.keyCode = keyCode;
        synchronized (this) {
            keyEventsBuffer.add(keyEvent);
        }
        // Returning false lets the view and activity go on handling the key as well.
        return false;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        touchEvents.clear();
        touchEvents.addAll(touchEventsBuffer);
        touchEventsBuffer.clear();
        return touchEvents;
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        keyEvents.clear();
        keyEvents.addAll(keyEventsBuffer);
        keyEventsBuffer.clear();
        return keyEvents;
    }
}
