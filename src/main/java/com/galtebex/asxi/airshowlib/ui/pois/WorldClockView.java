package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel for one point of interest: its name, date, city-info rows, clock digits, a time-of-day
 * image and a timezone-strip map carrying the position markers. Selections arrive through
 * onPOISelected, and unit or language changes through onStateChanged.
 */
public class WorldClockView extends RelativeLayout implements POISelectClientInterface, StateChangeListener {
    private static final String TAG = "WorldClockView";

    public static final int IDX_LABEL = 0;
    public static final int IDX_VALUE = 1;

    public static final int IDX_UNIT = 2;

    private static final int TPHASE_UNKNOWN = -1;

    private static final int TPHASE_NIGHT = 1;
    private static final int TPHASE_DAWN = 2;
    private static final int TPHASE_DUSK = 3;

    private static final int VW_ID_FADE_TIME_OF_DAY = 1050; // unique id for view animation

    /**
     * Georef -1 is the departure point and -2 the destination; both get extra handling in
     * displayLabelsAndData and verifyDepartDest.
     */
    private int nGeoRefId = -10;

    /**
     * Last phase applied by updateTimeOfDay, which rebuilds the time-of-day image only when the
     * phase read back differs from this.
     */
    private int nTimePhase = TPHASE_UNKNOWN;
    /**
     * Last shown strings, compared on each update so views are only touched when the value
     * changes. sDistanceValue holds the formatted number once a distance has been shown.
     */
    private String sDateValue = "";
    private String sTimeValue = "";
    private String sDistanceValue = "";
    private String sAMPM = "";

    // Saving lat/lons, so that we don't have to call back to the C++ layer each time.
    private float fLatitude = 0;
    private float fLongitude = 0;


    private POIClockDigitsView pcvClock;
    private POIInfoRowView pivPopulation;
    private POIInfoRowView pivElevation;
    private POIInfoRowView pivDistance;

    private String sLang = "";
    private int nWCLayoutId = -1;

    private CssParser cssParser = null;

    private boolean bIsRightToLeft = false;
    private String sDistanceUnits = "";

    private boolean bDefaultUnits = true;

    private static final String sDefaultTimeOfDayImgName = "worldclock_day.png";
    private static final String SPLIT_CHAR = ";";

    // A SparseArray is used here, so that the integer key is not auto-boxed into an object.
    // The int is essentially key that represents (in minutes) the offset of each timezone from UTC/GMT.
    // So -300 means -5:00.
    // The string is the name of the timezone texture.
    private static SparseArray<String> arrTZFilenames;
    /**
     * The fade path in updateTimeOfDay runs only when this is true; onPOISelected saves it, turns
     * it off around its own phase change, then restores it.
     */
    private static boolean bAnimationsEnabled = false;

    private static final int ANIMATE_TimeOfDay = 3000;  // Time to animate Time of Day in milliseconds

    // The next several values are listed statically, since they are independent of any individual WorldClockView.

    private static int nArcsecsPerPixel = 18 * 288;
    private static int nPointerOffset = 0;

    /**
     * Static, so all views share one geometry. initView loads each rectangle only while it is
     * null; resize overwrites them for every view.
     */
    private static Rectangle rectPOIMarker;
    private static Rectangle rectPOIHMarker;
    private static Rectangle rectMap;
    private static Rectangle rectPanel;

    /**
     * Lets updateView draw the strips and markers once on its first valid flight data. It stays
     * false if setTimezoneAndLocationMarkers throws before its end.
     */
    private boolean bTZStripsInited = false;

    /**
     * Event time of the last handled touch, used to drop touches less than 1000 ms apart.
     */
    private long _lastTouchTime = 0;

    /**
     * Remembered so a newly selected POI gets the same visibility as the last flight-data update.
     */
    private boolean lastFlightDataValid = false;

    private ImageView imgViewBackground = null;
    private ImageView imgViewTimeOfDay = null;
    private ImageView imgViewTimezone = null;
    private ImageView imgViewPOIMarker = null;

    private ImageView imgViewPOIHorizMarker = null;

    private RelativeLayout loMapContainer = null;

    ImageButton imgBtnEdit = null;

    private TextView tvCityName = null;
    private TextView tvDate = null;
    private TextView tvLblCityInfo = null;

    private WorldClocksLayout wclParent= null;

    /**
     * If the lat/lon cannot be read, this returns before initView, so no child views are built.
     */
    public WorldClockView(WorldClocksLayout parent, int nGeoRefId, int nWCLayoutId, CssParser parser) {
        super(parent.getContext());

        sLang = LanguageUtilities.getLanguageTwoLett();
        wclParent = parent;
        this.nGeoRefId = nGeoRefId;
        this.nWCLayoutId = nWCLayoutId;
        this.cssParser = parser;

        if(!getLatLon())
            return;

        bIsRightToLeft = LanguageUtilities.isRightToLeft();

        initView(0, 0);
    }

    /**
     * A repeated id is ignored. A 0/0 position means "not supplied" and is re-read natively, so a
     * real point at 0,0 is also re-queried. The id is kept even when that read fails, but the
     * display is then not refreshed.
     */
    private void setGeoRefId(int newGeoRefId, float newLatitude, float newLongitude) {
        if (newGeoRefId == nGeoRefId)
            return;

        nGeoRefId = newGeoRefId;

        if (0 == newLatitude && 0 == newLongitude) {
            if(!getLatLon())
                return;
        }
        else {
            fLatitude = newLatitude;
            fLongitude = newLongitude;
        }

        try {
            displayStaticData();
            setTimezoneAndLocationMarkers(true);
        } catch (Exception e) {
            Log.e(TAG, "setGeoRefId: %s", e.toString());
        }
    }

    public int getGeoRefId() {
        return nGeoRefId;
    }

    /**
     * Expects latitude at index 0 and longitude at index 1. Any exception is logged and reported
     * as false.
     */
    private boolean getLatLon() {
        boolean ret = false;

        try {
            float[] arrLatLon = NativeInterface.georefGetLatLon(nGeoRefId);
            fLatitude = arrLatLon[0];
            fLongitude = arrLatLon[1];
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "getLatLon Exception: %s", e.toString());
        }

