/*
 * Shows the world-clock screen: a horizontally scrolling row of clock views, three per page, with
 * a background image, page indicators and glow highlights, all sized from a CSS parser that every
 * instance shares. The constructor reads the shared parser, builds the view tree (this layout,
 * then the background image and scroll view, then an inner layout holding the clocks and their
 * glows), and registers for tab navigation only when the indicator glow exists. The lifecycle runs
 * init, then start, then unload; unload and the scripted scroll loop both use the handler that
 * init creates. While the view is visible, flight data reaches every clock and is cached for
 * refresh and for a one-time fix-up of the city list. Key input moves a highlight over the three
 * slots of the current page and the indicator row, and mCurrPage links that highlight to the
 * paging.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.KeyMap.Function;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollListener;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage.MessageType;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.ArrayList;

public class WorldClocksLayout extends RelativeLayout implements PerspectiveItem, FlightDataListener, TabNavHandler, ASXiSnapScrollListener {

	private static final String TAG = "WorldClocksLayout";
	/**
	 * A single parser shared by all instances. getParser fills it lazily, reInitLanguage reloads
	 * it in place under its own lock, and onSizeChanged replaces it.
	 */
	private static CssParser cssParser = null;
	/**
	 * Filled on the first call to getWorldClocksResourcePath and reused afterwards; the indicator
	 * and background image paths are built from it.
	 */
	private static String sWCResourcePath = null;

	private Handler mScriptedHandler;

	/**
	 * Delay in milliseconds between steps of the self-reposting loop in runScriptedScroll.
	 */
	private static final int SCROLL_TIMEOUT = 8*1000;	/* 8 SEC */

	/**
	 * Language code used as the key for every CSS box and font lookup; reInitLanguage compares
	 * against it to detect a change.
	 */
	private static String sLang = "";

	/**
	 * Set by init and passed to every clock's updateView.
	 */
	private boolean bDefaultUnits = true;
	/**
	 * These layout metrics are static and stay -1 until read from CSS. nClockWidth comes from the
	 * first clock's layout params, and clock i sits at left margin nClockWidth*i +
	 * i*nClockSpacing. For example, width 300 and spacing 20 put clock 2 at 640.
	 */
	private static int nClockTopMargin = -1;
	private static int nClockPadding = -1;
	private static int nClockWidth = -1;
	private static int nClockSpacing = -1;

	/**
	 * One view per world-clock city, capped at 3 on the MPU. It stays null if the constructor
	 * stopped early or the city list was null.
	 */
	private WorldClockView[] clocks = null;
	/**
	 * The last notification is cached so refresh can repaint the clocks and checkWorldClockCities
	 * can read departure and destination info.
	 */
	private FlightData lastFlightData = null;
	private FDNotifyTypes lastFDNotifyType = null;
	/**
	 * View tree: this layout holds imgViewBackground and vwScroll, vwScroll holds mainLayout, and
	 * mainLayout holds the clocks and their glow images.
	 */
	private RelativeLayout mainLayout = new RelativeLayout(getContext());
	private ImageView imgViewBackground = new ImageView(getContext());
	private WorldClocksScrollView vwScroll = new WorldClocksScrollView(getContext(),this);
	private Bitmap backgroundBM;
	private boolean bIsAutoplay = false;
	/**
	 * Width of the background box, used as one page of horizontal scroll; page index = scrollX /
	 * nAPScrollX.
	 */
	private Integer nAPScrollX = 0;

	/**
	 * While true, onFlightDataNotify drops incoming data.
	 */
	private boolean _bPaused = false;

	private boolean _isMPU = false;

	/**
	 * Makes checkWorldClockCities run only once after the first flight data arrives; resetWCList
	 * clears it so the check runs again.
	 */
	private boolean _initalCityListChecked = false;


	/*** START - Page indicator related ***/
	private ArrayList<ImageView> arrIndicators = null;
	private Bitmap bmpIndicator = null;
	private Bitmap bmpIndicatorSelected = null;
	/**
	 * Index of the selected page. It also sets which clocks the three tab-nav slots refer to.
	 */
	private Integer mCurrPage = 0;
	/**
	 * Computed in the constructor as ceil(clocks / 3).
	 */
	private Integer mTotalPages = 0;
	/**
	 * Each page holds three clocks, so the slot ids 0..2 of WC_VIEW_LEFT, WC_VIEW_CENTER and
	 * WC_VIEW_RIGHT are offsets within a page.
	 */
	private final Integer mViewsPerPage = 3;
	private Rectangle mIndicatorRect = null;
	/*** END - Page indicator related ***/


	/*** START - Tab navigation related ***/
	public enum WC_TAB_NAV_STATE {
		/**
		 * Only the three view states have their id used as a page offset; the ids of NO_HIGHLIGHT
		 * and WC_VIEW_INDICATORS are never added to an index here.
		 */
		NO_HIGHLIGHT (-1),
		WC_VIEW_LEFT(0),
		WC_VIEW_CENTER(1),
		WC_VIEW_RIGHT(2),
		WC_VIEW_INDICATORS(3);

		private int id;
		WC_TAB_NAV_STATE(int id_) { this.id = id_; }
		public int getId() { return id; }
	}
	/**
	 * The current highlight state. mPrevTabNavState saves it when focus leaves so that activate
	 * can restore it on return.
	 */
	private WC_TAB_NAV_STATE mTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
	private WC_TAB_NAV_STATE mPrevTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
	/**
	 * Absolute clock index that is currently glowing, or -1 when none is. checkTabNavHighlight
	 * uses it to scroll back to that clock's page.
	 */
	private Integer mActiveHighlightId = -1;
	/**
	 * Set when a key event only triggered a page scroll; the next onButtonPressed call is then
	 * swallowed.
	 */
	private boolean mIgnoreNextRelease = false;

	private Rectangle mTabNavRect = null; /* Tab nav rectangle for this view */
	/*** END - Tab navigation related ***/


	// highlight trackers
	private ImageView mIndicatorHLImage = null;
	/**
	 * Parallel to clocks. An entry stays null when the glow CSS entries or the bitmap could not be
	 * created.
	 */
	private ImageView[] mClockHLImages = null;

	/**
	 * Taken from StateEngine.getScripting in refresh; start runs the scripted scroll loop when it
	 * is set.
	 */
	private boolean mIsScrollMode = false;
	/**
	 * Guards the ticker offset so start applies it only once.
	 */
	private boolean mTickerOnTop = false;

	/* use to identify if the touch has been consumed by a sub-layout and used by anyone else who needs to know */
	private boolean mIsTouchConsumed = false;


	@SuppressWarnings("unused")
	public WorldClocksLayout(Context c) {
		super(c);

		_isMPU = HardwareCapabilities.isMPU();
		
		setBackgroundColor(Color.rgb(40, 50, 80));
		// Progress marker that the catch block logs, identifying which setup stage threw.
		int code = 0;
		try
		{
			code =1;	// call getParser which instantiates and caches the cssParser for WorldClocksLayout. Calls to reInitLanguage pull from this instance
			cssParser = getParser(c);
			// Without a parser the constructor stops here and clocks stays null, so
			// onVisibilityChanged never registers for flight data.
			if(cssParser == null)
				return;

			getWorldClocksResourcePath(c);	// init sWCResourcePath

			sLang = LanguageUtilities.getLanguageTwoLett();
			// The margin box carries two values: its top is the vertical clock margin and its
			// width is the horizontal padding of mainLayout.
			Rectangle rpad = cssParser.getBoxInfo(sLang, "WorldClocksMargin");
            nClockTopMargin = rpad.GetTop();
            nClockPadding = rpad.getWidth();

			Rectangle rSpacing = cssParser.getBoxInfo(sLang, "WorldClocksSpacing");
			nClockSpacing = rSpacing.getWidth();

			code=2;
			Rectangle backrect = cssParser.getBoxInfo(sLang, "WorldClocksBackground");
			nAPScrollX = backrect.getWidth();
			// The layout is as wide as the background box and fills the parent's height. The same
			// params object is also given to the background image.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(backrect.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.topMargin = backrect.GetTop();
			param.leftMargin = backrect.GetLeft();
			setLayoutParams(param);

			code=3;
			imgViewBackground.setScaleType(ImageView.ScaleType.FIT_XY);	// use fit_xy to ensure image fills its ImageView
			imgViewBackground.setLayoutParams(param);
			addView(imgViewBackground);

			code=4;
			Rectangle rScroll = cssParser.getBoxInfo(sLang, "WorldClocksScrollView");
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			param2.topMargin = rScroll.GetTop();
			param2.leftMargin = rScroll.GetLeft();
			vwScroll.setLayoutParams(param2);
		    addView(vwScroll);

			// Entry rectangle for tab navigation, inset by the padding and margin on both sides.
			// For example, a scroll width of 900 with padding 30 gives a width of 840.
			mTabNavRect = new Rectangle(nClockPadding, nClockTopMargin, rScroll.getWidth()-(2*nClockPadding), rScroll.getHeight()-(2*nClockTopMargin));        	

			// Returning false lets the scroll view's own touch handling run, so finger scrolling
			// keeps working.
			vwScroll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

		    code = 5;
			// Child clipping is turned off so children such as the glow images can draw outside
			// the padded area.
			mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mainLayout.setPadding(nClockPadding, 0, nClockPadding, 0);
			mainLayout.setClipToPadding(false);
			mainLayout.setClipChildren(false);
		    vwScroll.addView(mainLayout);

			// A touch-down that reaches mainLayout toggles the ICS GUI and is consumed; every
			// other action returns false.
			mainLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean rval = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rval = true;
						MainApp.getActivity().ToggleICSGUI();
					}
					return rval;
				}
			});

			initClocks(cssParser);
			if (clocks == null)
				return;

			// Dividing by a double keeps the remainder. For example, 7 clocks gives ceil(2.33) = 3
			// pages, where integer division would give 2.
			mTotalPages = (int) Math.ceil(clocks.length / (double)mViewsPerPage);
			Log.d(TAG, "WorldClocksLayout :: mTotalPages = %s", mTotalPages);
			bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(sWCResourcePath+"pageindicators_default.png", true));
			bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(sWCResourcePath+"pageindicators_selected.png", true));
			arrIndicators = new ArrayList<ImageView>(mTotalPages);

			/* Set up indicators */
			mIndicatorRect = cssParser.getBoxInfo(sLang, "WorldClocksPageIndicator");
			Rectangle rIndGap = cssParser.getBoxInfo(sLang, "WorldClocksPageIndicatorGap");
			// Indicators, the row glow and tab-nav registration all require these four resources;
			// if any is missing, none of them is set up.
			if ((rIndGap != null) && (mIndicatorRect != null) && (bmpIndicator != null) && (bmpIndicatorSelected != null)) {
				// Centres the indicator row. For example, with a scroll width of 900 and x 0,
				// centerX is 450; 3 indicators 20 wide with gaps of 10 make a row of 80, so x =
				// 410.
				int centerX = (rScroll.getWidth() - rScroll.getX()) / 2;
				int x = centerX - (((mTotalPages * (mIndicatorRect.getWidth()))
						+ ((mTotalPages-1) * rIndGap.getWidth())) / 2);
				ImageView iv = null;
				Rectangle rTmp = null;

				/* Glow highlight around the whole indicator row */
				Rectangle rArrows = cssParser.getBoxInfo(sLang, "WorldClocksPageIndicatorGlow");
				FontRecordInfo fri = cssParser.getFontInfo(sLang, "WorldClocksPageIndicatorGlow");					
				int color = fri.getFontColor();
				int glowFontSize = rArrows.getWidth();
				int glowRoundSize = rArrows.GetLeft();
				int glowNumPixelsToExtend = rArrows.GetTop();

				iv = Utilities.createImageView(c,
						Utilities.CreateHighlightImage(new Rectangle(x,
								mIndicatorRect.getY(),
								(mTotalPages * (mIndicatorRect.getWidth())) + ((mTotalPages-1) * rIndGap.getWidth()),
								mIndicatorRect.getHeight()),
								glowFontSize,
								glowRoundSize,
								glowNumPixelsToExtend,
								color),
								Utilities.CreateHighlightRect(new Rectangle(x,
										mIndicatorRect.getY(),
										(mTotalPages * (mIndicatorRect.getWidth())) + ((mTotalPages-1) * rIndGap.getWidth()),
										mIndicatorRect.getHeight()),
										glowFontSize,
										glowRoundSize,
										glowNumPixelsToExtend));

				// The page indicators are only created when the row glow image was created.
				if (iv != null) {
					mIndicatorHLImage = iv;
					mIndicatorHLImage.setVisibility(View.GONE);
					addView(mIndicatorHLImage);

					// Every indicator copies mIndicatorRect and is then moved by setX, with x
					// advancing by the indicator width plus the gap. The page equal to mCurrPage
					// (0 here) starts selected.
					for (int i = 0; i < mTotalPages; i++) {
						rTmp = mIndicatorRect;
						iv = Utilities.createImageView(c, bmpIndicator, rTmp);
						iv.setX(x);
						x += rTmp.getWidth() + rIndGap.getWidth();
						if (i == mCurrPage)
							iv.setImageBitmap(bmpIndicatorSelected);
						addView(iv);
						arrIndicators.add(iv);
					}
				}

				arrIndicators.trimToSize();
				// Registration depends on the glow image because updateTabNavHighlight shows and
				// hides mIndicatorHLImage.
				if (mIndicatorHLImage != null)
					TabNavManager.addHandler(this);
			}
			else
				Log.w(TAG, "Unable to find page indicator content. Paging scroll and extended tab nav will not be enabled.");
		}
		catch (Exception e) {
			Log.e(TAG, "ctor code block %d, Exception: %s", code, e.toString());
		}
	}
	/* Method to change the language of the POI screen if necessary */
	public void reInitLanguage(Context c) {
		String sNewLang = null;

		Log.d(TAG, "reInitLanguage called with %s", LanguageUtilities.getLanguageTwoLett());

		// Work happens only when the language actually changed. The shared parser is reloaded in
		// place while holding its lock, then every clock re-reads its own styles.
		try {
			sNewLang = LanguageUtilities.getLanguageTwoLett();
			if (!sNewLang.equalsIgnoreCase(sLang)) {
				sLang = sNewLang;

				if (cssParser != null) {
					/* Make thread safe because data will be altered */
					synchronized (cssParser) {
						Utilities.instantiateCssParserWithLang(c, sLang, cssParser, "world_clocks");

						for (int i = 0; i < clocks.length; i++)
							clocks[i].reInitLanguage(sLang);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "reInitLanguage: Exception: %s", e.toString());
		}
	}

	/**
	 * Appends "/phone" on phones, so a resolution string R gives
	 * "/asxic/R/phone/images/world_clocks/". The result is cached on the first call, and later
	 * calls return that first path.
	 */
	public static String getWorldClocksResourcePath(Context c) {
		String sResolution = MainInitializer.getResolutionString();

		if (HardwareCapabilities.isPhone(c))
			sResolution += "/phone";

		if (sWCResourcePath == null) 
			sWCResourcePath = "/asxic/" + sResolution + "/images/world_clocks/";

		return sWCResourcePath;
	}

	/* Trigger a scripted scroll, and set up an 8 second rinse/repeat */
	private void runScriptedScroll(){
		// Each run scrolls once and posts itself again, so the loop continues until unload removes
		// all callbacks from mScriptedHandler.
		mScriptedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vwScroll.scriptedScroll();
				runScriptedScroll();
			}
		}, SCROLL_TIMEOUT);
	}
	

	public boolean isDefaultUnits() {
		return bDefaultUnits;
	}

	public void setNewPOI(int ord, int gref, boolean bNotifyListeners) {
		// Passes region -1 and empty city and country names along with the ordinal and georef id.
		POIItemsManager.updateWorldClockCity(ord, gref, -1, "", "", bNotifyListeners);
	}

	public void resetWCList(){
		resetWCList(false);
	}
	/**
	 * Clearing the cached flight data and the checked flag makes checkWorldClockCities run again
	 * after the next notification. With refresh set, cities are re-applied to the clocks pairwise,
	 * up to the shorter of the two lists.
	 */
	public void resetWCList(boolean refresh) {
		POIItemsManager.ResetWorldClockCities();
		_initalCityListChecked = false;
		lastFlightData = null;
		lastFDNotifyType = null;

		if(refresh){
			if(clocks != null){
				ArrayList<POICityItem>cities = POIItemsManager.wcCities();
				for(int i = 0;(i < clocks.length) && (i< cities.size()); i++){         
					POICityItem item = cities.get(i);
					clocks[i].onPOISelected(item,0,false);
				}
			}
		}
	}

	public void reload() {
		// Pairs city i with clock i, up to the shorter list, without resetting any state.
		ArrayList<POICityItem>cities = POIItemsManager.wcCities();
		for(int i = 0;(i < clocks.length) && (i< cities.size()); i++){         
			POICityItem item = cities.get(i);
			clocks[i].onPOISelected(item,0,false);
		}   
	}
	@Override
	public void init(String params, boolean bDefaultUnits) {
		boolean bParamSet = false;
		
		Log.d("Airshow", "WorldClocksLayout.init [%s], [%b]", params, bDefaultUnits);
		this.bDefaultUnits = bDefaultUnits;
		bIsAutoplay = false;

		// Created once, on the thread that first calls init; runScriptedScroll and unload both use
		// it.
		if(mScriptedHandler == null){
			mScriptedHandler = new Handler();
		}
		vwScroll.setTotalPages(mTotalPages);
		// vwScroll.init runs only when the indicator resources loaded, which matches the condition
		// the constructor used to create the indicators.
		if ((mIndicatorRect != null) && (bmpIndicator != null) && (bmpIndicatorSelected != null))				
			vwScroll.init(mTotalPages);

		/*** START - Preparation for Autoplay ***/
		if ((params != null) && (!params.isEmpty())) {
			try {
				int PageNo = Integer.parseInt(params);
				if (PageNo  > 0) {
					// Note parameter is 1 based
					if (PageNo ==  1)
						vwScroll.scrollTo(0, 0);
					else
						vwScroll.scrollBy(nAPScrollX, 0);
					
					updatePageIndicators(PageNo-1);
					bParamSet = true;
					bIsAutoplay = true;
				}
				else
					throw new Exception("PageNo out of range");
			}
			catch (Exception e) {
				Log.e(TAG, "params = %s, Exception: %s", params, e.toString());
				bIsAutoplay = false;
				Log.d(TAG, "WorldClocksLayout.init() calling StateEngine.setAPDone()");
				StateEngine.setAPDone(getSceneType());
			}
		} /* end if*/ else {
			vwScroll.scrollTo(0, 0);
		}
		// Integer division gives the page from the scroll position. For example, scrollX 1800 with
		// a page width of 900 gives page 2.
		int page = vwScroll.getScrollX()/ nAPScrollX;
		if(bParamSet == false){
			updatePageIndicators(page);
		}
		/*** END - Preparation for Autoplay ***/

		mTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
		mPrevTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
	}

	@Override
	public void refresh() {
		Log.d("Airshow", "WorldClocksLayout.refresh TOP free memory = "+ StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

		// Recomputes autoplay from the view mode, replacing the value that init set.
		bIsAutoplay = StateEngine.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay
				|| StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay;

		mIsScrollMode = StateEngine.getScripting();

		if (clocks != null) {
			if (lastFlightData != null) {
				for (WorldClockView clock : clocks) {
					// Repaints every clock from the cached notification, with the last argument
					// true; onFlightDataNotify passes false.
					clock.updateView(lastFDNotifyType, lastFlightData, bDefaultUnits, true);
				}
			} /* end if*/
		}
	}


	@Override
	public void start() {
		Log.d("Airshow", "WorldClocksLayout.start TOP free memory = "+ StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
		// Shifts the scroll view down by half the ticker height, once, when a top ticker is
		// allowed and enabled.
		if(!mTickerOnTop && StateEngine.isTickerAllowed() && MainApp.getInitCfg().isTickerTopEnabled()) {
			mTickerOnTop = true;
			vwScroll.setTranslationY(TickerView.getTickerHeight() / 2);
		}
		// The background bitmap is loaded on each start and recycled in unload.
		String sFile = NativeInterface.getResource(sWCResourcePath + "worldclock_background.png", true);
		if(sFile != null){
			backgroundBM = Utilities.getBitmapFile(getContext(),sFile, false , 4);
			if(backgroundBM != null){
				backgroundBM = Utilities.getSystemScaledBitmap(backgroundBM);
				imgViewBackground.setImageBitmap(backgroundBM);
			}
			else{
				Log.e(TAG,"Could not find bitmap file %s", sFile);
			}
		}
    
		// refresh must run first because it sets mIsScrollMode, which is checked next.
		refresh();

		if(mIsScrollMode){
			vwScroll.setTotalPages(mTotalPages);
			runScriptedScroll();
		}

		Log.d("Airshow", "WorldClocksLayout.start BOT free memory = "+ StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
	}

	@Override
	public void onPause(boolean bOn) {
        _bPaused = bOn;
	}

	@Override
	public Scenes getSceneType() {
		return Scenes.WorldClocks;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void checkInitialCityList() {
		// Runs only once flight data is cached, because checkWorldClockCities reads departure and
		// destination from it.
		if ((!_initalCityListChecked) && (lastFlightData != null)) {
			checkWorldClockCities();
			_initalCityListChecked = true;
		}
	}

	private void checkWorldClockCities() {
		// Collects each city's georef id, then acts only when the first two slots hold the -1/-2
		// pair, in either order.
		int nLocal[] = null;
		ArrayList<POICityItem>cities = POIItemsManager.wcCities();
		ArrayList<POICityItem>defaults = POIItemsManager.wcDefaultCities();
		if (cities == null || defaults == null)
			return;

		if (!defaults.isEmpty() && !cities.isEmpty()) {
			nLocal = new int[cities.size()];
			POICityItem item = null;

			for (int i = 0; i < cities.size(); i++) {
				item = cities.get(i);
				nLocal[i] = item.getGeoRefId();
			}

			/* Look for blank (Local, Dest) or (Dest, Local) */
			int cls = -1;
			if (((nLocal[0] == -1) && (nLocal[1] == -2)) || ((nLocal[0] == -2) && (nLocal[1] == -1)))
				cls = 0;

			if (cls == 0) {
				// When the order is (-2, -1), slot 0 is set to -1 and slot 1 to -2, and both
				// clocks are re-pointed.
				if(nLocal[0] == -2) {
					item = cities.get(0);
					item.setGeoRefInfo(-1, item.getRegionId(), item.getCityName(), item.getCountryName());
					clocks[0].onPOISelected(item, 0, false);

					item = cities.get(1);
					item.setGeoRefInfo(-2, item.getRegionId(), item.getCityName(), item.getCountryName());
					clocks[1].onPOISelected(item, 0, false);
				}
				
				int nDepartureId = lastFlightData.getDepartureInfo().getGeoRefId();
				int nDestId = lastFlightData.getDestinationInfo().getGeoRefId();
				// Records whether default city 0 has already been assigned, so a later fallback
				// takes default city 1. For example, if both departure and destination are
				// invalid, the -1 slot gets default 0 and the -2 slot gets default 1.
				boolean bUser5Set = false;

				for (int i = 0; (i < cities.size()) && (i < clocks.length); i++) {
					/* Reset Local POI id when the departure info is not valid */
					if ((nLocal[i] == -1) && !lastFlightData.getDepartureInfo().isValid()) {
						item = cities.get(i);
						item.setGeoRefInfo(defaults.get(0).getGeoRefId(),defaults.get(0).getRegionId(),defaults.get(0).getCityName(), defaults.get(0).getCountryName());
						clocks[i].onPOISelected(item, 0, false);
						bUser5Set = true;
					}
					/* Reset Destination POI id when the destination info is not valid */
					else if ((nLocal[i] == -2) && !lastFlightData.getDestinationInfo().isValid()) {
						item = cities.get(i);
						if (bUser5Set == false) {
							item.setGeoRefInfo(defaults.get(0).getGeoRefId(),defaults.get(0).getRegionId(),defaults.get(0).getCityName(), defaults.get(0).getCountryName());
							bUser5Set = true;
						}
						else
							item.setGeoRefInfo(defaults.get(1).getGeoRefId(),defaults.get(1).getRegionId(),defaults.get(1).getCityName(), defaults.get(1).getCountryName());
						clocks[i].onPOISelected(item, 0, false);
					}
					/* City matches the departure or destination */
					else if ((nLocal[i] == nDepartureId) || (nLocal[i] == nDestId)) {
						if ((nDepartureId == defaults.get(0).getGeoRefId()) || (nDestId == defaults.get(0).getGeoRefId()) || (bUser5Set == true)) {
							item = cities.get(i);
							item.setGeoRefInfo(defaults.get(1).getGeoRefId(),defaults.get(1).getRegionId(),defaults.get(1).getCityName(), defaults.get(1).getCountryName());
							clocks[i].onPOISelected(item, 0, false);
						}
						else {
							item = cities.get(i);
							item.setGeoRefInfo(defaults.get(0).getGeoRefId(),defaults.get(0).getRegionId(),defaults.get(0).getCityName(), defaults.get(0).getCountryName());
							clocks[i].onPOISelected(item, 0, false);
							bUser5Set = true;
						}
					}
					else {
						// Any other city is re-applied to its clock unchanged.
						item = cities.get(i);
						clocks[i].onPOISelected(item, 0, false);
					}
				} /* end for */
			} /* end if */
		} /* end if */
	}


	private void initClocks(CssParser parser) {
		try {
			clocks = null;

			ArrayList<POICityItem>cities = POIItemsManager.wcCities();
			mClockHLImages = null;

			if (cities == null)
				return;
			else {
				int nCityCnt = cities.size();
				// Two arrays of the same length are sized from the city count after the MPU cap;
				// the loop fills them in parallel.
				if(_isMPU && (nCityCnt > 3)){
					nCityCnt = 3;	// at most 3 clocks on the MPU
				}
				clocks = new WorldClockView[nCityCnt];
				mClockHLImages = new ImageView[nCityCnt];
			}

			for (int i=0; i < clocks.length; i++)
			{
				// The clock's index in the array is its absolute position, which the tab-nav index
				// math relies on.
				clocks[i] = new WorldClockView(this, cities.get(i).getGeoRefId(), i /*absolute position of city indicated by its position in the array.*/, parser);
				RelativeLayout.LayoutParams param = (LayoutParams)clocks[i].getLayoutParams();
				// Only the first clock's width is taken; all clocks are then spaced by that width
				// plus nClockSpacing.
				if (nClockWidth < 0)
					nClockWidth = param.width;
				param.topMargin = nClockTopMargin;
				param.leftMargin = nClockWidth * i + (i * nClockSpacing);
			    mainLayout.addView(clocks[i]);

				// The glow style is looked up again for every clock; a missing entry leaves that
				// clock without a highlight image.
				FontRecordInfo fri = cssParser.getFontInfo(sLang, "POIPanelGlow");
				Rectangle rArrows = cssParser.getBoxInfo(sLang, "POIPanelGlow");
				Rectangle rRowHightlight = cssParser.getBoxInfo(sLang, "POIPanelGlowRect");
				if ((fri != null) && (rArrows != null) && (rRowHightlight != null)) {
					int color = fri.getFontColor();
					int glowFontSize = rArrows.getWidth();
					int glowRoundSize = rArrows.GetLeft();
					int glowNumPixelsToExtend = rArrows.GetTop();

					Bitmap bm = Utilities.CreateHighlightImage(rRowHightlight, glowFontSize, glowRoundSize, glowNumPixelsToExtend, color);
					Rectangle rect = Utilities.CreateHighlightRect(rRowHightlight, glowFontSize, glowRoundSize, glowNumPixelsToExtend);
					if ((bm != null) && (rect != null)) {
						// The glow is placed at its clock's x and top margin and stays hidden
						// until tab navigation shows it.
						mClockHLImages[i] = Utilities.createImageView(getContext(), bm, rect);
						mClockHLImages[i].setY(nClockTopMargin);
						mClockHLImages[i].setX(nClockWidth * i + (i * nClockSpacing));
						mClockHLImages[i].setVisibility(View.GONE);
						
						/* Add the glow highlight image for each WCView */
						mainLayout.addView(mClockHLImages[i]);
					}
				}
			}
		} 
		catch (Exception e) {
			Log.e(TAG, "initClocks Exception: %s", e.toString());
		}
	}


	@Override
	public void onFlightDataNotify(FDNotifyTypes type, FlightData data) {
		if (_bPaused)
			return;

		/*
		 * NOTE: Each clock needs to be updated with fresh flight data
		 */
		synchronized (this) {
			if (clocks != null) {
				for (WorldClockView clock : clocks) {
					clock.updateView(type, data, bDefaultUnits, false);
				}
			}

			lastFlightData = data;
			lastFDNotifyType = type;

			// Called after the cache is written, because it reads lastFlightData.
			checkInitialCityList();
		}
	}

  public boolean isAutoPlay() {
	  return bIsAutoplay;
  }

  public boolean touchWasConsumed() {
	  return mIsTouchConsumed;
  }

  /* Signal the touched as being consumed */
  public void touchConsumed(boolean bVal) {
	  mIsTouchConsumed = bVal;
  }

  /**
   * Returns the cached instance when there is one. If the utility returns null, the next call
   * tries again.
   */
  public static CssParser getParser(Context c) {        
      if (cssParser != null)
    	  return cssParser;
    
      cssParser = Utilities.getMultiLanguageParser(c, "world_clocks");
      return cssParser;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
	  Log.d(TAG, "WorldClockLayout.onVisibilityChanged VISIBLE = %b", (visibility == View.VISIBLE));

	  /* Ignore if this view is not the one changed */
	  if (changedView != this)
		 return;

	  if (visibility == View.VISIBLE && clocks != null)
	  {
		  FlightDataNotifier.register(this);
	  }
	  else
	  {
		  FlightDataNotifier.unregister(this);
		  bIsAutoplay = false;
	  }
  }

  @Override
  public void unload() {
	  Log.d("Airshow", "WorldClocksLayout.unload TOP free memory = "+ StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

	  // The image view is cleared before recycling so it never draws a recycled bitmap, and the
	  // isRecycled check keeps a second unload from recycling again.
	  if(backgroundBM != null){
		  if(!backgroundBM.isRecycled()){
			  imgViewBackground.setImageBitmap(null);
			  backgroundBM.recycle();
			  backgroundBM = null;
		  }
	  }
	  // Stops the scripted scroll loop. This needs the handler that init creates.
	  mScriptedHandler.removeCallbacksAndMessages(null);

	  // get rid of any showing POISelector
	  if (POISelector.isActive()) {
		  POISelector.dismiss(); 
	  }

	  System.gc();
	
	Log.v("Airshow", "WorldClocksLayout.unload BOT free memory = "+ StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
  }

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		// Rebuilds the shared parser and re-applies every size from it, repeating the sizing steps
		// of the constructor. Clearing the field makes getParser create a new instance, while the
		// lock is still held on the old one.
		if (cssParser == null)
			return;
		/* Make thread safe since data will be altered */
		synchronized (cssParser) {
			cssParser = null;
			cssParser = getParser(getContext());

			if (cssParser != null) {
				sLang = LanguageUtilities.getLanguageTwoLett();
				Rectangle rpad = cssParser.getBoxInfo(sLang, "WorldClocksMargin");
				nClockTopMargin = rpad.GetTop();
				nClockPadding = rpad.getWidth();

				Rectangle rSpacing = cssParser.getBoxInfo(sLang, "WorldClocksSpacing");
				nClockSpacing = rSpacing.getWidth();

				Rectangle backrect = cssParser.getBoxInfo(sLang, "WorldClocksBackground");
				nAPScrollX = backrect.getWidth();
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(backrect.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.topMargin = backrect.GetTop();
				param.leftMargin = backrect.GetLeft();
				setLayoutParams(param);

				imgViewBackground.setLayoutParams(param);
			
				Rectangle rScroll = cssParser.getBoxInfo(sLang, "WorldClocksScrollView");
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				param2.topMargin = rScroll.GetTop();
				param2.leftMargin = rScroll.GetLeft();
				vwScroll.setLayoutParams(param2);

				mainLayout.setPadding(nClockPadding, 0, nClockPadding, 0);
				// Resetting the width lets the first resized clock supply the new spacing width.
				nClockWidth = -1;
				if (clocks != null) {
					for (int i = 0; i < clocks.length; i++) {
						if (clocks[i] != null) {
							clocks[i].resize(cssParser);
							RelativeLayout.LayoutParams clockParam = (LayoutParams) clocks[i].getLayoutParams();
							if (nClockWidth < 0)
								nClockWidth = clockParam.width;
							clockParam.topMargin = nClockTopMargin;
							clockParam.leftMargin = nClockWidth * i + (i * nClockSpacing);
						}
					}
				}
			} // end check for cssParser
		} /* end synchronized */
	} /*onSizeChanged*/


	/*** START - TabNavHandler Impl ***/
	/**
	 * @see com.galtebex.asxi.airshowlib.ui.TabNavHandler#getType()
	 */
	@Override
	public TabNavType getType() {
		return TabNavType.WorldClocks;
	}

	/**
	 * @see com.galtebex.asxi.airshowlib.ui.TabNavHandler#onButtonPressed(com.galtebex.asxi.airshowlib.KeyMap.Function, boolean)
	 */

	 @Override
	public TabNavType onButtonPressed(Function func, boolean bPressed) {
		// Returning this handler's own type keeps focus here; Auto hands focus back to the
		// navigation manager.
		TabNavType retVal = getType();

		if (mIgnoreNextRelease) {
			mIgnoreNextRelease = false;
			return retVal;
		}

		// If the highlighted clock is not on the current page, checkTabNavHighlight scrolls there
		// and this input is dropped, along with the next call.
		if (!checkTabNavHighlight()) {
			mIgnoreNextRelease = true;
			return retVal;
		}

		switch (func) {
			case Left:
				retVal = tabNavInputLeft(bPressed);
				break;

			case Right:
				retVal = tabNavInputRight(bPressed);
				break;

			case Up:
				retVal = tabNavInputUp(bPressed);
				break;

			case Down:
				retVal = tabNavInputDown(bPressed);
				break;

			case Enter:
				retVal = tabNavInputEnter(bPressed);
				break;

			default:
				break;
		}

		updateTabNavHighlight();
		return retVal;
	 }

	/**
	 * @see com.galtebex.asxi.airshowlib.ui.TabNavHandler#activate(boolean, com.galtebex.asxi.airshowlib.KeyMap.Function, android.graphics.Point)
	 */
	 @Override
	public void activate(boolean bActivate, Function func, Point exitPoint) {
		 // On entry, a saved state is restored after scrolling back to its page. Otherwise the
		 // slot follows the direction of travel: Left lands on the right clock, Right on the left
		 // clock, Down on the indicators, and anything else on the centre. On exit, the state is
		 // saved and everything is hidden.
		 mIgnoreNextRelease = false;

		 if (bActivate) {
			 if (mPrevTabNavState != WC_TAB_NAV_STATE.NO_HIGHLIGHT) {
				 checkTabNavHighlight();

				 mTabNavState = mPrevTabNavState;
				 mPrevTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
			 } else {
				 if (func == KeyMap.Function.Left)
					 mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_RIGHT;
				 else if (func == KeyMap.Function.Right)
					 mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_LEFT;
				 else if (func == KeyMap.Function.Down)
					 mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_INDICATORS;
				 else
					 mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_CENTER;

			 }
		 } else {
			 mPrevTabNavState = mTabNavState;
			 mTabNavState = WC_TAB_NAV_STATE.NO_HIGHLIGHT;
		 }

		 updateTabNavHighlight();
	 }

	/**
	 * @see com.galtebex.asxi.airshowlib.ui.TabNavHandler#getEntryRectangle()
	 */
	 @Override
	public Rectangle getEntryRectangle() {
		return mTabNavRect;
	 }
	/*** END - TabNavHandler impl ***/


	 /**
	  * Update highlights based on the current TabNavState
	  */
	 private void updateTabNavHighlight() {
		 // Hides every glow first, then shows at most one. The index is page*3 + slot; for
		 // example, page 1 with RIGHT gives 5. With only 5 clocks that index is out of range, so
		 // nothing glows and mActiveHighlightId stays -1.
		 for(int i=0; i < mClockHLImages.length; i++){
			mClockHLImages[i].setVisibility(ImageView.GONE);
		 }
		 mActiveHighlightId = -1;
		 mIndicatorHLImage.setVisibility(ImageView.GONE);

		 switch (mTabNavState) {
			case WC_VIEW_LEFT:
			case WC_VIEW_CENTER:
			case WC_VIEW_RIGHT:
				Integer viewId = (mCurrPage * mViewsPerPage) + mTabNavState.getId();
				if (viewId < mClockHLImages.length) {
					mClockHLImages[viewId].setVisibility(ImageView.VISIBLE);
					mActiveHighlightId = viewId;
				}
				break;

			case WC_VIEW_INDICATORS:
				mIndicatorHLImage.setVisibility(ImageView.VISIBLE);
				break;

			case NO_HIGHLIGHT:
			default:
				break;
		 }
	 }


	 /** Checks if current key'd item is fully visible and updates if needed */
	 private boolean checkTabNavHighlight() {
		 boolean bRet = true;
		 // Worked example: with highlight 4 on page 0, the range is [0,3), so the target page is
		 // 4/3 = 1 and the view scrolls to nAPScrollX*1.
		 if (mActiveHighlightId >= 0) {
			 
			 Integer startingView = mCurrPage * mViewsPerPage;
			 Integer endingView = startingView + mViewsPerPage;
			 
			 if ((mActiveHighlightId < startingView) || (mActiveHighlightId >= endingView)) {
				 bRet = false;
				 
				 Integer targetPage = mActiveHighlightId / mViewsPerPage;
				 updatePageIndicators(targetPage);

				 int newX = nAPScrollX * targetPage;
				 vwScroll.smoothScrollTo(newX, 0);

				 Log.d(TAG, "checkTabNavHighlight: cur:%d page:%d range:[%d,%d], newPage:%d", mActiveHighlightId, mCurrPage, startingView, endingView, targetPage);
			 }
		 }

		 return bRet;
	 }


	 public TabNavType tabNavInputLeft(boolean bIncr) {
		TabNavType ttRet = getType();

		// if we're NOT on the mpu then reverse the sense of the incr param
			if (!HardwareCapabilities.isMPU())
				bIncr ^= true;
			
			if (bIncr) {
				switch (mTabNavState) {
					// Moving out of the leftmost slot or the indicators returns Auto and saves the
					// state for activate.
					case WC_VIEW_LEFT:
						/* off screen out the parent factory entry view */
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					case WC_VIEW_CENTER:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_LEFT;
						break;
					case WC_VIEW_RIGHT:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_CENTER;
						break;
					case WC_VIEW_INDICATORS:
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					default:
						break;
				}
			}

			return ttRet;
		 }


	 public TabNavType tabNavInputUp(boolean bIncr) {
		TabNavType ttRet = getType();

		// if we're NOT on the mpu then reverse the sense of the incr param
			if (!HardwareCapabilities.isMPU())
				bIncr ^= true;

			if (bIncr) {
				// From any clock slot, Up leaves the view; from the indicators it returns to the
				// centre clock.
				switch (mTabNavState) {
					case WC_VIEW_LEFT:
					case WC_VIEW_CENTER:
					case WC_VIEW_RIGHT:
						/* off screen out the parent factory entry view */
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					case WC_VIEW_INDICATORS:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_CENTER;
						break;
					default:
						break;
				}
			}

			return ttRet;
		 }


	 public TabNavType tabNavInputRight(boolean bIncr) {
		TabNavType ttRet = getType();

		// if we're NOT on the mpu then reverse the sense of the incr param
			if (!HardwareCapabilities.isMPU())
				bIncr ^= true;

			if (bIncr) {
				// Mirror of the left input: the rightmost slot and the indicators leave the view,
				// and the other slots step right.
				switch (mTabNavState) {
					case WC_VIEW_LEFT:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_CENTER;
						break;
					case WC_VIEW_CENTER:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_RIGHT;
						break;
					case WC_VIEW_RIGHT:
						/* off screen out the parent factory entry view */
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					case WC_VIEW_INDICATORS:
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					default:
						break;
				}
			}

			return ttRet;
		 }


	 public TabNavType tabNavInputDown(boolean bIncr) {
		TabNavType ttRet = getType();

		// if we're NOT on the mpu then reverse the sense of the incr param
			if (!HardwareCapabilities.isMPU())
				bIncr ^= true;

			if (bIncr) {
				// Down moves from any clock slot to the indicator row; from the indicators it
				// leaves the view.
				switch (mTabNavState) {
					case WC_VIEW_LEFT:
					case WC_VIEW_CENTER:
					case WC_VIEW_RIGHT:
						mTabNavState = WC_TAB_NAV_STATE.WC_VIEW_INDICATORS;
						break;
					case WC_VIEW_INDICATORS:
						/* off screen out the parent factory entry view */
						ttRet = TabNavType.Auto;
						mPrevTabNavState = mTabNavState;
						break;
					default:
						break;
				}
			}

			return ttRet;
		 }


	 public TabNavType tabNavInputEnter(boolean bIncr) {
		 TabNavType ttRet = getType();

		 // if we're NOT on the mpu then reverse the sense of the incr param
			if (!HardwareCapabilities.isMPU())
				bIncr ^= true;

			if (bIncr) {
				switch (mTabNavState) {
					case WC_VIEW_LEFT:
					case WC_VIEW_CENTER:
					case WC_VIEW_RIGHT:
						// Posts a tap-context message for the clock under the highlight and hands
						// focus away. An empty slot on the last page does nothing.
						int clockIdx = (mCurrPage * mViewsPerPage) + mTabNavState.getId();
						if (clockIdx < clocks.length) {
							MainApp.postAirshowMessage(
									new AirshowMessage(MessageType.TapContextNotify, new Object[] {10, clocks[clockIdx]}));
							mPrevTabNavState = mTabNavState;
							ttRet = TabNavType.Auto;
						}
						break;
					case WC_VIEW_INDICATORS:
						// Pages cycle: with 3 pages, Enter on page 2 goes to page 0. The scroll
						// then uses the updated mCurrPage.
						Integer newPage = mCurrPage + 1;
						if (newPage >= mTotalPages)
							newPage = 0;

						updatePageIndicators(newPage);
						vwScroll.smoothScrollTo(nAPScrollX * mCurrPage, 0);
						break;
					default:
						break;
				}
			}

			return ttRet;
	}

	/**
	 * Swaps the selected bitmap from the old page to the new one. A page equal to the current one,
	 * or at or past mTotalPages, is ignored.
	 */
	private void updatePageIndicators(int newPage) {
		if ((arrIndicators != null) && (!arrIndicators.isEmpty())) {
			if (newPage != mCurrPage) {
				if (newPage <  mTotalPages) {
					arrIndicators.get(mCurrPage).setImageBitmap(bmpIndicator);
					mCurrPage = newPage;
					arrIndicators.get(mCurrPage).setImageBitmap(bmpIndicatorSelected);
				}
			}	
		}
	}

	@Override
	public void onSnapTo(int position) {
		updatePageIndicators(position);
	}

    @Override
    public Point getExitPoint() {
        // Exit point is the centre of the entry rectangle.
        return getEntryRectangle().Center();
    }
}
