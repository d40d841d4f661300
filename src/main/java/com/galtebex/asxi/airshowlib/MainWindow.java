package com.galtebex.asxi.airshowlib;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.List;
import java.util.Locale;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Floating window service that hosts the app's view. The last created instance is kept in a static
 * field.
 */
public class MainWindow extends StandOutWindow implements View.OnTouchListener {
	private static final String TAG = "Airshow";
	private static MainInitializer _initCfg;
	private int _animateWindowMoveDuration = 0;

	// fade out / in animations
	public static final int FADE_OUT_WINDOW = 98;
	public static final int FADE_IN_WINDOW = 97;
	// move animations
	public static final int MOVE_WINDOW = 99;

	private static MainWindow _mainWindow;
	private static MainApp _mainApp;

	private boolean _windowVisible = false;

	private int _hiddenWidth = -1;
	private int _hiddenHeight = -1;

	public static MainWindow getMainWindow() {
		return _mainWindow;
	}

	public static MainInitializer getInitCfg() {
		return _initCfg;
	}

	public static void setInitCfg(MainInitializer mi) {
		Log.i(TAG, "STARTUP - Setting InitCfg on Base MainWindow");
		_initCfg = mi;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Without a config, no MainApp is created. The task scan below only logs and always
		// returns. _mainApp then stays null, and the later callbacks skip it.
		_initCfg = MainApp.getInitCfg();
		if (_initCfg == null) {
			Log.d(TAG, "STARTUP - Windowed application is not running");

			// Check if Airshow is already running *before* doing anything else
			final String tag = "MainActivity";
			final String pkg = "com.galtebex.asxi.airshow";
			final String pkg2 = "com.galtebex.tustin.airshow";
			final String pkg3 = "com.galtebex.airshowgen2";
			ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti;
			// Looks at no more than 20 running tasks. The package checks are substring matches, so
			// longer names that contain one of these strings also match.
			rti = m.getRunningTasks(20);

			Log.d(TAG, "STARTUP - MainWindow.onCreate() Found tasks: %d", rti.size());

			for (ActivityManager.RunningTaskInfo t : rti) {
				if (t.baseActivity.flattenToShortString().contains(tag)) {
					if (t.topActivity.getPackageName().contains(pkg) ||
							t.topActivity.getPackageName().contains(pkg2) ||
							t.topActivity.getPackageName().contains(pkg3)) {
						Log.e(TAG, "STARTUP - MainWindow.onCreate() Airshow MainActivity already running. Aborting");
						break;
					}
				}
			}

			return;
		}

		Log.d(TAG, "STARTUP - MainWindow.onCreate() TOP");
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		_windowVisible = false;

		_mainWindow = this;
		_mainApp = new MainApp();
		MainApp.setInitCfg(_initCfg);

		_mainApp.onCreate(null, this);

		Log.d(TAG, "STARTUP - MainWindow.onCreate() BOT");
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		if (null == _mainApp) {
			Log.i(TAG, "MainWindow.createAndAttachView _mainApp == null");
		} else {
			Log.i(TAG, "MainWindow.createAndAttachView _mainApp != null");
		}

		if (_mainApp != null) {
			_mainApp.createAndAttachView(frame);
		}
	}