        return ret;
    }

    /**
     * Pins the view to the parent's top-left corner and places it through margins, so the
     * rectangle's left/top act as offsets inside the parent.
     */
    private RelativeLayout.LayoutParams layoutFromRectangle(Rectangle rect) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.getWidth(), rect.getHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = rect.GetTop();
        lp.leftMargin = rect.GetLeft();

        return lp;
    }

    /**
     * Recomputes the shared geometry from the new parser and re-lays out the existing child views,
     * so it relies on initView having built them; otherwise the exception is only logged. A
     * missing POIPanel box leaves everything unchanged.
     */
    public void resize(CssParser parser) {
        if(parser == null)
            return;

        cssParser = parser;

        try {
            synchronized(this) {
                rectPanel = cssParser.getBoxInfo(sLang, "POIPanel");
                if (rectPanel == null)
                    return;

                rectMap = cssParser.getBoxInfo(sLang, "POIMap");
                nArcsecsPerPixel = (int)((360.0f/rectMap.getWidth())*3600.0f);

                rectPOIMarker = cssParser.getBoxInfo(sLang, "POIMarker");
                rectPOIHMarker = cssParser.getBoxInfo(sLang, "POIHorizontalMarker");

                nPointerOffset = cssParser.getBoxInfo(sLang, "POIMarkerPointerOffset").getWidth();

                Rectangle horizMarkerRect = cssParser.getBoxInfo(sLang, "POIHorizontalMarker");
                imgViewPOIHorizMarker.setLayoutParams(layoutFromRectangle(horizMarkerRect));
                imgViewPOIMarker.setLayoutParams(layoutFromRectangle(rectPOIMarker));

                this.setLayoutParams(new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight()));

                imgViewBackground.setLayoutParams(layoutFromRectangle(rectPanel));
                imgViewBackground.setScaleType(ImageView.ScaleType.FIT_XY);

                if(rectMap != null) {
                    // Position it
                    RelativeLayout.LayoutParams relLayMapParms = new RelativeLayout.LayoutParams(rectMap.getWidth(), rectMap.getHeight());
                    loMapContainer.setLayoutParams(relLayMapParms);
                    loMapContainer.setX(rectMap.getX());
                    loMapContainer.setY(rectMap.getY());
                }

                // Name and date are removed and nulled as well, so reInitLanguage rebuilds them
                // with the new boxes and fonts.
                removeTextViews(true);

                // Resets the text strings styles from the parser
                reInitLanguage(sLang);

                setTimezoneAndLocationMarkers(true);
                updateTimeOfDay();

                // Clearing the cached time makes the next updateView see a change and redraw the
                // clock digits in the new layout.
                sTimeValue = "";

                forceLayout();

            }
        }
        catch(Exception e) {
            Log.e(TAG, "resize Exception: %s", e.toString());
        }
    }

    /*
     *      Initializes the view based based on the css layout.
     */
    private void initView(int x, int y) {

        // The timezone table is static and loaded once for all views. After a failed load it stays
        // non-null, so it is not retried.
        if(arrTZFilenames == null)
            initTZFilenames();

        Context context = getContext();

        if(cssParser == null)
            cssParser = WorldClocksLayout.getParser(context);

        if(cssParser == null)
            return;

        // Used to determine where in the following code the exception happened.
        int nCodeBlock = 0;

        try {
            nCodeBlock = 1;
            synchronized(this) {

                // If we are dealing with a "brand new" parser there is a slight possibility
                // that nGeoRef and rectPanel may be different.
                if(rectPanel == null)
                    rectPanel = cssParser.getBoxInfo(sLang, "POIPanel");

                if (rectPanel == null)
                    return;

                nCodeBlock = 2;
                if(rectMap == null)
                    rectMap = cssParser.getBoxInfo(sLang, "POIMap");

                // Arc-seconds per map pixel over 360 degrees of longitude, e.g. a 720-pixel map
                // gives 0.5 degree, which is 1800 arcsec per pixel.
                nArcsecsPerPixel = (int)((360.0f/rectMap.getWidth())*3600.0f);

                if(rectPOIMarker == null)
                    rectPOIMarker = cssParser.getBoxInfo(sLang, "POIMarker");

                if(rectPOIHMarker == null)
                    rectPOIHMarker = cssParser.getBoxInfo(sLang, "POIHorizontalMarker");

                nCodeBlock = 3;
                // The pointer offset is taken from the width of its CSS box.
                nPointerOffset = cssParser.getBoxInfo(sLang, "POIMarkerPointerOffset").getWidth();

                nCodeBlock = 4;
                if(imgViewPOIHorizMarker == null) {
                    // Horizontal marker
                    Rectangle horizMarkerRect = cssParser.getBoxInfo(sLang, "POIHorizontalMarker");
                    String qsImgHorizMarker = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context) + "worldclock_horizontal_highlight.png", true);
                    if(null != qsImgHorizMarker)
                        imgViewPOIHorizMarker = Utilities.createImageView(context, qsImgHorizMarker, horizMarkerRect);
                }

                nCodeBlock = 5;
                if(imgViewPOIMarker == null) {
                    rectPOIMarker = cssParser.getBoxInfo(sLang, "POIMarker");
                    String qsPOIMarkerImage = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context) +  "worldclock_city_marker.png", true);
                    if(null != qsPOIMarkerImage)
                        imgViewPOIMarker = Utilities.createImageView(context, qsPOIMarkerImage, rectPOIMarker);
                }

                nCodeBlock = 6;

                // Size of the entire view container
                this.setLayoutParams(new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight()));

                // Position it
                this.setX(x);
                this.setY(y);

                nCodeBlock = 7;

                // Background panel
                String imgPanelPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context) + "worldclock_panel.png", true);
                imgViewBackground = Utilities.createImageView(context, imgPanelPath, rectPanel);
                imgViewBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                // Added first so it is drawn behind every later child.
                this.addView(imgViewBackground);

                // Layout to hold the map-items - and view. Positional is from the css and relative to the base view(this).
                if(rectMap != null) {

                    // Create layout parameters
                    RelativeLayout.LayoutParams relLayMapParms = new RelativeLayout.LayoutParams(rectMap.getWidth(), rectMap.getHeight());

                    loMapContainer = new RelativeLayout(this.getContext());

                    // Position it
                    loMapContainer.setLayoutParams(relLayMapParms);
                    loMapContainer.setX(rectMap.getX());
                    loMapContainer.setY(rectMap.getY());

                    loMapContainer.setBackgroundColor(Color.TRANSPARENT);

                    this.addView(loMapContainer);
                }

                nCodeBlock = 8;
                // Does the initial labeling and display (POI Name, Date, CityName, City Info, population, elevation
                // The map is handled separately in the next step.
                displayLabelsAndData();

                // Map, POI Marker and time of day.
                setTimezoneAndLocationMarkers(true);
                updateTimeOfDay();
            }
        }
        catch(Exception e) {
            Log.e(TAG, "initView code block %d, Exception: %s", nCodeBlock, e.toString());
        }
    }

    // Re-inits the specified language
    public void reInitLanguage(String sLang) {
        bIsRightToLeft = LanguageUtilities.isRightToLeft();
        this.sLang = sLang;
        synchronized(this) {
            if (tvCityName != null) {
                this.removeView(tvCityName);
                tvCityName = null;
            }

            if (tvDate != null) {
                this.removeView(tvDate);
                tvDate = null;
            }

            if (tvLblCityInfo != null) {
                this.removeView(tvLblCityInfo);
                tvLblCityInfo = null;
            }

            displayStaticData();
        }
    }


    /*
     * Does the initial labeling, placement and initial value retrieval of POI Name, Date, CityName, info labels etc.
     */
    private void displayLabelsAndData() {
        // The call to NativeInterface.georefGetDistanceTo() is done to store the initial distance value,
        // for later comparison and updates in the updateView method.

        String qsRes;

        try {
            Context ctx = getContext();

            String qsPOIName = NativeInterface.georefGetName(nGeoRefId);

            // An empty name for the departure or destination georef falls back to the generic
            // spelling.
            if(qsPOIName.isEmpty()) {
                // -1 is the departure georef, -2 the destination georef
                if(nGeoRefId == -1)
                    qsPOIName = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Departure.getId());

                if(nGeoRefId == -2)
                    qsPOIName = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.Destination.getId());
            }

            Log.d(TAG, "WorldClock::displayLabelsAndData qsPOIName = %s for nGeoRefId = %d", qsPOIName, nGeoRefId);

            // POI Name
            Rectangle poiBox = null;
            FontRecordInfo fontPOI = null;
            if(tvCityName == null) {
                poiBox = cssParser.getBoxInfo(sLang, "POIName");

                fontPOI = cssParser.getFontInfo(sLang, "POIName");
                tvCityName = Utilities.createTextView(ctx, qsPOIName, fontPOI);
                tvCityName.setSingleLine();
                // Measuring gives the view a layout so getBaseline is valid. The CSS top is
                // treated as the text baseline: with a box top of 40 and a baseline of 28, the
                // view is placed at y = 12.
                tvCityName.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                tvCityName.setWidth(poiBox.getWidth());
                tvCityName.setX(poiBox.GetLeft());
                tvCityName.setY(poiBox.GetTop() - tvCityName.getBaseline());
                this.addView(tvCityName);
            }

            Rectangle dateBox = null;

            // Date
            if(tvDate == null) {
                qsRes = NativeInterface.georefGetCurrentDate(nGeoRefId);
                String[] sDate = qsRes.split(SPLIT_CHAR);   // Format = English only date;localized full date;dow abbreviation

                dateBox = cssParser.getBoxInfo(sLang, "POIDate");

                FontRecordInfo fontDate = cssParser.getFontInfo(sLang, "POIDate");

                sDateValue = getDateString(sDate);

                tvDate = Utilities.createTextView(ctx, sDateValue, fontDate);
                tvDate.setSingleLine();
                tvDate.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));

                tvDate.setWidth(dateBox.getWidth());
                tvDate.setX(dateBox.GetLeft());
                tvDate.setY(dateBox.GetTop() - tvDate.getBaseline());
                this.addView(tvDate);
            }

            // Now lets set the position of the other elements relative to the POI
            // Right side info ("City Information", population, etc.
            {
                qsRes = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.CityInformation.getId());

                Rectangle lblInfo = cssParser.getBoxInfo(sLang, "POIInfoLabel");

                FontRecordInfo fontLblInfo = cssParser.getFontInfo(sLang, "POIInfoLabel");
                tvLblCityInfo = Utilities.createTextView(ctx, qsRes, fontLblInfo);
                tvLblCityInfo.setSingleLine();
                tvLblCityInfo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                tvLblCityInfo.setGravity(bIsRightToLeft?Gravity.RIGHT:Gravity.LEFT);

                tvLblCityInfo.setWidth(lblInfo.getWidth());
                tvLblCityInfo.setX(lblInfo.GetLeft());
                tvLblCityInfo.setY(lblInfo.GetTop() - tvLblCityInfo.getBaseline());

                this.addView(tvLblCityInfo);

                int nValueUnitGap = cssParser.getBoxInfo(sLang, "POIValueUnitGap").getWidth();

                qsRes = NativeInterface.georefGetPopulation(nGeoRefId);

                String[] sPop = qsRes.split(SPLIT_CHAR);
                // Index 1 is the value; it is reformatted only when present and non-empty.
                if ((sPop.length > 1) && !"".equals(sPop[1])) {
                    sPop[1] = StringUtilities.formatNumber(sPop[1]);
                }

                Rectangle rectLabel = cssParser.getBoxInfo(sLang, "POIPopulationLabel");

                // One font array is reused for all three rows. A null unit font makes the
                // population row label and value only.
                FontRecordInfo[] fontHeightArray = new FontRecordInfo[3];

                fontHeightArray[IDX_LABEL] = cssParser.getFontInfo(sLang, "POIPopulationLabel");
                fontHeightArray[IDX_VALUE] = cssParser.getFontInfo(sLang, "POIPopulationValue");
                fontHeightArray[IDX_UNIT] = null;

                pivPopulation = new POIInfoRowView(ctx, rectLabel, nValueUnitGap, sPop, fontHeightArray);
                this.addView(pivPopulation);

                qsRes = NativeInterface.georefGetElevation(nGeoRefId, bDefaultUnits);
                String[] sElev = qsRes.split(SPLIT_CHAR);

                if((sElev.length > 1) && !"".equals(sElev[1]))
                    sElev[1] = StringUtilities.formatNumber(sElev[1]);

                rectLabel = cssParser.getBoxInfo(sLang, "POIElevationLabel");

                fontHeightArray[IDX_LABEL] = cssParser.getFontInfo(sLang, "POIElevationLabel");
                fontHeightArray[IDX_VALUE] = cssParser.getFontInfo(sLang, "POIElevationValue");

                // (NOTE: This one has three args - a label, value and units)
                fontHeightArray[IDX_UNIT] = cssParser.getFontInfo(sLang, "POIElevationUnit");

                pivElevation = new POIInfoRowView(ctx, rectLabel, nValueUnitGap, sElev, fontHeightArray);
                this.addView(pivElevation);

                // Gets back the figure and units
                qsRes = NativeInterface.georefGetDistanceTo(nGeoRefId, bDefaultUnits);
                String[] sDistToLoc = qsRes.split(SPLIT_CHAR);

                if((sDistToLoc.length > 1) && !"".equals(sDistToLoc[1]))
                    sDistToLoc[1] = StringUtilities.formatNumber(sDistToLoc[1]);

                // The text is (Label, Value, and Units)
                if(3 <= sDistToLoc.length)
                    sDistanceUnits = sDistToLoc[IDX_UNIT];

                // Stores the formatted value when formatting ran, which matches what the update
                // paths keep for comparison.
                sDistanceValue = sDistToLoc[IDX_VALUE];

                rectLabel = cssParser.getBoxInfo(sLang, "POIDistanceToLabel");

                fontHeightArray[IDX_LABEL] = cssParser.getFontInfo(sLang, "POIDistanceToLabel");
                fontHeightArray[IDX_VALUE] = cssParser.getFontInfo(sLang, "POIDistanceToValue");

                // (NOTE: This one has three args - a label, value and units)
                fontHeightArray[IDX_UNIT] = cssParser.getFontInfo(sLang, "POIDistanceToUnit");

                pivDistance = new POIInfoRowView(ctx, rectLabel, nValueUnitGap, sDistToLoc, fontHeightArray);
                this.addView(pivDistance);


                // Clock
                pcvClock = new POIClockDigitsView(ctx, cssParser);
                this.addView(pcvClock);

                // Flight-data views start hidden; updateView shows them once the flight data is
                // valid.
                showDynamicData(false);
            }
        } catch(Exception e) {
            Log.e(TAG, "displayLabelsAndData Exception: %s", e.toString());
        }
    }

    /*
     * Removes the specified text views.
     */
    private void removeTextViews(boolean bRemoveLabels) {
        if(tvLblCityInfo != null) {
            this.removeView(tvLblCityInfo);
        }

        if(pivPopulation != null) {
            this.removeView(pivPopulation);
        }

        if(pivElevation != null) {
            this.removeView(pivElevation);
        }

        if(pivDistance != null) {
            this.removeView(pivDistance);
        }

        if(pcvClock != null) {
            this.removeView(pcvClock);
        }

        if(bRemoveLabels) {
            if (tvCityName != null) {
                this.removeView(tvCityName);
                tvCityName = null;
            }

            if (tvDate != null) {
                this.removeView(tvDate);
                tvDate = null;
            }
        }
    }

    /*
     *  This one alters, or removes and replaces, "static" data that needs to be
     *  newly displayed because of a new (GeoReference) location / city.
     */
    private void displayStaticData() {
        String qsRes = "";
        String qsDatePart = "";

        try {
            String qsPOIName = NativeInterface.georefGetName(nGeoRefId);
            if(tvCityName != null)
                tvCityName.setText(qsPOIName);

            // Get the date
            qsRes = NativeInterface.georefGetCurrentDate(nGeoRefId);
            String[] sDate = qsRes.split(SPLIT_CHAR); ; // Format = English only date;localized full date;dow abbreviation

            // With fewer than three parts the date view keeps its old text.
            if(3 <= sDate.length) {
                if (!sDate[0].equals(""))
                    qsDatePart = String.format(Locale.US, "%s,  %s", sDate[2], sDate[1]);   // Full spelled day of week, plus date
                else
                    qsDatePart = sDate[1]; // date
                if (tvDate != null)
                    tvDate.setText(qsDatePart);
            }

            synchronized (this) {
                removeTextViews(false /* Don't remove name or date labels. */);
                displayLabelsAndData();
            }
        }
        catch(Exception e) {
            Log.e(TAG, "Exception caught in displayStaticData(): %s", e.toString());
        }
    }

    /*
     * Layout override.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /*
     *  Animations always stay disabled, whatever is passed in.
     */
    public static void enableAnimations(boolean bEnable) {
        bAnimationsEnabled = false;
    }

    /*
     *  Identifies the type of time of day we have.
     *  The following are constants for the phase variable
     *  DIGITALCLOCK_TIMEPHASE_NIGHT 1
     *  DIGITALCLOCK_TIMEPHASE_DAWN 2
     *  DIGITALCLOCK_TIMEPHASE_DUSK 3
     */
    private void updateTimeOfDay() {
        // While the clock is hidden the phase is not read, so nTimePhase keeps its old value and
        // the image is re-evaluated on the first call after the clock is shown. Needs pcvClock to
        // exist.
        if (pcvClock.getVisibility() == View.INVISIBLE ) return; // no changes to an invisible clock

        int nNewPhase = NativeInterface.getTimePhaseAtGeoRef(nGeoRefId);
        if (nNewPhase == nTimePhase)
            return;

        try {
            nTimePhase = nNewPhase;

            String timeofday_imageName = sDefaultTimeOfDayImgName;

            // Any phase other than night, dawn or dusk uses the day image.
            switch (nNewPhase) {
                case TPHASE_NIGHT:
                    timeofday_imageName = "worldclock_night.png";
                    break;
                case TPHASE_DAWN:
                    timeofday_imageName = "worldclock_sunrise.png";
                    break;
                case TPHASE_DUSK:
                    timeofday_imageName = "worldclock_sunset.png";
                    break;
            }

            String imgTODPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(getContext()) + timeofday_imageName, true);
            ImageView next = Utilities.createImageView(this.getContext(), imgTODPath, rectPanel);
            next.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Without animation the old image is swapped out at once. An unknown phase leaves no
            // time-of-day image at all.
            if (!bAnimationsEnabled) {
                if (imgViewTimeOfDay != null)
                    this.removeView(imgViewTimeOfDay);
                if (nTimePhase != TPHASE_UNKNOWN) {
                    imgViewTimeOfDay = next;
                    this.addView(imgViewTimeOfDay);
                }
                // The image was added after the clock, so without this it would be drawn over the
                // digits.
                this.bringChildToFront(pcvClock);   // Needed to ensure clock time is on top

                return;
            }

            ImageView prev = imgViewTimeOfDay;

            AlphaAnimation aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
            aniFadeIn.setDuration(ANIMATE_TimeOfDay);

            if (prev != null) {
                // The fixed id lets the fade-out listener find and remove this view when its
                // animation ends.
                prev.setId(VW_ID_FADE_TIME_OF_DAY);

                AlphaAnimation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
                aniFadeOut.setDuration(ANIMATE_TimeOfDay);

                aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        View fadeout = WorldClockView.this.findViewById(VW_ID_FADE_TIME_OF_DAY);
                        WorldClockView.this.removeView(fadeout);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }
                });

                prev.setAnimation(aniFadeOut);
            }

            // Now that the old b/g image is fading out, bring in the new one.
            imgViewTimeOfDay = next;
            AlphaAnimation aniFadeIn2 = new AlphaAnimation(0.0f, 1.0f);
            aniFadeIn2.setDuration(ANIMATE_TimeOfDay);
            imgViewTimeOfDay.startAnimation(aniFadeIn2);
            this.addView(imgViewTimeOfDay);
            this.bringChildToFront(pcvClock);   // Needed to ensure clock time is on top

            // Fade out existing view
            if (prev != null) {
                // Started only after the new image is in place, so both fades run together.
                prev.getAnimation().start();
            }

        } catch (Exception e) {
            Log.e(TAG, "updateTimeOfDay Exception: %s", e.toString());
        }
    }

    /*
     * Sets up the Timezone Strips, lat/lon marker, and marker map location.
     */
     public void setTimezoneAndLocationMarkers(boolean bShowMarkers) {
        int nCodeBlock = 0;
        try {
            if(rectMap == null || loMapContainer ==  null)
                return;

           // The marker views are single instances re-added on each call; Android throws when a
           // view that already has a parent is added again, so clearing must come first.
           if(bShowMarkers)
                loMapContainer.removeAllViews(); // Removes EVERYTHING

            String sTZStripsImg = null;

           if(arrTZFilenames != null) {
                if (bShowMarkers || imgViewTimezone == null) {
                    // So these are the Timezone strips - based on the nearest time zone
                    nCodeBlock = 1;
                    int nTZOffsetFromGMT = NativeInterface.getTimezoneOffset(fLatitude, fLongitude);

                    // The table is keyed by offset in minutes, so a zone at -5:00 looks up -300.
                    // An offset without an entry shows no strip.
                    sTZStripsImg = arrTZFilenames.get(nTZOffsetFromGMT);

                    if (sTZStripsImg != null) {
                        String imgTZStripsPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(getContext()) + sTZStripsImg, true);
                        if(null != imgTZStripsPath) {
                            // Frame -  the frame is image dimensions, place at 0, 0
                            imgViewTimezone = Utilities.createImageView(this.getContext(), imgTZStripsPath, 0, 0, rectMap.getWidth(),rectMap.getHeight());
                            imgViewTimezone.setScaleType(ImageView.ScaleType.FIT_XY);
                            // and place it
                            loMapContainer.addView(imgViewTimezone);
                        }
                    }
                }
            }

            int nMarker_X = 0;
            int nMarker_Y = 0;

            if (bShowMarkers && imgViewPOIMarker != null) {
                nCodeBlock = 2;

                int[] arrPixelXY = NativeInterface.geoPosToTEMPixel(fLatitude, fLongitude, nArcsecsPerPixel);

                // For the red marker, it is the horizontal position that requires the "right shift", which is the pointer offset.
                nMarker_X = arrPixelXY[0] - nPointerOffset;
                // nMarker_X is already shifted left by the pointer offset, so the horizontal
                // marker below centres on the shifted point.
                nMarker_Y = arrPixelXY[1];

                // The marker's point is at its bottom, so the frame's y is the vertical
                // placement position MINUS the marker height.
                imgViewPOIMarker.setX(nMarker_X);
                // The marker's tip is at its bottom: for a pixel of (300, 120), an offset of 6 and
                // a marker 20 high, the marker goes to (294, 100).
                imgViewPOIMarker.setY((arrPixelXY[1] - rectPOIMarker.getHeight()));

                // and place it
                loMapContainer.addView(imgViewPOIMarker);
            }

            if (bShowMarkers && imgViewPOIHorizMarker != null && rectPOIHMarker != null) {
                nCodeBlock = 3;
                // Frame
                // (We want center of this at (nMarker_X, nMarker_Y)
                imgViewPOIHorizMarker.setX( nMarker_X - (rectPOIHMarker.getWidth() / 2));
                imgViewPOIHorizMarker.setY(nMarker_Y - (rectPOIHMarker.getHeight() / 2 ));

                // and place it
                loMapContainer.addView(imgViewPOIHorizMarker);
            }

            bTZStripsInited = true;
        }
        catch(Exception e) {
            Log.e(TAG, "setTimezoneAndLocationMarkers, codeBlock = %d, Exception: %s", nCodeBlock, e.toString());
        }
    }

    // Shows or hides the flight-data dependent views (distance, clock, time of day and date)
    public void showDynamicData(boolean bShow) {
        int nVisibility;

        if(bShow) {
            // if flight data is available, make all visible
            nVisibility = View.VISIBLE;

            pivDistance.setVisibility(nVisibility);
            pcvClock.setVisibility(nVisibility);
            if (imgViewTimeOfDay != null) {
                imgViewTimeOfDay.setVisibility(nVisibility);
            }
            tvDate.setVisibility(nVisibility);
        } else {
            // if flight data is not available, make all invisible
            nVisibility = View.INVISIBLE;

            pivDistance.setVisibility(View.INVISIBLE);
            pcvClock.setVisibility(View.INVISIBLE);
            if (imgViewTimeOfDay != null) {
                imgViewTimeOfDay.setVisibility(View.INVISIBLE);
            }
            tvDate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Touches within 1000 ms of the last handled one are not consumed, and they do not move the
     * window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Now, if less than 1 sec has passed - return.
        if ((event.getEventTime() - _lastTouchTime) < 1000)
            return false;

        int nIgnoreHeight = 0;
        // Without a POIDate box the height is 0, so every touch toggles the GUI instead.
        if(cssParser != null && cssParser.getBoxInfo(sLang, "POIDate") != null)
            nIgnoreHeight = cssParser.getBoxInfo(sLang, "POIDate").GetTop();

        // Only touches above the date box open POI selection. Either way the parent is told the
        // touch was consumed, and onPOISelected releases it.
        if (POISelector.isActive() == false && event.getY() < nIgnoreHeight) {
            Object[] sClockViewInfo = new Object[2];
            sClockViewInfo[0] = new Integer(10); // just above the middle
            sClockViewInfo[1] = this;

            MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.TapContextNotify, sClockViewInfo));

            // Disable until after changes so extra clicks dont cause an error.
            wclParent.touchConsumed(true);
        }
        else {
            // Toggle the new menu instead of displaying the POI selection menu.
            MainApp.getActivity().ToggleICSGUI();

            wclParent.touchConsumed(true);
        }

        _lastTouchTime = event.getEventTime();

        return true;
    }

    /*
     * Return true if the given event is within the area of the View that we want to respond to.
     */
    public boolean hitTestExternal(MotionEvent event) {
        // request hit tests ONLY for name of the city at the top
        return event.getY() <= tvCityName.getBottom() + this.getTop();
    }


    /*
     * Needed to allow this view to be addressed as the client by the asynchronous POI selection parser.
     */
    @Override
    public void onPOISelected(POICityItem selectedItem, long attributes, boolean forceTime) {
        if (selectedItem != null) {
            try {
                Log.d(TAG, "onPOISelected: %d, %s", selectedItem.getGeoRefId(), selectedItem.getCityName());

                wclParent.setNewPOI(nWCLayoutId, selectedItem.getGeoRefId(), forceTime); // Set to the POI in cities array

                synchronized (this) {
                    setGeoRefId(selectedItem.getGeoRefId(), selectedItem.getLatitude(), selectedItem.getLongtitude());

                    // Render a new POI
                    showDynamicData(lastFlightDataValid);

                    // Disable animations
                    boolean bTemp = bAnimationsEnabled;
                    bAnimationsEnabled = false;
                    // With animation off, the new location's time-of-day image appears at once
                    // instead of fading.
                    updateTimeOfDay();
                    bAnimationsEnabled = bTemp;

                    String qsRes = NativeInterface.georefGetCurrentTime(nGeoRefId, bDefaultUnits);
                    // Index 1 holds the time and index 2 the AM/PM marker, which only 12-hour
                    // clocks include.
                    String[] sTime = qsRes.split(SPLIT_CHAR);; // Format = time;am/pm(12h clocks only)

                    // Because right to left numbers ( 0 - 9 ) are not altered by IWPSetLanguage, elsewhere, it was thought you didn't need to do anything,
                    // However, if the language (ie: English) changes from Left to Right, to Arabic (for example) then changing language will
                    // result in the display of Arabic numerals appearing as Latin numerals (instead of right to left native Arabic numerals.

                    if ((2 <= sTime.length && !sTimeValue.equalsIgnoreCase(sTime[1])) ||
                            (3 == sTime.length && (!sAMPM.equalsIgnoreCase(sTime[2]) || forceTime)) ||
                            (2 == sTime.length && sAMPM != "")) {
                        pcvClock.setVisibility(View.VISIBLE);
                        sTimeValue = sTime[1];

                        sAMPM = (3 == sTime.length) ? sTime[2] : "";
                        pcvClock.updateTime(sTimeValue, sAMPM);
                    } else if (sTime.length != 2 && sTime.length != 3) {
                        pcvClock.setVisibility(View.INVISIBLE);
                        sTimeValue = "";
                    }

                    qsRes = NativeInterface.georefGetDistanceTo(nGeoRefId, bDefaultUnits);
                    String[] sDist = qsRes.split(SPLIT_CHAR); ; // Format = label;value;units
                    boolean bClear = true;

                    // The text is (Label, Value, and Units)
                    if (3 <= sDist.length) {
                        // A raw value equal to the stored one keeps the row as shown. An empty
                        // value or fewer than three parts clears the row.
                        if (!sDistanceValue.equals(sDist[IDX_VALUE])) {
                            sDistanceValue = sDist[IDX_VALUE];
                            String qsDistanceValue = "";
                            if (!sDistanceValue.equals("")) {
                                qsDistanceValue = StringUtilities.formatNumber(sDistanceValue);
                            }
                            if (!qsDistanceValue.equals("")) {
                                bClear = false;  // Only valid if there is a distance
                                pivDistance.setValues(sDist[0], qsDistanceValue, sDist[2]);
                                sDistanceUnits = sDist[IDX_UNIT];

                                // Keep the formatted value for later comparison.
                                sDistanceValue = qsDistanceValue;
                            }
                        }
                        else {
                            if(sDistanceValue.equals(""))
                                bClear = true;
                            else
                                bClear = false;
                        }
                    }

                    if(bClear) {
                        // This means we are going to Non (non-sensical) or invalid georefs.
                        pivDistance.setValues("", "", "");
                        sDistanceUnits = "";
                        sDistanceValue = "";
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "poiSelected,  Exception: %s", e.toString());
            }
            finally {
                POISelector.dismiss();

                // Re-enable
                wclParent.touchConsumed(false);
            }

        }
        else {
            POISelector.dismiss();

            // Re-enable
            wclParent.touchConsumed(false);
        }
    }


    /*
     * This is needed so that the language and unit changes have instantaneous results.
     */
    @Override
    public void onStateChanged(ApplicationState st, int states) {
        // Only clock-unit, unit and language changes are handled; other state changes are ignored.
        if (0 == (states & (StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue()
                | StateChangeListener.ChangeTypes.Settings_Units.getValue()
                | StateChangeListener.ChangeTypes.Settings_Language.getValue())))
            return;

        if (0 != (states & (StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue()
                | StateChangeListener.ChangeTypes.Settings_Units.getValue()
                | StateChangeListener.ChangeTypes.Settings_Language.getValue()))) {

            removeTextViews(false /* Don't remove name or date labels. */);
            displayLabelsAndData(); // Re orders the text etc.
        }
    }

    /*
     *  This method is used to update the distance, city info, clock and time of day for non-city POIs (ie: departure and destination points)
     *  The non-city POI's (Departure and Destination) can have their geo-references moved
     *  by host commands (ie: changing the Departure and Destination).
     */
    private void verifyDepartDest() {
        // -1 is the departure georef, -2 the destination georef
        if (nGeoRefId == -1 || nGeoRefId == -2) {
            // Get new geo-reference info as they are now customizable
            try {
                float[] arrLatLongs = NativeInterface.georefGetLatLon(nGeoRefId);

                if(Math.abs(arrLatLongs[0] - fLatitude) > 1.0E-5f || Math.abs(arrLatLongs[1] - fLongitude) > 1.0E-5f) {
                    // Store new lat/lon
                    fLatitude = arrLatLongs[0];
                    // Stored before the redraw because setTimezoneAndLocationMarkers reads these
                    // fields.
                    fLongitude = arrLatLongs[1];

                    displayStaticData();

                    // Redraw the timezone strips, and the position of the marker (and the marker pointer).
                    setTimezoneAndLocationMarkers(true);

                    wclParent.resetWCList();    // This is so that the layout list will requery, and any previous selected city will be unselected.
                }
            } catch (Exception e) {
                Log.e(TAG, "verifyDepartDest Exception: %s", e.toString());
            }
        }
    }

    /*
     * Updates the date, time, time of day and distance from the given flight data.
     */
    public void updateView(FDNotifyTypes nNotifyType, FlightData flightData, boolean bUnits, boolean bForceTimeToBeUpdated) {
        try {
            synchronized (this) {
                boolean bLanguageChange = false;

                if(sLang != LanguageUtilities.getLanguageTwoLett()) {
                    sLang = LanguageUtilities.getLanguageTwoLett();
                    bIsRightToLeft = LanguageUtilities.isRightToLeft();
                    bLanguageChange = true;
                }

                if(flightData == null)
                    return;

                if(!flightData.isValid() || flightData.getDateTime() == null) {
                    lastFlightDataValid = false;
                    showDynamicData(false);

                    return;
                }

                lastFlightDataValid = true;
                showDynamicData(true);

                if(!bTZStripsInited) {
                    setTimezoneAndLocationMarkers(true);
                }

                // Set before verifyDepartDest and the native queries below so they use the new
                // units.
                bDefaultUnits = bUnits;

                // Departure/Destination may have moved
                verifyDepartDest();

                // Check RTL status
                if(LanguageUtilities.isRightToLeft() != bIsRightToLeft)
                    setRightToLeft(LanguageUtilities.isRightToLeft());

                String qsRes;

                // A language change refreshes the name, the info label and the population label
                // here; date, time and distance pick it up through their own checks below.
                if(bLanguageChange) {
                    if(tvCityName != null) {
                        qsRes = NativeInterface.georefGetName(nGeoRefId);
                        tvCityName.setText(qsRes);
                    }

                    if (tvLblCityInfo != null) {
                        qsRes = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.CityInformation.getId());
                        tvLblCityInfo.setText(qsRes);
                    }

                    if(pivPopulation != null) {
                        qsRes = NativeInterface.georefGetPopulation(nGeoRefId);

                        String[] sPop = qsRes.split(SPLIT_CHAR);
                        pivPopulation.tvLabel.setText(sPop[IDX_LABEL]);
                    }
                }

                // No need to update the name unless its language has changed.

                String qsDatePart = "";

                // Get the date
                qsRes = NativeInterface.georefGetCurrentDate(nGeoRefId);
                String[] sDate = qsRes.split(SPLIT_CHAR);   // Format = English only date;localized full date;dow abbreviation

                qsDatePart = getDateString(sDate);

                if (!sDateValue.equalsIgnoreCase(qsDatePart)) {
                    sDateValue = qsDatePart;
                    tvDate.setText(qsDatePart);
                }

                // Time of day
                updateTimeOfDay();

                qsRes = NativeInterface.georefGetCurrentTime(nGeoRefId,bDefaultUnits);
                String[] sTime = qsRes.split(SPLIT_CHAR);; // Format = time;am/pm(12h clocks only)

                // Because right to left numbers ( 0 - 9 ) are not altered by IWPSetLanguage, elsewhere, it was thought you didn't need to do anything,
                // However, if the language (ie: English) changes from Left to Right, to Arabic (for example) then changing language will
                // result in the display of Arabic numerals appearing as Latin numerals (instead of right to left native Arabic numerals.

                if ((2 <= sTime.length && !sTimeValue.equalsIgnoreCase(sTime[1])) ||
                        (3 == sTime.length && !sAMPM.equalsIgnoreCase(sTime[2])) ||
                        (2 == sTime.length && sAMPM != "") ||
                        bForceTimeToBeUpdated) {

                    // This is in case we need to show the 24 hr clock *after* the first time the time is displayed (ie: if its switched over from 12 to 24)
                    if (sTime.length > 1) {
                        pcvClock.setVisibility(View.VISIBLE);
                        sTimeValue = sTime[1];
                        sAMPM = (3 == sTime.length) ? sTime[2] : "";
                        pcvClock.updateTime(sTimeValue, sAMPM);
                    }
                } else if (sTime.length != 2 && sTime.length != 3) {
                    pcvClock.setVisibility(View.INVISIBLE);
                    sTimeValue = "";
                }

                // Distance and units
                qsRes = NativeInterface.georefGetDistanceTo(nGeoRefId, bDefaultUnits);
                String[] sDist = qsRes.split(SPLIT_CHAR); ; // Format = label;value;units
                boolean bClear = true;

                // The text is (Label, Value, and Units)
                if (3 <= sDist.length) {
                    String qsDistanceValue = "";
                    boolean bUnitsChaged = !sDist[IDX_UNIT].equals(sDistanceUnits);

                    // Refreshes on a new raw value, new units or a new language. Elevation is
                    // refreshed only together with such a distance refresh, since it shares the
                    // units.
                    if (!sDistanceValue.equals(sDist[IDX_VALUE]) || bUnitsChaged || bLanguageChange) {
                        sDistanceValue = sDist[IDX_VALUE];
                        if (!sDistanceValue.equals("")) {
                            qsDistanceValue = StringUtilities.formatNumber(sDistanceValue);
                        }
                        if (!qsDistanceValue.equals("")) {
                            bClear = false;  // Only valid if there is a distance
                            pivDistance.setValues(sDist[0], qsDistanceValue, sDist[2]);
                            sDistanceUnits = sDist[IDX_UNIT];

                            // Keep the formatted value for later comparison.
                            sDistanceValue = qsDistanceValue;

                            if(bUnitsChaged) {
                                // The units changed, so the elevation has to be refreshed too.
                                String[] sElev = NativeInterface.georefGetElevation(nGeoRefId, bDefaultUnits).split(SPLIT_CHAR); // Format = ElevationLabel,Numerics,Units

                                if (3 <= sElev.length && !sElev[1].equals(""))
                                    pivElevation.setValues(sElev[0], StringUtilities.formatNumber(sElev[1]), sElev[2]);
                            }
                            else if(bLanguageChange) {
                                // Reset the values to default locale.
                                // Elevation
                                String[] sElev = NativeInterface.georefGetElevation(nGeoRefId, bDefaultUnits).split(SPLIT_CHAR); // Format = ElevationLabel,Numerics,Units
                                if (3 <= sElev.length && !sElev[1].equals(""))
                                    pivElevation.setValues(sElev[0], StringUtilities.formatNumber(sElev[1]), sElev[2]);
                            }
                        }
                    }
                    else {
                        // Value, units and language are unchanged, so the current row stays.
                        bClear = false;
                    }
                }

                if (bClear) {
                    // This means we are going to Non (non-sensical) or invalid georefs.
                    pivDistance.setValues("", "", "");
                    sDistanceUnits = "";
                    sDistanceValue = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateView, Exception: %s", e.toString());
        }
    }

    /*
     * Sets this view and its contained views to be right-to-left
     */
    public void setRightToLeft(boolean bIsRtoL) {
        // No-op when the direction is unchanged. Needs the rows and clock to exist.
        if(bIsRtoL == bIsRightToLeft)
            return;

        pivDistance.setRightToLeft(bIsRtoL);
        pivElevation.setRightToLeft(bIsRtoL);
        pivPopulation.setRightToLeft(bIsRtoL);
        pcvClock.setRightToLeft(bIsRtoL);

        bIsRightToLeft = bIsRtoL;

        invalidate();
    }

    /**
     * Needs at least three parts, otherwise it returns "". With parts {"x", "12 March", "Tue"} and
     * a localized comma ",", the result is "Tue,  12 March". An empty first part gives the date
     * alone.
     */
    private String getDateString(String[] date) {
        String datePart = "";
        if (date == null || date.length < 3)
            return datePart;
        if (!date[0].equals("")) {
            datePart = String.format(Locale.US, "%s%s  %s", date[2], LanguageUtilities.getLocalizedComma(getContext()), date[1]);   // Full spelled day of week, plus date
        } else
            datePart = date[1]; // date
        return datePart;
    }

    //**********************************************
    //             INIT TZ FILENAMES
    //**********************************************

    private void initTZFilenames() {
        InputStream is = null;
        try {
            arrTZFilenames = new SparseArray<String>(25);
            if(arrTZFilenames == null)
                return;

            String qsTZConfigFilePath = NativeInterface.getResource("/asxig/web/content/3d/config/tzconfig.xml", true);
            if(qsTZConfigFilePath == null)
                return; // Failed to get the path.

            is = new FileInputStream(qsTZConfigFilePath);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is, "UTF-8");
            doc.getDocumentElement().normalize();

            Node nTZPropsNode = doc.getElementsByTagName("strips").item(0);

            // the strips - those are the drawn time zones.
            NodeList nTZPropChildList = nTZPropsNode.getChildNodes();
            int nTZCount = nTZPropChildList.getLength();

            // There are basically the information on "strips" that is to say vertical slices - portions of the 3D Earth Model corresponding to time zones.
            for (int nChild = 0; nChild < nTZCount; nChild++) {
                Node nTZChildNode = nTZPropChildList.item(nChild);

                // Node type 1 is an element node; text and comment nodes between strips are
                // skipped.
                if (1 == nTZChildNode.getNodeType()) {
                    // Element node, contains the tzoff and wcname attributes.
                    Element eStrip = (Element) nTZChildNode;

                    String qsTZOffset = eStrip.getAttribute("tzoff"); // format { (+/-) HH:MM }  EX: { -8:00 }
                    String qsDrawnTexture = eStrip.getAttribute("wcname"); // this refers to the texture to draw on this polygon.
                    if(qsTZOffset != null && qsDrawnTexture != null) {
                        qsDrawnTexture = qsDrawnTexture+".png";

                        // Text file format: signed integer pair
                        String[] sParts = qsTZOffset.split(":");
                        // The leading "+" is stripped before the hours are parsed.
                        if(sParts[0].contains("+"))
                            sParts[0] = sParts[0].substring(1);

                        Integer nOffsetMins = Integer.parseInt(sParts[0])*60 + (sParts[0].trim().startsWith("-") ? -1 : 1) * Integer.parseInt(sParts[1]);

                        arrTZFilenames.put(nOffsetMins, qsDrawnTexture);
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e(TAG, "initTZFilenames Exception: %s", e.toString());
        }
        finally {
            SystemUtilities.close(is);
        }
    }
}
