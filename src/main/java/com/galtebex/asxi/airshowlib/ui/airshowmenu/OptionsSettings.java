/*
 * Builds and runs a scrollable settings panel for clock format, measurement units, menu side,
 * ticker visibility, ticker speed and a map key toggle. Construction reads the current values from
 * StateEngine into the selection fields. It then inflates a left-to-right or right-to-left layout,
 * sizes and styles the rows from CssParser boxes and fonts for the current language, binds the
 * widgets to fields, attaches click handlers and paints each group's loaded state without writing
 * anything back. After that, each click changes one selection field and calls the matching
 * buttonSelectFor method, which repaints the checkboxes or buttons and pushes the new value to
 * StateEngine. Tab navigation is driven from outside through AirshowMenu.GetTabNavState():
 * highlight images are shown or hidden, the scroll view is moved to reveal them, and Enter becomes
 * a performClick on the matching control.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.lang.ref.WeakReference;

/**
 * A RelativeLayout subclass whose visible content is inflated into the parent passed to the
 * constructor. All user choices live in the selection fields below and are mirrored to StateEngine
 * only when the user changes them, never during the first paint.
 */
public class OptionsSettings extends RelativeLayout {

    private static final int TIME_FORMAT_12       = 0;    //time is displayed in 12 hour (AM/PM) format
    private static final int TIME_FORMAT_24       = 1;    //time is displayed in 24 hour format
    private static final int UNITS_METRIC         = 0;    //units are displayed in metric
    private static final int UNITS_IMPERIAL       = 1;    //units are displayed in imperial
    private static final int UNITS_NAUTICAL       = 2;    //units are displayed in nautical
    private static final int MENU_POSITION_LEFT   = 0;    //Menu is on the left
    private static final int MENU_POSITION_RIGHT  = 1;    //Menu is on the right

    /**
     * Ticker row choices. When buttonSelectForTicker writes the setting, TICKER_MIN pairs with
     * TickerVisibility.Minimized and TICKER_MAX with TickerVisibility.Maximized; they are
     * selection indexes, not sizes.
     */
    private static final int TICKER_MIN = 0;
    private static final int TICKER_MAX = 1;

    /**
     * Context used for every Util.getBitmapDrawableFile call that supplies checkbox, button,
     * separator and highlight drawables.
     */
    private Context mContext;

    // MapKey Button Selection that is seen when a person clicks on the 'MapKey' button
    private boolean mMapKeySelected = false;

    // TimeFormat Button Selection that is seen when a person clicks on the 'Time' button
    private int mTimeFormat12Selected = TIME_FORMAT_24;

    // Units Button Selection that is seen when a person clicks on the 'Units' button
    private int mSelectedUnits = UNITS_METRIC;

    // MenuPositions Button Selection that is seen when a person clicks on the 'MenuPositions' button
    private int mSelectedMenuPosition = MENU_POSITION_LEFT;

    // Ticker Button Selection that is seen when a person clicks on the 'Ticker' button
    private int mSelectedTicker = TICKER_MIN;

    /**
     * Result of View.inflate in initLayout. With a non-null parent, View.inflate attaches the
     * layout to that parent and returns the parent itself, so this field then refers to aParent.
     * All findViewById lookups and the bottom-margin changes in buttonSelectForTicker act on that
     * view's tree and its layout params.
     */
    private View mView;

    /**
     * Ticker speed slider bound in setUIVariables; clearTabNavHighlight and restoreTabNavHighlight
     * switch its thumb highlight, and changeTickerSpeed moves it from outside the touch path.
     */
    private CustomSliderView mTickerSpeedSlider;
    /**
     * Current ticker speed, seeded from StateEngine.getTickerSpeed(). It sets the slider's start
     * position and is the value isDemoOk compares with TickerSpeed.Slow.
     */
    private StateChangeListener.TickerSpeed mTickerSpeed = StateChangeListener.TickerSpeed.Default;
    /**
     * False when the ticker is scripted or the device is too small for a ticker. When false,
     * repositionItems makes the speed views INVISIBLE and attaches no slider listener,
     * changeTickerSpeed returns early and the speed tab-nav state shows no highlight.
     */
    private boolean mShowTickerSpeed = true;

    /**
     * One highlight image per tab-navigable control. setUIVariables ties each one to the scroll
     * view and to the control it marks, and repositionItems gives it an image and its CSS
     * rectangle and starts it INVISIBLE. restoreTabNavHighlight shows the one that matches the
     * current tab-nav state.
     */
    private RelativeLocationImageView m12HourTabNavHighlight;
    private RelativeLocationImageView m24HourTabNavHighlight;
    private RelativeLocationImageView mMetricTabNavHighlight;
    private RelativeLocationImageView mImperialTabNavHighlight;
    private RelativeLocationImageView mNauticalTabNavHighlight;
    private RelativeLocationImageView mMenuLeftTabNavHighlight;
    private RelativeLocationImageView mMenuRightTabNavHighlight;
    private RelativeLocationImageView mTickerHideTabNavHighlight;
    private RelativeLocationImageView mTickerShowTabNavHighlight;
    private RelativeLocationImageView mMapKeyTabNavHighlight;

    /**
     * Clickable rows that wrap each checkbox image and its label. The click listeners are on these
     * rows, not on the images, and TabNavInputEnter clicks these same rows. They stay null until
     * setUIVariables runs.
     */
    LinearLayout m12HourLL         = null;
    LinearLayout m24HourLL         = null;
    LinearLayout mMetricLL         = null;
    LinearLayout mImperialLL       = null;
    LinearLayout mNauticalLL       = null;
    LinearLayout mTickerMinLL      = null;
    LinearLayout mTickerMaxLL      = null;

    /**
     * Checkbox images that display the filled or default state. The menu-position and map-key
     * controls are TextViews because they carry their own label text on a background drawable.
     */
    ImageView m12Hour             = null;
    ImageView m24Hour             = null;
    ImageView mMetric             = null;
    ImageView mImperial           = null;
    ImageView mNautical           = null;
    ImageView mTickerMin          = null;
    ImageView mTickerMax          = null;
    TextView  mLeft               = null;
    TextView  mRight              = null;
    TextView  mMapKey             = null;

    /**
     * Style source taken from AirshowMenu.getParser(); every box and font lookup in
     * repositionItems goes through it with mLang as the language key.
     */
    private CssParser mCSS = null;
    /**
     * Two-letter language code read once in the constructor and used as the key for every CSS
     * lookup in repositionItems.
     */
    private String    mLang = null;

    /**
     * Scroll container for the panel. The slider touch listener switches its scrolling off while
     * the thumb is held, and ScrollToViewIfNecessary moves it to reveal highlighted items.
     */
    private LockableScrollView mScrollView = null;

    /**
     * Builds the whole panel at once. loadInitialSettings must run before initLayout, because
     * repositionItems reads mShowTickerSpeed and mTickerSpeed, and the buttonSelectFor calls paint
     * from the selection fields it fills.
     */
    public OptionsSettings( Context aContext, ViewGroup aParent )
    {
        super( aContext );

        mContext = aContext;
        // The parser comes from AirshowMenu, so one must already exist there when this panel is
        // created; repositionItems uses it directly.
        mCSS = AirshowMenu.getParser();
        mLang = LanguageUtilities.getLanguageTwoLett();

        loadInitialSettings();
        initLayout( aContext, aParent );
    }

