/*
 * Builds and runs the command-center screen: a RelativeLayout that places a ticker panel, an info
 * panel, one of two instruments panels, page indicators and glow highlights at boxes read from a
 * CSS file, and fills only the area outside the 3D scene rectangles with background image pieces.
 * The constructor parses the CSS and creates the child views. start loads the background bitmaps,
 * registers for flight data and may begin a self-reposting scripted scroll, and unload undoes
 * these steps. Periodic flight data fans out to the child panels, staggered over eleven
 * notifications on PAC devices while page 0 is shown. Arrow and Enter keys drive a tab-navigation
 * state machine across the map, ticker and instruments areas, and it returns Auto instead of its
 * own type at the edges.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as a perspective item with a start/refresh/unload lifecycle, as a tab-navigation handler
 * registered with TabNavManager, and as a flight-data listener registered with FlightDataNotifier.
 */
public class CommandCenterLayout extends RelativeLayout implements PerspectiveItem, TabNavHandler, FlightDataListener
{
    public static final int IDX_LABEL = 0;
    public static final int IDX_UNIT = 2;
    public static final int IDX_VALUE = 1;
    public static final String SPLIT_CHAR = ";";
    private static final String TAG = "CommandCenterLayout";

    /**
     * Static, so its value is shared by every instance of this layout.
     */
    private static boolean firstRun = true;
    private static String sLang = "";

    /**
     * Static and reset to 0 each time a layout is constructed, so the last instance built sets the
     * shared value.
     */
    public static int autoSceneIdx;
    /**
     * Index of the selected 3D-scene page. Only initializePageIndicators and update3dScenePage set
     * it. It indexes arrIndicators and is used for the page-0 check in updateFlightData.
     */
    private int currentViewIdx;
    public CCInstrumentsLayout instrumentsLayout = null;
    private CCInstrumentsLayoutVert instrumentsLayoutVert = null;
    private CCTickerLayout tickerLayout;
	public CCInfoPanelLayout infoPanelLayout;
    /**
     * Static and set only to true, by the constructor when config version 2 or later asks for the
     * lite layout. It chooses the lite CSS in getParser and leaves out the secondary 3D rectangle.
     */
    private static boolean s_bUseLiteCss = false;
    private boolean _defaultUnits = true;
    private boolean _defaultClockUnits = true;
    /**
     * Position, from 0 to 10, in the staggered PAC update rotation in updateFlightData.
     * update3dScenePage resets it to 0 on every page change.
     */
    private int ccFdPanelIndex = 0;
    private Rectangle aircraft3dRect = null;
    private Point tabNavExitPoint = null;
    /**
     * Tab-navigation focus areas of this screen. getId only feeds the highlight log line.
     */
    public enum CC_TAB_NAV_STATE
    {
        NO_HIGHLIGHT(0),
        MAP_VIEWS(1),
        TICKER_VIEWS(2),
        INSTRUMENT_VIEWS(3);

        private int id;

        CC_TAB_NAV_STATE(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    };

    /**
     * Set by onPause. onFlightDataNotify drops every notification while it is true.
     */
    private boolean _isPaused = false;

    /**
     * One rectangular piece of the background image. m_Rect is in layout pixels, m_Bitmap holds
     * the decoded crop for that rectangle, and m_ImageView shows it at the rectangle's top-left
     * corner.
     */
    public static class BackgroundFragment
    {
        public BackgroundFragment()
        {
            m_Rect = null;
            m_Bitmap = null;
            m_ImageView = null;
        }
        public Rectangle m_Rect;
        public Bitmap m_Bitmap;
        public ImageView m_ImageView;
    }
    /**
     * Filled once by determineBackgroundFragmentRects in the constructor. Views are attached by
     * createBackgroundFragmentImageViews, bitmaps are loaded by start and released by unload.
     */
    private ArrayList<BackgroundFragment> m_BackgroundFragments = null;

    private Rectangle main3dRect;
    /**
     * Cached image folder with a trailing slash. It is set once by getCommandCenterResourcePath
     * and never recomputed, so the lite/non-lite choice made by the first getParser call sticks.
     */
    private static String sCCResourcePath = null;

    private Rectangle indicatorBox;
    private Rectangle indicatorGap;
    private Bitmap bmpIndicator;
    private Bitmap bmpIndicatorSelected;
    private ArrayList<ImageView> arrIndicators;

    /**
     * Current tab-navigation focus. updateTabNavHighlight turns it into which glow image is
     * visible.
     */
    private CC_TAB_NAV_STATE mTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Focus saved when navigation leaves this screen or when a key returns Auto. activate restores
     * it once when re-entered by a key other than Left or Right, then clears it.
     */
    private CC_TAB_NAV_STATE mPrevTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Entry area for tab navigation: from the main 3D scene's top-left corner to the instruments
     * panel's bottom-right corner. It is also the fallback for getExitPoint.
     */
    private Rectangle mTabNavRect = null;
    private ImageView mSceneHLImage = null;
    private ImageView mInfoPanelHLImage = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the layout, so
     * scripted-scroll callbacks run on that thread.
     */
    private Handler mScriptedHandler = new Handler();
    /**
     * Delay in milliseconds between scripted-scroll steps, copied from the ticker speed with any
     * fraction truncated by the int cast.
     */
    private int mScriptedScrollTimeout = 0;
    private boolean mScriptedMode = false;

    /**
     * Static flag set by getParser: true only when a lite CSS file was found.
     * getCommandCenterResourcePath reads it to pick the image folder.
     */
    private static boolean s_bUseLiteFolder = false;

    /**
     * Full-screen background used only on 4K DEU hardware. Kept across start calls and recycled by
     * unload.
     */
    private Bitmap m4KLamBackground = null;
    private  boolean _animationEnabled = false;

    public CCInstrumentsLayout getCCInstrumentsLayout()
    {
        return instrumentsLayout;
    }

    public CCInstrumentsLayoutVert getCCInstrumentsLayoutVert() {
        return instrumentsLayoutVert;
    }

    public CCInfoPanelLayout getCCInfoPanelLayout()
    {
        return infoPanelLayout;
    }


