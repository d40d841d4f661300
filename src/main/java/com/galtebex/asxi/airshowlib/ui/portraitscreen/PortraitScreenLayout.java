/*
 * Builds a portrait-mode flight status screen whose boxes and fonts come from a CSS stylesheet
 * chosen by screen resolution and language, and keeps it in step with periodic flight data. The
 * constructor loads the stylesheet into the static parser and the box fields. It then builds a
 * child layout holding a background, a dark progress bar with a green overlay and an aircraft
 * marker, city and time-to-destination texts, an info panel and a ticker, all turned a quarter
 * turn. Next it draws once from a fresh FlightData snapshot and registers for notifications; each
 * periodic notification refreshes the texts and moves the bar and marker until the landed phase
 * freezes them. setOrientation later switches the child layout between its two quarter-turn
 * positions, and the orientation and parser are static, so every instance shares them.
 */
package com.galtebex.asxi.airshowlib.ui.portraitscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Flip3dAnimation;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCInfoPanelLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CCTickerLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

/**
 * A layout for portrait mode.
 */
public class PortraitScreenLayout extends RelativeLayout implements FlightDataListener
{
    private static final String TAG = "Portrait Screen";
    /**
     * Cached by getPortraitScreenResourcePath on its first call and never rebuilt afterwards.
     */
    private static String sPortraitScreenResourcePath = null;

    /**
     * Shared by all instances; setOrientation compares against it, and a constructor that loads
     * its stylesheet sets it back to portrait after building views.
     */
    public static int m_nOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set when a periodic notification reports flight phase 9 and cleared on phase 1; while it is
     * set, updateProgress is skipped.
     */
    private boolean bLanded = false;
    /**
     * Last marker x applied, so updateProgress resizes the bar and moves the marker only when this
     * changes.
     */
    private int nLastAircraftX = -1;

    // layout items
    private ImageView m_background;
    /**
     * One cached bitmap backs both the master background and the background views.
     */
    private Bitmap m_backgroundImg;
    private ImageView m_masterBackground;
    private ImageView m_progress;
    private ImageView m_aircraft;
    private TextView m_deptCity;
    private TextView m_destCity;
    private TextView m_timeToDestLabel;
    private TextView m_timeToDestValue;

    private CCInfoPanelLayout m_cityInfo;
    private CCTickerLayout m_ticker;

    /**
     * Child layout that holds every visible item and is the view that gets rotated; the CSS boxes
     * place items in its unrotated coordinates.
     */
    private RelativeLayout m_mainLayout;

    // rects
    private Rectangle m_glLayoutRect;
    /**
     * Filled by createCssParser; they stay null for this instance when the stylesheet fails to
     * parse.
     */
    private Rectangle m_mainLayoutRect;
    private Rectangle m_flightProgressRect;
    private Rectangle m_aircraftRect;
    private Rectangle m_cityInfoRect;
    private Rectangle m_tickerRect;
    private Rectangle m_deptCityRect;
    private Rectangle m_destCityRect;
    private Rectangle m_timeToDestLabelRect;
    private Rectangle m_timeToDestValueRect;

    // fonts
    private FontRecordInfo m_deptCityFont;
    private FontRecordInfo m_destCityFont;
    private FontRecordInfo m_timeToDestLabelFont;
    private FontRecordInfo m_timeToDestValueFont;

    private Context m_Context;

    // css parser
    public static CssParser m_CssParser = null;

    public PortraitScreenLayout(Context context)
    {
        super(context);

        m_Context = context;

        // Must run before createViews, which reads the boxes and fonts it fills in.
        createCssParser();
        // Without its stylesheet the screen has nothing to lay out; MainApp then shows none.
        if ( m_CssParser == null )
            return;
        createViews();
        // createViews leaves the child layout at -90 degrees, the portrait state in
        // setOrientation, so the static field has to agree with it here.
        m_nOrientation = Configuration.ORIENTATION_PORTRAIT;

        // The rotated child layout is shifted with negative margins and can reach past this
        // layout's edges; turning clipping off keeps those parts drawn.
        setClipChildren(false);
        setClipToPadding(false);

        // One fresh snapshot fills the texts and progress before the first notification;
        // updateProgress ignores it if it is not valid.
        FlightData flightData = new FlightData();
        flightData.update();
        updateProgress(flightData);
        // From here on onFlightDataNotify drives all updates.
        FlightDataNotifier.register(this);
    }

