/*
 * Shows departure and destination city details as two pages stacked in one spot, with one page
 * visible at a time, dot indicators, and a drag, autoplay or tab fade to switch pages. `update`
 * fills both pages from `NativeInterface` georef queries, but it returns early while `animating`
 * or `_isPaused` is set, so data refreshes never move views that are sliding. `currentViewIdx`
 * picks the visible page, and the other page is always `currentViewIdx ^ 1`, which works because
 * the constructor adds exactly two pages. `init()` must run before the first page is shown. A
 * language, unit or clock-unit state change runs `init()` and then `update()`.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;
import java.util.Locale;

public class CCInfoPanelLayout extends RelativeLayout implements StateChangeListener {

	private final static String TAG = CCInfoPanelLayout.class.getSimpleName();
	
	/**
	 * Picks the portrait images, hides the distance fields, and makes drags track negated raw Y
	 * instead of raw X.
	 */
	private boolean _portraitView     	    = false;

	private CCInfoPanelView deptView;
	private CCInfoPanelView destView;
	/**
	 * Index 0 is the departure page and index 1 the destination page; `arrIndicators` uses the
	 * same indices.
	 */
	private ArrayList<CCInfoPanelView> infoPanelViews;
	private boolean _isPaused               = false; 	// true while the screen is paused
	
	private ArrayList<ImageView> arrIndicators;
	private Bitmap bmpIndicator;
	private Bitmap bmpIndicatorSelected;
	
	private Bitmap bmpSeparator;

	/**
	 * Always 0 or 1, and changed only through updateCurrentViewIndex, so the selected dot stays in
	 * step with it.
	 */
	private int currentViewIdx = 0;
	private boolean animating=false;
	/**
	 * Set by animateSwitch and animateAlphaSwitch but not by animateCancelSwitch, so onPause
	 * cannot see a running cancel animation.
	 */
	private AnimatorSet switchAnimator;	// switch animation last started
	
	/**
	 * Holds the touch coordinate minus the page's leftMargin at touch-down, so in ACTION_MOVE the
	 * coordinate minus this anchor is the new margin and a drag resumes from any leftover offset.
	 */
	private int mouseAnchorX;

	/**
	 * Read only by start(), which uses it to make repeated calls no-ops.
	 */
	private boolean enabled = false;    // Set to "true" once start() has run
	

	/**
	 * Builds the pages and dots only; both pages start GONE and stay hidden until init() shows the
	 * current one.
	 */
	public CCInfoPanelLayout(Context context, CssParser parser, boolean portraitView) {
		super(context);
		_portraitView = portraitView;		
		String languageTwoLett =  LanguageUtilities.getLanguageTwoLett();

		Rectangle boxInfo;
		
		
		// set layout background and padding
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(0, 0, 0, 0);
		
		// The bottom hairline separator is added in landscape only.
		if(!_portraitView){
			// Create line on bottom
			boxInfo       = parser.getBoxInfo(languageTwoLett, "CityInfoSeparatorLine");
			bmpSeparator  = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath()+"info_panel_hairline.png", true));
			
			ImageView viewSeparator = Utilities.createImageView(context, bmpSeparator, boxInfo);
			this.addView(viewSeparator);
		}
		
		infoPanelViews = new ArrayList<CCInfoPanelView>();
		
		//Dept City
		RelativeLayout.LayoutParams rlLayoutDept = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayoutDept.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlLayoutDept.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		deptView = new CCInfoPanelView(context, parser, _portraitView);
		addView(deptView, rlLayoutDept);
		deptView.setVisibility(GONE);
		infoPanelViews.add(deptView);
		
		//Dest City
		RelativeLayout.LayoutParams rlLayoutDest = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayoutDest.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlLayoutDest.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		destView = new CCInfoPanelView(context, parser, _portraitView);
		addView(destView, rlLayoutDest);
		destView.setVisibility(GONE);
		infoPanelViews.add(destView);
		
		Rectangle infoPanelLayoutInfo 	= parser.getBoxInfo(languageTwoLett, "InfoPanelLayout");
		Rectangle rectIndicatorInfo 	= parser.getBoxInfo(languageTwoLett, "CityInfoIndicator");
		Rectangle rectIndicatorGapInfo  = parser.getBoxInfo(languageTwoLett, "CityInfoIndicatorGap");
		
		if(_portraitView){
			bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-empty.png", true));
			bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-selected.png", true));
		} else {  // Landscape View
			bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_default.png", true));
			bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_selected.png", true));
		}
		

		
		arrIndicators = new ArrayList<ImageView>(infoPanelViews.size());		
		// Centres the row of dots. For example, with a layout width of 300, a dot width of 10, a
		// gap of 6 and two pages: (300 - 20 - 6) / 2 = 137, so the dots sit at 137 and 153.
		int xOrigin = (int)((infoPanelLayoutInfo.getWidth() - (rectIndicatorInfo.getWidth() * infoPanelViews.size()) - (rectIndicatorGapInfo.getWidth() * (infoPanelViews.size() - 1))) / 2.0f);
		for (int i = 0; i < infoPanelViews.size(); i++){
			ImageView img;
			if(_portraitView){
				// Every dot starts with the empty image; the bitmaps loaded above are swapped in
				// later by updateCurrentViewIndex.
				img = Utilities.createImageView(context, NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "slider-dots-empty.png", true), rectIndicatorInfo);  
			} else {
				img = Utilities.createImageView(context, NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "page_indicator_default.png", true), rectIndicatorInfo);  
			}
			
			//Position the small circles that indicate the current page
			RelativeLayout.LayoutParams paramimagesmall = (RelativeLayout.LayoutParams) img.getLayoutParams();
			paramimagesmall.leftMargin = xOrigin;
			img.setLayoutParams(paramimagesmall);
			
			xOrigin += rectIndicatorInfo.getWidth() + rectIndicatorGapInfo.getWidth();
			
			// Marks the first dot, matching the initial currentViewIdx of 0.
			if (i == 0) img.setImageBitmap(bmpIndicatorSelected);
			addView(img);
			arrIndicators.add(img);
		}

		// Needed for onStateChanged to receive the language and unit changes.
		StateEngine.registerListener(this);
	}
	
	/**
	 * Starts a switch through animateSwitch, then places the pages as if dragged 10 px. For
	 * example, with a threshold width of 200 the page alpha is 1 - 10/200 = 0.95 and the other
	 * page is offset by (200 - 10) / 2 = 95. If the width is 0, the float division gives infinity
	 * and alpha clamps to 0.
	 */
	public void autoplayScroll(){
		final int width = getViewMoveThresholdX();
		final int distanceX = 10;  //Start scroll position at incremental value
		// determine side that should display new view
		int s = 1;
		// distanceX is a positive constant, so s stays 1.
		if (distanceX < 0) s = -s;
		
		
		final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
		final RelativeLayout.LayoutParams rlParamsCur = (RelativeLayout.LayoutParams)infoPanelViews.get(currentViewIdx).getLayoutParams();
		final RelativeLayout.LayoutParams rlParamsCurReset = (RelativeLayout.LayoutParams) curView.getLayoutParams();
		animateSwitch();
		
		// Read after animateSwitch; this is the other page only if animateSwitch switched at once,
		// because an animated switch changes the index only in onAnimationEnd.
		final CCInfoPanelView newCurView = infoPanelViews.get(currentViewIdx);
		final CCInfoPanelView newNewView = infoPanelViews.get(currentViewIdx ^ 1);
		
		// Translation Movement
		float alpha = 1 - (float)Math.abs(distanceX)  / width;
		if (alpha < 0) alpha = 0;
		else if (alpha > 1) alpha = 1;
		
		final RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) newCurView.getLayoutParams();
		if(_portraitView){
			// When m_nOrientation is 1 the offset goes in leftMargin; otherwise the left and right
			// margins swap roles.
			if(PortraitScreenLayout.m_nOrientation == 1) {
				rlParams.leftMargin = s * distanceX;
				rlParams.rightMargin = -s * distanceX;
			} else {
				rlParams.rightMargin = s * distanceX;
				rlParams.leftMargin = -s * distanceX;
			}
		} else{
			rlParams.leftMargin = s * distanceX;
			rlParams.rightMargin = -s * distanceX;
		}
		newCurView.setLayoutParams(rlParams);
		newCurView.setAlpha(alpha);
		newCurView.invalidate();
		
		if (newNewView.getVisibility() == GONE) newNewView.setVisibility(VISIBLE);
		
		int alpha2 = Math.max(0, (width - Math.abs(distanceX))/2);
		RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) newNewView.getLayoutParams();
		if(_portraitView){
			if(PortraitScreenLayout.m_nOrientation == 1) {
				rlParams2.leftMargin = (distanceX<0) ? alpha2 : -alpha2;
				rlParams2.rightMargin = (distanceX<0) ? -alpha2 : alpha2;
			} else {
				rlParams2.rightMargin = (distanceX<0) ? alpha2 : -alpha2;
				rlParams2.leftMargin = (distanceX<0) ? -alpha2 : alpha2;
			}
		} else{
			rlParams2.leftMargin = (distanceX<0) ? alpha2 : -alpha2;
			rlParams2.rightMargin = (distanceX<0) ? -alpha2 : alpha2;
		}
		newNewView.setLayoutParams(rlParams2);
		newNewView.setAlpha(1-alpha);
		newNewView.invalidate();
		
	}
	
	/**
	 * Returns to the departure page with zero margins and full alpha, puts the localised labels
	 * back, and blanks every value with time phase -1, ready for the next update.
	 */
	public void init(){
		// info panel
		updateCurrentViewIndex(0);
		destView.setVisibility(GONE);
		RelativeLayout.LayoutParams rlParamsDept = (RelativeLayout.LayoutParams) deptView.getLayoutParams();
		rlParamsDept.leftMargin = 0;
		rlParamsDept.rightMargin = 0;
		deptView.setLayoutParams(rlParamsDept);
		deptView.setAlpha(1f);
		infoPanelViews.get(currentViewIdx).setVisibility(VISIBLE);
		
		// fill out info panel with default data for departure and destination cities
		Utilities.setText(deptView.cityLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DepartureCity.getId()));
		deptView.cityName.setText("");
		if (!_portraitView){
			Utilities.setText(deptView.distanceLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Distance.getId()));
			deptView.distanceValue.setText("");
			deptView.distanceUnit.setText("");
		}
		deptView.timeValue.setText("");
		deptView.timeUnit.setText("");
		deptView.timeText.setText("");
		deptView.setTimePhase(-1); 
		
		Utilities.setText(destView.cityLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DestinationCity.getId()));
		destView.cityName.setText("");
		if(!_portraitView){
			Utilities.setText(destView.distanceLabel, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Distance.getId()));
			destView.distanceValue.setText("");
			destView.distanceUnit.setText("");
		}
		destView.timeValue.setText("");
		destView.timeUnit.setText("");
		destView.timeText.setText("");
		destView.setTimePhase(-1); 
	}
	
	/**
	 * If the screen has been paused, cancel any drag in progress; a running switch animation finishes on its own
	 */
	void onPause( boolean status ) {
		// Clearing the pause does nothing else; the next update call refreshes the data.
		_isPaused = status;
		if( _isPaused && (switchAnimator == null || !switchAnimator.isRunning()) )
			animateCancelSwitch();
	}
	
	private void updateFlightData(FlightData flightData){
		// avoid updating information panel while animating or paused
		if (animating || (_isPaused == true)) return;

		// destination and departure IDs
		flightData.getDestinationInfo().getGeoRefId();
		flightData.getDepartureInfo().getGeoRefId();
	
		// populate city views
		populateInfoPanel(deptView, -1, flightData);
		populateInfoPanel(destView, -2, flightData);
	}
	
	private void updateTimeOfDay(CCInfoPanelView destBar, int geoRefId) {
		int timePhase = NativeInterface.getTimePhaseAtGeoRef(geoRefId);
		// setTimePhase is called only when the phase differs from the one already shown.
		if (timePhase == destBar.getTimePhase()) return;
		destBar.setTimePhase(timePhase);
	}
	
	/**
	 * An invalid flightData blanks every field and resets the time phase to -1. A valid one
	 * fetches ';'-separated strings and writes a field only when its text differs, which limits
	 * redraws.
	 */
	private void populateInfoPanel(CCInfoPanelView infoPanelView, int geoRefId, FlightData flightData) {
		if (flightData.isValid()) {
			// Populate the city name
			infoPanelView.cityName.setText(NativeInterface.georefGetName(geoRefId));		
	
			// Populate the distance
			if(!_portraitView){
				// Field 1 is the value and field 2 the unit, so "p;q;r" gives "q" and "r". Java's
				// split drops trailing empty fields, so "p;q;" gives length 2 and leaves the unit
				// unchanged.
				String[] distanceObjects = NativeInterface.georefGetDistanceTo(geoRefId, true).split(";");
				boolean updateUnits = (3 <= distanceObjects.length)&&
						(!distanceObjects[2].equals(infoPanelView.distanceUnit.getText()));
				if (!infoPanelView.distanceValue.getText().equals(distanceObjects[1]) || updateUnits) {
					final String mileValue = StringUtilities.formatNumber(distanceObjects[1]);
					infoPanelView.distanceValue.setText(mileValue);
					if (updateUnits) infoPanelView.distanceUnit.setText(distanceObjects[2]);
				}
			}
			
			
			// Populate the current time for both fields
			String[] splitClockInfo = NativeInterface.georefGetCurrentTime(geoRefId, true).split(";");

		
			// Entering this block implies at least two fields, because the second clause needs
			// length 3, so splitClockInfo[1] exists. With a single field nothing is written.
			if ((splitClockInfo.length > 1 && !infoPanelView.timeValue.getText().toString().equalsIgnoreCase(splitClockInfo[1]))
					|| (3 == splitClockInfo.length && !infoPanelView.timeUnit.getText().toString().equalsIgnoreCase(splitClockInfo[2]))) {

				infoPanelView.timeValue.setText(splitClockInfo[1]);
				// With exactly two fields ("p;q") the unit is cleared.
				infoPanelView.timeUnit.setText((splitClockInfo.length>2)?splitClockInfo[2]:"");
				
			}
			
			String ctz = NativeInterface.georefGetCurrentDate(geoRefId);
			String[] ctzData = ctz.split(";");
			String cdate = getDateString(ctzData);
			
			if (!infoPanelView.timeText.getText().toString().equalsIgnoreCase(cdate)) {
				infoPanelView.timeText.setText(cdate);
			}
			updateTimeOfDay(infoPanelView, geoRefId);
		}
		else {
			infoPanelView.cityName.setText("");
			if(!_portraitView)infoPanelView.distanceValue.setText("");
			if(!_portraitView)infoPanelView.distanceUnit.setText("");
			infoPanelView.timeValue.setText("");
			infoPanelView.timeUnit.setText("");
			infoPanelView.timeText.setText("");
			infoPanelView.setTimePhase(-1);
		}
	}
	
	/**
	 * Needs at least three fields, otherwise it returns "". "a;b;c" gives "c,  b" with two spaces,
	 * and ";b;c" gives just "b", because split keeps a leading empty field.
	 */
	private String getDateString(String[] ctzData) {
		if (ctzData != null && ctzData.length >= 3) {
			if (ctzData[0].equals("")) {
				return ctzData[1];
			}
			return String.format(Locale.US,"%s,  %s",ctzData[2], ctzData[1]);
		}
		return "";
	}
	
	/**
	 * Builds a fresh FlightData, has it call update() on itself, and then passes it through the
	 * public update so the same animating and paused guard applies.
	 */
	private void update() {
		FlightData fd = new FlightData();
		fd.update();
		update(fd);
	}
	
	public void update(FlightData flightData) {
		if (animating || (_isPaused == true)) return;
		updateFlightData(flightData);
	}
	
	/**
	 * This is the full slide distance of a switch and the drag length that takes alpha to 0. For
	 * example, a width of 900 gives 300, so a release must be past 150 px to switch. The value is
	 * 0 before layout.
	 */
	private int getViewMoveThresholdX() {
		return getWidth() / 3;
	}
	
	// moves the current view index and its dot indicator
	private void updateCurrentViewIndex(int newViewIndex) {
		arrIndicators.get(currentViewIdx).setImageBitmap(bmpIndicator);
		arrIndicators.get(newViewIndex).setImageBitmap(bmpIndicatorSelected);
		currentViewIdx = newViewIndex;
	}
	
	/**
	 * Cross-fades over 750 ms with no sliding. The other page is first reset to zero margins and
	 * alpha 0, and the index flips only when the fade ends or is cancelled.
	 */
	private void animateAlphaSwitch() {
		final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
		final CCInfoPanelView newView = infoPanelViews.get(currentViewIdx ^ 1);

		// Place the other view in position, fully transparent, before fading it in
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) newView.getLayoutParams();
		rlParams.leftMargin = 0;
		rlParams.rightMargin = 0;
		newView.setLayoutParams(rlParams);
		newView.setAlpha(0f);
		newView.setVisibility(VISIBLE);

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(curView, "alpha", 0f);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newView, "alpha", 1f);
		AnimatorSet animatorSet = new AnimatorSet();
		switchAnimator = animatorSet;
		animatorSet.playTogether(fadeOut, fadeIn);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {			
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				curView.setVisibility(GONE);
				updateCurrentViewIndex(currentViewIdx ^ 1);

				animating = false;
			}
			// Cancelling still commits the switch.
			@Override
			public void onAnimationCancel(Animator animation) {
				curView.setVisibility(GONE);
				updateCurrentViewIndex(currentViewIdx ^ 1);
				animating = false;
			}
		});
		animatorSet.setDuration(750);
		animatorSet.start();
	}

	
	// slide and fade over to the other view
	private void animateSwitch() {
		final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
		final CCInfoPanelView newCurView = infoPanelViews.get(currentViewIdx ^ 1);
		int width = getViewMoveThresholdX();
		
		// setup animators
		int distance = width - Math.abs(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin);
		// This also covers a width of 0 and offsets beyond the width, where distance is 0 or
		// negative. The index flips at once and the margins and alpha stay as they are.
		if (distance < 3) {
			// Nearly there: switch without animating
			curView.setVisibility(GONE);
			updateCurrentViewIndex(currentViewIdx ^ 1);
			return;
		}
		
		// Only this set moves the animating flag and flips the index; the two ValueAnimators below
		// just move margins, and they get the same duration so all three finish together.
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(curView, "alpha", 0f);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newCurView, "alpha", 1f);
		AnimatorSet animatorSet = new AnimatorSet();
		switchAnimator = animatorSet;
		animatorSet.playTogether(fadeOut, fadeIn);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {			
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				curView.setVisibility(GONE);
				updateCurrentViewIndex(currentViewIdx ^ 1);

				animating = false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				curView.setVisibility(GONE);
				updateCurrentViewIndex(currentViewIdx ^ 1);
				animating = false;
			}
		});
		
		// Viewing current view
		ValueAnimator curViewAnimator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin, 
				((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin < 0 ? -width : width );
		curViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int val = (Integer) animator.getAnimatedValue();
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) curView.getLayoutParams();
				rlParams.leftMargin = val;
				// Setting rightMargin to minus leftMargin shifts the MATCH_PARENT page sideways
				// without changing its width.
				rlParams.rightMargin = -val;
				curView.setLayoutParams(rlParams);
			}
			
		});
		
		// Viewing the new current view
		ValueAnimator newViewAnimator = ValueAnimator.ofInt( ((RelativeLayout.LayoutParams) newCurView.getLayoutParams()).leftMargin, 0 );
		newViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int val = (Integer) animator.getAnimatedValue();
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) newCurView.getLayoutParams();
				rlParams.leftMargin = val;
				rlParams.rightMargin = -val;
				newCurView.setLayoutParams(rlParams);
			}
			
		});
		
		// duration scales with the remaining distance
		int time = (int)((float)distance / width * 500);
		animatorSet.setDuration(time);
		curViewAnimator.setDuration(time);
		newViewAnimator.setDuration(time);
		
		animatorSet.start();
		curViewAnimator.start();
		newViewAnimator.start();
		
	}
	
	
	/**
	 * Snaps the current page back to offset 0 at full alpha, while the other page fades out toward
	 * ±width/2 and is then hidden. With a threshold of 300 and an offset of 60, time is 60/300*500
	 * = 100 ms. The index never changes here.
	 */
	private void animateCancelSwitch() {
		final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
		final CCInfoPanelView newCurView = infoPanelViews.get(currentViewIdx ^ 1);
		int width = getViewMoveThresholdX();
		
		// setup animators
		int distance = Math.abs(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin);
		// Within 3 px the page is snapped back; only leftMargin and the other page's visibility
		// are reset.
		if (distance < 3) {
			// Nearly back in place: reset without animating
			newCurView.setVisibility(GONE);
			final RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) curView.getLayoutParams();
			rlParams.leftMargin = 0;
			curView.setLayoutParams(rlParams);
			return;
		}
		
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(curView, "alpha", 1f);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(newCurView, "alpha", 0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(fadeIn, fadeOut);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {			
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				newCurView.setVisibility(GONE);

				animating = false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				newCurView.setVisibility(GONE);
				animating = false;
			}
		});
		
		// Viewing current view
		ValueAnimator curViewAnimator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) curView.getLayoutParams()).leftMargin, 0 );
		curViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int val = (Integer) animator.getAnimatedValue();
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) curView.getLayoutParams();
				rlParams.leftMargin = val;
				rlParams.rightMargin = -val;
				curView.setLayoutParams(rlParams);
			}
			
		});
		
		// Viewing the new current view
		ValueAnimator newViewAnimator = ValueAnimator.ofInt( ((RelativeLayout.LayoutParams) newCurView.getLayoutParams()).leftMargin, 
				((RelativeLayout.LayoutParams) newCurView.getLayoutParams()).leftMargin < 0 ? (-width/2) : width/2);
		newViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int val = (Integer) animator.getAnimatedValue();
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) newCurView.getLayoutParams();
				rlParams.leftMargin = val;
				rlParams.rightMargin = -val;
				newCurView.setLayoutParams(rlParams);
			}
			
		});
		
		// duration scales with the remaining distance
		int time = (int)((float)distance / width * 500);
		animatorSet.setDuration(time);
		curViewAnimator.setDuration(time);
		newViewAnimator.setDuration(time);
		
		animatorSet.start();
		curViewAnimator.start();
		newViewAnimator.start();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true still consumes the event, so the gesture stream stays with this view but
		// no page moves.
		if( _isPaused ) {
			//Suppress touch events that occur while paused.
			return true;
		}
		
		int width = getViewMoveThresholdX();
		int eventAction = event.getAction();
		
		// mask off the features that we don't care about
		eventAction &= MotionEvent.ACTION_MASK;
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			// Set on touch-down so flight data updates are skipped for the whole drag; ACTION_UP or
			// ACTION_CANCEL clears it and the switch or cancel animation sets it again when it starts.
			animating = true;
			
			// save initial position
			final RelativeLayout.LayoutParams rlParams1 = (RelativeLayout.LayoutParams) 
					infoPanelViews.get(currentViewIdx).getLayoutParams();
			// In portrait both orientation branches use the negated raw Y; landscape uses raw X.
			mouseAnchorX = (_portraitView ? (PortraitScreenLayout.m_nOrientation == 1 ? (int) -event.getRawY() - rlParams1.leftMargin : (int) -event.getRawY() - rlParams1.leftMargin) : (int) event.getRawX() - rlParams1.leftMargin);
			break;
			
		case MotionEvent.ACTION_MOVE:
			int distance;
			if(_portraitView){
				if(PortraitScreenLayout.m_nOrientation == 1) {
					distance = (int) -event.getRawY() - mouseAnchorX;
				} else {
					distance = (int) -event.getRawY() - mouseAnchorX;
				}
			} else{
				distance = (int) event.getRawX() - mouseAnchorX;
			}
			
			final CCInfoPanelView curView = infoPanelViews.get(currentViewIdx);
			final CCInfoPanelView newCurView = infoPanelViews.get(currentViewIdx ^ 1);

			// Translation Movement
			float alpha = 1 - (float)Math.abs(distance)  / width;
			if (alpha < 0) alpha = 0;
			else if (alpha > 1) alpha = 1;

			final RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) curView.getLayoutParams();
			if(_portraitView){
				if(PortraitScreenLayout.m_nOrientation == 1) {
					rlParams.leftMargin = distance;
					rlParams.rightMargin = -distance;
				} else {
					rlParams.rightMargin = distance;
					rlParams.leftMargin = -distance;
				}
			} else{
				rlParams.leftMargin = distance;
				rlParams.rightMargin = -distance;
			}
			curView.setLayoutParams(rlParams);
			curView.setAlpha(alpha);
			curView.invalidate();

			// The other page is made visible only once the drag moves, so a tap without movement
			// never shows it.
			if (newCurView.getVisibility() == GONE) newCurView.setVisibility(VISIBLE);
			
			int alpha2 = Math.max(0, (width - Math.abs(distance))/2);
			RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) newCurView.getLayoutParams();
			if(_portraitView){
				if(PortraitScreenLayout.m_nOrientation == 1) {
					rlParams2.leftMargin = (distance<0) ? alpha2 : -alpha2;
					rlParams2.rightMargin = (distance<0) ? -alpha2 : alpha2;
				} else {
					rlParams2.rightMargin = (distance<0) ? alpha2 : -alpha2;
					rlParams2.leftMargin = (distance<0) ? -alpha2 : alpha2;
				}
			} else{
				rlParams2.leftMargin = (distance<0) ? alpha2 : -alpha2;
				rlParams2.rightMargin = (distance<0) ? -alpha2 : alpha2;
			}
			newCurView.setLayoutParams(rlParams2);
			newCurView.setAlpha(1-alpha);
			newCurView.invalidate();	

			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animating = false;
			
			// The choice is made on leftMargin alone. For example, with a threshold of 300, a
			// release past 150 px either way switches pages and anything less springs back.
			final int offset = ((RelativeLayout.LayoutParams) infoPanelViews.get(currentViewIdx).getLayoutParams()).leftMargin;
			if (Math.abs(offset) > width / 2) {
				animateSwitch();
			}
			else {
				animateCancelSwitch();
			}
			break;
		}
		
		// ACTION_DOWN must be consumed for Android to keep delivering the MOVE and UP events of
		// the gesture.
		return true;
	}

	/**
	 * The first call refreshes the data once and later calls do nothing until stop(). The refresh
	 * itself is skipped while animating or paused.
	 */
	public void start() {
		if (enabled)
			return;

		update();
		enabled = true;
	}

	/**
	 * Clears only the flag, so the next start() refreshes again.
	 */
	public void stop() {
		enabled = false;
	}
	
	// tab navigation selection handling
	public void tabNavSelect() {
		// Ignore while animating or paused
		if (animating || (_isPaused == true)) return;
		
		// Reached only when no drag or switch is marking `animating`, so two fades cannot overlap.
		animateAlphaSwitch();
	}
	
	@Override
	public void onStateChanged(ApplicationState state, int changeFlags) {
		// Each flag is tested by masking, so any one of the three changes, alone or combined with
		// others, triggers the reset.
		if ((StateChangeListener.ChangeTypes.Settings_Language.getValue() & changeFlags) == StateChangeListener.ChangeTypes.Settings_Language.getValue() ||
				(StateChangeListener.ChangeTypes.Settings_Units.getValue() & changeFlags) == StateChangeListener.ChangeTypes.Settings_Units.getValue() ||
				(StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue() & changeFlags) == StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue()) {
				init();
				// If a drag or animation is running, or the screen is paused, update returns
				// early, and the pages keep the blank values from init() until a later update.
				update();
		}
	}	
}
