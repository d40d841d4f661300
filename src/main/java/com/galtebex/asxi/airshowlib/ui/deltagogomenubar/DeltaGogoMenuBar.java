/*
 * Builds a horizontal menu bar over an optional background image: a close button, a separator, a
 * stretching ticker, then two tool buttons, each after its own separator. The constructor reads
 * widths from a stylesheet, loads the tool-button image sets, and lays out the row. Only if all of
 * that succeeds does it register the bar with TabNavManager for key navigation and with
 * StateEngine for scene changes. Key presses move m_TabNavState across the three buttons and then
 * repaint the highlight. Scene changes and panorama updates swap the tool buttons' images,
 * visibility and click listeners, so Enter and taps always run the current action.
 */
package com.galtebex.asxi.airshowlib.ui.deltagogomenubar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

/**
 * Serves both as the key-navigation handler for the bar's area and as a scene listener. Neither
 * role is active unless the constructor ran to its end.
 */
public class DeltaGogoMenuBar extends RelativeLayout implements TabNavHandler, StateChangeListener
{
    private static final String TAG = "DeltaGogoMenuBar";

    /**
     * Stays null when the background image resource is not found; the black background colour then
     * shows behind the row.
     */
    private ImageView background;

    private HighlightButton m_CloseButton;
    private HighlightButton m_LeftToolButton;
    private HighlightButton m_RightToolButton;

    /**
     * Each of these six drawables is built once in loadToolButtonBitmaps and then handed to a tool
     * button as its background by onStateChanged or deltaGogoActivePanoramaButton. A drawable
     * stays null if loading stopped before reaching it.
     */
    private StateListDrawable m_AircraftModeButtonStateListDrawable;
    private StateListDrawable m_CitySearchButtonStateListDrawable;
    private StateListDrawable m_HudButtonStateListDrawable;
    private StateListDrawable m_ReorientGlobeButtonStateListDrawable;
    private StateListDrawable m_RoamModeButtonStateListDrawable;
    private StateListDrawable m_WindowSeatButtonStateListDrawable;

    /**
     * Taken from the "CloseButtonWidth" box in the stylesheet and used as the fixed LayoutParams
     * width, which Android reads as pixels.
     */
    private int m_nCloseButtonWidth;

    /**
     * Taken from the "ToolButtonWidth" box; both tool buttons share this fixed width.
     */
    private int m_nToolButtonWidth;

    /**
     * Taken from the "SeparatorWidth" box; all three separators use it.
     */
    private int m_nSeparatorWidth;

    private Context m_Context = null;
    private LinearLayout m_LinearLayout;
    /**
     * Static, so each bar that is constructed replaces the parser that every other reader of this
     * field sees.
     */
    public static CssParser m_CssParser;
    /**
     * Holds the TickerView made in createTicker and stays null until then. The ticker lifecycle
     * methods at the end of the class check for that null.
     */
    private TickerViewInterface m_Ticker;

    /**
     * Is true only once the constructor has passed every setup step and registered the bar.
     */
    private boolean bInitSuccess = true;

    /**
     * Lists the possible highlight positions, with ids that follow the buttons' left-to-right
     * order; -1 means no button is highlighted.
     */
    private enum DeltaGogoMenuBarTabNavState {
        NoHighlight(-1),
        CloseButton(0),
        LeftToolButton(1),
        RightToolButton(2);

        private int id;

        DeltaGogoMenuBarTabNavState(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Holds the stylesheet's "MenuBarHeight" box and stays null until createCssParser reaches that
     * step. getEntryRectangle returns it, and getExitPoint uses its center.
     */
    private Rectangle m_TabNavRect = null;
    /**
     * m_TabNavState is the button shown as highlighted right now. m_PrevTabNavState remembers
     * where to return when the bar is re-entered with KeyMap.Function.None.
     */
    private DeltaGogoMenuBarTabNavState m_TabNavState = DeltaGogoMenuBarTabNavState.NoHighlight;
    private DeltaGogoMenuBarTabNavState m_PrevTabNavState = DeltaGogoMenuBarTabNavState.NoHighlight;

    public DeltaGogoMenuBar(Context context)
    {
        super(context);

        m_Context = context;

        // The black colour shows through wherever no background image is drawn.
        setBackgroundColor(Color.BLACK);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);

        // Cleared before the setup steps, so any early return below leaves the bar flagged as not
        // initialised.
        bInitSuccess = false;

        // The stylesheet has to be parsed first, because createInterfaceElements sizes its views
        // with the widths it reads.
        if (!createCssParser()) return;

        if (!createInterfaceElements()) return;

        // Registration happens only after the buttons exist. Navigation and scene callbacks go
        // straight to updateTabNavHighlight and onStateChanged, which call methods on the buttons
        // without checking for null.
        TabNavManager.addHandler(this);

        StateEngine.registerListener(this);

        bInitSuccess = true;

    }