    public CommandCenterLayout(Context context)
    {
        super(context);
        // Alpha 0 makes the layout's own background fully transparent; only the fragment images
        // and children draw.
        setBackgroundColor(Color.argb(0,40,50,80));
        autoSceneIdx = 0;
        // Ticker animation follows the hardware capability flag, except on PAC devices, where it
        // is always off.
        _animationEnabled = MainApp.getInitCfg().getHardwareCapability().isJavaAnimation();
        if(HardwareCapabilities.isPACDevice()) {
            _animationEnabled = false;
        }
        m_BackgroundFragments = new ArrayList<BackgroundFragment>();
        // The lite CSS is considered only for config version 2 or later.
        if (MainInitializer.getCfgVer() >= 2)
        {
            if (MainApp.getInitCfg().isCommandCenterLite())
            {
                s_bUseLiteCss = true;
            }
        }
        try {
            RelativeLayout.LayoutParams lp;

            // load up the CSS for the command center and
            // create the framework of the base layout.
            CssParser parser = getParser(context);

            // With no CSS nothing is laid out. The code after the try block still runs, but every
            // child is null, so its null checks skip all init calls and the TabNavManager
            // registration.
            if (parser == null)
            {
                return;
            }

            // ================ load background images ================
            getCommandCenterResourcePath();

            // The two-letter language code selects language-specific entries in every getBoxInfo
            // and getFontInfo call below.
            sLang = LanguageUtilities.getLanguageTwoLett();
            Rectangle bgRc = parser.getBoxInfo(sLang, "Background");
            lp = new RelativeLayout.LayoutParams(bgRc.getWidth(), bgRc.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.topMargin = bgRc.GetTop();
            lp.leftMargin = bgRc.GetLeft();
            // The "Background" box sets this layout's own size and offset, aligned to the parent's
            // top-left corner.
            setLayoutParams(lp);

            main3dRect = parser.getBoxInfo(sLang, "Main3DScene");

            if (!s_bUseLiteCss)
            {
                // The secondary rectangle is read only in the full layout; in lite mode
                // aircraft3dRect stays null and getAircraft3dRect returns null.
                aircraft3dRect = parser.getBoxInfo(sLang, "Secondary3DScene");
            }

            // Both rectangles must already be loaded, because the fragments are worked out as the
            // screen area outside them. The fragment views are added before every other child, so
            // the panels and highlights added later draw on top of them.
            determineBackgroundFragmentRects();
            createBackgroundFragmentImageViews();

            indicatorBox = parser.getBoxInfo(sLang, "Main3DSceneIndicator");
            indicatorGap = parser.getBoxInfo(sLang, "Main3DSceneIndicatorGap");

            // Indicator bitmaps come from the cache and are shared by all page indicator views;
            // update3dScenePage swaps them to mark the current page.
            bmpIndicator = ImageCache.getBitmap(NativeInterface.getResource(sCCResourcePath + "page_indicator_default.png", true));
            bmpIndicatorSelected = ImageCache.getBitmap(NativeInterface.getResource(sCCResourcePath + "page_indicator_selected.png", true));

            Rectangle tickerBoxInfo = parser.getBoxInfo(sLang, "TickerPanelLayout");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tickerBoxInfo.getWidth(),
                    tickerBoxInfo.getHeight());
            params.topMargin = tickerBoxInfo.GetTop();
            params.leftMargin = tickerBoxInfo.GetLeft();
            tickerLayout = new CCTickerLayout(context, parser, 3, 1, false);
            addView(tickerLayout, params);
            // The ticker's speed also sets the scripted-scroll repeat interval.
            mScriptedScrollTimeout = (int)tickerLayout.getSpeed();

            Rectangle infoPanelBoxInfo = parser.getBoxInfo(sLang, "InfoPanelLayout");
            params = new RelativeLayout.LayoutParams(infoPanelBoxInfo.getWidth(),
                    infoPanelBoxInfo.getHeight());
            params.topMargin = infoPanelBoxInfo.GetTop();
            params.leftMargin = infoPanelBoxInfo.GetLeft();
            infoPanelLayout = new CCInfoPanelLayout(context, parser, false);
            addView(infoPanelLayout, params);

            Rectangle instrumentsPanelBoxInfo = parser.getBoxInfo(sLang, "InstrumentsPanelLayout");
            params = new RelativeLayout.LayoutParams(instrumentsPanelBoxInfo.getWidth(),
                    instrumentsPanelBoxInfo.getHeight());
            params.topMargin = instrumentsPanelBoxInfo.GetTop();
            params.leftMargin = instrumentsPanelBoxInfo.GetLeft();
            // A box wider than it is tall gets the horizontal instruments panel, and anything
            // else, including a square box, gets the vertical one. Exactly one of
            // instrumentsLayout and instrumentsLayoutVert is non-null after this, and all later
            // code checks which.
            if (instrumentsPanelBoxInfo.getWidth() > instrumentsPanelBoxInfo.getHeight()) {
                instrumentsLayout = new CCInstrumentsLayout(context, parser);
                addView(instrumentsLayout, params);
            }else {
                instrumentsLayoutVert = new CCInstrumentsLayoutVert(context,parser);
                addView(instrumentsLayoutVert, params);
            }

            FontRecordInfo main3DSceneGlowFontInfo = parser.getFontInfo(sLang,"Main3DSceneGlow");
            Rectangle main3DSceneGlowBoxInfo = parser.getBoxInfo(sLang, "Main3DSceneGlow");
            if (main3DSceneGlowFontInfo != null && main3DSceneGlowBoxInfo != null)
            {
                // The glow entry's fields are reused as parameters: font colour as the glow
                // colour, box width as box width, box left as box height and box top as gap width.
                int glowArgbColor = main3DSceneGlowFontInfo.getFontColor();
                int boxWidth = main3DSceneGlowBoxInfo.getWidth();
                int boxHeight = main3DSceneGlowBoxInfo.GetLeft();
                int boxGapWidth = main3DSceneGlowBoxInfo.GetTop();

                // The glow image is built around the main 3D scene rectangle and starts hidden;
                // updateTabNavHighlight shows it for MAP_VIEWS.
                Bitmap sceneHLBitmap = Utilities.CreateHighlightImage(main3dRect, boxWidth, boxHeight, boxGapWidth, glowArgbColor);
                Rectangle sceneHLRect = Utilities.CreateHighlightRect(main3dRect, boxWidth, boxHeight, boxGapWidth);
                if (sceneHLBitmap != null && sceneHLRect != null)
                {
                    mSceneHLImage = Utilities.createImageView(getContext(), sceneHLBitmap, sceneHLRect);
                    addView(mSceneHLImage);
                    mSceneHLImage.setVisibility(View.GONE);
                }
            }

            FontRecordInfo infoPanelLayoutGlowFontInfo = parser.getFontInfo(sLang,"InfoPanelLayoutGlow");
            Rectangle infoPanelLayoutGlowBoxInfo = parser.getBoxInfo(sLang, "InfoPanelLayoutGlow");
            Rectangle infoPanelLayoutBoxInfo = parser.getBoxInfo(sLang, "InfoPanelLayout");
            // Same construction as the scene glow, but placed around the InfoPanelLayout box; it
            // is shown for TICKER_VIEWS.
            if (infoPanelLayoutGlowFontInfo != null && infoPanelLayoutGlowBoxInfo != null)
            {
                int glowArgbColor = infoPanelLayoutGlowFontInfo.getFontColor();
                int boxWidth = infoPanelLayoutGlowBoxInfo.getWidth();
                int boxHeight = infoPanelLayoutGlowBoxInfo.GetLeft();
                int boxGapWidth = infoPanelLayoutGlowBoxInfo.GetTop();

                Bitmap sceneHLBitmap = Utilities.CreateHighlightImage(infoPanelLayoutBoxInfo, boxWidth, boxHeight, boxGapWidth, glowArgbColor);
                Rectangle sceneHLRect = Utilities.CreateHighlightRect(infoPanelLayoutBoxInfo, boxWidth, boxHeight, boxGapWidth);
                if (sceneHLBitmap != null && sceneHLRect != null)
                {
                    mInfoPanelHLImage = Utilities.createImageView(getContext(), sceneHLBitmap, sceneHLRect);
                    addView(mInfoPanelHLImage);
                    mInfoPanelHLImage.setVisibility(View.GONE);
                }
            }

            // Width and height are measured from the scene's top-left corner to the instruments
            // panel's right and bottom edges. Example: scene at (100,50) and instruments right
            // 1800, bottom 1000 give a 1700 x 950 rectangle.
            mTabNavRect = new Rectangle(main3dRect.getX(),
                    main3dRect.getY(),
                    instrumentsPanelBoxInfo.GetRight() - main3dRect.getX(),
                    instrumentsPanelBoxInfo.GetBottom() - main3dRect.getY());

        }
        catch (Exception ex)
        {
            Log.e(TAG, "ctor Exception: %s", ex.toString());
        }


        // Children are initialised after the try block so that those created before an exception
        // are still set up.
        if(tickerLayout!=null) {
            tickerLayout.setAnimationEnabled(_animationEnabled);
            tickerLayout.init();
        }
        if(infoPanelLayout!=null) {
            infoPanelLayout.init();
        }
        if(instrumentsLayout!=null) {
            instrumentsLayout.init();
        }
        if(instrumentsLayoutVert!=null) {
            instrumentsLayoutVert.init();
        }

        // Tab navigation is registered only when both glow images exist, because
        // updateTabNavHighlight uses both without null checks.
        if (mSceneHLImage != null && mInfoPanelHLImage != null)
        {
            TabNavManager.addHandler(this);
        }
    }

