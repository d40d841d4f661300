/*
 * Shows a "Flight Information" page of up to five label/value rows, with the values pulled from
 * the native layer and laid out from sizes read from a CSS file. The host drives it through init,
 * then start or refresh, and finally unload. init turns either an interactive page string or an
 * autoplay id list into PageInfo pages of at most five ids each. updateInfo then fills the rows
 * for page nCurrPageNum on each periodic flight-data notification, on settings changes and on
 * resizes. In interactive mode a Handler cycles through the pages. When there is nothing to show,
 * StateEngine.setAPDone ends the autoplay scene.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.AutoplayType;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FlightInfoPage_42 extends RelativeLayout implements PerspectiveItem, FlightDataListener, StateChangeListener {
    
    private static final String TAG = "FlightInfoPage";
    /**
     * Number of row views built once in addViews; every page is cut to at most this many info ids.
     */
    private static final int MAX_ITEMS = 5;
    
    /**
     * Info ids parsed from autoplay init data; besides pageInfos, refresh and start use a non-null
     * value as the sign that there is content.
     */
    private int[] infoIds = null;
    /**
     * Language id from the first field of the autoplay init string; it defaults to 1 before
     * parsing.
     */
    private int langId = 1;
    
    private TextView tvTitle = null;
    /**
     * View id counter for the relative-layout chain: the title takes the current value and each
     * row takes the next one. It is never reset, so a rebuild in addViews carries the numbering on
     * from the last id used.
     */
    private int nChildId = 500;
    private int nFadeChildId = 600;
    /**
     * Row views and their matching cross-fade image views share the same index, so vwCrossFade[i]
     * is stacked on vwItems[i].
     */
    private FlightInfoRowBase [] vwItems = new FlightInfoRowBase[MAX_ITEMS];
    private ImageView [] vwCrossFade = new ImageView[MAX_ITEMS];
    private ImageView vwTitleCrossFade = null;
    
    private Bitmap backgroundBM = null;
    private ImageView backgroundImageView = null;
    
    private  RelativeLayout vwItemContainer = null;
    
    /**
     * Pages in display order; each page holds its own id slice, duration, language, units and
     * title.
     */
    private PageInfo [] pageInfos = null;
    /**
     * Index into pageInfos of the page being shown; the page-advance runnable wraps it back to 0.
     */
    private int nCurrPageNum = 0;
    /**
     * Chooses between the default-language and alternate-language native lookups; init changes it
     * only in overhead autoplay.
     */
    private boolean _useDefaultUnits = true;
    /**
     * Set through onPause; while true, flight-data notifications are dropped.
     */
    private boolean _bPaused = false;
    private Handler pageAdvanceHandler = null;
    private Runnable pageAdvanceRunnable = null;
    /**
     * Last flight phase seen in interactive mode; a different phase in updateInfo rebuilds the
     * pages and restarts the timer.
     */
    private int currentFlightPhaseId = -1;
    /**
     * Makes init register with StateEngine only once, and lets unload remove the listener only if
     * it was added.
     */
    private boolean registeredForStateChange = false;
    
    // CSS items
    private static Rectangle rectContainer = null;
    /**
     * The CSS values are static, so every instance shares the sizes loaded most recently for any
     * language.
     */
    private static Rectangle rectBackplate = null;
    private static Rectangle rectTitle = null;
    private static FontRecordInfo finfoTitle = null;
    /**
     * A value below 0 means the CSS values are not loaded; initInfoFromCSS sets -1 on any failure
     * so the constructor loads them again next time.
     */
    private static int nBackplateGap = -1;
    private static int nTitleBackplateGap = -1;

    public FlightInfoPage_42(Context context) {
        super(context);
        commonCtor();
    }
    
    /**
     * Loads the shared CSS on first use, then adds the full-size background image view, then the
     * title and row container on top of it.
     */
    private void commonCtor() {
        setBackgroundColor(Color.rgb(60, 90, 150));
        
        try {
            // Skips the CSS read when an earlier instance already loaded it successfully.
            if (nBackplateGap < 0)
            {
                if (!initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo()))
                {
                    // On a CSS failure no child views are built, and the exception handler below
                    // is not reached.
                    return;
                }
            }
            
            setGravity(Gravity.CENTER);
            
            // Add background image
            String bgPath = "/asxic/" + MainApp.getResolutionString() + "/images/flight_info/flightinfo_page.png";
            // The image view is only added when the resource resolves; start loads the bitmap into
            // it later, so here the view stays empty.
            String bgImgPath = NativeInterface.getResource(bgPath, true);
            if (bgImgPath != null)
            {
                backgroundImageView = new ImageView(getContext());
                backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams imvl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imvl.addRule(ALIGN_PARENT_TOP);
                imvl.addRule(ALIGN_PARENT_LEFT);
                addView(backgroundImageView, imvl);
            }
    
            addViews();

        } catch (Exception e) {
            String errMsg = e.toString();
            Log.e(TAG, "commonCtor, Exception: %s", errMsg);
        }        
    }
    
    /**
     * MATCH_PARENT is negative, so the height <= 0 branch below runs and the container takes the
     * full parent height.
     */
    private void addViews() {
        addViews(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Builds or rebuilds the container that holds the title, five rows and their cross-fade
     * images, using the static CSS rectangles. A positive height fixes the container height; any
     * other value fills the parent.
     */
    private void addViews(int height) {
        // Dropping the old container first means repeated calls, such as from onSizeChanged,
        // replace the rows instead of stacking copies.
        if (vwItemContainer != null)
        {
            removeView(vwItemContainer);
        }
        
        Context context = getContext();
        vwItemContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams vicvl;
        // A height of 0 or less, including the oldh of a view that has never been laid out, falls
        // back to filling the parent.
        if (height <= 0)
        {
            vicvl = new RelativeLayout.LayoutParams(rectContainer.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            vicvl = new RelativeLayout.LayoutParams(rectContainer.getWidth(), height);     
        }
        vwItemContainer.setX(rectContainer.getX());
        vwItemContainer.setY(rectContainer.getY());
        vwItemContainer.setGravity(Gravity.CENTER);
        
        addView(vwItemContainer, vicvl);
        vwItemContainer.bringToFront();
        
        // All rows and cross-fade images use the same CSS gap as their bottom margin.
        int nMarginBot = nBackplateGap;
        
        // Title
        String title = NativeInterface.getInfoSpelling(InfoID.FlightInformation.getId());
        tvTitle = Utilities.createTextView(context, title, finfoTitle);
        tvTitle.measure(0, 0); 
        
        // Measuring with 0,0 (UNSPECIFIED) gives the natural height of the title text in the CSS
        // font.
        int nTitleHeight = (int)tvTitle.getMeasuredHeight();
        int nTitleGap = nTitleBackplateGap;
        // With no positive CSS gap, the space below the baseline is used instead: a measured
        // height of 40 px with a baseline at 32 px gives an 8 px gap.
        if (nTitleGap <= 0)
        {
            nTitleGap = nTitleHeight - tvTitle.getBaseline();
        }
               
        RelativeLayout.LayoutParams tvl = new RelativeLayout.LayoutParams(rectTitle.getWidth(), nTitleHeight);    
        tvl.setMargins(0, 0, 0, nTitleGap);
        tvTitle.setLayoutParams(tvl);
        tvTitle.setId(nChildId);
        
        // Add title to view
        vwItemContainer.addView(tvTitle);
        
        // A blank ARGB bitmap the size of the CSS title box fills the title's cross-fade view;
        // unload clears it again.
        Bitmap fadeBM = Bitmap.createBitmap(rectTitle.getWidth(), rectTitle.getHeight(), Bitmap.Config.ARGB_8888);
        vwTitleCrossFade = Utilities.createImageView(context, fadeBM, rectTitle);
        vwTitleCrossFade.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(tvTitle.getLayoutParams());
        
        vwItemContainer.addView(vwTitleCrossFade, vl);
    
        // Each row is placed below the view whose id is the current nChildId, and then takes the
        // incremented id. Starting from 500, row 0 sits below the title (500) and gets 501, and
        // row 1 sits below 501 and gets 502. This builds a vertical chain that stays consistent
        // however far the counter has already moved.
        for (int i = 0; i < MAX_ITEMS; i++)
        {
            vwItems[i] = FlightInfoRowBase.CreateFlightInfoRow(context);
            
            // Rel layout and id
            vl = new RelativeLayout.LayoutParams(vwItems[i].getLayoutParams());  
            vl.setMargins(0, 0, 0, nMarginBot);
            
            if (i == 0)
            {
                vl.addRule(RelativeLayout.BELOW, nChildId++);            
            }
            else 
            {
                vl.addRule(RelativeLayout.BELOW, nChildId++);
            }
            // nChildId was post-incremented in the rule above, so this is the id one past the view
            // the row sits below.
            vwItems[i].setId(nChildId);

            // Add to item container
            vwItemContainer.addView(vwItems[i], vl);
                        
            // Cross fade
            Bitmap bm = Bitmap.createBitmap(rectBackplate.getWidth(), rectBackplate.getHeight(), Bitmap.Config.ARGB_8888);
            vwCrossFade[i] = Utilities.createImageView(context, bm, rectBackplate);
            vwCrossFade[i].setScaleType(ImageView.ScaleType.FIT_XY);
            vl = new RelativeLayout.LayoutParams(vwItems[i].getLayoutParams());
            vl.setMargins(0, 0, 0, nMarginBot);
            // Pins each cross-fade image to the top of the row that was just added, so the image
            // covers that row exactly.
            vl.addRule(RelativeLayout.ALIGN_TOP, nChildId);
                        
            // Fade ids start at 601 and keep rising across rebuilds, so they never collide with
            // the row id chain started at 500.
            vwCrossFade[i].setId(++nFadeChildId);
            
            // Add to parent view
            vwItemContainer.addView(vwCrossFade[i], vl);
        }
        
        // May need to move it down a bit
        if (StateEngine.isTickerAllowed() && MainApp.getInitCfg().isTickerTopEnabled())
        {
            // Shifts the rows down by half the ticker height when a ticker runs along the top, so
            // it does not cover the title.
            vwItemContainer.setTranslationY(TickerView.getTickerHeight() / 2);
        }

        // A touch-down anywhere on the page toggles the activity's ICS GUI and consumes the event;
        // other actions fall through.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    MainApp.getActivity().ToggleICSGUI();
                    return true;
                }                
                return false;
            }
        });
    }
    
    /**
     * Applies newly loaded CSS sizes to the existing views without rebuilding them, so row ids and
     * layout rules stay in place. onStateChanged calls it after a language change has reloaded the
     * CSS.
     */
    private void updateViews() {
        
        RelativeLayout.LayoutParams vicvl = (RelativeLayout.LayoutParams)vwItemContainer.getLayoutParams();
        vicvl.width = rectContainer.getWidth();
        vicvl.height = ViewGroup.LayoutParams.MATCH_PARENT;     
        vwItemContainer.setX(rectContainer.getX());
        vwItemContainer.setY(rectContainer.getY());
        vwItemContainer.requestLayout(); 
        
        // Title
        String title = NativeInterface.getInfoSpelling(InfoID.FlightInformation.getId());
        // A temporary TextView built from the new font info supplies the new height, baseline and
        // text size, and the live title copies them.
        TextView tempTV = Utilities.createTextView(getContext(), title, finfoTitle);
        tempTV.measure(0, 0); 
        
        int nTitleHeight = (int)tempTV.getMeasuredHeight();
        
        int nTitleGap = nTitleBackplateGap;
        if (nTitleGap <= 0)
        {
            nTitleGap = nTitleHeight - tempTV.getBaseline();
        }
        
        RelativeLayout.LayoutParams tvl = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams(); 
        tvl.width = rectTitle.getWidth();
        tvl.height = nTitleHeight;
        tvl.setMargins(0, 0, 0, nTitleGap);
               
        // The size is copied in pixels, because getTextSize already returns pixels and a scaled
        // unit would enlarge it a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTV.getTextSize());
        tvTitle.requestLayout();
        
        RelativeLayout.LayoutParams ftvl = (RelativeLayout.LayoutParams)vwTitleCrossFade.getLayoutParams(); 
        ftvl.width = rectTitle.getWidth();
        ftvl.height = nTitleHeight;
        ftvl.setMargins(0, 0, 0, nTitleGap);
        vwTitleCrossFade.requestLayout();
    
        for (int i = 0; i < MAX_ITEMS; i++)
        {
            // Each row also gets updateViews so that its inner views take the sizes loaded by
            // FlightInfoRowBase.initCSSItems.
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)vwItems[i].getLayoutParams();
            int nMarginBot = nBackplateGap;
            l.setMargins(0, 0, 0, nMarginBot);
            l.width = rectBackplate.getWidth();
            l.height = rectBackplate.getHeight();
            vwItems[i].updateViews();
            vwItems[i].requestLayout();
            
            // Image fade layout
            RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams)vwCrossFade[i].getLayoutParams();
            vl.setMargins(0, 0, 0, nBackplateGap);
            vl.width = rectBackplate.getWidth();
            vl.height = rectBackplate.getHeight();
            vwCrossFade[i].requestLayout();
        }

    }
    
    /**
     * Refreshes the visible rows for the current page from native data and signals autoplay done
     * when nothing can be shown. It first rebuilds the pages if the flight phase has changed
     * (interactive mode only). Next it fetches one "label;value[;third]" string per info id for
     * the page's language. Each row is then shown or hidden according to that string.
     */
    private void updateInfo() {
        
        FlightData fd = new FlightData();
        fd.update();
        
        //
        // Update the pages if mode has changed
        //
        if (fd.getFlightPhaseId() != currentFlightPhaseId)
        {
            // The phase is only recorded in interactive mode, so outside it this check can be true
            // on every call without rebuilding anything.
            if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Interactive)
            {
                currentFlightPhaseId = fd.getFlightPhaseId();
                setupInteractivePages();
                setupInteractivePageAdvanceHandler();
            }
        }
        
        // Don't try and update if the current page is out of range
        Log.v(TAG, "FlightInfoPage.updateInfo() nCurrPageNum = %d", nCurrPageNum);
        // When pageInfos is null, the index below throws, and the catch at the end logs the
        // exception instead.
        if (pageInfos != null)
        {
            // A rebuild resets nCurrPageNum, but an empty page list still leaves it out of range.
            // Hide the title rather than index past the end.
            if (nCurrPageNum >= pageInfos.length)
            {
                tvTitle.setVisibility(View.GONE);
                Log.d(TAG, "FlightInfoPage.updateInfo() nCurrPageNum = %d returning", nCurrPageNum);
                return;
            }
        }
        
        try {
            // Get current values
            String [] infoValues = null;
            // A page's id array and the returned value array are matched by index, so value i
            // belongs to row i and to currInfoIds[i].
            int [] currInfoIds = pageInfos[nCurrPageNum]._infoIds;
            
            if (currInfoIds != null)
            {
                String lang = pageInfos[nCurrPageNum]._langInfo.getTwoLetters();
                int units = pageInfos[nCurrPageNum]._units;
                
                // In overhead autoplay the _useDefaultUnits flag picks the lookup; in every other
                // mode the state-language lookup is used.
                if (MainApp.getAutoplayType() == AutoplayType.OverheadAutoplay)
                {
                    if (_useDefaultUnits)
                    {
                        infoValues = NativeInterface.getInfoItemsDefLan(currInfoIds, lang);
                    }
                    else
                    {
                        infoValues = NativeInterface.getInfoItemsAltLan(currInfoIds, lang);
                    }
                }
                else
                {
                    infoValues = NativeInterface.getInfoItemsStateLan(currInfoIds, lang);                    
                }
                Log.d(TAG, "FlightInfoPage.updateInfo() currInfoIds = %s lang = %s units = %d", Arrays.toString(currInfoIds), lang, units);
            }
            
            // A page with no ids, or a native lookup that returns null, hides everything and ends
            // the autoplay scene at once.
            if ((currInfoIds == null) || (infoValues == null))
            {
                hideAll();
                Log.d(TAG, "FlightInfoPage.updateInfo() 1 calling StateEngine.setAPDone()");
                StateEngine.setAPDone(getSceneType());
                return;
            }
    
            // Update title
            tvTitle.setText(pageInfos[nCurrPageNum]._title);
            tvTitle.setVisibility(View.VISIBLE);
            
            // 
            // Update individual rows
            //
            int viewsWithData;
            boolean bError;
            // Every row is first switched to the page's language, even rows that end up hidden in
            // this pass.
            for (int i = 0; i < MAX_ITEMS; i++)
            {
                vwItems[i].updateLanguage(pageInfos[nCurrPageNum]._langInfo);
                
                // Rows past the number of returned values are hidden, so a page of 3 ids leaves
                // rows 3 and 4 as GONE.
                if (i >= infoValues.length)
                {
                    vwItems[i].setVisibility(View.GONE);
                    continue;
                }
                
                // The fields are label, value and an optional third item passed to the row.
                String [] items = infoValues[i].split(";");
                
                int empty = 0;
                bError = true;
                // bError is cleared only when there are at least two fields and neither of the
                // first two is blank; "Speed;" or ";500" hides the row.
                if ((items != null) && (items.length >= 2)) {
                    for (int j = 0; j < 2; ++j)
                    {
                        if (StringUtilities.isBlank(items[j]))
                        {
                            break;
                       }
                        
                        if (j == 1)
                        {
                            bError = false;
                        }
                    }
                }
                // empty only ever holds 0 or 1 here, so the row is hidden exactly when bError is
                // set.
                empty |= bError ? 1 : 0;
                if (empty != 0)
                {
                    vwItems[i].setVisibility(View.GONE);
                    continue;
                }

                // Distance, speed and altitude values go through formatNumber before display;
                // every other info id is shown as returned.
                if (infoRequiresFormat(currInfoIds[i]))
                {
                    items[1] = StringUtilities.formatNumber(items[1]);
                }
                
                // A two-field value passes null as the third item.
                if (items.length >= 3)
                {
                    vwItems[i].setItems(items[0], items[1], items[2]);
                }
                else
                {
                    vwItems[i].setItems(items[0], items[1], null);                    
                }
                vwItems[i].setVisibility(View.VISIBLE);                
            }
             
            // Check for any data in the infoValues
            viewsWithData = 0;
            // The loop stops at the first visible row, so viewsWithData only tells whether any row
            // is shown, not how many.
            for (int i = 0; i < infoValues.length; i++)
            {
                if (vwItems[i].getVisibility() == View.VISIBLE)
                {
                    viewsWithData++;
                    break;
                }
            }
     
            // Any data to display?  If not, signal that autoplay is done
            if (viewsWithData == 0)
            {
                // The scene is only reported done while the page itself is visible; a hidden page
                // just keeps its rows hidden.
                if (this.getVisibility() == View.VISIBLE)
                {
                    tvTitle.setVisibility(View.GONE);
                    Log.d(TAG, "FlightInfoPage.updateInfo() calling StateEngine.setAPDone()");
                    StateEngine.setAPDone(getSceneType());                    
                }
            }
            
        } catch (Exception e) {
            String errMsg = e.toString();
            Log.e(TAG, "updateInfo, Exception: %s", errMsg);
        }       
        
    }
    
    /**
     * The null checks allow this to run on an instance whose constructor returned before addViews
     * created the views.
     */
    private void hideAll() {
        
        if (tvTitle != null) { tvTitle.setVisibility(View.GONE); }
        for (int i = 0; i < MAX_ITEMS; i++)
        {
            if (vwItems[i] != null)
                vwItems[i].setVisibility(View.GONE);
        }        
    }

    @Override
    // FlightDataListener method
    public void onFlightDataNotify(FDNotifyTypes flightDataNotifyType, FlightData flightData) {
        // The pause flag is read outside the lock and only gates this listener; the other paths to
        // updateInfo ignore it.
        if (_bPaused)
                return;

        synchronized (this)
        {
            // Only periodic notifications refresh the rows; any other notification type is
            // ignored.
            if (FDNotifyTypes.Periodic == flightDataNotifyType)
            {
                updateInfo();
            }
        }
    }

	@Override
	// StateChangeListener method
	public void onStateChanged(ApplicationState applicationState, int changedValues) {
		// Reacts only to clock-unit, unit or language changes; any other settings bits return
		// without touching the page.
		if (((changedValues & ChangeTypes.Settings_ClockUnits.getValue()) == 0) &&
			((changedValues & ChangeTypes.Settings_Units.getValue()) == 0) &&
			((changedValues & ChangeTypes.Settings_Language.getValue()) == 0))
		{
			return;
		}
		
		synchronized (this) {
            // A language change reloads the shared CSS for the new language, moves every page to
            // that language and its title spelling, and then resizes the existing views to match.
            if ((changedValues & ChangeTypes.Settings_Language.getValue()) != 0) {
                initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo());
                for (int i=0; pageInfos != null && i<pageInfos.length; i++) {
                    pageInfos[i]._langInfo = LanguageUtilities.getCurrentLanguageInfo();
                    pageInfos[i]._title = NativeInterface.getInfoSpellingLan(InfoID.FlightInformation.getId(), LanguageUtilities.getCurrentLanguageInfo().getTwoLetters()); 
                }
                updateViews();
            }
            // Runs for all three relevant change types, so a unit change alone refetches the
            // values without any layout work.
            updateInfo();
		}
	}
    
    @Override
    protected void onVisibilityChanged (View changedView, int visibility)
    {
        Log.d(TAG, "FlightInfoPage.onVisibilityChanged VISIBLE = %b", visibility == View.VISIBLE);
        // Visibility changes of ancestors also arrive here; only this view's own change registers
        // it for flight data.
        if (changedView != this)
            return;
       
       // Registration happens each time the page becomes visible; the only unregister call is in
       // unload.
       if (visibility == View.VISIBLE)
       {
           FlightDataNotifier.register(this);
       }
    }
    
    /*
     * CSS functions
     */
    public static boolean initInfoFromCSS(Context ctx, LanguageInfo li) {

        // Fills the shared static rectangles and gaps from the flight info CSS for one language
        // and returns false on any failure. A failure leaves nBackplateGap at -1, which makes the
        // constructor retry. Both the row and the title sizes must load for a true result.
        boolean ret = true;
        CssParser parser = null;
 
        try {
            
            String lang = li.getTwoLetters();
            String resStr =  MainApp.getResolutionString();

            // Check language specific first, then default
            String langFile = String.format(Locale.US, "/asxic/%s/style/flight_info_%s.css", resStr, lang);
            // A language-specific file such as flight_info_fr.css wins; if it does not resolve,
            // the shared flight_info.css for the same resolution is used.
            String cssPath = NativeInterface.getResource(langFile, true);
            if (cssPath == null)
            {
                cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/flight_info.css", resStr), true);               
            }
            parser = Utilities.parseCSSFile(ctx, cssPath, lang, true);
            
            if (parser == null)
            {
                Log.e(TAG, "Failed to load parser with %s", cssPath);
                throw new Exception("Failed to load parser");
            }
            
            rectContainer = parser.getBoxInfo(lang, "Container");
            rectBackplate = parser.getBoxInfo(lang, "BackplateImage");
            
            rectTitle = parser.getBoxInfo(lang, "Title");
            finfoTitle = parser.getFontInfo(lang, "Title");
            // The title gap and row gap are both read as the heights of their CSS boxes.
            nTitleBackplateGap = parser.getBoxInfo(lang, "TitleBackplateGap").getHeight();
            
            nBackplateGap = parser.getBoxInfo(lang, "BackplateGapBetween").getHeight();
                                   
            // The row class loads its own CSS items from the same parser; failing there also marks
            // the shared values as not loaded.
            if (!FlightInfoRowBase.initCSSItems(parser, li))
            {
                nBackplateGap = -1;
                ret = false;
            }
            
        } catch (Exception ex) {
            // Any exception, including a missing CSS box, is logged and reported through the
            // return value instead of being thrown to the caller.
            String errMsg = ex.getMessage();
            Log.e(TAG, "initInfoFromCSS, getParser failed with exception: %s", errMsg);
            ret = false;
            nBackplateGap = -1;
        }
        
        return ret;        
    }
    
    /**
     * Returns true for the distance, speed and altitude info ids whose values get formatNumber;
     * all other ids return false.
     */
    private boolean infoRequiresFormat(int infoId) {
        
        if ((infoId == InfoID.GroundSpeed.getId()) || 
            (infoId == InfoID.DistanceToDestination.getId()) || 
            (infoId == InfoID.TrueAirspeed.getId()) || 
            (infoId == InfoID.Altitude.getId()) || 
            (infoId == InfoID.WindSpeed.getId()) || 
            (infoId == InfoID.DistanceSinceDeparture.getId()) ||
            (infoId == InfoID.DistanceTraveled.getId()) ||
            (infoId == InfoID.DistanceFromDeptCityName.getId()) ||
            (infoId == InfoID.DistanceToDestCityName.getId()) ||
            (infoId == InfoID.TotalFlightDistance.getId()) ||
            (infoId == InfoID.DistanceFromAircraft.getId()))            
        {
            return true;
        }

        return false;
    }
    
    /**
     * Signals autoplay done from a new background thread after about one second instead of right
     * away, so refresh and start return first.
     */
    private void setAutoplayDone() {
        Thread autoplayDoneThread = new Thread(new Runnable(){
            public void run(){
                try {
                    // An interrupted sleep is ignored and setAPDone is still called.
                    Thread.sleep(1000);
                }
                catch (Exception e) {   }
                Log.d(TAG, "FlightInfoPage.setAutoplayDone() calling StateEngine.setAPDone()");
                StateEngine.setAPDone(getSceneType());
            }
            
        });
        
        autoplayDoneThread.start();        
    }
    
    private void setupInteractivePages()
    {
        // Every interactive page shares this one title in the current UI language.
        String title = NativeInterface.getInfoSpellingLan(InfoID.FlightInformation.getId(), LanguageUtilities.getCurrentLanguageInfo().getTwoLetters());
        String  infoContents = NativeInterface.getFlightInformationPageString();
        if ((title == null) || (infoContents == null)) {
            return;
        }
        // The expected format is "duration:id,id,...;duration:id,...", with the duration in
        // seconds.
        String[] pages = infoContents.split(";");
        ArrayList<PageInfo> pageInfoList = new ArrayList<PageInfo>();
        int[] currentInfoIds = new int[MAX_ITEMS];
        int j = 0;    // index for currentInfoIds[]
        for (String pageString : pages) {
            j = 0;   // index for currentInfoIds[]
            // Each group is cut into pages of at most MAX_ITEMS ids that share the group's
            // duration. For example, "10:1,2,3,4,5,6,7" gives pages [1,2,3,4,5] and [6,7], both
            // shown for 10 s.
            String[] pageData = pageString.split(":");
            String[] infoIds = pageData[1].split(",");
            int duration = Integer.parseInt(pageData[0]);
            for (int i=0; i < infoIds.length; i++) {
                currentInfoIds[j] = Integer.parseInt(infoIds[i]);
                j += 1;
                // A page is closed when the buffer is full or when the group's last id is reached,
                // and the buffer index restarts for the next page.
                if ((j >= MAX_ITEMS) || i == (infoIds.length - 1)) {
                    int[] pageInfoIds = new int[j];
                    System.arraycopy(currentInfoIds, 0, pageInfoIds, 0, j);
                    PageInfo pageInfo = new PageInfo(pageInfoIds, duration, LanguageUtilities.getCurrentLanguageInfo(), StateEngine.getUnitsSetting(), title);
                    pageInfoList.add(pageInfo);
                    j = 0;    // reset currentInfoIds[] index for the next page of data
                }
            }
        }
        // The page list is replaced completely; when title or contents were null above, the
        // earlier pages were kept instead.
        pageInfos = new PageInfo[pageInfoList.size()];
        for (int i=0; i<pageInfoList.size(); i++) {
            pageInfos[i] = pageInfoList.get(i);
        }
        // The current page number survives a rebuild if it is still in range; otherwise it
        // restarts at the first page.
        if (nCurrPageNum >= pageInfos.length) {
            nCurrPageNum = 0;
        }
    }
    
    @Override
    public void init(String initData, boolean useDefaultUnits) {
        // init can be called more than once, but the state listener is added only on the first
        // call.
        if (!registeredForStateChange) {
            StateEngine.registerListener(this);
            registeredForStateChange = true;
        }
        
        // Outside overhead autoplay the useDefaultUnits argument is ignored and the flag keeps its
        // earlier value.
        if (MainApp.getAutoplayType() == AutoplayType.OverheadAutoplay)
        {
            _useDefaultUnits = useDefaultUnits;
        }
        
        // Interactive mode ignores initData and builds its pages from the native page string for
        // the current flight phase.
        if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Interactive) {
            //
            // Set up interactive page data
            //
            FlightData fd = new FlightData();
            fd.update();
            currentFlightPhaseId = fd.getFlightPhaseId();
            setupInteractivePages();
        }
        else if (initData != null && !initData.isEmpty())
        {
            Log.d(TAG, "FlightInfoPage:init(T): %s %b", initData, useDefaultUnits);
            try {
                infoIds = null;
                langId = 1;
                nCurrPageNum = 0;
    
                // Autoplay init data has the form "langId:id;id;...". When it does not split into
                // exactly two parts, infoIds stays null, the page count line below throws, and the
                // catch ends the scene.
                String[] parts = initData.split(":");
                if (parts != null && 2 == parts.length) {
                    langId = Integer.parseInt(parts[0]);
    
                    String[] idStrings = parts[1].split(";");
                    if (idStrings != null && idStrings.length != 0) {
                        infoIds = new int[idStrings.length];
                        for (int i = 0; i < idStrings.length; i++) {
                            infoIds[i] = Integer.parseInt(idStrings[i]);
                        }
                    }
                }
    
                //
                // We can only handle MAX_ITEMS, so we must split into multiple pages if necessary
                //
                int infoPages = (int) Math.ceil(infoIds.length / (float) MAX_ITEMS); 
                Log.d(TAG, "FlightInfoPage:init(): infoPages = %d (%d, %d, %4.2f)", infoPages, infoIds.length, MAX_ITEMS, Math.ceil(infoIds.length / (float) MAX_ITEMS));
                ArrayList<int[]> pageArray = new ArrayList<int[]>(infoPages);
                for (int i = 0; i < infoPages; i++) {
                    // Pages are consecutive slices of MAX_ITEMS ids: 7 ids give ceil(7/5) = 2
                    // pages, [0,5) and [5,7).
                    int[] pageInfoIds = Arrays.copyOfRange(infoIds, i * MAX_ITEMS, Math.min((i + 1) * MAX_ITEMS,  infoIds.length));
                    pageArray.add(pageInfoIds);
                }

                pageInfos = new PageInfo[infoPages];
                // Autoplay pages take their language, units and title from the language id in the
                // init data, not from the current UI setting.
                LanguageInfo langInfo = NativeInterface.getLanguageInfoById(langId);
                String title;
                for (int i = 0; i < infoPages; i++) {
                    title = NativeInterface.getInfoSpellingLan(InfoID.FlightInformation.getId(), langInfo.getTwoLetters());
                    // A duration of 0 is fine here because the page-advance timer is only started
                    // in interactive mode.
                    pageInfos[i] = new PageInfo(pageArray.get(i), 0, langInfo, langInfo.getUnits(), title);
                }
                
                for (int i=0; i<infoPages; i++) {
                    Log.d("FlightInfoPage", "FlightInfoPage.init() added infoPage %d: %s", i, pageInfos[i].toString());
                }
                
            } catch (Exception e) {
                String errMsg = e.toString();
                Log.e(TAG, "FlightInfoPage.init(), exception: %s", errMsg);
                infoIds = null;
                StateEngine.setAPDone(getSceneType());
            }
        }
        else
        {
            // With no init data, any ids from an earlier init stay in use; the scene is only ended
            // if there never were any.
            Log.d(TAG, "FlightInfoPage.init(), params == null");
            if (infoIds == null)
            {
                Log.e(TAG, "FlightInfoPage.init(), params == null and infoIds == null");
                StateEngine.setAPDone(getSceneType());                
            }
        }
    }

    @Override
    public void refresh() {
        // With no content, the rows are hidden and autoplay done is signalled after a delay.
        if ((infoIds == null) && (pageInfos == null))
        {
            hideAll();
            setAutoplayDone();
            return;
        }
        
        // The CSS is reloaded for the current page's language, which can differ from the UI
        // language in autoplay.
        initInfoFromCSS(getContext(), pageInfos[nCurrPageNum]._langInfo);
        
        updateInfo();
        
        if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Interactive) {
            setupInteractivePageAdvanceHandler();
        }
        
        String msg = "FlightInfoPage.refresh BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory());
        Log.d("Airshow", msg);
    }

    @Override
    // Start called whenever the page is to be displayed
    public void start() {
        
        // Cancels any pending page advance first, so a restart cannot leave two timers running.
        if (pageAdvanceHandler != null) {
            pageAdvanceHandler.removeCallbacksAndMessages(null);
        }
        
        // The same no-content check as refresh, made before any bitmap is loaded.
        if ((infoIds == null) && (pageInfos == null))
        {
            hideAll();
            setAutoplayDone();
            return;
        }
        
        initInfoFromCSS(getContext(), pageInfos[nCurrPageNum]._langInfo);

        // Load background image
        String path = "/asxic/" + MainApp.getResolutionString() + "/images/flight_info/flightinfo_page.png";
        path = NativeInterface.getResource(path, true);
        if (path != null && backgroundImageView != null)
        {
            // The decoded image is scaled to the system size; the original is recycled only when
            // scaling returned a different bitmap, so the bitmap shown is never recycled here.
            Bitmap orig = Utilities.getBitmapFile(getContext(), path, false, 2);
            // Scale to destination
            backgroundBM = Utilities.getSystemScaledBitmap(orig);
            if (orig != null && orig != backgroundBM)
                orig.recycle();
            // Set background image
            backgroundImageView.setImageBitmap(backgroundBM);
        }
        
        updateInfo();
        
        // Registers for flight data so periodic notifications keep the values current while the
        // page is shown.
        FlightDataNotifier.register(this);
        
        if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Interactive) {
            setupInteractivePageAdvanceHandler();
        }
        
        String msg = "FlightInfoPage.start BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory());
        Log.d("Airshow", msg);
    }
    
    private void setupInteractivePageAdvanceHandler() {
        //
        // Remove previous callbacks
        //
        if (pageAdvanceHandler != null) {
            pageAdvanceHandler.removeCallbacksAndMessages(null);
        }
        
        //
        // Create new interactive pages and handler
        //
        if (pageInfos != null && pageInfos.length > 1) {
            // The timer is only set up for more than one page. Each run moves to the next page,
            // wrapping to 0, refreshes the rows, and reposts itself after the new page's duration.
            // With durations 10 and 20, page 0 shows for 10 s and page 1 for 20 s.
            pageAdvanceRunnable = new Runnable(){
                public void run(){
                    Log.d(TAG, "FlightInfoPage.setupInteractivePageAdvanceHandler nCurrPageNum = %d, pageInfos.length = %d", nCurrPageNum, pageInfos.length);
                    // Wraps after the last page, so two pages alternate 0, 1, 0, 1.
                    if (nCurrPageNum + 1 >= pageInfos.length) {
                        nCurrPageNum = 0;
                    } else {
                        nCurrPageNum += 1;
                    }
                    updateInfo();
                    // 10 s is the fallback delay when no page duration can be read.
                    int delayMillis = 10000;
                    if (pageInfos.length > 0) {
                        if (nCurrPageNum >= pageInfos.length) {
                            nCurrPageNum = 0;
                        }
                        if (nCurrPageNum < pageInfos.length) {
                            delayMillis =  pageInfos[nCurrPageNum]._duration * 1000;
                        }
                    }
                    Log.d(TAG, "FlightInfoPage.setupInteractivePageAdvanceHandler BOT nCurrPageNum = %d, pageInfos.length = %d, delayMillis = %d", nCurrPageNum, pageInfos.length, delayMillis);
                    // The runnable reschedules itself, so the cycle only stops when
                    // removeCallbacksAndMessages is called on this handler.
                    pageAdvanceHandler.postDelayed(this, delayMillis);
                }
            };
            
            // The Handler is bound to the looper of the calling thread, so updateInfo runs on that
            // thread.
            pageAdvanceHandler = new Handler();
            // The first advance waits for the duration of the page shown now.
            pageAdvanceHandler.postDelayed(pageAdvanceRunnable, pageInfos[nCurrPageNum]._duration * 1000);
        }
    }
    
    /**
     * Only onFlightDataNotify reads this flag; a paused page still changes pages on its timer and
     * still reacts to settings changes.
     */
    @Override
    // Pauses or resumes handling of flight data notifications
    public void onPause(boolean bPaused) { _bPaused = bPaused; }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.InfoPage;
    }

    @Override
    public void unload() {
        
        String msg = "FlightInfoPage.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory());
        Log.v("Airshow", msg);        
	
        // Stops flight-data and settings callbacks before the bitmaps are released, so no update
        // runs against cleared views.
        FlightDataNotifier.unregister(this);
        if (registeredForStateChange) {
            StateEngine.removeListener(this);
            registeredForStateChange = false;
        }
        
        // Cancels the self-reposting page advance runnable.
        if (pageAdvanceHandler != null) {
            pageAdvanceHandler.removeCallbacksAndMessages(null);
        }
        
        // The isRecycled check lets unload run twice without recycling the same bitmap again.
        if ((backgroundBM != null) && !backgroundBM.isRecycled())
        {
            // The image view lets go of the bitmap before it is recycled, so it never draws a
            // recycled bitmap.
            backgroundImageView.setImageBitmap(null);

            // Get rid of BMs
            backgroundBM.recycle();
            backgroundBM = null;
        }
        
        // The cross-fade views only drop their references here; their bitmaps are left for the
        // garbage collector.
        if (vwTitleCrossFade != null)
            vwTitleCrossFade.setImageBitmap(null);
        for (int i= 0; i < MAX_ITEMS; i++)
        {
            if (vwCrossFade[i] != null)
                vwCrossFade[i].setImageBitmap(null);
        }
       
        // Asks for a collection so the free-memory figure logged next reflects the released
        // bitmaps.
        System.gc();
        
        msg = "FlightInfoPage.unload BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory());
        Log.v("Airshow", msg);        
    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        
        // Zero-size passes, such as when the view is detached or hidden, are skipped so no layout
        // is built from them.
        if ((w == 0) || (h == 0))
            return;
        
        synchronized (this)
        {        
            // Reload the CSS items for the current language
            initInfoFromCSS(getContext(), LanguageUtilities.getCurrentLanguageInfo());
            
            // While views are switching, the old height fixes the container height; a non-positive
            // old height still falls back to filling the parent.
            if (MainApp.isSwitchingViews())
            {
                addViews(oldh);
            }
            else
            {
                addViews();                
            }

            // The rows are rebuilt empty by addViews, so they are refilled right away.
            updateInfo();
        }
    }
 
    /**
     * One displayed page. The language and title fields stay mutable because a language change in
     * onStateChanged rewrites them in place.
     */
    private class PageInfo {
        /**
         * At most MAX_ITEMS info ids, in row order.
         */
        public int[] _infoIds;
        /**
         * Display time in seconds, used only by the interactive page-advance timer; autoplay pages
         * carry 0.
         */
        public int _duration;
        public LanguageInfo _langInfo;
        /**
         * Units setting recorded when the page was built; updateInfo only logs it.
         */
        public int _units;
        public String _title;
        
        public PageInfo(int[] infoIds, int duration, LanguageInfo langInfo, int units, String title)
        {
            _infoIds = infoIds;
            _duration = duration;
            _langInfo = langInfo;
            _units = units;
            _title = title;
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("InfoIds = ");
            int len = _infoIds.length;
            for (int i=0; i<len; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(Integer.toString(_infoIds[i]));   
            }
            sb.append("; Duration = ");
            sb.append(Integer.toString(_duration));
            sb.append("; LangID = ");
            sb.append(Integer.toString(_langInfo.getLangId()));
            sb.append("; Units = ");
            sb.append(Integer.toString(_units));
            sb.append("; Title = ");
            sb.append(_title);
            return sb.toString();
        }
    }
}
