package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollListener;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollView;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.FodorImageRecord;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * POI info panel showing Fodor's content.
 */
public class POIPanelFodors extends POIPanel implements ASXiSnapScrollListener
{
    /**
     * Caps how many records initView visits, not how many images load. A record whose file is
     * missing still uses up one of the five slots.
     */
    private static final int MAX_IMAGES = 5;

    private FodorRecord fodorRec = null;
    /**
     * arrIndicators, arrCaptions, m_arrImages and _imagePaths are filled together in one loop
     * iteration, so index i in each list refers to the same loaded image.
     */
    private ArrayList<ImageView> arrIndicators = null;
    private ArrayList<String> arrCaptions = null;
    private ArrayList<String> _imagePaths = null;
    private TextView tvCaption = null;
    private Bitmap bmpIndicator = null;
    private Bitmap bmpIndicatorSelected = null;
    /**
     * Index of the image shown in the carousel. It starts at 0, matching the first dot, which
     * initView draws as selected.
     */
    private int nSelectedImage = 0;
    private ASXiSnapScrollView m_hzScrollImages = null;
    private ScrollView m_fodorsInfo = null;
    private ArrayList<View> m_arrImages = null;

    /**
     * These layout boxes and fonts are static, so every instance shares them. getCSS fills them
     * from sLang and the snapshots-only flag in effect on the first successful load.
     */
    private static Rectangle rectCloseBtn = null;
    private static Rectangle rectPOIName = null;
    private static Rectangle rectPOIStreetMapsButton = null;
    private static FontRecordInfo frPOIName = null;
    private static Rectangle rectImage = null;
    private static Rectangle rectImageCaption = null;
    private static FontRecordInfo frImageCaption = null;
    private static Rectangle rectInfoBox = null;
    private static FontRecordInfo frInfoBox = null;
    private static Rectangle rectPageIndicator = null;
    private static Rectangle rectIndicatorGap = null;

    /**
     * Indexed by _InfoType ordinal (population, elevation, distance). getCSS never fills the
     * population slot of fontUnits, because the population row has no unit.
     */
    protected static FontRecordInfo[] fontLabels = new FontRecordInfo[3];
    protected static FontRecordInfo[] fontValues = new FontRecordInfo[3];
    protected static FontRecordInfo[] fontUnits = new FontRecordInfo[3];

    /**
     * Targets that directional keys can move focus between. NO_HIGHLIGHT means the panel is
     * inactive and nothing is drawn highlighted.
     */
    public static enum PANEL_TAB_NAV_STATE {
        NO_HIGHLIGHT(0),
        EXIT_BUTTON(1),
        FODORS_IMAGES(2),
        FODORS_TEXT(3),
        STREET_MAPS(4);

        private int id;

