/*
 * Builds a full-screen settings panel with a heading, a vertical column of radio-style tabs and up
 * to four content pages: diagnostics, flight data, waypoints and flight demo. Each page is created
 * the first time its tab is chosen. Geometry and fonts come from a CSS source: a language-specific
 * file, then a generic file, then a built-in string picked by screen aspect. Those values are
 * written for a 1920x1080 reference screen and scaled to the real display before use. A tab click
 * goes through switchCurrentScene, which slides and fades the old page out and the new one in, and
 * disables the tabs until both animations finish. The click handler then resumes the chosen page
 * and pauses the others. Visibility changes of this layout pause or resume only the page of the
 * current scene.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

/**
 * Acts as a PerspectiveItem, so a host can drive it through start, refresh and getSceneType. Most
 * of the other PerspectiveItem callbacks are left empty here.
 */
public class HiddenSettingsLayout extends RelativeLayout implements PerspectiveItem {
    public static boolean m_bContentPresent = false;

    /**
     * Static, so every instance shares one parser, and each new instance replaces it in
     * createCssParser. The static scaling helpers below do not depend on it.
     */
    public static CssParser m_CssParser = null;

    /**
     * Each page stays null until its tab is first selected, because the load methods create pages
     * on demand. Any code that touches a page must therefore null-check it unless a switch to that
     * page has already run.
     */
    private DiagnosticsLayout m_DiagnosticsPage;
    private FlightDataLayout m_FlightDataPage;
    private WaypointsLayout m_WaypointsPage;
    private FlightDemoLayout m_FlightDemoPage;
    private TextView m_Heading;
    private RadioGroup m_ButtonGroup;
    /**
     * A tab button stays null when its show flag was cleared in the constructor. That is why
     * enableButtons, switchCurrentScene and addRootListeners all test the buttons for null.
     */
    private RadioButton m_DiagnosticsButton;
    private RadioButton m_FlightDataButton;
    private RadioButton m_WaypointsButton;
    private RadioButton m_FlightDemoButton;

    private Context m_Context;
    /**
     * Starts at None, so the constructor's first switch never matches the current scene and has no
     * outgoing page to animate.
     */
    private Scenes m_CurrentScene = Scenes.None;
    /**
     * Only the widths of these two rectangles are used, as the horizontal slide distances for the
     * outgoing and incoming page, already scaled to the display.
     */
    private Rectangle m_PageInAnimationRect;
    private Rectangle m_PageOutAnimationRect;

    /**
     * All four flags start true and are cleared by hardware checks in the constructor before
     * createRootViews reads them to decide which tabs to build.
     */
    private boolean m_bShowFlightDemoButton = true;
    private boolean m_bShowDiagnosticsButton = true;
    private boolean m_bShowFlightDataButton = true;
    private boolean m_bShowWaypointsButton = true;
    private String m_strLanguage;
    /**
     * Resolution string, with "/phone" appended on phones, used as a path segment for both the CSS
     * folder and the image folder.
     */
    private String m_strResolution;
    private String m_strImagePath;

    /**
     * Slots are indexed by visible position (Button1 to Button4), not by tab identity. So the
     * first visible tab always takes the Button1 geometry, whichever tab it is.
     */
    private Rectangle[] m_ButtonRectArray = new Rectangle[4];
    private FontRecordInfo[] m_ButtonFontArray = new FontRecordInfo[4];

    private static final String TAG = "Hidden Settings";
    /**
     * Selects the animated transition in switchCurrentScene. When false, pages are swapped
     * instantly by visibility.
     */
    private boolean m_bAnimationEnabled = true;

    /**
     * Both fields are set for the length of a transition and cleared by the animation listeners.
     * When both are null, no transition is running and the tabs may be re-enabled.
     */
    private View m_OldSceneView = null;
    private View m_NewSceneView = null;

    /**
     * The steps run in a fixed order. The parser must exist before createRootViews reads boxes and
     * fonts from it. The buttons and animation rectangles must exist before switchCurrentScene
     * checks a tab and animates. Listeners are attached last, after the buttons exist.
     */
    public HiddenSettingsLayout(Context context, Scenes selectedTab) {
        super(context);

        m_Context = context;

        // Only the first matching branch applies. A device that is MPU therefore loses only the
        // Waypoints tab, even if it would also match the PAC check. The Diagnostics and Flight
        // Data tabs are never hidden.
        if (HardwareCapabilities.isMPU()) {
            // on MPU, hide "Waypoints" button
            m_bShowWaypointsButton = false;
        } else if (HardwareCapabilities.isPACDevice()) {
            // on a PAC device, hide flight demo and waypoints buttons
            m_bShowFlightDemoButton = false;
            m_bShowWaypointsButton = false;
        } else if (!MainInitializer.IsStandalone()) {
            // when not standalone, remove waypoints button
            m_bShowWaypointsButton = false;
        }

        m_strLanguage = LanguageUtilities.getLanguageTwoLett();
        m_strResolution = MainInitializer.getResolutionString();
        // For example, a resolution string of "1920x1080" becomes "1920x1080/phone", so phones
        // read CSS and images from a nested phone folder.
        if (HardwareCapabilities.isPhone(context)) {
            m_strResolution += "/phone";
        }

        // Holds the folder for the background and selected-tab images. The trailing slash lets
        // file names be appended directly.
        m_strImagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution + "/images/hidden_settings/";

        createCssParser();
        createRootViews();

        // Because m_CurrentScene is still None, this switch always loads and shows the requested
        // page, checks its tab and plays only the incoming animation. The exception is a requested
        // tab of None, where the switch returns at once.
        switchCurrentScene(selectedTab);

        addRootListeners();

        // On SIU hardware the screen-on flag is left unchanged.
        if (!HardwareCapabilities.isSIU()) {
            // keep the screen on while showing our settings on non-SIU systems.
            setKeepScreenOn(true);
        }
    }