	@Override
	public int getFlags(int id) {
		// Don't allow the window to be focusable (we don't want key events)
		return super.getFlags(id) |
				StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Place the window at the configured window bounds
		Rectangle wBounds = MainInitializer.getWindowBounds();
		// Uses the static bounds that the move and fade requests keep updated, so a recreated
		// window opens where it was last placed.
		return new StandOutLayoutParams(id, wBounds.getWidth(), wBounds.getHeight(),
				wBounds.getX(), wBounds.getY());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.w(TAG, "Airshow MainActivity onConfigurationChanged() called");
		super.onConfigurationChanged(newConfig);
		if (_mainApp != null) {
			_mainApp.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onClose(int id, Window window) {
		Log.d(TAG, "onClose called: Exiting");
		if (_mainApp != null) {
			_mainApp.onDestroy();
		}

		stopSelf();
		// The process ends here, after MainApp cleanup. The return value is never used.
		System.exit(0);
		return false;
	}

	@Override
	public boolean onCloseAll() {
		if (_mainApp != null) {
			_mainApp.onDestroy();
		}
		return false;
	}

	@Override
	public boolean onHide(int id, Window window) {
		// Returning true vetoes the framework's own hide. hideWindow hides by moving the window
		// off screen.
		return true;
	}

	@Override
	public boolean onShow(int id, Window window) {
		return false;
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
							  int fromId) {
		int x = 0, y = 0;
		Window window;

		// Cleared on every request. Only a MOVE with a duration sets it, so a position change made
		// during a fade does not animate.
		_animateWindowMoveDuration = 0;

		switch (requestCode) {
			case MOVE_WINDOW:
				// get window
				window = getWindow(id);
				if (window == null) {
					Log.e(TAG, String.format(Locale.US, "%s received data but Window id: %d is not open.",
							getAppName(), id));
					return;
				}

				// get params
				x = data.getInt("x");
				// A missing x or y reads as 0.
				y = data.getInt("y");
				// keep track of the requested duration of the animation
				int animationDuration = data.getInt("durationMs", -1);

				// resolution should never approach these values
				if (x > 8000 || y > 8000 || x < -8000 || y < -8000) {
					Log.w(TAG, "Move parameters are out of range. Ignoring...");
					return;
				}

				// A missing or negative duration leaves the window where it is. The stored bounds
				// below still take the new x and y, so the next getParams uses them.
				if (animationDuration >= 0) {
					// set value to be used for moveAnimation
					_animateWindowMoveDuration = animationDuration;

					// move window
					window.edit().setPosition(x, y).commit();
				}

				// Update MainInitializer static window bounds var
				Rectangle newBounds = MainInitializer.getWindowBounds();
				newBounds.setX(x);
				newBounds.setY(y);
				MainInitializer.setWindowBounds(newBounds);
				break;

			case FADE_IN_WINDOW:
				// Ignored while the window is already shown. _windowVisible only changes when a
				// fade actually starts.
				if (_windowVisible) {
					break;
				}

				// grab window object
				window = getWindow(id);
				if (window == null || _mainApp == null) {
					Log.e(TAG, String.format(Locale.US, "%s received data but Window id: %d is not open.",
							getAppName(), id));
					return;
				}

				// get params
				x = data.getInt("x", 0);
				y = data.getInt("y", 0);
				// keep track of the requested duration of the animation
				int animDuration = data.getInt("durationMs", -1);
				// single color character value specifying alpha fade color
				int fadeColor = data.getInt("color");
				// get width & height
				int width = data.getInt("width", -1);
				int height = data.getInt("height", -1);

				// check values to see if they are in range
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
				w.getDefaultDisplay().getMetrics(metrics);
				// Size must be 1..screen size in each axis. The position must lie in [-2×screen,
				// 2×screen). For example, on a 1920-pixel-wide screen x may range from -3840 to
				// 3839.
				if (width <= 0 || height <= 0 || width > metrics.widthPixels || height > metrics.heightPixels ||
						x >= metrics.widthPixels * 2 || y >= metrics.heightPixels * 2 ||
						x < -metrics.widthPixels * 2 || y < -metrics.heightPixels * 2) {
					Log.d(TAG, "FadeIn parameters are out of range. Ignoring...");
					return;
				}

				// Does the requested size differ from the current window bounds?
				Rectangle wBounds = MainInitializer.getWindowBounds();
				boolean resized = false;
				if ((wBounds.getWidth() != width) || (wBounds.getHeight() != height)) {
					resized = true;
				}
				// Update MainInitializer window bounds
				MainInitializer.setWindowBounds(new Rectangle(x, y, width, height));

				_mainApp.onResume();

				if (animDuration >= 0) {
					if (width > 0 && height > 0) {
						// Resize window only if neccessary
						if (resized) window.edit().setSize(width, height).commit();

						// move window
						window.edit().setPosition(x, y).commit();
					}

					// perform fade in
					_mainApp.fade(id, true, animDuration, fadeColor);
					_windowVisible = true;
				}
				break;
			case FADE_OUT_WINDOW:
				// Ignored while the window is already hidden.
				if (!_windowVisible) {
					break;
				}

				// grab window object
				window = getWindow(id);
				if (window == null || _mainApp == null) {
					Log.e(TAG, String.format(Locale.US, "%s received data but Window id: %d is not open.",
							getAppName(), id));
					return;
				}

				// check values to see if they are in range
				metrics = new DisplayMetrics();
				w = (WindowManager) getSystemService(WINDOW_SERVICE);
				w.getDefaultDisplay().getMetrics(metrics);

				// keep track of the requested duration of the animation
				int duration = data.getInt("durationMs", -1);
				// single color character value specifying alpha fade color
				fadeColor = data.getInt("color");
				// get width & height
				_hiddenWidth = data.getInt("width", -1);
				// The size is stored before the range check, so a rejected request still changes
				// what hideWindow uses. A missing width or height (-1) passes the check.
				_hiddenHeight = data.getInt("height", -1);

				if (_hiddenWidth == 0 || _hiddenHeight == 0 || _hiddenWidth > metrics.widthPixels || _hiddenHeight > metrics.heightPixels) {
					Log.d(TAG, "FadeOut parameters are out of range. Ignoring...");
					return;
				}

				// perform fade out animation on the view
				if (duration >= 0) {
					_mainApp.fade(id, false, duration, fadeColor);
					_windowVisible = false;
				}
				break;
			default:
				Log.d("GLWindow", "Unexpected data received.");
		}
	}

	@Override
	public int getAppIcon() {
		// Retrieve the app's icon to display in SystemBar drop-down notification area
		return android.R.drawable.sym_def_app_icon;
	}

	@Override
	public String getAppName() {
		// Retrieve the app's name to display in the SystemBar drop-down notification area
		return "Voyager 3D";
	}

	@Override
	public int getMoveAnimationDuration(int id) {
		// One-shot: the value is cleared on read, so only the next move after a MOVE request
		// animates.
		int mad = _animateWindowMoveDuration;
		_animateWindowMoveDuration = 0;
		return mad;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Does not consume touches.
		return false;
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		super.onResize(id, window, view, event);
		Log.i("MainWindow", "resize: %d,%d %dx%d", window.getLeft(), window.getTop(), window.getWidth(), window.getHeight());
	}

	/**
	 * Hides by moving the window off screen rather than closing it, then pauses MainApp.
	 */
	public void hideWindow(int id) {
		Window window = getWindow(id);
		if (window == null) {
			Log.e(TAG, String.format(Locale.US, "hideWindow: Window id: %d is not open.",
					id));
			return;
		}

		int hiddenX, hiddenY;
		// Offsets by twice the larger of the requested and current size. For example, a requested
		// 800x600 with a current 1024x768 gives (-2048, -1536).
		if (_hiddenWidth > window.getWidth())
			hiddenX = _hiddenWidth * -2;
		else
			hiddenX = window.getWidth() * -2;

		if (_hiddenHeight > window.getHeight())
			hiddenY = _hiddenHeight * -2;
		else
			hiddenY = window.getHeight() * -2;

		// Place the window far off screen
		Window.Editor e = window.edit().setPosition(hiddenX, hiddenY);

		// Update MainInitializer static:window bounds var (if size properly supplied)
		if (_hiddenWidth > 0 && _hiddenHeight > 0) {
			MainInitializer.setWindowBounds(new Rectangle(hiddenX, hiddenY, _hiddenWidth, _hiddenHeight));
			e.setSize(_hiddenWidth, _hiddenHeight);
		}

		// Commit changes
		e.commit();

		// Set app state
		if (_mainApp != null) {
			_mainApp.onPause();
		}
	}
}