    /**
     * Loads the language-specific stylesheet when present, else the default one, takes the bar's
     * box for tab navigation, and reads three required widths. Returns false if the file cannot be
     * parsed or any width is absent; widths read before the failure stay set.
     */
    public boolean createCssParser()
    {
        // The resolution string picks the asset folder. For a two-letter code such as "fr", the
        // method looks for delta_gogo_menu_bar_fr.css and falls back to delta_gogo_menu_bar.css
        // when that file is missing.
        String resolution = MainInitializer.getResolutionString();
        // get the 2 letter format for language string for the css file name
        String language2L = LanguageUtilities.getLanguageTwoLett();
        // check for a language specific css file, fall back to the default one
        String cssFilePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + resolution + "/style/delta_gogo_menu_bar_" + language2L + ".css";
        if (!(new File(cssFilePath).exists())) {
            cssFilePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + resolution + "/style/delta_gogo_menu_bar.css";
        }
        m_CssParser = Utilities.parseCSSFile(m_Context, cssFilePath, language2L, true);
        if (m_CssParser == null) {
            Log.e(TAG, "Failed to load parser with %s", cssFilePath);
            return false;
        }

        // The bar's own box, the one MainApp sizes it by, is where tab navigation enters and
        // leaves it.
        m_TabNavRect = m_CssParser.getBoxInfo(language2L, "MenuBarHeight");

        Rectangle widthRec = m_CssParser.getBoxInfo(language2L, "CloseButtonWidth");
        if (widthRec == null) {
            Log.e(TAG, "DeltaGogoMenuBar.createCssparser() - No attribute \"CloseButtonWidth\" found in CSS file");
            return false;
        }
        // Only the width of this box is used; its position is ignored.
        m_nCloseButtonWidth = widthRec.getWidth();

        widthRec = m_CssParser.getBoxInfo(language2L, "ToolButtonWidth");
        if (widthRec == null) {
            Log.e(TAG, "DeltaGogoMenuBar.createCssparser() - No attribute \"ToolButtonWidth\" found in CSS file");
            return false;
        }
        m_nToolButtonWidth = widthRec.getWidth();

        widthRec = m_CssParser.getBoxInfo(language2L, "SeparatorWidth");
        if (widthRec == null) {
            Log.e(TAG, "DeltaGogoMenuBar.createCssparser() - No attribute \"SeparatorWidth\" found in CSS file");
            return false;
        }
        m_nSeparatorWidth = widthRec.getWidth();

        return true;
    }

    private boolean createInterfaceElements()
    {
        // The background image is optional. A null resource path skips the image without failing
        // construction.
        String backgroundFile = NativeInterface.getResource("/asxic/" + MainApp.getResolutionString() + "/images/delta_gogo_menu_bar/background.png", true);
        if (backgroundFile != null) {
            background = new ImageView(m_Context);
            background.setImageURI(Uri.parse(backgroundFile));
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image fills the bar and is added before the button row, so a RelativeLayout,
            // which draws children in the order they were added, paints the row on top of it.
            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(background, backgroundParams);
        }

        // The tool-button drawables must load before the row is built. Either step failing stops
        // construction, and the bar is then left unregistered.
        if(!loadToolButtonBitmaps()) return false;

        if(!createAndPopulateLinearLayout()) return false;

        return true;
    }

