/*
 * Builds and controls a slide-in tabbed menu and drives its keyboard or remote tab navigation. A
 * TabbedMenu is created and attached, along with optional handle, exit, share and cabin-remote
 * views, to one shared parent ViewGroup; it is then opened, closed and rebuilt on request. Layout
 * settings, resource paths, the CSS parser and the map key are kept in static fields so other menu
 * classes can read them through static getters, while the live TabbedMenu and its visibility
 * belong to the instance. A rebuild is close(true) followed by initMenu. Directional and Enter
 * input goes through onButtonPressed to one tabNavInput* handler, which moves mTabNavState, and
 * the new state is then pushed to the TabbedMenu highlight.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

/**
 * Serves as the Menu-type TabNavHandler: each handler returns getType() to keep input here, or
 * TabNavType.Auto, which onButtonPressed passes back to TabNavManager.
 */
public class AirshowMenu implements TabNavHandler
{
	private static final String TAG = "AirshowMenu";
	/**
	 * Created lazily by getParser; resizeMenu sets it to null so the next getParser call loads it
	 * again.
	 */
	private static CssParser sCssParser;
	/**
	 * Set by initPath in the constructor. Until then it is null, and buildResourcePath returns
	 * null.
	 */
	private static String sResourcePath;
	private static String sAircraftResoucePath;
	private static String sMapkeyFilePath;
	/**
	 * Created by the first mapKey call made while the map-key button is enabled, then reused; its
	 * docking side is resynced on later calls.
	 */
	private static MapKey sMapKey;
	/**
	 * When false, mapKey does nothing, and the Up and Down handlers skip the MENU_SETTINGS_MAP_KEY
	 * row.
	 */
	private static boolean bMapKeyBtnEnabled = true;
	/**
	 * The constructor forces this to false whenever isDeltaGogo() holds, and setDockingPosition
	 * never changes it on that hardware.
	 */
	private static boolean sDockedRight = true;
	private static boolean sHasHandle = true;
	/**
	 * These flags decide which extra views initMenu attaches and which views close(true) and
	 * cleanupOutMenu detach, so they must not change while a menu is attached.
	 */
	private static boolean sHasExitButton = false;
	private static boolean sHasShareButton = false;
	private static AirshowEnum.CabinRemoteType sCabinRemoteType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;
	/**
	 * Parent of every view this class adds. It is static so that mapKey and cleanupOutMenu can
	 * reach it without an instance.
	 */
	private static ViewGroup sParent;
	/**
	 * Single slot for a menu replaced by close(true) until cleanupOutMenu detaches it.
	 */
	private static TabbedMenu sOutMenu = null;
	/**
	 * Null after close(true) until initMenu builds a new menu; most instance methods dereference
	 * it directly.
	 */
	private TabbedMenu mMenu = null;
	private boolean mVisible = false;
    /**
     * Becomes true after the first successful setupMenuStrings, so later initMenu calls rebuild
     * views without loading strings again.
     */
    private boolean mInitialized = false;
    //Tab Nav
    private static MENU_TAB_NAV_STATE mTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
    /**
     * Holds the item that was focused when a sideways move or a view selection jumped to the close
     * handle. The opposite arrow, or Enter on the open handle, returns there and then resets this
     * to NO_HIGHLIGHT.
     */
    private MENU_TAB_NAV_STATE mPrevTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;

	public static ViewGroup GetParent() {
		return sParent;
	}

	/**
	 * One value per focusable spot in the menu. The ids run 0 to 19 in declaration order, so each
	 * id equals ordinal().
	 */
	public enum MENU_TAB_NAV_STATE{
		NO_HIGHLIGHT(0),
		MENU_OPEN_HANDLE(1),
		MENU_CLOSE_HANDLE(2),
		MENU_VIEWS_BUTTON(3),
		MENU_VIEWS_LIST(4),
		MENU_LAYERS_BUTTON(5),
		MENU_LAYERS_LIST(6),
		MENU_SETTINGS_BUTTON(7),
		MENU_SETTINGS_TIME_12_HOUR(8),
		MENU_SETTINGS_TIME_24_HOUR(9),
		MENU_SETTINGS_UNIT_METRIC(10),
		MENU_SETTINGS_UNIT_IMPERIAL(11),
		MENU_SETTINGS_UNIT_NAUTICAL(12),
		MENU_SETTINGS_MENU_LEFT(13),
		MENU_SETTINGS_MENU_RIGHT(14),
		MENU_SETTINGS_TICKER_HIDE(15),
		MENU_SETTINGS_TICKER_SHOW(16),
		MENU_SETTINGS_TICKER_SPEED(17),
		MENU_SETTINGS_MAP_KEY(18),
		MENU_GOGO_CLOSE_BUTTON(19),;

		private int id;

