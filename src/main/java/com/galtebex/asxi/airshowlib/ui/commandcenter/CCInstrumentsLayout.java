/*
 * Builds a horizontally scrolling row of five flight-instrument gauges: pitch/roll, airspeed,
 * heading, altimeter and vertical speed. Each gauge is wrapped in a CCInstrumentViewContainer, and
 * all containers sit in one horizontal LinearLayout. Each FlightData passed in first decides which
 * gauges are shown, since a reading equal to Integer.MAX_VALUE hides its gauge, and then is handed
 * to every container to display. StateEngine notifications push unit, gauge-selection and language
 * changes down to the containers. A key-driven tab-navigation mode records a current and a
 * previous highlighted gauge, moves between visible gauges in row order, and scrolls the row so
 * the target is fully on screen. Pausing unregisters from StateEngine and turns flight-data
 * updates into no-ops until resumed.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * A HorizontalScrollView, so the row of gauges can be wider than the screen and still be scrolled,
 * either by the scripted animation or by tab navigation.
 */
public class CCInstrumentsLayout extends HorizontalScrollView implements StateChangeListener {

    /**
     * Datum point for logging within this code.
     */
    private static final String TAG = "CCInstrumentsLay";

    /**
     * Names the gauge that holds the tab-navigation highlight. The ids 1 to 5 follow the same
     * left-to-right order in which the constructor adds the containers. NONE (0) means no gauge is
     * highlighted.
     */
    public enum CC_INSTRUMENT_TN_ID {
        NONE(0),
        PITCH_ROLL(1),
        AIR_SPEED(2),
        HEADING(3),
        ALTIMETER(4),
        VERTICAL_SPEED(5);

