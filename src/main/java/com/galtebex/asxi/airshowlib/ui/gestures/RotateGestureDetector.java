package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects a two-finger rotation from MotionEvents, in the manner of Android's ScaleGestureDetector:
 * the angle of the line between the first two pointers is followed from event to event, and the
 * listener gets each change in radians (positive clockwise on screen) and its velocity.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /**
         * Returns whether the event was handled. If not, the rotation keeps adding up until an
         * event is handled, so a later getRotationRadians gives the rotation since the last one.
         */
        public boolean onRotate(RotateGestureDetector detector);

        /**
         * Returns whether the detector should go on with the gesture.
         */
        public boolean onRotateBegin(RotateGestureDetector detector);

        public void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Empty implementation of {@link OnRotateGestureListener}: accepts the begin and handles no
     * event.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener _listener;
    private boolean _inProgress = false;
    private double _prevAngle;
    private double _currAngle;
    private long _prevTime;
    private long _currTime;
    private float _centerX;
    private float _centerY;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        _listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger changes the pointer pair, so the gesture starts over.
                end();
                begin(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The next move with two fingers left begins a new gesture.
                end();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!_inProgress) {
                    begin(event);
                } else {
                    track(event);
                    if (_listener.onRotate(this)) {
                        _prevAngle = _currAngle;
                        _prevTime = _currTime;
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
        track(event);
        _prevAngle = _currAngle;
        _prevTime = _currTime;
        _inProgress = _listener.onRotateBegin(this);
    }

    private void end() {
        if (_inProgress) {
            _inProgress = false;
            _listener.onRotateEnd(this);
        }
    }

    private void track(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        _currAngle = Math.atan2(dy, dx);
        _currTime = event.getEventTime();
        _centerX = (event.getX(0) + event.getX(1)) / 2.0f;
        _centerY = (event.getY(0) + event.getY(1)) / 2.0f;
    }

    /**
     * The rotation since the last handled event, in radians, within -PI..PI.
     */
    public float getRotationRadians() {
        double delta = _currAngle - _prevAngle;
        if (delta > Math.PI) {
            delta -= 2 * Math.PI;
        } else if (delta < -Math.PI) {
            delta += 2 * Math.PI;
        }
        return (float) delta;
    }

    /**
     * Radians per second since the last handled event; 0 when no time has passed.
     */
    public float getRotationVelocity() {
        long ms = _currTime - _prevTime;
        return (ms > 0) ? getRotationRadians() * 1000.0f / ms : 0.0f;
    }

    /**
     * The midpoint between the two fingers.
     */
    public PointF getRotationCenter() {
        return new PointF(_centerX, _centerY);
    }
}