    public Rectangle getGlRect()
    {
        // Without a GlLayout box, falls back to a box at the origin whose third argument is the
        // display height and fourth the display width, e.g. a 1080 by 1920 display gives (0, 0,
        // 1920, 1080).
        Rectangle glRect;
        if ( m_glLayoutRect == null )
        {
            int iWidth = MainApp.getDisplayMetrics().widthPixels;
            int iHeight = MainApp.getDisplayMetrics().heightPixels;
            glRect = new Rectangle( 0, 0, iHeight, iWidth );
        }
        else
        {
            glRect = m_glLayoutRect;
        }

        return glRect;
    }

    /**
     * Rotates the main layout 90 degrees for any orientation other than portrait, or -90 for
     * portrait. The field is static and each new layout resets it to portrait, so a first call
     * with portrait does nothing. This relies on m_mainLayoutRect having been loaded.
     */
    public void setOrientation( int i_Orientation )
    {
        if( m_nOrientation == i_Orientation )
            return;

        m_nOrientation = i_Orientation;

        int iWidth = m_mainLayoutRect.getWidth();
        int iHeight = m_mainLayoutRect.getHeight();

        // keep the height even
        if ( ( iHeight % 2 ) != 0 )
        {
            // With an even width, an even height keeps iDiff even so the halved margins below are
            // exact; e.g. 1920 by 1081 becomes 1920 by 1080.
            iHeight--;
        }

        // The box is sized in its own unrotated frame and setRotation turns it about its centre,
        // so the margins only have to move that centre to where the turned box should sit.
        LayoutParams params = new LayoutParams( iWidth, iHeight );
        params.addRule( RelativeLayout.ALIGN_PARENT_TOP );

        if( m_nOrientation != Configuration.ORIENTATION_PORTRAIT )
        {
            params.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            // E.g. 1920 by 1080: iDiff is 840, so top 420 and left -420 put the unrotated centre
            // at (540, 960), and after the turn the box spans 0 to 1080 across and 0 to 1920 down
            // from the top-left corner.
            int iDiff = iWidth - iHeight;
            params.topMargin = iDiff / 2;
            params.leftMargin = -iDiff / 2;
            m_mainLayout.setRotation( 90.0f );
        }
        else
        {
            // Same centring against the right edge: for 1920 by 1080 a right margin of -420 leaves
            // the turned box covering the rightmost 1080 pixels and the top 1920.
            params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            int iDiff = iWidth - iHeight;
            params.topMargin = iDiff / 2;
            params.rightMargin = -iDiff / 2;
            m_mainLayout.setRotation( -90.0f );
        }

        m_mainLayout.setLayoutParams( params );

        // Only the ticker is restarted here; the info panel keeps running as started in
        // createViews.
        if( m_ticker != null )
            m_ticker.start();
    }