        private int id;
        CC_INSTRUMENT_TN_ID(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * currentTNState is the highlighted gauge. previousTNState is the gauge that was current
     * before the last updateTabNavState call, kept so updateTNHighlight knows which gauge to
     * clear. Both start at NONE, so the key handlers do nothing until Activate sets a gauge.
     */
    CC_INSTRUMENT_TN_ID currentTNState = CC_INSTRUMENT_TN_ID.NONE;
    CC_INSTRUMENT_TN_ID previousTNState = CC_INSTRUMENT_TN_ID.NONE;

    /**
     * The container holding all command center instruments.
     */
    LinearLayout viewContainer;

    /**
     * One container per gauge, all assigned in the constructor. The constructor adds them in this
     * order, which is also their left-to-right order in viewContainer and the order the navigation
     * helpers walk.
     */
    CCInstrumentViewContainer pitchRollViewContainer = null;
    CCInstrumentViewContainer airSpeedViewContainer = null;
    CCInstrumentViewContainer headingViewContainer = null;
    CCInstrumentViewContainer altimeterViewContainer = null;
    CCInstrumentViewContainer verticalSpeedViewContainer = null;

    /**
     * While true, updateFlightData returns at once. Only onPause changes it, and it is reset
     * together with the StateEngine registration.
     */
    boolean _bPaused = false;

    /**
     * Direction flag for scriptedScroll; true means the next call animates toward the right end.
     * It flips on every call, whether or not the previous animation has finished.
     */
    public boolean m_scrolledLeft = true; // first scroll will be to the right
    /**
     * Animation lengths in milliseconds: 5000 for the scroll to the right end, 3000 for the return
     * to the start.
     */
    private static final int SCROLL_RIGHT_DURATION = 5000;
    private static final int SCROLL_LEFT_DURATION = 3000;

    /**
     * Extra pixels added by scrollViewInFromRight and scrollViewInFromLeft so the target lands
     * slightly inside the visible edge. This matters because isViewFullyDisplayed uses strict
     * comparisons, so a gauge lying flush with an edge would still count as not fully displayed.
     */
    int marginValue = 8;

    /**
     * stringResourceCtrl is handed to every gauge view and to every container's addInstrumentView.
     * The two-letter language is read once here and given to all five containers.
     */
    public CCInstrumentsLayout(Context c, CssParser stringResourceCtrl){
        super(c);

        String language = LanguageUtilities.getLanguageTwoLett();

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0, 0, 0, 0);

        // A HorizontalScrollView holds a single direct child, so all gauges go into this one
        // horizontal LinearLayout. Its 15 px left padding puts the first gauge at x ≥ 15 in
        // content coordinates.
        viewContainer = new LinearLayout(c);
        viewContainer.setOrientation(LinearLayout.HORIZONTAL);
        viewContainer.setPadding(15, 0, 10, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(viewContainer, layoutParams);

        // Each gauge follows the same three steps: create the container, wrap the gauge view with
        // addInstrumentView, then append the container to the row. The order of appending fixes
        // the on-screen order.
        Log.i(TAG, "Creating pitch/roll gauge");
        pitchRollViewContainer = new CCInstrumentViewContainer(c);
        CCInstrumentPitchRollView pitchRollView = new CCInstrumentPitchRollView(c, stringResourceCtrl);
        pitchRollViewContainer.addInstrumentView(pitchRollView, stringResourceCtrl, language);
        viewContainer.addView(pitchRollViewContainer);

        Log.i(TAG, "Creating airspeed gauge");
        airSpeedViewContainer = new CCInstrumentViewContainer(c);
        CCInstrumentAirSpeedView airSpeedView = new CCInstrumentAirSpeedView(c, stringResourceCtrl);
        airSpeedViewContainer.addInstrumentView(airSpeedView, stringResourceCtrl, language);
        viewContainer.addView(airSpeedViewContainer);

        Log.i(TAG, "Creating heading gauge");
        headingViewContainer = new CCInstrumentViewContainer(c);
        CCInstrumentHeadingView headingView = new CCInstrumentHeadingView(c, stringResourceCtrl);
        headingViewContainer.addInstrumentView(headingView, stringResourceCtrl, language);
        viewContainer.addView(headingViewContainer);

        Log.i(TAG, "Creating altimeter gauge");
        altimeterViewContainer = new CCInstrumentViewContainer(c);
        CCInstrumentAltimeterView altimeterView = new CCInstrumentAltimeterView(c, stringResourceCtrl);
        altimeterViewContainer.addInstrumentView(altimeterView, stringResourceCtrl, language);
        viewContainer.addView(altimeterViewContainer);

        Log.i(TAG, "Creating vertical speed gauge");
        verticalSpeedViewContainer = new CCInstrumentViewContainer(c);
        CCInstrumentVerticalSpeedView verticalSpeedView = new CCInstrumentVerticalSpeedView(c, stringResourceCtrl);
        verticalSpeedViewContainer.addInstrumentView(verticalSpeedView, stringResourceCtrl, language);
        viewContainer.addView(verticalSpeedViewContainer);

        // A fresh FlightData is updated and applied at once, so gauges without a reading start
        // hidden instead of staying visible until the first updateFlightData call.
        FlightData fd = new FlightData();
        fd.update();
        updateInstrumentVisibility(fd);

        // Registered only after all containers exist. onPause(true) removes this registration and
        // onPause(false) adds it back.
        StateEngine.registerListener(this);

    }

    public void init() {

    }

    /**
     * Alternates between animating scrollX to the far right and back to 0. The right target is
     * content width minus view width, clamped at 0. For example, an 1800 px row in a 1000 px view
     * animates to 800, while a row narrower than the view gives 0 and nothing moves. Before layout
     * both widths are 0, so the first call may animate nowhere, yet it still flips the direction.
     */
    public void scriptedScroll() {
        if (this.m_scrolledLeft) {
            // The animator drives the "scrollX" property, so each frame calls setScrollX on this
            // view.
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "scrollX", Math.max(0, viewContainer.getWidth() - getWidth()));
            oa.setDuration(SCROLL_RIGHT_DURATION);
            oa.start();
        }
        else {
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "scrollX", 0);
            oa.setDuration(SCROLL_LEFT_DURATION);
            oa.start();
        }

        // The direction flips as soon as the animation starts, not when it ends, so a second call
        // made mid-animation starts the opposite scroll.
        this.m_scrolledLeft = this.m_scrolledLeft ? false : true;
    }

    /**
     * Maps true to VISIBLE and false to GONE. With GONE the container takes no space, so the
     * remaining gauges close up in the row. A null view is ignored, and setVisibility is only
     * called when the value actually changes, which avoids needless relayouts on every data
     * update.
     */
    private void toggleVisibility(View v, boolean visibility) {
        if(v == null) return;

        int val = visibility ? View.VISIBLE : View.GONE;

        if(v.getVisibility() != (val)){
            v.setVisibility(val);
        }
    }