		MENU_TAB_NAV_STATE(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * With a null context the constructor returns before touching any state, leaving mMenu null.
	 * The static flags are assigned before initMenu so the views attached there match them.
	 */
	public AirshowMenu(Context context, ViewGroup parentViewGroup, boolean bRightDocking, boolean bHandle, boolean bLang, boolean bExitBtn, AirshowEnum.CabinRemoteType cabinRemoteType) {
		if (context == null)
			return;
		sParent = parentViewGroup;
		sDockedRight = HardwareCapabilities.isDeltaGogo() ? false : bRightDocking;
		sHasHandle = bHandle;
		sHasExitButton = bExitBtn;
		sCabinRemoteType = cabinRemoteType;
		// If the menu is hidden, no share button is ever added. Otherwise the share button appears
		// only when getIsICSServer() is true.
		if (true == MainInitializer.IsMenuHidden()) {
			sHasShareButton = false;
		} else {
			sHasShareButton = NativeInterface.getIsICSServer();
		}
		
		initPath();
		initMenu(bLang);
		// Registration happens after initMenu, so the handlers already have a built menu when they
		// first receive calls.
		POISelector.setAirshowMenu(this);
		TabNavManager.addHandler(this);
		TabNavManager.setAirshowMenu(this);
	}

	/**
	 * If string setup fails on the first call, nothing is built and mMenu keeps its previous
	 * value. The menu starts INVISIBLE with mVisible false, so only the handle shows. Views added
	 * later are drawn above earlier ones, so the handle and buttons sit over the menu. Highlight
	 * views are added hidden and are shown later by tab navigation.
	 */
	private void initMenu(boolean bLang) {
        if (mInitialized || ConstantsManager.setupMenuStrings(bLang, MainApp.is2D())) {
            mInitialized = true;
            mMenu = new TabbedMenu(MainApp.getAppContext(), this);
            mVisible = false;
            mMenu.calcWidth();
            mMenu.setVisibility(View.INVISIBLE);
            sParent.addView(mMenu);
            if (sHasHandle) {
            	mMenu.getMenuHandle().setVisibility(View.VISIBLE);
            	sParent.addView(mMenu.getMenuHandle());
            	mMenu.getMenuHandleTabNavHighlight().setVisibility(View.INVISIBLE);
            	sParent.addView(mMenu.getMenuHandleTabNavHighlight());
            	if (mMenu.getMagicPatch() != null)
            		sParent.addView(mMenu.getMagicPatch());
            }
            if (sHasExitButton) {
            	mMenu.getExitButton().setVisibility(View.VISIBLE);
            	sParent.addView(mMenu.getExitButton());
            }
            // Unlike the exit and cabin-remote buttons, the share button is added without a
            // visibility change, so it keeps whatever visibility TabbedMenu gave it.
            if (sHasShareButton && mMenu.getShareButton() != null) {          
             	sParent.addView(mMenu.getShareButton());
            }
            if (sCabinRemoteType != AirshowEnum.CabinRemoteType.CabinRemoteType_None) {
            	if (mMenu.getCabinRemoteButton() != null) {
            		mMenu.getCabinRemoteButton().setVisibility(View.VISIBLE);
            		sParent.addView(mMenu.getCabinRemoteButton());
            	}
            	if (mMenu.getCabinRemoteButtonTabNavHighlight() != null) {
            		mMenu.getCabinRemoteButtonTabNavHighlight().setVisibility(View.INVISIBLE);
            		sParent.addView(mMenu.getCabinRemoteButtonTabNavHighlight());
            	}
            }
        }	
	}

	private void initPath() {
		// For a resolution string R and aircraft type T, the folders requested are
		// /asxic/R/images/airshow_menu/ and /asxic/R/images/ac_images-T/, each resolved through
		// getResource. Callers append file names to these, so the trailing slash matters.
		sResourcePath = NativeInterface.getResource("/asxic/" + MainApp.getResolutionString() + "/images/airshow_menu/", true);
		sAircraftResoucePath = NativeInterface.getResource("/asxic/" + MainApp.getResolutionString() + "/images/ac_images-" + SystemUtilities.GetACType() + "/", true);
	}

	public void setMapkeyPath(String mapkeyFilePath) {
		sMapkeyFilePath = mapkeyFilePath;
	}

	public static String getMapkeyFilePath() {
		return sMapkeyFilePath;
	}
	public static boolean isMapKeyBtnEnabled(){
		return bMapKeyBtnEnabled;
	}
	public void enableMapKeyButton(boolean bEnabled){
		bMapKeyBtnEnabled = bEnabled;
	}
	
	/**
	 * Returns a path only if that file exists, so a missing aircraft image yields null.
	 * buildResourcePath, by contrast, never checks that the file exists.
	 */
	public static String buildACResourcePath(String imageName) {
		if (sAircraftResoucePath == null)
			return null;
		String imagePath = sAircraftResoucePath + imageName;
		if (new File(imagePath).exists())
			return imagePath;
		return null;
	}
	
	public static String buildResourcePath(String imageName) {
		if (sResourcePath == null)
			return null;
		return (sResourcePath + imageName);
	}

	/**
	 * Hiding always applies when the menu has a handle. Showing is skipped while the menu is open
	 * or sliding, so a call made during slide-out leaves the closed handle hidden.
	 */
	public void displayClosedHandle(boolean visible) {
		
		if (sHasHandle && visible == false) {
			mMenu.hideClosedHandle();
		}
		if (sHasHandle && visible) {
			if (!mVisible && !mMenu.isAnimating())
				mMenu.showClosedHandle();
		}
	}

	public void toggle() {
		if (!mVisible) {
			open();
		}
		else {
			close();
		}
	}

	/**
	 * The GCB and the POI panel are dismissed on every call. The slide-in and the initial focus
	 * run only on a closed-to-open change, while StateEngine is notified each time.
	 */
	public void open() {
		MainApp.closeGCB();
		MainApp.dismissPOIPanel();
		
		if (!mVisible) {
			MainApp.resetMenuTimer(this);
			mMenu.slideIn();
			mMenu.SetInitialFocus();
		}
		mVisible = true;
		StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, true);
	}

