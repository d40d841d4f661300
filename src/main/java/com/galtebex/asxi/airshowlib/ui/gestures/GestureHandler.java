package com.galtebex.asxi.airshowlib.ui.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;

/**
 * GestureHandler is a gesture detector that is concerned with both single and multiple touch gestures (such as
 * single and double taps, pinches, etc.)
 * <p>
 * This code uses the native Android GestureDetector class to catch discrete gestures (e.g., single tap),
 * and the Android ScaleGestureDetector class to detect multitouch events. For
 * details on the gesture types supported, see {@link GestureType GestureType}.
 */
public class GestureHandler {
    /**
     * SimpleOnGestureListener provides the empty implementation for {@link OnGestureListener OnGestureListener}.
     * Use SimpleOnGestureListener and override the interface callbacks required by your code.
     * <p>
     * See {@link OnGestureListener OnGestureListener interface details}.
     */
    public static class SimpleOnGestureListener implements OnGestureListener {

        /**
         * Called when an event in a series occurs
         *
         * @param detector gesture detector object
         * @return 'false' to abort further processing of the this event.
         */
        public boolean onGesture(GestureHandler detector) {
            // GestureHandler does not read the value this returns.
            return false;
        }

        /**
         * Called when a new sequence of events begins
         *
         * @param detector gesture detector object to process
         * @return 'false' to reject the gesture and stop remaining processing.
         */
        public boolean onGestureBegin(GestureHandler detector) {
            // GestureHandler does not call this method itself.
            return true;
        }

        /**
         * The sequence of events the constitutes this gesture has ended
         *
         * @param detector gesture detector object
         */
        public void onGestureEnd(GestureHandler detector) {
        }
    }

    /**
     * GestureType flags the different types of gestures in the GestureHandler class
     */
    public enum GestureType {
        /**
         * No gesture recognized
         */
        NONE,

        /**
         * Single tap occurred
         */
        SINGLETAP,

        /**
         * Begin of a press-n-hold event
         */
        SINGLE_PRESSHOLD_BEGIN,

        /**
         * End of press-n-hold event
         */
        SINGLE_PRESSHOLD_END,

        /**
         * Double-tap with a single finger was detected.  Event will occur as soon
         * as a double-tap is detected rather than waiting for the second tap to lift
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap onDoubleTap
         */
        DOUBLETAP_1FINGER,

        /**
         * Double-tap with two fingers was detected.
         */
        DOUBLETAP_2FINGER,

        /**
         * Single tap with two fingers was detected.
         */
        SINGLETAP_2FINGER,

        /**
         * Multitouch gesture occurred (scale and/or rotation)
         */
        MULTITOUCH,

        /**
         * Multitouch gesture occurred (tilt)
         */
        TILT,

        /**
         * (Internal use only) Decide if gesture intent is multitouch or a two-finger tap.  This will not be sent
         * to a listener
         */
        ANALYZING,

        /**
         * Touch and move
         */
        MOVE,

        /**
         * Touch and lift
         */
        TOUCH
    }

    /**
     * GestureState flags continuous gestures in the GestureHandler class; {@link GestureType discrete gestures} are
     * also "completed" events.  Analogous to ACTION_DOWN, etc. of MotionEvent class, the GestureState sequence
     * (e.g., BEGIN, CHANGED, END) may occur, independent of or
     * in cooperation with, a GestureType.  Continuous gesture information are obtained via the callback interface.
     */
    public enum GestureState {
        /**
         * Start of gesture or this event started out of this gesture.
         */
        BEGIN,

        /**
         * One or more continuous gestures occurred (e.g, scale and rotation).
         */
        CHANGED,

        /**
         * Gesture over.
         */
        END
    }

    /**
     * Implement these listener callbacks for your particular gesture event handling requirements.
     *
     * @see android.view.GestureDetector.OnGestureListener GestureDetector.OnGestureListener
     * @see android.view.GestureDetector.OnDoubleTapListener GestureDetector.OnDoubleTapListener
     */
    public interface OnGestureListener {
        /**
         * Called when an event occurs; the GestureHandler object contains additional details.
         *
         * @param detector GestureHandler object containing the gesture detail
         * @return 'false' to abort further processing of the current event.
         */
        public boolean onGesture(GestureHandler detector);