    /**
     * A gauge is shown only when every reading it needs differs from Integer.MAX_VALUE, which this
     * code treats as no data; pitch/roll needs both pitch and roll. The metric getters are used
     * only for this presence test, so the user's display unit never affects visibility.
     */
    private void updateInstrumentVisibility(FlightData flightData){

        toggleVisibility(pitchRollViewContainer, (flightData.getPitch() != Integer.MAX_VALUE &&
                flightData.getRoll() != Integer.MAX_VALUE));

        toggleVisibility(airSpeedViewContainer, (flightData.getTrueAirSpeed(UnitType.METRIC) != Integer.MAX_VALUE));

        toggleVisibility(headingViewContainer, (flightData.getTrueHeading() != Integer.MAX_VALUE));

        toggleVisibility(altimeterViewContainer, (flightData.getRawAltitude(UnitType.METRIC) != Integer.MAX_VALUE));

        toggleVisibility(verticalSpeedViewContainer, (flightData.getVerticalSpeed(UnitType.METRIC) != Integer.MAX_VALUE));

    }

    /**
     * Refreshes visibility first, then passes the same FlightData to each container in this order:
     * airspeed, altimeter, heading, vertical speed, pitch/roll. Any exception is caught and
     * logged. A failure in one container therefore skips the containers after it for this call
     * only, and the next call tries them all again.
     */
    public void updateFlightData(FlightData flightData) {

        try {
            if (_bPaused) return;

            updateInstrumentVisibility(flightData);

            if(airSpeedViewContainer != null){
                airSpeedViewContainer.update(flightData);
            }

            if(altimeterViewContainer != null){
                altimeterViewContainer.update(flightData);
            }

            if(headingViewContainer != null){
                headingViewContainer.update(flightData);
            }

            if(verticalSpeedViewContainer != null){
                verticalSpeedViewContainer.update(flightData);
            }

            if(pitchRollViewContainer != null){
                pitchRollViewContainer.update(flightData);
            }

        }catch (Exception e) {
            Log.e(TAG, "updateFlightData failed with exception: ");
        }
    }

    /**
     * The StateEngine registration only changes when the paused state actually changes. Repeated
     * onPause(true) or onPause(false) calls therefore never remove or register the listener twice.
     */
    public void onPause(boolean bPaused) {
        if (_bPaused != bPaused) {
            if (bPaused) {
                StateEngine.removeListener(this);
            } else {
                StateEngine.registerListener(this);
            }
        }
        _bPaused = bPaused;
    }

