package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

/**
 * FlightDemoLayout class provides layout for the Flight Demo area of Hidden Settings
 */



public class FlightDemoLayout extends RelativeLayout
{
	/**
	 * There are four pressed-state selectors, one per demo speed, indexed by speed minus one:
	 * index 0 is 1x and index 3 is 4x.
	 */
	private StateListDrawable[] m_DemoSpeedButtonDrawables;
	private RadioGroup m_RouteButtonGroup, m_DefaultAircraftButtonGroup;
	private RadioButton m_Route1Button, m_Route2Button, m_Route3Button, m_BusinessJetButton, m_AirTransportButton;
	private TextView m_DemoRoutesHeading, m_FlightDemoHeading, m_FlightDemoInstructions, m_DefaultAircraftHeading, m_DefaultAircraftInfoText;
	private Button m_FlightDemoStartButton,  m_FlightDemoSpeedButton, m_FlightDemoStopButton;
	private ImageView m_FlightDemoPlayingImage, m_FlightDemoSeparator;
	private CheckBox m_FlightDemoPauseButton;
	private Context m_Context;

	/**
	 * On phones, m_strResolution ends with "/phone", so every image path below points into that
	 * subfolder.
	 */
	private String m_strLanguage, m_strResolution, m_strImagePath;
	private CssParser m_CssParser;

	// the following two variables are used to synchronize the state of the UI with the native sim
	private int m_nDemoState = 0; // 0 = stopped, 1 = paused, 2 = running
	/**
	 * This is the speed multiplier, from 1 to 4. It stays 1 until the first sync reads it from the
	 * native sim. It is also the index into m_DemoSpeedButtonDrawables plus one.
	 */
	private int m_nDemoSpeed = 1;

	//
	// Constructor for the FlightDemoLayout class
	//
	public FlightDemoLayout(Context context)
	{
		super(context);

		m_Context = context;

		// The two-letter language code is the key for every CSS font and box lookup in
		// createViews.
		m_strLanguage  = LanguageUtilities.getLanguageTwoLett();
		m_strResolution = MainInitializer.getResolutionString();

		if (HardwareCapabilities.isPhone(context))  // if the device is a phone, use the phone folder
			m_strResolution += "/phone";

		// Every image file name below is appended directly to this path, which ends with a slash.
		m_strImagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution
							+ "/images/hidden_settings/";

		// The parser is shared through HiddenSettingsLayout's static field, so that field must be
		// set before this layout is constructed. createViews dereferences it on its very first
		// lookup.
		m_CssParser = HiddenSettingsLayout.m_CssParser;
		
		// The order of these three calls matters. createViews must run first because both the
		// listener setup and the sync dereference the view fields, which stay null until they are
		// created. The sync runs last so that the first frame already shows the native sim's real
		// state, rather than the stopped layout that createViews builds.
		createViews();  // create the flight demo views

		addFlightDemoListeners(); // add click listeners and widget listeners
		
		synchronizeUiStateWithSim();
	}


	/**
	 * This is public so the layout can be refreshed from outside. It reads state, speed and
	 * profile from the native sim and overwrites both cached fields, then updates the radio
	 * checks, the speed graphic, visibility and enabled flags to match. Every button handler below
	 * ends by calling it, so the native sim, not this layout, decides what is shown.
	 */
	public void synchronizeUiStateWithSim()
	{
		// get the state of the native simulation and synchronize the UI with this info
		m_nDemoState = NativeInterface.getFlightSimState();
		m_nDemoSpeed = NativeInterface.getFlightSimSpeed();

		// Profiles 0 and 1 both check Route 1, so a sim that reports profile 0 still shows a route
		// selected. A profile above 3 or below 0 leaves whichever route was checked before.
		switch (NativeInterface.getFlightSimProfile())
		{
		case 0 :
		case 1 :
			m_Route1Button.setChecked(true);  // set this one to be selected
			break;
		case 2 :
			m_Route2Button.setChecked(true);  // set this one to be selected
			break;
		case 3 :
			m_Route3Button.setChecked(true);  // set this one to be the selected
			break;
		default :
			break;
		}
		
		// set the default aircraft according to the internal state engine
		switch (StateEngine.getDefaultAcType())
		{
		case AirTransport :
			m_BusinessJetButton.setChecked(false);
			m_AirTransportButton.setChecked(true);
			break;
		case BusinessJet :
			m_BusinessJetButton.setChecked(true);
			m_AirTransportButton.setChecked(false);
			break;
		// Any other aircraft type leaves both buttons checked or unchecked as they already were.
		default:
			break;
		}
		
		// show the graphic matching the current speed
		assignDrawableToSpeedButton();  
		
		// Only states 0, 1 and 2 are handled. Any other value leaves every control as the previous
		// sync left it. Paused and running show the same controls and differ only in the pause
		// button's checked flag.
		switch (m_nDemoState)
		{
		case 1 : // paused state
			m_FlightDemoStartButton.setVisibility(Button.INVISIBLE);
			m_FlightDemoPlayingImage.setVisibility(ImageView.VISIBLE);
			m_FlightDemoSpeedButton.setVisibility(Button.VISIBLE);
			m_FlightDemoStopButton.setVisibility(Button.VISIBLE);
			m_FlightDemoPauseButton.setVisibility(CheckBox.VISIBLE);
			m_FlightDemoPauseButton.setChecked(true); // pause button should be selected in the paused state
			m_Route1Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			m_Route2Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			m_Route3Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			break;
		case 2 : // started state
			m_FlightDemoStartButton.setVisibility(Button.INVISIBLE);
			m_FlightDemoPlayingImage.setVisibility(ImageView.VISIBLE);
			m_FlightDemoSpeedButton.setVisibility(Button.VISIBLE);
			m_FlightDemoStopButton.setVisibility(Button.VISIBLE);
			m_FlightDemoPauseButton.setVisibility(CheckBox.VISIBLE);
			m_FlightDemoPauseButton.setChecked(false); // pause button should be unselected in the playing state
			m_Route1Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			m_Route2Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			m_Route3Button.setEnabled(false);  // route buttons should be disabled while demo is playing
			break;
		case 0 : // stopped state
			m_FlightDemoStartButton.setVisibility(Button.VISIBLE);
			m_FlightDemoPlayingImage.setVisibility(ImageView.INVISIBLE);
			m_FlightDemoSpeedButton.setVisibility(Button.INVISIBLE);
			m_FlightDemoStopButton.setVisibility(Button.INVISIBLE);
			m_FlightDemoPauseButton.setVisibility(CheckBox.INVISIBLE);
			m_FlightDemoPauseButton.setChecked(false); // pause button should be unselected in the stopped state
			m_Route1Button.setEnabled(true);  // route buttons should be re-enabled now that demo is stopped
			m_Route2Button.setEnabled(true);  // route buttons should be re-enabled now that demo is stopped
			m_Route3Button.setEnabled(true);  // route buttons should be re-enabled now that demo is stopped
			break;
		}
	}


