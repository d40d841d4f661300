package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger vertical drag (the tilt of the map) from MotionEvents, in the manner of
 * Android's ScaleGestureDetector: the focus is the midpoint of the first two pointers, and the
 * listener is told each time it moves.
 */
public class TiltGestureDetector {

    public interface OnTiltGestureListener {
        /**
         * Returns whether the event was handled.
         */
        public boolean onTilt(TiltGestureDetector detector);

        /**
         * Returns whether the detector should go on with the gesture.
         */
        public boolean onTiltBegin(TiltGestureDetector detector);

        public void onTiltEnd(TiltGestureDetector detector);
    }

    /**
     * Empty implementation of {@link OnTiltGestureListener}: accepts the begin and handles no
     * event.
     */
    public static class SimpleOnTiltGestureListener implements OnTiltGestureListener {
        public boolean onTilt(TiltGestureDetector detector) {
            return false;
        }

        public boolean onTiltBegin(TiltGestureDetector detector) {
            return true;
        }

        public void onTiltEnd(TiltGestureDetector detector) {
        }
    }

    private final OnTiltGestureListener _listener;
    private boolean _inProgress = false;
    private float _focusY;

    public TiltGestureDetector(Context context, OnTiltGestureListener listener) {
        _listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                end();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger changes the pointer pair, so the gesture starts over.
                end();
                begin(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!_inProgress) {
                    begin(event);
                } else if (event.getPointerCount() >= 2) {
                    float y = (event.getY(0) + event.getY(1)) / 2.0f;
                    if (y != _focusY) {
                        _focusY = y;
                        _listener.onTilt(this);
                    }
                }
                break;
        }
        return true;
    }

    private void begin(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        _focusY = (event.getY(0) + event.getY(1)) / 2.0f;
        _inProgress = _listener.onTiltBegin(this);
    }

    private void end() {
        if (_inProgress) {
            _inProgress = false;
            _listener.onTiltEnd(this);
        }
    }

    /**
     * The y of the midpoint between the two fingers, in pixels.
     */
    public float getFocusY() {
        return _focusY;
    }
}