    /**
     * changeFlags is a bit mask, and the three blocks below test their own bits independently, so
     * one notification can apply units, gauge selections and language together.
     */
    @Override
    public void onStateChanged(ApplicationState applicationState, int changeFlags) {

        // Only the three gauges that carry units (airspeed, altimeter, vertical speed) get the new
        // display unit; heading and pitch/roll are not notified. The log text maps 1 to METRIC, 0
        // to ENGLISH and any other value to NAUTICAL.
        if((changeFlags & ChangeTypes.Settings_Units.getValue()) == ChangeTypes.Settings_Units.getValue()){

            Log.i(TAG, "Received an application state change indicating the units were changed to " +
                    (applicationState.getUserSettings().getDisplayUnits()== 1 ?
                            "METRIC" : (applicationState.getUserSettings().getDisplayUnits()== 0 ?
                            "ENGLISH" : "NAUTICAL")) + ".  Notifying gauges to change unit types");

            if(airSpeedViewContainer != null)
                airSpeedViewContainer.handleUnitChanged(applicationState.getUserSettings().getDisplayUnits());

            if(altimeterViewContainer != null)
                altimeterViewContainer.handleUnitChanged(applicationState.getUserSettings().getDisplayUnits());

            if(verticalSpeedViewContainer != null)
                verticalSpeedViewContainer.handleUnitChanged(applicationState.getUserSettings().getDisplayUnits());
        }

        // getSelectedCCGauges is also a bit mask, and each container is checked exactly when its
        // own bit is set. For example, a mask holding only the Heading and Altimeter bits checks
        // those two containers and unchecks the other three.
        if(((changeFlags & StateChangeListener.ChangeTypes.Settings_CCGaugeSelections.getValue()) == StateChangeListener.ChangeTypes.Settings_CCGaugeSelections.getValue())){

            if(airSpeedViewContainer != null){
                airSpeedViewContainer.setChecked((applicationState.getSelectedCCGauges() & StateChangeListener.CCGaugeSelections.Airspeed.getValue()) != 0);
            }

            if(altimeterViewContainer != null){
                altimeterViewContainer.setChecked((applicationState.getSelectedCCGauges() & StateChangeListener.CCGaugeSelections.Altimeter.getValue()) != 0);

            }

            if(headingViewContainer != null){
                headingViewContainer.setChecked((applicationState.getSelectedCCGauges() & StateChangeListener.CCGaugeSelections.Heading.getValue()) != 0);
            }

            if(verticalSpeedViewContainer != null){
                verticalSpeedViewContainer.setChecked((applicationState.getSelectedCCGauges() & StateChangeListener.CCGaugeSelections.VerticalSpeed.getValue()) != 0);
            }

            if(pitchRollViewContainer != null){
                pitchRollViewContainer.setChecked((applicationState.getSelectedCCGauges() & StateChangeListener.CCGaugeSelections.PitchAndRoll.getValue()) != 0);
            }
        }

        // Fresh flight data is pushed through updateFlightData before the new language is set on
        // each container. If the layout is paused, that data push returns early, but the language
        // is still applied.
        if(((changeFlags & StateChangeListener.ChangeTypes.Settings_Language.getValue()) == StateChangeListener.ChangeTypes.Settings_Language.getValue())){

            FlightData fd = new FlightData();
            fd.update();

            updateFlightData(fd);

            if(headingViewContainer != null){
                headingViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
            }

            if(airSpeedViewContainer != null){
                airSpeedViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
            }

            if(altimeterViewContainer != null){
                altimeterViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
            }

            if(verticalSpeedViewContainer != null){
                verticalSpeedViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
            }

            if(pitchRollViewContainer != null){
                pitchRollViewContainer.setLanguage(LanguageUtilities.getLanguageTwoLett());
            }


        }
    }

    /**
     * Maps a navigation id to its container, and returns null for NONE. The callers in this class
     * pass only ids other than NONE.
     */
    private CCInstrumentViewContainer getViewForId(CC_INSTRUMENT_TN_ID id) {
        CCInstrumentViewContainer viewContainer = null;
        switch(id) {
            case PITCH_ROLL:
                viewContainer = pitchRollViewContainer;
                break;
            case AIR_SPEED:
                viewContainer = airSpeedViewContainer;
                break;
            case HEADING:
                viewContainer = headingViewContainer;
                break;
            case ALTIMETER:
                viewContainer = altimeterViewContainer;
                break;
            case VERTICAL_SPEED:
                viewContainer = verticalSpeedViewContainer;
                break;
            case NONE:
            default:
                // pass. viewContainer remains null.
        }
        return viewContainer;
    }

    /**
     * Compares the view's horizontal span, in viewContainer coordinates, with the scroll view's
     * drawing rect, which is the visible window in scrolled content coordinates. The comparisons
     * are strict. Example: scrollX 200 and width 1000 give a visible span of 200..1200. A gauge at
     * x 300 with width 400 (300..700) passes; one at x 1000 with width 400 (1000..1400) fails.
     */
    private boolean isViewFullyDisplayed(View view) {
        Rect areaVisible = new Rect();
        this.getDrawingRect(areaVisible);
        float viewLeft = view.getX();
        float viewRight = viewLeft + view.getWidth();

        return ((areaVisible.left < viewLeft) && (areaVisible.right > viewRight));
    }

    /**
     * Scrolls right just far enough for the target's right edge to sit marginValue pixels inside
     * the visible right edge. Example: scrollX 200 and measured width 1000 put the visible right
     * edge at 1200. A target right edge at 1400 gives a delta of 200 + 8 = 208, so the new visible
     * right edge is 1408.
     */
    private void scrollViewInFromRight(View view) {
        // Scroll from the right
        int scrollStartPoint = this.getScrollX() + this.getMeasuredWidth();
        int scrollEndPoint = view.getRight();
        int scrollDelta = scrollEndPoint - scrollStartPoint;
        this.smoothScrollBy(scrollDelta + marginValue, 0);
    }