    /**
     * Tries the language-specific stylesheet first and falls back to the generic one when that
     * file does not exist. If the parser still comes back null, it logs the failure and parses a
     * built-in stylesheet instead, so m_CssParser is non-null afterwards.
     */
    public void createCssParser() {
        // Preload parser with default CSS file.
        String strCssFileName = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution + "/style/hidden_settings_" + m_strLanguage + ".css";
        File file = new File(strCssFileName);
        if (!file.exists()) {
            strCssFileName = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution + "/style/hidden_settings.css";
        }

        m_CssParser = Utilities.parseCSSFile(m_Context, strCssFileName, m_strLanguage, true);
        if (m_CssParser == null) {
            Log.e(TAG, "Failed to load parser with %s", strCssFileName);
            m_CssParser = new CssParser();
            // Uses the system display metrics, not MainInitializer's, to choose between the two
            // built-in layouts. For example, 1920x1080 gives 1.777 and picks the 16:9 sheet, while
            // 1024x768 gives 1.333 and picks the 4:3 sheet.
            float fAspect = (float) Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().heightPixels;
            // The threshold is 14/9, exactly midway between 4:3 (12/9) and 16:9 (16/9), so each
            // screen goes to the nearer of the two layouts.
            if (fAspect >= 1.5555556f)
            {
                m_CssParser.Parse(generateCSS_16by9(), m_strLanguage, true, false);
            } else {
                m_CssParser.Parse(generateCSS_4by3(), m_strLanguage, true, false);
            }
        }
    }

    /**
     * Built-in stylesheet for screens nearer 4:3. All pixel values are in 1920x1080 reference
     * units and are scaled later by scaleRectangle and scaleFont. This class reads only the
     * animation widths, HeadingLabel, ButtonTextIndent and Button1 to Button4. The tab rules are
     * 119 tall and start 120 apart (370, 490, 610, 730), which leaves a 1-pixel gap between tabs
     * at reference scale.
     */
    private String generateCSS_4by3() {
        String strFullCss = "";
        strFullCss += "PageOutAnimationWidth {width: 100px;}";
        strFullCss += "PageInAnimationWidth {width: 300px;}";
        strFullCss += "HeadingLabel {font-family: andalewtj, sans-serif; color: #78AFFF; font-size: 100; text-align:left; top:200px; left:100px; width:600px; height:160px;}";
        strFullCss += "ButtonTextIndent {width: 50px;}";
        strFullCss += "Button1 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:370px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button2 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:490px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button3 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:610px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button4 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:730px; left:100px; width:522px; height:119px;}";
        strFullCss += "FlightDemoButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:370px; left:100px; width:522px; height:119px;}";
        strFullCss += "DiagnosticsButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:490px; left:100px; width:522px; height:119px;}";
        strFullCss += "FlightDataButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:610px; left:100px; width:522px; height:119px;}";
        strFullCss += "WaypointsButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:730px; left:100px; width:522px; height:119px;}";
        strFullCss += "DemoRoutesHeadingLabel {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:320px; left:675px; width:600px; height:80px;}";
        strFullCss += "RouteButtonTextIndent {width: 40px;}";
        strFullCss += "FlightDemoRoute1Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:400px; left:675px; width:800px; height:80px;}";
        strFullCss += "FlightDemoRoute2Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:480px; left:675px; width:800px; height:80px;}";
        strFullCss += "FlightDemoRoute3Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:560px; left:675px; width:800px; height:80px;}";
        strFullCss += "FlightDemoSeparator {top:320px; left:1315px; width:4px; height:320px;}";
        strFullCss += "FlightDemoHeading {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:320px; left:1350px; width:500px; height:80px;}";
        strFullCss += "FlightDemoInstructions {font-family: andalewtj, sans-serif; color: #78AFFF; font-size: 32; text-align:left; top:400px; left:1350px; width:500px; height:100px;}";
        strFullCss += "FlightDemoStartButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 40; text-align:left; top:510px; left:1350px; width:500px; height:92px;}";
        strFullCss += "FlightDemoStartButtonPadding {width:40px;}";
        strFullCss += "FlightDemoButtonCornerRadius {width:8px;}";
        strFullCss += "FlightDemoPlayingImage {top:510px; left:1350px; width:500px; height:92px;}";
        strFullCss += "FlightDemoSpeedButton {top:620px; left:1350px; width:150px; height:92px;}";
        strFullCss += "FlightDemoStopButton {top:620px; left:1525px; width:150px; height:92px;}";
        strFullCss += "FlightDemoPauseButton {top:620px; left:1700px; width:150px; height:92px;}";
        strFullCss += "DefaultAircraftHeading {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:670px; left:675px; width:800px; height:80px;}";
        strFullCss += "BusinessJetButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:750px; left:675px; width:400px; height:80px;}";
        strFullCss += "AirTransportButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:830px; left:675px; width:400px; height:80px;}";
        strFullCss += "DefaultAcInfoText {font-family: andalewtj, sans-serif; color: #FFFFAC; font-size: 30; text-align:left; top:750px; left:1200px; width:580px; height:160px;}";
        strFullCss += "FlightDataScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:100px; left:750px; width:1150px; height:880px;}";
        strFullCss += "FlightDataIndent {width:560px;}";
        strFullCss += "FlightDataEnglishMargin {width:180px;}";
        strFullCss += "FlightDataMetricMargin {width:360px;}";
        strFullCss += "DiagnosticsResetButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:700px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsShowCacheHitsButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:980px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsShowFailuresButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:1260px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsClearCacheButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:1540px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:250px; left:750px; width:1150px; height:750px;}";
        strFullCss += "DiagnosticsPadding {width:20px;}";
        strFullCss += "DiagnosticsIndent {width:540px;}";
        strFullCss += "WaypointsScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:100px; left:750px; width:1150px; height:880px;}";
        strFullCss += "WaypointsRowMargins {left:20px; top:10px;}";
        strFullCss += "WaypointsRowRightColumnIndent {width:600px;}";
        strFullCss += "WaypointsRowValueIndent {width:20px;}";
        strFullCss += "WaypointsRowSeparatorMargin {height:15px;}";
        strFullCss += "WaypointsRowSeparatorThickness {height:6px;}";

        return strFullCss;
    }