    public void createCssParser()
    {
        // Load style attributes from CSS file
        String sScreenRes = MainApp.getResolutionString();
        String sLangCode = LanguageUtilities.getLanguageTwoLett();

        // check which file to use
        String sCssFile = SystemUtilities.getLocalFilesFolder() +
         "/asxi/web/content/3d/" + sScreenRes + "/style/portrait_screen_" + sLangCode + ".css";
        // Prefers a stylesheet named with the two-letter language code and falls back to the plain
        // portrait_screen.css in the same resolution folder; the fallback path is used without an
        // existence check.
        if ( ! ( new File( sCssFile ) ).exists() )
            sCssFile = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + sScreenRes + "/style/portrait_screen.css";

        // The parser is static, so this replaces whatever an earlier instance loaded, and a failed
        // parse leaves it null for every instance.
        m_CssParser = Utilities.parseCSSFile( m_Context, sCssFile, sLangCode, true );
        if ( m_CssParser == null )
        {
            Log.e( TAG, "Failed to load parser with %s", sCssFile );
            return;
        }
        // Each box lookup is keyed by language, element name and the display metrics string, so
        // one stylesheet can hold sizes for several displays; the four text elements also get font
        // records.
        m_glLayoutRect = m_CssParser.getBoxInfo(sLangCode, "GlLayout", MainInitializer.getDisplayMetricsString());
        m_mainLayoutRect = m_CssParser.getBoxInfo( sLangCode, "MainLayout", MainInitializer.getDisplayMetricsString() );
        m_cityInfoRect = m_CssParser.getBoxInfo( sLangCode, "InfoPanelLayout", MainInitializer.getDisplayMetricsString() );
        m_tickerRect = m_CssParser.getBoxInfo( sLangCode, "TickerPanelLayout", MainInitializer.getDisplayMetricsString() );

        m_flightProgressRect = m_CssParser.getBoxInfo( sLangCode, "FlightProgressBar", MainInitializer.getDisplayMetricsString() );

        m_aircraftRect = m_CssParser.getBoxInfo( sLangCode, "FlightProgressAircraft", MainInitializer.getDisplayMetricsString() );

        m_deptCityRect = m_CssParser.getBoxInfo( sLangCode, "DepartureCity", MainInitializer.getDisplayMetricsString() );
        m_deptCityFont = m_CssParser.getFontInfo( sLangCode, "DepartureCity" );

        m_destCityRect = m_CssParser.getBoxInfo( sLangCode, "DestinationCity", MainInitializer.getDisplayMetricsString() );
        m_destCityFont = m_CssParser.getFontInfo( sLangCode, "DestinationCity" );

        m_timeToDestLabelRect = m_CssParser.getBoxInfo( sLangCode, "TimeToDestinationLabel", MainInitializer.getDisplayMetricsString() );
        m_timeToDestLabelFont = m_CssParser.getFontInfo( sLangCode, "TimeToDestinationLabel" );

        m_timeToDestValueRect = m_CssParser.getBoxInfo( sLangCode, "TimeToDestinationValue", MainInitializer.getDisplayMetricsString() );
        m_timeToDestValueFont = m_CssParser.getFontInfo( sLangCode, "TimeToDestinationValue" );

    }

