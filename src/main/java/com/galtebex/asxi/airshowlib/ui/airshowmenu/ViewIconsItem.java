/*
 * Data item for one row of the Views menu: title, icon, grayed flag, view type and two optional
 * highlight images, one for the selected perspective and one for the tab-navigation cursor.
 * OptionsViews builds these through the setters and passes them to its list adapter. action and
 * the static activateView switch StateEngine to the scene and view mode that match the view type.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

public class ViewIconsItem {

    private Context mContext;
    private BitmapDrawable mBitmap;
    private BitmapDrawable mBackground;
    private boolean mSelected;
    private boolean mTabNavHighlighted;
    private BitmapDrawable mTabNavHighlight;
    private String mTitle;
    private ConstantsManager.AM_VIEWS mViewType;
    /**
     * Not set in the constructor, so it starts false.
     */
    private boolean mGrayed;

    public ViewIconsItem(Context aContext) {

        mContext = aContext;
        mBitmap = null;
        mBackground = null;
        mSelected = false;
        mTabNavHighlighted = false;
        mTitle = null;
        // none stays until setViewType is called; activateView matches no case for it.
        mViewType = ConstantsManager.AM_VIEWS.none;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aText) {
        mTitle = aText;
    }

    public void setViewType(ConstantsManager.AM_VIEWS aType) {
        mViewType = aType;
    }

    public ConstantsManager.AM_VIEWS getViewType() {
        return mViewType;
    }

    public void setGrayed(boolean aGrayed) {
        mGrayed = aGrayed;
    }

    public boolean isGrayed() {
        return mGrayed;
    }

    /**
     * The highlight background is loaded only on the first true and then reused; false drops it,
     * so the next selection loads it again. On mobile with a right-to-left language,
     * hilight_views_rtl.png is used instead of hilight_views.png.
     */
    public void setSelected(boolean aSelected) {
        mSelected = aSelected;
        if (aSelected) {
            if (mBackground == null) {
                String suffix = "";
                if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
                    suffix = "_rtl";
                }
                mBackground = Util.getBitmapDrawableFile(mContext,
                            AirshowMenu.buildResourcePath("hilight_views"+suffix+".png"));
            }
        } else {
            mBackground = null;
        }
    }

    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Unlike the selection background, this image is loaded again on every true call.
     */
    public void setTabNavHighlighted(boolean aHighlighted) {
    	mTabNavHighlighted = aHighlighted;
    	if (mTabNavHighlighted == true) {
    		mTabNavHighlight = Util.getBitmapDrawableFile(mContext,
                    AirshowMenu.buildResourcePath("tab_views.png"));
	} else {
		mTabNavHighlight = null;
	}
    	
    }
    
    public boolean getTabNavHighlighted() {
    	return mTabNavHighlighted;
    }
    
    public BitmapDrawable getDrawable() {
        return mBitmap;
    }

    public BitmapDrawable getBackground() {
        return mBackground;
    }

    public BitmapDrawable getTabNavHighlight() {
        return mTabNavHighlight;
    }

    /**
     * aPath is a bare file name such as one from VIEWS_MENU_ICONS. A non-null path from
     * buildACResourcePath is preferred; otherwise the name is resolved through buildResourcePath.
     */
    public void setBitmap(String aPath) {
        // Check for AC-specific resource
        String resource = AirshowMenu.buildACResourcePath(aPath);
        if (resource == null) {
            mBitmap = Util.getBitmapDrawableFile(mContext,
                    AirshowMenu.buildResourcePath(aPath));
        } else {
            mBitmap = Util.getBitmapDrawableFile(mContext, resource);
        }
    }
    
    public void action() {
    	activateView(mViewType);
    }

    /**
     * StateEngine.activateUIElement is called for the Menu with false before any perspective is
     * set. Most types pair a scene with Interactive mode. auto_play uses Scenes.None with
     * Inseat_Autoplay, command_center reuses the FlightPreview scene in CommandCenter mode, and
     * diagnostics, flight_data and discovery_info use Diagnostic mode.
     * OptionsViews.refreshSelected maps the resulting mode or scene back to a view type.
     */
    public static void activateView(ConstantsManager.AM_VIEWS aView) {

        StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false, true);

        StateChangeListener.ViewModes viewMode = StateChangeListener.ViewModes.Interactive;
        switch (aView) {
            case auto_play:
                StateEngine.setPerspective(StateChangeListener.Scenes.None, StateChangeListener.ViewModes.Inseat_Autoplay);
                break;
            case flight_preview:
                StateEngine.setPerspective(StateChangeListener.Scenes.FlightPreview, viewMode);
                break;
            case total_route:
                StateEngine.setPerspective(StateChangeListener.Scenes.TotalRoute, viewMode);
                break;
            case landscape:
                StateEngine.setPerspective(StateChangeListener.Scenes.MidFlight, viewMode);
                break;
            case overhead:
                StateEngine.setPerspective(StateChangeListener.Scenes.Overhead, viewMode);
                break;
            case window_seat:
                StateEngine.setPerspective(StateChangeListener.Scenes.Panorama, viewMode);
                break;
            case makkah:
                StateEngine.setPerspective(StateChangeListener.Scenes.Makkah, viewMode);
                break;
            case compass:
                StateEngine.setPerspective(StateChangeListener.Scenes.RLI, viewMode);
                break;
            case command_center:
                StateEngine.setPerspective(StateChangeListener.Scenes.FlightPreview, StateChangeListener.ViewModes.CommandCenter);
                break;
            case world_clocks:
                StateEngine.setPerspective(StateChangeListener.Scenes.WorldClocks, viewMode);
                break;
            case time_zones:
                StateEngine.setPerspective(StateChangeListener.Scenes.TimeZoneGlobe, viewMode);
                break;
            case test_scene:
                StateEngine.setPerspective(StateChangeListener.Scenes.TestScene, viewMode);
                break;
            case global_zoom:
                StateEngine.setPerspective(StateChangeListener.Scenes.GlobalZoom, viewMode);
                break;
            case diagnostics:
                StateEngine.setPerspective(StateChangeListener.Scenes.Diagnostics, StateChangeListener.ViewModes.Diagnostic);
                break;
            case flight_data:
                StateEngine.setPerspective(StateChangeListener.Scenes.FlightData, StateChangeListener.ViewModes.Diagnostic);
                break;
            case discovery_info:
                StateEngine.setPerspective(StateChangeListener.Scenes.DiscoveryInfo, StateChangeListener.ViewModes.Diagnostic);
                break;
            case flight_info:
                StateEngine.setPerspective(StateChangeListener.Scenes.InfoPage, viewMode);
                break;
            // Any other type, including none, leaves the perspective unchanged after the menu
            // call.
            default:
                break;
        }
    }

}