        private PANEL_TAB_NAV_STATE(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * mCurrentTNState is the focused target. mLastTNState keeps the target in effect at
     * deactivation, so activate can restore it.
     */
    PANEL_TAB_NAV_STATE mCurrentTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    PANEL_TAB_NAV_STATE mLastTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
    private ImageView mSnapshotHLImage = null;
    private ImageView mFodorsTextHLImage = null;
    ImageView closeButton = null;
    private Bitmap mCloseBtnImg = null;
    private Bitmap mCloseBtnHLImg = null;

    /**
     * Runs the auto-repeat scroll while Up or Down is held on the text box. mUpPressed and
     * mDownPressed mark a held key so a repeated press does not start a second scroller.
     */
    private Handler m_pScrollWaitHandler = null;
    private boolean mDownPressed = false;
    private boolean mUpPressed = false;
    /**
     * Set when an Up press actually scrolled the text. Releasing Up then stays in the text box
     * instead of moving focus up to the images.
     */
    private boolean mDidScrollUp = false;
    private HighlightButton streetMapsButton = null;

    /**
     * Non-null only while the street-maps monitor runs. The monitor's runnable reschedules itself
     * only while this is set.
     */
    Handler streetMapsServerMonitorHandler = null;

    /**
     * Default state constructor.
     * @param context The Android context.
     */
    public POIPanelFodors(Context context, final int swidth, final int sheight, final int x, final int y, final boolean forceUpdate)
    {
        // The layout boxes are loaded later by getCSS and the views by initView, so no views exist
        // when this constructor returns.
        super(context, "POIPanelFodors", swidth, sheight, x, y, forceUpdate);
    }

    public void setFodorRecord(FodorRecord fr)
    {
        // Must be called before initView, which marks the panel invalid and builds nothing when
        // the record is null.
        fodorRec = fr;
    }

    @Override
    protected synchronized boolean initView(final int X, final int Y, final boolean resetLastLoc)
    {
        // Cleared first so that postInitView does nothing if this method returns early or throws.
        m_arrImages = null;
        m_hzScrollImages = null;

        // bPanelValid is false here when getCSS could not load a required box or font.
        if(!bPanelValid)
            return false;

        if(fodorRec == null)
        {
            bPanelValid = false;
            return false;
        }

        // Records how far the build got. The catch block logs it, so a failure can be traced to
        // the stage that threw.
        int startBlock = 1;
        try
        {
            Context context = getContext();
            ArrayList<FodorImageRecord> arrImages = fodorRec.GetFodorRecords();

            // In right-to-left languages the list from the record is reversed in place, so the
            // carousel order runs the other way.
            if(LanguageUtilities.isRightToLeft()) {
                Collections.reverse(arrImages);
            }

            String strInfo = fodorRec.GetOverView();
            // A snapshots-only panel shows no overview text, so only the full panel requires it.
            if(arrImages == null || (strInfo == null && !bSnapshotsOnly))
            {
                bPanelValid = false;
                return false;
            }
            startBlock = 2;

            // populate measurements
            final int gapValueUnit = cssParser.getBoxInfo(sLang,  "POIValueUnitGap").getWidth();

            Rectangle rectTemp = cssParser.getBoxInfo(sLang, "POIFodorsInfoBottomMargin");
            final int mrgnInfoBottom = rectTemp.getHeight();

            rectTemp = cssParser.getBoxInfo(sLang, "POIFodorsCopyrightBottomMargin");
            final int mrgnCopyRightBottom = rectTemp.getHeight();

            rectTemp = cssParser.getBoxInfo(sLang, "POIFodorsStatBottomMargin");
            final int mrgnStatBottom = rectTemp.getHeight();

            // The panel takes the size of rectPanel, and X and Y place it on screen.
            setLayoutParams(new RelativeLayout.LayoutParams(rectPanel.getWidth(),rectPanel.getHeight()));

            setX(X);
            setY(Y);
            RelativeLayout.LayoutParams rlParams;
            startBlock = 3;
            // Folder for the panel's own UI images, chosen by display resolution.
            String resPath = "/asxic/" + MainApp.getResolutionString() + "/images/poi_panels/";

            String str = NativeInterface.getResource(resPath + (bSnapshotsOnly ? "cityinfo_panel_snapshots.png" : "cityinfo_panel.png"), true);
            ImageView imgBackground = Utilities.createImageView(context, str, rectPanel);

            // At a scale of exactly 1 the background is drawn centred and unscaled. Otherwise a
            // matrix stretches it by the separate width and height scale factors.
            if((MainInitializer.getWidthScale() == 1.0f) && (MainInitializer.getHeightScale() == 1.0f)) {
                imgBackground.setScaleType(ImageView.ScaleType.CENTER);
            }
            else {
                Matrix matrix = imgBackground.getImageMatrix();
                matrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
                imgBackground.setImageMatrix(matrix);
                imgBackground.setScaleType(ImageView.ScaleType.MATRIX);
            }
            addView(imgBackground);

            str = NativeInterface.getResource(resPath + "pageindicators_default.png", true);
            // Two shared bitmaps are used by every page dot. onSnapTo swaps a dot between them.
            bmpIndicator = ImageCache.getBitmap(str);
            str = NativeInterface.getResource(resPath + "pageindicators_selected.png", true);
            bmpIndicatorSelected = ImageCache.getBitmap(str);

            startBlock = 4;
            // measure(0, 0) is unspecified in both axes, so the measured width is the name's
            // natural text width, which is later used to place the street-maps button.
            String strName = NativeInterface.georefGetName(nGeoRefId);
            TextView tv = Utilities.createTextView(context,strName,frPOIName);
            tv.setSingleLine();
            tv.measure(0, 0);
            tv.setWidth(rectPOIName.getWidth());
            tv.setX(rectPOIName.GetLeft());
            // Subtracting the baseline makes the rectangle's top coordinate the baseline of the
            // name text.
            tv.setY(rectPOIName.GetTop() - tv.getBaseline());
            tv.setEllipsize(TextUtils.TruncateAt.END);
            addView(tv);

            // getCSS only loads the button box when street maps are enabled. The button is also
            // skipped if any of its three images is missing.
            if(rectPOIStreetMapsButton != null && NativeInterface.streetMapsEnabled()) {
                String strDefaultImage = NativeInterface.getResource(resPath + "btn_streetmaps_default.png", true);
                String strHighlightedImage = NativeInterface.getResource(resPath + "btn_streetmaps_highlighted.png", true);
                String strSelectedImage = NativeInterface.getResource(resPath + "btn_streetmaps_selected.png", true);

                if(strDefaultImage != null && strHighlightedImage != null && strSelectedImage != null) {
                    streetMapsButton = new HighlightButton(context);

                    StateListDrawable states = new StateListDrawable();

                    BitmapDrawable drawableHL = new BitmapDrawable(context.getResources(), strHighlightedImage);
                    BitmapDrawable drawableNorm = new BitmapDrawable(context.getResources(), strDefaultImage);
                    BitmapDrawable drawablePressed = new BitmapDrawable(context.getResources(), strSelectedImage);

                    int state_highlighted = R.attr.state_highlighted;

                    // A StateListDrawable uses the first entry that matches. The pressed image
                    // wins whether or not the button is highlighted, and otherwise the highlight
                    // flag picks the highlighted or default image.
                    states.addState(new int[]{state_highlighted, android.R.attr.state_pressed}, drawablePressed);
                    states.addState(new int[]{-state_highlighted, android.R.attr.state_pressed}, drawablePressed);
                    states.addState(new int[]{state_highlighted, -android.R.attr.state_pressed}, drawableHL);
                    states.addState(new int[]{-state_highlighted, -android.R.attr.state_pressed}, drawableNorm);

                    streetMapsButton.setBackgroundDrawable(states);

                    Paint.FontMetrics fm = tv.getPaint().getFontMetrics();

                    rlParams = new RelativeLayout.LayoutParams(rectPOIStreetMapsButton.getWidth(), rectPOIStreetMapsButton.getHeight());
                    // Font ascent is negative, so the button's top lines up with the top of the
                    // name text above its baseline.
                    rlParams.topMargin = rectPOIName.GetTop() + (int)fm.ascent;

                    if(LanguageUtilities.isRightToLeft()) {
                        // The button sits 20 px from the end of the name text. For example, with a
                        // name box left of 40 and a text width of 200, the left-to-right margin is
                        // 260. Right-to-left layouts measure from the box's right edge and also
                        // subtract the button's width.
                        rlParams.leftMargin =  rectPOIName.GetRight() - tv.getMeasuredWidth() - 20 - rectPOIStreetMapsButton.getWidth();
                    }
                    else {
                        rlParams.leftMargin = rectPOIName.GetLeft() + tv.getMeasuredWidth() + 20;
                    }

                    addView(streetMapsButton, rlParams);

                    if(streetMapsButton != null) {
                        streetMapsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The camera only moves when street-maps zoom is possible at this
                                // POI's coordinates.
                                if(NativeInterface.canZoomToStreetMapsLevel(fLatitude,fLongitude))
                                    NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude,fLongitude);
                            }
                        });
                    }
                }
            }