    @Override
    public void onPause(boolean paused) {
        _isPaused = paused;
        if(tickerLayout!=null) {
            tickerLayout.onPause(paused);
        }
        if(infoPanelLayout!=null) {
            infoPanelLayout.onPause(paused);
        }
        if(instrumentsLayout!=null) {
            instrumentsLayout.onPause(paused);
        }
        if(instrumentsLayoutVert!=null) {
            instrumentsLayoutVert.onPause(paused);
        }
    }

    public Rectangle getMain3dRect()
    {
        return main3dRect;
    }

    public Rectangle getAircraft3dRect()
    {
        return aircraft3dRect;
    }

    /**
     * Lazily builds the image folder from the resolution string and the lite-folder flag. It gives
     * the right folder only after getParser has run, and once cached it never changes.
     */
    public static String getCommandCenterResourcePath()
    {
        if (sCCResourcePath == null)
        {
            if (s_bUseLiteFolder == true)
            {
                sCCResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/command_center_lite/";
            }
            else
            {
                sCCResourcePath = "/asxic/" + MainApp.getResolutionString() + "/images/command_center/";
            }
        }

        return sCCResourcePath;
    }

    /**
     * Splits the screen into vertical strips at the left and right edges of the scene rectangles,
     * then in each strip keeps the vertical runs not covered by a rectangle. Example, lite mode on
     * a 1920 x 1080 screen with the scene at x 100..1000, y 50..600: the cut points are 0, 100,
     * 1000 and 1919. Strip 0..100 gives one full-height fragment. Strip 100..1000 gives y 0..50
     * and y 600..1080. Strip 1000..1919 gives one full-height fragment.
     */
    private void determineBackgroundFragmentRects()
    {
        ArrayList<Rectangle> Rects = new ArrayList<Rectangle>();
        ArrayList<Integer> UniqueXs = new ArrayList<Integer>();
        ArrayList<Integer> YsInColumn = new ArrayList<Integer>();
        Set<Integer> UniqueXSet;

        Rects.add(main3dRect);
        if (!s_bUseLiteCss)
        {
            Rects.add(aircraft3dRect);
        }
        // The screen's first and last pixel columns are always cut points, so the strips span the
        // whole width; each rectangle edge is clamped into that range.
        UniqueXs.add(0);
        UniqueXs.add(MainInitializer.getDisplayMetrics().widthPixels - 1);

        for (Rectangle r : Rects)
        {
            UniqueXs.add(Math.max(0, r.GetLeft()));
            UniqueXs.add(Math.min(MainInitializer.getDisplayMetrics().widthPixels - 1, r.GetRight()));
        }

        // Passing through a HashSet removes duplicate cut points, such as a rectangle touching the
        // screen edge, so that no zero-width strip is made.
        UniqueXSet = new HashSet<Integer>();
        UniqueXSet.addAll(UniqueXs);
        UniqueXs.clear();
        UniqueXs.addAll(UniqueXSet);
        Collections.sort(UniqueXs);

        for (int idx = 0; idx < UniqueXs.size() - 1; idx++)
        {
            int startY = 0;
            int heightStartSearch = UniqueXs.get(idx);
            int heightEndSearch = UniqueXs.get(idx + 1);
            BackgroundFragment bf;

            YsInColumn.clear();
            for (Rectangle r : Rects)
            {
                // Only rectangles that strictly overlap the strip count; one that just touches the
                // strip edge adds no Y values.
                if (r.GetLeft() < heightEndSearch && r.GetRight() > heightStartSearch)
                {
                    YsInColumn.add(r.GetTop());
                    YsInColumn.add(r.GetBottom());
                }
            }

            // Sorted Ys are read in pairs as top and bottom of a covered run. A run starting
            // exactly at startY adds no fragment and only moves startY past it; otherwise the gap
            // above it becomes a fragment.
            Collections.sort(YsInColumn);
            for (int idx2 = 0; idx2 <= YsInColumn.size(); idx2 += 2)
            {
                // After the last pair, the rest of the strip down to the screen height becomes the
                // final fragment; a strip with no rectangles gets one full-height fragment here.
                if (idx2 == YsInColumn.size())
                {
                    bf = new BackgroundFragment();
                    bf.m_Rect = new Rectangle(UniqueXs.get(idx),
                            startY,
                            UniqueXs.get(idx + 1) - UniqueXs.get(idx),
                            MainInitializer.getDisplayMetrics().heightPixels - startY);
                    m_BackgroundFragments.add(bf);
                    break;
                }

                if (YsInColumn.get(idx2) == startY)
                {
                    startY = YsInColumn.get(idx2 + 1);
                }
                else
                {
                    bf = new BackgroundFragment();
                    bf.m_Rect = new Rectangle(UniqueXs.get(idx),
                            startY,
                            UniqueXs.get(idx + 1) - UniqueXs.get(idx),
                            YsInColumn.get(idx2) - startY);
                    m_BackgroundFragments.add(bf);
                    startY = YsInColumn.get(idx2 + 1);
                }
            }
        }
    }

