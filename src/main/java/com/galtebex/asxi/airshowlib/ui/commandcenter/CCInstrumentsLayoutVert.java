/*
 * Shows a vertical, scrollable column of flight gauges, each wrapped in a
 * CCInstrumentViewContainer, with the pitch/roll and vertical speed gauges built only when
 * HardwareCapabilities.isMPU() is false. Flight data enters through updateFlightData, which hides
 * any gauge whose reading is Integer.MAX_VALUE and then passes the data to each container that
 * exists. After registering with StateEngine, onStateChanged forwards unit changes and gauge
 * selections to the containers. Tab navigation keeps a current and a previous instrument ID:
 * Activate picks the starting gauge from a point, the Up and Down inputs step through the visible
 * gauges in their fixed top-to-bottom order and scroll the target into view, and Enter toggles the
 * current gauge. On MPU hardware, touch scrolling is blocked and autoplayScroll animates the
 * column between its top and bottom.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class CCInstrumentsLayoutVert extends ScrollView implements
		StateChangeListener
{
	/**
	 * Animation lengths in milliseconds for autoplayScroll: 3500 for the move down to the end,
	 * 2000 for the return to the top.
	 */
	private static final int AP_SCROLL_RIGHT_DURATION = 3500;
	private static final int AP_SCROLL_LEFT_DURATION = 2000;

	/**
	 * Tab-navigation identifiers, with NONE meaning no gauge is selected. The order of the others
	 * matches the order the containers are added to the column, and the next/previous lookups
	 * hard-code that order.
	 */
	public enum CC_INSTRUMENT_TN_ID
	{
		NONE(0), PITCH_ROLL(1), AIR_SPEED(2), HEADING(3), ALTIMETER(4), VERTICAL_SPEED(
				5);

		private int id = 0;
		private CC_INSTRUMENT_TN_ID(int id)
		{
			this.id = id;
		}
		public int getId()
		{
			return this.id;
		}
	}

	/**
	 * currentTNState is the highlighted gauge. previousTNState keeps the value it replaced, so
	 * getTabNavHighlightLocation can fall back to it when the current ID has no container.
	 */
	CC_INSTRUMENT_TN_ID currentTNState = CC_INSTRUMENT_TN_ID.NONE;
	CC_INSTRUMENT_TN_ID previousTNState = CC_INSTRUMENT_TN_ID.NONE;

	private static final String TAG = "CCInstrumentsLayoutVert";
	/**
	 * A gauge that is not built (pitch/roll and vertical speed on MPU) leaves its field null, so
	 * every use of these fields checks for null first.
	 */
	CCInstrumentViewContainer pitchRollViewContainer = null;
	CCInstrumentViewContainer airSpeedViewContainer = null;
	CCInstrumentViewContainer headingViewContainer = null;
	CCInstrumentViewContainer altimeterViewContainer = null;
	CCInstrumentViewContainer verticalSpeedViewContainer = null;

	LinearLayout viewContainer;

	boolean _bPaused = false;
	boolean _isMPU = false;
	/**
	 * When true, the next autoplayScroll moves down. Only autoplayScroll flips it, so user
	 * scrolling does not change it.
	 */
	boolean scrolledLeft = true;

	/**
	 * Gap in pixels that the tab-navigation scroll helpers leave between a target gauge and the
	 * edge of the visible area.
	 */
	int marginValue = 8;

	public CCInstrumentsLayoutVert(Context context, CssParser cssParse)
	{
		super(context);

		// Read once. It decides which gauges exist and whether touch scrolling is allowed for the
		// life of the view.
		_isMPU = HardwareCapabilities.isMPU();

		String languageCode = LanguageUtilities.getLanguageTwoLett();

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		viewContainer = new LinearLayout(context);
		viewContainer.setOrientation(LinearLayout.VERTICAL);
		viewContainer.setPadding(15, 0, 10, 0);

		// ScrollView is a FrameLayout, so its child takes FrameLayout params. WRAP_CONTENT height
		// lets the column grow past the screen so it can scroll.
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(viewContainer, params);

		Rectangle containerRect = cssParse.getBoxInfo(languageCode,
				"InstrumentContainer");

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				containerRect.getWidth(), containerRect.getHeight());
		linearParams.setMargins(0, 0, marginValue, 0);


		// On MPU hardware the pitch/roll container is never created and its field stays null.
		if (_isMPU == false)
		{
			Log.i(TAG, "Creating pitch/roll gauge");
			pitchRollViewContainer = new CCInstrumentViewContainer(context);
			CCInstrumentPitchRollView pitchRoll = new CCInstrumentPitchRollView(
					context, cssParse);

			pitchRollViewContainer.addInstrumentView(pitchRoll, cssParse,
					languageCode);
			// The order of these addView calls sets the on-screen order that getNextIntrument and
			// getPreviousIntrument assume: pitch/roll, airspeed, heading, altimeter, vertical
			// speed.
			viewContainer.addView(pitchRollViewContainer);
		}


		Log.i(TAG, "Creating airspeed gauge");
		airSpeedViewContainer = new CCInstrumentViewContainer(context);
		CCInstrumentAirSpeedView airSpeed = new CCInstrumentAirSpeedView(
				context, cssParse);

		airSpeedViewContainer.addInstrumentView(airSpeed, cssParse,
				languageCode);
		viewContainer.addView(airSpeedViewContainer);


		Log.i(TAG, "Creating heading gauge");
		headingViewContainer = new CCInstrumentViewContainer(context);
		CCInstrumentHeadingView heading = new CCInstrumentHeadingView(context,
				cssParse);

		headingViewContainer.addInstrumentView(heading, cssParse, languageCode);
		viewContainer.addView(headingViewContainer);


		Log.i(TAG, "Creating altimeter gauge");
		altimeterViewContainer = new CCInstrumentViewContainer(context);
		CCInstrumentAltimeterView altimeter = new CCInstrumentAltimeterView(
				context, cssParse);

		altimeterViewContainer.addInstrumentView(altimeter, cssParse,
				languageCode);
		viewContainer.addView(altimeterViewContainer);


		if (_isMPU == false)
		{
			Log.i(TAG, "Creating vertical speed gauge");
			verticalSpeedViewContainer = new CCInstrumentViewContainer(context);
			CCInstrumentVerticalSpeedView vSpeed = new CCInstrumentVerticalSpeedView(
					context, cssParse);

			verticalSpeedViewContainer.addInstrumentView(vSpeed, cssParse,
					languageCode);
			viewContainer.addView(verticalSpeedViewContainer);
		}


		// Get an update immediately to get proper visibility as quickly as
		// possible
		FlightData flightData = new FlightData();
		flightData.update();
		updateInstrumentVisibility(flightData);

		// Registration comes after every container exists, so a callback from StateEngine finds
		// the gauges already built.
		StateEngine.registerListener(this);

	}

	/**
	 * Scrolls top to bottom or vice versa according to the current value of
	 * scrolledLeft
	 */
	public void autoplayScroll()
	{
		if (scrolledLeft)
		{
			// The target is the most the content can scroll. For example, a 2000 px column in an
			// 800 px view animates scrollY to 1200, and a column shorter than the view gives 0.
			ObjectAnimator.ofInt(this, "scrollY", Math.max(0, viewContainer.getHeight() - getHeight())).setDuration(
					AP_SCROLL_RIGHT_DURATION).start();
			scrolledLeft = false;
		} else
		// must be scrolled down so scroll everything to the top
		{
			ObjectAnimator.ofInt(this, "scrollY", 0).setDuration(
					AP_SCROLL_LEFT_DURATION).start();
			scrolledLeft = true;
		}

	}

	/**
	 * Pauses updates.
	 * 
	 * @param pause
	 *            true to prevent updates. false to recieve updates.
	 */
	public void onPause(boolean pause)
	{
		// Only updateFlightData checks this flag. State changes and tab navigation still work
		// while paused.
		_bPaused = pause;
	}

	/**
	 * Update all instruments with new data
	 * 
	 * @param data
	 */
	public void updateFlightData(FlightData data)
	{
		// Data that arrives while paused is dropped, not queued, and gauge visibility is not
		// refreshed either.
		if (_bPaused == true)
		{
			return;
		}

		// Determine what instruments are visible based on data values
		updateInstrumentVisibility(data);

		if (airSpeedViewContainer != null)
		{
			airSpeedViewContainer.update(data);
		}

		if (altimeterViewContainer != null)
		{
			altimeterViewContainer.update(data);
		}

		if (headingViewContainer != null)
		{
			headingViewContainer.update(data);
		}

		if (verticalSpeedViewContainer != null)
		{
			verticalSpeedViewContainer.update(data);
		}

		if (pitchRollViewContainer != null)
		{
			pitchRollViewContainer.update(data);
		}
	}

	/**
	 * Toggles the visibility
	 * 
	 * @param view
	 * @param isEnabled
	 */
	private void toggleVisibility(View view, boolean isEnabled)
	{
		int visibility;

		// A null view is accepted because gauges that are not built on MPU hardware are passed in
		// as null.
		if (view == null)
		{
			return;
		}

		if (isEnabled)
		{
			visibility = View.VISIBLE;
		} else
		{
			// GONE rather than INVISIBLE, so the LinearLayout closes the gap and the gauges below
			// move up. Tab navigation and scroll offsets then follow the shorter column.
			visibility = View.GONE;
		}

		// Calls setVisibility only when the value actually changes, since this runs on every
		// flight data update.
		if (view.getVisibility() != visibility)
		{
			view.setVisibility(visibility);
		}
	}

	/**
	 * Determine which instruments can currently be displayed based on data
	 * values
	 * 
	 * @param data
	 */
	private void updateInstrumentVisibility(FlightData data)
	{
		boolean isVisible;

		// A reading of Integer.MAX_VALUE is treated as "no value". Pitch/roll is shown only when
		// both readings are present.
		isVisible = (data.getPitch() != Integer.MAX_VALUE)
				&& (data.getRoll() != Integer.MAX_VALUE);

		toggleVisibility(pitchRollViewContainer, isVisible);

		// Metric units are requested here only to test whether a value is available. The unit the
		// gauge displays is set separately through handleUnitChanged.
		isVisible = (data.getTrueAirSpeed(UnitType.METRIC) != Integer.MAX_VALUE);
		toggleVisibility(airSpeedViewContainer, isVisible);

		isVisible = (data.getTrueHeading() != Integer.MAX_VALUE);
		toggleVisibility(headingViewContainer, isVisible);

		isVisible = (data.getRawAltitude(UnitType.METRIC) != Integer.MAX_VALUE);
		toggleVisibility(altimeterViewContainer, isVisible);

		isVisible = (data.getVerticalSpeed(UnitType.METRIC) != Integer.MAX_VALUE);
		toggleVisibility(verticalSpeedViewContainer, isVisible);
	}

	public void init()
	{

	}

	@Override
	public void onStateChanged(ApplicationState appState, int changedTypes)
	{
		// changedTypes is a bit mask, so both the units section and the gauge-selection section
		// can run in the same call.
		if ((changedTypes & ChangeTypes.Settings_Units.getValue()) == ChangeTypes.Settings_Units
				.getValue())
		{
			// Display units: 1 = metric, 0 = English, otherwise nautical
			Log.i(TAG, "Received an application state change indicating the units were changed to "
					+ (appState.getUserSettings().getDisplayUnits() == 1 ? "METRIC"
							: (appState.getUserSettings().getDisplayUnits() == 0 ? "ENGLISH"
									: "NAUTICAL"))
					+ ".  Notifying gauges to change unit types");
			// Only airspeed, altimeter and vertical speed are told about unit changes. Heading and
			// pitch/roll receive no unit notification.
			if (airSpeedViewContainer != null)
			{
				airSpeedViewContainer.handleUnitChanged(appState
						.getUserSettings().getDisplayUnits());
			}
			if (altimeterViewContainer != null)
			{
				altimeterViewContainer.handleUnitChanged(appState
						.getUserSettings().getDisplayUnits());
			}
			if (verticalSpeedViewContainer != null)
			{
				verticalSpeedViewContainer.handleUnitChanged(appState
						.getUserSettings().getDisplayUnits());
			}
		}

		if ((changedTypes & ChangeTypes.Settings_CCGaugeSelections.getValue()) == ChangeTypes.Settings_CCGaugeSelections
				.getValue())
		{
			if (airSpeedViewContainer != null)
			{
				// Each gauge is checked when its bit is set in the selection mask. For example, a
				// mask holding only the Airspeed bit checks airspeed and unchecks the other four.
				airSpeedViewContainer.setChecked((appState
						.getSelectedCCGauges() & CCGaugeSelections.Airspeed
						.getValue()) != 0);
			}
			if (altimeterViewContainer != null)
			{
				altimeterViewContainer.setChecked((appState
						.getSelectedCCGauges() & CCGaugeSelections.Altimeter
						.getValue()) != 0);
			}
			if (headingViewContainer != null)
			{
				headingViewContainer.setChecked((appState
						.getSelectedCCGauges() & CCGaugeSelections.Heading
						.getValue()) != 0);
			}
			if (verticalSpeedViewContainer != null)
			{
				verticalSpeedViewContainer
						.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.VerticalSpeed
								.getValue()) != 0);
			}
			if (pitchRollViewContainer != null)
			{
				pitchRollViewContainer
						.setChecked((appState.getSelectedCCGauges() & CCGaugeSelections.PitchAndRoll
								.getValue()) != 0);
			}
		}

	}

	/**
	 * Returns the location for the tab-nav highlight
	 * 
	 * @param none
	 * @return Point - the location for the tab-nav highlight
	 */
	public Point getTabNavHighlightLocation()
	{
		int x = 0;
		int y = 0;

		// The default is the centre of this view in its parent's coordinates. It is used when
		// neither the current nor the previous ID maps to a container.
		x = this.getLeft() + (this.getWidth() / 2);
		y = this.getTop() + (this.getHeight() / 2);

		// NONE, or an ID whose gauge was not built, gives null, so the previous state is tried
		// next.
		CCInstrumentViewContainer container = getViewForId(currentTNState);
		if (container == null)
		{
			container = getViewForId(previousTNState);
		}
		if (container != null)
		{
			// Get the drawing rect.  The top and bottom values will indicate the view's current position
			// with respect to the scrollable area of this scroll view
			Rect rssRect = new Rect();
			this.getDrawingRect(rssRect);

			// getTop is measured in scrolled-content coordinates, and subtracting the drawing
			// rect's top (the scroll offset) makes it relative to the visible top. For example,
			// top 1000, scroll 800 and height 300 give 200 + 150 = 350.
			y = (container.getTop() - rssRect.top) + (container.getHeight() / 2);

			// Ensure y falls within visible area
			if (y < 0)
			{
				y = 0;
			}
			// Clamps y to the range 0 to getBottom(), so the highlight stays on screen.
			if (y > this.getBottom())
			{
				y = this.getBottom();
			}
		}

		Point pt = new Point(x, y);
		return pt;
	}

	/**
	 * Returns null for NONE and for any gauge that was not built.
	 */
	private CCInstrumentViewContainer getViewForId(CC_INSTRUMENT_TN_ID id)
	{
		CCInstrumentViewContainer viewContainer = null;

		switch (id)
		{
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
		default:
			break;
		}

		return viewContainer;
	}

	/**
	 * Returns whether the given view lies entirely within the visible area
	 * 
	 * @param view
	 * @return true if the view is fully displayed
	 */
	private boolean isViewFullyDisplayed(View view)
	{
		// The view must be non-null. Every caller passes a container already known to exist.
		boolean fullyDisplayed = false;

		// Get the drawing rect.  The top and bottom values will indicate the view's
		// current position
		// with respect to the scrollable area of this scroll view
		Rect rssRect = new Rect();
		this.getDrawingRect(rssRect);

		// getY is the position inside the column, which starts at the content top with no top
		// padding, so it lines up with the drawing rect. For example, scroll 500 and height 800
		// give a window of 500 to 1300, and a gauge from 600 to 900 is fully displayed.
		float viewTop = view.getY();
		float viewBottom = viewTop + view.getHeight();

		if ((rssRect.top <= viewTop) && (rssRect.bottom >= viewBottom))
		{
			fullyDisplayed = true;
		}

		return fullyDisplayed;

	}

	/**
	 * Used when stepping up to a gauge that is not fully displayed. smoothScrollBy is relative, so
	 * the negative distance scrolls toward the top.
	 */
	private void scrollViewInFromBottom(View view)
	{
		int scrollerY = this.getScrollY();

		// This is the distance that leaves the view's top marginValue px below the visible top.
		// For example, scrollY 1100, top 1000 gives 1000 - (1100 + 8) = -108, so the new
		// visible top is 992.
		int distToScroll = (view.getTop()) - (scrollerY + marginValue);

		this.smoothScrollBy(0, distToScroll);

	}

	/**
	 * Used when stepping down. getMeasuredHeight stands in for the visible height of the scroll
	 * view.
	 */
	private void scrollViewInFromTop(View view)
	{
		// This is an absolute scroll target, not a distance. For example, a view bottom of 900
		// and height 800 gives scrollY 108; ScrollView keeps the target within its scroll range.
		int distToScroll = (view.getBottom()) + marginValue - this.getMeasuredHeight();

		this.smoothScrollTo(0, distToScroll);

	}

	/**
	 * Only gauges that exist, are VISIBLE and are fully displayed are considered, and y is
	 * measured from the visible top. The result is the lowest such gauge whose top lies at or
	 * above y. Pitch/roll qualifies without the y test. If nothing qualifies, the result is the
	 * topmost candidate below pitch/roll, or NONE. For example, with airspeed at offset 0 and
	 * heading at 320, y = 400 gives HEADING and y = 100 gives AIR_SPEED.
	 */
	private CC_INSTRUMENT_TN_ID getClosestInstrument(int y)
	{
		CC_INSTRUMENT_TN_ID closestId = CC_INSTRUMENT_TN_ID.NONE;
		CC_INSTRUMENT_TN_ID tempId = CC_INSTRUMENT_TN_ID.NONE;

		Rect rssRect = new Rect();
		this.getDrawingRect(rssRect);

		if ((pitchRollViewContainer != null)
				&& (pitchRollViewContainer.getVisibility() == View.VISIBLE)
				&& this.isViewFullyDisplayed(pitchRollViewContainer))
		{
			closestId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
		}
		if ((airSpeedViewContainer != null)
				&& (airSpeedViewContainer.getVisibility() == View.VISIBLE)
				&& this.isViewFullyDisplayed(airSpeedViewContainer))
		{
			tempId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			if ((airSpeedViewContainer.getTop() - rssRect.top) <= y)
			{
				closestId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			}
		}
		if ((headingViewContainer != null)
				&& (headingViewContainer.getVisibility() == View.VISIBLE)
				&& this.isViewFullyDisplayed(headingViewContainer))
		{
			// tempId keeps the first candidate found. It is the fallback when no gauge's top is at
			// or above y.
			if (tempId == CC_INSTRUMENT_TN_ID.NONE)
			{
				tempId = CC_INSTRUMENT_TN_ID.HEADING;
			}
			if ((headingViewContainer.getTop() - rssRect.top) <= y)
			{
				closestId = CC_INSTRUMENT_TN_ID.HEADING;
			}
		}
		if ((altimeterViewContainer != null)
				&& (altimeterViewContainer.getVisibility() == View.VISIBLE)
				&& this.isViewFullyDisplayed(altimeterViewContainer))
		{
			if (tempId == CC_INSTRUMENT_TN_ID.NONE)
			{
				tempId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
			if ((altimeterViewContainer.getTop() - rssRect.top) <= y)
			{
				closestId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			}
		}
		if ((verticalSpeedViewContainer != null)
				&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE)
				&& this.isViewFullyDisplayed(verticalSpeedViewContainer))
		{
			if (tempId == CC_INSTRUMENT_TN_ID.NONE)
			{
				tempId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
			if ((verticalSpeedViewContainer.getTop() - rssRect.top) <= y)
			{
				closestId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
		}

		if (closestId == CC_INSTRUMENT_TN_ID.NONE)
		{
			closestId = tempId;
		}

		return closestId;
	}

	/**
	 * Returns the first VISIBLE gauge below the current one in the fixed order, even if it is off
	 * screen. It returns NONE at the bottom, when nothing below is visible, or when the current
	 * state is VERTICAL_SPEED or NONE, which have no case.
	 */
	private CC_INSTRUMENT_TN_ID getNextIntrument()
	{
		CC_INSTRUMENT_TN_ID nextId = CC_INSTRUMENT_TN_ID.NONE;

		switch (currentTNState)
		{
		case PITCH_ROLL:
			if ((airSpeedViewContainer != null)
					&& (airSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			} else if ((headingViewContainer != null)
					&& (headingViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			} else if ((altimeterViewContainer != null)
					&& (altimeterViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			} else if ((verticalSpeedViewContainer != null)
					&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
			break;
		case AIR_SPEED:
			if ((headingViewContainer != null)
					&& (headingViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			} else if ((altimeterViewContainer != null)
					&& (altimeterViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			} else if ((verticalSpeedViewContainer != null)
					&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
			break;
		case HEADING:
			if ((altimeterViewContainer != null)
					&& (altimeterViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			} else if ((verticalSpeedViewContainer != null)
					&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
			break;
		case ALTIMETER:
			if ((verticalSpeedViewContainer != null)
					&& (verticalSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.VERTICAL_SPEED;
			}
			break;
		}

		return nextId;
	}

	/**
	 * Mirror of getNextIntrument, searching upward. PITCH_ROLL and NONE have no case, so they
	 * return NONE.
	 */
	private CC_INSTRUMENT_TN_ID getPreviousIntrument()
	{
		CC_INSTRUMENT_TN_ID nextId = CC_INSTRUMENT_TN_ID.NONE;

		switch (currentTNState)
		{
		case AIR_SPEED:
			if ((pitchRollViewContainer != null)
					&& (pitchRollViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
			break;
		case HEADING:
			if ((airSpeedViewContainer != null)
					&& (airSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			} else if ((pitchRollViewContainer != null)
					&& (pitchRollViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
			break;
		case ALTIMETER:
			if ((headingViewContainer != null)
					&& (headingViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			} else if ((airSpeedViewContainer != null)
					&& (airSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			} else if ((pitchRollViewContainer != null)
					&& (pitchRollViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
			break;
		case VERTICAL_SPEED:
			if ((altimeterViewContainer != null)
					&& (altimeterViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.ALTIMETER;
			} else if ((headingViewContainer != null)
					&& (headingViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.HEADING;
			} else if ((airSpeedViewContainer != null)
					&& (airSpeedViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.AIR_SPEED;
			} else if ((pitchRollViewContainer != null)
					&& (pitchRollViewContainer.getVisibility() == View.VISIBLE))
			{
				nextId = CC_INSTRUMENT_TN_ID.PITCH_ROLL;
			}
			break;
		}

		return nextId;
	}

	public void clearAllTNHighlights()
	{
		// Each existing container is un-highlighted, so at most one highlight remains after
		// updateTNHighlight.
		if (pitchRollViewContainer != null)
		{
			pitchRollViewContainer.updateTabNavHighlight(false);
		}

		if (airSpeedViewContainer != null)
		{
			airSpeedViewContainer.updateTabNavHighlight(false);
		}

		if (headingViewContainer != null)
		{
			headingViewContainer.updateTabNavHighlight(false);
		}

		if (altimeterViewContainer != null)
		{
			altimeterViewContainer.updateTabNavHighlight(false);
		}

		if (verticalSpeedViewContainer != null)
		{
			verticalSpeedViewContainer.updateTabNavHighlight(false);
		}
	}

	private void updateTNHighlight()
	{
		// Clearing first means a NONE state leaves every gauge un-highlighted.
		clearAllTNHighlights();

		switch (currentTNState)
		{
		case PITCH_ROLL:
			if (pitchRollViewContainer != null)
			{
				pitchRollViewContainer.updateTabNavHighlight(true);
			}
			break;
		case AIR_SPEED:
			if (airSpeedViewContainer != null)
			{
				airSpeedViewContainer.updateTabNavHighlight(true);
			}
			break;
		case HEADING:
			if (headingViewContainer != null)
			{
				headingViewContainer.updateTabNavHighlight(true);
			}
			break;
		case ALTIMETER:
			if (altimeterViewContainer != null)
			{
				altimeterViewContainer.updateTabNavHighlight(true);
			}
			break;
		case VERTICAL_SPEED:
			if (verticalSpeedViewContainer != null)
			{
				verticalSpeedViewContainer.updateTabNavHighlight(true);
			}
			break;
		}
	}

	public boolean Activate(Point pt)
	{
		boolean ret = false;

		// pt.y must be relative to the visible top of this view, because getClosestInstrument
		// compares it with scroll-adjusted offsets.
		CC_INSTRUMENT_TN_ID closestInstrument = getClosestInstrument(pt.y);

		if (closestInstrument != CC_INSTRUMENT_TN_ID.NONE)
		{
			ret = true;
		}
		// Runs even when the result is NONE, which clears every highlight and moves the old
		// current state into previousTNState.
		updateTabNavState(closestInstrument);

		return ret;
	}

	private void updateTabNavState(CC_INSTRUMENT_TN_ID currentState)
	{
		// Calling this with the current ID makes previous equal current, so the fallback in
		// getTabNavHighlightLocation gives the same gauge.
		previousTNState = currentTNState;
		currentTNState = currentState;
		updateTNHighlight();
	}

	public boolean TabNavInputUp()
	{
		// With NONE, nothing moves. Activate must first pick a gauge before Up has any effect.
		switch (currentTNState)
		{
		case PITCH_ROLL:
		case AIR_SPEED:
		case HEADING:
		case ALTIMETER:
		case VERTICAL_SPEED:
			CC_INSTRUMENT_TN_ID newId = getPreviousIntrument();
			if (newId != CC_INSTRUMENT_TN_ID.NONE)
			{
				CCInstrumentViewContainer container = getViewForId(newId);
				// The scroll is started before the state changes, and smoothScrollBy animates, so
				// the highlight moves at once while the scroll is still running.
				if (isViewFullyDisplayed(container) == false)
				{
					scrollViewInFromBottom(container);
				}
				updateTabNavState(newId);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Always returns true. An off-screen target is brought in by scrolling so its bottom sits near
	 * the bottom of the visible area.
	 */
	public boolean TabNavInputDown()
	{
		switch (currentTNState)
		{
		case PITCH_ROLL:
		case AIR_SPEED:
		case HEADING:
		case ALTIMETER:
		case VERTICAL_SPEED:
			// At the last visible gauge this is NONE, and the selection and scroll stay as they
			// are.
			CC_INSTRUMENT_TN_ID newId = getNextIntrument();
			if (newId != CC_INSTRUMENT_TN_ID.NONE)
			{
				CCInstrumentViewContainer container = getViewForId(newId);
				if (isViewFullyDisplayed(container) == false)
				{
					scrollViewInFromTop(container);
				}
				updateTabNavState(newId);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public boolean TabNavInputEnter()
	{
		// ret is never changed, so this method always returns false.
		boolean ret = false;

		switch (currentTNState)
		{
		case PITCH_ROLL:
		case AIR_SPEED:
		case HEADING:
		case ALTIMETER:
		case VERTICAL_SPEED:
			// currentTNState only takes IDs whose container existed when chosen, so a container is
			// found here for these cases.
			CCInstrumentViewContainer container = getViewForId(currentTNState);
			container.toggleEnabled();
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Prevents touch events from occurring that would allow the user to scroll
	 * on an MPU
	 * 
	 * @param event
	 * @return true to intercept the event and prevent further processing.
	 *         Otherwise, call the super's method
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		/*
		 * If this is the ACTION_DOWN event, check to see if we are running on
		 * an MPU. If so, we return false to indicate that we haven't handled
		 * this event and therefore do not need any additional events
		 */
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Declining ACTION_DOWN means this view gets no further events from that gesture, so
			// it never starts a drag scroll.
			if (_isMPU == true)
			{
				return false;
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// On MPU this view never takes touches away from its children, so touches pass to the
		// gauge containers instead of starting a scroll.
		if (_isMPU == true)
		{
			return false;
		}

		return super.onInterceptTouchEvent(event);
	}

}