            startBlock = 5;
            // The image scroller fills rectImage. This panel is passed as its listener and
            // receives onSnapTo when paging settles.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rectImage.getWidth(), rectImage.getHeight());
            m_hzScrollImages = new ASXiSnapScrollView(context, this);
            m_hzScrollImages.setX(rectImage.GetLeft());
            m_hzScrollImages.setY(rectImage.GetTop());
            m_hzScrollImages.setBackgroundColor(Color.DKGRAY);
            addView(m_hzScrollImages, layoutParams);

            startBlock = 6;
            // X position of the next page dot, starting at the indicator box's left edge.
            int nIndicatorX = rectPageIndicator.GetLeft();
            boolean bFirstIndicator = false;
            arrIndicators = new ArrayList<ImageView>(arrImages.size());
            arrCaptions = new ArrayList<String>(arrImages.size());
            m_arrImages = new ArrayList<View>();
            _imagePaths = new ArrayList<String>();

            startBlock = 7;
            FodorImageRecord ir;
            // Each image is sized to the image box at origin (0, 0), because it lives inside the
            // scroller rather than on the panel.
            Rectangle rect = new Rectangle(0, 0, rectImage.getWidth(), rectImage.getHeight());
            int count = arrImages.size();

            // Example: with 7 records where the third file is missing, indices 0 to 4 are visited
            // and 4 images load.
            for(int i = 0; (i < count) && (i < MAX_IMAGES); i++)
            {
                ir = arrImages.get(i);
                str = NativeInterface.getResource("/asxig/web/content/wguide/" + ir.GetFileName(), false);
                // An image whose file cannot be resolved gets no caption, image view or page dot,
                // so all the parallel lists stay aligned.
                if(str == null)
                {
                    Log.e(TAG, "initView: content image %s missing! ", ir.GetFileName());
                    continue;
                }

                arrCaptions.add(ir.GetCaption());
                ImageView img = Utilities.createImageView(context, str, rect);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                m_arrImages.add(img);
                _imagePaths.add(str);
                // Dots step right by the dot width plus the gap. For example, with left 100, width
                // 10 and gap 6, the dots sit at 100, 116 and 132.
                img = Utilities.createImageView(context, bmpIndicator, rectPageIndicator);
                img.setX(nIndicatorX);
                nIndicatorX += rectPageIndicator.getWidth() + rectIndicatorGap.getWidth();
                // Only the first dot actually added starts selected, even when earlier records
                // were skipped.
                if(!bFirstIndicator)
                {
                    img.setImageBitmap(bmpIndicatorSelected);
                    bFirstIndicator = true;
                }
                addView(img);
                arrIndicators.add(img);
            }
            // If no image file loaded, the panel is invalid.
            if(m_arrImages.size() == 0)
            {
                Log.i(TAG, "initView: no content images for poi %d! Bailing...", nGeoRefId);
                bPanelValid = false;
                return false;
            }

            bIsFodors = true;

            arrCaptions.trimToSize();
            arrIndicators.trimToSize();

            // The close button, its highlight bitmap and the image glow are built only when a
            // close-button box was loaded. Key navigation at the end of this method needs both the
            // glow and the highlight bitmap.
            if(rectCloseBtn != null) {
                str = NativeInterface.getResource(resPath + "cityinfo_btn_close.png", true);
                mCloseBtnImg = ImageCache.getBitmap(str);
                str = NativeInterface.getResource(resPath + "cityinfo_btn_close_highlighted.png", true);
                mCloseBtnHLImg = ImageCache.getBitmap(str);

                closeButton = Utilities.createImageView(context, mCloseBtnImg, rectCloseBtn);
                // Stays hidden until activate(true) shows it.
                closeButton.setVisibility(View.GONE);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                addView(closeButton);

                FontRecordInfo imageGlowFRI = cssParser.getFontInfo(sLang, "POISnapshotsImageGlow");
                rectTemp = cssParser.getBoxInfo(sLang, "POISnapshotsImageGlow");

                // The glow's size, left margin and top offset come from the width, left and top of
                // a CSS box, and its colour comes from a font record. The glow is built around
                // rectImage and shown only while the images have focus.
                if(imageGlowFRI != null && rectTemp != null) {
                    int glowSize = rectTemp.getWidth();
                    int topOffset = rectTemp.GetTop();
                    int margin = rectTemp.GetLeft();

                    int imageGlowColor = imageGlowFRI.getFontColor();

                    Bitmap imageSnapshotConvert = Utilities.CreateHighlightImage(rectImage, glowSize, margin, topOffset, imageGlowColor);
                    Rectangle imageRect = Utilities.CreateHighlightRect(rectImage, glowSize, margin, topOffset);

                    if(imageSnapshotConvert != null && imageRect != null) {
                        mSnapshotHLImage = Utilities.createImageView(context, imageSnapshotConvert, imageRect);
                        mSnapshotHLImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        addView(mSnapshotHLImage);
                        mSnapshotHLImage.setVisibility(View.GONE);
                    }
                }
            }

            // Snapshots-only layout puts the caption and the three info rows directly on the panel
            // at their CSS boxes, with no scrolling text box.
            if(bSnapshotsOnly)
            {
                // Starts with the caption of image 0, matching nSelectedImage.
                tvCaption = Utilities.createTextView(context, arrCaptions.get(0), frImageCaption);
                tvCaption.setMaxLines(2);
                tvCaption.setEllipsize(TextUtils.TruncateAt.END);
                tvCaption.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                tvCaption.setWidth(rectImageCaption.getWidth());
                tvCaption.setX(rectImageCaption.GetLeft());
                // The caption's baseline sits at the caption box's top, as with the POI name.
                tvCaption.setY(rectImageCaption.GetTop() - tvCaption.getBaseline());
                addView(tvCaption);

                // populate info rectangles
                rectTemp = cssParser.getBoxInfo(sLang, "POISnapshotsPopLabel");
                FontRecordInfo[] fonts = new FontRecordInfo[3];
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itPOP.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itPOP.ordinal()];
                // Population has no unit, so the unit font is null.
                fonts[_FieldType.ftUnit.ordinal()] = null;