    /**
     * Places one ImageView at each fragment's top-left corner. On 4K DEU hardware only fragment
     * 0's view is added, sized to fill the parent and stretched with FIT_XY, and the loop stops
     * there.
     */
    private void createBackgroundFragmentImageViews()
    {
        for (int idx = 0; idx < m_BackgroundFragments.size(); idx++)
        {
            ImageView frag = new ImageView(getContext());
            int fragX = m_BackgroundFragments.get(idx).m_Rect.GetLeft();
            int fragY = m_BackgroundFragments.get(idx).m_Rect.GetTop();
            frag.setX(fragX);
            frag.setY(fragY);
            m_BackgroundFragments.get(idx).m_ImageView = frag;
            if (idx == 0 && HardwareCapabilities.Is4KDEU())
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                frag.setLayoutParams(lp);
                frag.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(m_BackgroundFragments.get(idx).m_ImageView);
                break;
            }
            else
            {
                addView(m_BackgroundFragments.get(idx).m_ImageView);
            }
        }
    }

    /**
     * Fills each fragment view with its crop of the background image. At scale 1.0 each rectangle
     * is decoded straight from the file region. On 4K DEU hardware a single full-screen bitmap
     * goes to fragment 0. Otherwise the whole image is decoded, scaled by the system scale, and
     * each fragment is cropped from it.
     */
    private void loadBackgroundFragmentBitmaps()
    {
        Bitmap bmp = null;

        String bgPath = NativeInterface.getResource(sCCResourcePath + "command_center_background.png", true);
        if (MainInitializer.getHeightScale() == 1.0f &&
            MainInitializer.getWidthScale() == 1.0f)
        {
            BitmapRegionDecoder bmrd = null;
            try
            {
                // If the region decoder cannot be created, the stack trace is printed and no
                // fragment gets a bitmap in this call.
                bmrd = BitmapRegionDecoder.newInstance(bgPath, false);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (bmrd != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferQualityOverSpeed = false;
                options.inPurgeable = true;
                // RGB_565 halves memory compared with ARGB_8888 and drops alpha, which suits an
                // opaque background.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                for (int idx = 0; idx < m_BackgroundFragments.size(); idx++)
                {
                    bmp = bmrd.decodeRegion(new android.graphics.Rect(m_BackgroundFragments.get(idx).m_Rect.GetLeft(),
                                                                      m_BackgroundFragments.get(idx).m_Rect.GetTop(),
                                                                      m_BackgroundFragments.get(idx).m_Rect.GetRight(),
                                                                      m_BackgroundFragments.get(idx).m_Rect.GetBottom()), options);
                    // Only in standalone mode, a failed region decode falls back to decoding the
                    // whole image, cropping the fragment and recycling the full bitmap at once,
                    // once per failed fragment.
                    if ((MainInitializer.IsStandalone()) && (bmp == null))
                    {
                        Bitmap big = Utilities.getBitmapFile(getContext() ,bgPath, false, true, 1);
                        bmp = Bitmap.createBitmap(big,
                                m_BackgroundFragments.get(idx).m_Rect.GetLeft(), m_BackgroundFragments.get(idx).m_Rect.GetTop(), m_BackgroundFragments.get(idx).m_Rect.getWidth(), m_BackgroundFragments.get(idx).m_Rect.getHeight());
                        big.recycle();
                        big = null;
                    }
                    m_BackgroundFragments.get(idx).m_Bitmap = bmp;
                    m_BackgroundFragments.get(idx).m_ImageView.setImageBitmap(m_BackgroundFragments.get(idx).m_Bitmap);
                }
                // The decoder is released after all regions are decoded; the decoded bitmaps stay
                // with their fragments.
                bmrd.recycle();
            }
        }
        else
        {
            if (HardwareCapabilities.Is4KDEU())
            {
                if (m4KLamBackground == null)
                {
                    // Decoded only once; a later start reuses the bitmap until unload recycles it.
                    m4KLamBackground = Utilities.getBitmapFile(getContext(), bgPath, false, true, 2, 1920, 1080);
                }
                if (m4KLamBackground != null)
                {
                    // Fragment 0's rectangle is rewritten to the bitmap's size at the origin, so
                    // it now describes the full-screen image rather than its computed strip.
                    m_BackgroundFragments.get(0).m_Rect.setX(0);
                    m_BackgroundFragments.get(0).m_Rect.setY(0);
                    m_BackgroundFragments.get(0).m_Rect.setWidth(m4KLamBackground.getWidth());
                    m_BackgroundFragments.get(0).m_Rect.setHeight(m4KLamBackground.getHeight());
                    m_BackgroundFragments.get(0).m_Bitmap = m4KLamBackground;
                    m_BackgroundFragments.get(0).m_ImageView.setImageBitmap(m_BackgroundFragments.get(0).m_Bitmap);
                }
            }
            else
            {
                Bitmap orig = Utilities.getBitmapFile(getContext(), bgPath, false, true, 0);
                Bitmap big = Utilities.getSystemScaledBitmap(orig);
                try
                {
                for (int idx = 0; idx < m_BackgroundFragments.size(); idx++) {
                    Rectangle r = m_BackgroundFragments.get(idx).m_Rect;
                    // Fragment rectangles come from display metrics and can extend past the scaled
                    // image, so each is trimmed to fit before cropping. Example: left 1800, width
                    // 200, image width 1920 gives an overflow of 80, so the width becomes 120. The
                    // trimmed size is stored back into the fragment.
                    if (r.GetLeft()+r.getWidth() > big.getWidth())
                    {
                        int overflow = r.GetLeft()+r.getWidth() - big.getWidth();
                        r.setWidth(r.getWidth() - overflow);
                    }
                    if (r.GetTop()+r.getHeight() > big.getHeight())
                    {
                        int overflow = r.GetTop()+r.getHeight() - big.getHeight();
                        r.setHeight(r.getHeight() - overflow);
                    }

                        // Bitmap.createBitmap can return the source bitmap itself when the crop
                        // covers it entirely, so a fragment may end up holding big.
                        bmp = Bitmap.createBitmap(big,
                                m_BackgroundFragments.get(idx).m_Rect.GetLeft(), m_BackgroundFragments.get(idx).m_Rect.GetTop(), m_BackgroundFragments.get(idx).m_Rect.getWidth(), m_BackgroundFragments.get(idx).m_Rect.getHeight());
                    m_BackgroundFragments.get(idx).m_Bitmap = bmp;
                    m_BackgroundFragments.get(idx).m_ImageView.setImageBitmap(m_BackgroundFragments.get(idx).m_Bitmap);
                }
                }
                catch (Exception ex)
                {
                    Log.e("CCenter","CommandCenter.loadBackgroundFragmentBitmaps Exception:"+ex.getMessage());
                }
                // recycleIfUnused keeps any source bitmap that a fragment now holds. Its
                // isRecycled check also covers orig and big being the same object.
                recycleIfUnused(big);
                recycleIfUnused(orig);
            }
        }
    }

    /**
     * Recycles a bitmap unless no-op conditions apply: null, already recycled, or still held by a
     * fragment, compared by reference.
     */
    private void recycleIfUnused(Bitmap b)
    {
        if (b == null || b.isRecycled())
        {
            return;
        }
        for (BackgroundFragment bf : m_BackgroundFragments)
        {
            if (bf.m_Bitmap == b)
            {
                return;
            }
        }
        b.recycle();
    }

    /**
     * On 4K DEU hardware with a loaded full-screen image, only that image and fragment 0 are
     * released. Otherwise each live fragment bitmap is first detached from its view and then
     * recycled, so the view is not left drawing a recycled bitmap.
     */
    private void unloadBackgroundFragmentBitmaps()
    {
        if (HardwareCapabilities.Is4KDEU() && m4KLamBackground != null)
        {
            m4KLamBackground.recycle();
            m4KLamBackground = null;
            m_BackgroundFragments.get(0).m_Bitmap = null;
            m_BackgroundFragments.get(0).m_ImageView.setImageBitmap(null);
        }
        else
        {
            for (int idx = 0; idx < m_BackgroundFragments.size(); idx++)
            {
                if (m_BackgroundFragments.get(idx).m_Bitmap != null)
                {
                    if (!m_BackgroundFragments.get(idx).m_Bitmap.isRecycled())
                    {
                        m_BackgroundFragments.get(idx).m_ImageView.setImageBitmap(null);
                        m_BackgroundFragments.get(idx).m_Bitmap.recycle();
                        m_BackgroundFragments.get(idx).m_Bitmap = null;
                    }
                }
            }
        }
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    public void init(String language, boolean defaultUnits)
    {
        // Stores the unit preference; the clock-unit flag is always reset to default whatever the
        // arguments.
        _defaultUnits = defaultUnits;

        _defaultClockUnits = true;
    }

    @Override
    public void refresh()
    {
        // Restarts only the ticker. The memory logging around it records free memory before and
        // after.
        Log.v("Airshow", "CommandCenter.refresh TOP free memory = "+
                StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        if(tickerLayout!=null) {
            tickerLayout.start();
        }
        Log.v("Airshow", "CommandCenter.refresh BOT free memory = "+
                StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    @Override
    public void start()
    {
        Log.v("Airshow", "CommandCenter.start TOP free memory = "+StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        // Order: background bitmaps, then flight-data registration, which also starts the ticker
        // and info panel, then the scripted-scroll check.
        loadBackgroundFragmentBitmaps();

        registerFlightData();

        mScriptedMode = StateEngine.getScripting();

        // The scripted loop runs either when the state engine is in scripting mode or when the
        // activity's ScriptEnableLam flag is set.
        if (mScriptedMode == true || MainApp.getActivity().ScriptEnableLam)
        {
            runScriptedScroll();
        }
        Log.v("Airshow", "CommandCenter.start BOT free memory = "+StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    /**
     * Posts a step that reposts itself, so it repeats every mScriptedScrollTimeout ms until unload
     * removes all callbacks from mScriptedHandler. Each step turns scripting on, triggers the info
     * panel's select action, and scrolls the horizontal instruments panel if that is the one in
     * use.
     */
    private void runScriptedScroll()
    {
        mScriptedHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                StateEngine.setScripting(true, false);
                infoPanelLayout.tabNavSelect();
                if (instrumentsLayout != null)
                {
                    instrumentsLayout.scriptedScroll();
                }
                runScriptedScroll();
            }
        }, mScriptedScrollTimeout);
    }

    @Override
    public StateChangeListener.Scenes getSceneType()
    {
        return StateChangeListener.Scenes.CommandCenter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    public boolean isDefaultUnits() {
        return _defaultUnits;
    }

    public boolean isDefaultClockUnits() {
        return _defaultClockUnits;
    }

    /**
     * Looks for the CSS in this order, returning the first that NativeInterface.getResource finds:
     * language-specific lite file, generic lite file (both only when the lite CSS is enabled),
     * language-specific full file, generic full file. Example for language "fr" with lite on:
     * command_center_lite_fr.css first. Returns null after logging if parsing fails or throws.
     */
    public static CssParser getParser(Context context)
    {
        CssParser parser = null;
        String cssPath = null;
        try {
            String lang = LanguageUtilities.getLanguageTwoLett();
            String res = MainApp.getResolutionString();

            if (s_bUseLiteCss)
            {
                // Set before the lookup and cleared again below if no lite file was found, so the
                // flag ends up true only when a lite CSS is used.
                s_bUseLiteFolder = true;
                cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/command_center_lite_%s.css", res, lang), true);

                if (cssPath == null)
                {
                    cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/command_center_lite.css", res), true);
                }
            }

            if (cssPath == null)
            {
                s_bUseLiteFolder = false;
                cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/command_center_%s.css", res, lang), true);
                if (cssPath == null)
                {
                    cssPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/command_center.css", res), true);
                }
            }

            parser = Utilities.parseCSSFile(context, cssPath, lang, true);
            if (parser == null)
            {
                Log.e(TAG, "Failed to load parser with %s", cssPath);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "getParser failed with exception: %s", ex.getMessage());
        }

        return parser;
    }

    /**
     * Registering and starting the ticker and info panel go together; unregisterFlightData
     * reverses both.
     */
    private void registerFlightData()
    {
        FlightDataNotifier.register(this);
        if(tickerLayout!=null) {
            tickerLayout.start();
        }
        if(infoPanelLayout!=null) {
            infoPanelLayout.start();
        }
    }

    private void unregisterFlightData()
    {
        FlightDataNotifier.unregister(this);
        if(tickerLayout!=null) {
            tickerLayout.stop();
        }
        if(infoPanelLayout!=null) {
            infoPanelLayout.stop();
        }
    }

    @Override
    public void onFlightDataNotify(FDNotifyTypes type, FlightData data)
    {
        // While paused, notifications are dropped, not queued; the panels pick up with the next
        // periodic update after resuming.
        if (_isPaused) {
            return;
        }
        switch (type)
        {
            case Periodic:
                updateFlightData(data);
                break;
        }
    }

    private void updateFlightData(FlightData data)
    {
        // On PAC devices with page 0 shown, each notification advances a counter that runs 0 to 10
        // and wraps. Position 0 updates the ticker, 3 the info panel and 7 the instruments, so
        // each panel refreshes once per eleven notifications. Elsewhere every panel updates on
        // every notification.
        if (currentViewIdx == 0 && HardwareCapabilities.isPACDevice())
        {
            // Spread the panel updates over successive notifications
            switch (ccFdPanelIndex)
            {
                case 0:
                    tickerLayout.updateFlightData();
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    infoPanelLayout.update(data);
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    if (instrumentsLayout != null) instrumentsLayout.updateFlightData(data);
                    if (instrumentsLayoutVert != null) instrumentsLayoutVert.updateFlightData(data);
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    break;
            }
            ccFdPanelIndex++;
            // Wraps after 10, so the rotation has eleven positions.
            if (ccFdPanelIndex > 10)
            {
                ccFdPanelIndex = 0;
            }
        }
        else
        {
            tickerLayout.updateFlightData();
            infoPanelLayout.update(data);
            if (instrumentsLayout != null) instrumentsLayout.updateFlightData(data);
            if (instrumentsLayoutVert != null) instrumentsLayoutVert.updateFlightData(data);
        }
    }

    @Override
    public void unload()
    {
        Log.v("Airshow", "CommandCenter.unload TOP free memory = "+StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
        // Undoes start: stops flight data and the ticker and info panel, frees background bitmaps,
        // and cancels any pending scripted-scroll step before requesting a garbage collection.
        unregisterFlightData();
        unloadBackgroundFragmentBitmaps();
        mScriptedHandler.removeCallbacksAndMessages(null);
        System.gc();
        Log.v("Airshow", "CommandCenter.unload BOT free memory = "+StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    }

    /**
     * The first call creates one indicator per page from pageInfo.total. Each call then shows the
     * default bitmap on the previous page, the selected bitmap on pageInfo.current, and stores it
     * as currentViewIdx. Returns false for null input, or when no indicators exist because the
     * indicator boxes were missing or total was 0.
     */
    public boolean update3dScenePage(CommandCenterPageInfo pageInfo)
    {
        if (pageInfo == null)
        {
            return false;
        }

        if (arrIndicators == null)
        {
            initializePageIndicators(pageInfo.total);
        }

        if (arrIndicators != null && arrIndicators.size() > 0){
            arrIndicators.get(currentViewIdx).setImageBitmap(bmpIndicator);
            arrIndicators.get(pageInfo.current).setImageBitmap(bmpIndicatorSelected);
            currentViewIdx = pageInfo.current;
            // A page change restarts the PAC update rotation at the ticker.
            ccFdPanelIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Centres the row of indicators under the main scene. Example: scene width 1000 at left 100,
     * indicator width 20, gap 10, four pages: (1000 - 80 - 40 - 1) / 2 + 100 = 539, so the
     * indicators start at 539, 569, 599 and 629. Does nothing if either indicator box is missing
     * from the CSS.
     */
    private void initializePageIndicators(int numPages)
    {
        if (indicatorBox == null || indicatorGap == null)
        {
            return;
        }
        currentViewIdx = 0;
        arrIndicators = new ArrayList<ImageView>(numPages);

        int firstIndicatorLeft = (main3dRect.getWidth() - indicatorBox.getWidth() * numPages - indicatorGap.getWidth() * numPages - 1) / 2
                + main3dRect.GetLeft();

        int offset = firstIndicatorLeft;
        for (int i = 0; i < numPages; i++){
            String indicator = NativeInterface.getResource(sCCResourcePath + "page_indicator_default.png", true);
            ImageView indicatorView = Utilities.createImageView(MainApp.getAppContext(), indicator, indicatorBox);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
            params.leftMargin = offset;
            indicatorView.setLayoutParams(params);
            offset += indicatorBox.getWidth() + indicatorGap.getWidth();
            // The first indicator starts selected, to match currentViewIdx being reset to 0 above.
            if (i == 0) {
                indicatorView.setImageBitmap(bmpIndicatorSelected);
            }
            addView(indicatorView);
            arrIndicators.add(indicatorView);
        }
    }

    @Override
    public StateChangeListener.TabNavType getType()
    {
        return StateChangeListener.TabNavType.CommandCenter;
    }

    @Override
    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean isHighActive)
    {
        // Any other key leaves the state alone and returns this handler's type; every key still
        // refreshes the glow images afterwards.
        StateChangeListener.TabNavType retVal = getType();

        switch (function)
        {
            case Left:
                retVal = tabNavInputLeft(isHighActive);
                break;
            case Up:
                retVal = tabNavInputUp(isHighActive);
                break;
            case Right:
                retVal = tabNavInputRight(isHighActive);
                break;
            case Down:
                retVal = tabNavInputDown(isHighActive);
                break;
            case Enter:
                retVal = tabNavInputEnter(isHighActive);
                break;
        }
        updateTabNavHighlight();

        return retVal;
    }

    @Override
    public void activate(boolean isActive, KeyMap.Function navDir, Point pt)
    {
        Log.d(TAG, "CommandCenterLayout activate(%b)", isActive);
        // On entry the direction of travel chooses the area. Right enters the map. Left enters the
        // instruments when the vertical panel exists, otherwise the map. Any other direction
        // restores a saved state first, and only if none is saved does Down pick the instruments.
        // Up keeps the current state.
        if (isActive)
        {
            if (navDir == KeyMap.Function.Right)
            {
                mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
            }
            else if (navDir == KeyMap.Function.Left)
            {
                // This ordering is to default to the instruments panel if it is available.
                if (instrumentsLayoutVert != null) {
                    mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                } else {
                    mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                }

            }
            else if (mPrevTabNavState != CC_TAB_NAV_STATE.NO_HIGHLIGHT)
            {
                mTabNavState = mPrevTabNavState;
                mPrevTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
            }
            else if (navDir == KeyMap.Function.Down)
            {
                mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
            }
            else if (navDir == KeyMap.Function.Up)
            {
                // Nothing to switch to for Up.
            }
            // Entering the instruments area hands the highlight to that panel: the horizontal
            // panel gets the direction and the vertical one gets the entry point.
            if (mTabNavState == CC_TAB_NAV_STATE.INSTRUMENT_VIEWS) {
                if(instrumentsLayout != null) {
                    instrumentsLayout.Activate(navDir);
                } else if(instrumentsLayoutVert != null){
                    instrumentsLayoutVert.Activate(pt);
                }
            }
        }
        else
        {
            // On deactivation the focus is saved for the next activate, and any instruments
            // highlight is cleared before the state drops to NO_HIGHLIGHT.
            mPrevTabNavState = mTabNavState;
            if (mTabNavState == CC_TAB_NAV_STATE.INSTRUMENT_VIEWS)
            {
                if (instrumentsLayout != null)
                {
                    instrumentsLayout.clearAllTNHighlights();
                } else if(instrumentsLayoutVert!=null) {
                    instrumentsLayoutVert.clearAllTNHighlights();
                }
            }
            mTabNavState = CC_TAB_NAV_STATE.NO_HIGHLIGHT;
        }
        updateTabNavHighlight();
    }

    @Override
    public Rectangle getEntryRectangle()
    {
        return mTabNavRect;
    }

    /**
     * Hides both glow images and then shows at most one: the scene glow for MAP_VIEWS, the
     * info-panel glow for TICKER_VIEWS. NO_HIGHLIGHT and INSTRUMENT_VIEWS show neither, because
     * the instruments panels draw their own highlight.
     */
    private void updateTabNavHighlight()
    {
        Log.d(TAG, "CommandCenterLayout updateTabNavHighlight(%d)", mTabNavState.getId());

        mSceneHLImage.setVisibility(View.GONE);
        mInfoPanelHLImage.setVisibility(View.GONE);

        switch (mTabNavState)
        {
            case MAP_VIEWS:
                mSceneHLImage.setVisibility(View.VISIBLE);
                break;
            case TICKER_VIEWS:
                mInfoPanelHLImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    public StateChangeListener.TabNavType tabNavInputLeft(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        // When not on MPU hardware the flag is inverted, so the branch below runs on the opposite
        // input value; the same inversion appears in every tabNavInput method.
        if (HardwareCapabilities.isMPU() == false)
        {
            // reverse processing of button press
            pressed = (pressed == false);
        }

        if (pressed)
        {
            switch (mTabNavState)
            {
                case TICKER_VIEWS:
                case MAP_VIEWS:
                    // Moving left from the map or ticker returns Auto and saves the area so that a
                    // later activate can restore it.
                    retVal = StateChangeListener.TabNavType.Auto;
                    mPrevTabNavState = mTabNavState;
                    break;
                case INSTRUMENT_VIEWS:
                    if (instrumentsLayout != null) {
                        // The horizontal panel moves its own highlight first; only when it reports
                        // it cannot go further left does focus move to the ticker.
                        if (!instrumentsLayout.TabNavInputLeft()) {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }
                    }else if (instrumentsLayoutVert != null) {
                        Point hlLoc = instrumentsLayoutVert.getTabNavHighlightLocation();
                        // For the vertical panel the target follows the highlight's height.
                        // Example: scene bottom 600 and highlight y 750 go to the ticker, while y
                        // 400 goes to the map.
                        if (hlLoc.y > main3dRect.GetBottom())
                        {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }
                        else
                        {
                            mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                        }
                        instrumentsLayoutVert.clearAllTNHighlights();
                    }else {
                        mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                    }
                    break;
            }
        }

        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputUp(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        if (HardwareCapabilities.isMPU() == false)
        {
            // reverse processing of button press
            pressed = (pressed == false);
        }

        if (pressed)
        {
            switch (mTabNavState)
            {
                case MAP_VIEWS:
                case INSTRUMENT_VIEWS:
                    // With the horizontal panel, Up from the map or instruments returns Auto; with
                    // the vertical panel the key goes to that panel and focus stays here.
                    if (instrumentsLayout != null) {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    } else if (instrumentsLayoutVert !=null) {
                        instrumentsLayoutVert.TabNavInputUp();
                    }
                    break;
                case TICKER_VIEWS:
                    mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                    break;
            }
        }

        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputRight(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        if (HardwareCapabilities.isMPU() == false)
        {
            // reverse processing of button press
            pressed = (pressed == false);
        }

        // The exit point is cleared on every Right press and set again only when leaving right
        // from the vertical panel, so getExitPoint otherwise falls back to the entry rectangle's
        // centre.
        tabNavExitPoint = null;
        if (pressed)
        {
            switch (mTabNavState)
            {
                case MAP_VIEWS:
                    if (instrumentsLayoutVert != null) {
                        mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                        // The state is moved to instruments before activating and put back if the
                        // panel refuses activation at the scene's centre.
                        if (!instrumentsLayoutVert.Activate(main3dRect.Center())) {
                            mTabNavState = CC_TAB_NAV_STATE.MAP_VIEWS;
                        }
                    } else {
                        mPrevTabNavState = mTabNavState;
                        retVal = StateChangeListener.TabNavType.Auto;
                    }
                    break;
                case TICKER_VIEWS:
                    mTabNavState = CC_TAB_NAV_STATE.INSTRUMENT_VIEWS;
                    if(instrumentsLayout != null) {
                        if (!instrumentsLayout.Activate(KeyMap.Function.Right)) {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }
                    } else if(instrumentsLayoutVert !=null) {
                        // The vertical panel is activated at the ticker's centre, in this layout's
                        // coordinates, so its highlight starts level with the ticker.
                        if (!instrumentsLayoutVert.Activate(new Point(tickerLayout.getLeft() + tickerLayout.getWidth() /2, tickerLayout.getTop() + tickerLayout.getHeight() /2))) {
                            mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                        }

                    } else {
                        mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                    }
                    break;
                case INSTRUMENT_VIEWS:
                    if (instrumentsLayout != null) {
                        if (!instrumentsLayout.TabNavInputRight()) {
                            retVal = StateChangeListener.TabNavType.Auto;
                            mPrevTabNavState = mTabNavState;
                        }
                    }  else if (instrumentsLayoutVert != null){
                        retVal = StateChangeListener.TabNavType.Auto;
                        // Keeps the highlight's y but sets x to half of this layout's width, so
                        // the next handler gets an exit point at the horizontal middle and at the
                        // current row.
                        tabNavExitPoint = instrumentsLayoutVert.getTabNavHighlightLocation();
                        tabNavExitPoint.x = this.getWidth()/2;
                        mPrevTabNavState = mTabNavState;
                    } else {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    }
                    break;
            }
        }

        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputDown(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        if (HardwareCapabilities.isMPU() == false)
        {
            // reverse processing of button press
            pressed = (pressed == false);
        }

        if (pressed)
        {
            switch (mTabNavState)
            {
                // Down from the map always goes to the ticker; from the ticker or instruments it
                // either returns Auto with the horizontal panel or goes to the vertical panel's
                // own Down handling.
                case MAP_VIEWS:
                    mTabNavState = CC_TAB_NAV_STATE.TICKER_VIEWS;
                    break;
                case TICKER_VIEWS:
                case INSTRUMENT_VIEWS:
                    if (instrumentsLayout != null) {
                        retVal = StateChangeListener.TabNavType.Auto;
                        mPrevTabNavState = mTabNavState;
                    } else if (instrumentsLayoutVert != null){
                        instrumentsLayoutVert.TabNavInputDown();
                    }
                    break;
            }
        }

        return retVal;
    }

    public StateChangeListener.TabNavType tabNavInputEnter(boolean pressed)
    {
        StateChangeListener.TabNavType retVal = getType();

        if (HardwareCapabilities.isMPU() == false)
        {
            // reverse processing of button press
            pressed = (pressed == false);
        }

        if (pressed)
        {
            switch (mTabNavState)
            {
                case MAP_VIEWS:
                    // Asks the native side to show the next scene, wrapping at the indicator
                    // count. Example: three pages with the current index 2 gives 3, which wraps to
                    // 0. currentViewIdx itself changes only through update3dScenePage.
                    int newDispScene = currentViewIdx + 1;

                    // Relies on the page indicators already existing, that is, on
                    // update3dScenePage having been called with a page count.
                    if (newDispScene >= arrIndicators.size())
                    {
                        newDispScene = 0;
                    }

                    NativeInterface.setCommandCenterDisplayScene(newDispScene);
                    break;
                case TICKER_VIEWS:
                    // Enter on the ticker area runs the info panel's select action, the same call
                    // the scripted scroll uses.
                    infoPanelLayout.tabNavSelect();
                    break;
                case INSTRUMENT_VIEWS:
                    if (instrumentsLayout != null) {
                        instrumentsLayout.TabNavInputEnter();
                    } else if (instrumentsLayoutVert != null){
                        instrumentsLayoutVert.TabNavInputEnter();
                    }
                    break;
            }
        }

        return retVal;
    }

    @Override
    public Point getExitPoint()
    {
        // Returns the point saved when leaving right from the vertical instruments panel,
        // otherwise the centre of the tab-navigation entry rectangle.
        if (tabNavExitPoint != null) {
            return tabNavExitPoint;
        } else {
            return getEntryRectangle().Center();
        }
    }
}