        /**
         * Called when a new sequence of {@link MotionEvent MotionEvent} messages begins.
         *
         * @param detector GestureHandler object containing the gesture detail
         * @return 'false' to reject the gesture and stop remaining processing.
         */
        public boolean onGestureBegin(GestureHandler detector);

        /**
         * The sequence of events the constitutes this gesture has ended.
         *
         * @param detector GestureHandler object containing the gesture detail
         */
        public void onGestureEnd(GestureHandler detector);
    }

    // constructor
    public GestureHandler(Context ctx, OnGestureListener lstn, AirshowMessageHandler airshowHandler) {
        // scale constraints by display width relative to 1920 pixels
        float scale = MainApp.getDisplayMetrics().widthPixels / 1920.0f;
        // Squared so analyzeMove and analyzeMultitouch can compare distances without a square
        // root. On a 1080-pixel-wide display scale is 0.5625, so MIN_MOVE 40 becomes 22.5 px and
        // the squared limit is 506.25. These fields are static, so the most recently constructed
        // handler sets them for every instance.
        SCALED_MIN_MOVE_SQUARED = (MIN_MOVE * scale) * (MIN_MOVE * scale);
        SCALED_MAX_TILT_X = MAX_TILT_X * scale;
        SCALED_MIN_TILT_Y = MIN_TILT_Y * scale;
        SCALED_MIN_SPAN_DIFF = MIN_SPAN_DIFF * scale;

        _scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        _rotateDetector = new RotateGestureDetector(ctx, new RotateListener());

        // In 2D mode _tiltDetector stays null, so every use is null-checked, and analyzeMultitouch
        // never picks TILT.
        if (!MainApp.is2D())
            _tiltDetector = new TiltGestureDetector(ctx, new TiltListener());

        _touchDetector = new GestureDetector(ctx, new TouchListener(this));
        _listener = lstn;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        _ptX = event.getX();
        _ptY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A lift does not reset _type, so after a drag the type stays MOVE until the next
                // down. The deferred TOUCH notice is sent here, with _currentState still as the
                // last lift left it.
                if (_type == GestureType.MOVE) {
                    // send touch-lift
                    _type = GestureType.TOUCH;
                    _listener.onGesture(this);
                }

                // Reuses one tracker per touch sequence; it is recycled and set to null on lift or
                // cancel.
                if (_velocityTracker == null) {
                    _velocityTracker = VelocityTracker.obtain();
                } else {
                    _velocityTracker.clear();
                }
                _velocityTracker.addMovement(event);

                recordTouchStart(event);
                // NONE lets analyzeMove and onSingleTapConfirmed act on the new sequence.
                _type = GestureType.NONE;
                _sendBegin = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (_velocityTracker != null) {
                    _velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second; this must run before the tracker
                    // velocities are read.
                    _velocityTracker.computeCurrentVelocity(1000);
                }
                // analyzeMove returns true only on the event that crosses the move threshold. That
                // event keeps the BEGIN state; every later move reports CHANGED.
                if (!analyzeMove(event)) {
                    _currentState = GestureState.CHANGED;
                    // An undecided two-finger touch is re-classified on every move until it
                    // becomes TILT or MULTITOUCH.
                    if (_type == GestureType.ANALYZING) {
                        analyzeMultitouch(event);
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Extra fingers during an established pinch or tilt must not reset the baseline
                // that the span and angle checks compare against.
                if (_type != GestureType.MULTITOUCH && _type != GestureType.TILT) {
                    recordMultitouchStart(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // A finger lift ends the two-finger phase; an ANALYZING touch gets its last chance
                // to be classified.
                _currentState = GestureState.END;
                if (_type == GestureType.ANALYZING) {
                    analyzeMultitouch(event);
                }
                // This stores the time the second finger went down, not the time of this lift. The
                // double-tap window in recordMultitouchStart is therefore measured from one
                // two-finger down to the next.
                _prevTapTime = _currTapTime;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // add this check for press-n-hold: otherwise END signal is returned with no corresponding BEGIN
                if (_longPressStarted) {
                    _longPressStarted = false;
                    _type = GestureType.SINGLE_PRESSHOLD_END;
                }

                if (_velocityTracker != null) {
                    // Read before recycle. The velocity getters return these stored values while
                    // the state is END.
                    _endVelocityX = _velocityTracker.getXVelocity();
                    _endVelocityY = _velocityTracker.getYVelocity();
                    _velocityTracker.recycle();
                    _velocityTracker = null;
                }
                _currentState = GestureState.END;
                break;
        }

        // Only MULTITOUCH, TILT and ANALYZING feed the multitouch detectors; every other type goes
        // to the platform GestureDetector.
        switch (_type) {
            case MULTITOUCH:
                _scaleDetector.onTouchEvent(event);
                _rotateDetector.onTouchEvent(event);
                break;

            case TILT:
                if (_tiltDetector != null)
                    _tiltDetector.onTouchEvent(event);
                break;

            case ANALYZING:
                // While undecided, all detectors get every event so they already hold history once
                // the gesture is classified.
                _scaleDetector.onTouchEvent(event);
                _rotateDetector.onTouchEvent(event);

                if (_tiltDetector != null)
                    _tiltDetector.onTouchEvent(event);
                break;

            default:
                // turn a lift shortly after a multitouch start into a cancel
                if (event.getEventTime() - _currTapTime < 200 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // An ACTION_UP less than 200 ms after the second finger went down is rewritten
                    // as a cancel, so GestureDetector does not report the lift after a two-finger
                    // tap as a single tap. setAction changes the caller's MotionEvent, so anything
                    // that handles the event afterwards also sees ACTION_CANCEL. Before any
                    // two-finger touch _currTapTime is 0, so this never fires.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                _touchDetector.onTouchEvent(event);
                break;
        }

        // DOUBLETAP_2FINGER is not passed on to the listener except on ACTION_UP.
        if (_type == GestureType.DOUBLETAP_2FINGER && action != MotionEvent.ACTION_UP) {
            // SINGLETAP and DOUBLETAP_1FINGER are already delivered from TouchListener, and
            // ANALYZING is never delivered. Returning here stops a second notification.
            return false;
        } else if (_type == GestureType.SINGLETAP || _type == GestureType.DOUBLETAP_1FINGER || _type == GestureType.ANALYZING) {
            // do not send sequential single-doubletap group to listener
            return false;
        }

        if (event.getPointerCount() > 1) {
            // Touch points are refreshed only while two or more fingers are down; otherwise they
            // keep the last pair.
            _touchPoint1 = new PointF(event.getX(0), event.getY(0));
            _touchPoint2 = new PointF(event.getX(1), event.getY(1));
        }

        // detectors do not have detail specific to a BEGIN event, so ignore state transitioning to BEGIN, and use special flag instead.
        if (_sendBegin) {
            // The state is forced to BEGIN for this one notification and then restored. The
            // detectors have no BEGIN-specific data, so the next call continues from the real
            // state.
            GestureState tmp = _currentState;
            _currentState = GestureState.BEGIN;
            _listener.onGesture(this);
            _sendBegin = false;
            _currentState = tmp;
        } else {
            _listener.onGesture(this);
        }

        return true;
    }


    /**
     * Flags the beginning of a single touch
     *
     * @param event
     */
    private void recordTouchStart(MotionEvent event) {
        // Start point for the move threshold; _moveStarted is cleared so the next sequence can
        // begin a move.
        _moveStartX = event.getX();
        _moveStartY = event.getY();
        _moveStarted = false;
    }

    /**
     * Checks to see if a movement has occurred 
     *
     * @param event
     * @return true if a movement has occurred
     */
    private boolean analyzeMove(MotionEvent event) {
        // Once a move has started this always returns false, so later moves are reported as
        // CHANGED.
        if (_moveStarted) {
            return false;
        }

        // A press-and-hold can still turn into a move. Other types never do.
        if (_type == GestureType.NONE || _type == GestureType.SINGLE_PRESSHOLD_BEGIN) {
            float diffX = event.getX() - _moveStartX;
            float diffY = event.getY() - _moveStartY;
            if (diffX * diffX + diffY * diffY > SCALED_MIN_MOVE_SQUARED) {
                _currentState = GestureState.BEGIN;
                _type = GestureType.MOVE;
                _moveStarted = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Records the two-finger baseline for span, angle and tap timing, and starts ANALYZING, or
     * reports DOUBLETAP_2FINGER for a quick second two-finger tap.
     */
    private void recordMultitouchStart(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            // set initial value for multitouch calculations
            _startX0 = event.getX(0);
            _startY0 = event.getY(0);
            _startX1 = event.getX(1);
            _startY1 = event.getY(1);
            _startXDiff = _startX1 - _startX0;
            _startYDiff = _startY1 - _startY0;
            _startSpan = Math.sqrt(_startXDiff * _startXDiff + _startYDiff * _startYDiff);
            // atan2 gives the angle between the fingers in the range -π to π.
            _startAngle = Math.atan2(_startYDiff, _startXDiff);

            // remember when the second finger went down
            _currTapTime = event.getEventTime();

            // if we had been moving, report end of move first
            if (_type == GestureType.MOVE) {
                // End the single-finger move before the two-finger gesture takes over, then
                // continue as CHANGED.
                _currentState = GestureState.END;
                _listener.onGesture(this);
                _currentState = GestureState.CHANGED;
            }

            // trap for double-tap 2-fingers
            // require 150ms to 400ms between the previous pointer-up and this pointer-down
            // _lastScaleTime check ensures pinch subgesture to invoker has a subsequent 2sec window
            if (_currTapTime - _prevTapTime <= DOUBLE_TAP_MAX_MS &&
                    _currTapTime - _prevTapTime >= DOUBLE_TAP_MIN_MS &&
                    _currTapTime - _lastScaleTime >= 2000.0f) {
                // Two-finger double tap: for example, second-finger downs at 1000 ms and 1300 ms
                // are 300 ms apart, inside the 150–400 ms window. Clearing _prevTapTime stops a
                // third quick tap from matching again. This branch reports DOUBLETAP_2FINGER;
                // otherwise the final type is decided in analyzeMultitouch.
                _gestureCenter = new PointF((_startX0 + _startX1) / 2.0f, (_startY0 + _startY1) / 2.0f);
                _type = GestureType.DOUBLETAP_2FINGER;
                _prevTapTime = 0;
            } else {
                // defer notify to user (don't know that it's SINGLETAP_2FINGER/TILT/MULTITOUCH yet)
                _type = GestureType.ANALYZING;
            }
        } else {
            // Pointer-down with fewer than two pointers is treated as a move.
            _type = GestureType.MOVE;
        }
    }

    /**
     * Classifies an ANALYZING touch in priority order: TILT, then MULTITOUCH, then
     * SINGLETAP_2FINGER on a lift. If none applies, the type stays ANALYZING.
     */
    private void analyzeMultitouch(MotionEvent event) {
        double currentAngle;
        double currentSpan;

        if (event.getPointerCount() > 1) {
            float xm0 = event.getX(0) - _startX0;
            float xm1 = event.getX(1) - _startX1;
            float ym0 = event.getY(0) - _startY0;
            float ym1 = event.getY(1) - _startY1;
            // Squared distance each finger has moved from its start point, compared against
            // SCALED_MIN_MOVE_SQUARED below.
            double tot1 = xm0 * xm0 + ym0 * ym0;
            double tot2 = xm1 * xm1 + ym1 * ym1;

            // current state calculations
            float currentXDiff = event.getX(1) - event.getX(0);
            float currentYDiff = event.getY(1) - event.getY(0);
            currentSpan = Math.sqrt(currentXDiff * currentXDiff + currentYDiff * currentYDiff);
            currentAngle = Math.atan2(currentYDiff, currentXDiff);

            // analysis, prioritized as follows:
            // * TILT: both fingers move vertically while staying nearly still horizontally
            // * MULTITOUCH: angle or span between the fingers changed enough
            // * SINGLETAP_2FINGER: a finger lifted while both stayed close to their start
            if (!MainApp.is2D() &&
                    Math.abs(xm0) < SCALED_MAX_TILT_X && Math.abs(xm1) < SCALED_MAX_TILT_X &&
                    Math.abs(ym0) > SCALED_MIN_TILT_Y && Math.abs(ym1) > SCALED_MIN_TILT_Y && _allowTilt) {
                _type = GestureType.TILT;
                _sendBegin = true;
            } else if (Math.abs(Math.IEEEremainder(currentAngle - _startAngle, 2 * Math.PI)) > MIN_ROTATE_ANGLE ||
                    Math.abs(currentSpan - _startSpan) > SCALED_MIN_SPAN_DIFF) {
                _type = GestureType.MULTITOUCH;
                // Starts the 2000 ms period during which recordMultitouchStart will not treat a
                // new two-finger touch as a double tap.
                _lastScaleTime = _currTapTime;
                _sendBegin = true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // A lift counts as a two-finger tap only if both fingers stayed inside the move
                // threshold.
                if (tot1 < SCALED_MIN_MOVE_SQUARED && tot2 < SCALED_MIN_MOVE_SQUARED) {
                    _gestureCenter = new PointF((_startX0 + _startX1) / 2.0f, (_startY0 + _startY1) / 2.0f);
                    _type = GestureType.SINGLETAP_2FINGER;
                    _sendBegin = true;
                } else {
                    _type = GestureType.NONE;
                }
            }
        } else {
            // With one pointer left, the analysis is dropped and the touch returns to
            // single-finger handling.
            _type = GestureType.NONE;
        }
    }

    public GestureType getType() {
        return _type;
    }

    public GestureState getCurrentState() {
        return _currentState;
    }

    private class TiltListener extends TiltGestureDetector.SimpleOnTiltGestureListener {
        @Override
        public boolean onTilt(TiltGestureDetector detector) {
            // Tilt only updates the vertical coordinate; _ptX keeps its value from the last touch
            // event.
            _ptY = detector.getFocusY();
            return true;
        }
    }

    /**
     * Returns the x-coordinate for the current gesture, adjusted for the screen orientation.
     *
     * @return real x-coordinate for gesture
     */
    public float getX() {
        float x = _ptX;
        if (MainApp.getPortraitScreenOrientation() == 1) {
            // With orientation value 1, x is taken from the raw y. For example, heightPixels 1080
            // and _ptY 100 give x = 980.
            x = MainInitializer.getDisplayMetrics().heightPixels - _ptY;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            x = _ptY;
        }

        return x;
    }

    public void resetXY() {
        _ptX = 0;
        _ptY = 0;
    }

    /**
     * Returns the y-coordinate for the current gesture, adjusted for the screen orientation.
     *
     * @return y-coordinate for gesture
     */
    public float getY() {
        float y = _ptY;
        if (MainApp.getPortraitScreenOrientation() == 1) {
            y = _ptX;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            y = MainInitializer.getDisplayMetrics().widthPixels - _ptX;
        }

        return y;
    }

    /**
     * Returns the absolute amount of scaling; to handle incremental deltas for OnScaleListener callbacks,
     * do something like this:
     * <pre>
     *     elemScaleFactor = gestureHandler.getScaleFactor() / prevGestureHandler.getScaleFactor();
     * </pre>
     *
     * @return absolute amount of scaling
     */
    public float getScaleFactor() {
        return _scaleFactor;
    }

    /**
     * 1 is the neutral scale for callers that multiply by the factor.
     */
    public void resetScaleFactor() {
        _scaleFactor = 1.0f;
    }

    /**
     * Returns the velocity at which scaling is occurring, as the relative span change per second
     * reported by {@link ScaleGestureDetector ScaleGestureDetector}.
     *
     * @return scale velocity per second
     */
    public float getScaleVelocity() {
        return _scaleVelocity;
    }

    public void resetScaleVelocity() {
        _scaleVelocity = 0.0f;
    }

    /**
     * Returns the size of the span between fingers at the initiation of a scaling operation.  It is equal to
     * {@link ScaleGestureDetector#getCurrentSpan() ScaleGestureDetector::getCurrentSpan()} when
     * scaling begins, in pixels.  Span is the distance between two fingers.
     *
     * @return span between fingers, in pixels
     */
    public float getScaleBeginSpan() {
        return _scaleBeginSpan;
    }

    /**
     * Returns the size of the span between fingers at the conclusion of a scaling operation.  It is
     * equal to {@link ScaleGestureDetector#getCurrentSpan() ScaleGestureDetector::getCurrentSpan()} when
     * scaling ends, in pixels. Span is the distance between two fingers.
     *
     * @return span between fingers, in pixels
     */
    public float getScaleEndSpan() {
        return _scaleEndSpan;
    }

    /**
     * Returns the amount of rotation, in radians, of the most recent rotation event.  It is equal to
     * {@link RotateGestureDetector#getRotationRadians() RotateGestureDetector::getRotationRadians()}.
     *
     * @return amount of rotation, in radians
     */
    public float getRotationRadians() {
        return _rotationRadians;
    }

    public void resetRotationRadians() {
        _rotationRadians = 0.0f;
    }

    /**
     * Returns the gesture center point, adjusted for the screen orientation.  It is the midpoint of the
     * two starting touches or the rotation center.
     *
     * @return center of the pinch or other gesture.
     */
    public PointF getGestureCenter() {
        PointF val;
        if (MainApp.getPortraitScreenOrientation() == 1) {
            val = new PointF(0, 0);
            val.x = MainInitializer.getDisplayMetrics().heightPixels - _gestureCenter.y;
            val.y = _gestureCenter.x;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            val = new PointF(0, 0);
            val.x = _gestureCenter.y;
            val.y = MainInitializer.getDisplayMetrics().widthPixels - _gestureCenter.x;
        } else {
            // In the default orientation the internal PointF itself is returned, so changes made
            // by the caller affect _gestureCenter.
            val = _gestureCenter;
        }

        return val;
    }

    /**
     * Returns the first touch point for a rotation or pinch gesture.
     *
     * @return first touch point
     */
    public PointF getTouchPoint1() {
        PointF val;
        if (MainApp.getPortraitScreenOrientation() == 1) {
            val = new PointF(0, 0);
            val.x = MainInitializer.getDisplayMetrics().heightPixels - _touchPoint1.y;
            val.y = _touchPoint1.x;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            val = new PointF(0, 0);
            val.x = _touchPoint1.y;
            val.y = MainInitializer.getDisplayMetrics().widthPixels - _touchPoint1.x;
        } else {
            // Same as getGestureCenter: the internal PointF is returned directly.
            val = _touchPoint1;
        }

        return val;
    }

    /**
     * Returns the second touch point for a rotation or pinch gesture.
     *
     * @return second touch point
     */
    public PointF getTouchPoint2() {
        PointF val;
        if (MainApp.getPortraitScreenOrientation() == 1) {
            val = new PointF(0, 0);
            val.x = MainInitializer.getDisplayMetrics().heightPixels - _touchPoint2.y;
            val.y = _touchPoint2.x;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            val = new PointF(0, 0);
            val.x = _touchPoint2.y;
            val.y = MainInitializer.getDisplayMetrics().widthPixels - _touchPoint2.x;
        } else {
            val = _touchPoint2;
        }

        return val;
    }


    /**
     * Returns the velocity at which the rotation is occurring, in radians/second.  It is equal to
     * {@link RotateGestureDetector#getRotationVelocity() RotateGestureDetector::getRotationVelocity()}.
     *
     * @return rotation velocity in radians/second
     */
    public float getRotationVelocity() {
        return _rotationVelocity;
    }

    public float getTotalVelocity() {
        double sum;
        double vX = getVelocityX();
        double vY = getVelocityY();
        // Magnitude of the velocity vector: vX 3 and vY 4 give 5.
        sum = vX * vX + vY * vY;
        return (float) Math.sqrt(sum);
    }

    /**
     * Returns the horizontal velocity, in pixels/second.
     *
     * @return velocity along x-axis in pixels/second
     */
    public float getVelocityX() {
        // The tracker is recycled on lift, so during END the stored end velocities are used
        // instead of the tracker.
        if (MainApp.getPortraitScreenOrientation() == 1) {
            float x;
            if (_currentState == GestureState.END)
                x = _endVelocityY;
            else {
                // No tracker (no touch since the last lift) gives 0.
                if (_velocityTracker == null) return 0;
                x = _velocityTracker.getYVelocity();
            }
            return -x;
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            float x;
            if (_currentState == GestureState.END)
                x = _endVelocityY;
            else {
                if (_velocityTracker == null) return 0;
                x = _velocityTracker.getYVelocity();
            }
            return x;
        }
        if (_currentState == GestureState.END) {
            return _endVelocityX;
        } else if (_velocityTracker != null) {
            return _velocityTracker.getXVelocity();
        }

        return 0;
    }

    /**
     * Returns the vertical velocity, in pixels/second.
     *
     * @return vertical velocity in pixels/second
     */
    public float getVelocityY() {
        if (MainApp.getPortraitScreenOrientation() == 1) {
            if (_currentState == GestureState.END)
                return _endVelocityX;
            else if (_velocityTracker != null)
                return _velocityTracker.getXVelocity();
        } else if (MainApp.getPortraitScreenOrientation() == 3) {
            float y;

            if (_currentState == GestureState.END)
                y = _endVelocityX;
            else {
                if (_velocityTracker == null) return 0;
                y = _velocityTracker.getXVelocity();
            }
            return -y;
        }
        if (_currentState == GestureState.END) {
            return _endVelocityY;
        } else if (_velocityTracker != null) {
            return _velocityTracker.getYVelocity();
        }

        return 0;
    }

    /**
     * Read only when an ANALYZING touch is classified.
     */
    public void allowTilt(boolean allow) {
        _allowTilt = allow;
    }

    // velocity tracking
    private float _endVelocityX;
    private float _endVelocityY;
    private VelocityTracker _velocityTracker;

    // file-scoped cross-message constants, variables
    private static final int DOUBLE_TAP_MIN_MS = 150;
    private static final int DOUBLE_TAP_MAX_MS = 400;
    /**
     * 40 px at a 1920-pixel width; scaled by display width in the constructor.
     */
    private static final float MIN_MOVE = 5 * 8;
    private static float SCALED_MIN_MOVE_SQUARED;               // (MIN_MOVE * scale)^2
    private final float MAX_TILT_X = 3 * 6;
    private final float MIN_TILT_Y = 2 * 6;
    private final float MIN_SPAN_DIFF = 3 * 6;                  // min change in gesture span (pixels) before announcing multitouch
    private final double MIN_ROTATE_ANGLE = 0.06;               // radians
    private static float SCALED_MAX_TILT_X;                     // MAX_TILT_X * scale
    private static float SCALED_MIN_TILT_Y;                     // MIN_TILT_Y * scale
    private static float SCALED_MIN_SPAN_DIFF;

    // current scale, rotation vars:
    private ScaleGestureDetector _scaleDetector = null;
    private GestureDetector _touchDetector = null;
    private RotateGestureDetector _rotateDetector = null;
    private TiltGestureDetector _tiltDetector = null;
    private OnGestureListener _listener;
    private float _scaleFactor = 1.0f;
    private float _scaleVelocity = 0.0f;
    private float _scaleBeginSpan = 0.0f;
    private float _scaleEndSpan = 0.0f;
    private float _rotationRadians = 0.0f;
    private float _rotationVelocity = 0.0f;
    private float _ptX = 0.0f;
    private float _ptY = 0.0f;
    private PointF _gestureCenter = new PointF(0.0f, 0.0f);
    private PointF _touchPoint1 = new PointF(0.0f, 0.0f);
    private PointF _touchPoint2 = new PointF(0.0f, 0.0f);
    private GestureType _type = GestureType.NONE;
    private GestureState _currentState = GestureState.BEGIN;
    private long _prevTapTime = 0;  // save prev up/down
    private long _currTapTime = 0;  // save current down
    private long _lastScaleTime = 0; // save pinch/scale tapup, so invoker has time to examine and take action
    private float _startX0, _startY0, _startX1, _startY1;
    private float _startXDiff, _startYDiff;
    private double _startSpan;
    private double _startAngle;

    // send a BEGIN state before the next notification
    private boolean _sendBegin;

    // Movement variables
    private float _moveStartX;
    private float _moveStartY;
    private boolean _moveStarted;
    private boolean _longPressStarted;
    private boolean _allowTilt = true;

    // Nested class to handle interaction with multi-touch gestures (e.g., scaling, rotating, etc.)
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The square root damps the per-event ratio: 1.21 becomes 1.1.
            _scaleFactor = (float) Math.sqrt(detector.getScaleFactor());
            _scaleVelocity = detector.getCurrentSpan() - detector.getPreviousSpan();
            // Relative span change per second. A span going from 200 to 210 over 16 ms gives 10 ×
            // 1000 / (200 × 16) = 3.125. A zero previous span or time delta makes the float result
            // infinity or NaN.
            _scaleVelocity = _scaleVelocity * 1000.0f / (detector.getPreviousSpan() * detector.getTimeDelta());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _scaleBeginSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            _scaleEndSpan = detector.getCurrentSpan();
        }
    }

    // Nested class to handle interaction with multi-touch gestures (e.g., scaling, rotating, etc.)
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            _rotationRadians = detector.getRotationRadians();
            _rotationVelocity = detector.getRotationVelocity();
            return true;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            // This replaces the midpoint set for two-finger taps with the rotation center.
            _gestureCenter = detector.getRotationCenter();
            return true;
        }
    }

    // Nested class to handle single-finger gestures (taps, double taps, long presses)
    private class TouchListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The listener must receive the handler, so the instance is passed in explicitly.
         */
        private GestureHandler _outerClass;

        public TouchListener(GestureHandler handler) {
            _outerClass = handler;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            _ptX = event.getX();
            _ptY = event.getY();

            _currentState = GestureState.BEGIN;
            // Fires on the second down, not the second lift. onTouchEvent then returns false so
            // this is not reported again.
            _type = GestureType.DOUBLETAP_1FINGER;
            _listener.onGesture(_outerClass);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Skipped if the touch has since turned into a move, press-and-hold or other gesture.
            if (_type != GestureType.NONE) {
                return false;
            }

            _ptX = event.getX();
            _ptY = event.getY();

            _type = GestureType.SINGLETAP;
            _listener.onGesture(_outerClass);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A long-press timer that fires during a pinch, tilt or undecided two-finger touch must
            // not take over the gesture.
            if (_type == GestureType.MULTITOUCH || _type == GestureType.TILT || _type == GestureType.ANALYZING) {
                return;
            }

            _currentState = GestureState.BEGIN;
            _ptX = event.getX();
            _ptY = event.getY();
            _type = GestureType.SINGLE_PRESSHOLD_BEGIN;
            // Lets the next lift report SINGLE_PRESSHOLD_END only when a matching BEGIN was sent.
            _longPressStarted = true;
            Log.d("Airshow", "Longpress detected");
            _listener.onGesture(_outerClass);
        }
    }
}
