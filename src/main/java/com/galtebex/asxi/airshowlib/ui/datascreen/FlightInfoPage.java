/*
 * Shows a titled list of up to five label/value rows for selected flight info items, refreshed on
 * periodic flight data and on unit or language setting changes. Layout metrics (container and
 * title boxes, title font, gaps) come from a CSS file parsed into static fields shared by all
 * instances, loaded when nBackplateGap is negative and again on a language change. init parses the
 * item id list, start loads the background bitmap, renders the rows and registers for flight data,
 * and unload unregisters and recycles the bitmap. With no ids, no item data, or no row left
 * visible, the page reports autoplay done to StateEngine for its InfoPage scene.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public class FlightInfoPage extends RelativeLayout implements PerspectiveItem, FlightDataListener, StateChangeListener {

    private static final    int MAX_ITEMS = 5;

    private static final    String TAG = "FlightInfoPage";
    /**
     * Set by init; null means there is nothing to show. Entry idx pairs with the idx-th string
     * returned by NativeInterface.
     */
    private                 int[]                   infoIds = null;
    private                 TextView                tvTitle = null;
    private static Rectangle rectTitle;
    private static Rectangle rectContainer;
    private static FontRecordInfo finfoTitle;
    private static int nTitleBackplateGap = -1; // from the TitleBackplateGap attribute in CSS
    /**
     * Also acts as the CSS-loaded flag: it stays or goes back to -1 when loading fails, so the
     * next constructor retries the parse.
     */
    private static int nBackplateGap = -1;      // from the BackplateGapBetween attribute in CSS
    /**
     * The title takes the current value and each row the next one, so each row can sit BELOW the
     * view before it. It is never reset: the first build uses 500 to 505, and a rebuild after a
     * language change starts its title at 505.
     */
    private int nChildId  = 500;
    private FlightInfoRowBase vwItems[] = new FlightInfoRowBase[MAX_ITEMS];
    private Bitmap backgroundBM  = null;
    private ImageView backgroundImageView = null;
    private boolean bUseDefaultUnits = true;

    public FlightInfoPage(Context context) {
        super(context);
        commonCtor();
    }

    private void commonCtor() {
        setBackgroundColor(Color.rgb(60, 90, 150));
        try {
            // If the CSS cannot be loaded the constructor stops here, leaving only the background
            // color and null row entries; hideAll tolerates those nulls.
            if (nBackplateGap < 0) {
                if (!initInfoFromCSS(getContext()))
                    return;
            }

            setGravity(Gravity.CENTER);
            String resString = "/asxic/" + MainApp.getResolutionString() + "/images/flight_info/flightinfo_page.png";
            String backgroundImage = NativeInterface.getResource(resString, true);
            // The view is added empty; its bitmap is loaded in start and released in unload.
            if (backgroundImage != null) {
                backgroundImageView = new ImageView(getContext());
                backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                LayoutParams backLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                backLp.addRule(ALIGN_PARENT_TOP);
                backLp.addRule(ALIGN_PARENT_LEFT);
                addView(backgroundImageView, backLp);
            }


            addViews();
        } catch (Exception ex) {
            Log.e(TAG, "commonCtor, Exception: %s", ex.toString());
        }
    }

    private void addViews() {
        // Drops the containers of an earlier build before rebuilding, keeping the background
        // ImageView.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if(view instanceof ImageView){
                continue;
            }
            removeView(view);
        }

        Context context = getContext();

        RelativeLayout vwContainer = new RelativeLayout(context);
        LayoutParams lpContainer = new LayoutParams(rectContainer.getWidth(), LayoutParams.MATCH_PARENT);

        // The container takes its position and width from the CSS Container box and fills the
        // parent's height.
        vwContainer.setX(rectContainer.getX());
        vwContainer.setY(rectContainer.getY());

        vwContainer.setGravity(Gravity.CENTER);

        addView(vwContainer, lpContainer);
        vwContainer.bringToFront();
        tvTitle = Utilities.createTextView(context, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlightInformation.getId()), finfoTitle);
        tvTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int nTitleHeight = tvTitle.getMeasuredHeight();
        // This is the text's descent, the distance from the baseline to the bottom of the measured
        // title.
        int nTitleGap = nTitleHeight - tvTitle.getBaseline();
        // Example: CSS gap 20 and descent 6 give a bottom margin of 14, so the baseline sits 20 px
        // above the first row. When the descent is already at least the CSS gap, the descent is
        // used as the margin.
        if (nTitleGap < nTitleBackplateGap)
            nTitleGap = nTitleBackplateGap - nTitleGap;
        LayoutParams lpTitle = new LayoutParams(rectTitle.getWidth(), nTitleHeight);
        lpTitle.setMargins(0,0,0, nTitleGap);

        tvTitle.setLayoutParams(lpTitle);



        tvTitle.setId(nChildId);

        vwContainer.addView(tvTitle);

        for (int i = 0; i < MAX_ITEMS; i++) {
            vwItems[i] = FlightInfoRowBase.CreateFlightInfoRow(context);
            // Copies the layout params the row set for itself, then adds the CSS gap below it.
            LayoutParams lp = new LayoutParams(vwItems[i].getLayoutParams());
            lp.setMargins(0, 0, 0, nBackplateGap);
            // The post-increment makes the row sit below the current id, then the row takes the
            // incremented id.
            lp.addRule(RelativeLayout.BELOW, nChildId++);
            vwItems[i].setId(nChildId);
            vwContainer.addView(vwItems[i], lp);

        }
    }

    private void updateInfo() {
        try {
            String[]        infDefItems;

            if (infoIds != null) {
                // In-seat interactive autoplay reads the state variant. Otherwise bUseDefaultUnits
                // from init picks default or alternate units. The final else pairs with the outer
                // autoplay check, because the inner if already has its own else.
                if (MainApp.getAutoplayType() != AirshowEnum.AutoplayType.InSeatInteractive)
					if (bUseDefaultUnits) {
						infDefItems = NativeInterface.getInfoItemsDef(infoIds);
					} else {
						infDefItems = NativeInterface.getInfoItemsAlt(infoIds);
					}
				else
                    infDefItems = NativeInterface.getInfoItemsState(infoIds);
            } else {
                infDefItems = null;
            }
            // Without ids or data no row can be shown, so autoplay is reported done at once.
            if ( infDefItems == null || infoIds == null) {
                hideAll();
				Log.d (TAG, "FlightInfoPage.updateInfo() 1 calling StateEngine.setAPDone()");
				StateEngine.setAPDone(getSceneType());
                return;
            }

            for (int idx = 0; idx < MAX_ITEMS; idx++) {
                if (idx >= infDefItems.length)
                    vwItems[idx].setVisibility(GONE);
                else {
                    String     strItems[];           // text items: string[0] is the label, the rest of the items are the values

                    // Each entry has the form label;value with an optional third part.
                    strItems = infDefItems[idx].split(";");
                    boolean bHide = false;
                    // Rows with fewer than two parts, or a blank label or value, are hidden.
                    // Example: "Altitude;" splits to one part, because split drops trailing empty
                    // strings, so the row is hidden.
                    if ( strItems == null || strItems.length < 2) {
                        bHide = true;
                    } else {
                        // check for blank values...
                        for (int idx2 = 0; idx2 < 2; idx2++) {
                            if (StringUtilities.isBlank(strItems[idx2])) {
                                bHide = true;
                                break;
                            }
                        }
                    }
                    if (bHide)
                        vwItems[idx].setVisibility(GONE);
                    else {
                        // Distance, speed and altitude values go through formatNumber before
                        // display.
                        if (infoRequiresFormat(infoIds[idx])) {
                            strItems[1] = StringUtilities.formatNumber(strItems[1]);
                        }
                        if (strItems.length >= 3) {
                            vwItems[idx].setItems(strItems[0], strItems[1], strItems[2]);
                        } else {
                            vwItems[idx].setItems(strItems[0], strItems[1], null);
                        }
                        vwItems[idx].setVisibility(VISIBLE);
                    }
                }
            }

            // Any visible row among those handled ends the method. If every row was hidden and the
            // page itself is visible, the scene reports autoplay done.
            for (int i=0; i < Math.min(infDefItems.length, MAX_ITEMS); i++) {
                if( vwItems[i].getVisibility() == VISIBLE)
                    return;
            }
            if(getVisibility() == VISIBLE){
				Log.d(TAG,"FlightInfoPage.updateInfo() 2 calling StateEngine.setAPDone()");
				StateEngine.setAPDone(getSceneType());
            }
        }catch (Exception ex){
            Log.e(TAG,"updateInfo, Exception: %s", ex.toString());
        }
    }

    private void hideAll(){
        for (int i = 0; i < MAX_ITEMS; i++) {
            if (vwItems[i] != null)
                vwItems[i].setVisibility(GONE);
        }
    }

    @Override
    public void onFlightDataNotify(FDNotifyTypes notifyType, FlightData flightData) {
        // Shares the instance lock with onStateChanged, so a periodic update cannot interleave
        // with a settings-driven rebuild.
        synchronized (this) {
            if (FDNotifyTypes.Periodic == notifyType)
                updateInfo();
        }
    }

    @Override
    public void onStateChanged(ApplicationState appState, int change) {
        // Only clock unit, unit and language changes affect this page; every other change bit is
        // ignored.
        if (((ChangeTypes.Settings_ClockUnits.getValue() & change) == 0) &&
            ((ChangeTypes.Settings_Units.getValue() & change) == 0) &&
            ((ChangeTypes.Settings_Language.getValue() & change) == 0))
            return;

        synchronized (this) {
            if ((ChangeTypes.Settings_Language.getValue() & change) != 0) {
                // A new language can select a different CSS file and title spelling, so the
                // metrics are reloaded and the views rebuilt. The return value is ignored here.
                initInfoFromCSS(getContext());
                addViews();
            }
            updateInfo();
        }
    }

    @Override
    protected void onVisibilityChanged(View v, int visibility) {
        Log.d(TAG, "FlightInfoPage.onVisibilityChanged VISIBLE = %b", visibility == VISIBLE);
        if (v != this)
            return;

        if (visibility == VISIBLE) {
            // Deregistration is left to unload.
            FlightDataNotifier.register(this);
        }
    }

    /**
     * Tries the language-specific stylesheet first, then the generic one. Returns true only when
     * every box and font is read and FlightInfoRowBase.initCSSItems succeeds. Any failure resets
     * nBackplateGap to -1.
     */
    public static boolean initInfoFromCSS(Context context) {
        boolean     bRet = false;
        try {
            String      cssPath;
            CssParser   parser;
            String      language = LanguageUtilities.getLanguageTwoLett();
            String      resolution = MainApp.getResolutionString();

            cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/flight_info_%s.css",resolution, language),true);
            if ( cssPath == null)
                cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/flight_info.css",resolution),true);

            parser = Utilities.parseCSSFile(context,cssPath, language, true);
            if ( parser == null) {
                Log.e(TAG,"Failed to load parser with %s", cssPath);
                throw new Exception("Failed to load parser");
            }
            rectContainer = parser.getBoxInfo(language,"Container");
            rectTitle = parser.getBoxInfo(language,"Title");
            finfoTitle = parser.getFontInfo(language,"Title");
            // Both gaps are stored in CSS boxes and read as their heights.
            nTitleBackplateGap = parser.getBoxInfo(language,"TitleBackplateGap").getHeight();
            nBackplateGap = parser.getBoxInfo(language,"BackplateGapBetween").getHeight();
            if (FlightInfoRowBase.initCSSItems(parser, LanguageUtilities.getCurrentLanguageInfo()))
                bRet = true;
            else
                nBackplateGap = -1;
        } catch (Exception ex) {
            Log.e(TAG,"initInfoFromCSS, getParser failed with exception: %s", ex.getMessage() );
            nBackplateGap = -1;
        }
        return bRet;
    }

    private boolean infoRequiresFormat(int id){
        return (id == AirshowEnum.InfoID.GroundSpeed.getId() ||
                id == AirshowEnum.InfoID.DistanceToDestination.getId() ||
                id == AirshowEnum.InfoID.TrueAirspeed.getId() ||
                id == AirshowEnum.InfoID.Altitude.getId() ||
                id == AirshowEnum.InfoID.WindSpeed.getId() ||
                id == AirshowEnum.InfoID.DistanceSinceDeparture.getId() ||
                id == AirshowEnum.InfoID.DistanceTraveled.getId() ||
                id == AirshowEnum.InfoID.DistanceFromDeptCityName.getId() ||
                id == AirshowEnum.InfoID.DistanceToDestCityName.getId() ||
                id == AirshowEnum.InfoID.TotalFlightDistance.getId() ||
                id == AirshowEnum.InfoID.DistanceFromAircraft.getId()
        );
    }

    private void setAutoplayDone(){
        // Reports done from a background thread after about a second. An interrupted sleep is
        // ignored, and the call still happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // delay...
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                Log.d(TAG, "FlightInfoPage.setAutoplayDone() calling StateEngine.setAPDone()");
                StateEngine.setAPDone(getSceneType());
            }
        }).start();
    }

    /**
     * Expects "prefix:id;id;...". Example: "x:12;7;30" yields ids {12, 7, 30}. Any other number of
     * colon parts leaves infoIds null. "x:;" gives no ids and returns with null. A non-numeric id
     * throws NumberFormatException, which is caught and also leaves null.
     */
    @Override
    public void init(String var, boolean useDefault) {

        infoIds = null;
        bUseDefaultUnits = useDefault;
        if (var != null) {
            Log.d(TAG, "FlightInfoPage:init(T): %s %b", var, useDefault);
            try {
                String items[] = var.split(":");
                if (items != null && 2 == items.length) {
                    String tmp[] = items[1].split(";");
                    if (tmp == null || tmp.length == 0) {
                        return;
                    } else {
                        infoIds = new int[tmp.length];
                        for (int i = 0; i < tmp.length; i++) {
                            infoIds[i] = Integer.parseInt(tmp[i]);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "init, exception: %s", ex.toString());
                infoIds = null;
            }
        }
    }

    @Override
    public void refresh() {
        Log.v("Airshow","FlightInfoPage.refresh TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        // Without ids the rows are hidden and autoplay is reported done after the delay. Otherwise
        // only the data is re-rendered, and the background is not reloaded.
        if ( infoIds == null) {
            hideAll();
            setAutoplayDone();
            return;
        }
        updateInfo();
        Log.v("Airshow","FlightInfoPage.refresh BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    @Override
    public void start() {
        Log.v("Airshow", "FlightInfoPage.start TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        if (infoIds == null) {
            hideAll();
            setAutoplayDone();
            return;
        }

        String resString = "/asxic/" + MainApp.getResolutionString() + "/images/flight_info/flightinfo_page.png";
        String backgroundImage = NativeInterface.getResource(resString, true);
        if (backgroundImage != null && backgroundImageView != null) {
            backgroundBM = Utilities.getBitmapFile(getContext(), backgroundImage, false, 2);
            backgroundImageView.setImageBitmap(backgroundBM);
        }
        updateInfo();
        // Periodic flight data then keeps the rows current through onFlightDataNotify.
        FlightDataNotifier.register(this);
        Log.v("Airshow","FlightInfoPage.start BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    @Override
    public void onPause(boolean show) {

    }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.InfoPage;
    }

    @Override
    public void unload() {
        Log.v("Airshow", "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        FlightDataNotifier.unregister(this);
        // The view is cleared before recycling, so it never draws a recycled bitmap.
        if ( backgroundBM != null && !backgroundBM.isRecycled()) {
            backgroundImageView.setImageBitmap(null);
            backgroundBM.recycle();
            backgroundBM = null;
        }
        Log.v("Airshow", "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }
}