    /**
     * Translates StateEngine's stored values into this panel's own constants. It only sets fields;
     * nothing is painted and nothing is written back.
     */
    private void loadInitialSettings() {
        // A stored clock value of 0 means 24-hour, and any other value selects 12-hour.
        // buttonSelectForTimeFormat writes 1 for 12-hour and 0 for 24-hour, so a stored 2, for
        // example, shows as 12-hour until the user picks again.
        if ( StateEngine.getClockUnitsSetting() == 0 ) {
            mTimeFormat12Selected = TIME_FORMAT_24;
        } else {
            mTimeFormat12Selected = TIME_FORMAT_12;
        }

        // Stored units map as follows: 0 to imperial, 3 to nautical, and anything else, such as 1
        // or 2, to metric. buttonSelectForUnits writes back 0, 3 and 1 for these choices, so a
        // stored 1 reads as metric and is written back as 1.
        switch ( StateEngine.getUnitsSetting() ) {
            case 0:
                mSelectedUnits = UNITS_IMPERIAL;
                break;
            case 3:
                mSelectedUnits = UNITS_NAUTICAL;
                break;
            default:
                mSelectedUnits = UNITS_METRIC;
                break;
        }

        if ( StateEngine.isMenuOnRight() ) {
            mSelectedMenuPosition = MENU_POSITION_RIGHT;
        } else {
            mSelectedMenuPosition = MENU_POSITION_LEFT;
        }

        // The ticker counts as shown if the saved visibility is Maximized or the ticker UI element
        // is currently active. An active ticker therefore selects Max even when the saved setting
        // is not Maximized.
        if ( StateChangeListener.TickerVisibility.Maximized == StateEngine.getTickerVisibilitySetting() ||
                StateEngine.isUIElementActive( StateChangeListener.UIElements.Ticker )) {
            mSelectedTicker = TICKER_MAX;
        } else {
            mSelectedTicker = TICKER_MIN;
        }

        // Initial slider position; repositionItems passes its numeric value to setScaledValue.
        mTickerSpeed = StateEngine.getTickerSpeed();

        // Speed controls are offered only for a non-scripted ticker on a device large enough for a
        // ticker.
        mShowTickerSpeed = !SystemUtilities.isScriptedTicker() && MainInitializer.deviceLargeEnoughForTicker();
    }

    /**
     * Creates the widget tree and puts it into its starting state, and the order matters.
     * repositionItems styles views straight from mView. setUIVariables must then fill the fields
     * that addEventListeners and the buttonSelectFor calls dereference. The visibility rules at
     * the end also use those fields, for example m12HourLL and mLeft.
     */
    private void initLayout( Context aContext, ViewGroup aParent )
    {
        // Add the local new View, pass in the Parent library.
        boolean bRtol = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft();

        // A separate right-to-left layout is used only on mobile builds with a right-to-left
        // language. The same test is repeated in repositionItems to mirror paddings.
        int layout = bRtol ? R.layout.am_content_settings_rtl : R.layout.am_content_settings;
        mView = View.inflate( aContext, layout, aParent );
        // repositionItems sets every checkbox to the default image. The buttonSelectFor calls that
        // follow then fill the selected ones, so they must run after it.
        repositionItems();

        // Find all UI elements
        setUIVariables();

        // Add event Listeners
        addEventListeners( mView );

        // Update the 'time format' buttons
        buttonSelectForTimeFormat( true );

        // Update the 'unit' buttons
        buttonSelectForUnits( true );

        // Update the 'ticker' buttons
        buttonSelectForTicker( true );

        // Update menu position buttons.
        buttonSelectForMenuPosition( true );

        // Update Map Key button
        buttonSelectForMapKey( true );

        // When HardwareCapabilities.isDeltaGogo() is true, the whole menu-position group is
        // removed with GONE so its space collapses, and each lookup is checked for null before
        // use. The loaded menu position still exists, and isDemoOk does not test it on this
        // hardware.
        if(HardwareCapabilities.isDeltaGogo()) {
            View v = mView.findViewById(R.id.label_menuposition);
            if (v != null)
                v.setVisibility(View.GONE);

            v=mView.findViewById(R.id.radiogroup_menuposition);
            if (v != null)
                v.setVisibility(View.GONE);

            v=mView.findViewById(R.id.radio_menuleft_button);
            if (v != null)
                v.setVisibility(View.GONE);

            v=mView.findViewById(R.id.radio_menuright_button);
            if (v != null)
                v.setVisibility(View.GONE);

            v=mView.findViewById(R.id.imageview_delineator_menuposition);
            if (v != null)
                v.setVisibility(View.GONE);
        }

        // On an ICS server the time-format and units rows, their groups, labels and separators are
        // removed. The fields still hold the values loaded from StateEngine, and the ICS branch of
        // isDemoOk does not check them.
        if( NativeInterface.getIsICSServer() ){
            m12HourLL.setVisibility( View.GONE );
            m24HourLL.setVisibility( View.GONE );
            mMetricLL.setVisibility( View.GONE );
            mImperialLL.setVisibility( View.GONE );
            mNauticalLL.setVisibility( View.GONE );
            mView.findViewById(R.id.radiogroup_timeformat ).setVisibility( View.GONE );
            mView.findViewById(R.id.radiogroup_units ).setVisibility( View.GONE );
            mView.findViewById(R.id.radiogroup_units_first_row ).setVisibility( View.GONE );
            mView.findViewById( R.id.label_timeformat ).setVisibility( View.GONE );
            mView.findViewById( R.id.label_units ).setVisibility( View.GONE );
            mView.findViewById( R.id.imageview_delineator_time ).setVisibility( View.GONE );
            mView.findViewById( R.id.imageview_delineator_units ).setVisibility( View.GONE );
        }

        // With a display cutout, the left and right buttons, their label and their separator are
        // hidden, but the radio group container is not. isDemoOk then accepts either menu
        // position.
        if( MainApp.getActivity().hasDisplayCutout() ) {
            mLeft.setVisibility( View.GONE );
            mRight.setVisibility( View.GONE );
            mView.findViewById( R.id.label_menuposition ).setVisibility( View.GONE );
            mView.findViewById( R.id.imageview_delineator_menuposition ).setVisibility( View.GONE );
        }

        // Devices too small for a ticker lose the ticker visibility group. mShowTickerSpeed is
        // also false on such devices, so repositionItems has already made the speed controls
        // INVISIBLE.
        if( !MainInitializer.deviceLargeEnoughForTicker() ) {
            mView.findViewById( R.id.radiogroup_showticker ).setVisibility( View.GONE );
            mView.findViewById( R.id.label_showticker ).setVisibility( View.GONE );
            mView.findViewById( R.id.imageview_delineator_showticker ).setVisibility( View.GONE );
        }
    }