	/**
	 * With immediateClose the current menu moves to sOutMenu and mMenu becomes null, so callers
	 * must call initMenu before touching mMenu again. Every path below dereferences mMenu, so it
	 * must be non-null on entry. If the menu was not showing, there is no slide-out to wait for
	 * and the old views are removed at once; otherwise all but the exit and share buttons stay in
	 * sOutMenu until cleanupOutMenu runs.
	 */
	public void close(boolean immediateClose) {
        // Captured before mVisible is cleared, because the immediate-close branch below needs to
        // know whether a slide-out is still running.
        boolean bMenuWasOpen = mVisible;
		if (mVisible) {
			mMenu.slideOut(immediateClose);
		}
		mVisible = false;
		StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false);
		// The map key is taken off screen on every close, whether or not the menu was open.
		sParent.removeView(sMapKey);
        mMenu.deselectMapKeyButton();
		
		if (immediateClose)
		{
			// The exit and share buttons are detached at once. An open menu keeps its other views
			// attached so the slide-out can finish; cleanupOutMenu detaches them later. A second
			// immediate close before that overwrites sOutMenu.
			if (sHasExitButton) {
				sParent.removeView(mMenu.getExitButton());
				TabNavManager.removeHandler(mMenu.getExitButton());
			}
			if (sHasShareButton && mMenu.getShareButton() != null) {
				sParent.removeView(mMenu.getShareButton());
				TabNavManager.removeHandler(mMenu.getShareButton());
			}
			sOutMenu = mMenu;
			mMenu = null;
			if (!bMenuWasOpen)
			{
				cleanupOutMenu();
			}
		}
	}

	/**
	 * Only an open menu refreshes its views; a closed menu is left as it is.
	 */
	public void refresh() {
		if (mVisible)
			mMenu.refreshViews();			
	}
	
	/**
	 * Reloads the menu strings, closes without discarding the menu, and then refreshes the same
	 * TabbedMenu in place.
	 */
	public void refreshAll()  {
        if (mMenu != null && mInitialized) {
        	ConstantsManager.setupMenuStrings(true, MainApp.is2D());
        	close(false);
        	mMenu.refreshMenu();
        }
	}

	public void close() {
		close(false);
	}

	/**
	 * Skipped on an ICS server. Otherwise the menu is discarded and rebuilt, and the parser is
	 * cleared so it reloads. Because mInitialized is already true, initMenu does not load the
	 * strings again.
	 */
	public void resizeMenu() {
        if (!NativeInterface.getIsICSServer()) {
            close(true);
            sCssParser = null;
            initMenu(true);
        }
	}

	/**
	 * close(true) runs before sDockedRight changes, so the old views are detached while the old
	 * settings are still in place. initMenu then builds a menu that reads the new side.
	 */
	public void setDockingPosition(boolean bRightDocking) {
        if (HardwareCapabilities.isDeltaGogo()) {
            return;
        }
		close(true);
		sDockedRight = bRightDocking;
		initMenu(true);
		MainApp.layoutBigDPad();
	}

	public boolean isVisible() {
		return mVisible;
	}

	public static boolean getDockedRight() {
		return sDockedRight;
	}
	public static boolean getHasHandle() {
		return sHasHandle;
	}
	
	public static boolean getHasExitButton() {
		return sHasExitButton;
	}
	
	public static boolean getHasShareButton() {
		return sHasShareButton;
	}
	
    public static AirshowEnum.CabinRemoteType getCabinRemoteType() {
        return sCabinRemoteType;
    }