                pivPopulation = createInfoRow(_InfoType.itPOP, rectTemp, gapValueUnit, fonts);
                addView(pivPopulation);

                rectTemp = cssParser.getBoxInfo(sLang, "POISnapshotsElevLabel");
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itELEV.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itELEV.ordinal()];
                fonts[_FieldType.ftUnit.ordinal()] = fontUnits[_InfoType.itELEV.ordinal()];
                pivElevation = createInfoRow(_InfoType.itELEV, rectTemp, gapValueUnit, fonts);
                addView(pivElevation);

                rectTemp = cssParser.getBoxInfo(sLang, "POISnapshotsDistLabel");
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itDIST.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itDIST.ordinal()];
                fonts[_FieldType.ftUnit.ordinal()] = fontUnits[_InfoType.itDIST.ordinal()];
                pivDistance = createInfoRow(_InfoType.itDIST, rectTemp, gapValueUnit, fonts);
                addView(pivDistance);
            }
            else
            {
                startBlock = 8;

                tvCaption = Utilities.createTextView(context, arrCaptions.get(0), frImageCaption);
                tvCaption.setMaxLines(2);
                tvCaption.setEllipsize(TextUtils.TruncateAt.END);
                tvCaption.setWidth(rectImageCaption.getWidth());
                tvCaption.setX(rectImageCaption.GetLeft());
                tvCaption.setY(rectImageCaption.GetTop());
                addView(tvCaption);

                startBlock = 9;
                // Sized and placed at rectInfoBox. It receives a single RelativeLayout child,
                // which the Down-key scrolling code reads through getChildAt(0).
                m_fodorsInfo = new ScrollView(context);
                RelativeLayout.LayoutParams lparams =
                        new RelativeLayout.LayoutParams(rectInfoBox.getWidth(), rectInfoBox.getHeight());
                m_fodorsInfo.setLayoutParams(lparams);
                m_fodorsInfo.setX(rectInfoBox.GetLeft());
                m_fodorsInfo.setY(rectInfoBox.GetTop());
                // The scrollbar stays visible instead of fading out.
                m_fodorsInfo.setScrollbarFadingEnabled(false);
                addView(m_fodorsInfo);

                // The glow around the text box is built only if both CSS entries exist. When it is
                // missing, key navigation is not enabled for a full panel.
                FontRecordInfo textGlowFRI = cssParser.getFontInfo(sLang, "POIFodorsInfoBoxGlow");
                rectTemp = cssParser.getBoxInfo(sLang, "POIFodorsInfoBoxGlow");

                if(textGlowFRI != null && rectTemp != null) {
                    int glowSize = rectTemp.getWidth();
                    int topOffset = rectTemp.GetTop();
                    int margin = rectTemp.GetLeft();

                    int textGlowColor = textGlowFRI.getFontColor();

                    Bitmap textGlowImage = Utilities.CreateHighlightImage(rectInfoBox, glowSize, margin, topOffset, textGlowColor);
                    Rectangle imageRect = Utilities.CreateHighlightRect(rectInfoBox, glowSize, margin, topOffset);

                    if(textGlowImage != null && imageRect != null) {
                        mFodorsTextHLImage = Utilities.createImageView(context, textGlowImage, imageRect);
                        addView(mFodorsTextHLImage);
                        mFodorsTextHLImage.setVisibility(View.GONE);
                    }
                }

                startBlock = 10;
                RelativeLayout lyt = new RelativeLayout(context);
                RelativeLayout.LayoutParams hzparams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                lyt.setLayoutParams(hzparams);

                int lastid = 500;
                startBlock = 11;
                // The overview, feature and sights sections are joined with HTML line breaks and
                // rendered together as one text view.
                strInfo += "<br>" + fodorRec.GetFeature() + "<br>" + fodorRec.GetSights() ;

                // replace backslash-escaped quotes with &quot; so Html.fromHtml renders them
                strInfo = strInfo.replace("\\\"", "&quot;");

                tv = Utilities.createTextView(context, strInfo, frInfoBox);
                rlParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlParams.bottomMargin = mrgnInfoBottom;
                tv.setId(lastid);
                // Replaces the raw string given at creation with the rendered HTML.
                tv.setText(Html.fromHtml(strInfo));
                tv.setWidth(rectInfoBox.getWidth());
                tv.setX(0);
                tv.setY(0);
                lyt.addView(tv, rlParams);

                lastid++;
                startBlock = 12;
                String strCopyRight = fodorRec.getCopyright();
                if(strCopyRight != null) {
                    tv = Utilities.createTextView(context,strCopyRight,frInfoBox);
                    rlParams  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlParams.bottomMargin = mrgnCopyRightBottom;
                    // Placed below the overview text, whose id is lastid - 1.
                    rlParams.addRule(RelativeLayout.BELOW, lastid - 1);
                    tv.setId(lastid);
                    tv.setText(Html.fromHtml(strCopyRight));
                    tv.setWidth(rectInfoBox.getWidth());
                    tv.setX(0);
                    tv.setY(0);
                    lyt.addView(tv, rlParams);
                }
                else
                    lastid--;

                startBlock = 13;
                Rectangle rectLabels = cssParser.getBoxInfo(sLang, "POIFodorsPopLabel");

                FontRecordInfo[] fonts = new FontRecordInfo[3];
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itPOP.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itPOP.ordinal()];
                fonts[_FieldType.ftUnit.ordinal()] = null;
                pivPopulation =
                        createInfoRow(_InfoType.itPOP, rectLabels, gapValueUnit, fonts);
                // Reuses the layout params that createInfoRow set, adding a bottom margin and a
                // rule to sit below the previous view.
                rlParams = (RelativeLayout.LayoutParams)pivPopulation.getLayoutParams();
                rlParams.bottomMargin = mrgnStatBottom;
                rlParams.addRule(RelativeLayout.BELOW, lastid);
                pivPopulation.setId(++lastid);
                lyt.addView(pivPopulation, rlParams);

                startBlock = 14;
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itELEV.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itELEV.ordinal()];
                fonts[_FieldType.ftUnit.ordinal()] = fontUnits[_InfoType.itELEV.ordinal()];
                pivElevation =
                        createInfoRow(_InfoType.itELEV, rectLabels, gapValueUnit, fonts);
                rlParams = (RelativeLayout.LayoutParams)pivElevation.getLayoutParams();
                rlParams.bottomMargin = mrgnStatBottom;
                rlParams.addRule(RelativeLayout.BELOW, lastid);
                pivElevation.setId(++lastid);
                lyt.addView(pivElevation, rlParams);

                startBlock = 15;
                fonts[_FieldType.ftLabel.ordinal()] = fontLabels[_InfoType.itDIST.ordinal()];
                fonts[_FieldType.ftValue.ordinal()] = fontValues[_InfoType.itDIST.ordinal()];
                fonts[_FieldType.ftUnit.ordinal()] = fontUnits[_InfoType.itDIST.ordinal()];
                pivDistance =
                        createInfoRow(_InfoType.itDIST, rectLabels, gapValueUnit, fonts);
                // The distance row is last in the stack, so it gets no bottom margin.
                rlParams = (RelativeLayout.LayoutParams)pivDistance.getLayoutParams();
                rlParams.addRule(RelativeLayout.BELOW, lastid);
                pivDistance.setId(++lastid);
                lyt.addView(pivDistance, rlParams);

                m_fodorsInfo.addView(lyt);
            }

            // Registration happens only after every view is built. An exception earlier in the
            // method skips it.
            FlightDataNotifier.register(this);
        }
        catch (Exception e)
        {
            // The panel is marked invalid, and the logged block number shows which stage threw.
            Log.e(TAG, "initView, code block %d, Exception: %s", startBlock, e.toString());
            bPanelValid = false;
        }

        // Key navigation is enabled only when the panel is valid, the image glow and close
        // highlight exist, and, for full panels, the text glow exists. updateTNHighlight relies on
        // the first two being present.
        if(bPanelValid && (mSnapshotHLImage != null) && (mCloseBtnHLImg != null) &&
                (bSnapshotsOnly || (mFodorsTextHLImage != null)))  {
            TabNavManager.addHandler(this);
        }

        return bPanelValid;
    }

    @Override
    public void postInitView()
    {
        // The image views are given to the scroller only after initView has built them. If
        // initView bailed or threw, nothing happens.
        if(m_hzScrollImages != null && m_arrImages != null)
            m_hzScrollImages.setViews(m_arrImages);
    }

    /**
     * Releases the cached content images and dismisses the panel.
     */
    @Override
    public synchronized void dismiss()
    {
        // The content image bitmaps are removed from the image cache by path. The path list is
        // then emptied, so a second dismiss removes nothing more.
        if(_imagePaths != null) {
            for(String path : _imagePaths) {
                ImageCache.removeBitmap(path);
            }

            _imagePaths.clear();
        }

        super.dismiss();
    }

    // ASXiSnapScrollListener Implementation
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
	public void onSnapTo(final int nIndex)
	{
		Log.d(TAG, "onSnapTo(%d)", nIndex);
		// A snap to the current image, or to an index with no caption, is ignored. For example,
		// with image 0 selected, a snap to 2 resets dot 0, shows caption 2 and selects dot 2.
		if(nIndex != nSelectedImage && nIndex < arrCaptions.size())
		{
			arrIndicators.get(nSelectedImage).setImageBitmap(bmpIndicator);
			tvCaption.setText(arrCaptions.get(nIndex));
            nSelectedImage = nIndex;
            arrIndicators.get(nSelectedImage).setImageBitmap(bmpIndicatorSelected);
        }
	}
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean getCSS()
    {
        // A null parser makes the panel invalid.
        if(cssParser == null) {
            bPanelValid = false;
            return false;
        }

        // Once rectPanel is set, the static boxes and fonts count as loaded and are not read
        // again.
        if(rectPanel != null) {
            bPanelValid = true;
            return true;
        }

        // The close-button box is optional and is not null-checked. Every box and font after
        // rectPanel, except the street-maps box, is required, and the first one missing makes the
        // panel invalid.
        rectCloseBtn = cssParser.getBoxInfo(sLang, (bSnapshotsOnly ? "POISnapshotsCloseButton" : "POIFodorsCloseButton"));

        rectPanel = cssParser.getBoxInfo(sLang, (bSnapshotsOnly ? "POISnapshotsPanel" : "POIFodorsPanel"));
        if(rectPanel == null) {
            bPanelValid = false;
            return false;
        }

        rectPOIName = cssParser.getBoxInfo(sLang,  bSnapshotsOnly ? "POISnapshotsName" : "POIFodorsName");
        if(rectPOIName == null) {
            bPanelValid = false;
            return false;
        }

        // The street-maps box is looked up only when street maps are enabled, and a missing box
        // just leaves the button out.
        if(NativeInterface.streetMapsEnabled()) {
            rectPOIStreetMapsButton = cssParser.getBoxInfo(sLang, bSnapshotsOnly ? "POISnapshotsStreetMapsButton" : "POIFodorsStreetMapsButton");
        }

        frPOIName = cssParser.getFontInfo(sLang,  bSnapshotsOnly ? "POISnapshotsName" : "POIFodorsName");
        if(frPOIName == null) {
            bPanelValid = false;
            return false;
        }

        rectImage = cssParser.getBoxInfo(sLang,  bSnapshotsOnly ? "POISnapshotsImage" : "POIFodorsImage");
        if(rectImage == null) {
            bPanelValid = false;
            return false;
        }

        rectImageCaption = cssParser.getBoxInfo(sLang, bSnapshotsOnly ? "POISnapshotsImageCaption" : "POIFodorsImageCaption");
        if(rectImageCaption == null) {
            bPanelValid = false;
            return false;
        }

        frImageCaption = cssParser.getFontInfo(sLang, bSnapshotsOnly ? "POISnapshotsImageCaption" : "POIFodorsImageCaption");
        if(frImageCaption == null) {
            bPanelValid = false;
            return false;
        }

        // The info box and its font use the same keys in both modes and are required even for
        // snapshots-only panels.
        rectInfoBox = cssParser.getBoxInfo(sLang,  "POIFodorsInfoBox");
        if(rectInfoBox == null) {
            bPanelValid = false;
            return false;
        }

        frInfoBox = cssParser.getFontInfo(sLang,  "POIFodorsInfoBox");
        if(frInfoBox == null) {
            bPanelValid = false;
            return false;
        }

        rectPageIndicator = cssParser.getBoxInfo(sLang,
                (bSnapshotsOnly ? "POISnapshotsPageIndicator" : "POIFodorsPageIndicator"));
        if(rectPageIndicator == null) {
            bPanelValid = false;
            return false;
        }

        rectIndicatorGap = cssParser.getBoxInfo(sLang,  (bSnapshotsOnly ? "POISnapshotsIndicatorGap" : "POIFodorsIndicatorGap"));
        if(rectIndicatorGap == null) {
            bPanelValid = false;
            return false;
        }

        fontLabels[_InfoType.itPOP.ordinal()] = cssParser.getFontInfo(sLang,  (bSnapshotsOnly ? "POISnapshotsPopLabel" : "POIFodorsPopLabel"));
        if(fontLabels[_InfoType.itPOP.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontValues[_InfoType.itPOP.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsPopValue" : "POIFodorsPopValue"));
        if(fontValues[_InfoType.itPOP.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontLabels[_InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsElevLabel" : "POIFodorsElevLabel"));
        if(fontLabels[_InfoType.itELEV.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontValues[_InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsElevValue" : "POIFodorsElevValue"));
        if(fontValues[_InfoType.itELEV.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontUnits[_InfoType.itELEV.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsElevUnit" : "POIFodorsElevUnit"));
        if(fontUnits[_InfoType.itELEV.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontLabels[_InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsDistLabel" : "POIFodorsDistLabel"));
        if(fontLabels[_InfoType.itDIST.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontValues[_InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsDistValue" : "POIFodorsDistValue"));
        if(fontValues[_InfoType.itDIST.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        fontUnits[_InfoType.itDIST.ordinal()] = cssParser.getFontInfo(sLang, (bSnapshotsOnly ? "POISnapshotsDistUnit" : "POIFodorsDistUnit"));
        if(fontUnits[_InfoType.itDIST.ordinal()] == null) {
            bPanelValid = false;
            return false;
        }

        bPanelValid = true;

        return true;
    }

    /**
     * Every highlight is turned off first, then only the one for the current state is turned on.
     * NO_HIGHLIGHT therefore leaves everything off.
     */
    private void updateTNHighlight()
    {
        mSnapshotHLImage.setVisibility(View.GONE);
        if(mFodorsTextHLImage != null) {
            mFodorsTextHLImage.setVisibility(View.GONE);
        }
        closeButton.setImageBitmap(mCloseBtnImg);
        if(streetMapsButton != null) {
            streetMapsButton.setHighlighted(false);
        }

        switch(mCurrentTNState) {
            case EXIT_BUTTON:
                closeButton.setImageBitmap(mCloseBtnHLImg);
                break;
            case FODORS_IMAGES:
                mSnapshotHLImage.setVisibility(View.VISIBLE);
                break;
            case FODORS_TEXT:
                if(mFodorsTextHLImage != null) {
                    mFodorsTextHLImage.setVisibility(View.VISIBLE);
                }
                break;
            case STREET_MAPS:
                if(streetMapsButton != null)
                    streetMapsButton.setHighlighted(true);
                break;
        }

        if(streetMapsButton != null) {
            // Makes the button re-read its drawable state, so the highlight change shows at once.
            streetMapsButton.refreshDrawableState();
        }
    }

    /**
     * Handles Left. Each branch returns the panel's own type. In left-to-right layouts Left pages
     * back through the images and moves from the close button to the street-maps button, or to the
     * images if there is none. In right-to-left layouts Left moves from the images at the first
     * page, the text or street maps to the close button.
     */
    private StateChangeListener.TabNavType tabNavInputLeft(final boolean pressedF) {
        boolean pressed = pressedF;
        StateChangeListener.TabNavType tNav = getType();

        // On non-MPU hardware the pressed flag arrives inverted, so it is flipped to mean key
        // down.
        if (!HardwareCapabilities.isMPU())  // inverted key state
        {
            pressed = !pressed;
        }

        if (pressed) {
            switch (mCurrentTNState) {
                case FODORS_IMAGES:
                    // Left on the first image stays put in left-to-right layouts and leaves for
                    // the close button in right-to-left ones.
                    int scrollIndex = nSelectedImage - 1;
                    if(scrollIndex < 0) {
                        if(LanguageUtilities.isRightToLeft()) {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    }
                    else {
                        m_hzScrollImages.setActiveView(scrollIndex);
                    }
                    break;
                case FODORS_TEXT:
                    if(LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                case STREET_MAPS:
                    if(LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                case EXIT_BUTTON:
                    if(!LanguageUtilities.isRightToLeft()) {
                        if(streetMapsButton != null) {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                        else {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                        }
                    }
                    break;
            }
        }

        return tNav;
    }

    /**
     * Handles Up. From the images it moves focus to the street-maps button, or to the close button
     * if there is none. In the text box it scrolls instead of moving focus.
     */
    private StateChangeListener.TabNavType tabNavInputUp(final boolean pressedF) {
        boolean pressed = pressedF;
        StateChangeListener.TabNavType tNav = getType();

        // Flips the pressed flag on non-MPU hardware, as in tabNavInputLeft.
        if (HardwareCapabilities.isMPU()) {
        } else {
            pressed = !pressed;
        }

        switch(mCurrentTNState) {
            case FODORS_IMAGES:
                if(pressed) {
                    if(streetMapsButton != null) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
                    }
                    else {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                }
                break;
            case FODORS_TEXT:
                // This branch tests the raw pressedF, unlike the images branch, which uses the
                // adjusted value.
                if (pressedF) {
                    if(!mUpPressed && !mDownPressed)
                    {
                        mUpPressed = true;

                        // Each step scrolls three quarters of the visible height. For example, a
                        // 400 px box scrolls 300 px per step.
                        int delta = (int)(m_fodorsInfo.getHeight() * 0.75f);

                        if(m_fodorsInfo.getScrollY() != 0) {
                            m_fodorsInfo.smoothScrollBy(0, -delta);
                            mDidScrollUp = true;
                        }



                        m_pScrollWaitHandler = new Handler();

                        // The first run only waits 600 ms before repeating starts. After that it
                        // scrolls up every 200 ms while a key is still marked held.
                        m_pScrollWaitHandler.post(new Runnable() {
                            boolean bFirstRun = true;
                            final int scrollHeight = (int)(m_fodorsInfo.getHeight() * 0.75f);

                            @Override
                            public void run() {
                                if(bFirstRun) {
                                    bFirstRun = false;
                                    m_pScrollWaitHandler.postDelayed(this, 600);
                                }
                                else if(mDownPressed || mUpPressed) {
                                    // do scrolling here
                                    if(m_fodorsInfo.getScrollY() != 0) {
                                        m_fodorsInfo.smoothScrollBy(0, -scrollHeight);
                                        mDidScrollUp = true;
                                    }

                                    m_pScrollWaitHandler.postDelayed(this, 200);
                                }
                            }
                        });
                    }
                } else {
                    // Releasing Up at the top of the text moves focus to the images, unless this
                    // press scrolled. Reaching the top therefore takes one release and leaving
                    // takes another.
                    if ((m_fodorsInfo.getScrollY() == 0) && (!mDidScrollUp)) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                    }

                    // Cancels the repeat runnable, so scrolling stops as soon as the key is
                    // released.
                    if(mUpPressed && m_pScrollWaitHandler != null) {
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }

                    mUpPressed = false;
                    mDidScrollUp = false;
                }
                break;
        }

        return tNav;
    }

    /**
     * Handles Right. In left-to-right layouts Right pages forward through the images and leaves
     * the last image, the text or street maps for the close button. In right-to-left layouts it
     * moves from the close button to street maps or the images.
     */
    private StateChangeListener.TabNavType tabNavInputRight(final boolean pressedF) {
        boolean pressed = pressedF;
        StateChangeListener.TabNavType tNav = getType();

        // Flips the pressed flag on non-MPU hardware, as in tabNavInputLeft.
        if (!HardwareCapabilities.isMPU())  // inverted key state
        {
            pressed = !pressed;
        }

        if (pressed) {
            switch (mCurrentTNState) {
                case EXIT_BUTTON:
                    if(LanguageUtilities.isRightToLeft()) {
                        if(streetMapsButton != null) {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.STREET_MAPS;
                        }
                        else {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                        }
                    }
                    break;
                case FODORS_IMAGES:
                    // change page!
                    int scrollIndex = nSelectedImage + 1;

                    // Past the last loaded image, focus moves to the close button in left-to-right
                    // layouts and stays put in right-to-left ones.
                    if(scrollIndex >= m_arrImages.size()) {
                        if(!LanguageUtilities.isRightToLeft()) {
                            mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                        }
                    }
                    else {
                        m_hzScrollImages.setActiveView(scrollIndex);
                    }
                    break;
                case FODORS_TEXT:
                    if(!LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
                case STREET_MAPS:
                    if(!LanguageUtilities.isRightToLeft()) {
                        mCurrentTNState = PANEL_TAB_NAV_STATE.EXIT_BUTTON;
                    }
                    break;
            }
        }

        return tNav;
    }

    /**
     * Handles Down. From the close button or street maps it moves focus to the images, and from
     * the images to the text box unless the panel is snapshots-only. In the text box it scrolls
     * downward.
     */
    private StateChangeListener.TabNavType tabNavInputDown(final boolean pressedF) {
        boolean pressed = pressedF;
        StateChangeListener.TabNavType tNav = getType();
        Log.d(TAG, "POIPanelFodors::tabNavInputDown(%b)", pressed);

        // Flips the pressed flag on non-MPU hardware, as in tabNavInputLeft.
        if (HardwareCapabilities.isMPU()) {
        } else {
            pressed = !pressed;
        }

        switch(mCurrentTNState) {
            case EXIT_BUTTON:
                if(pressed) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                }
                break;
            case FODORS_IMAGES:
                if(pressed && !bSnapshotsOnly) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_TEXT;
                }
                break;
            case STREET_MAPS:
                if(pressed) {
                    mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
                }
                break;
            case FODORS_TEXT:
                if (pressedF) {
                    if(!mUpPressed && !mDownPressed)
                    {
                        mDownPressed = true;
                        // The content height is captured once at key-down and reused by the repeat
                        // runnable.
                        final int totalHeight = m_fodorsInfo.getChildAt(0).getHeight();

                        int delta = (int)(m_fodorsInfo.getHeight() * 0.75f);

                        // A step happens only if it stays inside the content. For example, with
                        // content 1000, box 400 and step 300, scrollY 600 scrolls to 900, but at
                        // scrollY 700 the test 1000 > 1000 fails and no scroll happens.
                        if(totalHeight > (m_fodorsInfo.getScrollY() + delta)) {
                            m_fodorsInfo.smoothScrollBy(0, delta);
                        }

                        Log.d(TAG, "POIPanelFodors::tabNavInputDown() : beginning scroller");
                        m_pScrollWaitHandler = new Handler();

                        // The first run waits 600 ms, then the runnable scrolls down every 400 ms
                        // while a key is still marked held.
                        m_pScrollWaitHandler.post(new Runnable() {
                            boolean bFirstRun = true;
                            final int scrollHeight = (int)(m_fodorsInfo.getHeight() * 0.75f);

                            @Override
                            public void run() {
                                if(bFirstRun) {
                                    bFirstRun = false;
                                    m_pScrollWaitHandler.postDelayed(this, 600);
                                }
                                else if(mDownPressed || mUpPressed) {
                                    // do scrolling here
                                    if(totalHeight > (m_fodorsInfo.getScrollY() + scrollHeight)) {
                                        m_fodorsInfo.smoothScrollBy(0, scrollHeight);
                                    }

                                    m_pScrollWaitHandler.postDelayed(this, 400);
                                }
                            }
                        });
                    }
                } else {
                    // Cancels the repeat runnable. Releasing Down never moves focus out of the
                    // text box.
                    if(mDownPressed && m_pScrollWaitHandler != null) {
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }
                    Log.d(TAG, "POIPanelFodors::tabNavInputDown() : ending scroller");
                    mDownPressed = false;
                }
                break;
        }

        return tNav;
    }

    /**
     * Handles Enter. Enter on the close button dismisses the panel, on the images it advances one
     * page, and on street maps it roams the camera. Enter on the text box does nothing.
     */
    private StateChangeListener.TabNavType tabNavInputEnter(final boolean pressedF) {
        boolean pressed = pressedF;
        StateChangeListener.TabNavType tNav = getType();

        // Flips the pressed flag on non-MPU hardware, as in tabNavInputLeft.
        if (HardwareCapabilities.isMPU()) {
        } else {
            pressed = !pressed;
        }

        if (pressed) {
            // what are we pointing at?
            switch (mCurrentTNState) {
                case EXIT_BUTTON:
                    dismiss();
                    break;
                case FODORS_IMAGES:
                    // change page!
                    int scrollIndex = nSelectedImage + 1;

                    // Paging wraps around. For example, with 4 images at index 3, the scroller
                    // goes back to image 0.
                    if(scrollIndex >= m_arrImages.size()) {
                        scrollIndex = 0;
                    }

                    m_hzScrollImages.setActiveView(scrollIndex);
                    break;
                case STREET_MAPS:
                    if (NativeInterface.canZoomToStreetMapsLevel(fLatitude, fLongitude)) {
                        NativeInterface.roamCameraForStreetMapsCrossFade(fLatitude, fLongitude);
                    }
                    break;
            }
        }

        return tNav;
    }

    @Override
    public StateChangeListener.TabNavType getType() {
        return StateChangeListener.TabNavType.PoiPanel;
    }

    @Override
    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function f, boolean pressed) {
        StateChangeListener.TabNavType tnType = getType();

        // Functions other than the five keys change no state, but the highlight is still redrawn
        // below.
        switch(f) {
            case Left:
                tnType = tabNavInputLeft(pressed);
                break;
            case Up:
                tnType = tabNavInputUp(pressed);
                break;
            case Right:
                tnType = tabNavInputRight(pressed);
                break;
            case Down:
                tnType = tabNavInputDown(pressed);
                break;
            case Enter:
                tnType = this.tabNavInputEnter(pressed);
                break;
        }

        updateTNHighlight();

        return tnType;
    }

    @Override
    public void activate(boolean activated, KeyMap.Function f, Point p) {
        if(activated) {
            // Activation with no triggering key restores the focus saved at the last deactivation,
            // if there was one. Any other activation starts on the images.
            if((f == KeyMap.Function.None) && (mLastTNState != PANEL_TAB_NAV_STATE.NO_HIGHLIGHT)) {
                 mCurrentTNState = mLastTNState;
            }
            else {
                mCurrentTNState = PANEL_TAB_NAV_STATE.FODORS_IMAGES;
            }

            closeButton.setVisibility(View.VISIBLE);
        }
        else {
            // The focus is saved so the next activation with KeyMap.Function.None can restore it.
            // Highlights clear because the state becomes NO_HIGHLIGHT.
            mLastTNState = mCurrentTNState;
            mCurrentTNState = PANEL_TAB_NAV_STATE.NO_HIGHLIGHT;
            closeButton.setVisibility(View.GONE);
        }

        updateTNHighlight();
    }

    @Override
    public Rectangle getEntryRectangle() {
        // Entry is a 1 x 1 rectangle at the POI's initial centre, the same point getExitPoint
        // returns.
        return new Rectangle(initialPOICenter.x, initialPOICenter.y, 1, 1);
    }

    @Override
    public Point getExitPoint() {
        return initialPOICenter;
    }

    @Override
    public void startStreetMapsServerMonitor() {
        Log.d(TAG, "POIPanelDisconnected.startStreetMapsServerMonitor()");
        streetMapsServerMonitorHandler = new Handler();

        // Each second the runnable shows or hides the street-maps button according to server
        // availability. INVISIBLE keeps the button's layout space.
        streetMapsServerMonitorHandler.post(new Runnable() {
            @Override
            public void run() {

                if(streetMapsButton != null) {
                    if(StreetMapsLayout.streetMapsServerAvailable()) {
                        streetMapsButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        streetMapsButton.setVisibility(View.INVISIBLE);
                    }
                }

                if(streetMapsServerMonitorHandler != null) {
                    // This postDelayed is the panel view's own method, not the handler's. The loop
                    // therefore ends through the null check above rather than through the
                    // handler's removal.
                    postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    public void stopStreetMapsServerMonitor() {
        Log.d(TAG, "POIPanelDisconnected.stopStreetMapsServerMonitor()");
        // Removes only what is still queued on this handler, then clears the field so the running
        // loop does not reschedule.
        streetMapsServerMonitorHandler.removeCallbacksAndMessages(null);
        streetMapsServerMonitorHandler = null;
    }
}