    /**
     * Looks up and casts every control the handlers and the tab navigation use. It then links each
     * tab-nav highlight to the scroll view and to the control it sits over. Each highlight id must
     * exist in the inflated layout, because its setParentView call is made without a null check.
     */
    private void setUIVariables() {
        m12HourLL         = (LinearLayout)mView.findViewById( R.id.radio_timeformat12 );
        m24HourLL         = (LinearLayout)mView.findViewById( R.id.radio_timeformat24 );
        mMetricLL         = (LinearLayout)mView.findViewById( R.id.radio_metric );
        mImperialLL       = (LinearLayout)mView.findViewById( R.id.radio_imperial );
        mNauticalLL       = (LinearLayout)mView.findViewById( R.id.radio_nautical );
        mTickerMinLL      = (LinearLayout)mView.findViewById( R.id.radio_showticker_min );
        mTickerMaxLL      = (LinearLayout)mView.findViewById( R.id.radio_showticker_max );

        m12Hour           = (ImageView)mView.findViewById( R.id.radio_12hr_image );
        m24Hour           = (ImageView)mView.findViewById( R.id.radio_24hr_image );
        mMetric           = (ImageView)mView.findViewById( R.id.radio_metric_image );
        mImperial         = (ImageView)mView.findViewById( R.id.radio_imperial_image );
        mNautical         = (ImageView)mView.findViewById( R.id.radio_nautical_image );
        mTickerMin        = (ImageView)mView.findViewById( R.id.radio_min_image );
        mTickerMax        = (ImageView)mView.findViewById( R.id.radio_max_image );

        mLeft             = (TextView)mView.findViewById( R.id.radio_menuleft_button );
        mRight            = (TextView)mView.findViewById( R.id.radio_menuright_button );
        mMapKey           = (TextView)mView.findViewById( R.id.btn_map_key );

        // Same view that repositionItems styles as the slider. It is kept here so that
        // clearTabNavHighlight, restoreTabNavHighlight and changeTickerSpeed can reach it.
        mTickerSpeedSlider = (CustomSliderView)mView.findViewById( R.id.customslider_ticker_speed );

        // The cast to LockableScrollView gives access to setScrollable. repositionItems looked up
        // the same id as a plain ScrollView only to set its width.
        mScrollView = (LockableScrollView)mView.findViewById(R.id.scroll_view);

        // Each highlight gets the scroll view as its parent view and a checkbox image or button as
        // its relative view. Its rectangle was already passed to setRectangle in repositionItems,
        // which runs earlier.
        m12HourTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_timeformat12_tabnav_highlight );
        m12HourTabNavHighlight.setParentView(mScrollView);
        m12HourTabNavHighlight.setRelativeView(m12Hour);
        m24HourTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_timeformat24_tabnav_highlight );
        m24HourTabNavHighlight.setParentView(mScrollView);
        m24HourTabNavHighlight.setRelativeView(m24Hour);
        mMetricTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_metric_tabnav_highlight );
        mMetricTabNavHighlight.setParentView(mScrollView);
        mMetricTabNavHighlight.setRelativeView(mMetric);
        mImperialTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_imperial_tabnav_highlight );
        mImperialTabNavHighlight.setParentView(mScrollView);
        mImperialTabNavHighlight.setRelativeView(mImperial);
        mNauticalTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_nautical_tabnav_highlight );
        mNauticalTabNavHighlight.setParentView(mScrollView);
        mNauticalTabNavHighlight.setRelativeView(mNautical);
        mMenuLeftTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_menuleft_tabnav_highlight );
        mMenuLeftTabNavHighlight.setParentView(mScrollView);
        mMenuLeftTabNavHighlight.setRelativeView(mLeft);
        mMenuRightTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_menuright_tabnav_highlight );
        mMenuRightTabNavHighlight.setParentView(mScrollView);
        mMenuRightTabNavHighlight.setRelativeView(mRight);
        mTickerHideTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_hideticker_tabnav_highlight );
        mTickerHideTabNavHighlight.setParentView(mScrollView);
        mTickerHideTabNavHighlight.setRelativeView(mTickerMin);
        mTickerShowTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.radio_showticker_tabnav_highlight );
        mTickerShowTabNavHighlight.setParentView(mScrollView);
        mTickerShowTabNavHighlight.setRelativeView(mTickerMax);
        mMapKeyTabNavHighlight=(RelativeLocationImageView)mView.findViewById( R.id.btn_mapkey_tabnav_highlight );
        mMapKeyTabNavHighlight.setParentView(mScrollView);
        mMapKeyTabNavHighlight.setRelativeView(mMapKey);
    }

     /**
     * Adds event listeners for each UI element contained within the main Settings screen
     */
    private void addEventListeners( View aView )
    {

        /*
         ****************************************************************************************************************************
         * TIME FORMAT UI
         ****************************************************************************************************************************
         */

        m12HourLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // Every selection handler first reports the tap through StateEngine.onTouch(true),
                // even when the tapped option is already selected.
                StateEngine.onTouch( true );

                // Tapping the current choice again changes and writes nothing. Only a real change
                // repaints and stores the value through buttonSelectForTimeFormat(false).
                if ( mTimeFormat12Selected != TIME_FORMAT_12 ) {
                    mTimeFormat12Selected = TIME_FORMAT_12;
                    buttonSelectForTimeFormat( false );
                }
            }
        } );

        m24HourLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // Mirror of the 12-hour handler. Passing false to buttonSelectForTimeFormat makes
                // it store clock setting 0.
                if ( mTimeFormat12Selected != TIME_FORMAT_24 ) {
                    mTimeFormat12Selected = TIME_FORMAT_24;
                    buttonSelectForTimeFormat( false );
                }
            }
        } );

        /*
         ****************************************************************************************************************************
         * UNITS UI
         ****************************************************************************************************************************
         */

        mMetricLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // The three units handlers share one pattern: update mSelectedUnits, then call
                // buttonSelectForUnits(false). That call repaints all three boxes and stores the
                // matching StateEngine code, which is 1 for metric.
                if ( mSelectedUnits != UNITS_METRIC ) {
                    mSelectedUnits = UNITS_METRIC;
                    buttonSelectForUnits( false );
                }
            }
        } );

        mImperialLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // Imperial is stored as units code 0 by buttonSelectForUnits.
                if ( mSelectedUnits != UNITS_IMPERIAL ) {
                    mSelectedUnits = UNITS_IMPERIAL;
                    buttonSelectForUnits( false );
                }
            }
        } );

        mNauticalLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // Nautical is stored as units code 3 by buttonSelectForUnits.
                if ( mSelectedUnits != UNITS_NAUTICAL ) {
                    mSelectedUnits = UNITS_NAUTICAL;
                    buttonSelectForUnits( false );
                }
            }
        } );



        mTickerMinLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // Choosing Min asks StateEngine to minimise the ticker through
                // buttonSelectForTicker(false). The panel's bottom margin changes only if that
                // request returns true.
                if ( mSelectedTicker != TICKER_MIN ) {
                    mSelectedTicker = TICKER_MIN;
                    buttonSelectForTicker( false );
                }
            }
        } );

        mTickerMaxLL.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // Choosing Max requests TickerVisibility.Maximized through
                // buttonSelectForTicker(false).
                if ( mSelectedTicker != TICKER_MAX ) {
                    mSelectedTicker = TICKER_MAX;
                    buttonSelectForTicker( false );
                }
            }
        } );

        /*
         ****************************************************************************************************************************
         * MENUPOSITIONS UI
         ****************************************************************************************************************************
         */
        mLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // A left choice stores setMenuOnRight(false) through buttonSelectForMenuPosition.
                if ( mSelectedMenuPosition != MENU_POSITION_LEFT ) {
                    mSelectedMenuPosition = MENU_POSITION_LEFT;
                    buttonSelectForMenuPosition( false );
                }
            }
        } );

        mRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                StateEngine.onTouch( true );

                // A right choice stores setMenuOnRight(true) through buttonSelectForMenuPosition.
                if ( mSelectedMenuPosition != MENU_POSITION_RIGHT ) {
                    mSelectedMenuPosition = MENU_POSITION_RIGHT;
                    buttonSelectForMenuPosition( false );
                }
            }
        } );

        // The map key button gets a listener only when AirshowMenu reports it enabled. Otherwise a
        // tap on it, or a performClick from TabNavInputEnter, runs no handler.
        if(AirshowMenu.isMapKeyBtnEnabled()) {
            mMapKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler toggles instead of selecting and does not call
                    // StateEngine.onTouch. Each tap flips the state, and buttonSelectForMapKey
                    // passes the new value to AirshowMenu.mapKey.
                    mMapKeySelected = !mMapKeySelected;
                    buttonSelectForMapKey(false);
                }
            });
        }
    }

    /**
     * Updates the format for each corresponding button for the given 'time format' that is selected
     *
     * @param aInit - True when the panel is first created; False for all other cases
     */
    private void buttonSelectForTimeFormat( boolean aInit )
    {
        if ( mTimeFormat12Selected == TIME_FORMAT_12 ) {
            // Exactly one box of the pair shows the filled image. Standalone builds put the state
            // in the view background; other builds replace the image content that repositionItems
            // set to the default checkbox.
            if(MainInitializer.IsStandalone()) {
                m12Hour.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                m24Hour.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            } else {
                m12Hour.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                m24Hour.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            }

            // On the first paint aInit is true, so the loaded value is only displayed and
            // StateEngine receives nothing during construction.
            if ( !aInit )
            {
                // 1 is the 12-hour code; loadInitialSettings reads any non-zero value back as
                // 12-hour.
                StateEngine.setClockUnitsSetting(1);
            }
        }
        else {              // Else, we must want 24 hour format selected
            if(MainInitializer.IsStandalone()) {
                m12Hour.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                m24Hour.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            } else {
                m12Hour.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                m24Hour.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            }

            if ( !aInit )
            {
                // 0 is the 24-hour code, the only value loadInitialSettings reads back as 24-hour.
                StateEngine.setClockUnitsSetting(0);
            }
        }
    }

    /**
     * Updates the format for each corresponding button for the given 'units' that is selected
     *
     * @param aInit - True when the panel is first created; False for all other cases
     */
    private void buttonSelectForUnits( boolean aInit )
    {
        // Nautical is tested first, then imperial. Any other value, including one outside the
        // three constants, paints metric and stores 1.
        if( UNITS_NAUTICAL == mSelectedUnits ) {
            if(MainInitializer.IsStandalone()) {
                mMetric.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mImperial.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mNautical.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            } else {
                mMetric.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mImperial.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mNautical.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            }

            if ( !aInit )
            {
                // Units code 3 is the one value loadInitialSettings maps back to nautical.
                StateEngine.setUnitsSetting(3);
            }
        } else if( UNITS_IMPERIAL == mSelectedUnits ) {
            if(MainInitializer.IsStandalone()) {
                mMetric.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mImperial.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mNautical.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            } else {
                mMetric.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mImperial.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mNautical.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            }

            if ( !aInit )
            {
                // Units code 0 maps back to imperial in loadInitialSettings.
                StateEngine.setUnitsSetting(0);
            }
        }
        else {              // Else, we must want metric selected
            if(MainInitializer.IsStandalone()) {
                mMetric.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mImperial.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mNautical.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            } else {
                mMetric.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mImperial.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mNautical.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            }

            if ( !aInit )
            {
                // Code 1 falls into the default branch of loadInitialSettings, so it reads back as
                // metric.
                StateEngine.setUnitsSetting(1);
            }
        }
    }

    /**
     * Updates the format for each corresponding button for the given 'menu position' that is selected
     *
     * @param aInit - True when the panel is first created; False for all other cases
     */
    private void buttonSelectForMenuPosition( boolean aInit )
    {
        // Both controls are TextViews, so the state goes into the background drawable whatever
        // IsStandalone returns. The chosen side gets its _selected image and the other side its
        // _default image.
        if ( mSelectedMenuPosition == MENU_POSITION_RIGHT ) {
            mRight.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_right_selected.png" ) ) );
            mLeft.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_left_default.png" ) ) );

            if ( !aInit )
            {
                // Stored only on a user change; the first paint just mirrors what
                // StateEngine.isMenuOnRight() returned.
                StateEngine.setMenuOnRight( true );
            }
        }
        else {              // Else, we must want left selected
            mRight.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_right_default.png" ) ) );
            mLeft.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_left_selected.png" ) ) );

            if ( !aInit )
            {
                StateEngine.setMenuOnRight( false );
            }
        }
    }

    /**
     * Paints the Min and Max checkboxes and requests a ticker visibility from StateEngine. When
     * the request returns true after a user change, it sets the bottom margin of mView's layout
     * params. The margin height comes from the CSS box Settings_End_Padding_No_Ticker, with
     * Settings_End_Padding as the fallback when that box is missing; both branches use the same
     * pair. initLayout calls it once with true to show the loaded state.
     */
    private void buttonSelectForTicker( boolean aInit )
    {
        if ( mSelectedTicker == TICKER_MIN ) {
            if(MainInitializer.IsStandalone()) {
                mTickerMin.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mTickerMax.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            } else {
                mTickerMin.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
                mTickerMax.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
            }


            if ( !aInit )
            {
            	// The margin is changed only when setTickerVisibilitySetting returns true; a false
            	// result leaves the layout unchanged.
            	if(StateEngine.setTickerVisibilitySetting( StateChangeListener.TickerVisibility.Minimized ) == true) {
	            	// The language is read fresh here rather than taken from mLang. The No_Ticker
	            	// box is preferred and the plain end-padding box is the fallback when
	            	// getBoxInfo returns null.
	            	Rectangle RectTemp = AirshowMenu.getParser().getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "Settings_End_Padding_No_Ticker");
		            if (RectTemp == null) {
		                RectTemp = AirshowMenu.getParser().getBoxInfo( LanguageUtilities.getLanguageTwoLett(), "Settings_End_Padding");
		            }
		    		// mView's layout params are cast to RelativeLayout.LayoutParams, so the
		    		// inflated view must sit in a RelativeLayout. The bottom margin becomes the
		    		// box height; a box 40 pixels high gives a 40 pixel margin.
		    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
	    			layoutParams.bottomMargin = RectTemp.getHeight();
	    			mView.setLayoutParams(layoutParams);
            	}
            }
        }
        else {
            if(MainInitializer.IsStandalone()) {
                mTickerMin.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mTickerMax.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            } else {
                mTickerMin.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
                mTickerMax.setImageDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png")));
            }
            // Unlike the Min branch, the Maximized request is made on every call, including the
            // first paint with aInit true. Only the margin update waits for a user change.
            boolean setting = StateEngine.setTickerVisibilitySetting( StateChangeListener.TickerVisibility.Maximized );
            
            // Both a true result from the visibility request and a user change are needed before
            // the margin is reset.
            if(setting == true && !aInit ) {
	            Rectangle RectTemp = AirshowMenu.getParser().getBoxInfo( LanguageUtilities.getLanguageTwoLett(), "Settings_End_Padding_No_Ticker" );
	            if (RectTemp == null) {
	                RectTemp = AirshowMenu.getParser().getBoxInfo( LanguageUtilities.getLanguageTwoLett(), "Settings_End_Padding" );
	            }
            	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        		layoutParams.bottomMargin = RectTemp.getHeight();
        		mView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Updates the format for each corresponding button for whether the 'map key' is selected
     *
     * @param aInit - True when the panel is first created; False for all other cases
     */
    private void buttonSelectForMapKey(boolean aInit) {

        // Does nothing when the map key button is disabled. aInit is not tested here, so the first
        // call from initLayout also passes the current state, false at construction, to
        // AirshowMenu.mapKey.
        if (AirshowMenu.isMapKeyBtnEnabled()) {
            if (mMapKeySelected) {
                mMapKey.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_map_key_selected.png")));
            } else {
                mMapKey.setBackgroundDrawable(Util.getBitmapDrawableFile(mContext, AirshowMenu.buildResourcePath("btn_map_key.png")));
            }

            // The selection goes to AirshowMenu first. MainApp.restoreZOrder(false) then runs on
            // every repaint, including the first one.
            AirshowMenu.mapKey(mMapKeySelected);
            MainApp.getMainApp().restoreZOrder(false);
        }

    }

    /**
     * Applies per-language CSS geometry, fonts and localized text to the panel, group by group in
     * on-screen order: label, radio group, each option's image and text, then a separator. Widths,
     * heights and insets come from CssParser boxes, and font sizes are set in raw pixels. Texts
     * come from NativeInterface.getInfoSpelling, with the enum name as fallback. Speed controls
     * are sized but made INVISIBLE when mShowTickerSpeed is false, and the tab-nav highlights
     * listed at the end start INVISIBLE.
     */
    private void repositionItems() {

        // Same right-to-left test as in initLayout; it decides which side each left inset goes to.
        boolean bRtol = MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft();

        /**
         * Settings Base Box
         */
        Rectangle RectTemp = mCSS.getBoxInfo( mLang, "Settings_Base" );

        // The scroll view's width, taken from the Settings_Base box, sets the panel's width.
        ScrollView scroll = (ScrollView)mView.findViewById( R.id.scroll_view );

        ViewGroup.LayoutParams layoutParams = scroll.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        scroll.setLayoutParams( layoutParams );

        /**
         * Time Format Label
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Label" );
        // Box and font share one key per element: the box gives size and insets, and the font
        // record gives size, colour and typeface.
        FontRecordInfo fontTemp = mCSS.getFontInfo( mLang, "Settings_Time_Format_Label" );

        TextView temp = (TextView)mView.findViewById( R.id.label_timeformat );
        // TypedValue.COMPLEX_UNIT_PX applies the CSS font size as an exact pixel count, with no
        // scaling for density or the user's font size.
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        // A null or empty spelling from NativeInterface falls back to the enum's own name, so a
        // missing translation still shows a label.
        String menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_TimeFormat.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_TimeFormat.getName() : menuspelling );

        layoutParams = temp.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp.setLayoutParams( layoutParams );


        // Inset mirroring used throughout: the box's left value becomes left padding in
        // left-to-right layouts and right padding in right-to-left ones. With GetLeft 20 and
        // GetTop 8 this gives padding (20, 8, 0, 0) or (0, 8, 20, 0).
        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
        				 RectTemp.GetTop(),
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Time Format Radio Group
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_Group" );
        LinearLayout temp1 = (LinearLayout)mView.findViewById( R.id.radiogroup_timeformat );
        // Radio groups use the same mirrored inset, which moves all options of the group together.
        temp1.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                RectTemp.GetTop(),
                bRtol ? RectTemp.GetLeft() : 0,
                0 );

        /**
         * Time Format 12 Hr Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_12hr_Image" );
        ImageView image = (ImageView)mView.findViewById( R.id.radio_12hr_image );

        // The checkbox image size comes straight from the box's width and height.
        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        // Every checkbox starts with the default image here. The buttonSelectFor methods called
        // from initLayout afterwards fill the selected one.
        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Time Format 12 Hr Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_12hr_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Time_Format_Radio_12hr_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_12hr_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_12Hr.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_12Hr.getName() : menuspelling );

        // Option texts next to an image take only the mirrored horizontal inset here; the top
        // value is not used for this one.
        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          0,
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Time Format 24 Hr Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_24hr_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_24hr_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Time Format 24 Hr Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_24hr_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Time_Format_Radio_24hr_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_24hr_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_24Hr.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_24Hr.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          0,
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Time Format Seperator
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Seperator" );

        // Separators take only a width and a top inset from their box. FIT_XY stretches the
        // separator image to fill that width.
        ImageView temp23 = (ImageView)mView.findViewById( R.id.imageview_delineator_time );

        layoutParams = temp23.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp23.setLayoutParams( layoutParams );

        temp23.setPadding( 0,
                RectTemp.GetTop(),
                0,
                0 );
        temp23.setScaleType( ImageView.ScaleType.FIT_XY );
        temp23.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "mainmenu_delineator.png" ) ) );

        /**
         * Units Label
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Label" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Units_Label" );

        temp = (TextView)mView.findViewById( R.id.label_units );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Units.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Units.getName() : menuspelling );

        layoutParams = temp.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp.setLayoutParams( layoutParams );


        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                        RectTemp.GetTop(),
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Units Radio Group
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Group" );
        temp1 = (LinearLayout)mView.findViewById( R.id.radiogroup_units );
        temp1.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                RectTemp.GetTop(),
                bRtol ? RectTemp.GetLeft() : 0,
                0 );

        /**
         * Units Metric Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Metric_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_metric_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Units Metric Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Metric_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Units_Radio_Metric_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_metric_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Metric.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Metric.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          RectTemp.GetTop(),
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Units Nautical Radio Layout
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Nautical" );
        LinearLayout rl = (LinearLayout)mView.findViewById( R.id.radio_nautical );
        // The nautical row gets only a top inset, with no horizontal inset.
        rl.setPadding( 0,
                RectTemp.GetTop(),
                0,
                0 );


        /**
         * Units Nautical Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Nautical_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_nautical_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Units Nautical Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Nautical_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Units_Radio_Nautical_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_nautical_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Nautical.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Nautical.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                         RectTemp.GetTop(),
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Units Imperial Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Imperial_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_imperial_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Units Imperial Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Imperial_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Units_Radio_Imperial_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_imperial_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Imperial.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Imperial.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          0,
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Units Seperator
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Seperator" );

        temp23 = (ImageView)mView.findViewById( R.id.imageview_delineator_units );

        layoutParams = temp23.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp23.setLayoutParams( layoutParams );

        temp23.setPadding( 0,
                RectTemp.GetTop(),
                0,
                0 );
        temp23.setScaleType( ImageView.ScaleType.FIT_XY );
        temp23.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "mainmenu_delineator.png" ) ) );

        /**
         * Menu Position Label
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Label" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Menu_Position_Label" );

        temp = (TextView)mView.findViewById( R.id.label_menuposition );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_MenuPosition.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_MenuPosition.getName() : menuspelling );

        layoutParams = temp.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp.setLayoutParams( layoutParams );


        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                        RectTemp.GetTop(),
        				 bRtol ? RectTemp.GetLeft() : 0,
                         0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Menu Position Radio Group
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Group" );
        temp1 = (LinearLayout)mView.findViewById( R.id.radiogroup_menuposition );
        temp1.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                RectTemp.GetTop(),
                bRtol ? RectTemp.GetLeft() : 0,
                0 );

        /**
         * Menu Position Left Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Left_Image" );
        TextView button = (TextView)mView.findViewById( R.id.radio_menuleft_button );

        layoutParams = button.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        button.setLayoutParams( layoutParams );

        // Initial default background. buttonSelectForMenuPosition replaces it with the selected or
        // default image for the loaded position.
        button.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_left_default.png" ) ) );

       	// In right-to-left layouts the spacing is a right margin on the left button, equal to the
       	// Right_Image box's left value. In left-to-right layouts it is a left margin on the right
       	// button instead. Since bRtol decides, only one of the two margins is ever set.
       	if( bRtol == true ) {
	        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Right_Image" );
	        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)button.getLayoutParams();
	
	        layout.setMargins( 0, 0, RectTemp.GetLeft(), 0 );
			
			button.setLayoutParams(layout);
       	}
        /**
         * Menu Position Left Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_" + ( bRtol ? "Right" : "Left" ) + "_Text" );
        // The text style keys are swapped in right-to-left layouts: the left button uses the
        // Right_Text box and font, and the right button uses the Left_Text ones.
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Menu_Position_Radio_" + ( bRtol ? "Right" : "Left" ) + "_Text" );

        button.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        button.setTextColor( fontTemp.getFontColor() );
        button.setGravity( Gravity.CENTER );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Left.getId() );
        button.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Left.getName() : menuspelling );
		// Only a top padding places the centred label inside the button image.
		button.setPadding(0, RectTemp.GetTop(), 0, 0);
        button.setTypeface( Utilities.getTypeFace( fontTemp ) );


        /**
         * Menu Position Right Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Right_Image" );
        button = (TextView)mView.findViewById( R.id.radio_menuright_button );

        layoutParams = button.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        button.setLayoutParams( layoutParams );
        
        button.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_menu_position_right_default.png" ) ) );

       	if( bRtol == false ) {
	        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)button.getLayoutParams();
	
	        // Left-to-right spacing: a margin on the right button's left side, equal to the
	        // Right_Image box's left value.
	        layout.setMargins( RectTemp.GetLeft(), 0, 0, 0 );
			button.setLayoutParams(layout);
       	}

        /**
         * Menu Position Right Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_" + ( bRtol ? "Left" : "Right" ) + "_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Menu_Position_Radio_" + ( bRtol ? "Left" : "Right" ) + "_Text" );

        button.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        button.setTextColor( fontTemp.getFontColor() );
        button.setGravity( Gravity.CENTER );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Right.getId() );
        button.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Right.getName() : menuspelling );
		button.setPadding(0, RectTemp.GetTop(), 0, 0);
        button.setTypeface( Utilities.getTypeFace( fontTemp ) );


        /**
         * Menu Position Seperator
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Seperator" );

        temp23 = (ImageView)mView.findViewById( R.id.imageview_delineator_menuposition );

        layoutParams = temp23.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp23.setLayoutParams( layoutParams );

        temp23.setPadding( 0,
                RectTemp.GetTop(),
                0,
                0 );
        temp23.setScaleType( ImageView.ScaleType.FIT_XY );
        temp23.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "mainmenu_delineator.png" ) ) );

        /**
         * Ticker Visibility Label
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Label" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Visibility_Label" );

        temp = (TextView)mView.findViewById( R.id.label_showticker );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_TickerVisibility.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_TickerVisibility.getName() : menuspelling );

        layoutParams = temp.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp.setLayoutParams( layoutParams );


        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                RectTemp.GetTop(),
                bRtol ? RectTemp.GetLeft() : 0,
                0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Ticker Visibility Radio Group
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Group" );
        temp1 = (LinearLayout)mView.findViewById( R.id.radiogroup_showticker );
        temp1.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                RectTemp.GetTop(),
                bRtol ? RectTemp.GetLeft() : 0,
                0 );

        /**
         * Ticker Visibility Min Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Min_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_min_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Ticker Visibility Min Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Min_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Visibility_Radio_Min_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_min_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Min.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Min.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          0,
                bRtol ? RectTemp.GetLeft() : 0,
                0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        /**
         * Ticker Visibility Max Image
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Max_Image" );
        image = (ImageView)mView.findViewById( R.id.radio_max_image );

        layoutParams = image.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        image.setLayoutParams( layoutParams );

        image.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_check_box_default.png" ) ) );

        /**
         * Ticker Visibility Max Text
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Max_Text" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Visibility_Radio_Max_Text" );

        temp = (TextView)mView.findViewById( R.id.radio_max_text );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Max.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Max.getName() : menuspelling );

        temp.setPadding( bRtol ? 0 : RectTemp.GetLeft(),
                          0,
                bRtol ? RectTemp.GetLeft() : 0,
                0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );


        /**
         * Ticker Visibility Seperator
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Seperator" );

        temp23 = (ImageView)mView.findViewById( R.id.imageview_delineator_showticker );

        layoutParams = temp23.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp23.setLayoutParams( layoutParams );

        temp23.setPadding( 0,
                RectTemp.GetTop(),
                0,
                0 );
        temp23.setScaleType( ImageView.ScaleType.FIT_XY );
        temp23.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "mainmenu_delineator.png" ) ) );

        /**
         * Ticker Speed Label
         */

        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Label" );
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Speed_Label" );

        temp = (TextView) mView.findViewById( R.id.label_tickerspeed );
        temp.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        temp.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_TickerSpeed.getId() );
        temp.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_TickerSpeed.getName() : menuspelling );

        layoutParams = temp.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp.setLayoutParams( layoutParams );

        temp.setPadding( RectTemp.GetLeft(), RectTemp.GetTop(), 0, 0 );
        temp.setTypeface( Utilities.getTypeFace( fontTemp ) );

        // INVISIBLE keeps the hidden speed views' space in the layout, unlike the GONE used in
        // initLayout. The map key group is re-anchored separately further down.
        if ( !mShowTickerSpeed ) {
            temp.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Slow/Fast Group
         */

        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Radio_Group_SlowFast" );
        LinearLayout layout = (LinearLayout) mView.findViewById( R.id.textgroup_slowfast );
        // The Slow and Fast labels get the box's left value as padding on both sides, whatever the
        // text direction.
        layout.setPadding( RectTemp.GetLeft(), 0, RectTemp.GetLeft(), 0 );
        if ( !mShowTickerSpeed ) {
            layout.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Slow Text
         */
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Speed_Slow_Text" );

        TextView label = (TextView) mView.findViewById( R.id.label_slow );
        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        label.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Slow.getId() );
        label.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Slow.getName() : menuspelling );

        label.setTypeface( Utilities.getTypeFace( fontTemp ) );
        if ( !mShowTickerSpeed ) {
            label.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Fast Text
         */
        fontTemp = mCSS.getFontInfo( mLang, "Settings_Ticker_Speed_Fast_Text" );

        label = (TextView) mView.findViewById( R.id.label_fast );
        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
        label.setTextColor( fontTemp.getFontColor() );
        menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_Fast.getId() );
        label.setText(  ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_Fast.getName() : menuspelling );

        label.setTypeface( Utilities.getTypeFace( fontTemp ) );
        if ( !mShowTickerSpeed ) {
            label.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Slider Group
         */
        if ( mShowTickerSpeed ) {
            // The slider's padding, range, start value and touch listener are set only when speed
            // is shown. With speed hidden the slider gets no delegate listener from this panel.
            RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Slider_Group" );
            CustomSliderView slider = (CustomSliderView) mView.findViewById( R.id.customslider_ticker_speed );
            slider.setPadding( RectTemp.GetLeft(), RectTemp.GetTop(), RectTemp.GetLeft(), 0 );

            layoutParams = slider.getLayoutParams();
            layoutParams.height = RectTemp.getHeight();
            slider.setLayoutParams( layoutParams );

            // The slider range runs from TickerSpeed.Slow's value to TickerSpeed.Fast's value, and
            // the loaded speed sets the start position inside that range.
            slider.setRange( StateChangeListener.TickerSpeed.Slow.getValue(), StateChangeListener.TickerSpeed.Fast.getValue() );
            slider.setScaledValue( mTickerSpeed.getValue() );

            // The delegate listener stops the scroll view from scrolling while the thumb is held,
            // so a drag on the slider does not also scroll the panel. On release it stores the
            // chosen speed.
            slider.setDelegateOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch ( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            mScrollView.setScrollable(false);
                            // Returning true on ACTION_DOWN consumes the press. Every other action
                            // reaches the final return false.
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            /**
                             * make the scroll view accept user input when the slider is released
                             */
                            mScrollView.setScrollable(true);

                            /**
                             * snap to slow / fast when released at or past the slider ends
                             */
                            if ( v.getId() == R.id.customslider_ticker_speed ) {
                                // Only the ticker speed slider is handled, identified by its id
                                // before the cast.
                                CustomSliderView sliderView = (CustomSliderView) v;
                                // event.getX() is in the slider's own coordinates, so 0 is its
                                // left edge and its width is the right edge. For a slider 300
                                // wide, a release at x = -12 snaps to Slow, x = 310 snaps to Fast,
                                // and x = 150 uses the slider's scaled value.
                                float xlocation = event.getX();

                                if ( xlocation <= 0 ) {
                                    mTickerSpeed = StateChangeListener.TickerSpeed.Slow;
                                } else if ( xlocation >= mTickerSpeedSlider.getWidth() ) {
                                    mTickerSpeed = StateChangeListener.TickerSpeed.Fast;
                                } else {
                                    // Between the two ends, the slider's scaled value is converted
                                    // back to a TickerSpeed with fromInteger.
                                    mTickerSpeed = StateChangeListener.TickerSpeed.fromInteger( sliderView.getScaledValue() );
                                }

                                // The speed is stored first and then written back to the slider,
                                // so the thumb sits exactly on the chosen step.
                                StateEngine.setTickerSpeed( mTickerSpeed );
                                sliderView.setScaledValue( mTickerSpeed.getValue() );
                            }
                            break;
                    }
                    // Release, cancel and move events all return false, leaving them unconsumed.
                    return false;
                }
            });
        }

        /**
         * Ticker Speed Slider Bar
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Slider_Bar" );
        ImageView sliderBar = (ImageView) mView.findViewById(R.id.sliderBar);
        // The bar and the knob use margin params; their top margin comes from the box's getY
        // value, not from GetTop.
        ViewGroup.MarginLayoutParams layoutParamsSlider = (ViewGroup.MarginLayoutParams) sliderBar.getLayoutParams();
        layoutParamsSlider.height = RectTemp.getHeight();
        layoutParamsSlider.setMargins( 0, RectTemp.getY(), 0, 0);
        sliderBar.setLayoutParams( layoutParamsSlider );
        sliderBar.setScaleType( ImageView.ScaleType.FIT_XY );

        sliderBar.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "slider_background.png" ) ) );
        if ( !mShowTickerSpeed ) {
            sliderBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Slider Knob
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Slider_Knob" );
        ImageView sliderThumb = (ImageView) mView.findViewById(R.id.thumbBar);
        layoutParamsSlider = (ViewGroup.MarginLayoutParams) sliderThumb.getLayoutParams();
        layoutParamsSlider.width = RectTemp.getWidth();
        layoutParamsSlider.height = RectTemp.getHeight();
        layoutParamsSlider.setMargins( 0, RectTemp.getY(), 0, 0);
        sliderThumb.setLayoutParams( layoutParamsSlider );
        sliderThumb.setScaleType( ImageView.ScaleType.FIT_XY );

        sliderThumb.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_slider.png" ) ) );
        if ( !mShowTickerSpeed ) {
            sliderThumb.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Slider TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Speed_Slider_TabNav_Highlight" );
        // The thumb highlight is sized here. Outside this method it is shown and hidden through
        // the slider's showThumbTabNavHighlight, not by visibility calls on this view.
        ImageView sliderThumbTabNavHighlight = (ImageView) mView.findViewById(R.id.thumbBarTabNavHighlight);
        layoutParams = sliderThumbTabNavHighlight.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        layoutParams.height = RectTemp.getHeight();
        sliderThumbTabNavHighlight.setLayoutParams( layoutParams );
        sliderThumbTabNavHighlight.setScaleType( ImageView.ScaleType.FIT_XY );

        sliderThumbTabNavHighlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_04.png" ) ) );
        if ( !mShowTickerSpeed ) {
            sliderThumbTabNavHighlight.setVisibility(View.INVISIBLE);
        }

        /**
         * Ticker Speed Seperator
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Seperator" );

        // This separator takes its geometry from the Settings_Ticker_Visibility_Seperator box, the
        // same box used for the ticker visibility separator.
        ImageView temp24 = (ImageView)mView.findViewById( R.id.imageview_delineator_tickerspeed );

        layoutParams = temp24.getLayoutParams();
        layoutParams.width = RectTemp.getWidth();
        temp24.setLayoutParams( layoutParams );

        temp24.setPadding( 0, RectTemp.GetTop(), 0, 0 );
        temp24.setScaleType( ImageView.ScaleType.FIT_XY );
        temp24.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "mainmenu_delineator.png" ) ) );
        if ( !mShowTickerSpeed ) {
            temp24.setVisibility(View.INVISIBLE);
        }

        /**
         * Map Key Group
         */
        if ( !mShowTickerSpeed ) {
            // With the speed controls hidden, the map key group is placed directly below the
            // ticker visibility separator through a RelativeLayout BELOW rule.
            LinearLayout ll_map_key = (LinearLayout)mView.findViewById( R.id.ll_map_key );
            RelativeLayout.LayoutParams layoutParams_map_key = (RelativeLayout.LayoutParams)ll_map_key.getLayoutParams();
            layoutParams_map_key.addRule(RelativeLayout.BELOW, R.id.imageview_delineator_showticker);
            ll_map_key.setLayoutParams(layoutParams_map_key);
        }

        // Map key styling is skipped entirely when the button is disabled, leaving the layout's
        // own values.
        if(AirshowMenu.isMapKeyBtnEnabled()){
            RectTemp = mCSS.getBoxInfo( mLang, "Settings_End_Padding");
            // The Settings_End_Padding height becomes the group's bottom padding, which leaves
            // that much space below the button at the end of the scroll content.
            int paddingFromBottom = RectTemp.getHeight();
            RectTemp = mCSS.getBoxInfo( mLang, "Settings_Map_Key_Group" );
            LinearLayout mapKeyLinearLayout = (LinearLayout)mView.findViewById( R.id.ll_map_key );
            mapKeyLinearLayout.setPadding( RectTemp.GetLeft(), RectTemp.GetTop(), 0, paddingFromBottom );

            /**
             * Map Key Image
             */
            RectTemp = mCSS.getBoxInfo( mLang, "Settings_Make_Key_Image" );
            // Reuses the button variable from the menu-position section. The box and font keys
            // here are spelled Make_Key, and the CSS entries must use the same names.
            button = (TextView)mView.findViewById( R.id.btn_map_key );

            layoutParams = button.getLayoutParams();
            layoutParams.width = RectTemp.getWidth();
            layoutParams.height = RectTemp.getHeight();
            button.setLayoutParams(layoutParams);

            button.setBackgroundDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "btn_map_key.png" ) ) );

            /**
             * Map Key Text
             */
            RectTemp = mCSS.getBoxInfo( mLang, "Settings_Make_Key_Text" );
            fontTemp = mCSS.getFontInfo( mLang, "Settings_Make_Key_Text" );

            button.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontTemp.getFontSize() );
            button.setTextColor( fontTemp.getFontColor() );
            // The map key text is centred only horizontally; its vertical place comes from the top
            // padding set below.
            button.setGravity( Gravity.CENTER_HORIZONTAL );
            menuspelling = NativeInterface.getInfoSpelling( AirshowEnum.InfoID.ASMS_MapKey.getId() );
            button.setText( ( menuspelling == null || menuspelling.length() == 0 ) ? AirshowEnum.InfoID.ASMS_MapKey.getName() : menuspelling );
            button.setPadding( 0, RectTemp.GetTop(), 0, 0 );
            button.setTypeface( Utilities.getTypeFace( fontTemp ) );
        }

        /*
        *****************************************************************************
        * TabNav Highlight
        *****************************************************************************
        */

        /**
         * Time Format 12hr TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_12hr_TabNav_Highlight" );
        // Each highlight receives its image and its CSS rectangle through setRectangle, and starts
        // hidden until restoreTabNavHighlight or a SetTabNavHighlightTo call shows it.
        RelativeLocationImageView highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_timeformat12_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Time Format 24hr TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Time_Format_Radio_24hr_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_timeformat24_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Units Metric TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Metric_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_metric_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Units Imperial TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Imperial_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_imperial_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Units Nautical TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Units_Radio_Nautical_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_nautical_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_02.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Menu Position Left TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Left_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_menuleft_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_03.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Menu Position Right TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Menu_Position_Radio_Right_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_menuright_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_03.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Ticker Visibility Min TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Min_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_hideticker_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        /**
         * Ticker Visibility Max TabNav Highlight
         */
        RectTemp = mCSS.getBoxInfo( mLang, "Settings_Ticker_Visibility_Radio_Max_TabNav_Highlight" );
        highlight  = (RelativeLocationImageView) mView.findViewById(R.id.radio_showticker_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_01.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);

        // The map key highlight is set up even when the map key button is disabled, so
        // SetTabNavHighlightToLastItem can still show it.
        RectTemp = mCSS.getBoxInfo(mLang, "Settings_Map_Key_TabNav_Highlight");
        highlight = (RelativeLocationImageView)mView.findViewById(R.id.btn_mapkey_tabnav_highlight);
        highlight.setImageDrawable( Util.getBitmapDrawableFile( mContext, AirshowMenu.buildResourcePath( "tab_settings_05.png" ) ) );
        highlight.setRectangle(RectTemp);
        highlight.setVisibility(View.INVISIBLE);
    }

    /**
     * Scrolls the panel only when aChild's top or bottom falls outside the rectangle that
     * getLocalVisibleRect reports for the scroll view; otherwise the scroll position is left
     * alone.
     */
    public void ScrollToViewIfNecessary(View aChild)
    {
        Rect scrollBounds = new Rect();
        mScrollView.getLocalVisibleRect(scrollBounds);

        if (aChild.getTop() < scrollBounds.top || aChild.getBottom() > scrollBounds.bottom) {
             // The target is 50 pixels above the child's top, clamped at 0. A child with top 400
             // scrolls to 350, and one with top 30 scrolls to 0.
             mScrollView.smoothScrollTo(0, Math.max(0, aChild.getTop() - 50));
        }
    }

    /**
     * Turns an Enter key in tab navigation into a click on the control for the current state, so
     * it runs exactly the same handler as a touch, including the onTouch report.
     * MENU_SETTINGS_TICKER_SPEED and any state not listed do nothing here.
     */
    public void TabNavInputEnter() {
        switch(AirshowMenu.GetTabNavState()) {
            case MENU_SETTINGS_TIME_12_HOUR:
                m12HourLL.performClick();
                break;
            case MENU_SETTINGS_TIME_24_HOUR:
                m24HourLL.performClick();
                break;
            case MENU_SETTINGS_UNIT_METRIC:
                mMetricLL.performClick();
                break;
            case MENU_SETTINGS_UNIT_IMPERIAL:
                mImperialLL.performClick();
                break;
            case MENU_SETTINGS_UNIT_NAUTICAL:
                mNauticalLL.performClick();
                break;
            case MENU_SETTINGS_MENU_LEFT:
                mLeft.performClick();
                break;
            case MENU_SETTINGS_MENU_RIGHT:
                mRight.performClick();
                break;
            case MENU_SETTINGS_TICKER_HIDE:
                mTickerMinLL.performClick();
                break;
            case MENU_SETTINGS_TICKER_SHOW:
                mTickerMaxLL.performClick();
                break;
            case MENU_SETTINGS_MAP_KEY:
                mMapKey.performClick();
                break;
        }
    }

    /**
     * Shows the 12-hour highlight as the first tab stop and scrolls to it. It does not hide other
     * highlights; clearTabNavHighlight does that.
     */
    public void SetTabNavHighlightToFirstItem() {
        m12HourTabNavHighlight.setVisibility(View.VISIBLE);
        ScrollToViewIfNecessary(m12HourTabNavHighlight);
    }

    /**
     * Shows the map key highlight as the last tab stop and scrolls to it, also without hiding the
     * others.
     */
    public void SetTabNavHighlightToLastItem() {
        mMapKeyTabNavHighlight.setVisibility(View.VISIBLE);
        ScrollToViewIfNecessary(mMapKeyTabNavHighlight);
    }

    /**
     * Forces the map key off and runs the same repaint and AirshowMenu.mapKey(false) call as a
     * tap, even if it was already off.
     */
    public void deselectMapKeyButton() {
        mMapKeySelected = false;
        buttonSelectForMapKey( false );
    }

    /**
     * Hides every highlight, including the slider's thumb highlight, so that
     * restoreTabNavHighlight can then show a single one.
     */
    void clearTabNavHighlight() {
        m12HourTabNavHighlight.setVisibility(View.INVISIBLE);
        m24HourTabNavHighlight.setVisibility(View.INVISIBLE);
        mMetricTabNavHighlight.setVisibility(View.INVISIBLE);
        mImperialTabNavHighlight.setVisibility(View.INVISIBLE);
        mNauticalTabNavHighlight.setVisibility(View.INVISIBLE);
        mMenuLeftTabNavHighlight.setVisibility(View.INVISIBLE);
        mMenuRightTabNavHighlight.setVisibility(View.INVISIBLE);
        mTickerHideTabNavHighlight.setVisibility(View.INVISIBLE);
        mTickerShowTabNavHighlight.setVisibility(View.INVISIBLE);
        mTickerSpeedSlider.showThumbTabNavHighlight(false);
        mMapKeyTabNavHighlight.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows, and scrolls to, the highlight for AirshowMenu's current tab-nav state. A state that
     * is not listed leaves every highlight as it was.
     */
    void restoreTabNavHighlight() {
        switch( AirshowMenu.GetTabNavState() ) {
            case MENU_SETTINGS_TIME_12_HOUR:
                m12HourTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( m12HourTabNavHighlight );
                break;
            case MENU_SETTINGS_TIME_24_HOUR:
                m24HourTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( m24HourTabNavHighlight );
                break;
            case MENU_SETTINGS_UNIT_METRIC:
                mMetricTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mMetricTabNavHighlight );
                break;
            case MENU_SETTINGS_UNIT_IMPERIAL:
                mImperialTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mImperialTabNavHighlight );
                break;
            case MENU_SETTINGS_UNIT_NAUTICAL:
                mNauticalTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mNauticalTabNavHighlight );
                break;
            case MENU_SETTINGS_MENU_LEFT:
                mMenuLeftTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mMenuLeftTabNavHighlight );
                break;
            case MENU_SETTINGS_MENU_RIGHT:
                mMenuRightTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mMenuRightTabNavHighlight );
                break;
            case MENU_SETTINGS_TICKER_HIDE:
                mTickerHideTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mTickerHideTabNavHighlight );
                break;
            case MENU_SETTINGS_TICKER_SHOW:
                mTickerShowTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mTickerShowTabNavHighlight );
                break;
            case MENU_SETTINGS_TICKER_SPEED:
                // The speed highlight appears only when the speed controls are shown; otherwise
                // this state shows nothing.
                if ( mShowTickerSpeed ) {
                    mTickerSpeedSlider.showThumbTabNavHighlight(true);
                    // Scrolls to the slider itself, since the thumb highlight has no field of its
                    // own here.
                    ScrollToViewIfNecessary( mTickerSpeedSlider );
                }
                break;
            case MENU_SETTINGS_MAP_KEY:
                mMapKeyTabNavHighlight.setVisibility(View.VISIBLE);
                ScrollToViewIfNecessary( mMapKeyTabNavHighlight );
                break;
        }
    }



    /**
     * Refreshes the highlight by hiding all of them and then showing the one for the state
     * returned by AirshowMenu.GetTabNavState().
     */
    void setTabNavState(AirshowMenu.MENU_TAB_NAV_STATE e) {
        clearTabNavHighlight();
        restoreTabNavHighlight();
    }

    /**
     * Sets the ticker speed from outside the slider's touch path. It returns without change when
     * the speed controls are hidden or aSpeed is below TickerSpeed.Slow's value. Values above that
     * are passed to TickerSpeed.fromInteger as given.
     */
    public void changeTickerSpeed( int aSpeed ) {
        if ( !mShowTickerSpeed ) {
            return;
        }

        if ( aSpeed < StateChangeListener.TickerSpeed.Slow.getValue() ) {
            return;
        }

        mTickerSpeed = StateChangeListener.TickerSpeed.fromInteger( aSpeed );
        StateEngine.setTickerSpeed( mTickerSpeed );
        // The slider is given the new value and redrawn with invalidate, because this path does
        // not go through its touch handling.
        mTickerSpeedSlider.setScaledValue( mTickerSpeed.getValue() );
        mTickerSpeedSlider.invalidate();
    }

    /**
     * Reports whether the panel's current choices match a fixed expected set, using only this
     * panel's fields and not StateEngine. When HardwareCapabilities.isSIU() is true, only a left
     * menu is required. When NativeInterface.getIsICSServer() is true, the menu check, Min ticker
     * and Slow speed must hold. Otherwise 12-hour, metric, the menu check, Min ticker and Slow
     * speed are all required.
     */
    public boolean isDemoOk()
    {
        boolean valid = false;

        // The menu side passes when it is left, or when the device has a display cutout, where
        // initLayout hides the position buttons.
        boolean menuRightValid = (mSelectedMenuPosition == MENU_POSITION_LEFT ||
                (MainApp.getActivity().hasDisplayCutout()));

        if(HardwareCapabilities.isSIU()) {
            valid = (mSelectedMenuPosition == MENU_POSITION_LEFT);
        }else if(NativeInterface.getIsICSServer()) {
            // Slow speed is not required when the ticker is scripted.
            valid = ((menuRightValid) && (mSelectedTicker == TICKER_MIN) && (mTickerSpeed == StateChangeListener.TickerSpeed.Slow || SystemUtilities.isScriptedTicker()));
        }else {
            // Worked case: 12-hour, metric, menu right, Min ticker and Slow speed with no cutout
            // fails on the menu check. It passes only when HardwareCapabilities.isDeltaGogo() is
            // true, which skips both the menu and the ticker checks.
            valid = (mTimeFormat12Selected == TIME_FORMAT_12)
                    && (mSelectedUnits == UNITS_METRIC)
                    && (HardwareCapabilities.isDeltaGogo() || menuRightValid)
                    && (HardwareCapabilities.isDeltaGogo() || mSelectedTicker == TICKER_MIN)
                    && (mTickerSpeed == StateChangeListener.TickerSpeed.Slow || SystemUtilities.isScriptedTicker());
        }

        return valid;
    }

    /**
     * Handler that toggles the map key selection on every incoming message, whatever its contents,
     * and repaints through buttonSelectForMapKey. It holds the panel only through a weak
     * reference, so a queued message does not keep a discarded panel reachable.
     */
    static class SettingsMessageHandler extends Handler {

        private final WeakReference<OptionsSettings> mParent;

        SettingsMessageHandler( OptionsSettings aParent ) {
            mParent = new WeakReference<OptionsSettings>( aParent );
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the panel has been collected; the message is then ignored.
            OptionsSettings parent = mParent.get();
            if ( parent != null ) {
                // toggle the 'map key' selection
                parent.mMapKeySelected = !parent.mMapKeySelected;
                // Same repaint as a tap, so AirshowMenu.mapKey and restoreZOrder are called with
                // the toggled value.
                parent.buttonSelectForMapKey(false);
            }
        }
    }
}