	/**
	 * Without a custom order, the search uses the enum's getValue order instead. Either way, the
	 * search wraps to the first enabled entry. Example: custom order [a,b,c] with current b and c
	 * disabled: the first loop finds nothing after b, so the wrap loop returns a. If b is the only
	 * enabled entry, b itself is returned. If no entry is enabled, the result is none.
	 */
	public ConstantsManager.AM_VIEWS getNextView(ConstantsManager.AM_VIEWS view) {
		ConstantsManager.AM_VIEWS temp = ConstantsManager.AM_VIEWS.none;
        if (ConstantsManager.AM_VIEWS.none == view) return temp;

    	List<String> orderedItems = MainInitializer.getCustomConfig()
    			.getCustomMenu().getOrderedItemList(CustomMenuCategory.CategoryType.Perspectives);
        
        if (orderedItems != null && orderedItems.size() > 0) {
        	boolean foundCurrent = false;
        	for (String item : orderedItems) {
        		if (!foundCurrent) {
        			// Keys are matched without regard to case. A current view that is not in the
        			// list leaves foundCurrent false, so the wrap loop supplies the first enabled
        			// entry.
        			if (view.getKey().compareToIgnoreCase(item) == 0) {
        				foundCurrent = true;
        			}
        		} else {
                	ConstantsManager.AM_VIEWS item_view = ConstantsManager.AM_VIEWS.fromKey(item);
                	if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[item_view.getValue()]) {
                		temp = item_view;
                		break;
                	}	        			
        		}
        	}

        	if (temp == ConstantsManager.AM_VIEWS.none ) {
        		for (String item : orderedItems) {
        			ConstantsManager.AM_VIEWS item_view = ConstantsManager.AM_VIEWS.fromKey(item);
        			if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[item_view.getValue()]) {
                		temp = item_view;
                		break;
                	}
        		}
        	}
        	
        } else {
			// VIEWS_ENABLED is indexed by getValue here. Example: with values 0..5 and current 2,
			// the next enabled value above 2 wins; if there is none, the lowest enabled value
			// wins.
			for (ConstantsManager.AM_VIEWS value : ConstantsManager.AM_VIEWS.values()) {
				if (value.getValue() > view.getValue()) {
					if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[value.getValue()]) {
						temp = value;
						break;
					}
				}
			}

			if (temp == ConstantsManager.AM_VIEWS.none) {
				for (ConstantsManager.AM_VIEWS value : ConstantsManager.AM_VIEWS.values()) {
					if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[value.getValue()]) {
						temp = value;
						break;
					}
				}
			}
        }
		return temp;
	}

	/**
	 * Mirror image of getNextView: the search walks backwards from the current view and wraps to
	 * the last enabled entry. Example: with current value 3 and only 1 and 5 enabled, the first
	 * loop returns 1; with only 5 enabled, the wrap loop returns 5.
	 */
	public ConstantsManager.AM_VIEWS getPreviousView(ConstantsManager.AM_VIEWS view) {
		ConstantsManager.AM_VIEWS temp = ConstantsManager.AM_VIEWS.none;
		if (ConstantsManager.AM_VIEWS.none == view) return temp;

		List<String> orderedItems = MainInitializer.getCustomConfig()
				.getCustomMenu().getOrderedItemList(CustomMenuCategory.CategoryType.Perspectives);
   
 		if (orderedItems != null && orderedItems.size() > 0) {
        	boolean foundCurrent = false;
    		// Starting the iterator at size() makes the first previous() call return the last
    		// element.
    		ListIterator<String> iterator = orderedItems.listIterator(orderedItems.size());
    		while (iterator.hasPrevious()) {
    			String item = iterator.previous();
	        	if (!foundCurrent) {
	    			if (view.getKey().compareToIgnoreCase(item) == 0) {
	    				foundCurrent = true;
	    			}
	        	} else {
		        	ConstantsManager.AM_VIEWS item_view = ConstantsManager.AM_VIEWS.fromKey(item);
		        	if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[item_view.getValue()]) {
		        		temp = item_view;
		        		break;
		        	}
	        	}
        	}

        	if (temp == ConstantsManager.AM_VIEWS.none ) {
        		ListIterator<String> iterator2 = orderedItems.listIterator(orderedItems.size());
        		while (iterator2.hasPrevious()) {
        			ConstantsManager.AM_VIEWS item_view = ConstantsManager.AM_VIEWS.fromKey(iterator2.previous());
        			if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[item_view.getValue()]) {
                		temp = item_view;
                		break;
                	}
        		}
        	}
        	
        } else{
			for (int i = ConstantsManager.AM_VIEWS.values().length - 1; i >= 0; i--) {
				// Only indexes below the current value qualify. The loop still scans from the top
				// so that the nearest lower enabled index is found first.
				if (i < view.getValue()) {
					if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i]) {
						temp = ConstantsManager.AM_VIEWS.fromInteger(i);
						break;
					}
				}
			}

			if (temp == ConstantsManager.AM_VIEWS.none) {
				for (int i = ConstantsManager.AM_VIEWS.values().length - 1; i >= 0; i--) {
					if (ConstantsManager.ItemState.Enabled == ConstantsManager.VIEWS_ENABLED[i]) {
						temp = ConstantsManager.AM_VIEWS.fromInteger(i);
						break;
					}
				}
			}
        }
		return temp;
	}

	public void bringToFront() {
		if (mMenu != null)
			mMenu.BringToFront();
	}

	public Rectangle getHandleRect() {
		return mMenu != null ? mMenu.getHandleRect() : null;
	}

	public void resizeScrollArea() {
		if (mMenu != null)
			mMenu.resizeScollArea();
	}

	public void grayAllViews(boolean gray) {
		grayAllCollection(ConstantsManager.VIEWS_ENABLED, gray);
	}

	public void grayAllLayers(boolean gray) {
		grayAllCollection(ConstantsManager.LAYERS_ENABLED, gray);
	}

	/**
	 * Disabled entries are never touched, so graying only flips entries between Grayed and
	 * Enabled. Ungraying also turns Enabled any item that was grayed one at a time through
	 * setViewItemState.
	 */
	private void grayAllCollection(ConstantsManager.ItemState[] list, boolean gray) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] != ConstantsManager.ItemState.Disabled) {
				if (gray) {
					list[i] = ConstantsManager.ItemState.Grayed;
				} else {
					list[i] = ConstantsManager.ItemState.Enabled;
				}
			}
		}

		mMenu.refreshMenu();
	}

	/**
	 * Once an item is Disabled, only Disabled may be written to it. For example, a request to set
	 * a Disabled view to Enabled is ignored, but the menu is still refreshed.
	 */
	public void setViewItemState(ConstantsManager.AM_VIEWS view, ConstantsManager.ItemState state) {
		if (ConstantsManager.VIEWS_ENABLED[view.ordinal()] != ConstantsManager.ItemState.Disabled || state == ConstantsManager.ItemState.Disabled) {
			ConstantsManager.VIEWS_ENABLED[view.ordinal()] = state;
		}

		mMenu.refreshMenu();
	}

	public void setLayerItemState(ConstantsManager.AM_LAYERS layer, ConstantsManager.ItemState state) {
		if (ConstantsManager.LAYERS_ENABLED[layer.ordinal()] != ConstantsManager.ItemState.Disabled || state == ConstantsManager.ItemState.Disabled) {
			ConstantsManager.LAYERS_ENABLED[layer.ordinal()] = state;
		}

		mMenu.refreshMenu();
	}

	// Routines to provide CSS parser to other menu classes
	public static CssParser getParser() {
		// An existing parser gets the current two-letter language added if it lacks it. Otherwise
		// a new multi-language parser is built. A failure is logged and leaves sCssParser null, so
		// the next call tries again.
		if (sCssParser != null) {
			String language = LanguageUtilities.getLanguageTwoLett();
			if (sCssParser.GetLangStatus(language) == CssParser.CSS_STATUS.CSS_MISSING_LANG) {
				Utilities.instantiateCssParserWithLang(MainApp.getAppContext(), language, sCssParser, "airshow_menu");
			}
			return sCssParser;
		}
		else {
    		try {
    			sCssParser = Utilities.getMultiLanguageParser(MainApp.getAppContext(),"airshow_menu");
    			if (sCssParser == null)
    				Log.e(TAG, "Failed to load parser for " + "airshow_menu");
    		} catch (Exception e) {
    			Log.e(TAG, "getParser failed with exception: %s", e.getMessage());
    			sCssParser = null;
    		}
		}
		return sCssParser;
	}

	// MapKey Routines
	public static void mapKey(boolean bShow) {
        // bShow true adds sMapKey to sParent. A View can have only one parent, so showing a key
        // that is already attached makes addView throw. Every close removes it first.
        if (isMapKeyBtnEnabled()) {
            if (sMapKey == null) {
                sMapKey = new MapKey(MainApp.getAppContext(), sDockedRight);
            }
            if (sDockedRight != sMapKey.getDockedRight()) {
                sMapKey.setDockingPosition(sDockedRight);
            }
            if (bShow) {
                sParent.addView(sMapKey);
                sMapKey.bringToFront();
            }
            else {
                sParent.removeView(sMapKey);
            }
        }
	}

    /**
     * Detaches what close(true) left in the parent: the handle views, the cabin-remote views and
     * the menu itself. The exit and share buttons were already removed by close. The current
     * static flags decide what gets removed, so they must still match the ones used when the menu
     * was built. With an empty slot, the call does nothing.
     */
    public static void cleanupOutMenu()
    {
    	if (sOutMenu != null)
    	{
    		if (sHasHandle) {
        		sParent.removeView(sOutMenu.getMenuHandle());
        		sParent.removeView(sOutMenu.getMenuHandleTabNavHighlight());
        		if (sOutMenu.getMagicPatch() != null)
        			sParent.removeView(sOutMenu.getMagicPatch());
        	}
            if (sCabinRemoteType != AirshowEnum.CabinRemoteType.CabinRemoteType_None) {
                if (sOutMenu.getCabinRemoteButton() != null) {
                    sParent.removeView(sOutMenu.getCabinRemoteButton());
                }
                if (sOutMenu.getCabinRemoteButtonTabNavHighlight() != null) {
                    sParent.removeView(sOutMenu.getCabinRemoteButtonTabNavHighlight());
                }
            }
    		sParent.removeView(sOutMenu);
    		sOutMenu.cleanup();
    		sOutMenu = null;
    	}
    }    

	public void BringMapKeyToFront()
	{
		if (sMapKey != null) {
			sMapKey.bringToFront();
		}
	}

    /**
     * Copies the shared focus state into the menu, which draws the highlight for it.
     */
    private void updateTabNavHighlight() {
        mMenu.setTabNavState(mTabNavState);
    }

    public TabbedMenu getTabbedMenu()
    {
    	return mMenu;
    }

    public static MENU_TAB_NAV_STATE GetTabNavState(){
        return mTabNavState;
    }
	@Override
	public StateChangeListener.TabNavType getType() {
		return StateChangeListener.TabNavType.Menu;
	}

	@Override
	public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean pressed) {
		StateChangeListener.TabNavType type = getType();

		if (! mMenu.isAnimating()) {
			switch (function) {
			case Left:
				type = tabNavInputLeft(pressed);
				break;
			case Right:
				type = tabNavInputRight(pressed);
				break;
			case Up:
				type = tabNavInputUp(pressed);
				break;
			case Down:
				type = tabNavInputDown(pressed);
				break;
			case Enter:
				type = tabNavInputEnter(pressed);
				break;
			}
		}

		if (!pressed && type == getType()) {
			updateTabNavHighlight();
	    }
		MainApp.resetMenuTimer(this);
		return type;
	}

	@Override
	public void activate(boolean activated, KeyMap.Function direction, Point location) {
		if (activated) {
			MainApp.resetMenuTimer(this);
			if (mVisible) {
				 mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
		    }
			else {
				 mTabNavState = MENU_TAB_NAV_STATE.MENU_OPEN_HANDLE;
		    }
		}
		else {
			 mTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
			
		}
		updateTabNavHighlight();
	}

	@Override
	public Point getExitPoint() {
		return getEntryRectangle().Center();
	}

	@Override
	public Rectangle getEntryRectangle() {
    	return getHandleRect();
	}

	/**
	 * Called once a close has finished. If focus was on the close handle, it moves to the open
	 * handle so that focus stays on the handle. From any other state, the global highlight is
	 * hidden.
	 */
	public void menuClosedComplete()	{
    	if (mTabNavState == MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE){
    		mTabNavState = MENU_TAB_NAV_STATE.MENU_OPEN_HANDLE;
            updateTabNavHighlight();
		}
    	else{
            TabNavManager.hideTabNavHighlight();
    	}
    }
	/**
	 * A null rectangle is ignored. Otherwise the rectangle is sent to native code, keyed by the
	 * Menu type value.
	 */
	public void SetEntryRectangle(Rectangle rc)
    {
    	if (rc != null) {
            NativeInterface.setUITabNavHandler(this.getType().getValue(), rc.getX(), rc.getY(), rc.getWidth(), rc.getHeight());
    	}
    }
	/**
	 * The tab buttons cycle leftward: Settings, then Layers, then Views, then the Gogo close
	 * button when present, then Settings again. When the menu is docked right, a left-column item
	 * or a list jumps to the close handle and is remembered in mPrevTabNavState. Left from the
	 * open handle gives up focus only when the menu is on the right.
	 */
	public StateChangeListener.TabNavType tabNavInputLeft(boolean enabled) {
		StateChangeListener.TabNavType result = getType();

		// on non-MPU hardware the input flag is inverted
		if (HardwareCapabilities.isMPU() == enabled) {
			switch (mTabNavState) {
				case MENU_OPEN_HANDLE:
					if (StateEngine.isMenuOnRight()) {
						result = StateChangeListener.TabNavType.Auto;
					}
					break;

				case MENU_CLOSE_HANDLE:
					if (StateEngine.isMenuOnRight())
	                {
	        			break;
	                }
				    if (mPrevTabNavState != MENU_TAB_NAV_STATE.NO_HIGHLIGHT){
				    	mTabNavState = mPrevTabNavState;
				    	mPrevTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
					    break;
				    }
				    mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON;
					break;

				case MENU_VIEWS_BUTTON:
					if (HardwareCapabilities.isDeltaGogo()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_GOGO_CLOSE_BUTTON;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON;
		        	break;

				case MENU_GOGO_CLOSE_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON;
		        	break;

				case MENU_LAYERS_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
		        	break;

				case MENU_SETTINGS_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_BUTTON;
		        	break;

				case MENU_SETTINGS_TIME_12_HOUR:
				case MENU_SETTINGS_UNIT_METRIC:
				case MENU_SETTINGS_UNIT_NAUTICAL:
				case MENU_SETTINGS_MENU_LEFT:
				case MENU_SETTINGS_TICKER_HIDE:
				case MENU_SETTINGS_MAP_KEY:

				// When the menu is docked left, these items stay put on Left.
				case MENU_VIEWS_LIST:
				case MENU_LAYERS_LIST:
			        // Not updateable with tab nav - move to map mode
					if (StateEngine.isMenuOnRight()) {
						mPrevTabNavState = mTabNavState;
						mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
					}
					break;

				case MENU_SETTINGS_TIME_24_HOUR:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_12_HOUR;
					break;

				case MENU_SETTINGS_UNIT_IMPERIAL:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_METRIC;
					break;

				case MENU_SETTINGS_MENU_RIGHT:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MENU_LEFT;
					break;

				case MENU_SETTINGS_TICKER_SHOW:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE;
					break;

				case MENU_SETTINGS_TICKER_SPEED:
					// At Slow, with the menu docked right, Left leaves for the close handle.
					// Otherwise each press lowers the speed by one step, for example from Fast to
					// the next slower value, and Slow is the floor.
					if (StateEngine.isMenuOnRight() && StateEngine.getTickerSpeed() == StateChangeListener.TickerSpeed.Slow){
						// Not updateable with tab nav - move to map mode
						mPrevTabNavState = mTabNavState;
						mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
						break;
					}
			        // changing ticker speed
			        if (StateEngine.getTickerSpeed().getValue() > StateChangeListener.TickerSpeed.Slow.getValue()) {
			        	mMenu.changeTickerSpeed(StateEngine.getTickerSpeed().getValue()-1);
			        }
			    	break;
			}
		}

		return result;
	}

	/**
	 * Up from a tab button enters the current tab's list at its last item; menu type 0 is views, 1
	 * is layers and 2 is settings. The last settings row is the map key if enabled, otherwise
	 * ticker speed unless the ticker is scripted, otherwise ticker hide. Up from the open handle
	 * gives up focus.
	 */
	public StateChangeListener.TabNavType tabNavInputUp(boolean enabled) {
		StateChangeListener.TabNavType result = getType();

		if (HardwareCapabilities.isMPU() == enabled) {
			switch (mTabNavState) {
				case MENU_OPEN_HANDLE:
					result = StateChangeListener.TabNavType.Auto;
					break;
				case MENU_VIEWS_BUTTON:
				case MENU_GOGO_CLOSE_BUTTON:
				case MENU_LAYERS_BUTTON:
				case MENU_SETTINGS_BUTTON:
					if (mMenu.getCurrentMenuType() == 0) {
						mMenu.SetTabNavHighlightToLastItem();
						mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_LIST;
					} else if (mMenu.getCurrentMenuType() == 1) {
						mMenu.SetTabNavHighlightToLastItem();
						mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_LIST;
					} else if (mMenu.getCurrentMenuType() == 2) {
						mMenu.SetTabNavHighlightToLastItem();
						if (isMapKeyBtnEnabled())
							mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MAP_KEY;
						else if (SystemUtilities.isScriptedTicker() == false)
							mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_SPEED;
						else
							mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE;
					}
					break;
				case MENU_VIEWS_LIST:
					if (!mMenu.TabNavInputUp()) { // scrolled to top of list
						mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
					}
					break;
				case MENU_LAYERS_LIST:
					if (!mMenu.TabNavInputUp()) { // scrolled to top of list
						mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_BUTTON;
					}
					break;

				// The nautical row has one cell, so Up lands on the left cell, metric, of the row
				// above.
				case MENU_SETTINGS_UNIT_NAUTICAL: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_METRIC; break;

				// Both cells of the top settings row go back up to the settings tab button.
				case MENU_SETTINGS_TIME_12_HOUR: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON; break;
				case MENU_SETTINGS_TIME_24_HOUR: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON; break;
				case MENU_SETTINGS_UNIT_METRIC: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_12_HOUR; break;
				case MENU_SETTINGS_UNIT_IMPERIAL:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_24_HOUR; break;
				case MENU_SETTINGS_MENU_LEFT: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL; break;
				case MENU_SETTINGS_MENU_RIGHT: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL; break;
				// On isDeltaGogo() hardware the docking-side row is skipped, so Up from the ticker
				// row lands on nautical.
				case MENU_SETTINGS_TICKER_HIDE:
					if (HardwareCapabilities.isDeltaGogo()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MENU_LEFT;
					break;
				case MENU_SETTINGS_TICKER_SHOW:
					if (HardwareCapabilities.isDeltaGogo()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MENU_RIGHT;
					break;
				case MENU_SETTINGS_MAP_KEY:
						if (SystemUtilities.isScriptedTicker() == false)
							mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_SPEED;
						else
							mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE;
					break;
				case MENU_SETTINGS_TICKER_SPEED:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE; break;
			}
		}

		return result;
	}

	/**
	 * The tab buttons cycle rightward: Views, then Layers, then Settings, then the Gogo close
	 * button when present, then Views again. Right from the close handle, with the menu docked
	 * right, restores the remembered item or lands on the Views button.
	 */
	public StateChangeListener.TabNavType tabNavInputRight(boolean enabled) {
		StateChangeListener.TabNavType result = getType();

		if (HardwareCapabilities.isMPU() == enabled) {
			switch (mTabNavState) {
				case MENU_OPEN_HANDLE:
					// affect only if menu is to left
					if (StateEngine.isMenuOnRight() == false) {
						result = StateChangeListener.TabNavType.Auto;
					}
					break;

				case MENU_CLOSE_HANDLE:
					if (StateEngine.isMenuOnRight()) {
					    if (mPrevTabNavState != MENU_TAB_NAV_STATE.NO_HIGHLIGHT){
					        mTabNavState = mPrevTabNavState;
					        mPrevTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
					        break;
					    }
				        mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
					}
					break;

				case MENU_VIEWS_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_BUTTON;
			        break;
				case MENU_LAYERS_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON;
			        break;
				case MENU_SETTINGS_BUTTON:
					if (HardwareCapabilities.isDeltaGogo()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_GOGO_CLOSE_BUTTON;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
			        break;

				case MENU_GOGO_CLOSE_BUTTON:
					mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
			        break;

				case MENU_VIEWS_LIST:
					// these can't be updated by tab nav - exit menu
				case MENU_LAYERS_LIST:
				case MENU_SETTINGS_UNIT_NAUTICAL:
				case MENU_SETTINGS_MAP_KEY:
				case MENU_SETTINGS_TIME_24_HOUR:
				case MENU_SETTINGS_UNIT_IMPERIAL:
				case MENU_SETTINGS_MENU_RIGHT:
				case MENU_SETTINGS_TICKER_SHOW:
					// When the menu is docked right, these items stay put on Right.
					if (StateEngine.isMenuOnRight() == false) {
						// Not updateable with tab nav - move to map mode
						mPrevTabNavState = mTabNavState;
						mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
						break;
					}
					break;

				case MENU_SETTINGS_TIME_12_HOUR: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_24_HOUR; break;
				case MENU_SETTINGS_UNIT_METRIC: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_IMPERIAL; break;
				case MENU_SETTINGS_MENU_LEFT: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MENU_RIGHT; break;
				case MENU_SETTINGS_TICKER_HIDE: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_SHOW; break;
				case MENU_SETTINGS_TICKER_SPEED:
					// At Fast, with the menu docked left, Right leaves for the close handle.
					// Otherwise each press raises the speed by one step, and Fast is the ceiling.
					if (StateEngine.isMenuOnRight() == false && StateEngine.getTickerSpeed() == StateChangeListener.TickerSpeed.Fast) {
						// Not updateable with tab nav - move to map mode
						mPrevTabNavState = mTabNavState;
						mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
						break;
					}
			        // changing ticker speed
			        if (StateEngine.getTickerSpeed().getValue() < StateChangeListener.TickerSpeed.Fast.getValue()) {
			        	mMenu.changeTickerSpeed(StateEngine.getTickerSpeed().getValue()+1);
			        }
			    	break;
			}
		}

		return result;
	}

	/**
	 * Down from a tab button enters the current tab's list at its first item, which is
	 * TIME_12_HOUR in settings. At the end of a list, focus returns to the tab button. The
	 * settings path runs 12h, metric, nautical, menu left, ticker hide, speed, map key, then back
	 * to the settings button, and the fall-throughs skip rows that are absent.
	 */
	public StateChangeListener.TabNavType tabNavInputDown(boolean enabled) {
		StateChangeListener.TabNavType result = getType();

		if (HardwareCapabilities.isMPU() == enabled) {
			switch (mTabNavState) {
				case MENU_OPEN_HANDLE:
					result = StateChangeListener.TabNavType.Auto;
					break;
				case MENU_VIEWS_BUTTON:
				case MENU_GOGO_CLOSE_BUTTON:
				case MENU_LAYERS_BUTTON:
				case MENU_SETTINGS_BUTTON:
					if (mMenu.getCurrentMenuType() == 0) {
						mMenu.SetTabNavHighlightToFirstItem();
						mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_LIST;
					} else if (mMenu.getCurrentMenuType() == 1) {
						mMenu.SetTabNavHighlightToFirstItem();
						mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_LIST;
					} else if (mMenu.getCurrentMenuType() == 2) {
						mMenu.SetTabNavHighlightToFirstItem();
						mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_12_HOUR;
					}
					break;
				case MENU_VIEWS_LIST:
					if (!mMenu.TabNavInputDown()) { // scrolled to end of list
						mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
					}
					break;
				case MENU_LAYERS_LIST:
					if (!mMenu.TabNavInputDown()) { // scrolled to end of list
						mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_BUTTON;
					}
					break;
				case MENU_SETTINGS_TIME_12_HOUR:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_METRIC; break;
				case MENU_SETTINGS_TIME_24_HOUR:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_IMPERIAL; break;
				case MENU_SETTINGS_UNIT_METRIC:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL; break;
				// Both unit cells lead down to the single nautical cell.
				case MENU_SETTINGS_UNIT_IMPERIAL:  mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_UNIT_NAUTICAL; break;
				case MENU_SETTINGS_UNIT_NAUTICAL:
					if (HardwareCapabilities.isDeltaGogo()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MENU_LEFT;
					break;
				case MENU_SETTINGS_MENU_LEFT: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_HIDE; break;
				case MENU_SETTINGS_TICKER_HIDE:
				case MENU_SETTINGS_TICKER_SHOW:
			    	if (!SystemUtilities.isScriptedTicker()) {
				    	mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_SPEED; break;
			    	}
			    	// falls through: no speed control for a scripted ticker
				case MENU_SETTINGS_TICKER_SPEED:
					if (isMapKeyBtnEnabled()) {
						mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_MAP_KEY; break;
					}
					// falls through: wrap back to the settings button
				case MENU_SETTINGS_MAP_KEY: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_BUTTON; break;
				case MENU_SETTINGS_MENU_RIGHT: mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TICKER_SHOW; break;
			}
		}

		return result;
	}

	/**
	 * Enter on the open handle opens the menu through StateEngine, then restores the remembered
	 * item or focuses the Views button. Enter on the close handle closes the menu, and
	 * menuClosedComplete later moves focus to the open handle.
	 */
	public StateChangeListener.TabNavType tabNavInputEnter(boolean enabled) {
		StateChangeListener.TabNavType result = getType();
		
		if (HardwareCapabilities.isMPU() == enabled) {
			switch (mTabNavState) {
				case MENU_OPEN_HANDLE:
					StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, true);
					if (mPrevTabNavState != MENU_TAB_NAV_STATE.NO_HIGHLIGHT){
						mTabNavState = mPrevTabNavState;
						mPrevTabNavState = MENU_TAB_NAV_STATE.NO_HIGHLIGHT;
						break;
					}
					mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON;
					break;
				case MENU_CLOSE_HANDLE:
					StateEngine.activateUIElement(StateChangeListener.UIElements.Menu, false);
					break;

				case MENU_VIEWS_BUTTON:
					mMenu.setCurrentMenuType(0);
					mMenu.SetTabNavHighlightToFirstItem();
					mTabNavState = MENU_TAB_NAV_STATE.MENU_VIEWS_LIST;
					break;
				case MENU_LAYERS_BUTTON:
					mMenu.setCurrentMenuType(1);
					mMenu.SetTabNavHighlightToFirstItem();
					mTabNavState = MENU_TAB_NAV_STATE.MENU_LAYERS_LIST;
					break;
                case MENU_SETTINGS_BUTTON:
                    mMenu.setCurrentMenuType(2);
                    mMenu.SetTabNavHighlightToFirstItem();
                    mTabNavState = MENU_TAB_NAV_STATE.MENU_SETTINGS_TIME_12_HOUR;
                    break;
				case MENU_VIEWS_LIST:
					// Choosing a view moves focus to the close handle, whereas Enter on layer and
					// settings items leaves focus where it is.
					mMenu.TabNavInputEnter();
					mTabNavState = MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE;
					break;
				case MENU_GOGO_CLOSE_BUTTON:
					// The Gogo close button is clicked only when the menu has one.
					if (mMenu.getGogoCloseButton() != null) {
						mMenu.getGogoCloseButton().performClick();
					}
					break;
				case MENU_LAYERS_LIST:
				case MENU_SETTINGS_TIME_12_HOUR:
				case MENU_SETTINGS_TIME_24_HOUR:
				case MENU_SETTINGS_UNIT_METRIC:
				case MENU_SETTINGS_UNIT_IMPERIAL:
				case MENU_SETTINGS_UNIT_NAUTICAL:
				case MENU_SETTINGS_MENU_LEFT:
				case MENU_SETTINGS_MENU_RIGHT:
				case MENU_SETTINGS_TICKER_HIDE:
				case MENU_SETTINGS_TICKER_SHOW:
				case MENU_SETTINGS_MAP_KEY:
				case MENU_SETTINGS_TICKER_SPEED:
					mMenu.TabNavInputEnter();
					break;
							
		    }
		}
		
		return result;
	}

}
