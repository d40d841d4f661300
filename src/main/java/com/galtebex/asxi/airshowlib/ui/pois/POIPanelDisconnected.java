/*
 * Builds and drives a point-of-interest info panel laid out from CSS box and font entries: a
 * background image, a one-line name, an optional street maps button, and population, elevation and
 * distance rows. initView must run first; it positions the panel and calls addViews, and any
 * failure there leaves bPanelValid false. After that, activate lazily creates the close button and
 * picks the starting highlight, and onButtonPressed routes directional and Enter keys through a
 * small state machine held in mCurrentTNState, then redraws highlights from that state. While the
 * monitor runs, the street maps button's visibility follows the server's availability, polled
 * about once a second.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class POIPanelDisconnected extends POIPanel {
    /**
     * Focus targets for key navigation; each numeric id equals the constant's declaration order.
     */
    public static enum DISCONNECTED_PANEL_TAB_NAV_STATE{
        NO_HIGHLIGHT (0),
        EXIT_BUTTON  (1),
        STREET_MAPS (2);

        private int id;

        DISCONNECTED_PANEL_TAB_NAV_STATE(int id){
            this.id = id;
        }

        public int getId(){
            return id;
        }
    }

    ImageView closeButton			= null;
    /**
     * Normal and highlighted close-button images, swapped by updateTNHighlight to show key focus.
     */
    private Bitmap mCloseBtnImg		= null;
    private Bitmap mCloseBtnHLImg	= null;
    /**
     * Panel rectangle at the requested position, sized from the "POINoConnPanel" box.
     */
    Rectangle boundingBox			= null;
    /**
     * Stays null unless street maps is enabled, its CSS box exists and all three button images
     * resolve; the navigation code treats null as having no street maps target.
     */
    private HighlightButton streetMapsButton = null;
    /**
     * Non-null only between startStreetMapsServerMonitor and stopStreetMapsServerMonitor; the
     * polling runnable checks it to decide whether to schedule itself again.
     */
    Handler streetMapsServerMonitorHandler = null;

    /**
     * mCurrentTNState is the live focus; mLastTNState keeps the focus saved at deactivation so
     * activate can restore it.
     */
    DISCONNECTED_PANEL_TAB_NAV_STATE mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    DISCONNECTED_PANEL_TAB_NAV_STATE mLastTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;

    public POIPanelDisconnected( Context context, int x, int y, int width, int height ) {
        super( context, "POIPanelDisconnected", x, y, width, height, false );
    }

    /**
     * Precondition: the panel must already be valid. Returns false and marks the panel invalid if
     * the "POINoConnPanel" box is missing or any step throws.
     */
    protected boolean initView( int x, int y, boolean bRightToLeft ) {
        if( !bPanelValid )
            return false;

        // codeBlock records the stage reached so the exception log shows where a failure happened.
        int codeBlock = 1;
        try {
            Context context = getContext();

            codeBlock = 2;
            // background image
            rectPanel = cssParser.getBoxInfo(sLang, "POINoConnPanel");
            if( rectPanel == null ){
                bPanelValid = false;
                return false;
            }
            boundingBox = new Rectangle( x, y, rectPanel.getWidth(), rectPanel.getHeight() );

            codeBlock = 3;
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(rectPanel.getWidth(),rectPanel.getHeight());
            this.setLayoutParams( relLayoutParams );

            this.setX( x );
            this.setY( y );

            codeBlock = 4;
            String iconPath = "/asxic/"+MainApp.getResolutionString()+"/images/poi_panels/";
            ImageView iv = Utilities.createImageView( context, NativeInterface.getResource(iconPath + "cityinfonocon_panel.png", true ), rectPanel );
            // Only an exact 1.0 scale on both axes draws the background unscaled and centred.
            // Otherwise the image matrix scales it, e.g. scales 1.5 and 1.25 draw the image 1.5
            // times wider and 1.25 times taller.
            if( MainInitializer.getWidthScale() == 1.0f && MainInitializer.getHeightScale() == 1.0f ){
                iv.setScaleType( ImageView.ScaleType.CENTER );
            }else{
                Matrix imageMat = iv.getImageMatrix();
                imageMat.setScale( MainInitializer.getWidthScale(), MainInitializer.getHeightScale() );
                iv.setImageMatrix( imageMat );
                iv.setScaleType( ImageView.ScaleType.MATRIX );
            }

            this.addView( iv );

            // addViews marks the panel invalid when it fails
            if( !addViews() )
                return false;

            // add a listener so can update position
            FlightDataNotifier.register( this );
        } catch (Exception ex) {
            // Exceptions are logged and turned into a false result, so a caller only sees an
            // invalid panel.
            Log.e( TAG, "initView, code block %d, Exception: %s", codeBlock, ex.toString() );
            bPanelValid = false;
            return false;
        }

        // Reached only when every earlier step succeeded, so a panel that failed setup is not
        // handed to TabNavManager here.
        TabNavManager.addHandler(this);

        bPanelValid = true;
        return true;
    }

    /**
     * add the text fields, position is based on where the panel was requested
     *
     * @return true if the fields were created
     */
    private boolean addViews() {
        // Removing the earlier name and info rows first lets this run again without stacking
        // duplicate views.
        int codeBlock = 1;
        try {
            this.removeView( tvPOIName );
            this.removeView( pivDistance );
            this.removeView( pivElevation );
            this.removeView( pivPopulation );

            Context context = getContext();

            // gap between value and unit
            int nValueUnitGap = cssParser.getBoxInfo(sLang, "POIValueUnitGap").getWidth();

            codeBlock = 2;
            // name
            String szTemp = NativeInterface.georefGetName( nGeoRefId );
            Rectangle POIAreaBox = cssParser.getBoxInfo(sLang, "POINoConnName");
            tvPOIName = Utilities.createTextView( context, szTemp, cssParser.getFontInfo(sLang, "POINoConnName") );
            tvPOIName.setSingleLine();
            // Measuring with unspecified specs gives the name's natural text width;
            // getMeasuredWidth keeps that width after setWidth, and the street maps button is
            // placed using it.
            tvPOIName.measure(0, 0);
            tvPOIName.setGravity( bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT );
            tvPOIName.setWidth(POIAreaBox.getWidth());
            tvPOIName.setX( POIAreaBox.GetLeft() );
            // Shifts the view up by its baseline offset so the text baseline sits on the box top,
            // e.g. box top 40 and baseline 18 put the view at y 22.
            tvPOIName.setY( POIAreaBox.GetTop() - tvPOIName.getBaseline() );
            tvPOIName.setEllipsize(TextUtils.TruncateAt.END);
            this.addView( tvPOIName );

            // street maps button
            if( NativeInterface.streetMapsEnabled() ) {
                Rectangle streetMapsButtonRect = cssParser.getBoxInfo(sLang, "POINoConnStreetMapsButton");
                if( streetMapsButtonRect != null ) {
                    final String btnImageDir = "/asxic/" + MainApp.getResolutionString() + "/images/poi_panels/";
                    final String btnOff = NativeInterface.getResource((btnImageDir + "btn_osm_inactive.png"), true);
                    final String btnSelected = NativeInterface.getResource((btnImageDir + "btn_osm_inactive_highlighted.png"), true);
                    final String btnOn = NativeInterface.getResource((btnImageDir + "btn_osm_active.png"), true);
                    if (btnOff != null && btnSelected != null && btnOn != null) {
                        streetMapsButton = new HighlightButton(context);
                        StateListDrawable drawableStates = new StateListDrawable();
                        Resources resources = context.getResources();
                        BitmapDrawable bmpDrawableSelected = new BitmapDrawable(resources, btnSelected);
                        BitmapDrawable bmpDrawableOn = new BitmapDrawable(resources, btnOn);
                        BitmapDrawable bmpDrawableOff = new BitmapDrawable(resources, btnOff);

                        // StateListDrawable uses the first matching entry: any pressed state shows
                        // the active image, highlighted but not pressed shows the highlighted
                        // image, and neither shows the inactive image.
                        drawableStates.addState(new int[]{R.attr.state_highlighted, android.R.attr.state_pressed}, bmpDrawableOn);
                        drawableStates.addState(new int[]{-R.attr.state_highlighted, android.R.attr.state_pressed}, bmpDrawableOn);
                        drawableStates.addState(new int[]{R.attr.state_highlighted, -android.R.attr.state_pressed}, bmpDrawableSelected);
                        drawableStates.addState(new int[]{-R.attr.state_highlighted, -android.R.attr.state_pressed}, bmpDrawableOff);
                        streetMapsButton.setBackgroundDrawable(drawableStates);
                        // Hidden until the street maps server is reported available
                        streetMapsButton.setVisibility(View.INVISIBLE);

                        Paint paint = tvPOIName.getPaint();
                        Paint.FontMetrics metrics = paint.getFontMetrics();

                        RelativeLayout.LayoutParams rllpStreetMapsButton = new RelativeLayout.LayoutParams(streetMapsButtonRect.getWidth(), streetMapsButtonRect.getHeight());
                        // Font ascent is negative, so adding it lifts the button to the top of the
                        // name's glyphs, e.g. box top 40 and ascent -15 give a top margin of 25.
                        rllpStreetMapsButton.topMargin = POIAreaBox.GetTop() + (int) metrics.ascent;
                        // Keep the button next to the name whether we are in LTR or RTL mode
                        final int STREET_MAPS_BUTTON_HORIZONTAL_GAP = 20;
                        // RTL puts the button left of the right-aligned name: right 400, name
                        // width 150, gap 20 and button width 40 give left 190. LTR puts it right
                        // of the name: left 10 plus 150 plus 20 gives left 180.
                        if (LanguageUtilities.isRightToLeft()) {
                            rllpStreetMapsButton.leftMargin = POIAreaBox.GetRight() - tvPOIName.getMeasuredWidth() - STREET_MAPS_BUTTON_HORIZONTAL_GAP - streetMapsButtonRect.getWidth();
                        } else {
                            rllpStreetMapsButton.leftMargin = POIAreaBox.GetLeft() + tvPOIName.getMeasuredWidth() + STREET_MAPS_BUTTON_HORIZONTAL_GAP;
                        }
                        this.addView(streetMapsButton, rllpStreetMapsButton);
                        // Handle touch screen button presses.
                        if (streetMapsButton != null) {
                            streetMapsButton.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Touch and Enter on the street maps target share this rule:
                                    // the camera roams only when the native side says the panel's
                                    // coordinates can reach street maps zoom.
                                    if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
                                        NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
                                    }
                                }

                            });
                        }
                    }
                }
            }

            codeBlock = 3;
            // One array indexed by _FieldType ordinal is refilled for each row. Population gets no
            // unit font, while elevation and distance get all three fonts.
            FontRecordInfo[] fontInfoArray = new FontRecordInfo[3];
            Rectangle rect = cssParser.getBoxInfo(sLang, "POINoConnPopulationLabel");
            fontInfoArray[ POIPanel._FieldType.ftLabel.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnPopulationLabel");
            fontInfoArray[ POIPanel._FieldType.ftValue.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnPopulationValue");
            fontInfoArray[ POIPanel._FieldType.ftUnit.ordinal() ] =  null;
            pivPopulation = createInfoRow( POIPanel._InfoType.itPOP, rect, nValueUnitGap, fontInfoArray );
            this.addView( pivPopulation );

            codeBlock = 4;
            rect = cssParser.getBoxInfo(sLang, "POINoConnElevationLabel");
            fontInfoArray[ POIPanel._FieldType.ftLabel.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnElevationLabel");
            fontInfoArray[ POIPanel._FieldType.ftValue.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnElevationValue");
            fontInfoArray[ POIPanel._FieldType.ftUnit.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnElevationUnit");
            pivElevation = createInfoRow( POIPanel._InfoType.itELEV, rect, nValueUnitGap, fontInfoArray );
            this.addView( pivElevation );


            codeBlock = 5;
            rect = cssParser.getBoxInfo(sLang, "POINoConnDistanceLabel");
            fontInfoArray[ POIPanel._FieldType.ftLabel.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnDistanceLabel");
            fontInfoArray[ POIPanel._FieldType.ftValue.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnDistanceValue");
            fontInfoArray[ POIPanel._FieldType.ftUnit.ordinal() ] = cssParser.getFontInfo(sLang, "POINoConnDistanceUnit");
            pivDistance = createInfoRow( POIPanel._InfoType.itDIST, rect, nValueUnitGap, fontInfoArray );
            this.addView( pivDistance );

        } catch (Exception ex) {
            Log.e( TAG, "initView, code block %d, Exception: %s", codeBlock, ex.toString() );
            bPanelValid = false;
            return false;
        }

        bPanelValid = true;
        return true;
    }

    public void setRightToLeft( boolean bIsRightToLeft ) {

        // Acts only when the direction actually changes, so repeated calls with the same value
        // cause no relayout or redraw.
        if( bIsRightToLeft == true && this.bIsRightToLeft == false || bIsRightToLeft == false && this.bIsRightToLeft == true ) {
            tvPOIName.setGravity( bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT );
            pivPopulation.setRightToLeft( bIsRightToLeft );
            pivElevation.setRightToLeft( bIsRightToLeft );
            pivDistance.setRightToLeft( bIsRightToLeft );

            this.bIsRightToLeft = bIsRightToLeft;
            this.invalidate();
        }
    }

    @Override
    public StateChangeListener.TabNavType getType() {
        return StateChangeListener.TabNavType.PoiPanel;
    }

    /**
     * On MPU hardware the key acts on press, elsewhere on release, so each key stroke moves focus
     * once. The switch treats the street maps button as left of the exit button in LTR and right
     * of it in RTL.
     */
    private StateChangeListener.TabNavType tabNavInputLeft( boolean buttonDown ){
        StateChangeListener.TabNavType type = getType();

        //MPU hardware acts on press, other hardware on release
        boolean canAct = buttonDown;
        if (!HardwareCapabilities.isMPU()) {
            canAct = !buttonDown;
        }
        if (canAct) {
            switch (mCurrentTNState) {
                case EXIT_BUTTON:
                    if ( !LanguageUtilities.isRightToLeft( ) ) {
                        //if has street maps button, and text is left aligned, then move left
                        //if no street maps button, then don't do anything
                        if (streetMapsButton != null) {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                    } else {
                        //right to left, so exit button is on the far left. cannot act here
                    }
                    break;
                case STREET_MAPS:
                    if ( LanguageUtilities.isRightToLeft( ) ) {
                        //text is right aligned, so the exit button is on the left; move left
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    } else {
                        //text is left aligned, so the street maps button is on the far left. cannot act here
                    }
                    break;
                // First Left from no focus lands on the leftmost target: street maps in LTR when
                // the button exists, otherwise exit. The case then falls into default, which only
                // breaks.
                case NO_HIGHLIGHT:
                    //when the panel is just opened, the initial highlight should be on the far left
                    if ( !LanguageUtilities.isRightToLeft( ) ) {
                        if (streetMapsButton != null) {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        } else {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    } else {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Ignores buttonDown, so both press and release reach the switch. Only NO_HIGHLIGHT changes,
     * moving focus to the exit button; a second event finds EXIT_BUTTON and does nothing.
     */
    private StateChangeListener.TabNavType tabNavInputUp( boolean buttonDown ){
        StateChangeListener.TabNavType type = getType();
        switch (mCurrentTNState){
            case NO_HIGHLIGHT:
                mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                break;
        }
        return type;
    }

    /**
     * Mirror of tabNavInputLeft with the same press/release rule. From no focus it lands on the
     * rightmost target: street maps in RTL when present, otherwise exit.
     */
    private StateChangeListener.TabNavType tabNavInputRight( boolean buttonDown ){
        StateChangeListener.TabNavType type = getType();

        //MPU hardware acts on press, other hardware on release
        boolean canAct = buttonDown;
        if (!HardwareCapabilities.isMPU()) {
            canAct = !buttonDown;
        }
        if (canAct) {
            switch (mCurrentTNState) {
                case EXIT_BUTTON:
                    if ( LanguageUtilities.isRightToLeft( ) ) {
                        //if has street maps button, and text is right aligned, then move right
                        //if no street maps button, then don't do anything
                        if (streetMapsButton != null) {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                    } else {
                        //text is left aligned, so exit button is on the far right. cannot act here
                    }
                    break;
                case STREET_MAPS:
                    if ( !LanguageUtilities.isRightToLeft( ) ) {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                case NO_HIGHLIGHT:
                    //when the panel is just opened, the initial highlight should be on the far right
                    if ( LanguageUtilities.isRightToLeft( ) ) {
                        if (streetMapsButton != null) {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                        } else {
                            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    } else {
                        mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Every case leaves the focus unchanged; only the panel's navigation type is returned.
     */
    private StateChangeListener.TabNavType tabNavInputDown( boolean buttonDown ){
        StateChangeListener.TabNavType type = getType();
        switch (mCurrentTNState){
            case EXIT_BUTTON:
                break;
            case STREET_MAPS:
                break;
            case NO_HIGHLIGHT:
                break;
        }
        return type;
    }

    /**
     * Enter on the exit target dismisses the panel; on street maps it runs the same zoom check and
     * camera roam as a touch on the button. With no focus it does nothing.
     */
    private StateChangeListener.TabNavType tabNavInputEnter( boolean buttonDown ){
        StateChangeListener.TabNavType type = getType();

        //MPU hardware acts on press, other hardware on release
        boolean canAct = buttonDown;
        if (!HardwareCapabilities.isMPU()) {
            canAct = !buttonDown;
        }
        if (canAct) {
            switch (mCurrentTNState) {
                case EXIT_BUTTON:
                    dismiss();
                    break;
                case STREET_MAPS:
                    if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
                        NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
                    }
                    break;
                case NO_HIGHLIGHT:
                    break;
            }
        }
        return type;
    }

    @Override
    public StateChangeListener.TabNavType onButtonPressed( KeyMap.Function function, boolean buttonDown ){

        StateChangeListener.TabNavType type = getType();
        switch ( function ){
            case Left:
                type = tabNavInputLeft(buttonDown);
                break;
            case Up:
                type = tabNavInputUp( buttonDown );
                break;
            case Right:
                type = tabNavInputRight( buttonDown );
                break;
            case Down:
                type = tabNavInputDown( buttonDown );
                break;
            case Enter:
                type = tabNavInputEnter( buttonDown );
                break;
        }

        updateTNHighlight(  );
        return type;
    }

    /**
     * Creates the close button once, hidden until activate shows it. If the "POINoConnCloseButton"
     * box is missing, closeButton stays null and each later call tries the lookup again.
     */
    private void createCloseButton(){
        if( closeButton == null ) {
            Rectangle rect = cssParser.getBoxInfo(sLang, "POINoConnCloseButton");
            if( rect != null ){
                String szPath =  "/asxic/"+MainInitializer.getResolutionString()+"/images/poi_panels/";
                mCloseBtnImg = ImageCache.getBitmap( NativeInterface.getResource( szPath + "cityinfo_btn_close.png", true ) );
                mCloseBtnHLImg =  ImageCache.getBitmap( NativeInterface.getResource( szPath + "cityinfo_btn_close_highlighted.png", true ) );
                closeButton = Utilities.createImageView( getContext(), mCloseBtnImg, rect );
                closeButton.setVisibility(View.GONE);
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                this.addView(closeButton);
            }
        }
    }

    /**
     * Resets every target to unhighlighted and then highlights only the one named by
     * mCurrentTNState, so at most one target looks focused.
     */
    private void updateTNHighlight(){

        if (closeButton != null){
            closeButton.setImageBitmap(mCloseBtnImg);
        }



        if ( streetMapsButton != null ){
            streetMapsButton.setHighlighted( false );
        }

        switch ( mCurrentTNState ) {
            case NO_HIGHLIGHT:
                //nothing need to highlight;
                break;
            case EXIT_BUTTON:
                if (closeButton != null){
                    closeButton.setImageBitmap(mCloseBtnHLImg);
                }
                break;
            case STREET_MAPS:
                if ( streetMapsButton != null ) {
                    streetMapsButton.setHighlighted(true);
                }
                break;
        }
        // Rebuilds the button's drawable state so the state list can pick an image for the new
        // highlight flag.
        if ( streetMapsButton != null ) {
            streetMapsButton.refreshDrawableState();
        }

    }

    /**
     * Deactivating saves the focus and clears it. Reactivating with KeyMap.Function.None restores
     * a saved non-empty focus; any other function, or nothing saved, starts on street maps when
     * the button exists, else no focus. E.g. deactivate on EXIT_BUTTON, then activate with None,
     * gives EXIT_BUTTON again.
     */
    public void activate(boolean bActivate, KeyMap.Function function, Point point){
        Log.d( TAG, "Activating POIPanel : %b", bActivate );
        // Called on both activation and deactivation; after the first successful call it returns
        // at once.
        createCloseButton();


        if (bActivate){
            if (function == KeyMap.Function.None && mLastTNState != DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT){
                mCurrentTNState = mLastTNState;
            } else {
                if ( streetMapsButton != null ) {
                    mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.STREET_MAPS;
                } else {
                    mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
                }
            }
            if (closeButton != null)
                closeButton.setVisibility(View.VISIBLE);
        } else {
            mLastTNState = mCurrentTNState;
            mCurrentTNState = DISCONNECTED_PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
            if (closeButton != null)
                closeButton.setVisibility(View.GONE);
        }
        updateTNHighlight();
    }

    @Override
    protected boolean getCSS(){
        return true;
    }

    @Override
    public Rectangle getEntryRectangle(){
        // Entry and exit are a single point at the initial POI centre, given as a 1 by 1 rectangle
        // here and as the point itself in getExitPoint.
        return new Rectangle( initialPOICenter.x, initialPOICenter.y, 1, 1);
    }

    @Override
    public Point getExitPoint(){
        return initialPOICenter;
    }

    @Override
    public void startStreetMapsServerMonitor() {
        Log.d( TAG,"POIPanelDisconnected.startStreetMapsServerMonitor()");
        // A new Handler is created for each start. The first check runs as soon as the posted
        // runnable is handled, and later checks repeat about every second.
        streetMapsServerMonitorHandler = new Handler();
        streetMapsServerMonitorHandler.post( new Runnable() {
            @Override
            public void run() {

                if ( streetMapsButton != null ) {
                    // INVISIBLE rather than GONE keeps the button's layout space while the server
                    // is unavailable.
                    if (StreetMapsLayout.streetMapsServerAvailable()) {
                        streetMapsButton.setVisibility(View.VISIBLE);
                    } else {
                        streetMapsButton.setVisibility(View.INVISIBLE);
                    }
                }
                if ( streetMapsServerMonitorHandler != null ) {
                    // This is the enclosing panel's postDelayed, not the handler's, so later runs
                    // sit on the panel's queue. The loop ends because the next run finds the
                    // handler field null.
                    postDelayed( this, 1000 );
                }
            }
        } );
    }

    @Override
    public void stopStreetMapsServerMonitor() {
        Log.d( TAG,"POIPanelDisconnected.stopStreetMapsServerMonitor()");
        // Removes any post still pending on this handler; clearing the field stops the repeats
        // already queued on the panel after their next run.
        streetMapsServerMonitorHandler.removeCallbacksAndMessages( null );
        streetMapsServerMonitorHandler = null;
    }
}