    /**
     * For each of the six tool kinds, resolves a default, a highlighted and a selected image path
     * and builds one StateListDrawable from them. The first kind with any path missing makes the
     * method return false; the drawables built before it stay assigned and the rest stay null.
     */
    private boolean loadToolButtonBitmaps()
    {
        String imagesPath = "/asxic/" + MainInitializer.getResolutionString() + "/images/delta_gogo_menu_bar/";

        String buttonAircraftModeDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_aircraft_mode_default.png", true);
        String buttonAircraftModeHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_aircraft_mode_highlighted.png", true);
        String buttonAircraftModeSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_aircraft_mode_selected.png", true);

        if (buttonAircraftModeDefaultImagePath == null || buttonAircraftModeHighlightedImagePath == null || buttonAircraftModeSelectedImagePath == null) return false;

        // The custom highlighted state is switched by setHighlighted and refreshDrawableState in
        // updateTabNavHighlight.
        int highlightedResourceID = R.attr.state_highlighted;
        int toggledResourceID = R.attr.state_toggled;

        // This BitmapDrawable constructor decodes the image file at the given path.
        BitmapDrawable highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonAircraftModeHighlightedImagePath);
        BitmapDrawable defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonAircraftModeDefaultImagePath);
        BitmapDrawable toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonAircraftModeSelectedImagePath);

        m_AircraftModeButtonStateListDrawable = new StateListDrawable();
        // A StateListDrawable picks the first entry, in the order added, whose state set matches;
        // a negative id means that state must be absent. Pressed always shows the selected image.
        // When the button is not pressed, it shows the highlighted image if highlighted and the
        // default image otherwise. For example, highlighted and not pressed fails the first two
        // entries, which need pressed, and matches the third.
        m_AircraftModeButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_AircraftModeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_AircraftModeButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_AircraftModeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        String buttonCitySearchDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_city_search_default.png", true);
        String buttonCitySearchHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_city_search_highlighted.png", true);
        String buttonCitySearchSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_city_search_selected.png", true);

        if (buttonCitySearchDefaultImagePath == null || buttonCitySearchHighlightedImagePath == null || buttonCitySearchSelectedImagePath == null) return false;

        highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonCitySearchHighlightedImagePath);
        defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonCitySearchDefaultImagePath);
        toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonCitySearchSelectedImagePath);

        m_CitySearchButtonStateListDrawable = new StateListDrawable();
        m_CitySearchButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_CitySearchButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_CitySearchButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_CitySearchButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        String buttonHudDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_hud_default.png", true);
        String buttonHudHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_hud_highlighted.png", true);
        String buttonHudSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_hud_selected.png", true);

        if (buttonHudDefaultImagePath == null || buttonHudHighlightedImagePath == null || buttonHudSelectedImagePath == null) return false;

        highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonHudHighlightedImagePath);
        defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonHudDefaultImagePath);
        toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonHudSelectedImagePath);

        m_HudButtonStateListDrawable = new StateListDrawable();
        m_HudButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_HudButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_HudButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_HudButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        String buttonReorientGlobeDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_reorient_globe_default.png", true);
        String buttonReorientGlobeHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_reorient_globe_highlighted.png", true);
        String buttonReorientGlobeSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_reorient_globe_selected.png", true);

        if (buttonReorientGlobeDefaultImagePath == null || buttonReorientGlobeHighlightedImagePath == null || buttonReorientGlobeSelectedImagePath == null) return false;

        highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonReorientGlobeHighlightedImagePath);
        defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonReorientGlobeDefaultImagePath);
        toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonReorientGlobeSelectedImagePath);

        m_ReorientGlobeButtonStateListDrawable = new StateListDrawable();
        m_ReorientGlobeButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_ReorientGlobeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_ReorientGlobeButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_ReorientGlobeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        String buttonRoamModeDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_roam_mode_default.png", true);
        String buttonRoamModeHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_roam_mode_highlighted.png", true);
        String buttonRoamModeSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_roam_mode_selected.png", true);

        if (buttonRoamModeDefaultImagePath == null || buttonRoamModeHighlightedImagePath == null || buttonRoamModeSelectedImagePath == null) return false;

        highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonRoamModeHighlightedImagePath);
        defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonRoamModeDefaultImagePath);
        toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonRoamModeSelectedImagePath);

        m_RoamModeButtonStateListDrawable = new StateListDrawable();
        m_RoamModeButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_RoamModeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_RoamModeButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_RoamModeButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        String buttonWindowSeatDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_window_seat_default.png", true);
        String buttonWindowSeatHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_window_seat_highlighted.png", true);
        String buttonWindowSeatSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_window_seat_selected.png", true);

        if (buttonWindowSeatDefaultImagePath == null || buttonWindowSeatHighlightedImagePath == null || buttonWindowSeatSelectedImagePath == null) return false;

        highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonWindowSeatHighlightedImagePath);
        defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonWindowSeatDefaultImagePath);
        toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonWindowSeatSelectedImagePath);

        m_WindowSeatButtonStateListDrawable = new StateListDrawable();
        m_WindowSeatButtonStateListDrawable.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_WindowSeatButtonStateListDrawable.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        m_WindowSeatButtonStateListDrawable.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        m_WindowSeatButtonStateListDrawable.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        return true;
    }

    private boolean createAndPopulateLinearLayout()
    {
        // Uses the same asset folder as loadToolButtonBitmaps.
        String imagesPath = "/asxic/" + MainInitializer.getResolutionString() + "/images/delta_gogo_menu_bar/";

        String separatorImagePath = NativeInterface.getResource(imagesPath + "separator.png", true);

        // Children are added left to right: close button, separator, ticker, separator, left tool
        // button, separator, right tool button.
        m_LinearLayout = new LinearLayout(m_Context);
        m_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        String buttonCloseDefaultImagePath = NativeInterface.getResource(imagesPath + "btn_close_default.png", true);
        String buttonCloseHighlightedImagePath = NativeInterface.getResource(imagesPath + "btn_close_highlighted.png", true);
        String buttonCloseSelectedImagePath = NativeInterface.getResource(imagesPath + "btn_close_selected.png", true);

        // All three close-button images are required; if any is missing, the bar gets no row at
        // all.
        if (buttonCloseDefaultImagePath == null || buttonCloseHighlightedImagePath == null || buttonCloseSelectedImagePath == null) return false;

        m_CloseButton = new HighlightButton(m_Context);

        StateListDrawable drawableStateList = new StateListDrawable();

        int highlightedResourceID = R.attr.state_highlighted;
        int toggledResourceID = R.attr.state_toggled;

        BitmapDrawable highlightedDrawable = new BitmapDrawable(m_Context.getResources(), buttonCloseHighlightedImagePath);
        BitmapDrawable defaultDrawable = new BitmapDrawable(m_Context.getResources(), buttonCloseDefaultImagePath);
        BitmapDrawable toggledDrawable = new BitmapDrawable(m_Context.getResources(), buttonCloseSelectedImagePath);

        // Uses the same pressed and highlighted mapping as the tool-button drawables.
        drawableStateList.addState(new int[] { highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        drawableStateList.addState(new int[] { -highlightedResourceID, android.R.attr.state_pressed }, toggledDrawable);
        drawableStateList.addState(new int[] { highlightedResourceID, -android.R.attr.state_pressed }, highlightedDrawable);
        drawableStateList.addState(new int[] { -highlightedResourceID, -android.R.attr.state_pressed }, defaultDrawable);

        m_CloseButton.setBackgroundDrawable(drawableStateList);

        // Weight 0 keeps this view at its stylesheet width; only the ticker has weight and takes
        // the leftover space. For example, in a bar 1280 wide with a close button of 100, three
        // separators of 4 and two tool buttons of 80, the ticker gets 1280 - 100 - 12 - 160 =
        // 1008.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(m_nCloseButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(m_CloseButton, layoutParams);

        if (null != m_CloseButton) {
            m_CloseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // This is the only button listener set once and never replaced. Tab navigation
                    // reaches it through performClick in tabNavInputEnter.
                    StateChangeListener.Scenes scene = StateEngine.getCurrentScene();

                    if (scene == StateChangeListener.Scenes.Video) // Ignore the exit button while on the video scene
                        return;

                    // Hides the navigation highlight and reports the touch to StateEngine before
                    // asking the app to exit.
                    TabNavManager.hideTabNavHighlight();

                    StateEngine.onTouch(true);
                    Log.d(TAG, "Delta Gogo Exit Button pressed - EXIT APP REQUESTED");
                    MainApp.ExitApp();
                }
            });
        }

        // A view can have only one parent, so each separator needs its own ImageView, even though
        // all three show the same image file.
        ImageView separatorBackgroundView = new ImageView(m_Context);

        separatorBackgroundView.setImageURI(Uri.parse(separatorImagePath));
        separatorBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        layoutParams = new LinearLayout.LayoutParams(m_nSeparatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(separatorBackgroundView, layoutParams);

        // The ticker sits between the first two separators, so it ends up between the close button
        // and the tool buttons.
        if (!createTicker()) return false;

        separatorBackgroundView = new ImageView(m_Context);

        separatorBackgroundView.setImageURI(Uri.parse(separatorImagePath));
        separatorBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        layoutParams = new LinearLayout.LayoutParams(m_nSeparatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(separatorBackgroundView, layoutParams);

        // INVISIBLE, unlike GONE, keeps the button's width in the row. Showing or hiding a tool
        // later therefore never resizes the ticker.
        m_LeftToolButton = new HighlightButton(m_Context);
        m_LeftToolButton.setVisibility(View.INVISIBLE);

        layoutParams = new LinearLayout.LayoutParams(m_nToolButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(m_LeftToolButton, layoutParams);

        if (null != m_LeftToolButton) {
            // This listener does nothing until onStateChanged installs a scene-specific one, so
            // Enter on this button has no effect at first.
            m_LeftToolButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }

        separatorBackgroundView = new ImageView(m_Context);

        separatorBackgroundView.setImageURI(Uri.parse(separatorImagePath));
        separatorBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        layoutParams = new LinearLayout.LayoutParams(m_nSeparatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(separatorBackgroundView, layoutParams);

        m_RightToolButton = new HighlightButton(m_Context);
        m_RightToolButton.setVisibility(View.INVISIBLE);

        layoutParams = new LinearLayout.LayoutParams(m_nToolButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        m_LinearLayout.addView(m_RightToolButton, layoutParams);

        if (null != m_RightToolButton) {
            m_RightToolButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }

        // The row fills the whole bar and is added after the background image, so it is drawn
        // above it.
        LayoutParams backgroundViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(m_LinearLayout, backgroundViewParams);

        return true;
    }

    private boolean createTicker()
    {
        // In a horizontal LinearLayout, MATCH_PARENT together with weight 1 leaves the ticker
        // whatever width the fixed-width children do not use.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        // The TickerView is both the view added to the row and the TickerViewInterface stored in
        // m_Ticker; the cast below relies on that.
        m_Ticker = new TickerView(m_Context);

        m_LinearLayout.addView((TickerView) m_Ticker, layoutParams);

        // Animation follows the hardware capability flag, and init runs only for a valid
        // configuration. The ticker is started in either case.
        m_Ticker.setAnimationEnabled(MainApp.getInitCfg().getHardwareCapability().isJavaAnimation());
        if (MainApp.getInitCfg().isConfigValid()) {
            m_Ticker.init();
        }

        m_Ticker.start();

        // Returns true on every path, so the caller's check passes whenever this method completes
        // without throwing.
        return true;
    }

    @Override
    public TabNavType getType()
    {
        return TabNavType.DeltaGogoMenuBar;
    }

    @Override
    public TabNavType onButtonPressed(KeyMap.Function func, boolean onKeyDown)
    {
        // Returning getType() keeps the key focus on the bar. The direction methods return
        // TabNavType.Auto when the highlight leaves an end of the bar.
        TabNavType upComingHandlerType = getType();

        switch (func) {
            case Left:
                upComingHandlerType = tabNavInputLeft(onKeyDown);
                break;
            case Right:
                upComingHandlerType = tabNavInputRight(onKeyDown);
                break;
            case Up:
                upComingHandlerType = tabNavInputUp(onKeyDown);
                break;
            case Down:
                upComingHandlerType = tabNavInputDown(onKeyDown);
                break;
            case Enter:
                upComingHandlerType = tabNavInputEnter(onKeyDown);
                break;
            default:
                break;
        }

        // Repaints after every key, even ones that changed nothing. After a hand-off with Auto,
        // m_TabNavState is unchanged, so the highlight stays until activate(false) clears it.
        updateTabNavHighlight();

        return upComingHandlerType;
    }

    @Override
    public void activate(boolean enable, KeyMap.Function func, Point focus)
    {
        // For example, entering with Left from a neighbouring area always lands on the right tool
        // button, and the remembered position is cleared.
        if (enable) {
            switch (func) {
                case Down:
                case Left:
                case Right:
                case Up:
                    // coming from any direction, go to the right tool button
                    m_TabNavState = DeltaGogoMenuBarTabNavState.RightToolButton;
                    m_PrevTabNavState = DeltaGogoMenuBarTabNavState.NoHighlight;
                    break;
                case None:
                    // coming from somewhere else, return to last selection or the right tool button
                    if (m_PrevTabNavState == DeltaGogoMenuBarTabNavState.NoHighlight) {
                        m_TabNavState = DeltaGogoMenuBarTabNavState.RightToolButton;
                    } else {
                        m_TabNavState = m_PrevTabNavState;
                    }
                    m_PrevTabNavState = DeltaGogoMenuBarTabNavState.NoHighlight;
                    break;
                case Enter:
                    // Enter is ignored
                    break;
                default:
                    break;
            }
        } else {
            // deactivated, save the state for later.
            m_PrevTabNavState = m_TabNavState;
            m_TabNavState = DeltaGogoMenuBarTabNavState.NoHighlight;
        }

        updateTabNavHighlight();
    }

    public TabNavType tabNavInputUp(boolean onKeyDown)
    {
        TabNavType upComingHandlerType = getType();
        // On MPU hardware the method acts on key-down. Elsewhere the flag is inverted, so it acts
        // on key-up instead. For example, on non-MPU hardware a key-down event arrives with
        // onKeyDown true, which flips to false, and the method returns without moving the
        // highlight.
        boolean disableKeypressImmediateResponse = !HardwareCapabilities.isMPU();

        if (disableKeypressImmediateResponse) {
            onKeyDown = !onKeyDown;
        }

        if (!onKeyDown) {
            return upComingHandlerType;
        }

        // Up leaves the bar from any highlighted button, remembering that button for re-entry with
        // None. With no highlight, focus stays on the bar.
        switch (m_TabNavState) {
            case CloseButton:
            case LeftToolButton:
            case RightToolButton:
                upComingHandlerType = TabNavType.Auto;
                m_PrevTabNavState = m_TabNavState;
                break;
            case NoHighlight:
            default:
                break;
        }

        return upComingHandlerType;
    }

    public TabNavType tabNavInputDown(boolean onKeyDown)
    {
        TabNavType upComingHandlerType = getType();
        boolean disableKeypressImmediateResponse = !HardwareCapabilities.isMPU();

        if (disableKeypressImmediateResponse) {
            onKeyDown = !onKeyDown;
        }

        if (!onKeyDown) {
            return upComingHandlerType;
        }

        // Down behaves like Up: it leaves the bar from any button and remembers the one it left.
        switch (m_TabNavState) {
            case CloseButton:
            case LeftToolButton:
            case RightToolButton:
                upComingHandlerType = TabNavType.Auto;
                m_PrevTabNavState = m_TabNavState;
                break;
            case NoHighlight:
            default:
                break;
        }

        return upComingHandlerType;
    }

    public TabNavType tabNavInputLeft(boolean onKeyDown)
    {
        TabNavType upComingHandlerType = getType();
        boolean disableKeypressImmediateResponse = !HardwareCapabilities.isMPU();

        if (disableKeypressImmediateResponse) {
            onKeyDown = !onKeyDown;
        }

        if (!onKeyDown) {
            return upComingHandlerType;
        }

        // Moves one step left. From the close button, the left end of the row, it hands focus away
        // and remembers the close button.
        switch (m_TabNavState) {
            case CloseButton:
                upComingHandlerType = TabNavType.Auto;
                m_PrevTabNavState = m_TabNavState;
                break;
            case LeftToolButton:
                m_TabNavState = DeltaGogoMenuBarTabNavState.CloseButton;
                break;
            case RightToolButton:
                m_TabNavState = DeltaGogoMenuBarTabNavState.LeftToolButton;
                break;
            case NoHighlight:
            default:
                break;
        }

        return upComingHandlerType;
    }

    public TabNavType tabNavInputRight(boolean onKeyDown)
    {
        TabNavType upComingHandlerType = getType();
        boolean disableKeypressImmediateResponse = !HardwareCapabilities.isMPU();

        if (disableKeypressImmediateResponse) {
            onKeyDown = !onKeyDown;
        }

        if (!onKeyDown) {
            return upComingHandlerType;
        }

        // Moves one step right. For example, three presses from the close button go Close, then
        // Left, then Right, and the third returns Auto, leaving from the right tool button.
        switch (m_TabNavState) {
            case CloseButton:
                m_TabNavState = DeltaGogoMenuBarTabNavState.LeftToolButton;
                break;
            case LeftToolButton:
                m_TabNavState = DeltaGogoMenuBarTabNavState.RightToolButton;
                break;
            case RightToolButton:
                upComingHandlerType = TabNavType.Auto;
                m_PrevTabNavState = m_TabNavState;
                break;
            case NoHighlight:
            default:
                break;
        }

        return upComingHandlerType;
    }

    /**
     * Runs whatever listener the highlighted button has at that moment. Scene changes and panorama
     * updates swap those listeners, so the action depends on the current scene. Like the
     * direction keys, it acts on only one of the key-down and key-up events.
     */
    public TabNavType tabNavInputEnter(boolean onKeyDown)
    {
        TabNavType upComingHandlerType = getType();
        boolean disableKeypressImmediateResponse = !HardwareCapabilities.isMPU();

        if (disableKeypressImmediateResponse) {
            onKeyDown = !onKeyDown;
        }

        if (!onKeyDown) {
            return upComingHandlerType;
        }

        // performClick runs whichever listener is attached at that moment, including the empty
        // ones onStateChanged installs.
        switch (m_TabNavState) {
            case CloseButton:
                if (m_CloseButton != null) {
                    m_CloseButton.performClick();
                }
                break;
            case LeftToolButton:
                if (m_LeftToolButton != null) {
                    m_LeftToolButton.performClick();
                }
                break;
            case RightToolButton:
                if (m_RightToolButton != null) {
                    m_RightToolButton.performClick();
                }
                break;
            case NoHighlight:
            default:
                break;
        }
        return upComingHandlerType;
    }

    @Override
    public Rectangle getEntryRectangle()
    {
        return m_TabNavRect;
    }

    // Update the highlights of the close and tool buttons
    private void updateTabNavHighlight()
    {

        // Clears all three flags first, so at most one button ends up highlighted, or none when
        // the state is NoHighlight.
        m_CloseButton.setHighlighted(false);
        m_LeftToolButton.setHighlighted(false);
        m_RightToolButton.setHighlighted(false);

        switch (m_TabNavState) {
            case CloseButton:
                m_CloseButton.setHighlighted(true);
                break;
            case LeftToolButton:
                m_LeftToolButton.setHighlighted(true);
                break;
            case RightToolButton:
                m_RightToolButton.setHighlighted(true);
                break;
            case NoHighlight:
            default:
                break;
        }

        // Makes each StateListDrawable evaluate the new highlighted flag and switch its image.
        m_CloseButton.refreshDrawableState();
        m_LeftToolButton.refreshDrawableState();
        m_RightToolButton.refreshDrawableState();
    }

    @Override
    public Point getExitPoint()
    {
        // Returns the center of the stylesheet's "MenuBarHeight" box.
        return getEntryRectangle().Center();
    }

    public TickerViewInterface getTickerViewInterface()
    {
        return m_Ticker;
    }

    @Override
    public void onStateChanged(ApplicationState state, int changes)
    {
        // Reacts only when the scene bit is set in changes; changes that lack that bit are
        // ignored.
        if ((changes & ChangeTypes.Scene.getValue()) == ChangeTypes.Scene.getValue()) {

            // Both tool buttons are first reset to hidden with empty listeners. A scene that the
            // switch below does not configure, or any non-interactive view mode, therefore leaves
            // them hidden, and Enter on them does nothing.
            m_RightToolButton.setVisibility(View.INVISIBLE);
            m_RightToolButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });

            m_LeftToolButton.setVisibility(View.INVISIBLE);
            m_LeftToolButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });

            // Tools are configured only in the Interactive view mode.
            if (state.getViewMode() == ViewModes.Interactive) {

                switch (state.getCurrentScene()) {
                    // Sets the reorient image and the globe-reset action but leaves the button
                    // hidden. enableTimezoneRecenterButton later shows or hides it without
                    // changing that action.
                    case TimeZoneGlobe:
                        m_RightToolButton.setBackgroundDrawable(m_ReorientGlobeButtonStateListDrawable);
                        m_RightToolButton.setVisibility(View.INVISIBLE);
                        m_RightToolButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                NativeInterface.resetTimezoneGlobe();
                            }
                        });
                        break;

                    // In these five scenes, the right button gets the roam-mode image and the left
                    // button the city-search image. Each button forwards its own fixed code to
                    // TapContextNotifier.
                    case TotalRoute:
                    case MidFlight:
                    case Overhead:
                    case RLI:
                    case FlightPreview:
                        m_RightToolButton.setBackgroundDrawable(m_RoamModeButtonStateListDrawable);
                        m_RightToolButton.setVisibility(View.VISIBLE);
                        m_RightToolButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                TapContextNotifier.tapContextReceived(0, 0, 9, null);
                            }
                        });
                        m_LeftToolButton.setBackgroundDrawable(m_CitySearchButtonStateListDrawable);
                        m_LeftToolButton.setVisibility(View.VISIBLE);
                        m_LeftToolButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                TapContextNotifier.tapContextReceived(0, 0, 5, null);
                            }
                        });
                        break;

                    // Roaming gets the same city-search left button, but its right button shows
                    // the aircraft-mode image and sends a different code.
                    case Roaming:
                        m_RightToolButton.setBackgroundDrawable(m_AircraftModeButtonStateListDrawable);
                        m_RightToolButton.setVisibility(View.VISIBLE);
                        m_RightToolButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                TapContextNotifier.tapContextReceived(0, 0, 8, null);
                            }
                        });
                        m_LeftToolButton.setBackgroundDrawable(m_CitySearchButtonStateListDrawable);
                        m_LeftToolButton.setVisibility(View.VISIBLE);
                        m_LeftToolButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                TapContextNotifier.tapContextReceived(0, 0, 5, null);
                            }
                        });
                        break;

                    // Scenes not listed here, Panorama among them, keep both buttons hidden. In
                    // Panorama, deltaGogoActivePanoramaButton then sets the right button.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Restarts the ticker when one exists; onPause stops it.
     */
    public void onResume()
    {
        if (null != m_Ticker) {
            m_Ticker.start();
        }
    }

    public void onPause()
    {
        if (null != m_Ticker) {
            m_Ticker.stop();
        }
    }

    /**
     * Passes the new state to the ticker when one exists.
     */
    public void changeTickerState(TickerState state)
    {
        if (null != m_Ticker) {
            m_Ticker.changeTickerState(state);
        }
    }

    /**
     * Changes only visibility; the image and listener stay as onStateChanged last set them. In the
     * TimeZoneGlobe scene, that is the reorient image with the globe-reset action.
     */
    public void enableTimezoneRecenterButton(boolean enabled)
    {
        m_RightToolButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing outside the Panorama scene. ButtonID 0 hides the right button and clears its
     * action, while 1 and 5 install the image and native call shown below. Any other value leaves
     * the right button unchanged, and the left button is never touched here, so it stays hidden
     * from the scene change.
     */
    public void deltaGogoActivePanoramaButton(int ButtonID)
    {
        if (StateEngine.getCurrentScene() != StateChangeListener.Scenes.Panorama)
            return;

        switch (ButtonID) {

            case 0: // none
                m_RightToolButton.setVisibility(View.INVISIBLE);
                m_RightToolButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });
                break;

            case 1: // hud
                m_RightToolButton.setBackgroundDrawable(m_HudButtonStateListDrawable);
                m_RightToolButton.setVisibility(View.VISIBLE);
                m_RightToolButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NativeInterface.activatePanoramaHud();
                    }
                });
                break;

            case 5: // window seat
                m_RightToolButton.setBackgroundDrawable(m_WindowSeatButtonStateListDrawable);
                m_RightToolButton.setVisibility(View.VISIBLE);
                m_RightToolButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NativeInterface.activatePanoramaWindowSeat();
                    }
                });
                break;

            case 2:
            case 3:
            case 4:
            case 6:
            default:
                break;

        }
    }

}