    private void createViews()
    {
        String sResString = MainApp.getResolutionString();
        // Background art is read by absolute path from the local files folder, while bar and
        // marker images go through NativeInterface.getResource with the /asxic/ prefix, the same
        // one getPortraitScreenResourcePath builds.
        String sPathPrefix3d = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + sResString + "/images/portrait_mode/";

        String sPathPrefix = "/asxic/" + sResString + "/images/portrait_mode/";

        // portrait mode has 5 columns and 1 row
        int iColumns = 5;
        int iRows = 1;

        // Tablets get a 2 by 2 ticker grid instead of 5 columns in one row.
        if ( HardwareCapabilities.isTablet( m_Context ) )
        {
            iColumns = 2;
            iRows = 2;
        }

        // add items
        m_cityInfo = new CCInfoPanelLayout( m_Context, m_CssParser, true );    // portrait mode

        m_ticker = new CCTickerLayout( m_Context, m_CssParser, iColumns, iRows, true );    // portrait mode

        m_mainLayout = new RelativeLayout( m_Context );

        // Without a MainLayout box the child layout is never added to this view, so nothing placed
        // in it below is shown.
        if ( m_mainLayoutRect != null )
        {
            int iWidth = m_mainLayoutRect.getWidth();
            int iHeight = m_mainLayoutRect.getHeight();

            // keep the height even
            if ( ( iHeight % 2 ) != 0 )
            {
                iHeight--;
            }

            // Same sizing and right-edge centring as the portrait branch of setOrientation,
            // matching the -90 degree rotation applied at the end.
            LayoutParams params = new LayoutParams( iWidth, iHeight );
            params.addRule( RelativeLayout.ALIGN_PARENT_TOP );

            params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            int iDiff = iWidth - iHeight;
            params.topMargin = iDiff / 2;
            params.rightMargin = -iDiff / 2;
            addView( m_mainLayout, params );

            // add background
            Rectangle backgroundRect = new Rectangle( 0, 0, m_mainLayoutRect.getWidth(), m_mainLayoutRect.getHeight() );
            Rectangle masterBackgroundRect = new Rectangle( 0, 0, m_mainLayoutRect.getWidth(), m_mainLayoutRect.getHeight() + 250 );

            // The background fills the whole main box with FIT_XY, stretching the bitmap to the
            // box.
            m_backgroundImg = ImageCache.getBitmap( sPathPrefix3d + "command-center-city-information-bg.png" );
            m_masterBackground = Utilities.createImageView( m_Context, m_backgroundImg, masterBackgroundRect );
            m_masterBackground.setScaleType( ScaleType.FIT_XY );

            m_background = Utilities.createImageView( m_Context, m_backgroundImg, backgroundRect );
            m_background.setScaleType( ScaleType.FIT_XY );
            m_mainLayout.addView( m_background );
        }

        String sFilePath = NativeInterface.getResource( sPathPrefix + "command-center-progress-bar-dark.png", true );
        ImageView imageView = Utilities.createImageView( m_Context, sFilePath, m_flightProgressRect );

        // Exact float comparison: only a display with both scales at 1 uses FIT_XY; otherwise the
        // matrix x axis takes the height scale and y the width scale, because the child layout is
        // turned a quarter turn and its x runs along the screen's vertical.
        if( MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f )
        {
            imageView.setScaleType( ScaleType.FIT_XY );
        }
        else
        {
            Matrix m = imageView.getImageMatrix();
            m.setScale( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
            imageView.setImageMatrix( m );
            imageView.setScaleType( ScaleType.MATRIX );
        }

        m_mainLayout.addView( imageView );

        sFilePath = NativeInterface.getResource( sPathPrefix + "command-center-progress-bar-green.png", true );
        // The green bar starts at zero width on the dark bar's origin; updateProgress widens it to
        // the fraction flown.
        Rectangle rectangle = new Rectangle( m_flightProgressRect.getX(), m_flightProgressRect.getY(), 0,
         m_flightProgressRect.getHeight() );
        m_progress = Utilities.createImageView( m_Context, sFilePath, rectangle );

        if( MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f )
        {
            m_progress.setScaleType( ScaleType.FIT_XY );
        }
        else
        {
            Matrix m = m_progress.getImageMatrix();
            m.setScale( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
            m_progress.setImageMatrix( m );
            m_progress.setScaleType( ScaleType.MATRIX );
        }

        m_mainLayout.addView( m_progress );

        // An aircraft image from the current airplane folder is preferred; a null result falls
        // back to the generic marker.
        sFilePath = NativeInterface.getResource( "/asxic/models/" + NativeInterface.getAirplaneFolderName() + "/aircraft.png", true );
        if ( sFilePath == null )
            sFilePath = NativeInterface.getResource( sPathPrefix + "command-center-flight-status_aircraft.png", true );
        m_aircraft = Utilities.createImageView( m_Context, sFilePath, m_aircraftRect );

        if( MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f )
        {
            m_aircraft.setScaleType( ScaleType.FIT_XY );
        }
        else
        {
            // Under scaling the box itself is resized with swapped axes and the matrix maps the
            // bitmap onto it; e.g. a 60 by 30 box with height scale 1.5 and width scale 0.8
            // becomes 90 by 24, and a 120 by 48 bitmap gets scale 0.75 by 0.5. updateProgress uses
            // this resized width.
            m_aircraftRect.setWidth( (int) ( m_aircraftRect.getWidth() * MainInitializer.getHeightScale() ) );
            m_aircraftRect.setHeight( (int) ( m_aircraftRect.getHeight() * MainInitializer.getWidthScale() ) );

            Bitmap bitmap = ImageCache.getBitmap(sFilePath);
            Matrix m = m_aircraft.getImageMatrix();
            m.setScale( (float)m_aircraftRect.getWidth() / bitmap.getWidth(),(float)m_aircraftRect.getHeight() / bitmap.getHeight() );
            m_aircraft.setImageMatrix( m );
            m_aircraft.setScaleType( ScaleType.MATRIX );
        }

        m_mainLayout.addView( m_aircraft );

        // add text for departure city
        m_deptCity = Utilities.createTextView( m_Context, "", m_deptCityFont );
        // Each text view is placed by top and left margins from its CSS box in the unrotated child
        // layout and stays empty until updateProgress fills it.
        LayoutParams layoutParams = new LayoutParams( m_deptCityRect.getWidth(), m_deptCityRect.getHeight() );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        layoutParams.topMargin = m_deptCityRect.GetTop();
        layoutParams.leftMargin = m_deptCityRect.GetLeft();
        m_mainLayout.addView( m_deptCity, layoutParams );

        // add text for destination city
        m_destCity = Utilities.createTextView( m_Context, "", m_destCityFont );
        layoutParams = new LayoutParams( m_destCityRect.getWidth(), m_destCityRect.getHeight() );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        layoutParams.topMargin = m_destCityRect.GetTop();
        layoutParams.leftMargin = m_destCityRect.GetLeft();
        m_mainLayout.addView( m_destCity, layoutParams );

        // add text for time to dest label
        m_timeToDestLabel = Utilities.createTextView( m_Context, "", m_timeToDestLabelFont );
        layoutParams = new LayoutParams( m_timeToDestLabelRect.getWidth(), m_timeToDestLabelRect.getHeight() );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        layoutParams.topMargin = m_timeToDestLabelRect.GetTop();
        layoutParams.leftMargin = m_timeToDestLabelRect.GetLeft();
        m_mainLayout.addView( m_timeToDestLabel, layoutParams );

        // add text for time to dest value
        m_timeToDestValue = Utilities.createTextView( m_Context, "", m_timeToDestValueFont );
        layoutParams = new LayoutParams( m_timeToDestValueRect.getWidth(), m_timeToDestValueRect.getHeight() );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        layoutParams.topMargin = m_timeToDestValueRect.GetTop();
        layoutParams.leftMargin = m_timeToDestValueRect.GetLeft();
        m_mainLayout.addView( m_timeToDestValue, layoutParams );

        // add city info
        if ( m_cityInfoRect != null )
        {
            // The info panel and ticker are added only when their boxes exist, but both still
            // receive init and start below.
            layoutParams = new LayoutParams( m_cityInfoRect.getWidth(), m_cityInfoRect.getHeight() );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            layoutParams.topMargin = m_cityInfoRect.GetTop();
            layoutParams.leftMargin = m_cityInfoRect.GetLeft();
            m_mainLayout.addView( m_cityInfo, layoutParams );
        }

        // add ticker

        if ( m_tickerRect != null )
        {
            layoutParams = new LayoutParams( m_tickerRect.getWidth(), m_tickerRect.getHeight() );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            layoutParams.topMargin = m_tickerRect.GetTop();
            layoutParams.leftMargin = m_tickerRect.GetLeft();
            m_mainLayout.addView( m_ticker, layoutParams );
        }

        // rotate everything
        m_mainLayout.setRotation( -90.0f );

        // init runs before start for both panels; setOrientation calls start on the ticker again
        // later.
        m_cityInfo.init();
        m_cityInfo.start();

        m_ticker.init();
        m_ticker.start();
    }

    private void updateProgress( FlightData fd )
    {
        // Invalid snapshots and a screen that is not VISIBLE leave everything unchanged; the next
        // periodic notification catches up.
        if ( !fd.isValid() || ( this.getVisibility() != View.VISIBLE ) )
            return;

        // city info
        m_cityInfo.update( fd );

        //
        // city names and time to destination
        //
        String sDeptCity = NativeInterface.georefGetName( fd.getDepartureInfo().getGeoRefId() );
        // City names are looked up from the geo reference ids of departure and destination.
        String sDestCity = NativeInterface.georefGetName( fd.getDestinationInfo().getGeoRefId() );

        m_deptCity.setText( sDeptCity );
        m_destCity.setText( sDestCity );

        // The time-to-destination item is a semicolon-separated string whose first field becomes
        // the label and second the value, so it must hold at least two fields.
        String[] sTimeInfo = NativeInterface.getInfoItemState( AirshowEnum.InfoID.TimeToDestination.getId() ).split( ";" );

        m_timeToDestLabel.setText( sTimeInfo[0] );
        m_timeToDestValue.setText( sTimeInfo[1] );

        //
        // progress bar
        //
        int iDistDep = fd.getDistanceFromDeparture( UnitType.ENGLISH );
        int iDistDest = fd.getDistanceToDestination( UnitType.ENGLISH );

        // Fraction of the route flown, e.g. 300 flown and 900 to go gives 0.25; if both are zero
        // the float division gives NaN, which the int casts below turn into a zero width and a
        // zero offset.
        float fPercent = (float) iDistDep / (float) ( iDistDep + iDistDest );
        // Phase ids 7 and above force a full bar and phase 1 an empty one, overriding the distance
        // ratio.
        if ( fd.getFlightPhaseId() >= 7 )
            fPercent = 1.0f;

        if ( fd.getFlightPhaseId() == 1 )
            fPercent = 0.0f;

        float fProgressWidth = fPercent * m_flightProgressRect.getWidth();
        // The marker travels the bar width minus its own width so it stays on the bar, one pixel
        // left; e.g. bar x 100, width 500, marker 40 and 0.25 give 100 + 115 - 1 = 214.
        int iAircraftX = m_flightProgressRect.getX() + (int) ( fPercent * ( m_flightProgressRect.getWidth() - m_aircraftRect.getWidth() ) ) - 1;

        // Phase 1 pins the marker to the bar start without the one-pixel shift.
        if ( fd.getFlightPhaseId() == 1 )
            iAircraftX = m_flightProgressRect.getX();

        // Width and position are applied together only when the marker x changes, which avoids a
        // relayout on every tick.
        if ( iAircraftX != nLastAircraftX )
        {
            m_progress.getLayoutParams().width = (int) fProgressWidth;
            m_aircraft.setX( iAircraftX );
            // Changing the LayoutParams width alone does not resize the view; requestLayout makes
            // it take effect.
            m_progress.requestLayout();

            nLastAircraftX = iAircraftX;
        }
    }

    @Override
    public void onFlightDataNotify( FDNotifyTypes eNotifyType, FlightData fd )
    {
        // Only periodic notifications are handled; every other type is ignored.
        switch ( eNotifyType )
        {
            case Periodic:
                //
                // stop updating once on the ground
                //

                if ( fd.getFlightPhaseId() == 1 && bLanded )
                {
                    // Phase 1 after a landing re-arms updates for the next flight, and
                    // updateProgress runs on this same tick.
                    bLanded = false;
                }
                else if ( fd.getFlightPhaseId() == 9 && !bLanded )
                {
                    // Phase 9 freezes the screen: the green bar's x goes back to the bar's left
                    // edge, and later ticks skip updateProgress until phase 1.
                    bLanded = true;
                    m_progress.setX( m_flightProgressRect.GetLeft() );
                }

                if ( !bLanded )
                {
                    updateProgress( fd );
                }

                // The ticker is refreshed on every periodic tick, landed or not.
                m_ticker.updateFlightData();

                break;

            default:
                break;
        }
    }

    public void cancelTickerAnimations()
    {
        //
        // cancel running ticker flip animations
        //

        Flip3dAnimation flipOut = m_ticker.flipOut;
        // Reads the ticker's flip animations directly and cancels only those that have started and
        // not yet ended; a null, unstarted or finished animation is left alone.
        Flip3dAnimation flipIn = m_ticker.flipIn;

        if ( flipOut != null && flipOut.hasStarted() && !flipOut.hasEnded() )
            flipOut.cancel();

        if ( flipIn != null && flipIn.hasStarted() && !flipIn.hasEnded() )
            flipIn.cancel();
    }

    public static String getPortraitScreenResourcePath()
    {
        // Built lazily from the resolution string on the first call and then reused; it matches
        // the prefix createViews uses for portrait_mode images.
        if( sPortraitScreenResourcePath == null )
            sPortraitScreenResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/portrait_mode/";

        return sPortraitScreenResourcePath;
    }
}
