/*
 * Builds and drives a side-docked sliding menu panel with three tabs (views, layers, settings).
 * Every box, font and image comes from the CSS parser that AirshowMenu supplies for the current
 * two-letter language. The constructor lays out backgrounds, tab buttons, title, content frame,
 * handles and the optional exit, share and cabin remote buttons, wires their clicks, then reopens
 * the tab kept in the static sCurrentTab. choiceMenu is the single switch point: it empties the
 * content frame, swaps the background at child index 0, retitles the panel and creates a fresh
 * OptionsViews, OptionsLayers or OptionsSettings, which the focus and TabNav methods later cast
 * according to sCurrentTab. slideIn and slideOut translate the whole panel so that only a
 * handle-wide strip stays in view, and they need calcWidth to have run first; setTabNavState shows
 * one keyboard-navigation highlight at a time.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.abstracts.AbstractShareButton;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.CabinRemoteType;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.lang.ref.WeakReference;

public class TabbedMenu extends RelativeLayout {

	private static final String TAG = "TabbedMenu";
	/**
	 * Duration in milliseconds passed to every slide animation, in and out.
	 */
	private static final int TIME_MAIN_MENU_SLIDE = 500;

	/**
	 * Tab ids used by choiceMenu, sCurrentTab and every switch below. An id outside 0..2 passed to
	 * choiceMenu deselects every button and empties the content frame but leaves sCurrentTab
	 * unchanged.
	 */
	public static final int MENU_ID_VIEWS = 0;
	public static final int MENU_ID_LAYERS = 1;
	public static final int MENU_ID_SETTINGS = 2;

	/**
	 * Exclusive bounds in milliseconds on the gap between consecutive settings-tab clicks that
	 * count toward the triple click; a gap of exactly 300 or 800 does not count.
	 */
	public static final int SECRET_CLICK_INTERVAL_MAX = 800;
	public static final int SECRET_CLICK_INTERVAL_MIN = 300;
	/**
	 * Created on the constructing thread; the slide callbacks post their final state changes
	 * through it.
	 */
	private Handler mHandler;
	private TabButton mTabButtonMenuLayers;
	private TabButton mTabButtonMenuViews;
	private TabButton mTabButtonMenuSettings;
	private TabButton mTabButtonMenuGogoClose;
	/**
	 * True from the start of slideIn or slideOut until the posted end-of-animation runnable runs;
	 * while it is set, onInterceptTouchEvent swallows every touch on the panel.
	 */
	private boolean mAnimating;
	private TextView mTextViewMenuTitle;
	private FrameLayout mFrameLayoutContent;
	private ImageView mMenuHandleOpened;
	private ImageView mMenuHandleClosed;
	/**
	 * Both widths stay zero until calcWidth reads them from the CSS; the slide distance is their
	 * difference.
	 */
	private int mMainMenuWidth;
	private int mMenuHandleClosedWidth;
	private ImageView mImageViewBackground;
	private ImageView mImageViewBackgroundViews;
	public boolean mMHCWait;
	private ImageView mMenuHandleOpenedTabNavHighlight;
	private ImageView mMenuHandleClosedTabNavHighlight;
	private ImageView mViewsButtonTabNavHighlight;
	private ImageView mLayersButtonTabNavHighlight;
	private ImageView mSettingsButtonTabNavHighlight;
	private ImageView mGogoCloseButtonTabNavHighlight;
	private View mTabContent;
	/**
	 * Uptime of the last and second-to-last settings clicks made while the settings tab was
	 * already showing; only the triple-click check reads them.
	 */
	private long _lastClickTime;
	private long _last2ClickTime;
	private Context mContext;
	private boolean mDockedRight;
	private String mLang;
	private CssParser mCSS;
	private boolean mError;
	private boolean mHasHandle;
	private boolean mHasExitButton;
	private boolean mHasShareButton;
	private CabinRemoteType mCabinRemoteType;	
	private AirshowMenu mAirshowMenu;
	/**
	 * Static, so the chosen tab outlives any one TabbedMenu: a rebuilt menu reopens on the last
	 * tab any instance chose, starting at MENU_ID_VIEWS (0) on first use.
	 */
	private static int sCurrentTab;
	private ExitButton mExitButton;
	private AbstractShareButton mShareButton;
	private ImageView mCabinRemoteButton;
	private ImageView mCabinRemoteButtonTabNavHighlight;
	private ImageView mPatch;

	/**
	 * Null when the menu has no handle or when val_pixel.png could not be loaded.
	 */
	public ImageView getMagicPatch() {
		return mPatch;
	}
	
	
	/**
	 * Every field is first reset to a default, then overwritten from AirshowMenu's static
	 * settings, so the menu's side, handle, exit, share and remote options are fixed at
	 * construction. Build order matters: addActions needs the created views, and choiceMenu needs
	 * the buttons, the title, the content frame and the background placed at child index 0.
	 */
	public TabbedMenu(Context context, AirshowMenu airshowMenu) {
		super(context);

		mHandler = new Handler();
		mAnimating = false;
		mMenuHandleOpened = null;
		mMenuHandleClosed = null;
		mMainMenuWidth = 0;
		mMenuHandleClosedWidth = 0;
		mMHCWait = false;
		mMenuHandleOpenedTabNavHighlight = null;
		mMenuHandleClosedTabNavHighlight = null;
		mViewsButtonTabNavHighlight = null;
		mLayersButtonTabNavHighlight = null;
		mSettingsButtonTabNavHighlight = null;
		mGogoCloseButtonTabNavHighlight = null;
		_lastClickTime = 0;
		_last2ClickTime = 0;
		mTabButtonMenuGogoClose = null;
		mTabContent = null;
		mContext = null;
		mDockedRight = true;
		mLang = "";
		mCSS = null;
		mError = false;
		mHasHandle = true;
		mHasExitButton = false;
		mHasShareButton = false;
		mCabinRemoteType = CabinRemoteType.CabinRemoteType_None;
		mAirshowMenu = null;
		mExitButton = null;
		mShareButton = null;
		mCabinRemoteButton = null;
		mCabinRemoteButtonTabNavHighlight = null;
        mPatch = null;
		
		mContext = context;
		mDockedRight = AirshowMenu.getDockedRight();
		mAirshowMenu = airshowMenu;
		mHasHandle = AirshowMenu.getHasHandle();
		mHasExitButton = AirshowMenu.getHasExitButton();
		mHasShareButton = AirshowMenu.getHasShareButton();
		mCabinRemoteType = AirshowMenu.getCabinRemoteType();
		mLang = LanguageUtilities.getLanguageTwoLett();
		mCSS = AirshowMenu.getParser();
		
		// Without a parser nothing is built, no listeners are attached and no tab is chosen, so
		// the view stays empty.
		if (mCSS == null) {
			return;
		}
		
		createUIElements();
		addActions();
		choiceMenu(sCurrentTab);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Reported on every intercepted event, including the ones swallowed during a slide.
		MainApp.menuInteraction(mAirshowMenu);
		if (mAnimating) {
			// swallow touches while the menu slides
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Only drops this object's references to the handles, exit, share and remote views. It does
	 * not detach them from any parent or remove listeners already set on them.
	 */
	public void cleanup() {
		if (mMenuHandleClosed != null) {
			mMenuHandleClosed = null;
		}

		if (mMenuHandleOpened != null) {
			mMenuHandleOpened = null;
		}

		if (mExitButton != null) {
			mExitButton = null;
		}

		if (mShareButton != null) {
			mShareButton = null;
		}

		if (mCabinRemoteButton != null) {
			mCabinRemoteButton = null;
		}

		if (mCabinRemoteButtonTabNavHighlight != null) {
			mCabinRemoteButtonTabNavHighlight = null;
		}
	}

	/**
	 * Raises the exit, share and remote views first, then the panel itself, then the closed
	 * handle, its highlight and the patch. Each bringToFront moves a view to the top of its own
	 * parent's children, so wherever these views share a parent, the ones raised later end above
	 * the ones raised earlier.
	 */
	public void BringToFront() {

		if (mExitButton != null) {
			mExitButton.bringToFront();
		}

		if (mShareButton != null) {
			mShareButton.bringToFront();
		}

		if (mCabinRemoteButton != null) {
			mCabinRemoteButton.bringToFront();
		}

		if (mCabinRemoteButtonTabNavHighlight != null) {
			mCabinRemoteButtonTabNavHighlight.bringToFront();
		}
		
		super.bringToFront();

		if (mMenuHandleClosed != null) {
			mMenuHandleClosed.bringToFront();
		}

		if (mMenuHandleClosedTabNavHighlight != null) {
			mMenuHandleClosedTabNavHighlight.bringToFront();
		}
		
		if (mPatch != null) {
		    mPatch.bringToFront();
		}
	}
	
	/**
	 * True once createLayout or createTabButtons has caught an exception; it stays false when the
	 * constructor returned early for a missing parser.
	 */
	public boolean setupError() {
		return mError;
	}

	/**
	 * Order matters: createLayout puts the views background at child index 0 before anything else
	 * is added, and choiceMenu relies on that when it swaps backgrounds. The tab highlights read
	 * the button margins that createTabButtons has just set.
	 */
	private void createUIElements() {

		createLayout();
		createTabButtons();
		createTextViews();
		createTabContent();
		createMenuHandles();
		createExitButton();
		createShareButton();
		createCabinRemoteButton();
	}
	
	/**
	 * Returns null when the menu has no handle; otherwise a new Rectangle is built from the
	 * handle's CSS-derived margins and size on each call.
	 */
	public Rectangle getHandleRect() {
		if (mMenuHandleClosed == null) {
			return null;
		}
		// The handle is placed by its margins alone. A menu rebuilt and opened at once hides its
		// handle (GONE) before any layout pass, so the view's own bounds stay 0 until it shows.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mMenuHandleClosed.getLayoutParams();
		return new Rectangle(layout.leftMargin, layout.topMargin, layout.width, layout.height);
	}

	/**
	 * Installs a fresh listener on both backgrounds on each call, replacing the previous one. With
	 * true every touch on them is consumed, so nothing behind the open panel receives it; with
	 * false the listener returns false and the event continues to normal handling.
	 */
	private void disableBackgroundTouches(final boolean consumeTouches) {
		// Enable or disable background touches
		mImageViewBackground.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// returning true consumes touch downs and up, making
				// background unclickable.
				return consumeTouches;
			}
		});

		mImageViewBackgroundViews.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// returning true consumes touch downs and up, making
				// background unclickable.
				return consumeTouches;
			}
		});
	}

	/**
	 * Sizes and positions this panel from the Main_Menu box, aligned to the parent's right or left
	 * edge, and loads both background images. Any exception, such as a missing box, is logged and
	 * recorded in mError instead of propagating.
	 */
	private void createLayout() {
		try {
			Rectangle MenuBox;
			RelativeLayout.LayoutParams Menu;

			MenuBox = mCSS.getBoxInfo(mLang, "Main_Menu");
			Menu = new RelativeLayout.LayoutParams(MenuBox.getWidth(), MenuBox.getHeight());

			if (mDockedRight) {
				Menu.addRule(ALIGN_PARENT_RIGHT);
			} else {
				Menu.addRule(ALIGN_PARENT_LEFT);
			}
			Menu.topMargin = MenuBox.getY();
			Menu.leftMargin = MenuBox.getX();

			this.setLayoutParams(Menu);
			this.setPadding(0, 0, 0, 0);

			// True only below API 19; passed to each Util.createImageView call in this class.
			Boolean disableSdk19BitmapExpansion = android.os.Build.VERSION.SDK_INT < 19;

			String suffix = "";
			// The _rtl suffix applies only on mobile with a right-to-left language, and only to
			// the views background. For example, a left-docked RTL mobile menu loads
			// mainmenu_views_background_left_rtl.png while the plain background keeps its name.
			if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
				suffix = "_rtl";
			}

			if (mDockedRight) {
				Rectangle MenuBackgroundBox = mCSS.getBoxInfo(mLang, "Main_Menu_Background_Right");
				mImageViewBackground = Util.createImageView(mContext, MenuBackgroundBox,
						AirshowMenu.buildResourcePath("mainmenu_background.png"), disableSdk19BitmapExpansion);
				mImageViewBackgroundViews = Util.createImageView(mContext, MenuBackgroundBox,
						AirshowMenu.buildResourcePath("mainmenu_views_background" + suffix + ".png"), disableSdk19BitmapExpansion);

			} else {
				Rectangle MenuBackgroundBox = mCSS.getBoxInfo(mLang, "Main_Menu_Background_Left");
				mImageViewBackground = Util.createImageView(mContext, MenuBackgroundBox,
						AirshowMenu.buildResourcePath("mainmenu_background_left.png"), disableSdk19BitmapExpansion);
				mImageViewBackgroundViews = Util.createImageView(mContext, MenuBackgroundBox,
						AirshowMenu.buildResourcePath("mainmenu_views_background_left" + suffix + ".png"), disableSdk19BitmapExpansion);
			}

			// Only the views background is attached here, at index 0; mImageViewBackground stays
			// detached until choiceMenu swaps it in for the layers or settings tab.
			this.addView(mImageViewBackgroundViews, 0);
		} catch (Exception ex) {
			Log.e(TAG, "createLayout, Exception: %s", ex.toString());
			mError = true;
		}
	}

	/**
	 * Creates the three tab buttons, plus a close button on the platform branch, then one hidden
	 * highlight image per button. Every button is made non-focusable in both normal and touch
	 * mode.
	 */
	private void createTabButtons() {
		try {
			Rectangle rectangle = new Rectangle();

			// This platform branch uses its own set of box names and images, independent of
			// mDockedRight.
			if (HardwareCapabilities.isDeltaGogo()){
				
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				// Delta Gogo close button
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				Rectangle rectGogoClose = mCSS.getBoxInfo(mLang, "Gogo_Close_Button");
				if (rectGogoClose == null) {
					Log.d(TAG,	"Platform is Delta Gogo, but Airshow Menu CSS does not have an entry for Gogo_Close_Button");
				}

				mTabButtonMenuGogoClose = new TabButton(mContext, rectGogoClose,
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_close_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_close_selected.png"));
				mTabButtonMenuGogoClose.setFocusable(false);
				mTabButtonMenuGogoClose.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuGogoClose);

				
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				// Views Menu button on Delta Gogo
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				Rectangle rectViews = mCSS.getBoxInfo(mLang, "Gogo_Views_Button");
				if (rectViews == null) {
					Log.e(TAG,	"Platform is Delta Gogo, but Airshow Menu CSS does not have an entry for Gogo_Views_Button");
				}
				mTabButtonMenuViews = new TabButton(mContext, rectViews,
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_views_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_views_selected.png"));
				mTabButtonMenuViews.setFocusable(false);
				mTabButtonMenuViews.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuViews);

				
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				// Layers Menu button on Delta Gogo
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				Rectangle rectLayers = mCSS.getBoxInfo(mLang, "Gogo_Layers_Button");
				if (rectLayers == null) {
					Log.e(TAG,	"Platform is Delta Gogo, but Airshow Menu CSS does not have an entry for Gogo_Layers_Button");
				}
				mTabButtonMenuLayers = new TabButton(mContext, rectLayers,
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_layers_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_layers_selected.png"));
				mTabButtonMenuLayers.setFocusable(false);
				mTabButtonMenuLayers.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuLayers);
			    
				
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				// Setting Menu button on Delta Gogo
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				Rectangle rectSettings = mCSS.getBoxInfo(mLang, "Gogo_Settings_Button");
				if (rectSettings == null) {
					Log.e(TAG,	"Platform is Delta Gogo, but Airshow Menu CSS does not have an entry for Gogo_Settings_Button");
				}
				mTabButtonMenuSettings = new TabButton(mContext, rectSettings, 
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_settings_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_gogo_settings_selected.png"));
				mTabButtonMenuSettings.setFocusable(false);
				mTabButtonMenuSettings.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuSettings);
			}
			else{
				Rectangle rectViews;
				Rectangle rectLayers;
				Rectangle rectSettings;

				// Off the platform branch, each button box is chosen by side: R_ names when docked
				// right, L_ names when docked left.
				if(mDockedRight){
					rectViews = mCSS.getBoxInfo(mLang, "R_Views_Button");
				}
				else{
					rectViews = mCSS.getBoxInfo(mLang, "L_Views_Button");
				}
				
				mTabButtonMenuViews = new TabButton(mContext, rectViews, 
					AirshowMenu.buildResourcePath("btn_mainmenu_views_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_views_selected.png"));
				mTabButtonMenuViews.setFocusable(false);
				mTabButtonMenuViews.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuViews);

				if(mDockedRight){
					rectLayers = mCSS.getBoxInfo(mLang, "R_Layers_Button");
				}
				else{
					rectLayers = mCSS.getBoxInfo(mLang, "L_Layers_Button");
				}
				
				mTabButtonMenuLayers = new TabButton(mContext, rectLayers, 
					AirshowMenu.buildResourcePath("btn_mainmenu_layers_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_layers_selected.png"));
				mTabButtonMenuLayers.setFocusable(false);
				mTabButtonMenuLayers.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuLayers);

				if(mDockedRight){
					rectSettings = mCSS.getBoxInfo(mLang, "R_Settings_Button");
				}
				else{
					rectSettings = mCSS.getBoxInfo(mLang, "L_Settings_Button");
				}
				
				mTabButtonMenuSettings = new TabButton(mContext, rectSettings, 
					AirshowMenu.buildResourcePath("btn_mainmenu_settings_default.png"), 
					AirshowMenu.buildResourcePath("btn_mainmenu_settings_selected.png"));
				mTabButtonMenuSettings.setFocusable(false);
				mTabButtonMenuSettings.setFocusableInTouchMode(false);
				this.addView(mTabButtonMenuSettings);
			}

			// TabNav highlight overlay shared across all tabbed menu buttons,
			// drawn once for each tab button
			Rectangle top_menu_tab_nav_highlight_rect;

			// One box supplies the highlight size plus an X/Y offset that is added to each
			// button's margins. For example, a button with leftMargin 120 and an offset X of -4
			// gets its highlight at x = 116.
			top_menu_tab_nav_highlight_rect = mCSS.getBoxInfo(mLang, "Top_Menu_Button_TabNav_Highlight");

			// The same Rectangle object serves every highlight: width and height are set once
			// here, and only X and Y are rewritten before each createImageView call.
			rectangle.setWidth(top_menu_tab_nav_highlight_rect.getWidth());
			rectangle.setHeight(top_menu_tab_nav_highlight_rect.getHeight());

			Boolean disableSdk19BitmapExpansion = android.os.Build.VERSION.SDK_INT < 19;

			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			// Views TabNav Highlight
			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			RelativeLayout.LayoutParams tab_button_views = (RelativeLayout.LayoutParams) mTabButtonMenuViews.getLayoutParams();
			
			rectangle.setX(tab_button_views.leftMargin + top_menu_tab_nav_highlight_rect.getX());
			rectangle.setY(tab_button_views.topMargin + top_menu_tab_nav_highlight_rect.getY());

			mViewsButtonTabNavHighlight = Util.createImageView(mContext, rectangle, 
														AirshowMenu.buildResourcePath("tab_top_menu.png"), disableSdk19BitmapExpansion);
			this.addView(mViewsButtonTabNavHighlight);
			// Highlights start hidden; setTabNavState shows at most one of them at a time.
			mViewsButtonTabNavHighlight.setVisibility(View.INVISIBLE);

			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			// Layers TabNav Highlight
			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			RelativeLayout.LayoutParams tab_button_layers = (RelativeLayout.LayoutParams) mTabButtonMenuLayers.getLayoutParams();
			
			rectangle.setX(tab_button_layers.leftMargin + top_menu_tab_nav_highlight_rect.getX());
			rectangle.setY(tab_button_layers.topMargin + top_menu_tab_nav_highlight_rect.getY());

			mLayersButtonTabNavHighlight = Util.createImageView(mContext, rectangle, 
														AirshowMenu.buildResourcePath("tab_top_menu.png"), disableSdk19BitmapExpansion);
			this.addView(mLayersButtonTabNavHighlight);
			mLayersButtonTabNavHighlight.setVisibility(View.INVISIBLE);

			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			// Settings TabNav Highlight
			// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
			RelativeLayout.LayoutParams tab_button_settings = (RelativeLayout.LayoutParams) mTabButtonMenuSettings.getLayoutParams();
			
			rectangle.setX(tab_button_settings.leftMargin + top_menu_tab_nav_highlight_rect.getX());
			rectangle.setY(tab_button_settings.topMargin + top_menu_tab_nav_highlight_rect.getY());

			mSettingsButtonTabNavHighlight = Util.createImageView(mContext, rectangle, 
														AirshowMenu.buildResourcePath("tab_top_menu.png"), disableSdk19BitmapExpansion);
			this.addView(mSettingsButtonTabNavHighlight);
			mSettingsButtonTabNavHighlight.setVisibility(View.INVISIBLE);

			// Only this branch created the close button, so its highlight exists only here and
			// stays null otherwise; setTabNavState null-checks it.
			if(HardwareCapabilities.isDeltaGogo()){
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				// Gogo Close TabNav Highlight
				// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
				RelativeLayout.LayoutParams gogo_close_button = (RelativeLayout.LayoutParams) mTabButtonMenuGogoClose.getLayoutParams();
				
				rectangle.setX(gogo_close_button.leftMargin + top_menu_tab_nav_highlight_rect.getX());
				rectangle.setY(gogo_close_button.topMargin + top_menu_tab_nav_highlight_rect.getY());

				mGogoCloseButtonTabNavHighlight = Util.createImageView(mContext, rectangle, 
															AirshowMenu.buildResourcePath("tab_top_menu.png"), disableSdk19BitmapExpansion);
				this.addView(mGogoCloseButtonTabNavHighlight);
				mGogoCloseButtonTabNavHighlight.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
			Log.e(TAG, "createLayout, Exception: %s", ex.toString());
			mError = true;
		}
	}

	/**
	 * The title box depends on the side, while both sides use the same Main_Menu font entry.
	 * Unlike createLayout and createTabButtons, this method has no try/catch, so a parser failure
	 * here propagates out of the constructor.
	 */
	private void createTextViews() {
		Rectangle rectTitle;
		FontRecordInfo rectFont;

		if(mDockedRight){
			rectTitle = mCSS.getBoxInfo(mLang, "R_Menu_Title");
			rectFont = mCSS.getFontInfo(mLang, "Main_Menu");
		}
		else{
			rectTitle = mCSS.getBoxInfo(mLang, "L_Menu_Title");
			rectFont = mCSS.getFontInfo(mLang, "Main_Menu");
		}

		mTextViewMenuTitle = Util.createTextView(mContext, rectTitle, rectFont, Gravity.CENTER);
		this.addView(mTextViewMenuTitle);
	}

	/**
	 * The content frame is placed from the side's content box, with the Main_Menu box also passed
	 * to Util.createFrameLayout; every tab's content is built inside this one frame.
	 */
	private void createTabContent() {
		Rectangle PosMenu = mCSS.getBoxInfo(mLang, "Main_Menu");
		Rectangle PosContent;

		if(mDockedRight){
			PosContent = mCSS.getBoxInfo(mLang, "R_Content");
		}
		else{
			PosContent = mCSS.getBoxInfo(mLang, "L_Content");
		}
		
		mFrameLayoutContent = Util.createFrameLayout(mContext, PosContent, PosMenu);
		this.addView(mFrameLayoutContent);
	}

	/**
	 * Builds the closed and opened handles with their highlights and the optional patch, and
	 * registers the closed handle's box with the native TabNav code. The opened handle and its
	 * highlight are added to this layout here; the closed handle and its highlight are created but
	 * not added.
	 */
	private void createMenuHandles() {

		// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** 
		// Handles
		// ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **  
		if (!mHasHandle) 
			return;

		// Reached only when handles are enabled. With mHasHandle false, every handle field and
		// mPatch stay null, getHandleRect returns null and the handle listeners in addActions are
		// skipped.
		Rectangle PosHandleClosed = null;
		String imgHandleClosed = "";
		String imgHandleClosedFocus = "";

		if (mDockedRight) {
			PosHandleClosed = mCSS.getBoxInfo(mLang, "Menu_Handle_Closed_Right");
			imgHandleClosed = "handle_right_closed.png";
			imgHandleClosedFocus = "handle_right_closed_focus.png";
		} else {

			PosHandleClosed = mCSS.getBoxInfo(mLang, "Menu_Handle_Closed_Left");
			imgHandleClosed = "handle_left_closed.png";
			imgHandleClosedFocus = "handle_left_closed_focus.png";
		}

		// optional 1x1 patch image
		Bitmap bitmap = Util.getBitmapFile(mContext, AirshowMenu.buildResourcePath("val_pixel.png"));
		if (bitmap != null) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(1, 1);
			layout.leftMargin = 0;
			layout.topMargin = 0;
			mPatch = new ImageView(mContext);
			mPatch.setLayoutParams(layout);
			mPatch.setScaleType(ScaleType.FIT_XY);
			mPatch.setImageBitmap(bitmap);
		}
	
		// closed handle
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(PosHandleClosed.getWidth(),
				PosHandleClosed.getHeight());
		// The closed handle's position is stored only as margins, which getHandleRect reads back.
		layout.leftMargin = PosHandleClosed.getX();
		layout.topMargin = PosHandleClosed.getY();
		mMenuHandleClosed = new ImageView(mContext);
		mMenuHandleClosed.setLayoutParams(layout);
		mMenuHandleClosed.setScaleType(ScaleType.FIT_XY);
		mMenuHandleClosed.setImageBitmap(Util.getBitmapFile(mContext, AirshowMenu
				.buildResourcePath(imgHandleClosed)));
		
		// Fires on every layout pass until the closed handle has a non-empty rectangle. It then
		// hands that rectangle to AirshowMenu.SetEntryRectangle and removes itself, so the entry
		// rectangle is set once, on the first layout pass.
		mMenuHandleClosed.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Rectangle rc = getHandleRect();
		    	if (rc != null && !rc.IsEmpty()) {
		    		mAirshowMenu.SetEntryRectangle(rc);
		    		if (mMenuHandleClosed != null) {
		    			if (mMenuHandleClosed.getViewTreeObserver() != null) {
		    				mMenuHandleClosed.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    			}
		    		}
		    	}
		    }
		});

		// Passes the closed handle's CSS box (x, y, width, height) to native code under the Menu
		// TabNav type, without waiting for layout.
		NativeInterface.setUITabNavHandler(TabNavType.Menu.getValue(), 
				PosHandleClosed.getX(), PosHandleClosed.getY(), PosHandleClosed.getWidth(), PosHandleClosed.getHeight());

		// Handle Closed TabNav highlight		
		mMenuHandleClosedTabNavHighlight = new ImageView(mContext);
		// Shares the very same LayoutParams object as the closed handle, so the highlight covers
		// the same box and a later change to one moves both.
		mMenuHandleClosedTabNavHighlight.setLayoutParams(layout);
		mMenuHandleClosedTabNavHighlight.setScaleType(ScaleType.FIT_XY);
		mMenuHandleClosedTabNavHighlight.setImageBitmap(Util.getBitmapFile(mContext, AirshowMenu
				.buildResourcePath(imgHandleClosedFocus)));

		
		// Handle Opened
		Rectangle PosHandleOpened = null;
		String imgHandleOpened = "";
		String imgHandleOpenedFocus = "";
		if (mDockedRight) {
			PosHandleOpened = mCSS.getBoxInfo(mLang, "Menu_Handle_Opened_Right");
			imgHandleOpened = "handle_right_opened.png";
			imgHandleOpenedFocus = "handle_right_open_focus.png";
		} else {
			PosHandleOpened = mCSS.getBoxInfo(mLang, "Menu_Handle_Opened_Left");
			imgHandleOpened = "handle_left_opened.png";
			imgHandleOpenedFocus = "handle_left_open_focus.png";
		}

		RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(PosHandleOpened.getWidth(),
				PosHandleOpened.getHeight());
		layout2.leftMargin = PosHandleOpened.getX();
		layout2.topMargin = PosHandleOpened.getY();
		mMenuHandleOpened = new ImageView(mContext);
		mMenuHandleOpened.setLayoutParams(layout2);
		mMenuHandleOpened.setScaleType(ScaleType.FIT_XY);
		mMenuHandleOpened.setImageBitmap(Util.getBitmapFile(mContext, AirshowMenu
				.buildResourcePath(imgHandleOpened)));

		this.addView(mMenuHandleOpened);

		// Handle Open TabNav highlight
		mMenuHandleOpenedTabNavHighlight = new ImageView(mContext);
		// Shares layout2 with the opened handle, so the highlight sits exactly over it.
		mMenuHandleOpenedTabNavHighlight.setLayoutParams(layout2);
		mMenuHandleOpenedTabNavHighlight.setScaleType(ScaleType.FIT_XY);
		Bitmap bmp = Util.getBitmapFile(mContext, AirshowMenu.buildResourcePath(imgHandleOpenedFocus));
		// When no focus image exists, the highlight reuses the plain opened-handle image tinted by
		// a ColorMatrixColorFilter.
		if (bmp == null) {
			// if there is no focus image, derive one from the non-focused image with a color matrix
			double theta = -2.9670596F;
			float c = (float) Math.cos(theta) * 5.6F;
			float t = 5.6F * (float) Math.sin(theta);
			// Android's ColorMatrix is 4 rows by 5 columns, row-major: entries 0-4 give red, 5-9
			// green, 10-14 blue and 15-19 alpha, each as a weighted sum of the source R, G, B and
			// A plus an offset. The three colour rows mix R, G and B using c and t with zero
			// offsets, and the last row passes alpha through unchanged.
			float[] values = new float[20];
			values[0] = 0.701F * c + 0.8372F + 0.168F * t;
			values[1] = 1.6436F - 0.587F * c + 0.33F * t;
			float blueBase = 0.3192F - 0.114F * c;
			values[2] = blueBase - 0.497F * t;
			values[3] = 0.0F;
			values[4] = 0.0F;
			values[5] = 0.8372F - 0.299F * c - 0.328F * t;
			values[6] = 0.413F * c + 1.6436F + 0.035F * t;
			values[7] = blueBase + 0.292F * t;
			values[8] = 0.0F;
			values[9] = 0.0F;
			values[10] = 0.8372F - 0.3F * c + 1.25F * t;
			values[11] = 1.6436F - 0.588F * c - 1.05F * t;
			values[12] = 0.3192F + c * 0.886F - t * 0.203F;
			values[13] = 0.0F;
			values[14] = 0.0F;
			values[15] = 0.0F;
			values[16] = 0.0F;
			values[17] = 0.0F;
			values[18] = 1.0F;
			values[19] = 0.0F;
		    
		    // Post-concatenating onto a new identity matrix leaves exactly the values above.
		    ColorMatrix cm = new ColorMatrix();
		    cm.postConcat(new ColorMatrix(values));
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			mMenuHandleOpenedTabNavHighlight.setImageBitmap(Util.getBitmapFile(mContext, AirshowMenu
					.buildResourcePath(imgHandleOpened)));
			mMenuHandleOpenedTabNavHighlight.setColorFilter(cf);
		}
		else {
			mMenuHandleOpenedTabNavHighlight.setImageBitmap(bmp);
		}
		// Hidden until setTabNavState selects MENU_CLOSE_HANDLE.
		mMenuHandleOpenedTabNavHighlight.setVisibility(View.INVISIBLE);
		this.addView(mMenuHandleOpenedTabNavHighlight);
	}
	
	/**
	 * Built only when AirshowMenu reports an exit button. This class keeps the reference for
	 * getExitButton and BringToFront but does not add the button to its own children.
	 */
	private void createExitButton() {
		if (!mHasExitButton) 
			return;
		
		Rectangle exitButtonRect = mCSS.getBoxInfo(mLang, "ExitButton");
		mExitButton = new ExitButton(mContext, exitButtonRect);
	}
	
	/**
	 * The share button instance and its box both come from MainActivity, not from this menu's CSS;
	 * Init receives that box.
	 */
	private void createShareButton() {
		if (!mHasShareButton) 
			return;
		
		mShareButton = MainActivity.GetIcsShareButton();
		Rectangle shareRect = MainActivity.shareButtonRect();
		mShareButton.Init(shareRect);
	}
	
	/**
	 * Skipped for CabinRemoteType_None. The button and its highlight are built only when both icon
	 * paths resolve through NativeInterface.getResource; otherwise both fields stay null and every
	 * later use of them is skipped by null checks.
	 */
	private void createCabinRemoteButton() {
		if (mCabinRemoteType == CabinRemoteType.CabinRemoteType_None) 
			return;

		String resourceStr, selectedResourceStr;
		String defaultIconName, selectedIconName;
		
		Rectangle buttonRect = mCSS.getBoxInfo(mLang, "RemoteButton");

		// One specific remote type swaps in its own icon pair; every other non-None type uses the
		// generic cabin remote icons.
		if(mCabinRemoteType == CabinRemoteType.CabinRemoteType_Bombardier){
			defaultIconName = "btn_ba_remote_default.png";
			selectedIconName = "btn_ba_remote_selected.png";
		}
		else {
			defaultIconName = "btn_cabin_remote_default.png";
			selectedIconName = "btn_cabin_remote_selected.png";
		}
		
		RelativeLayout.LayoutParams layoutOut = new RelativeLayout.LayoutParams(buttonRect.getWidth(), buttonRect.getHeight());
		layoutOut.topMargin = buttonRect.getY();
		layoutOut.leftMargin = buttonRect.getX();
		
		// Icons are looked up under the asxic images folder for the current resolution string, not
		// through AirshowMenu.buildResourcePath like the other images.
		String smallImagePath = "/asxic/" + MainApp.getResolutionString() + "/images/airshow_menu/";

		resourceStr = NativeInterface.getResource(smallImagePath + defaultIconName, false);
		selectedResourceStr = NativeInterface.getResource(smallImagePath + selectedIconName, false);
		
		if(resourceStr != null && selectedResourceStr != null){
			// cabin remote button
			mCabinRemoteButton = new ImageView(mContext);
			mCabinRemoteButton.setLayoutParams(layoutOut);
			mCabinRemoteButton.setScaleType(ScaleType.FIT_XY);
			mCabinRemoteButton.setImageBitmap(Util.getBitmapFile(mContext, resourceStr));
			mCabinRemoteButton.setVisibility(View.VISIBLE);
			
			// TabNav highlight
			mCabinRemoteButtonTabNavHighlight = new ImageView(mContext);
			// Shares layoutOut with the button, so the highlight sits exactly over it. The
			// highlight starts GONE while the button starts VISIBLE.
			mCabinRemoteButtonTabNavHighlight.setLayoutParams(layoutOut);
			mCabinRemoteButtonTabNavHighlight.setScaleType(ScaleType.FIT_XY);
			mCabinRemoteButtonTabNavHighlight.setImageBitmap(Util.getBitmapFile(mContext, selectedResourceStr));
			mCabinRemoteButtonTabNavHighlight.setVisibility(View.GONE);
		} else {
			Log.e(TAG, "Could not find cabin remote icon or highlight");
		}
	}
	
	/**
	 * This getter and getMenuHandleTabNavHighlight return null when the menu was built without a
	 * handle.
	 */
	public ImageView getMenuHandle() {
		return mMenuHandleClosed;
	}

	public ImageView getMenuHandleTabNavHighlight() {
		return mMenuHandleClosedTabNavHighlight;
	}
	
	public ExitButton getExitButton() {
		return mExitButton;
	}
	
	public AbstractShareButton getShareButton() {
		return mShareButton;
	}

	/**
	 * Null when the remote type is None or when either icon failed to resolve.
	 */
	public ImageView getCabinRemoteButton() {
		return mCabinRemoteButton;
	}
	
	public ImageView getCabinRemoteButtonTabNavHighlight() {
		return mCabinRemoteButtonTabNavHighlight;
	}
	
	public void hideClosedHandle() {
		if (mMenuHandleClosed != null) {
			mMenuHandleClosed.setVisibility(View.GONE);
		}
	}
	
	public void showClosedHandle() {
		if (mMenuHandleClosed != null) {
			mMenuHandleClosed.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isAnimating() {
		return mAnimating;
	}

	/**
	 * Applies the open or the closed arrangement. Open shows the panel, tab buttons, content frame
	 * and opened handle, and hides the closed handle. Closed makes the panel INVISIBLE, sets the
	 * rest to GONE and shows the closed handle.
	 */
	private void SetVisibility(boolean isOpen) {
		if (!isOpen) {
			this.setVisibility(View.INVISIBLE);
			if (mTabButtonMenuViews != null) {
				mTabButtonMenuViews.setVisibility(View.GONE);
			}
			if (mTabButtonMenuLayers != null) {
				mTabButtonMenuLayers.setVisibility(View.GONE);
			}
			if (mTabButtonMenuSettings != null) {
				mTabButtonMenuSettings.setVisibility(View.GONE);
			}
			if (mTabButtonMenuGogoClose != null) {
				mTabButtonMenuGogoClose.setVisibility(View.GONE);
			}
			if (mFrameLayoutContent != null) {
				mFrameLayoutContent.setVisibility(View.GONE);
			}
			if (mMenuHandleOpened != null) {
				mMenuHandleOpened.setVisibility(View.GONE);
			}
			if (mMenuHandleClosed != null) {
				mMenuHandleClosed.setVisibility(View.VISIBLE);
			}
		} else {
			this.setVisibility(View.VISIBLE);
			if (mTabButtonMenuViews != null) {
				mTabButtonMenuViews.setVisibility(View.VISIBLE);
			}
			if (mTabButtonMenuLayers != null) {
				mTabButtonMenuLayers.setVisibility(View.VISIBLE);
			}
			if (mTabButtonMenuSettings != null) {
				mTabButtonMenuSettings.setVisibility(View.VISIBLE);
			}
			if (mTabButtonMenuGogoClose != null) {
				mTabButtonMenuGogoClose.setVisibility(View.VISIBLE);
			}
			if (mFrameLayoutContent != null) {
				mFrameLayoutContent.setVisibility(View.VISIBLE);
			}
			if (mMenuHandleOpened != null) {
				mMenuHandleOpened.setVisibility(View.VISIBLE);
			}
			if (mMenuHandleClosed != null) {
				mMenuHandleClosed.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If the views tab is showing, it first refreshes its selection so the panel opens on current
	 * state. mAnimating is set before the animation starts, so touches are swallowed from this
	 * call on, and the backgrounds are made to consume touches.
	 */
	public void slideIn() {

		if (mTabContent != null) {
			if (mTabContent instanceof OptionsViews) {
				((OptionsViews) mTabContent).refreshSelected();
			}
		}

		mAnimating = true;
		if (mDockedRight) {
			slideInRight();
		} else {
			slideInLeft();
		}
		disableBackgroundTouches(true);
	}

	public void refreshViews() {
		if (mTabContent != null) {
			if (mTabContent instanceof OptionsViews) {
				((OptionsViews) mTabContent).refreshSelected();
			}
		}
	}
	
	/**
	 * Background touches are released at once, while the panel is still sliding; mAnimating keeps
	 * swallowing touches on the panel until the slide ends.
	 */
	public void slideOut(boolean deleteMainMenuAfterExit) {
		mAnimating = true;
		if (mDockedRight) {
			slideOutRight(deleteMainMenuAfterExit);
		} else {
			slideOutLeft(deleteMainMenuAfterExit);
		}
		disableBackgroundTouches(false);
	}

	/**
	 * Example: a 400-pixel Main_Menu with a 40-pixel closed handle starts at x offset 360 and
	 * moves to 0 over 500 ms. The open arrangement is applied at animation start, so the panel
	 * appears at that offset.
	 */
	private void slideInRight() {
		// slide from the position where only the closed handle shows to fully open
		int fromX = mMainMenuWidth - mMenuHandleClosedWidth;
		int toX = 0;
		ViewAnimations.translate(this, fromX, toX, 0, 0, TIME_MAIN_MENU_SLIDE, 0, false,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						SetVisibility(true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The flag is cleared in a posted runnable rather than directly in the
						// callback, so it changes on a later pass of the handler thread's message
						// loop.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAnimating = false;
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
	}

	private void slideInLeft() {
		// Mirror of slideInRight: with the same 400 and 40, the start offset is -360, sliding
		// rightward to 0.
		int pos2 = (mMainMenuWidth - mMenuHandleClosedWidth) * -1;
		ViewAnimations.translate(this, pos2, 0, 0, 0, TIME_MAIN_MENU_SLIDE, 0, false,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						SetVisibility(true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAnimating = false;
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
	}

	/**
	 * Moves from 0 to the width difference (360 with the example numbers), leaving only the
	 * handle-wide strip in view. The end runnable clears mAnimating, applies the closed
	 * arrangement, optionally tears the menu down through AirshowMenu.cleanupOutMenu, and then
	 * calls menuClosedComplete, in that order.
	 */
	public void slideOutRight(final boolean deleteMainMenuAfterExit) {
		int pos1;

		pos1 = mMainMenuWidth - mMenuHandleClosedWidth;

		ViewAnimations.translate(this, 0, pos1, 0, 0, TIME_MAIN_MENU_SLIDE, 0, false,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAnimating = false;
								SetVisibility(false);
								if (deleteMainMenuAfterExit) {
									AirshowMenu.cleanupOutMenu();
								}
								mAirshowMenu.menuClosedComplete();
							}

						});
					}
				});
	}

	/**
	 * Same as slideOutRight but toward negative X, ending at -360 with the example numbers.
	 */
	public void slideOutLeft(final boolean deleteMainMenuAfterExit) {
		int pos1 = (mMainMenuWidth - mMenuHandleClosedWidth) * -1;
        ViewAnimations.translate(this, 0, pos1, 0, 0, TIME_MAIN_MENU_SLIDE, 0, false,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAnimating = false;
								SetVisibility(false);
								if (deleteMainMenuAfterExit) {
									AirshowMenu.cleanupOutMenu();
								}
								mAirshowMenu.menuClosedComplete();
							}
						});
					}
				});
	}

	/**
	 * Holds the menu only weakly, so a queued message does not keep a discarded menu alive. When
	 * the menu has been collected the message is dropped; otherwise it triggers
	 * demoHandlerTimeout.
	 */
	static class DemoMessageHandler extends Handler {
	    private final WeakReference<TabbedMenu> mParent;

	    DemoMessageHandler(TabbedMenu parent) {
	        mParent = new WeakReference<TabbedMenu>(parent);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        TabbedMenu parent = mParent.get();

	        if (parent != null) {
	            parent.demoHandlerTimeout();
	        }
	    }
	}

	/**
	 * Must run before any slide, because both widths start at 0 and a zero difference gives a
	 * translation that does not move. Without a handle the slide covers the full menu width, for
	 * example 400 - 0 = 400.
	 */
	public void calcWidth() {
		mMainMenuWidth = mCSS.getBoxInfo(mLang, "Main_Menu").getWidth();
		if (mHasHandle) {
			mMenuHandleClosedWidth = mCSS.getBoxInfo(mLang, "Menu_Handle_Closed_Right").getWidth();
		} else {
			mMenuHandleClosedWidth = 0;
		}

	}

	/**
	 * Clears any TabNav highlight, reports a touch to StateEngine and switches to tab 2, which is
	 * MENU_ID_SETTINGS.
	 */
	public void demoHandlerTimeout() {

		// Removing TabNavHighlight
		TabNavManager.hideTabNavHighlight();
		StateEngine.onTouch(true);

		choiceMenu(2);
	}

	/**
	 * Runs the same sequence as a click on the views tab button, for callers outside this class.
	 */
	public void selectDefaultTab() {
		// Removing TabNavHighlight
		TabNavManager.hideTabNavHighlight();
		StateEngine.onTouch(true);

		choiceMenu(MENU_ID_VIEWS);
	}

	/**
	 * Tab buttons switch tabs through choiceMenu, the handles and their highlights toggle the menu
	 * through AirshowMenu, the close button exits the app and the remote button launches the
	 * remote app. The optional views are null-checked, so listeners go only on the ones that were
	 * built.
	 */
	private void addActions() {
		if(mTabButtonMenuGogoClose != null){
			mTabButtonMenuGogoClose.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Ignored while the Video scene is showing; otherwise it exits the whole app
					// through MainApp.ExitApp.
					if(StateEngine.getCurrentScene() == Scenes.Video){
						return;
					}
					// Removing TabNavHighlight
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
	
					String debugText = "Delta Gogo Exit Button pressed - EXIT APP REQUESTED";
	
					Log.d(TAG, debugText);
	
					MainApp.ExitApp();
				}
			});
		}
		mTabButtonMenuViews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing TabNavHighlight
				TabNavManager.hideTabNavHighlight();
				StateEngine.onTouch(true);
				choiceMenu(MENU_ID_VIEWS);
			}
		});

		mTabButtonMenuLayers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing TabNavHighlight
				TabNavManager.hideTabNavHighlight();
				StateEngine.onTouch(true);
				choiceMenu(MENU_ID_LAYERS);
			}
		});

		mTabButtonMenuSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while another tab is shown switches to settings without touching the
				// click timestamps, so the triple click needs three further clicks once settings
				// is showing.
				StateEngine.onTouch(true);

				if(sCurrentTab != MENU_ID_SETTINGS){
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
					choiceMenu(MENU_ID_SETTINGS);
				}
				// Already in settings tab
				else {
					if (mTabContent != null) {
						if (mTabContent instanceof OptionsSettings) {
							// Was it a secret triple click on the settings tab?
							long now = SystemClock.uptimeMillis();

							// Both gaps, now minus the last click and the last click minus the one
							// before it, must lie strictly between 300 and 800 ms. Example: clicks
							// at 0, 500 and 1000 ms pass with gaps of 500 and 500, while clicks at
							// 0, 200 and 700 fail because the first gap is 200. Diagnostics start
							// only if the settings content reports isDemoOk.
							if (((now - _lastClickTime) < SECRET_CLICK_INTERVAL_MAX)
								&& ((now - _lastClickTime) > SECRET_CLICK_INTERVAL_MIN)) {
								if (((_lastClickTime - _last2ClickTime) < SECRET_CLICK_INTERVAL_MAX)
									&& ((_lastClickTime - _last2ClickTime) > SECRET_CLICK_INTERVAL_MIN)) {
		
									OptionsSettings optSettings = (OptionsSettings) mTabContent;

									if (optSettings != null) {
										if (optSettings.isDemoOk()) {
											startDiagnostics(mContext);
										}
									}
								}
							}

							// The timestamps shift on every settings click while settings shows,
							// whether or not the check passed, so a fourth click 500 ms later
							// passes again.
							_last2ClickTime = _lastClickTime;
							_lastClickTime = SystemClock.uptimeMillis();
						}
					}	
				}
			}
		});

		// Both closed-handle views toggle the menu the same way and both ignore clicks during the
		// Video scene; the opened-handle views below toggle without that scene check.
		if (mMenuHandleClosed != null) {
			mMenuHandleClosed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(StateEngine.getCurrentScene() == Scenes.Video){
						return;
					}
					
					// Removing TabNavHighlight
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
					mAirshowMenu.toggle();
				}
			});
		}
		
		if(mMenuHandleClosedTabNavHighlight != null){
			mMenuHandleClosedTabNavHighlight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(StateEngine.getCurrentScene() == Scenes.Video){
						return;
					}
					
					// Removing TabNavHighlight
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
					mAirshowMenu.toggle();
				}
			});
		}

		if (mMenuHandleOpened != null) {
			mMenuHandleOpened.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing TabNavHighlight
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
					mAirshowMenu.toggle();
				}
			});
		}

		if (mMenuHandleOpenedTabNavHighlight != null) {
			mMenuHandleOpenedTabNavHighlight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing TabNavHighlight
					TabNavManager.hideTabNavHighlight();
					StateEngine.onTouch(true);
					mAirshowMenu.toggle();
				}
			});
		}
		
		// Ignored during the Video scene. The click reports a touch but, unlike the other buttons,
		// does not hide the TabNav highlight before launching the remote app.
		if (mCabinRemoteButton != null) {
			mCabinRemoteButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (StateEngine.getCurrentScene() == Scenes.Video) {
						return;
					}
	
					StateEngine.onTouch(true);

					String msg = "TabbedMenu - EXIT APP REQUESTED";
					
					Log.d(TAG, msg);
					startCabinRemote();
				}
			});
		}
	}

	/**
	 * Starts the remote app's launch intent when the package is installed; otherwise it opens the
	 * package's store details page through a market URI. Both starts run from the application
	 * context, and any failure is only logged.
	 */
	private void startCabinRemote() {
		try {
			String appURI = "com.galtebex.venue.cabinremote";
			// One specific remote type maps to its own package name.
			if(mCabinRemoteType == CabinRemoteType.CabinRemoteType_Bombardier){
				appURI = "com.galtebex.venue.cabinremote.bombardier";
			}
	
			Context context = MainApp.getAppContext();
	
			PackageManager manager = context.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(appURI);
			if (i != null) {
				// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
				// context rather than an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			else {
				i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=" + appURI));
				context.startActivity(i);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "startCabinRemote, Exception: %s", e.toString());
		}
	}
	
	/**
	 * Builds a fresh content object for the current tab even when nothing changed, since
	 * choiceMenu always discards the old one.
	 */
	public void refreshMenu() {
		// Reload the content of the current tab
		choiceMenu(sCurrentTab);
	}
	
	/**
	 * Each choiceMenu call replaces the frame's content, so only the final call's content stays;
	 * the earlier calls construct each other tab's content once. Example: saved tab 1 (layers)
	 * runs views (0), settings (2), then layers (1) again.
	 */
	public void resizeScollArea() {
		// Rebuild the content of every tab, then return to the saved tab
		int last_tab_saved = sCurrentTab;

		if (last_tab_saved != MENU_ID_VIEWS) {
			choiceMenu(MENU_ID_VIEWS);
		}

		if (last_tab_saved != MENU_ID_LAYERS) {
			choiceMenu(MENU_ID_LAYERS);
		}

		if (last_tab_saved != MENU_ID_SETTINGS) {
			choiceMenu(MENU_ID_SETTINGS);
		}

		choiceMenu(last_tab_saved);
	}

	/**
	 * Resets every button to unselected and empties the content frame before building the chosen
	 * tab, so for ids 0 to 2 mTabContent and sCurrentTab always change together.
	 */
	private void choiceMenu(int id) {
		mTabButtonMenuViews.SetSelected(false);
		mTabButtonMenuLayers.SetSelected(false);
		mTabButtonMenuSettings.SetSelected(false);

		if(mTabButtonMenuGogoClose != null){
			mTabButtonMenuGogoClose.SetSelected(false);
		}
		
		mFrameLayoutContent.removeAllViews();
		mTabContent = null;
		
		switch (id) {
		case MENU_ID_VIEWS:
			// The title uses the native spelling for the current language and falls back to the
			// enum's own name when the native call returns null or an empty string.
			String str = NativeInterface.getInfoSpelling(InfoID.ASMT_Views.getId());

			if (str == null || str.length() == 0) {
				str = InfoID.ASMT_Views.getName();
			}

			mTabButtonMenuViews.SetSelected(true);
			mTextViewMenuTitle.setText(str);

			// Child 0 holds the current background; it is removed before adding so that the
			// background being added has no parent. The views tab uses the views background, and
			// the layers and settings tabs share the plain one.
			this.removeViewAt(0);
			this.addView(mImageViewBackgroundViews, 0);
			// The content object builds itself into mFrameLayoutContent; mTabContent keeps it for
			// the forwarding methods below.
			mTabContent = new OptionsViews(mContext, mFrameLayoutContent);
			sCurrentTab = MENU_ID_VIEWS;
			break;
		case MENU_ID_LAYERS:
			String strLayers = NativeInterface.getInfoSpelling(InfoID.ASMT_Layers.getId());
			if (strLayers == null || strLayers.length() == 0) {
				strLayers = InfoID.ASMT_Layers.getName();
			}
			mTabButtonMenuLayers.SetSelected(true);
			mTextViewMenuTitle.setText(strLayers);
			this.removeViewAt(0);
			this.addView(mImageViewBackground, 0);
			mTabContent = new OptionsLayers(mContext, mFrameLayoutContent);
			sCurrentTab = MENU_ID_LAYERS;
			break;
		case MENU_ID_SETTINGS:
			String strSettings = NativeInterface.getInfoSpelling(InfoID.ASMT_Settings.getId());
			if (strSettings == null || strSettings.length() == 0) {
				strSettings = InfoID.ASMT_Settings.getName();
			}
			mTabButtonMenuSettings.SetSelected(true);
			mTextViewMenuTitle.setText(strSettings);
			this.removeViewAt(0);
			this.addView(mImageViewBackground, 0);
			mTabContent = new OptionsSettings(mContext, mFrameLayoutContent);
			sCurrentTab = MENU_ID_SETTINGS;
			break;
		}
	}

	/**
	 * Like the other forwarding methods, the cast relies on mTabContent matching sCurrentTab,
	 * which choiceMenu keeps in step. The settings tab has no initial-focus step and is skipped.
	 */
	public void SetInitialFocus() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			((OptionsViews) mTabContent).SetInitialFocus();
			break;
		case MENU_ID_LAYERS:
			((OptionsLayers) mTabContent).SetInitialFocus();
			break;
		}
	}
	
	/**
	 * Only the settings tab has a map key button to deselect; on the other tabs this does nothing.
	 */
	public void deselectMapKeyButton() {
		switch (sCurrentTab) {
		case MENU_ID_SETTINGS:
			((OptionsSettings) mTabContent).deselectMapKeyButton();
			break;
		}
	}
	
	/**
	 * Works in two phases. First every highlight is hidden, and the handles, the remote button and
	 * the tab content's own highlight return to their plain look; then the requested state shows
	 * one highlight. List and setting states hand the highlight back to the current tab's content
	 * through restoreTabNavHighlight.
	 */
	public void setTabNavState(AirshowMenu.MENU_TAB_NAV_STATE menu_tab_nav_state) {

		// clear all tab nav highlights
		if (mViewsButtonTabNavHighlight != null){
			mViewsButtonTabNavHighlight.setVisibility(View.INVISIBLE);
		}
		
		if (mLayersButtonTabNavHighlight != null){
			mLayersButtonTabNavHighlight.setVisibility(View.INVISIBLE);
		}
		
		if (mSettingsButtonTabNavHighlight != null){
			mSettingsButtonTabNavHighlight.setVisibility(View.INVISIBLE);
		}
		
		if(mGogoCloseButtonTabNavHighlight != null){
			mGogoCloseButtonTabNavHighlight.setVisibility(View.INVISIBLE);    		
		}

		if ((mMenuHandleOpened != null) && (mMenuHandleOpenedTabNavHighlight != null) &&
			(mMenuHandleClosed != null) && (mMenuHandleClosedTabNavHighlight != null)) {
			// The panel's visibility tells whether the menu is open. INVISIBLE, as left by a slide
			// out, means closed, so only the closed handle shows; any other visibility shows only
			// the opened handle.
			if (this.getVisibility() == View.INVISIBLE) {
				mMenuHandleOpened.setVisibility(View.INVISIBLE);
				mMenuHandleOpenedTabNavHighlight.setVisibility(View.INVISIBLE);
				mMenuHandleClosed.setVisibility(View.VISIBLE);
				mMenuHandleClosedTabNavHighlight.setVisibility(View.INVISIBLE);
			}
			else {
				mMenuHandleOpened.setVisibility(View.VISIBLE);
				mMenuHandleOpenedTabNavHighlight.setVisibility(View.INVISIBLE);
				mMenuHandleClosed.setVisibility(View.INVISIBLE);
				mMenuHandleClosedTabNavHighlight.setVisibility(View.INVISIBLE);
			}
		}
		
		if (mCabinRemoteButton != null){
			mCabinRemoteButton.setVisibility(View.VISIBLE);
		}
		
		if (mCabinRemoteButtonTabNavHighlight != null){
			mCabinRemoteButtonTabNavHighlight.setVisibility(View.INVISIBLE);
		}
		
		if (mTabContent != null) {
			switch (sCurrentTab) {
			case MENU_ID_VIEWS:
				((OptionsViews) mTabContent).clearTabNavHighlight();
				break;
			case MENU_ID_LAYERS:
				((OptionsLayers) mTabContent).clearTabNavHighlight();
				break;
			case MENU_ID_SETTINGS:
				((OptionsSettings) mTabContent).clearTabNavHighlight();
				break;
			}
		}
		
		switch (menu_tab_nav_state) {
		
		// The handle that opens the menu is the closed one; its highlight replaces it in the same
		// box.
		case MENU_OPEN_HANDLE:
			if ((mMenuHandleClosed != null) && (mMenuHandleClosedTabNavHighlight != null)){
				mMenuHandleClosed.setVisibility(View.INVISIBLE);
				mMenuHandleClosedTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;
		
		// Closing uses the opened handle, swapped for its highlight, which is the focus image or
		// the tinted copy.
		case MENU_CLOSE_HANDLE:
			if ((mMenuHandleOpened != null) && (mMenuHandleOpenedTabNavHighlight != null)){
				mMenuHandleOpened.setVisibility(View.INVISIBLE);
				mMenuHandleOpenedTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;
		
		case MENU_VIEWS_BUTTON:
			if(mViewsButtonTabNavHighlight != null){
				mViewsButtonTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;
		
		case MENU_LAYERS_BUTTON:
			if(mLayersButtonTabNavHighlight != null){
				mLayersButtonTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;

		case MENU_SETTINGS_BUTTON:
			if(mSettingsButtonTabNavHighlight != null){
				mSettingsButtonTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;

		case MENU_GOGO_CLOSE_BUTTON:
			if(mGogoCloseButtonTabNavHighlight != null){
				mGogoCloseButtonTabNavHighlight.setVisibility(View.VISIBLE);
			}
			break;

		// Every in-tab state, from the views and layers lists to each settings choice, is restored
		// by whichever content is showing; the state value itself only selects this branch.
		case MENU_VIEWS_LIST:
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
		case MENU_SETTINGS_TICKER_SPEED:
		case MENU_SETTINGS_MAP_KEY:

			if (mTabContent != null) {
				switch (sCurrentTab) {
				case MENU_ID_VIEWS:
					((OptionsViews) mTabContent).restoreTabNavHighlight();
					break;
				case MENU_ID_LAYERS:
					((OptionsLayers) mTabContent).restoreTabNavHighlight();
					break;
				case MENU_ID_SETTINGS:
					((OptionsSettings) mTabContent).restoreTabNavHighlight();
					break;
				} 
			}
			break;
		default:
			// no implementation.
			break;
		}
	}

	public int getCurrentMenuType() {
		return sCurrentTab;
	}
	
	/**
	 * Goes through choiceMenu, so the content is rebuilt even when id equals the current tab.
	 */
	public void setCurrentMenuType(int id) {
		choiceMenu(id);
	}
	
	/**
	 * Forwards to the current tab's content; all three tab types implement it.
	 */
	public void SetTabNavHighlightToFirstItem() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			((OptionsViews) mTabContent).SetTabNavHighlightToFirstItem();
			break;
		case MENU_ID_LAYERS:
			((OptionsLayers) mTabContent).SetTabNavHighlightToFirstItem();
			break;
		case MENU_ID_SETTINGS:
			((OptionsSettings) mTabContent).SetTabNavHighlightToFirstItem();
			break;
		}
	}

	public void SetTabNavHighlightToLastItem() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			((OptionsViews) mTabContent).SetTabNavHighlightToLastItem();
			break;
		case MENU_ID_LAYERS:
			((OptionsLayers) mTabContent).SetTabNavHighlightToLastItem();
			break;
		case MENU_ID_SETTINGS:
			((OptionsSettings) mTabContent).SetTabNavHighlightToLastItem();
			break;
		}
	}

	/**
	 * Only the views and layers tabs handle up and down here; on the settings tab the method
	 * returns true without forwarding.
	 */
	public boolean TabNavInputUp() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			return ((OptionsViews) mTabContent).TabNavInputUp();
			
		case MENU_ID_LAYERS:
			return ((OptionsLayers) mTabContent).TabNavInputUp();
		}

		return true;
	}
	
	/**
	 * Mirrors TabNavInputUp: views and layers forward, any other tab returns true.
	 */
	public boolean TabNavInputDown() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			return ((OptionsViews) mTabContent).TabNavInputDown();
			
		case MENU_ID_LAYERS:
			return ((OptionsLayers) mTabContent).TabNavInputDown();
		}
		
		return true;
	}

	public void TabNavInputEnter() {
		switch (sCurrentTab) {
		case MENU_ID_VIEWS:
			((OptionsViews) mTabContent).TabNavInputEnter();
			break;
		case MENU_ID_LAYERS:
			((OptionsLayers) mTabContent).TabNavInputEnter();
			break;
		case MENU_ID_SETTINGS:
			((OptionsSettings) mTabContent).TabNavInputEnter();
			break;
		}
	}

	/**
	 * Forwarded only while the settings tab is showing; otherwise the speed change is dropped.
	 */
	public void changeTickerSpeed(int speed) {
		if (sCurrentTab == MENU_ID_SETTINGS) {
			((OptionsSettings) mTabContent).changeTickerSpeed(speed);
		}
	}

	/**
	 * Static, so it needs no menu instance. It shows a short toast, deactivates the Menu UI
	 * element through StateEngine, then switches to the Diagnostic view mode: in the Diagnostics
	 * scene when HardwareCapabilities.isPACDevice() holds, and in the FlightDemo scene otherwise.
	 */
	public static void startDiagnostics(Context context) {
		Toast.makeText(context, "Entering Diagnostics Mode...", Toast.LENGTH_SHORT).show();
		StateEngine.activateUIElement(UIElements.Menu, false, true);
		
		if (HardwareCapabilities.isPACDevice()) {
			StateEngine.setPerspective(Scenes.Diagnostics, ViewModes.Diagnostic);
		} else {
			StateEngine.setPerspective(Scenes.FlightDemo, ViewModes.Diagnostic);
		}
	}

	
	/**
	 * Null unless the platform branch in createTabButtons built the close button.
	 */
	public TabButton getGogoCloseButton() {
		return mTabButtonMenuGogoClose;
	}

}