    /**
     * Built-in stylesheet for screens nearer 16:9, in the same 1920x1080 reference units. Compared
     * with the 4:3 sheet it doubles the tab text indent to 100. It also shifts the flight demo
     * column right and narrows some controls and data indents.
     */
    private String generateCSS_16by9() {
        String strFullCss = "";
        strFullCss += "PageOutAnimationWidth {width: 100px;}";
        strFullCss += "PageInAnimationWidth {width: 300px;}";
        strFullCss += "HeadingLabel {font-family: andalewtj, sans-serif; color: #78AFFF; font-size: 100; text-align:left; top:200px; left:100px; width:600px; height:160px;}";
        strFullCss += "ButtonTextIndent {width: 100px;}";
        strFullCss += "Button1 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:370px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button2 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:490px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button3 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:610px; left:100px; width:522px; height:119px;}";
        strFullCss += "Button4 {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:730px; left:100px; width:522px; height:119px;}";
        strFullCss += "FlightDemoButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:370px; left:100px; width:522px; height:119px;}";
        strFullCss += "DiagnosticsButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:490px; left:100px; width:522px; height:119px;}";
        strFullCss += "FlightDataButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:610px; left:100px; width:522px; height:119px;}";
        strFullCss += "WaypointsButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 60; text-align:left; top:730px; left:100px; width:522px; height:119px;}";
        strFullCss += "DemoRoutesHeadingLabel {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:320px; left:700px; width:600px; height:80px;}";
        strFullCss += "RouteButtonTextIndent {width: 40px;}";
        strFullCss += "FlightDemoRoute1Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:400px; left:700px; width:800px; height:80px;}";
        strFullCss += "FlightDemoRoute2Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:480px; left:700px; width:800px; height:80px;}";
        strFullCss += "FlightDemoRoute3Button {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:560px; left:700px; width:800px; height:80px;}";
        strFullCss += "FlightDemoSeparator {top:320px; left:1360px; width:1px; height:320px;}";
        strFullCss += "FlightDemoHeading {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:320px; left:1400px; width:500px; height:80px;}";
        strFullCss += "FlightDemoInstructions {font-family: andalewtj, sans-serif; color: #78AFFF; font-size: 32; text-align:left; top:400px; left:1400px; width:500px; height:100px;}";
        strFullCss += "FlightDemoStartButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 40; text-align:left; top:510px; left:1400px; width:392px; height:92px;}";
        strFullCss += "FlightDemoStartButtonPadding {width:40px;}";
        strFullCss += "FlightDemoButtonCornerRadius {width:8px;}";
        strFullCss += "FlightDemoPlayingImage {top:510px; left:1400px; width:388px; height:88px;}";
        strFullCss += "FlightDemoSpeedButton {top:620px; left:1430px; width:132px; height:92px;}";
        strFullCss += "FlightDemoStopButton {top:620px; left:1570px; width:92px; height:92px;}";
        strFullCss += "FlightDemoPauseButton {top:620px; left:1670px; width:92px; height:92px;}";
        strFullCss += "DefaultAircraftHeading {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:670px; left:700px; width:800px; height:80px;}";
        strFullCss += "BusinessJetButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:750px; left:700px; width:400px; height:80px;}";
        strFullCss += "AirTransportButton {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 40; text-align:left; top:830px; left:700px; width:400px; height:80px;}";
        strFullCss += "DefaultAcInfoText {font-family: andalewtj, sans-serif; color: #FFFFAC; font-size: 30; text-align:left; top:750px; left:1200px; width:580px; height:160px;}";
        strFullCss += "FlightDataScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:100px; left:750px; width:1150px; height:880px;}";
        strFullCss += "FlightDataIndent {width:500px;}";
        strFullCss += "FlightDataEnglishMargin {width:140px;}";
        strFullCss += "FlightDataMetricMargin {width:280px;}";
        strFullCss += "DiagnosticsResetButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:700px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsShowCacheHitsButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:980px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsShowFailuresButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:1260px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsClearCacheButton {font-family: andalewtj, sans-serif; color: #181818; font-size: 26; text-align:left; top:100px; left:1540px; width:261px; height:80px;}";
        strFullCss += "DiagnosticsScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:250px; left:750px; width:1150px; height:750px;}";
        strFullCss += "DiagnosticsPadding {width:20px;}";
        strFullCss += "DiagnosticsIndent {width:500px;}";
        strFullCss += "WaypointsScrollView {font-family: andalewtj, sans-serif; color: #FFFFFF; font-size: 30; text-align:left; top:100px; left:750px; width:1150px; height:880px;}";
        strFullCss += "WaypointsRowMargins {left:20px; top:10px;}";
        strFullCss += "WaypointsRowRightColumnIndent {width:600px;}";
        strFullCss += "WaypointsRowValueIndent {width:20px;}";
        strFullCss += "WaypointsRowSeparatorMargin {height:15px;}";
        strFullCss += "WaypointsRowSeparatorThickness {height:6px;}";

        return strFullCss;
    }

