/*
 * An image button that, when tapped or pressed with the Enter key, builds a share request
 * describing the current view and hands it to the venue media controller manager. Init must run
 * first: it places the button from a rectangle, loads its normal and focus bitmaps and registers
 * it with TabNavManager, which then calls activate to swap bitmaps and onButtonPressed for key
 * input. The request carries the application ID, a scene value, the configured GUI languages
 * mapped through the private language table, and target parameters that include any world-clock
 * city list.
 */
package com.galtebex.airshowgen2.ui.airshowmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.airshowgen2.BuildConfig;
import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.abstracts.AbstractShareButton;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.Util;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.share.media.controller.ShareRequest;
import com.galtebex.venueapplibrary.share.media.message.MediaLanguage;
import com.galtebex.venueapplibrary.share.media.message.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IcsShareButton extends AbstractShareButton implements TabNavHandler {
    private static final String TAG = "ShareButton";
    private Bitmap mDefaultImg = null;
    private Bitmap mHighlightImg = null;
    /**
     * Rectangle passed to Init. It is both the tab-navigation entry area and, through its centre,
     * the exit point, so both getters need Init to have run first.
     */
    private Rectangle mButtonRect = null;



    public IcsShareButton(Context context) {
        super(context);
    }

    @Override
    public void Init(Rectangle btnRect) {

        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onButtonPress();
            }
        });

        mButtonRect = btnRect;

        // The size comes straight from the rectangle, but the left margin is shifted left by the
        // activity's share-button inset. A rectangle at x=100 with an inset of 20 lands at a
        // margin of 80.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnRect.getWidth(), btnRect.getHeight());
        params.topMargin = btnRect.getY();
        params.leftMargin = btnRect.getX()-MainActivity.safeInsetforShareButon;

        // Both bitmaps are loaded once here and reused by activate; the default one is shown
        // first.
        mDefaultImg = Util.getBitmapFile(MainApp.getAppContext(), AirshowMenu.buildResourcePath("btn_share_default.png"));
        mHighlightImg = Util.getBitmapFile(MainApp.getAppContext(), AirshowMenu.buildResourcePath("btn_share_focus.png"));
        setLayoutParams(params);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setImageBitmap(mDefaultImg);

        // Registering makes the button reachable by key navigation, which then drives activate and
        // onButtonPressed.
        TabNavManager.addHandler(this);

    }

    /**
     * Shared by touch clicks and the Enter key. In the Video scene it returns at once and does not
     * even hide the highlight.
     */
    private void onButtonPress() {
        if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.Video) {
            return;
        }

        // The highlight is hidden and the state engine is told a touch happened before the request
        // is built, so a key press ends up acting like a tap.
        TabNavManager.hideTabNavHighlight();
        StateEngine.onTouch(true);
        ShareRequest sr;

        // Choosing the scene value: the CommandCenter view mode sends the CommandCenter scene,
        // either autoplay mode sends None, and every other mode sends the current scene.
        if (StateEngine.getViewMode() == StateChangeListener.ViewModes.CommandCenter) {

            sr = new ShareRequest(MediaType.AIRSHOW, String.valueOf(StateChangeListener.Scenes.CommandCenter.getValue()));

        } else if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay || StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay) {

            sr = new ShareRequest(MediaType.AIRSHOW, String.valueOf(StateChangeListener.Scenes.None.getValue()));

        } else {

            StateChangeListener.Scenes scene = StateEngine.getCurrentScene();
            // Roaming is never sent as the scene; the scene that came before it is shared instead.
            if (scene == StateChangeListener.Scenes.Roaming) {

                scene = StateEngine.getPreviousScene();

            }
            sr = new ShareRequest(MediaType.AIRSHOW, String.valueOf(scene.getValue()));
        }

        // The request names this build's application ID and a fixed activity class name, with
        // language pre-selection turned off.
        String appId = BuildConfig.APPLICATION_ID;
        sr.setAppId(appId);
        sr.setActivityName("com.galtebex.airshowgen2.MainActivity");
        sr.setLanguagePreSelected(false);
        LanguageInfo[] infoLanguage = LanguageUtilities.getConfiguredLanguageSet();

        MediaLanguage[] mediaLanguage = new MediaLanguage[infoLanguage.length];

        // values() is indexed by each language ID. This works because the constants are declared
        // in ID order from 0 to 33, and every configured ID must fall in that range or the lookup
        // throws ArrayIndexOutOfBoundsException. For example, ID 3 gives ICS_GERMAN, which
        // supplies its native name and English name next to the configured three-letter code.
        IcsLanguages[] values = IcsLanguages.values();

        for (int i = 0; i < infoLanguage.length; i++) {
            int pos = infoLanguage[i].getLangId();
            mediaLanguage[i] = new MediaLanguage(infoLanguage[i].getThreeLetters(), values[pos].getLangInLanguage(), values[pos].getLangDesc());
        }
        sr.setGuiLanguageList(mediaLanguage);

        Map<String, String> targetParams = new HashMap<>();

        // hide_menu is sent as true on every share.
        targetParams.put("hide_menu", "true");

        List<Integer> worldClockCities = StateEngine.getWorldClockCities();


        // The city list is added only when it is non-null and non-empty. It is sent as the list's
        // toString text, so a standard List holding 5 and 12 becomes "[5, 12]".
        String worldClockStr = null;
        if (worldClockCities != null && !worldClockCities.isEmpty())
            worldClockStr = worldClockCities.toString();

        if (worldClockStr != null) {
            targetParams.put("worldClockCities", worldClockStr);
        }
        sr.setTargetParams(targetParams);

        // The finished request is handed off here, and nothing comes back to the button.
        VenueContext.getInstance().getMediaControllerManager().shareMedia(sr);
    }

    @Override
    public StateChangeListener.TabNavType getType() {
        return StateChangeListener.TabNavType.ShareButton;
    }

    @Override
    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function fcn, boolean isBtnDown) {

        StateChangeListener.TabNavType navType = getType();
        // On hardware that is not MPU the down flag is inverted, so the action fires when the key
        // is released. On MPU it fires when the key goes down.
        if (HardwareCapabilities.isMPU() == false) {
            if (isBtnDown == false) {
                isBtnDown = true;

            } else {
                isBtnDown = false;
            }
        }

        // On the acting edge, Enter triggers the share and keeps this button's type, while any
        // other key returns Auto. The other edge does nothing and returns this button's type.
        if (isBtnDown) {
            if (fcn == KeyMap.Function.Enter) {
                onButtonPress();

            } else {
                navType = StateChangeListener.TabNavType.Auto;
            }

        }
        return navType;
    }

    /**
     * Each attach to a window leaves the button GONE, whatever visibility it had before.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVisibility(GONE);
    }

    @Override
    public void activate(boolean isHighlight, KeyMap.Function fcn, Point pt) {

        if (isHighlight) {
            setImageBitmap(mHighlightImg);

        } else {
            setImageBitmap(mDefaultImg);
        }
    }

    @Override
    public Rectangle getEntryRectangle() {
        return mButtonRect;
    }

    @Override
    public Point getExitPoint() {
        Rectangle entry = getEntryRectangle();
        return entry.Center();


    }

    /**
     * Language table whose declaration order must match langID, because onButtonPress indexes
     * values() by ID. Each entry holds an English name and a name written in the language itself.
     */
    private enum IcsLanguages {
        ICS_SPARE0(0, "Spare0", "Spare0"),
        ICS_ENGLISH(1, "English", "English"),
        ICS_FRENCH(2, "French", "Français"),
        ICS_GERMAN(3, "German", "Deutsch"),
        ICS_SPANISH(4, "Spanish", "Español"),
        ICS_DUTCH(5, "Dutch", "Nederlands"),
        ICS_ITALIAN(6, "Italian", "Italiano"),
        ICS_GREEK(7, "Greek", "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"),
        ICS_JAPANESE(8, "Japanese", "日本語"),
        ICS_TRADCHINESE(9, "Traditional Chinese", "漢語"),
        ICS_KOREAN(10, "Korean", "한국어"),
        ICS_INDONESIAN(11, "Indonesian", "bahasa Indonesia"),
        ICS_ARABIC(12, "Arabic", "\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629"),
        ICS_TURKISH(13, "Turkish", "Türkçe"),
        ICS_MALAY(14, "Malay", "Bahasa Melayu"),
        ICS_FINNISH(15, "Finnish", "Suomi"),
        ICS_HINDI(16, "Hindi", "हिन्दी"),
        ICS_RUSSIAN(17, "Russian", "P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a"),
        ICS_PORTUGUESE(18, "Portuguese", "Português"),
        ICS_THAI(19, "Thai", "ภาษาไทย"),
        ICS_ROMANIAN(20, "Romanian", "Rumanian"),
        ICS_SERBIAN(21, "Serbian", "српски"),
        ICS_SWEDISH(22, "Swedish", "Svenska"),
        ICS_HUNGARIAN(23, "Hungarian", "Magyar Nyelv"),
        ICS_HEBREW(24, "Hebrew", "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea"),
        ICS_POLISH(25, "Polish", "Polski"),
        ICS_SIMPCHINESE(26, "Simplified Chinese", "汉语"),
        ICS_VIETNAMESE(27, "Vietnamese", "tiếng Việt"),
        ICS_SAMOAN(28, "Samoan", "Gagana fa\u02bba S\u0101moa"),
        ICS_TONGAN(29, "Tongan", "lea faka-Tonga"),
        ICS_CZECH(30, "Czech", "čeština"),
        ICS_DANISH(31, "Danish", "Dansk"),
        ICS_ICELANDIC(32, "Icelandic", "íslenska"),
        ICS_DARI(33, "Dari", "\u062f\u0631\u06cc"),;


        private int langID;
        private String langDesc;
        private String langInLanguage;

        IcsLanguages(int i, String desc, String desc2)
        {
            this.langID = i;
            this.langDesc = desc;
            this.langInLanguage = desc2;
        }

        public int getLangID()
        {
            return this.langID;
        }

        public String getLangDesc()
        {
            return this.langDesc;
        }

        public String getLangInLanguage()
        {
            return this.langInLanguage;
        }
    }
}