    /**
     * Scrolls so that the target's left edge lands marginValue pixels inside the visible left
     * edge; for example, a gauge at x 400 scrolls the view to 392.
     */
    private void scrollViewInFromLeft(View view) {
        // Scroll from the left
        this.smoothScrollTo((int) view.getX() - marginValue, 0);
    }

    /**
     * Walks the gauges from left to right and returns the first one that is both VISIBLE and fully
     * on screen. It returns NONE when no gauge qualifies, such as before layout or when every
     * shown gauge is clipped at an edge.
     */
    private CC_INSTRUMENT_TN_ID getLeftMostInstrument() {
        CC_INSTRUMENT_TN_ID nextInstrument = CC_INSTRUMENT_TN_ID.NONE;
        if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(pitchRollViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
        } else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(airSpeedViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
        } else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(headingViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.HEADING;
        } else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(altimeterViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
        } else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(verticalSpeedViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
        }
        return nextInstrument;
    }

    /**
     * Mirror of getLeftMostInstrument: walks from vertical speed back to pitch/roll and returns
     * the first gauge that is VISIBLE and fully on screen, or NONE.
     */
    private CC_INSTRUMENT_TN_ID getRightMostInstrument() {
        CC_INSTRUMENT_TN_ID nextInstrument = CC_INSTRUMENT_TN_ID.NONE;
        if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(verticalSpeedViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
        } else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(altimeterViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
        } else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(headingViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.HEADING;
        } else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(airSpeedViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
        } else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE && isViewFullyDisplayed(pitchRollViewContainer)) {
            nextInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
        }
        return nextInstrument;
    }

    /**
     * Returns the nearest VISIBLE gauge to the right of currentTNState, skipping any marked GONE.
     * Only visibility is checked, not screen position, so the caller may still need to scroll.
     * VERTICAL_SPEED and NONE have no next gauge and yield NONE. Example: from AIR_SPEED with
     * heading hidden, the result is ALTIMETER.
     */
    private CC_INSTRUMENT_TN_ID getNextIntrument() {
        CC_INSTRUMENT_TN_ID nextInstrument = CC_INSTRUMENT_TN_ID.NONE;
        switch (currentTNState) {
            case PITCH_ROLL:
                if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
                } else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.HEADING;
                } else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
                } else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
                }
                break;
            case AIR_SPEED:
                if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.HEADING;
                } else if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
                } else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
                }
                break;
            case HEADING:
                if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
                } else if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
                }
                break;
            case ALTIMETER:
                if (verticalSpeedViewContainer != null && verticalSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    nextInstrument = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
                }
                break;
        }
        return nextInstrument;
    }

    /**
     * Mirror of getNextIntrument toward the left. It returns the nearest VISIBLE gauge before
     * currentTNState, or NONE from PITCH_ROLL, from NONE, or when every earlier gauge is GONE.
     */
    private CC_INSTRUMENT_TN_ID getPreviousIntrument() {
        CC_INSTRUMENT_TN_ID previousInstrument = CC_INSTRUMENT_TN_ID.NONE;
        switch (currentTNState) {
            case AIR_SPEED:
                if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
                }
                break;
            case HEADING:
                if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
                } else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
                }
                break;
            case ALTIMETER:
                if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.HEADING;
                } else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
                } else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
                }
                break;
            case VERTICAL_SPEED:
                if (altimeterViewContainer != null && altimeterViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.ALTIMETER;
                } else if (headingViewContainer != null && headingViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.HEADING;
                } else if (airSpeedViewContainer != null && airSpeedViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.AIR_SPEED;
                } else if (pitchRollViewContainer != null && pitchRollViewContainer.getVisibility() == View.VISIBLE) {
                    previousInstrument = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
                }
                break;
        }
        return previousInstrument;
    }

    /**
     * Removes the highlight from all five gauges but leaves currentTNState and previousTNState
     * unchanged. A later Activate(None) therefore highlights the remembered gauge again.
     */
    public void clearAllTNHighlights() {

        if(pitchRollViewContainer != null)
            pitchRollViewContainer.updateTabNavHighlight(false);

        if(airSpeedViewContainer != null)
            airSpeedViewContainer.updateTabNavHighlight(false);

        if(headingViewContainer != null)
            headingViewContainer.updateTabNavHighlight(false);

        if(altimeterViewContainer != null)
            altimeterViewContainer.updateTabNavHighlight(false);

        if(verticalSpeedViewContainer != null)
            verticalSpeedViewContainer.updateTabNavHighlight(false);

    }

    /**
     * Clearing runs before highlighting. When previous and current name the same gauge, as after
     * Activate(None), that gauge ends up highlighted. A NONE in either state matches no case and
     * is skipped.
     */
    private void updateTNHighlight() {
        // Remove highlight from old gauge
        switch (previousTNState) {
            case PITCH_ROLL:
                if (pitchRollViewContainer != null) {
                    pitchRollViewContainer.updateTabNavHighlight(false);
                }
                break;
            case AIR_SPEED:
                if (airSpeedViewContainer != null) {
                    airSpeedViewContainer.updateTabNavHighlight(false);
                }
                break;
            case HEADING:
                if (headingViewContainer != null) {
                    headingViewContainer.updateTabNavHighlight(false);
                }
                break;
            case ALTIMETER:
                if (altimeterViewContainer != null) {
                    altimeterViewContainer.updateTabNavHighlight(false);
                }
                break;
            case VERTICAL_SPEED:
                if (verticalSpeedViewContainer != null) {
                    verticalSpeedViewContainer.updateTabNavHighlight(false);
                }
                break;
        }

        // Add highlight to new gauge
        switch (currentTNState) {
            case PITCH_ROLL:
                if (pitchRollViewContainer != null) {
                    pitchRollViewContainer.updateTabNavHighlight(true);
                }
                break;
            case AIR_SPEED:
                if (airSpeedViewContainer != null) {
                    airSpeedViewContainer.updateTabNavHighlight(true);
                }
                break;
            case HEADING:
                if (headingViewContainer != null) {
                    headingViewContainer.updateTabNavHighlight(true);
                }
                break;
            case ALTIMETER:
                if (altimeterViewContainer != null) {
                    altimeterViewContainer.updateTabNavHighlight(true);
                }
                break;
            case VERTICAL_SPEED:
                if (verticalSpeedViewContainer != null) {
                    verticalSpeedViewContainer.updateTabNavHighlight(true);
                }
                break;
        }
    }

    /**
     * Starts tab navigation in this layout and returns true when one of its gauges now holds the
     * highlight. Left and Down start at the right-most fully displayed gauge, and so does None
     * when nothing is remembered; Up and Right start at the left-most. When no gauge qualifies,
     * the state becomes NONE, the old highlight is cleared and false is returned. Any other
     * function changes nothing and returns false.
     */
    public boolean Activate(KeyMap.Function function) {
        boolean isLocalInstrumentTarget = false;
        CC_INSTRUMENT_TN_ID nextInstToTargetID;

        switch(function) {
            case Left:
                nextInstToTargetID = getRightMostInstrument();
                if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                    isLocalInstrumentTarget = false;
                } else {
                    isLocalInstrumentTarget = true;
                }
                updateTabNavState(nextInstToTargetID);
                break;
            case Up:
            case Right://Fall Through
                //Go to the left-most instrument.
                nextInstToTargetID = getLeftMostInstrument();
                if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                    isLocalInstrumentTarget = false;
                } else {
                    isLocalInstrumentTarget = true;
                }
                updateTabNavState(nextInstToTargetID);
                break;
            case Down:
                //Go to the right-most instrument.
                nextInstToTargetID = getRightMostInstrument();
                if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                    isLocalInstrumentTarget = false;
                } else {
                    isLocalInstrumentTarget = true;
                }
                updateTabNavState(nextInstToTargetID);
                break;
            case None:
                // Keep the current highlight if there is one
                if (this.currentTNState != CC_INSTRUMENT_TN_ID.NONE) {
                    updateTabNavState(this.currentTNState);
                    isLocalInstrumentTarget = true;
                }
                else {
                    //Go to the right-most instrument.
                    nextInstToTargetID = getRightMostInstrument();
                    if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                        isLocalInstrumentTarget = false;
                    } else {
                        isLocalInstrumentTarget = true;
                    }
                    updateTabNavState(nextInstToTargetID);
                }
                break;
            default:
                // don't care
        }

        return isLocalInstrumentTarget;
    }

    /**
     * The only place where both navigation fields change. The old current value moves to
     * previousTNState before updateTNHighlight runs, so the highlight moves off the old gauge and
     * onto the new one.
     */
    private void updateTabNavState (CC_INSTRUMENT_TN_ID newState) {
        previousTNState = currentTNState;
        currentTNState = newState;

        updateTNHighlight();
    }

    /**
     * Moves the highlight to the nearest visible gauge on the left, first scrolling it into view
     * if it is clipped. When nothing lies to the left, the state becomes NONE, the old highlight
     * is cleared and false is returned. When nothing is highlighted, nothing changes and false is
     * returned.
     */
    public boolean TabNavInputLeft() {
        CCInstrumentViewContainer instToTarget = null;
        boolean isLocalInstrumentTarget = false;
        CC_INSTRUMENT_TN_ID nextInstToTargetID;

        switch (currentTNState) {
            case PITCH_ROLL:
            case AIR_SPEED:
            case HEADING:
            case ALTIMETER:
            case VERTICAL_SPEED:
                nextInstToTargetID = getPreviousIntrument();
                if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                    isLocalInstrumentTarget = false;
                } else {
                    isLocalInstrumentTarget = true;
                }

                if (isLocalInstrumentTarget) {

                    // A target is found here, so getViewForId returns a container. Scrolling
                    // starts before the highlight moves, and smoothScrollTo animates, so the gauge
                    // may still be sliding in while it is already highlighted.
                    instToTarget = getViewForId(nextInstToTargetID);
                    // Check to see if we need to scroll to view next instrument
                    if (!isViewFullyDisplayed(instToTarget)) {
                        scrollViewInFromLeft(instToTarget);
                    }
                }

                updateTabNavState(nextInstToTargetID);
                break;
            default:
                break;

        }

        return isLocalInstrumentTarget;
    }

    /**
     * Mirror of TabNavInputLeft toward the right: it moves to the nearest visible gauge on the
     * right and scrolls it in from the right edge when clipped. Returns false, with the state left
     * as NONE, when nothing lies to the right or nothing was highlighted.
     */
    public boolean TabNavInputRight() {
        CCInstrumentViewContainer instToTarget = null;
        boolean isLocalInstrumentTarget = false;
        CC_INSTRUMENT_TN_ID nextInstToTargetID = CC_INSTRUMENT_TN_ID.NONE;

        //First, figure out where we are in the instrument list.
        switch (currentTNState) {
            case PITCH_ROLL:
            case AIR_SPEED:
            case HEADING:
            case ALTIMETER:
            case VERTICAL_SPEED:
                nextInstToTargetID = getNextIntrument();
                if (nextInstToTargetID == CC_INSTRUMENT_TN_ID.NONE) {
                    isLocalInstrumentTarget = false;
                } else {
                    isLocalInstrumentTarget = true;
                }

                if (isLocalInstrumentTarget) {
                    instToTarget = getViewForId(nextInstToTargetID);
                    // check to see if we need to scroll to view the next instrument
                    if (!isViewFullyDisplayed(instToTarget)) {
                        scrollViewInFromRight(instToTarget);
                    }
                }

                updateTabNavState(nextInstToTargetID);
                break;
            default:
                break;
        }

        return isLocalInstrumentTarget;
    }

    /**
     * The highlight, navigation state and scroll position stay unchanged. The result is always
     * false, including when nothing is highlighted and nothing happens.
     */
    public boolean TabNavInputEnter() {
        // Toggle the enabled state of the highlighted gauge
        switch (currentTNState) {
            case PITCH_ROLL:
            case AIR_SPEED:
            case HEADING:
            case ALTIMETER:
            case VERTICAL_SPEED:
                CCInstrumentViewContainer activeContainer = getViewForId(currentTNState);
                activeContainer.toggleEnabled();
                break;
            default:
                // pass
        }
        return false;
    }


}