    /**
     * Records which page is leaving, lazily creates and checks the incoming page's tab, then
     * updates m_CurrentScene. With animation on, the old page slides left and fades out over 600
     * ms while the new page slides in from the right and fades in. The tabs stay disabled until
     * both listeners have cleared their view fields. Callers resume or pause pages themselves,
     * after this returns.
     */
    private void switchCurrentScene(Scenes newScene) {
        final Scenes oldScene = m_CurrentScene;

        // Selecting the tab that is already current does nothing here, so no animation restarts.
        // The click handlers still run their own resume and pause calls.
        if (newScene == oldScene)
            return;

        // DiscoveryInfo shares the diagnostics page. A scene not listed, such as None, leaves
        // m_OldSceneView unchanged, and that field is null before the first switch.
        switch (oldScene) {
            case DiscoveryInfo:
            case Diagnostics:
                m_OldSceneView = m_DiagnosticsPage;
                break;
            case FlightData:
                m_OldSceneView = m_FlightDataPage;
                break;
            case Waypoints:
                m_OldSceneView = m_WaypointsPage;
                break;
            case FlightDemo:
                m_OldSceneView = m_FlightDemoPage;
                break;
        }

        switch (newScene) {
            case DiscoveryInfo:
            case Diagnostics:
                // Checking a RadioButton inside a RadioGroup unchecks its siblings, so the
                // selected-tab background moves to this tab. When the tab is hidden on this
                // hardware the page is still loaded and shown.
                if (m_DiagnosticsButton != null)
                    m_DiagnosticsButton.setChecked(true);
                loadDiagnosticsPage();
                m_NewSceneView = m_DiagnosticsPage;
                break;
            case FlightData:
                if (m_FlightDataButton != null)
                    m_FlightDataButton.setChecked(true);
                loadFlightDataPage();
                m_NewSceneView = m_FlightDataPage;
                break;
            case Waypoints:
                if (m_WaypointsButton != null)
                    m_WaypointsButton.setChecked(true);
                loadWaypointsPage();
                m_NewSceneView = m_WaypointsPage;
                break;
            case FlightDemo:
                if (m_FlightDemoButton != null)
                    m_FlightDemoButton.setChecked(true);
                loadFlightDemoPage();
                m_NewSceneView = m_FlightDemoPage;
                break;
        }

        // Set before the animations start, so getSceneType, resume and pause already report the
        // new page while it is still sliding in.
        m_CurrentScene = newScene;

        if (m_bAnimationEnabled) {
            if (oldScene != Scenes.None) // If coming from another page...
            {
                // ... animate the old page out
                AnimationSet set = new AnimationSet(true);

                // The slide distance is the scaled PageOutAnimationWidth. For example, 100
                // reference pixels on a 1280-wide display gives 66 pixels to the left, combined
                // with a fade to transparent.
                Animation animation = new TranslateAnimation(0, -m_PageOutAnimationRect.getWidth(), 0, 0);
                animation.setDuration(600);
                set.addAnimation(animation);

                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(600);
                set.addAnimation(animation);

                set.setAnimationListener(new PageAnimationOutListener());
                // PageAnimationOutListener hides this view and clears m_OldSceneView when the set
                // ends.
                m_OldSceneView.startAnimation(set);
            }

            // ... for this view ...
            AnimationSet set = new AnimationSet(true);

            // The incoming page starts offset to the right by the scaled PageInAnimationWidth and
            // ends at its laid-out position. On a 1920-wide display that offset is 300 pixels.
            Animation animation = new TranslateAnimation(m_PageInAnimationRect.getWidth(), 0, 0, 0);
            animation.setDuration(600);
            set.addAnimation(animation);

            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(600);
            set.addAnimation(animation);

            set.setAnimationListener(new PageAnimationInListener());
            // Made visible before animating because a page hidden by an earlier switch is GONE and
            // would not draw its animation.
            m_NewSceneView.setVisibility(View.VISIBLE);
            m_NewSceneView.startAnimation(set);

            // ... and disable the tabs for the duration of the animation
            enableButtons(false);
        } else {
            // Instant path: hide the outgoing page and show the incoming one, with no listeners,
            // so the tabs are never disabled.
            if (m_OldSceneView != null)
                m_OldSceneView.setVisibility(View.GONE);
            if (m_NewSceneView != null)
                m_NewSceneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the ability to select a tab.
     */
    private void enableButtons(boolean bEnable) {
        // Tabs hidden on this hardware were never created and are skipped.
        if (m_FlightDemoButton != null)
            m_FlightDemoButton.setEnabled(bEnable);
        if (m_DiagnosticsButton != null)
            m_DiagnosticsButton.setEnabled(bEnable);
        if (m_FlightDataButton != null)
            m_FlightDataButton.setEnabled(bEnable);
        if (m_WaypointsButton != null)
            m_WaypointsButton.setEnabled(bEnable);
    }

    /**
     * Decodes the file at the given path and wraps it in a drawable. BitmapFactory.decodeFile
     * returns null when the file is missing or cannot be decoded, and that null is passed on so
     * callers can fall back to a generated drawable.
     */
    public static Drawable loadUnalteredBitmapAsDrawable(String s) {
        Bitmap resultingImage = BitmapFactory.decodeFile(s);
        if (resultingImage == null) {
            return null;
        }

        // Lock the density to 0, which bypasses density scaling of the image.
        resultingImage.setDensity(0);
        return new android.graphics.drawable.BitmapDrawable(resultingImage);
    }

    /**
     * Fallback panel background, a vertical two-color gradient with square corners, used when
     * settings-background.png cannot be loaded.
     */
    private Drawable createDefaultBackground() {
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff161a21, 0xff273247});
        grad.setCornerRadius(0f);
        return grad;
    }