	//
	// Create and layout the flight demo views based on parameters form the CSS file
	//
	private void createViews()
	{
		Drawable defaultRadioSelectedButton, defaultRadioDeselectedButton, defaultRadioDeselectedDisabledButton, defaultRadioSelectedDisabledButton;
		Drawable defaultSeparatorImage, defaultStartButtonDefault, defaultStartButtonSelected, defaultFlightDemoPlayingImage; 
		Drawable defaultSpeed1xButtonDefault, defaultSpeed1xButtonSelected, defaultSpeed2xButtonDefault, defaultSpeed2xButtonSelected;
		Drawable defaultSpeed3xButtonDefault, defaultSpeed3xButtonSelected, defaultSpeed4xButtonDefault, defaultSpeed4xButtonSelected;
		Drawable defaultStopButtonDefault, defaultStopButtonSelected, defaultPauseButtonDefault, defaultPauseButtonSelected;

		// load up the images that will be used for the widgets
		defaultRadioSelectedButton = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_check_box_default.png");
		defaultRadioDeselectedButton = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_check_box_filled.png");
		defaultRadioDeselectedDisabledButton = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_check_box_default_disabled.png");
		defaultRadioSelectedDisabledButton = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_check_box_filled_disabled.png");
		defaultSeparatorImage = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "settings_divider.png");
		defaultStartButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play_default.png");
		defaultStartButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play_selected.png");
		defaultFlightDemoPlayingImage = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "settings_demo_playing.png");
		defaultSpeed1xButtonDefault  = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play1x_default.png");
		defaultSpeed1xButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play1x_selected.png");
		defaultSpeed2xButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play2x_default.png");
		defaultSpeed2xButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play2x_selected.png");
		defaultSpeed3xButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play3x_default.png");
		defaultSpeed3xButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play3x_selected.png");
		defaultSpeed4xButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play4x_default.png");
		defaultSpeed4xButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_play4x_selected.png");
		defaultStopButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_stop_default.png");
		defaultStopButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_stop_selected.png");
		defaultPauseButtonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath+ "btn_pause_default.png");
		defaultPauseButtonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath + "btn_pause_selected.png");
		
		// if the images are missing, it likely is not a serious error but the app will continue running
		// in this case the useless empty views will be replaced with something meaningful

		// if defaultRadioSelectedButton is invalid, create a default drawable  (widget will still work and thus fail silently otherwise)
		if (defaultRadioSelectedButton == null)
			defaultRadioSelectedButton = createDefaultRadioSelectedButton();

		// if defaultRadioDeselectedButton is invalid, create a default drawable  (widget will still work and thus fail silently otherwise)
		if (defaultRadioDeselectedButton == null)
			defaultRadioDeselectedButton = createDefaultRadioDeselectedButton();

		// if defaultRadioDeselectedDisabledButton is invalid, create a default drawable  (widget will still work and thus fail silently otherwise)
		if (defaultRadioDeselectedDisabledButton == null)
			defaultRadioDeselectedDisabledButton = createDefaultRadioDeselectedDisabledButton();

		// if defaultRadioSelectedDisabledButton is invalid, create a default drawable  (widget will still work and thus fail silently otherwise)
		if (defaultRadioSelectedDisabledButton == null)
			defaultRadioSelectedDisabledButton = createDefaultRadioSelectedDisabledButton();

		// if defaultSeparatorImage is invalid, create a default drawable
		if (defaultSeparatorImage == null)
			defaultSeparatorImage = createDefaultSeparatorImage();
			
		// if defaultStartButtonDefault is invalid, create a default drawable
		if (defaultStartButtonDefault == null)   
			defaultStartButtonDefault = createDefaultStartButtonDefault();
			
		// if defaultStartButtonSelected is invalid, create a default drawable
		if (defaultStartButtonSelected == null)     
		   	defaultStartButtonSelected = createDefaultStartButtonSelected();
		
		// if defaultFlightDemoPlayingImage is invalid, create a default drawable  (widget will still work and thus fail silently otherwise)
		if (defaultFlightDemoPlayingImage == null)
			defaultFlightDemoPlayingImage = createDefaultFlightDemoPlayingImage();
		
		// The speed, stop and pause fallbacks are drawn at fixed pixel sizes (132 by 92 and 92 by
		// 92). Like any background, they are stretched to the view's CSS size, so only their
		// proportions carry over.
		if (defaultSpeed1xButtonDefault == null)
			defaultSpeed1xButtonDefault =  createDefaultSpeed1xButtonDefault();
		
		if (defaultSpeed1xButtonSelected == null)
			defaultSpeed1xButtonSelected = createDefaultSpeed1xButtonSelected();
		
		if (defaultSpeed2xButtonDefault == null)
			defaultSpeed2xButtonDefault = createDefaultSpeed2xButtonDefault();
		
		if (defaultSpeed2xButtonSelected == null)
			defaultSpeed2xButtonSelected = createDefaultSpeed2xButtonSelected();
		
		if (defaultSpeed3xButtonDefault == null)
			defaultSpeed3xButtonDefault = createDefaultSpeed3xButtonDefault();
		
		if (defaultSpeed3xButtonSelected == null)
			defaultSpeed3xButtonSelected = createDefaultSpeed3xButtonSelected();
		
		if (defaultSpeed4xButtonDefault == null)
			defaultSpeed4xButtonDefault = createDefaultSpeed4xButtonDefault();
		
		if (defaultSpeed4xButtonSelected == null)
			defaultSpeed4xButtonSelected = createDefaultSpeed4xButtonSelected();
		
		if (defaultStopButtonDefault == null)
			defaultStopButtonDefault = createDefaultStopButtonDefault();
		
		if (defaultStopButtonSelected == null)
			defaultStopButtonSelected  = createDefaultStopButtonSelected();
		
		if (defaultPauseButtonDefault == null)
			defaultPauseButtonDefault = createDefaultPauseButtonDefault();
		
		if (defaultPauseButtonSelected == null)
			defaultPauseButtonSelected = createDefaultPauseButtonSelected();


		// Each widget below reads its font and box from the CSS under its own key for the current
		// language, and scales both before use. In this RelativeLayout the box's left and top
		// become margins and its width and height the view size.
		FontRecordInfo font;
		Rectangle boxInfo;

		font = m_CssParser.getFontInfo(m_strLanguage, "DemoRoutesHeadingLabel");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "DemoRoutesHeadingLabel");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for the label background

		//---- Demo Routes Heading Label ----//
		m_DemoRoutesHeading = new TextView(m_Context);
		// Pixel units are used because scaleFont has already scaled the CSS size to the current
		// resolution.
		m_DemoRoutesHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());  // set font size 
		m_DemoRoutesHeading.setTextColor(font.getFontColor()); // set font color
		m_DemoRoutesHeading.setText("Select a City Pair");
		m_DemoRoutesHeading.setTypeface(Utilities.getTypeFace(font));
		RelativeLayout.LayoutParams demoRoutesHeadingLabelLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		demoRoutesHeadingLabelLP.leftMargin = boxInfo.GetLeft();
		demoRoutesHeadingLabelLP.topMargin = boxInfo.GetTop();
		m_DemoRoutesHeading.setLayoutParams(demoRoutesHeadingLabelLP);
		addView(m_DemoRoutesHeading);  // use the layout params we have created

		Rectangle rouRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "RouteButtonTextIndent");
		HiddenSettingsLayout.scaleRectangle(rouRectangleInfo); // scale the rectangle to correct resolution
		// Only the width of this CSS box is used. It serves as the left text indent for all five
		// radio buttons.
		int textIndentPx = rouRectangleInfo.getWidth(); 

		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoRoute1Button");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoRoute1Button");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background
		Rectangle route1BoxInfo = boxInfo; // kept for positioning the next button and the button group

		//---- Flight Demo Route #1 Button ----//
		m_Route1Button = new RadioButton(m_Context);
		// An empty StateListDrawable replaces the platform's radio indicator until the real
		// selector is assigned after the group is built.
		m_Route1Button.setButtonDrawable(new StateListDrawable());
		m_Route1Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());  // set font size
		m_Route1Button.setText("Los Angeles to New York City");
		m_Route1Button.setTypeface(Utilities.getTypeFace(font));
		// The left padding moves the text past the check box graphic that the button drawable
		// draws at the left edge.
		m_Route1Button.setPadding(textIndentPx,0,0,0);
		// Enabled text uses the CSS font color and disabled text turns gray. The gray is what
		// shows on the route buttons while a demo is playing or paused, because they are disabled
		// then.
		int[][] states = new int[][] {
				new int[] {android.R.attr.state_enabled},    // enabled
				new int[] {-android.R.attr.state_enabled},   // disabled
		};
		int[] colors = new int[] {
				font.getFontColor(),
				Color.GRAY,
		};
		ColorStateList csl = new ColorStateList(states, colors);

		m_Route1Button.setTextColor(csl); // set the font color
		LinearLayout.LayoutParams route1ButtonLP = new LinearLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		m_Route1Button.setLayoutParams(route1ButtonLP);


		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoRoute2Button");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoRoute2Button");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background
		Rectangle route2BoxInfo = boxInfo; // kept for positioning the next button

		//---- Flight Demo Route #2 Button ----//
		m_Route2Button = new RadioButton(m_Context);
		m_Route2Button.setButtonDrawable(new StateListDrawable());
		m_Route2Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());  // set font size
		m_Route2Button.setText("London to Dubai");
		m_Route2Button.setTypeface(Utilities.getTypeFace(font));
		m_Route2Button.setPadding(textIndentPx,0,0,0);
		int[][] states2 = new int[][] {
				new int[] {android.R.attr.state_enabled},    // enabled
				new int[] {-android.R.attr.state_enabled},   // disabled
		};
		int[] colors2 = new int[] {
				font.getFontColor(),
				Color.GRAY,
		};
		ColorStateList csl2 = new ColorStateList(states2, colors2);

		m_Route2Button.setTextColor(csl2); // set the font color
		LinearLayout.LayoutParams route2ButtonLP = new LinearLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		// Route 2's CSS left is not used. The horizontal position comes from the group, which
		// takes Route 1's left.
		route2ButtonLP.leftMargin = 0;  // leftMargin indent is zero by default
		// The route buttons sit in a vertical RadioGroup, so each one is placed below the one
		// before. Its top margin is therefore the gap to the previous box, not an absolute
		// position. For example, Route 1 at top 100 with height 40 and Route 2 at top 150 give 150
		// − 100 − 40 = 10. A CSS top that overlaps the previous box gives a negative margin.
		route2ButtonLP.topMargin = boxInfo.GetTop() - route1BoxInfo.GetTop() - route1BoxInfo.getHeight(); // set position based on
		//											 defined position of this widget and position assigned to previous button
		m_Route2Button.setLayoutParams(route2ButtonLP);

		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoRoute3Button");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoRoute3Button");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Route #3 Button ----//
		m_Route3Button = new RadioButton(m_Context);
		m_Route3Button.setButtonDrawable(new StateListDrawable());
		m_Route3Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());
		m_Route3Button.setText("Sydney to Hong Kong");
		m_Route3Button.setTypeface(Utilities.getTypeFace(font));
		m_Route3Button.setPadding(textIndentPx,0,0,0);
		int[][] states3 = new int[][] {
				new int[] {android.R.attr.state_enabled},    // enabled
				new int[] {-android.R.attr.state_enabled},   // disabled
		};
		int[] colors3 = new int[] {
				font.getFontColor(),
				Color.GRAY,
		};
		ColorStateList csl3 = new ColorStateList(states3, colors3);

		m_Route3Button.setTextColor(csl3); // set the font color
		LinearLayout.LayoutParams route3ButtonLP = new LinearLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		route3ButtonLP.leftMargin = 0;  // leftMargin indent is zero by default
		// The same gap rule applies against Route 2's box, which is why route2BoxInfo is kept.
		route3ButtonLP.topMargin = boxInfo.GetTop() - route2BoxInfo.GetTop() - route2BoxInfo.getHeight(); // set position based on
		//											 defined position of this widget and position assigned to previous button
		m_Route3Button.setLayoutParams(route3ButtonLP);




		// set up container for the route radio buttons
		m_RouteButtonGroup = new RadioGroup(m_Context);
		RelativeLayout.LayoutParams routeButtonGroupLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The group is placed at Route 1's CSS box, and Route 1 has no margins of its own. Route 1
		// therefore lands exactly there, and the other two routes follow below it.
		routeButtonGroupLP.leftMargin = route1BoxInfo.GetLeft();
		routeButtonGroupLP.topMargin = route1BoxInfo.GetTop();
		m_RouteButtonGroup.setLayoutParams(routeButtonGroupLP);

		//---- add the route radio buttons to the route radio button group ----//
		m_RouteButtonGroup.addView(m_Route1Button);
		m_RouteButtonGroup.addView(m_Route2Button);
		m_RouteButtonGroup.addView(m_Route3Button);

		// add the route radio button group to the main Flight Demo container
		this.addView(m_RouteButtonGroup);


		// A unique state selector will be created for each button (technically they could share, but let's not)
		// First each Route1 Button will be assigned to receive a separate state selector
		StateListDrawable route1SDD = new StateListDrawable();
		// The filled image, loaded as "deselected", is shown for the checked state. The empty one,
		// loaded as "selected", is shown for unchecked. Each selector lists all four checked and
		// enabled combinations, so StateListDrawable's first-match order cannot pick a wrong
		// entry. If one combination were dropped, that state would have no image.
		route1SDD.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioDeselectedButton); // btn selected and enabled
		route1SDD.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioSelectedDisabledButton); // btn selected and disabled
		route1SDD.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioSelectedButton); // btn unchecked and enabled
		route1SDD.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioDeselectedDisabledButton); // btn unchecked and disabled
		m_Route1Button.setButtonDrawable(route1SDD);

		// Next each Route2 Button will be assigned to receive a separate state selector
		StateListDrawable route2SDD = new StateListDrawable();
		route2SDD.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioDeselectedButton); // btn selected and enabled
		route2SDD.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioSelectedDisabledButton); // btn selected and disabled
		route2SDD.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioSelectedButton); // btn unchecked and enabled
		route2SDD.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioDeselectedDisabledButton); // btn unchecked and disabled
		m_Route2Button.setButtonDrawable(route2SDD);

		// Next each Route3 Button will be assigned to receive a separate state selector
		StateListDrawable route3SDD = new StateListDrawable();
		route3SDD.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioDeselectedButton); // btn selected and enabled
		route3SDD.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioSelectedDisabledButton); // btn selected and disabled
		route3SDD.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioSelectedButton); // btn unchecked and enabled
		route3SDD.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioDeselectedDisabledButton); // btn unchecked and disabled
		m_Route3Button.setButtonDrawable(route3SDD);


		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoSeparator");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Separator ----//
		m_FlightDemoSeparator = new ImageView(m_Context);
		m_FlightDemoSeparator.setBackground(defaultSeparatorImage);

		RelativeLayout.LayoutParams flightDemoSeparatorLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoSeparatorLP.leftMargin = boxInfo.GetLeft();
		flightDemoSeparatorLP.topMargin = boxInfo.GetTop();
		m_FlightDemoSeparator.setLayoutParams(flightDemoSeparatorLP);
		addView(m_FlightDemoSeparator);

		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoHeading");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoHeading");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Heading Label ----//
		m_FlightDemoHeading = new TextView(m_Context);
		m_FlightDemoHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize()); // set font size 
		m_FlightDemoHeading.setTextColor(font.getFontColor()); // set font color
		m_FlightDemoHeading.setText("Flight Demo");
		m_FlightDemoHeading.setTypeface(Utilities.getTypeFace(font));
		RelativeLayout.LayoutParams flightDemoHeadingLabelLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoHeadingLabelLP.leftMargin = boxInfo.GetLeft();
		flightDemoHeadingLabelLP.topMargin = boxInfo.GetTop();
		m_FlightDemoHeading.setLayoutParams(flightDemoHeadingLabelLP);
		addView(m_FlightDemoHeading);  // use the layout params we have created for this label

		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoInstructions");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoInstructions");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Instructions ----//
		m_FlightDemoInstructions = new TextView(m_Context);
		m_FlightDemoInstructions.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize()); // set font size 
		m_FlightDemoInstructions.setTextColor(font.getFontColor()); // set font color
		m_FlightDemoInstructions.setText("Select a city pair to view a simulated flight.");
		m_FlightDemoInstructions.setTypeface(Utilities.getTypeFace(font));
		RelativeLayout.LayoutParams flightDemoInstructionsLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoInstructionsLP.leftMargin = boxInfo.GetLeft();
		flightDemoInstructionsLP.topMargin = boxInfo.GetTop();
		m_FlightDemoInstructions.setLayoutParams(flightDemoInstructionsLP);
		addView(m_FlightDemoInstructions);  // use the layout params we have created for this label

		font = m_CssParser.getFontInfo(m_strLanguage, "FlightDemoStartButton");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoStartButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image button
		Rectangle flightDemoStartButtonPadding = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoStartButtonPadding");
		HiddenSettingsLayout.scaleRectangle(flightDemoStartButtonPadding); // scale the rectangle for image button

		//---- Flight Demo Start Button ----//
		m_FlightDemoStartButton = new Button(m_Context);
		m_FlightDemoStartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize()); // set font size
		m_FlightDemoStartButton.setTextColor(font.getFontColor()); // set font color
		m_FlightDemoStartButton.setText("Start Demo");
		m_FlightDemoStartButton.setTransformationMethod(null);  // this must be called for true lowercase letters to be used
		m_FlightDemoStartButton.setTypeface(Utilities.getTypeFace(font));
		// The arrow in the graphic is at the right. In the fallback image it spans x 295 to 314 of
		// 392.
		m_FlightDemoStartButton.setPadding(0,0,flightDemoStartButtonPadding.getWidth(),0); // shift text to give room for arrow graphic
		RelativeLayout.LayoutParams flightDemoStartButtonLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoStartButtonLP.leftMargin = boxInfo.GetLeft();
		flightDemoStartButtonLP.topMargin = boxInfo.GetTop();
		m_FlightDemoStartButton.setLayoutParams(flightDemoStartButtonLP);
		addView(m_FlightDemoStartButton);  // use the layout params we have created for this widget

		// State list drawables designed so that default will show if no other state qualifies
		StateListDrawable startButtonSDD = new StateListDrawable();
		// Unpressed shows the default image and pressed shows the selected one. The two entries
		// can never match at the same time, so their order does not matter.
		startButtonSDD.addState(new int[] {-android.R.attr.state_pressed}, defaultStartButtonDefault); // default state
		startButtonSDD.addState(new int[] {android.R.attr.state_pressed}, defaultStartButtonSelected); // pressed state

		m_FlightDemoStartButton.setBackground(startButtonSDD);

		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoPlayingImage");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Playing Image ----//
		m_FlightDemoPlayingImage = new ImageView(m_Context);
		m_FlightDemoPlayingImage.setBackground(defaultFlightDemoPlayingImage);

		RelativeLayout.LayoutParams flightDemoPlayingImageLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoPlayingImageLP.leftMargin = boxInfo.GetLeft();
		flightDemoPlayingImageLP.topMargin = boxInfo.GetTop();
		m_FlightDemoPlayingImage.setLayoutParams(flightDemoPlayingImageLP);
		m_FlightDemoPlayingImage.setVisibility(ImageView.INVISIBLE); // start in the invisible position since the demo hasn't begun playing
		addView(m_FlightDemoPlayingImage);

		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoSpeedButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image button

		//---- Flight Demo Speed Button ----//
		m_FlightDemoSpeedButton = new Button(m_Context);
		RelativeLayout.LayoutParams flightDemoSpeedButtonLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoSpeedButtonLP.leftMargin = boxInfo.GetLeft();
		flightDemoSpeedButtonLP.topMargin = boxInfo.GetTop();
		m_FlightDemoSpeedButton.setLayoutParams(flightDemoSpeedButtonLP);
		m_FlightDemoSpeedButton.setVisibility(Button.INVISIBLE); // start in the invisible position since the demo hasn't begun playing
		addView(m_FlightDemoSpeedButton);

		// Each entry pairs an unpressed and a pressed image, in the same way as the start and stop
		// buttons.
		m_DemoSpeedButtonDrawables = new StateListDrawable[4];

		// in the following four selectors, default state shows when no other state qualifies
		m_DemoSpeedButtonDrawables[0] = new StateListDrawable();
		m_DemoSpeedButtonDrawables[0].addState(new int[] {-android.R.attr.state_pressed}, defaultSpeed1xButtonDefault);
		m_DemoSpeedButtonDrawables[0].addState(new int[] {android.R.attr.state_pressed}, defaultSpeed1xButtonSelected);

		m_DemoSpeedButtonDrawables[1] = new StateListDrawable();
		m_DemoSpeedButtonDrawables[1].addState(new int[] {-android.R.attr.state_pressed}, defaultSpeed2xButtonDefault);
		m_DemoSpeedButtonDrawables[1].addState(new int[] {android.R.attr.state_pressed}, defaultSpeed2xButtonSelected);

		m_DemoSpeedButtonDrawables[2] = new StateListDrawable();
		m_DemoSpeedButtonDrawables[2].addState(new int[] {-android.R.attr.state_pressed}, defaultSpeed3xButtonDefault);
		m_DemoSpeedButtonDrawables[2].addState(new int[] {android.R.attr.state_pressed}, defaultSpeed3xButtonSelected);

		m_DemoSpeedButtonDrawables[3] = new StateListDrawable();
		m_DemoSpeedButtonDrawables[3].addState(new int[] {-android.R.attr.state_pressed}, defaultSpeed4xButtonDefault);
		m_DemoSpeedButtonDrawables[3].addState(new int[] {android.R.attr.state_pressed}, defaultSpeed4xButtonSelected);

		// This runs with the field's initial speed of 1, so the button starts with the 1x
		// graphics. It must come after the drawable array is filled and after the speed button
		// exists. The constructor's sync call then replaces it with the speed the native sim
		// reports.
		assignDrawableToSpeedButton();  // pick just one from the drawable array and assign it to the speed button
		
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoStopButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image button

		//---- Flight Demo Stop Button ----//
		m_FlightDemoStopButton = new Button(m_Context);
		RelativeLayout.LayoutParams flightDemoStopButtonLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoStopButtonLP.leftMargin = boxInfo.GetLeft();
		flightDemoStopButtonLP.topMargin = boxInfo.GetTop();
		m_FlightDemoStopButton.setLayoutParams(flightDemoStopButtonLP);
		m_FlightDemoStopButton.setVisibility(Button.INVISIBLE); // start in the invisible position since the demo hasn't begun playing
		addView(m_FlightDemoStopButton);

		// state list drawables designed so that default will show if no other state qualifies
		StateListDrawable stopButtonSDD = new StateListDrawable();
		stopButtonSDD.addState(new int[] {-android.R.attr.state_pressed}, defaultStopButtonDefault); // default state
		stopButtonSDD.addState(new int[] {android.R.attr.state_pressed}, defaultStopButtonSelected); // pressed state

		m_FlightDemoStopButton.setBackground(stopButtonSDD);
	
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "FlightDemoPauseButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Flight Demo Pause Button ----//
		m_FlightDemoPauseButton = new CheckBox(m_Context);
		m_FlightDemoPauseButton.setButtonDrawable(new StateListDrawable());
		RelativeLayout.LayoutParams flightDemoPauseButtonLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		flightDemoPauseButtonLP.leftMargin = boxInfo.GetLeft();
		flightDemoPauseButtonLP.topMargin = boxInfo.GetTop();
		m_FlightDemoPauseButton.setLayoutParams(flightDemoPauseButtonLP);
		m_FlightDemoPauseButton.setVisibility(CheckBox.INVISIBLE); // start in the invisible position since the demo hasn't begun playing

		addView(m_FlightDemoPauseButton);

		// state list drawables designed so that default will show if no other state qualifies
		StateListDrawable pauseButtonSDD = new StateListDrawable();
		// The selected image shows whenever the box is checked (paused) or being pressed. Only the
		// unpressed, unchecked combination shows the default image.
		pauseButtonSDD.addState(new int[] {-android.R.attr.state_pressed, android.R.attr.state_checked}, defaultPauseButtonSelected); // default state checked
		pauseButtonSDD.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_checked}, defaultPauseButtonSelected); // pressed state checked
		pauseButtonSDD.addState(new int[] {-android.R.attr.state_pressed, -android.R.attr.state_checked}, defaultPauseButtonDefault); // default state unchecked
		pauseButtonSDD.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_checked}, defaultPauseButtonSelected); // pressed state unchecked
		m_FlightDemoPauseButton.setBackground(pauseButtonSDD);
		
		
		
		font = m_CssParser.getFontInfo(m_strLanguage, "DefaultAircraftHeading");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "DefaultAircraftHeading");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Default AC Heading ----//
		m_DefaultAircraftHeading = new TextView(m_Context);
		m_DefaultAircraftHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize()); // set font size 
		m_DefaultAircraftHeading.setTextColor(font.getFontColor()); // set font color
		m_DefaultAircraftHeading.setText("Default Aircraft Selection");
		m_DefaultAircraftHeading.setTypeface(Utilities.getTypeFace(font));
		RelativeLayout.LayoutParams DefaultAircraftHeadingLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		DefaultAircraftHeadingLP.leftMargin = boxInfo.GetLeft();
		DefaultAircraftHeadingLP.topMargin = boxInfo.GetTop();
		m_DefaultAircraftHeading.setLayoutParams(DefaultAircraftHeadingLP);
		addView(m_DefaultAircraftHeading);  // use the layout params we have created for this label


		font = m_CssParser.getFontInfo(m_strLanguage, "BusinessJetButton");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "BusinessJetButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background
		Rectangle businessJetBoxInfo = boxInfo; // kept for positioning the button group

		//---- Business Jet Button ----//
		m_BusinessJetButton = new RadioButton(m_Context);
		m_BusinessJetButton.setButtonDrawable(new StateListDrawable());
		m_BusinessJetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());  // set font size
		m_BusinessJetButton.setText("Business Jet");
		m_BusinessJetButton.setTypeface(Utilities.getTypeFace(font));
		m_BusinessJetButton.setPadding(textIndentPx,0,0,0);
		int[][] statesBiz = new int[][] {
				new int[] {android.R.attr.state_enabled},    // enabled
				new int[] {-android.R.attr.state_enabled},   // disabled
		};
		int[] colorsBiz = new int[] {
				font.getFontColor(),
				Color.GRAY,
		};
		ColorStateList cslBiz = new ColorStateList(statesBiz, colorsBiz);

		m_BusinessJetButton.setTextColor(cslBiz); // set the font color
		LinearLayout.LayoutParams businessJetButtonLP = new LinearLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		m_BusinessJetButton.setLayoutParams(businessJetButtonLP);


		font = m_CssParser.getFontInfo(m_strLanguage, "AirTransportButton");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "AirTransportButton");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Air Transport Button ----//
		m_AirTransportButton = new RadioButton(m_Context);
		m_AirTransportButton.setButtonDrawable(new StateListDrawable());
		m_AirTransportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize());  // set font size
		m_AirTransportButton.setText("Air Transport");
		m_AirTransportButton.setTypeface(Utilities.getTypeFace(font));
		m_AirTransportButton.setPadding(textIndentPx,0,0,0);
		int[][] statesAirTrans = new int[][] {
				new int[] {android.R.attr.state_enabled},    // enabled
				new int[] {-android.R.attr.state_enabled},   // disabled
		};
		int[] colorsAirTrans = new int[] {
				font.getFontColor(),
				Color.GRAY,
		};
		ColorStateList cslAirTrans = new ColorStateList(statesAirTrans, colorsAirTrans);

		m_AirTransportButton.setTextColor(cslAirTrans); // set the font color
		// Air Transport gets no margins, so it sits directly under Business Jet in the vertical
		// group. Only its CSS width and height are used; its CSS left and top are not.
		LinearLayout.LayoutParams airTransportButtonLP = new LinearLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		m_AirTransportButton.setLayoutParams(airTransportButtonLP);



		// set up container for the aircraft selection radio buttons
		m_DefaultAircraftButtonGroup = new RadioGroup(m_Context);
		RelativeLayout.LayoutParams defaultAcButtonGroupLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The aircraft group is anchored at Business Jet's CSS box, the same way the route group
		// is anchored at Route 1.
		defaultAcButtonGroupLP.leftMargin = businessJetBoxInfo.GetLeft();
		defaultAcButtonGroupLP.topMargin = businessJetBoxInfo.GetTop();
		m_DefaultAircraftButtonGroup.setLayoutParams(defaultAcButtonGroupLP);

		//---- add the aircraft type radio buttons to the button group ----//
		m_DefaultAircraftButtonGroup.addView(m_BusinessJetButton);
		m_DefaultAircraftButtonGroup.addView(m_AirTransportButton);

		// add the radio button group to the main Flight Demo container
		this.addView(m_DefaultAircraftButtonGroup);


		// A unique state selector will be created for each button (technically they could share, but let's not)
		// First each Business Jet Button will be assigned to receive a separate state selector
		StateListDrawable businessJetSDD = new StateListDrawable();
		// The aircraft buttons use the same four-state pairing as the route buttons. They are
		// never disabled here, so only their two enabled entries are ever shown.
		businessJetSDD.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioDeselectedButton); // btn selected and enabled
		businessJetSDD.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioSelectedDisabledButton); // btn selected and disabled
		businessJetSDD.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioSelectedButton); // btn unchecked and enabled
		businessJetSDD.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioDeselectedDisabledButton); // btn unchecked and disabled
		m_BusinessJetButton.setButtonDrawable(businessJetSDD);

		// Next each Air Transport Button will be assigned to receive a separate state selector
		StateListDrawable airTransportSDD = new StateListDrawable();
		airTransportSDD.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioDeselectedButton); // btn selected and enabled
		airTransportSDD.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioSelectedDisabledButton); // btn selected and disabled
		airTransportSDD.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, defaultRadioSelectedButton); // btn unchecked and enabled
		airTransportSDD.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, defaultRadioDeselectedDisabledButton); // btn unchecked and disabled
		m_AirTransportButton.setButtonDrawable(airTransportSDD);	

		font = m_CssParser.getFontInfo(m_strLanguage, "DefaultAcInfoText");
		HiddenSettingsLayout.scaleFont(font);    // scale and list the font
		boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "DefaultAcInfoText");
		HiddenSettingsLayout.scaleRectangle(boxInfo); // scale the rectangle for image widget background

		//---- Default AC Info Text  ----//
		m_DefaultAircraftInfoText = new TextView(m_Context);
		m_DefaultAircraftInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontSize()); // set font size 
		m_DefaultAircraftInfoText.setTextColor(font.getFontColor()); // set font color
		m_DefaultAircraftInfoText.setText("Please note that changes to the default aircraft selection will not take effect until the app is restarted");
		m_DefaultAircraftInfoText.setTypeface(Utilities.getTypeFace(font));
		m_DefaultAircraftInfoText.setGravity(Gravity.CENTER | Gravity.LEFT);
		m_DefaultAircraftInfoText.setVisibility(TextView.INVISIBLE); // start off as invisible and only show it when a button is pressed
		RelativeLayout.LayoutParams DefaultAircraftInfoLP = new RelativeLayout.LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
		DefaultAircraftInfoLP.leftMargin = boxInfo.GetLeft();
		DefaultAircraftInfoLP.topMargin = boxInfo.GetTop();
		m_DefaultAircraftInfoText.setLayoutParams(DefaultAircraftInfoLP);
		addView(m_DefaultAircraftInfoText);  // use the layout params we have created for this label
	}

	//
	// Assign the appropriate speed button graphic depending on the current speed simulation is running at
	//
	private void assignDrawableToSpeedButton()
	{
		// m_nDemoSpeed must be 1 to 4 when this runs, because it picks the drawable at index speed
		// minus one. Speed 1 picks index 0 (the 1x graphics) and speed 4 picks index 3. Any other
		// value read from the native sim falls outside the four-element array and throws
		// ArrayIndexOutOfBoundsException.
		m_FlightDemoSpeedButton.setBackground(m_DemoSpeedButtonDrawables[m_nDemoSpeed - 1]); // pick just one from the array(zero based indexing)
		
	}
	
	//
	//	addFlightDemoListeners loads listeners for the flight demo buttons
	//
	private void addFlightDemoListeners()
	{
		m_Route1Button.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// Nothing to do for this button.  When pressed it is merely selected.
				// All of the action occurs in the Start Demo button.

			}
		});

		m_Route2Button.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// Nothing to do for this button.  When pressed it is merely selected.
				// All of the action occurs in the Start Demo button.

			}
		});

		m_Route3Button.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// Nothing to do for this button.  When pressed it is merely selected.
				// All of the action occurs in the Start Demo button.

			}
		});

		m_FlightDemoStartButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// determine which is the current demo and set this up as the profile to play
				if (m_Route1Button.isChecked())
					NativeInterface.setFlightSimProfile(1);
				else if (m_Route2Button.isChecked())
					NativeInterface.setFlightSimProfile(2);
				else if (m_Route3Button.isChecked())
					NativeInterface.setFlightSimProfile(3);

				synchronizeUiStateWithSim();
			}
		});

		m_FlightDemoSpeedButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// The speed cycles 1, 2, 3, 4 and back to 1, so pressing at 4x sends 1. The value
				// is sent to native and then read back by the sync, so the speed the native sim
				// reports is what the button finally shows.
				m_nDemoSpeed++;
				if (m_nDemoSpeed > 4)
					m_nDemoSpeed = 1;

				NativeInterface.setFlightSimSpeed(m_nDemoSpeed);
				synchronizeUiStateWithSim();   // synchronize the local state of the UI with the state of the native simulation
			}
		});

		m_FlightDemoStopButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// Once the native sim reports state 0, the following sync shows the start button
				// again and re-enables the three route buttons.
				NativeInterface.stopFlightSim();
				synchronizeUiStateWithSim();   // synchronize the local state of the UI with the state of the native simulation
			}
		});

		m_FlightDemoPauseButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// the native code manages states and the UI will sync with native accordingly
				// pass this command to the native code management 
				if (m_nDemoState == 1)  // paused, so resume
					NativeInterface.pauseFlightSim(false);
				else if (m_nDemoState == 2)  // running, so pause
					NativeInterface.pauseFlightSim(true);
				
				synchronizeUiStateWithSim();   // synchronize the local state of the UI with the state of the native simulation
			}
		});
		
		m_BusinessJetButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// Clicking the type that is already current returns before the notice is shown, so
				// the restart notice appears only after an actual change. Nothing in this layout
				// hides the notice again once it is visible.
				if (StateEngine.getDefaultAcType() == StateChangeListener.DefaultAcType.BusinessJet)
					return;   // if we are already at the business jet setting we have nothing more to do
				
				// Both buttons are set explicitly so the pair matches the new type before the
				// state engine is updated.
				m_BusinessJetButton.setChecked(true);
				m_AirTransportButton.setChecked(false);
				
				m_DefaultAircraftInfoText.setVisibility(TextView.VISIBLE);  // show instruction to restart the app
				
				// Only the stored default changes here. The info text tells the user it takes
				// effect after an app restart.
				StateEngine.setDefaultAcType(StateChangeListener.DefaultAcType.BusinessJet);

			}
		});

		m_AirTransportButton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if (StateEngine.getDefaultAcType() == StateChangeListener.DefaultAcType.AirTransport)
					return;   // if we are already at the air transport setting we have nothing more to do
				
				// This mirrors the Business Jet handler with the two buttons swapped.
				m_BusinessJetButton.setChecked(false);
				m_AirTransportButton.setChecked(true);
				
				m_DefaultAircraftInfoText.setVisibility(TextView.VISIBLE);  // show instruction to restart the app
				
				StateEngine.setDefaultAcType(StateChangeListener.DefaultAcType.AirTransport);
			}
		});
	}

	//
	//  This creates the selected state for a plain radio button when the graphic file was not found
	//
	private Drawable createDefaultRadioSelectedButton()
	{
		// configure the paint properties
		Paint paint = new Paint();
		// STROKE with the default stroke width of zero draws a one-pixel hairline outline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#799BEC")); 

		// create a bitmap sized based on 3.5% of the screen height and return it as a drawable
		double height = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		// The side is 3.5 percent of the screen height, truncated to whole pixels. A 1080 px
		// screen gives 37.8, so the bitmap is 37 by 37. Width and height hold the same value, so
		// their order in createBitmap has no effect. A screen under 29 px high would give 0, and
		// createBitmap does not accept a zero size.
		double width = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap((int)height, (int)width, Bitmap.Config.ARGB_8888);		

		Canvas canvas = new Canvas(bitmap); 
		canvas.drawRect(0,0, bitmap.getWidth(), bitmap.getHeight(), paint); 

		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}

	//
	//  This creates the deselected state for a plain radio button when the graphic file was not found
	//
	private Drawable createDefaultRadioDeselectedButton()
	{
		// configure the paint properties
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#799BEC")); 

		// create a bitmap sized based on 3.5% of the screen height and return it as a drawable
		double height = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		double width = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap((int)height, (int)width, Bitmap.Config.ARGB_8888);		

		Canvas canvas = new Canvas(bitmap); 
		canvas.drawRect(0,0, bitmap.getWidth(), bitmap.getHeight(), paint); 

		// The inner square is inset by a quarter of the side on each edge. For a 37 px side, 37/4
		// = 9, so it covers 9 to 28, about half the box. This filled square is the image used for
		// the checked state.
		paint.setStyle(Paint.Style.FILL);		
		paint.setColor(Color.parseColor("#00CCF2")); 
		// now draw a blue cornered rectangle inside the surrounding box
		canvas.drawRect(((bitmap.getWidth()/4)),
				((bitmap.getHeight()/4)),
				(bitmap.getWidth()-(bitmap.getWidth()/4)),
				(bitmap.getHeight()-(bitmap.getHeight()/4)), paint); 

		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}

	//
	//  This creates the deselected and disabled state for a plain radio button when the graphic file was not found
	//
	private Drawable createDefaultRadioDeselectedDisabledButton()
	{   
		// configure the paint properties
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// The disabled fallbacks use the same hairline box in gray instead of blue.
		paint.setColor(Color.parseColor("#979797")); 

		// create a bitmap sized based on 3.5% of the screen height and return it as a drawable
		double height = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		double width = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap((int)height, (int)width, Bitmap.Config.ARGB_8888);		

		Canvas canvas = new Canvas(bitmap); 
		canvas.drawRect(0,0, bitmap.getWidth(), bitmap.getHeight(), paint); 

		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}

	//
	//  This creates the selected and disabled state for a plain radio button when the graphic file was not found
	//
	private Drawable createDefaultRadioSelectedDisabledButton()
	{   
		// configure the paint properties
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#979797")); 

		// create a bitmap sized based on 3.5% of the screen height and return it as a drawable
		double height = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		double width = 0.035 * MainInitializer.getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap((int)height, (int)width, Bitmap.Config.ARGB_8888);		

		Canvas canvas = new Canvas(bitmap); 
		canvas.drawRect(0,0, bitmap.getWidth(), bitmap.getHeight(), paint); 

		// This is the same inset square as the enabled checked image, drawn in a darker gray for
		// the disabled checked state.
		paint.setStyle(Paint.Style.FILL);		
		paint.setColor(Color.parseColor("#6B6B6B")); 
		// now draw a gray cornered rectangle inside the surrounding box
		canvas.drawRect(((bitmap.getWidth()/4)),
				((bitmap.getHeight()/4)),
				(bitmap.getWidth()-(bitmap.getWidth()/4)),
				(bitmap.getHeight()-(bitmap.getHeight()/4)), paint); 

		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}

	//
	//  This creates image for separators between sections in the settings screen if the image file was missing.
	//
	private Drawable createDefaultSeparatorImage()
	{   
		// Both gradient stops are the same color, so the result is a solid fill. It has no
		// intrinsic size and takes the separator view's bounds.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF344256, 0xFF344256});
		gd.setCornerRadius(0);
		return gd; 	
	}
	
	//  This creates image for start button if the image file was missing in default state and enabled state
	private Drawable createDefaultStartButtonDefault()
	{   
		// The bitmap is 392 by 92 with an 11 px corner radius. The arrow coordinates below are
		// fixed for this size and must change if the size does.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
		gd.setCornerRadius(11); 

		Bitmap bitmap = Bitmap.createBitmap(392, 92, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmap); 
		gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		gd.draw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#5D9C0C"));

		// This is a right-pointing triangle from x 295 to 314, spanning y 30 to 69 with its tip at
		// y 49, close to the middle of the 92 px height.
		Path path = new Path();
		path.moveTo(295,30);  // the points on this path were hand determined
		path.lineTo(295,69);  // the points on this path were hand determined
		path.lineTo(314,49); // the points on this path were hand determined
		path.lineTo(295,30);  // the points on this path were hand determined

		path.close();
		canvas.drawPath(path, paint);
		
		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}
	
	//  This creates image for start button if the image file was missing in pressed state
	private Drawable createDefaultStartButtonSelected()
	{   
		// This matches the default start image with a darker gradient and arrow, and is used while
		// the button is pressed.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFA6A69B, 0xFF7F8184});
		gd.setCornerRadius(11); 

		Bitmap bitmap = Bitmap.createBitmap(392, 92, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmap); 
		gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		gd.draw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#447309"));

		Path path = new Path();
		path.moveTo(295,30);  // the points on this path were hand determined
		path.lineTo(295,69);  // the points on this path were hand determined
		path.lineTo(314,49); // the points on this path were hand determined
		path.lineTo(295,30);  // the points on this path were hand determined

		path.close();
		canvas.drawPath(path, paint);
		
		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}	
	

	//  This creates image for playing demo image if the image file was missing
	private Drawable createDefaultFlightDemoPlayingImage()
	{   
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF5F82B8, 0xFF5F82B8});
		gd.setCornerRadius(11); 

		Bitmap bitmap = Bitmap.createBitmap(392, 92, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmap); 
		gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		gd.draw(canvas);


		String title = "Demo Playing...";

		// The italic default typeface is used so this fallback needs no font file.
		Typeface myTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);

		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.setStyle (Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FFFFFF"));
		// The text size is 40 px in bitmap pixels. The bitmap is not density-scaled, so this is
		// the size before the view stretches the background.
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(myTypeface);
		// The measured bounds let the title be centered: x is 196 minus half the text width. y is
		// the text baseline, half the text height plus 40, so a 30 px tall title sits on y 55 of
		// the 92 px bitmap.
		paint.getTextBounds(title, 0, title.length(), bounds);

		// center the text horizontally in the bitmap
		canvas.drawText(title, bitmap.getWidth()/2 - bounds.width()/2, bounds.height()/2 + 40, paint);
		
		

		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}
	
	
	//  This creates image for 1x demo speed button if the image file was missing in default and enabled state
	private Drawable createDefaultSpeed1xButtonDefault()
	{   
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
		gd.setCornerRadius(11); 

		Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(bitmap); 
		gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		gd.draw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#4377AC"));

		Path path = new Path();
		// The single triangle spans x 56 to 80 of the 132 px width, roughly centered.
		path.moveTo(56,31);  // the points on this path were hand determined
		path.lineTo(56,67);  // the points on this path were hand determined
		path.lineTo(80,49); // the points on this path were hand determined
		path.lineTo(56,31);  // the points on this path were hand determined

		path.close();
		canvas.drawPath(path, paint);
		
		bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
		return new BitmapDrawable(bitmap); 
	}
	
	//  This creates image for 1x demo speed button if the image file was missing in selected state
			private Drawable createDefaultSpeed1xButtonSelected()
			{   
				// The selected variants replace the gray gradient with a blue one and draw the
				// glyph in white.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				Path path = new Path();
				path.moveTo(56,31);  // the points on this path were hand determined
				path.lineTo(56,67);  // the points on this path were hand determined
				path.lineTo(80,49); // the points on this path were hand determined
				path.lineTo(56,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for 2x demo speed button if the image file was missing in default and enabled state
			private Drawable createDefaultSpeed2xButtonDefault()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4377AC"));

				Path path = new Path();
				// Two triangles share one path. Each ends with a line back to its start point, so
				// each is closed even though close() applies only to the last subpath.
				path.moveTo(49,31);  // the points on this path were hand determined
				path.lineTo(49,67);  // the points on this path were hand determined
				path.lineTo(67,49); // the points on this path were hand determined
				path.lineTo(49,31);  // the points on this path were hand determined
				
				path.moveTo(73,31);  // the points on this path were hand determined
				path.lineTo(73,67);  // the points on this path were hand determined
				path.lineTo(91,49); // the points on this path were hand determined
				path.lineTo(73,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for 2x demo speed button if the image file was missing in selected state
			private Drawable createDefaultSpeed2xButtonSelected()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				Path path = new Path();
				path.moveTo(49,31);  // the points on this path were hand determined
				path.lineTo(49,67);  // the points on this path were hand determined
				path.lineTo(67,49); // the points on this path were hand determined
				path.lineTo(49,31);  // the points on this path were hand determined
				
				path.moveTo(73,31);  // the points on this path were hand determined
				path.lineTo(73,67);  // the points on this path were hand determined
				path.lineTo(91,49); // the points on this path were hand determined
				path.lineTo(73,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			
			//  This creates image for 3x demo speed button if the image file was missing in default and enabled state
			private Drawable createDefaultSpeed3xButtonDefault()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4377AC"));

				Path path = new Path();
				// Three triangles start at x 33, 58 and 84, each about 17 px wide.
				path.moveTo(33,31);  // the points on this path were hand determined
				path.lineTo(33,67);  // the points on this path were hand determined
				path.lineTo(51,49); // the points on this path were hand determined
				path.lineTo(33,31);  // the points on this path were hand determined
				
				path.moveTo(58,31);  // the points on this path were hand determined
				path.lineTo(58,67);  // the points on this path were hand determined
				path.lineTo(76,49); // the points on this path were hand determined
				path.lineTo(58,31);  // the points on this path were hand determined
				
				path.moveTo(84,31);  // the points on this path were hand determined
				path.lineTo(84,67);  // the points on this path were hand determined
				path.lineTo(100,49); // the points on this path were hand determined
				path.lineTo(84,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for 3x demo speed button if the image file was missing in selected state
			private Drawable createDefaultSpeed3xButtonSelected()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				Path path = new Path();
				path.moveTo(33,31);  // the points on this path were hand determined
				path.lineTo(33,67);  // the points on this path were hand determined
				path.lineTo(51,49); // the points on this path were hand determined
				path.lineTo(33,31);  // the points on this path were hand determined
				
				path.moveTo(58,31);  // the points on this path were hand determined
				path.lineTo(58,67);  // the points on this path were hand determined
				path.lineTo(76,49); // the points on this path were hand determined
				path.lineTo(58,31);  // the points on this path were hand determined
				
				path.moveTo(84,31);  // the points on this path were hand determined
				path.lineTo(84,67);  // the points on this path were hand determined
				path.lineTo(100,49); // the points on this path were hand determined
				path.lineTo(84,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for 4x demo speed button if the image file was missing in default and enabled state
			private Drawable createDefaultSpeed4xButtonDefault()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4377AC"));

				Path path = new Path();
				// Four triangles start at x 25, 48, 71 and 94, each 16 px wide, spread across the
				// 132 px width.
				path.moveTo(25,31);  // the points on this path were hand determined
				path.lineTo(25,67);  // the points on this path were hand determined
				path.lineTo(41,49); // the points on this path were hand determined
				path.lineTo(25,31);  // the points on this path were hand determined
				
				path.moveTo(48,31);  // the points on this path were hand determined
				path.lineTo(48,67);  // the points on this path were hand determined
				path.lineTo(64,49); // the points on this path were hand determined
				path.lineTo(48,31);  // the points on this path were hand determined
				
				path.moveTo(71,31);  // the points on this path were hand determined
				path.lineTo(71,67);  // the points on this path were hand determined
				path.lineTo(87,49); // the points on this path were hand determined
				path.lineTo(71,31);  // the points on this path were hand determined
				
				path.moveTo(94,31);  // the points on this path were hand determined
				path.lineTo(94,67);  // the points on this path were hand determined
				path.lineTo(110,49); // the points on this path were hand determined
				path.lineTo(94,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for 4x demo speed button if the image file was missing in selected state
			private Drawable createDefaultSpeed4xButtonSelected()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(132, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				Path path = new Path();
				path.moveTo(25,31);  // the points on this path were hand determined
				path.lineTo(25,67);  // the points on this path were hand determined
				path.lineTo(41,49); // the points on this path were hand determined
				path.lineTo(25,31);  // the points on this path were hand determined
				
				path.moveTo(48,31);  // the points on this path were hand determined
				path.lineTo(48,67);  // the points on this path were hand determined
				path.lineTo(64,49); // the points on this path were hand determined
				path.lineTo(48,31);  // the points on this path were hand determined
				
				path.moveTo(71,31);  // the points on this path were hand determined
				path.lineTo(71,67);  // the points on this path were hand determined
				path.lineTo(87,49); // the points on this path were hand determined
				path.lineTo(71,31);  // the points on this path were hand determined
				
				path.moveTo(94,31);  // the points on this path were hand determined
				path.lineTo(94,67);  // the points on this path were hand determined
				path.lineTo(110,49); // the points on this path were hand determined
				path.lineTo(94,31);  // the points on this path were hand determined

				path.close();
				canvas.drawPath(path, paint);
				
				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for  demo stop button if the image file was missing in default and enabled state
			private Drawable createDefaultStopButtonDefault()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4377AC"));

				// This is a square block from (29, 31) to (64, 64) inside the 92 by 92 bitmap.
				canvas.drawRect (29, 31, 64, 64, paint);

				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for  stop button if the image file was missing in selected state
			private Drawable createDefaultStopButtonSelected()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				// The stop glyph keeps the same square in white on the blue pressed background.
				canvas.drawRect (29, 31, 64, 64, paint);

				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for  pause button if the image file was missing in default and enabled state
			private Drawable createDefaultPauseButtonDefault()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFDEDECF, 0xFFAAACB0});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#4377AC"));

				// These are two bars, each 9 px wide, at x 33 to 42 and 52 to 61, both spanning y
				// 31 to 64.
				canvas.drawRect (33, 31, 42, 64, paint);
				canvas.drawRect (52, 31, 61, 64, paint);

				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
			
			//  This creates image for  pause button if the image file was missing in selected state
			private Drawable createDefaultPauseButtonSelected()
			{   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3871AF, 0xFF3D8ADE});
				gd.setCornerRadius(11); 

				Bitmap bitmap = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);		
				Canvas canvas = new Canvas(bitmap); 
				gd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gd.draw(canvas);

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(Color.parseColor("#FFFFFF"));

				// The pause bars keep the same positions in white on the blue background. This
				// image also shows for the checked (paused) state.
				canvas.drawRect (33, 31, 42, 64, paint);
				canvas.drawRect (52, 31, 61, 64, paint);

				bitmap.setDensity(Bitmap.DENSITY_NONE); // do not scale this bitmap as it is already exact size
				return new BitmapDrawable(bitmap); 
			}
}
