package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * The main application owns the main activity. It creates the top level layer but doesn't create
 * anything underneath it. It creates the appropriate top level views for each scenario: menu bar or DeltaGogo UI,
 * ticker, and OpenGL layers.
 *
 */
public class MainApp
        implements View.OnTouchListener, AirshowMessageHandler, StateChangeListener, POISelectClientInterface {
    private static Activity _activity;
    private static DynamicRelativeLayout mainView;
    private View pitchRollButtonPanel = null;
    private ToggleButton pitchToggleButton = null;
    private ToggleButton rollToggleButton = null;

    private static DeltaGogoMenuBar deltaGogoMenuBar = null;

    private static Handler messageHandler;
    private GLLayout glLayout;
    private TickerViewInterface ticker;
    private static boolean _bPaused;
    public static boolean getPaused() { return _bPaused; }

    private static boolean _bDisableRestartOnResume = false;

    private View _newView;
    private boolean _bRecoverGL = false;
    private RelativeLayout.LayoutParams glLayoutParams;
    private static int portraitScreenOrientation = 0;
    private View tabNavButtonPanel = null;
    private boolean bEnableOnscreenTabNavButtons = false;
    private boolean bJustABigDPad = true;
    private boolean bEnablePitchRollToggleButtons = false;
    private KeyMap _keyMap = null;
    private TabNavManager m_TabNavManager = null;

    private int deltaGogoMenuBarHeight = 0;

    /**
     * Draws one 256x256 d-pad face: a light rounded rim, a shaded body inset by 8 px, then a
     * chevron, or a ring for KEYCODE_NUMPAD_ENTER. The "down" flag selects the brighter pressed
     * colours. A key code not handled below leaves the path empty, so only the blank body is
     * drawn.
     */
    private Drawable createDpadButton(boolean down, int keyCode) {
        Bitmap bk = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas kc = new Canvas(bk);
        GradientDrawable buttonBody = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                down ? 0xFFFFFFFF : 0xFFC0C0C0,
                down ? 0xFFFFFFFF : 0xFFC0C0C0});

        buttonBody.setCornerRadius(24);
        buttonBody.setBounds(0, 0, bk.getWidth(), bk.getHeight());
        buttonBody.draw(kc);

        GradientDrawable buttonBodyLight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                down ? 0xFFD0D0D0 : 0xFFB0B0B0,
                down ? 0xFF808080: 0xFF606060});

        buttonBodyLight.setCornerRadius(16);
        // The 8 px inset on every side leaves an 8 px band of buttonBody showing as a rim around
        // this layer.
        buttonBodyLight.setBounds(8, 8, bk.getWidth()-8, bk.getHeight()-8);
        buttonBodyLight.draw(kc);

        int dx1 = 48;
        int dx2 = 208;
        int dy1 = 48;
        int dy2 = 208;
        int cx = 128;
        int cy = 128;
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(down ? "#FFFFFF" : "#C0C0C0"));
            // Each glyph is stroked twice, first at width 36 in grey or white, then at width 30 in
            // blue. This leaves a 3 px light outline on each side of the blue stroke.
            paint.setStrokeWidth(36);
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            paint2.setColor(Color.parseColor(down ? "#80CFE3" : "#63A1B0"));
            paint2.setStrokeWidth(30);
            kc.drawCircle(cx, cy, 83, paint);
            kc.drawCircle(cx, cy, 83, paint2);
        } else {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(down ? "#FFFFFF" : "#C0C0C0"));
            paint.setStrokeWidth(36);
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            paint2.setColor(Color.parseColor(down ? "#80CFE3" : "#63A1B0"));
            paint2.setStrokeWidth(30);
            Path dp = new Path();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The chevron points toward the key's direction. For UP the apex (128, 96)
                    // sits above both ends at y = 160, spanning x = 48 to 208.
                    dp.moveTo(dx1, 160);
                    dp.lineTo(cx, 96);
                    dp.lineTo(dx2, 160);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dp.moveTo(dx1, 96);
                    dp.lineTo(cx, 160);
                    dp.lineTo(dx2, 96);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dp.moveTo(160, dy1);
                    dp.lineTo(96, cy);
                    dp.lineTo(160, dy2);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dp.moveTo(96, dy1);
                    dp.lineTo(160, cy);
                    dp.lineTo(96, dy2);
                    break;
            }
            kc.drawPath(dp, paint);
            kc.drawPath(dp,  paint2);
        }
        // DENSITY_NONE stops density scaling of the bitmap. The background is then stretched only
        // to the button's own size.
        bk.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(bk);
    }

    /**
     * Always creates a fresh KeyMap and TabNavManager. After that it builds at most one panel:
     * on-screen tab navigation when enabled, otherwise pitch/roll toggles when enabled, otherwise
     * nothing.
     */
    private void createTabNavPanel() {
        View butt;
        _keyMap = new KeyMap();
        _keyMap.Init();

        m_TabNavManager = new TabNavManager();
        m_TabNavManager.init();

        if (bEnableOnscreenTabNavButtons) {
            LayoutInflater li = (LayoutInflater) getAppContext().getSystemService("layout_inflater");
            if (bJustABigDPad) {
                // The d-pad is a 3x3 grid of 1 inch buttons. It has 1/16 inch outer margins and
                // 1/16 inch gaps, giving 3.25 in total. At 160 dpi that is 3*160 + 4*10 = 520 px.
                int marginEx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f / 16f, MainApp.getDisplayMetrics());
                int marginIn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f / 16f, MainApp.getDisplayMetrics());
                int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f, MainApp.getDisplayMetrics());
                int nonMargin = marginEx + marginEx + marginIn + marginIn;
                // The button is shrunk to fit the height first, then the width. The width check
                // uses the already shrunk value, so the smaller limit wins. On a 480 px high
                // screen at 160 dpi, buttonWidth = (480 - 20 - 20) / 3 = 146.
                if ((buttonWidth * 3) + nonMargin > MainApp.getDisplayMetrics().heightPixels) {
                    buttonWidth = (MainApp.getDisplayMetrics().heightPixels - (marginEx+marginEx) - (marginIn+marginIn)) / 3;
                }
                if ((buttonWidth * 3) + nonMargin > MainApp.getDisplayMetrics().widthPixels) {
                    buttonWidth = (MainApp.getDisplayMetrics().widthPixels - (marginEx+marginEx) - (marginIn+marginIn)) / 3;
                }
                RelativeLayout dpad = new RelativeLayout(MainApp.getAppContext());
                // The grid is offset from the top-left corner by marginEx. Each button is then
                // placed by absolute margins inside it.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.leftMargin = marginEx;
                rlp.topMargin  = marginEx;
                dpad.setLayoutParams(rlp);
                StateListDrawable dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_LEFT));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_LEFT));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_left);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Left button: column 0, row 1.
                rlp.leftMargin = 0;
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = rlp.topMargin * 2;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_UP));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_UP));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_up);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Up button: column 1, row 0.
                rlp.leftMargin = marginIn + buttonWidth;
                rlp.topMargin = 0;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_DOWN));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_DOWN));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_down);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                rlp.leftMargin = marginIn + buttonWidth;
                // Down button: column 1, row 2. The top margin is twice (marginIn + buttonWidth).
                rlp.topMargin = rlp.leftMargin * 2;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_RIGHT));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_RIGHT));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_right);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Right button: column 2, row 1.
                rlp.leftMargin = (marginIn + buttonWidth) * 2;
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = 0;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_NUMPAD_ENTER));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_NUMPAD_ENTER));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_center);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Centre (enter) button: column 1, row 1, drawn as a ring.
                rlp.leftMargin = marginIn + buttonWidth;
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                tabNavButtonPanel = dpad;
                mainView.addView(tabNavButtonPanel);
                // The buttons are connected only after the panel has been added to mainView.
                connectTabNavButton(R.id.tabnav_button_up,     KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left,   KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right,  KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down,   KeyEvent.KEYCODE_DPAD_DOWN);
            } else {
                // The inflated layout carries the full keyboard, gamepad and camera button set,
                // not just the five d-pad keys.
                tabNavButtonPanel = li.inflate(R.layout.tabnav_input, null);
                connectTabNavButton(R.id.tabnav_button_up,     KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left,   KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right,  KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down,   KeyEvent.KEYCODE_DPAD_DOWN);

                connectTabNavButton(R.id.tabnav_button_back,   KeyEvent.KEYCODE_BACK);
                connectTabNavButton(R.id.tabnav_button_l1,     KeyEvent.KEYCODE_BUTTON_L1);
                connectTabNavButton(R.id.tabnav_button_r1,     KeyEvent.KEYCODE_BUTTON_R1);

                connectTabNavButton(R.id.tabnav_button_x,      KeyEvent.KEYCODE_BUTTON_X);
                connectTabNavButton(R.id.tabnav_button_y,      KeyEvent.KEYCODE_BUTTON_Y);

                connectTabNavButton(R.id.tabnav_button_enter,  KeyEvent.KEYCODE_ENTER);
                connectTabNavButton(R.id.tabnav_button_a,      KeyEvent.KEYCODE_BUTTON_A);
                connectTabNavButton(R.id.tabnav_button_b,      KeyEvent.KEYCODE_BUTTON_B);

                connectTabNavButton(R.id.tabnav_rotate_left,   KeyEvent.KEYCODE_O);
                connectTabNavButton(R.id.tabnav_tilt_up,       KeyEvent.KEYCODE_Z);
                connectTabNavButton(R.id.tabnav_rotate_right,  KeyEvent.KEYCODE_P);
                connectTabNavButton(R.id.tabnav_tilt_down,     KeyEvent.KEYCODE_X);

                connectTabNavButton(R.id.tabnav_zoom_in,       KeyEvent.KEYCODE_Q);
                connectTabNavButton(R.id.tabnav_toggle_roam,   KeyEvent.KEYCODE_M);
                connectTabNavButton(R.id.tabnav_zoom_out,      KeyEvent.KEYCODE_W);
                connectTabNavButton(R.id.tabnav_pan_left,      KeyEvent.KEYCODE_L);
                connectTabNavButton(R.id.tabnav_pan_up,        KeyEvent.KEYCODE_U);
                connectTabNavButton(R.id.tabnav_pan_right,     KeyEvent.KEYCODE_R);
                connectTabNavButton(R.id.tabnav_pan_down,      KeyEvent.KEYCODE_D);

                // The panel is sized to the full display height in pixels rather than to the
                // parent, and pinned to the top-left.
                RelativeLayout.LayoutParams rlp =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainApp.getDisplayMetrics().heightPixels);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                mainView.addView(tabNavButtonPanel, rlp);
            }
        }
        else
        if (bEnablePitchRollToggleButtons) {
            LayoutInflater li = (LayoutInflater) getAppContext().getSystemService("layout_inflater");
            pitchRollButtonPanel = li.inflate(R.layout.pitch_roll_input,null);
            
            RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainApp.getDisplayMetrics().heightPixels);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mainView.addView(pitchRollButtonPanel, rlp);
            
            pitchToggleButton = (ToggleButton)pitchRollButtonPanel.findViewById(R.id.pitch_toggle_button);
            // A ToggleButton flips its checked state before onClick runs. isChecked() is therefore
            // the new state that is sent to the native side.
            pitchToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enablePitch(pitchToggleButton.isChecked());
                }
            });

            rollToggleButton = (ToggleButton)pitchRollButtonPanel.findViewById(R.id.roll_toggle_button);
            rollToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enableRoll(rollToggleButton.isChecked());
                }
            });
        }
    }

    /*
    * Post a message to the general purpose handler.
    */
    public static void postAirshowMessage(AirshowMessage am) {
        // Synchronize calls to the static messageHandler.
        synchronized (messageHandler) {
            Message msg = new Message();
            msg.obj = am;
            messageHandler.sendMessage(msg);
        }
    }

    /*
    * Forward an AirshowMessage to the general purpose handler.
    */
    @Override
    public void processMessage(AirshowMessage am) {
        Message msg = new Message();
        msg.obj = am;
        messageHandler.sendMessage(msg);
    }

    /**
     * Resume sequence: clear the paused flag, drop the splash screen once the command center is
     * ready, then rebuild or resume the GL layer. After that it restarts the ticker and menu bar
     * and resumes either with or without the restart path.
     */
    protected void onResume() {
        Log.d("Airshow", "MainApp.onResume() TOP");

        // Cleared first, so every pause call below passes false and therefore resumes.
        _bPaused = false;

        if (ConstantsManager.m_bCommandCenterReady) {
            if (_activity != null) {
                FragmentManager fragmentManager = _activity.getFragmentManager();
                SplashScreenFragment splashScreenFragment =
                    (SplashScreenFragment)fragmentManager.findFragmentByTag("splashScreen");

                if (splashScreenFragment != null) {
                    Log.d("Airshow", "!!! MainApp.onResume removing SplashScreenFragment");

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.remove(splashScreenFragment);
                    fragmentTransaction.commit();
                }
            }
            else {
                Log.d("Airshow", "MainApp.onResume() _activity = null");
            }
        }

        // A portraitScreenOrientation of 0 means no portrait handling. It is also skipped until
        // the GL layout has finished setup.
        if (MainApp.portraitScreenOrientation != 0 &&
            glLayout != null && glLayout.isSetupComplete()) {
            displayPortraitScreen(true, getActivity().getCurrentDeviceRotation());
        }

        boolean bKeepStateOnResume = true;

        // Set by onStop when the GL layout was torn down. The layout is rebuilt here instead of
        // being resumed. Its height offset is the menu bar height on DeltaGogo, otherwise the
        // ticker height.
        if (_bRecoverGL) {
            Log.d("Airshow", "MainApp.onResume() recreating glLayout");

            _bRecoverGL = false;
            if (HardwareCapabilities.isDeltaGogo()) {
                createGlLayout(deltaGogoMenuBarHeight);
            }
            else {
                int tickerHeight = getTickerHeight();
                // The ticker takes no space when the window bounds are known and the device is too
                // small for it, or when the ticker UI element is inactive.
                if ((MainInitializer.getWindowBounds() != null && !MainInitializer.deviceLargeEnoughForTicker()) ||
                    !StateEngine.isUIElementActive(UIElements.Ticker)) {
                    tickerHeight = 0;
                }
                createGlLayout(tickerHeight);
            }
        }
        else {
            // Only an existing GL layout is resumed. A freshly created one is not paused here.
            if (glLayout != null) {
                glLayout.pause(_bPaused);
            }
        }

        if (ticker != null) {
            ticker.start();
        }

        if (deltaGogoMenuBar != null) {
            deltaGogoMenuBar.onResume();
        }

        StateEngine.onResume();

        // State is kept on resume unless the view mode is an autoplay mode and the intent requests
        // Scenes.None. In that case the native side resumes without its saved state.
        if (_bDisableRestartOnResume) {
            ViewModes curViewMode = StateEngine.getViewMode();
            Scenes requestedScene = getActivity().getIntentScene();

            if ((curViewMode == ViewModes.Inseat_Autoplay ||
                 curViewMode == ViewModes.Overhead_Autoplay) &&
                 requestedScene != null && requestedScene == Scenes.None) {
                bKeepStateOnResume = false;
            }

            Log.e("Airshow", "MainApp.onResume() disableRestartOnResume");
            NativeInterface.pause(_bPaused, bKeepStateOnResume);

            // Casting a null _newView is allowed, so the null check after the cast still guards
            // the call.
            PerspectiveItem item = (PerspectiveItem)_newView;
            if (item != null) {
                item.onPause(_bPaused);
            }
            postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.IntentSceneChange, null));
        }
        else {
            if (_newView != null) {
                PerspectiveItem item = (PerspectiveItem)_newView;
                if (item != null) {
                    item.onPause(_bPaused);
                    
                    // Re-applies the perspective for the current scene and view mode before native
                    // rendering resumes.
                    StateEngine.setPerspective(StateEngine.getCurrentScene(), StateEngine.getViewMode(), "", true);
                    
                    //if re entering into the command center, make sure we reset it
                    if( StateEngine.getViewMode() == ViewModes.CommandCenter ) {
                    	NativeInterface.resetCCAircraftView();
                    }
                }
            }

            // On this path the native side always resumes without keeping state.
            NativeInterface.pause(_bPaused, false);
            restoreZOrder(false);

            if (glLayout != null) {
                // The GL layer is shown only for scenes that render through GL.
                glLayout.setVisibility(Utilities.isGLScene(StateEngine.getCurrentScene()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Stops the GL layout. If it reports it can be deleted, it is removed and flagged for
     * recreation in the next onResume. Otherwise it stays and onResume resumes it in place.
     */
    protected void onStop() {
    	Log.d("Airshow", "MainApp.onStop() called");
        if (glLayout != null) {
        	Log.d("Airshow", "MainApp.onStop() called 1");
            glLayout.stop();
            if (glLayout.isReadyForDeletion()) {
                _bRecoverGL = true;
                mainView.removeView(glLayout);
                glLayout = null;
                glLayoutParams = null;
            }
        }
    }

    /**
     * Returns the same flag as getPaused().
     */
    public static boolean isPaused() {
        return _bPaused;
    }

    public static void setPauseFlag(boolean bPaused) {
        _bPaused = bPaused;
    }
}