    /**
     * Fallback highlight for the checked tab, a horizontal two-color gradient, used when
     * selected_background.png cannot be loaded.
     */
    private Drawable createDefaultSelectedButton() {
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff1481b7, 0xff0a3347});
        grad.setCornerRadius(0f);
        return grad;
    }

    /**
     * Maps a rectangle from 1920x1080 reference units onto the real display, scaling x and width
     * by the width ratio and y and height by the height ratio. For example, at 1280x720 both
     * ratios are 0.6667, so Button1's box (100, 370, 522x119) becomes (66, 246, 348x79). The int
     * casts truncate, so sizes can round down by up to one pixel. The rectangle is modified in
     * place.
     */
    public static void scaleRectangle(Rectangle rectangle) {
        float xScale = MainInitializer.getDisplayMetrics().widthPixels / 1920.0f;
        float yScale = MainInitializer.getDisplayMetrics().heightPixels / 1080.0f;
        rectangle.setX((int) (rectangle.getX() * xScale));
        rectangle.setY((int) (rectangle.getY() * yScale));
        rectangle.setWidth((int) (rectangle.getWidth() * xScale));
        rectangle.setHeight((int) (rectangle.getHeight() * yScale));
    }

    /**
     * Scales a font size by the height ratio alone, so text keeps the same share of screen height
     * whatever the width. For example, size 100 on a 720-tall display becomes 66. The record is
     * modified in place.
     */
    public static void scaleFont(FontRecordInfo fontInfo) {
        float spiComp = MainInitializer.getDisplayMetrics().heightPixels / 1080.0f;
        fontInfo.setFontSize((int) (fontInfo.getFontSize() * spiComp));
    }

    /**
     * Reads and scales every geometry value this class needs, sets the panel background and adds
     * the heading. It then builds one RadioButton per visible tab, assigning CSS slots in the
     * fixed order Flight Demo, Diagnostics, Flight Data, Waypoints. The buttons go into a
     * RadioGroup placed at the first slot's position, so visible tabs pack upward with no gap for
     * hidden ones.
     */
    private void createRootViews() {
        m_PageOutAnimationRect = m_CssParser.getBoxInfo(m_strLanguage, "PageOutAnimationWidth");
        scaleRectangle(m_PageOutAnimationRect);
        m_PageInAnimationRect = m_CssParser.getBoxInfo(m_strLanguage, "PageInAnimationWidth");
        scaleRectangle(m_PageInAnimationRect);

        // Both images are optional; a missing or unreadable file falls back to a generated
        // gradient below.
        Drawable bgDrawable = loadUnalteredBitmapAsDrawable(m_strImagePath + "settings-background.png");
        Drawable buttonDrawable = loadUnalteredBitmapAsDrawable(m_strImagePath + "selected_background.png");
        if (bgDrawable == null) {
            bgDrawable = createDefaultBackground();
        }
        if (buttonDrawable == null) {
            buttonDrawable = createDefaultSelectedButton();
        }
        setBackground(bgDrawable);

        FontRecordInfo fontInfo = m_CssParser.getFontInfo(m_strLanguage, "HeadingLabel");
        scaleFont(fontInfo);
        Rectangle boxInfo = m_CssParser.getBoxInfo(m_strLanguage, "HeadingLabel");
        scaleRectangle(boxInfo);

        m_Heading = new TextView(m_Context);
        // The size is given in raw pixels because scaleFont has already converted it to display
        // pixels. Scaled-pixel units would apply the system text scale a second time.
        m_Heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());
        m_Heading.setTextColor(fontInfo.getFontColor());
        // The heading text is fixed in English and is not taken from the CSS or the language
        // setting.
        m_Heading.setText("Settings");
        m_Heading.setTypeface(Utilities.getTypeFace(fontInfo));
        LayoutParams lp = new LayoutParams(boxInfo.getWidth(), boxInfo.getHeight());
        lp.leftMargin = boxInfo.GetLeft();
        lp.topMargin = boxInfo.GetTop();
        m_Heading.setLayoutParams(lp);
        addView(m_Heading);

        // This is just the text indent, we can get away with a single value here.
        Rectangle boxInfo2 = m_CssParser.getBoxInfo(m_strLanguage, "ButtonTextIndent");
        scaleRectangle(boxInfo2);
        int iButtonTextIndent = boxInfo2.getWidth();

        // Counts visible tabs created so far. It picks the font and rectangle slot for each tab
        // and, for any tab after the first, the previous slot used to compute the gap above it.
        int iTabIndex = 0;

        // All four slots are filled even when fewer tabs are visible. That guarantees slot 0
        // exists for positioning the RadioGroup and the previous slot exists for each margin
        // calculation.
        m_ButtonFontArray[0] = m_CssParser.getFontInfo(m_strLanguage, "Button1");
        scaleFont(m_ButtonFontArray[0]);
        m_ButtonRectArray[0] = m_CssParser.getBoxInfo(m_strLanguage, "Button1");
        scaleRectangle(m_ButtonRectArray[0]);
        m_ButtonFontArray[1] = m_CssParser.getFontInfo(m_strLanguage, "Button2");
        scaleFont(m_ButtonFontArray[1]);
        m_ButtonRectArray[1] = m_CssParser.getBoxInfo(m_strLanguage, "Button2");
        scaleRectangle(m_ButtonRectArray[1]);
        m_ButtonFontArray[2] = m_CssParser.getFontInfo(m_strLanguage, "Button3");
        scaleFont(m_ButtonFontArray[2]);
        m_ButtonRectArray[2] = m_CssParser.getBoxInfo(m_strLanguage, "Button3");
        scaleRectangle(m_ButtonRectArray[2]);
        m_ButtonFontArray[3] = m_CssParser.getFontInfo(m_strLanguage, "Button4");
        scaleFont(m_ButtonFontArray[3]);
        m_ButtonRectArray[3] = m_CssParser.getBoxInfo(m_strLanguage, "Button4");
        scaleRectangle(m_ButtonRectArray[3]);

        // When shown, Flight Demo always takes slot 0. It therefore needs no top margin, since the
        // RadioGroup itself is placed at slot 0's top.
        if (m_bShowFlightDemoButton) {
            m_FlightDemoButton = new RadioButton(m_Context);
            // An empty state list draws nothing, which hides the radio circle so only the text and
            // background show.
            m_FlightDemoButton.setButtonDrawable(new StateListDrawable());
            m_FlightDemoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[iTabIndex].getFontSize());
            m_FlightDemoButton.setTextColor(m_ButtonFontArray[iTabIndex].getFontColor());
            m_FlightDemoButton.setText("Flight Demo");
            m_FlightDemoButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[iTabIndex]));
            m_FlightDemoButton.setPadding(iButtonTextIndent, 0, 0, 0);
            // LinearLayout parameters are needed because the button's parent will be the
            // RadioGroup, which is a LinearLayout.
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(m_ButtonRectArray[iTabIndex].getWidth(), m_ButtonRectArray[iTabIndex].getHeight());
            m_FlightDemoButton.setLayoutParams(buttonLp);
            StateListDrawable states = new StateListDrawable();
            // Checked tabs show the highlight whether enabled or not, so the selection stays
            // visible while tabs are disabled during a page animation. Unchecked tabs get no
            // background.
            states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            states.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_FlightDemoButton.setBackground(states);
            iTabIndex++;
        }

        if (m_bShowDiagnosticsButton) {
            m_DiagnosticsButton = new RadioButton(m_Context);
            m_DiagnosticsButton.setButtonDrawable(new StateListDrawable());
            m_DiagnosticsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[iTabIndex].getFontSize());
            m_DiagnosticsButton.setTextColor(m_ButtonFontArray[iTabIndex].getFontColor());
            m_DiagnosticsButton.setText("Diagnostics");
            m_DiagnosticsButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[iTabIndex]));
            m_DiagnosticsButton.setPadding(iButtonTextIndent, 0, 0, 0);
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(m_ButtonRectArray[iTabIndex].getWidth(), m_ButtonRectArray[iTabIndex].getHeight());
            buttonLp.leftMargin = 0;
            // The first visible tab sits at the group's own top, so it gets no extra margin.
            if (iTabIndex == 0) {
                buttonLp.topMargin = 0;
            } else {
                // The gap is this slot's top minus the bottom of the previous slot. At reference
                // scale Button2 gives 490 - 370 - 119 = 1. After scaling to 720 tall the values
                // become 326 - 246 - 79 = 1, so truncation can shift the gap slightly.
                buttonLp.topMargin = m_ButtonRectArray[iTabIndex].GetTop() - m_ButtonRectArray[iTabIndex - 1].GetTop() - m_ButtonRectArray[iTabIndex - 1].getHeight();
            }
            m_DiagnosticsButton.setLayoutParams(buttonLp);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            states.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_DiagnosticsButton.setBackground(states);
            iTabIndex++;
        }

        if (m_bShowFlightDataButton) {
            m_FlightDataButton = new RadioButton(m_Context);
            m_FlightDataButton.setButtonDrawable(new StateListDrawable());
            m_FlightDataButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[iTabIndex].getFontSize());
            m_FlightDataButton.setTextColor(m_ButtonFontArray[iTabIndex].getFontColor());
            m_FlightDataButton.setText("Flight Data");
            m_FlightDataButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[iTabIndex]));
            m_FlightDataButton.setPadding(iButtonTextIndent, 0, 0, 0);
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(m_ButtonRectArray[iTabIndex].getWidth(), m_ButtonRectArray[iTabIndex].getHeight());
            buttonLp.leftMargin = 0;
            if (iTabIndex == 0) {
                buttonLp.topMargin = 0;
            } else {
                buttonLp.topMargin = m_ButtonRectArray[iTabIndex].GetTop() - m_ButtonRectArray[iTabIndex - 1].GetTop() - m_ButtonRectArray[iTabIndex - 1].getHeight();
            }
            m_FlightDataButton.setLayoutParams(buttonLp);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            states.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_FlightDataButton.setBackground(states);
            iTabIndex++;
        }

        // Waypoints is always the last tab built, so the index is not advanced afterwards.
        if (m_bShowWaypointsButton) {
            m_WaypointsButton = new RadioButton(m_Context);
            m_WaypointsButton.setButtonDrawable(new StateListDrawable());
            m_WaypointsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ButtonFontArray[iTabIndex].getFontSize());
            m_WaypointsButton.setTextColor(m_ButtonFontArray[iTabIndex].getFontColor());
            m_WaypointsButton.setText("Waypoints");
            m_WaypointsButton.setTypeface(Utilities.getTypeFace(m_ButtonFontArray[iTabIndex]));
            m_WaypointsButton.setPadding(iButtonTextIndent, 0, 0, 0);
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(m_ButtonRectArray[iTabIndex].getWidth(), m_ButtonRectArray[iTabIndex].getHeight());
            buttonLp.leftMargin = 0;
            if (iTabIndex == 0) {
                buttonLp.topMargin = 0;
            } else {
                buttonLp.topMargin = m_ButtonRectArray[iTabIndex].GetTop() - m_ButtonRectArray[iTabIndex - 1].GetTop() - m_ButtonRectArray[iTabIndex - 1].getHeight();
            }
            m_WaypointsButton.setLayoutParams(buttonLp);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, buttonDrawable);
            states.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, null);
            states.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled}, null);
            m_WaypointsButton.setBackground(states);
        }

        // The group is positioned by slot 0 regardless of which tabs are visible. Its size wraps
        // the stacked buttons and their margins.
        m_ButtonGroup = new RadioGroup(m_Context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = m_ButtonRectArray[0].GetLeft();
        lp.topMargin = m_ButtonRectArray[0].GetTop();
        // Buttons are added in the same order the slots were assigned, so their vertical order
        // matches the margins computed above.
        if (m_bShowFlightDemoButton) {
            m_ButtonGroup.addView(m_FlightDemoButton);
        }
        if (m_bShowDiagnosticsButton) {
            m_ButtonGroup.addView(m_DiagnosticsButton);
        }
        if (m_bShowFlightDataButton) {
            m_ButtonGroup.addView(m_FlightDataButton);
        }
        if (m_bShowWaypointsButton) {
            m_ButtonGroup.addView(m_WaypointsButton);
        }
        m_ButtonGroup.setLayoutParams(lp);
        addView(m_ButtonGroup);
    }

    /**
     * Creates the page once and then returns early on later calls. The page is added as a
     * full-size child pinned to the top-left. Because it is added after the heading and tabs, it
     * is later in this layout's child order.
     */
    private void loadFlightDemoPage() {
        if (m_FlightDemoPage != null)
            return;

        m_FlightDemoPage = new FlightDemoLayout(m_Context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_FlightDemoPage, lp);
    }

    private void loadDiagnosticsPage() {
        if (m_DiagnosticsPage != null)
            return;

        m_DiagnosticsPage = new DiagnosticsLayout(m_Context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_DiagnosticsPage, lp);
    }

    private void loadFlightDataPage() {
        if (m_FlightDataPage != null)
            return;

        m_FlightDataPage = new FlightDataLayout(m_Context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_FlightDataPage, lp);
    }

    private void loadWaypointsPage() {
        if (m_WaypointsPage != null)
            return;

        m_WaypointsPage = new WaypointsLayout(m_Context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(m_WaypointsPage, lp);
    }

    /**
     * Wires each existing tab to switch scenes and then pause every other page that has been
     * created, so only the chosen page keeps running.
     */
    private void addRootListeners() {
        if (m_FlightDemoButton != null) {
            m_FlightDemoButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The flight demo page is not resumed here, and resume and pause below also
                    // take no action for the FlightDemo scene.
                    switchCurrentScene(Scenes.FlightDemo);

                    // Make sure other pages are paused.
                    if (m_FlightDataPage != null)
                        m_FlightDataPage.pause();
                    if (m_DiagnosticsPage != null)
                        m_DiagnosticsPage.pause();
                    if (m_WaypointsPage != null)
                        m_WaypointsPage.pause();
                }
            });
        }

        if (m_DiagnosticsButton != null) {
            m_DiagnosticsButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switchCurrentScene(Scenes.Diagnostics);
                    // Cannot be null here: switchCurrentScene has just loaded the diagnostics
                    // page, or returned early because it was already current and therefore already
                    // loaded.
                    m_DiagnosticsPage.resume();
                    if (m_FlightDataPage != null)
                        m_FlightDataPage.pause();
                    if (m_WaypointsPage != null)
                        m_WaypointsPage.pause();
                }
            });
        }
        if (m_FlightDataButton != null) {
            m_FlightDataButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switchCurrentScene(Scenes.FlightData);
                    // Non-null for the same reason: the switch above created the flight data page
                    // if it did not exist.
                    m_FlightDataPage.resume();
                    if (m_DiagnosticsPage != null)
                        m_DiagnosticsPage.pause();
                    if (m_WaypointsPage != null)
                        m_WaypointsPage.pause();
                }
            });
        }
        if (m_WaypointsButton != null) {
            m_WaypointsButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switchCurrentScene(Scenes.Waypoints);
                    // Non-null because the switch above created the waypoints page if needed.
                    m_WaypointsPage.resume();
                    if (m_FlightDataPage != null)
                        m_FlightDataPage.pause();
                    if (m_DiagnosticsPage != null)
                        m_DiagnosticsPage.pause();
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Both refresh and start just resume whichever page belongs to the current scene.
     */
    @Override
    public void refresh() {
        resume();
    }

    @Override
    public void start() {
        resume();
    }

    /**
     * These PerspectiveItem callbacks have empty bodies, so unloading, pause notifications and
     * init parameters have no effect on this layout.
     */
    @Override
    public void unload() {
    }

    @Override
    public void onPause(boolean isPaused) {
    }

    @Override
    public Scenes getSceneType() {
        return m_CurrentScene;
    }

    /**
     * The override does not call super, so a touch listener passed in is never attached to this
     * view.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {

    }

    @Override
    public void init(String tag, boolean isPrimaryView) {

    }

    /**
     * Called when this view or an ancestor changes visibility. The branch tests this view's own
     * visibility flag, not the changed view's, and then resumes or pauses the current scene's
     * page.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (getVisibility() == View.VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    /**
     * Resumes only the page for the current scene, if it has been created. FlightDemo and None
     * take no action.
     */
    public void resume() {
        switch (m_CurrentScene) {
            case DiscoveryInfo:
            case Diagnostics:
                if (m_DiagnosticsPage != null) {
                    m_DiagnosticsPage.resume();
                }
                break;
            case FlightData:
                if (m_FlightDataPage != null) {
                    m_FlightDataPage.resume();
                }
                break;
            case Waypoints:
                if (m_WaypointsPage != null) {
                    m_WaypointsPage.resume();
                }
                break;
        }
    }

    /**
     * Mirror of resume: pauses only the current scene's page if it exists, and does nothing for
     * FlightDemo or None.
     */
    public void pause() {
        switch (m_CurrentScene) {
            case DiscoveryInfo:
            case Diagnostics:
                if (m_DiagnosticsPage != null) {
                    m_DiagnosticsPage.pause();
                }
                break;
            case FlightData:
                if (m_FlightDataPage != null) {
                    m_FlightDataPage.pause();
                }
                break;
            case Waypoints:
                if (m_WaypointsPage != null) {
                    m_WaypointsPage.pause();
                }
        }
    }

    /**
     * Ends the outgoing half of a transition: hides the old page so it no longer draws or takes
     * layout space, then clears the field. Tabs are re-enabled only when the incoming listener has
     * already cleared m_NewSceneView. Otherwise that listener re-enables them when it finishes.
     */
    private class PageAnimationOutListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            m_OldSceneView.setVisibility(View.GONE);
            m_OldSceneView = null;

            if (m_OldSceneView == null && m_NewSceneView == null) // If none of the animations are playing any longer...
            {
                // ...re-enable the tabs.
                enableButtons(true);
            }
        }
    }

    /**
     * Ends the incoming half of a transition: keeps the new page visible and clears the field. On
     * the first switch there is no outgoing animation and m_OldSceneView is already null, so this
     * listener alone re-enables the tabs.
     */
    private class PageAnimationInListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            m_NewSceneView.setVisibility(View.VISIBLE);
            m_NewSceneView = null;

            if (m_OldSceneView == null && m_NewSceneView == null) // If none of the animations are playing any longer...
            {
                // ...re-enable the tabs.
                enableButtons(true);
            }
        }
    }
}
