/*
 * Shows a full-screen transparent layer with a panel that slides in from the right or left edge,
 * holding a list of regions beside a list of points of interest. The region list reports picks
 * back through onPOISelected, which sets the region shown by the city list, while city picks and
 * outside touches go to the client passed to the constructor. Panel sizes and fonts come from a
 * CSS parser into static fields shared by every instance, loaded on the first construction that
 * succeeds. For the Timezone type both lists are limited to one time zone's regions and cities,
 * built by getTimezonePOIRegionsAndCities before the lists are created. Key navigation arrives
 * through TabNavManager and moves a highlight between the two lists, and slideOut animates the
 * panel away and then removes the view from its parent.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewAnimations;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector.POISelectType;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class POISelectionByRegionView extends RelativeLayout implements POISelectClientInterface, TabNavHandler {
    /**
     * Duration in milliseconds of both the slide-in animation built in the constructor and the
     * slide-out animations.
     */
    private static final int TIME_POI_SELECT_SLIDE = 500;

    private static final String TAG = "CitySelectionByRegionView";
    public static final int GEOREF_DEPARTURE   = -1;
    public static final int GEOREF_DESTINATION = -2;
    public static final int GEOREF_CLOSEST   = -3;
    public static final int GEOREF_CURRENT_LOCATION   = -4;
    /**
     * Static layout metrics shared by all instances; rectPanel doubles as the flag that the set
     * has been loaded.
     */
    private static Rectangle    rectPanel;
    private static Rectangle    rectCityRow; // for right justified panels
    private static Rectangle    rectCityRowLeft; // for left justified panels
    private static Rectangle    rectSearchCaption; // for right justified panels
    private static Rectangle    rectSearchCaptionLeft; // for left justified panels
    private static FontRecordInfo   finfoCityRow;
    private static FontRecordInfo   finfoCityRowExcluded;
    private static Rectangle    rectRegionRow; // for right justified panels
    private static Rectangle    rectRegionRowLeft; // for left justified panels
    private static Rectangle    rectTextIndent;
    private static Rectangle    rectCitySeparator;
    private static Rectangle    rectSearchTopMargin;
    private static FontRecordInfo   finfoRegionRow;
    private static FontRecordInfo   finfoSearchCaption;

    /**
     * Regions list; it is given this view as its client, so a region pick lands in onPOISelected
     * below.
     */
    private POIRegionListView   lstRegions  = null;
	private POIItemListView     lstCities   = null;
	/**
	 * Receives city picks and the dismiss call, which passes a null city and region -1.
	 */
	private POISelectClientInterface vwClient = null;
	    /**
	     * Side of the screen, captured once per instance from StateEngine and used for every
	     * position and key decision.
	     */
	    private boolean             bOnRight    = true;
    private boolean bIsValid    = true;
    /**
     * Set true by slideOut and cleared only after the view has been removed from its parent.
     */
    private boolean bIsAnimating;
    /**
     * Created in slideOut on the calling thread, and used to post the removal after the animation
     * ends.
     */
    private Handler mHandler;
    /**
     * m_bRegionListHighlighted keeps track of whether the region or cities list is "highlighted"
     * when processing tab nav events.
     */
    private boolean m_bRegionListHighlighted = true;

    /**
     * Throws when the type is Timezone and vint does not hold exactly one time zone id, or when no
     * region list could be built. iCityItemOffset and bCheckedItems are passed straight through to
     * the lists.
     */
    public POISelectionByRegionView(Context c, POISelectClientInterface client, POISelectType eType, ArrayList<Integer> vint, boolean bCheckedItems, int iCityItemOffset) throws Exception {
        super(c);

        vwClient = client;
        bOnRight = StateEngine.isMenuOnRight();

        // The CSS metrics are read only while rectPanel is null, so later instances reuse the
        // cached values without checking them again.
        if (null == rectPanel) {

            CssParser parser = WorldClocksLayout.getParser(c);
            String language = LanguageUtilities.getLanguageTwoLett();
            rectPanel = parser.getBoxInfo(language, "CitySelectPanel");
            rectCityRow = parser.getBoxInfo(language, "CitySelectListViewRow");
            rectCityRowLeft = parser.getBoxInfo(language, "CitySelectListViewRowLeft");
            rectSearchCaption = parser.getBoxInfo(language, "SearchSelectionCaption");
            rectSearchCaptionLeft = parser.getBoxInfo(language, "SearchSelectionCaptionLeft");
            finfoCityRow = parser.getFontInfo(language, "CitySelectListViewRow");
            finfoCityRowExcluded = parser.getFontInfo(language, "CitySelectListViewRowExcluded");
            rectRegionRow = parser.getBoxInfo(language, "RegionSelectListViewRow");
            rectRegionRowLeft = parser.getBoxInfo(language, "RegionSelectListViewRowLeft");
            rectTextIndent = parser.getBoxInfo(language, "RegionAndCitySelectTextIndent");
            rectCitySeparator = parser.getBoxInfo(language, "CityHorizontalSeparator");
            rectSearchTopMargin = parser.getBoxInfo(language, "SearchSelectionTopMargin");
            finfoRegionRow = parser.getFontInfo(language, "RegionSelectListViewRow");
            finfoSearchCaption = parser.getFontInfo(language, "SearchSelectionCaption");

            // Every box and font looked up above must exist, because the layout code below reads
            // them without null checks.
            bIsValid = (null != rectPanel) &&
                    (null != rectCityRow) &&
                    (null != rectCityRowLeft) &&
                    (null != rectSearchCaption) &&
                    (null != rectSearchCaptionLeft) &&
                    (null != finfoCityRow) &&
                    (null != finfoCityRowExcluded) &&
                    (null != rectRegionRow) && (null != rectRegionRowLeft) &&
                    (null != rectTextIndent) &&
                    (null != rectCitySeparator) &&
                    (null != rectSearchTopMargin) &&
                    (null != finfoRegionRow) && (null != finfoSearchCaption);

            // Clearing rectPanel makes the next construction retry the parse. This instance
            // returns with no children and IsValid() false, so callers should check IsValid()
            // before using it.
            if (!bIsValid) {
                Log.e(TAG, "ctor: Missing required css elements!");
                rectPanel = null;
                return;
            }

            // The cell layout side is fixed from bOnRight at load time only; later instances keep
            // that choice even if the menu side changes.
            POIRegionListView.setCellInfo((bOnRight) ? rectRegionRow : rectRegionRowLeft,
                    finfoRegionRow, rectTextIndent);
            POIItemIndexedArrayAdapter.setCellInfo((bOnRight) ? rectCityRow : rectCityRowLeft,
                    finfoCityRow, finfoCityRowExcluded, rectTextIndent, rectCitySeparator);
        }

        DisplayMetrics displayMetrics = MainApp.getDisplayMetrics();

        // The layer covers the whole display and stays transparent, so touches outside the panel
        // still reach onTouchEvent.
        setLayoutParams(new LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels));
        setBackgroundColor(0x00000000);
        setX(0);
        setY(0);

        String sSearchLocations = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PrayerLocationsHeader.getId());
        // Makkah is treated like Search (same image, caption and margins) only when the
        // prayer-locations header text is not empty.
        Boolean bMakkah = ( (eType == POISelectType.Makkah) && ! sSearchLocations.isEmpty() );
        // Picks one of four images, e.g. Search on the right gives "search_panel.png" and Timezone
        // on the left gives "city_selector_panel_left.png".
        String sImagePath = (eType == POISelectType.Search || bMakkah) ? (bOnRight ? "search_panel.png"  : "search_panel_left.png") : (bOnRight ? "city_selector_panel.png" : "city_selector_panel_left.png");
        String sPath = WorldClocksLayout.getWorldClocksResourcePath(c) + sImagePath;
        String sPathExpanded = NativeInterface.getResource(sPath, true);
        Bitmap bmp = Utilities.getBitmapFile(c, sPathExpanded);
        ImageView imgView = new ImageView(getContext());
        LayoutParams imgLayoutParms = new LayoutParams(rectPanel.getWidth(), rectPanel.getHeight());

        if(bmp != null) {
            imgView.setImageBitmap(bmp);
        } else {
            Log.e(TAG, "Could not find bitmap file %s", sPathExpanded);
        }
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(imgLayoutParms);
        // A right panel is flush with the screen edge, e.g. 1920 px wide display and 600 px panel
        // give x = 1320.
        imgView.setX((bOnRight) ? (displayMetrics.widthPixels - rectPanel.getWidth()) : (0));
        imgView.setY(0);
        addView(imgView);

        if (eType == POISelectType.Search) {
            String sSearch = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.SearchForLocations.getId());
            Log.d(TAG, "SearchCaptionText = %s", sSearch);
            TextView txtViewLabel;
            txtViewLabel = Utilities.createTextView(c, sSearch, finfoSearchCaption);
            // Only x differs by side; y and width come from the right-side caption box in both
            // cases.
            txtViewLabel.setX(((bOnRight) ? (rectSearchCaption):(rectSearchCaptionLeft)).getX());
            txtViewLabel.setY(rectSearchCaption.getY());
            txtViewLabel.setWidth(rectSearchCaption.getWidth());
            addView(txtViewLabel);
        }

        if (bMakkah) {
            Log.d(TAG, "SearchCaptionText = %s", sSearchLocations);
            TextView txtViewLabel;
            txtViewLabel = Utilities.createTextView(c, sSearchLocations, finfoSearchCaption);
            txtViewLabel.setX(((bOnRight) ? (rectSearchCaption):(rectSearchCaptionLeft)).getX());
            txtViewLabel.setY(rectSearchCaption.getY());
            txtViewLabel.setWidth(rectSearchCaption.getWidth());
            addView(txtViewLabel);
        }

        // Other types let the region list load its own regions (null list). Timezone first builds
        // tzRegions and tzCities from the single id.
        if (POISelectType.Timezone != eType) {
            lstRegions = new POIRegionListView(c, this, eType, null, bCheckedItems);
        } else {
            if (null == vint || 1 != vint.size())
                throw new Exception("CitySelectionByRegionView ctor: invalid args!");

            getTimezonePOIRegionsAndCities(vint.get(0));

            // tzCities stays null when the timezone lookup returns no data, failing, or throwing,
            // so lstRegions is then left null and the check below throws.
            if (null != tzCities) {
                Log.d(TAG, "POISelectionByRegionView null != tzCities");
                lstRegions = new POIRegionListView(c, this, eType, tzRegions, bCheckedItems);
            }
        }

        if (null == lstRegions) {
            bIsValid = false;
            tzCities = null;
            throw new Exception("CitySelectionByRegionView null regions");
        }

        LayoutParams paramsRegions = new LayoutParams(rectRegionRow.getWidth(), rectPanel.getHeight());

        lstRegions.setX(((bOnRight) ? (rectRegionRow):(rectRegionRowLeft)).getX());
        lstRegions.setY(0);
        // Standard panels start the list one row height down; Search and Makkah panels use the
        // search margin so the list clears the caption.
        paramsRegions.topMargin = (POISelectType.Search != eType && ! bMakkah ) ? rectRegionRow.getHeight() : rectSearchTopMargin.getHeight();
        lstRegions.setLayoutParams(paramsRegions);

        LayoutParams paramsCities;
        ArrayList<Integer> intList = vint;
        // The cities list height is the panel height minus that same top margin, so it ends at the
        // panel bottom.
        int cityPanelHeight = rectPanel.getHeight() - ((POISelectType.Search != eType && ! bMakkah) ? rectCityRow.getHeight() : rectSearchTopMargin.getHeight());

        // For the Timezone type, the selected list is built from the time zone cities present in tzCities
        if (POISelectType.Timezone == eType) {
            // For Timezone, the preselected ids become the geo ids of StateEngine's time zone
            // cities that also appear in tzCities. The cost is cities times POIData entries, and a
            // city matching several entries is added once per match.
            intList = new ArrayList<>();
            List<POIData> poiDataList = StateEngine.getTimeZoneCities();

            for (ArrayList<POICityItem> city_array : tzCities) {
                for (POICityItem city : city_array) {

                    for (POIData POIdata : poiDataList) {
                        if (city.getGeoRefId() == POIdata.getGeoID())
                            intList.add(POIdata.getGeoID());
                    }
                }
            }
        }

        // Created with region id -1; onPOISelected later sets the real region chosen in the region
        // list.
        lstCities = new POIItemListView(c, -1, eType, tzCities, intList, bCheckedItems, iCityItemOffset);
        paramsCities = new LayoutParams(rectCityRow.getWidth(), cityPanelHeight);
        lstCities.setX(((bOnRight) ? (rectCityRow):(rectCityRowLeft)).getX());
        lstCities.setY(0);
        paramsCities.topMargin = (POISelectType.Search != eType && ! bMakkah) ? rectCityRow.getHeight() : rectSearchTopMargin.getHeight();
        lstCities.setLayoutParams(paramsCities);

        lstCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != client) {

                    // The row id is narrowed to int to look up the city; a null lookup result is
                    // ignored.
                    POICityItem city = lstCities.getWorldClockCityItem((int) id);

                    if (null != city) {
                        vwClient.onPOISelected(city, -1, true);
                    }
                }
            }
        });

        lstCities.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll stores the list state in the static POIItemListView.state, so the
                // position is kept after this view is gone.
                POIItemListView.state = lstCities.onSaveInstanceState();
            }
        });
        // The region list is added before the cities list, so the cities list is drawn above it
        // where they overlap.
        addView(lstRegions);
        addView(lstCities);

        int nWidth = displayMetrics.widthPixels;
        // The panel starts off-screen and moves to 0. On the right, if GetLeft() is 1320 on a 1920
        // px display, it starts 600 px to the right; on the left, it starts one panel width to the
        // left.
        int targX = (bOnRight) ? nWidth - rectPanel.GetLeft() : -rectPanel.getWidth();
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,
                targX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        animation.setDuration(TIME_POI_SELECT_SLIDE);
        animation.setFillBefore(true);  // pick up at the start, not its current position if interrupted
        animation.setFillAfter(true);
        // The animation is assigned, not started here; it plays when the view is next drawn.
        setAnimation(animation);

        // Registration is what routes key input to onButtonPressed and activate.
        TabNavManager.addHandler(this);
    }

    /**
     * False when CSS elements were missing or the region list could not be built.
     */
    public boolean IsValid() {
        return bIsValid;
    }

    public Rectangle getPanelRect() {
        return rectPanel;
    }

    /**
     * Only ACTION_DOWN is checked. With a 1320 px panel x on the right, a press at x = 900
     * dismisses; on the left, any press past the panel width dismisses. The event is consumed in
     * both cases.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int p_x = (int) ev.getX();
            // a touch outside the panel dismisses the selector
            if ((bOnRight && p_x < rectPanel.getX()) ||
                    (!bOnRight && p_x > rectPanel.getWidth())) {
                vwClient.onPOISelected(null, -1L, true);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Every touch first counts as menu activity and, on the time zone globe scene, restarts its
     * timer. The event itself is not intercepted by this code.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MainApp.menuInteraction(POISelector.getAirshowMenu());

        if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.TimeZoneGlobe) {
            NativeInterface.resetTimezoneGlobeTimer();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Called by the region list; only regionId is used, and it switches the cities list to that
     * region.
     */
    @Override
    public void onPOISelected(POICityItem city, long regionId, boolean bBack) {
        Log.v(TAG, String.format(Locale.US, ":onPOISelected(1) %d", (int)regionId));
        lstCities.setRegionId((int) regionId);
    }

    /**
     * Filled only by getTimezonePOIRegionsAndCities and read by the constructor for the Timezone
     * type.
     */
    ArrayList<POIRegionItem> tzRegions = null;
    ArrayList<ArrayList<POICityItem>> tzCities = null;
    /**
     * Returns false and leaves both fields as they were when the city list or its region ids are
     * null or empty. On an exception it logs the error and resets both fields to null.
     */
    private boolean getTimezonePOIRegionsAndCities(int tzid) {
        boolean bOk = true;

        try {
            ArrayList<POICityItem> voCity = POIItemsManager.getTimezonePOIList(tzid);

            if (null == voCity)
                return false;

            SparseIntArray sparseCities = POIItemsManager.getLastTimezonePOIListRegionIds();

            if (null == sparseCities || 0 == sparseCities.size())
                return false;

            int nCities = sparseCities.size();
            POIRegionItem arrRegion[] = NativeInterface.getWorldClockRegions();

            tzRegions = new ArrayList<>(nCities);
            POIRegionItem region;

            // prune the master list to just those regions holding timezone cities

            for (POIRegionItem poiRegionItem : arrRegion) {
                region = poiRegionItem;

                // A non-negative index means the region holds at least one city of this time zone.
                if (0 <= sparseCities.indexOfKey(region.getRegionId())) {
                    tzRegions.add(region);
                }

                // Stops scanning the master region list once as many regions as distinct region
                // ids have been collected.
                if (tzRegions.size() == sparseCities.size())
                    break;
            }

            tzCities = new ArrayList<>(nCities);

            // With one region, the whole city list is its only group, so no split is needed.
            if (1 == nCities) {
                tzCities.add(voCity);
                return bOk;
            }

            // group the timezone cities into one list per region

            int regionCache = -1;
            ArrayList<POICityItem> voReducedList = null;
            POICityItem citycheck;

            // A new group starts whenever the region id differs from the previous city's, so
            // grouping is correct only if each region's cities are contiguous. A region id that
            // reappears later gets a second list.
            for (POICityItem poiCityItem : voCity) {
                citycheck = poiCityItem;

                if (regionCache != citycheck.getRegionId()) {
                    regionCache = citycheck.getRegionId();
                    voReducedList = new ArrayList<>();
                    tzCities.add(voReducedList); //every time a new region is passed, a new list for it is created.
                }

                voReducedList.add(citycheck);
            }

            // Each group is trimmed, since it will not grow after this point.
            for (ArrayList<POICityItem> cityList : tzCities) {
                cityList.trimToSize();
            }
        } catch (Exception e) {
            Log.e(TAG, "TZStrip: %d,  Exception: %s", tzid, e.toString());
            bOk = false;
            tzRegions = null;
            tzCities = null;

        }

        return bOk;
    }
    /**
     * Shows or clears the highlight on whichever list currently owns it, as tracked by
     * m_bRegionListHighlighted.
     */
    public void showHighlight(boolean bHighlighted) {
        if (bHighlighted) {
            if (m_bRegionListHighlighted)
                lstRegions.restoreTabNavHighlight();
            else
                lstCities.restoreTabNavHighlight();
        } else {
            if (m_bRegionListHighlighted)
                lstRegions.clearTabNavHighlight();
            else
                lstCities.clearTabNavHighlight();
        }
    }
    /**
     * On MPU hardware keys act on press, elsewhere on release; the other edge is consumed without
     * action. Returns false only when the event leaves this panel: a dismiss, or an Enter the
     * cities list did not handle.
     */
    public boolean tabNavInputEvent(KeyMap.Function func, boolean bPressed) {
        boolean bProcessEvent;
        if (HardwareCapabilities.isMPU())
            bProcessEvent = bPressed;
        else
            bProcessEvent = !bPressed;
        if (m_bRegionListHighlighted) {
            if (func == KeyMap.Function.Enter) {
                // Enter on the region list acts once, on the acting edge; the other edge is
                // swallowed here.
                if (!bProcessEvent) return true;
                // pass Enter to the region list, then move the highlight to the cities list
                m_bRegionListHighlighted = false;
                // The region list handles Enter first, which selects the region, and only then
                // does the highlight move to the cities list.
                lstRegions.tabNavInputEvent(func, bPressed);
                lstRegions.clearTabNavHighlight();
                lstCities.restoreTabNavHighlight();
            } else {
                // Other keys go to the region list first; only keys it does not consume are
                // handled here.
                if (!lstRegions.tabNavInputEvent(func, bPressed)) {
                    if (!bProcessEvent) return true;
                    // Left on a right-side panel leaves the selector: the client is told to
                    // dismiss, or without a client the highlight is cleared.
                    if (func == KeyMap.Function.Left && bOnRight) {
                        if (vwClient != null) {
                            vwClient.onPOISelected(null, -1L, true);
                        } else {
                            showHighlight(false);
                        }
                        return false;
                    } else if (func == KeyMap.Function.Right) {
                        // switch highlight to cities view
                        m_bRegionListHighlighted = false;
                        lstRegions.clearTabNavHighlight();
                        lstCities.restoreTabNavHighlight();
                    }
                }
            }
            return true;
        } else {
            // While the cities list owns the highlight, keys go to it first and only the keys it
            // does not consume are handled below.
            if (!lstCities.tabNavInputEvent(func, bPressed)) {
                // special handling for Enter
                if (!bProcessEvent && (func == KeyMap.Function.Enter)) {
                    return true;
                }
                if (func == KeyMap.Function.Enter) {
                    return false;
                } else if (func == KeyMap.Function.Right && !bOnRight) {
                    if (vwClient != null) {
                        vwClient.onPOISelected(null, -1L, true);
                    } else {
                        showHighlight(false);
                    }
                    return false;
                } else if (func == KeyMap.Function.Left) {
                    m_bRegionListHighlighted = true;
                    lstCities.clearTabNavHighlight();
                    lstRegions.restoreTabNavHighlight();
                }
            }
        }
        return true;
    }

    public boolean isAnimating() {
        return bIsAnimating;
    }

    /**
     * Creates the Handler and sets the animating flag before either slide starts, because the end
     * callbacks rely on both.
     */
    public void slideOut(boolean bPartial) {
        mHandler = new Handler();
        bIsAnimating = true;
        if (bOnRight) {
            slideOutRight();
        } else {
            slideOutLeft();
        }
    }

    /**
     * Slides one panel width to the left. The parent is captured now, and the removal is posted so
     * it runs after the animation callback has returned, not inside it.
     */
    private void slideOutLeft() {
        final ViewGroup parentView = (ViewGroup) getParent();
        final View childView = this;
        ViewAnimations.translate(this, 0, -1 * rectPanel.getWidth(), 0, 0, TIME_POI_SELECT_SLIDE, 0, false,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bIsAnimating = false;
                                parentView.removeView(childView);
                            }
                        });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );
    }

    /**
     * Same as slideOutLeft but moves one panel width to the right, off the right edge.
     */
    private void slideOutRight() {
        final ViewGroup parentView = (ViewGroup) getParent();
        final View childView = this;

        ViewAnimations.translate(this, 0, rectPanel.getWidth(), 0, 0, TIME_POI_SELECT_SLIDE, 0, false,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bIsAnimating = false;
                                parentView.removeView(childView);
                            }
                        }
                        );

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
    }

    /**
     * {@link TabNavHandler} implementation
     */
    @Override
    public StateChangeListener.TabNavType getType() {
        return StateChangeListener.TabNavType.PoiSelector;
    }
    @Override
    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function func, boolean bPressed) {
        tabNavInputEvent(func, bPressed);
        return getType();
    }
    @Override
    public void activate(boolean bActivate, KeyMap.Function func, Point nPos) {
        Log.d("TabNav", "Activating POISelector(%b)", bActivate);
        showHighlight(bActivate);
    }
    @Override
    public Rectangle getEntryRectangle() {
        // A fixed 1 by 1 rectangle at the origin; the exit point below is its center.
        return new Rectangle(0, 0, 1, 1);
    }
    @Override
    public Point getExitPoint() {
        return getEntryRectangle().Center();
    }
}
