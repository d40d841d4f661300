package com.galtebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.TabbedMenu;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The start: does the host's part and launches the app as Android would.
 * Run with: mvn -q test -Dtest=Start [-Dextras=k=v,k=v] [-Dactions="wait 3000; text; shot start.png"]
 * (-Dactions=@file reads the actions from a file, one a line). Actions: wait MS, tap X Y, key KEYCODE,
 * back, rotate, text (with the showing dialog and the latest toast), shot FILE.png, cabin COMMAND (see
 * CabinServer.command; -Dcabin=true starts the cabin-server stand-in before the launch), intent k=v,k=v (a
 * new intent for MainActivity, extras as -Dextras), broadcast ACTION, button TEXT (presses the showing
 * dialog's button). Activities the app starts are created and resumed, and the actions play on the one shown.
 * -Dtiles=true starts the street-map tile server stand-in first. -Dstandalone=false starts the app as a cabin
 * unit would (see cabinUnit). -Dobb.file=none installs no expansion file. -Ddata=DIR restores the app's
 * folders from DIR before the launch and saves them there after the last action (the next start of one install).
 * Gestures: drag X1 Y1 X2 Y2, doubletap X Y, hold X Y, pinch X Y FROM TO, twist X Y DEGREES, tilt X Y DY.
 * wait runs the clock in step with real time; each 50 ms of the clock the windows are drawn as a frame.
 * In windowed mode (the activity finished, the app in floating windows) the actions play on the top floating window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Permissions the app asks the user for at run time. */
	static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION };

	/** The cabin-server stand-in of this run, null until startCabin(). */
	public static CabinServer cabin;

	/** Starts the cabin-server stand-in on a free loopback port and points the app's venue library at it. */
	public static CabinServer startCabin() throws Exception {
		if (cabin == null) {
			cabin = new CabinServer(0);
			System.setProperty("venue.server.host", "127.0.0.1");
			System.setProperty("venue.server.port", Integer.toString(cabin.getPort()));
		}
		return cabin;
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> app = launch(System.getProperty("extras", ""));
		System.out.println("> start: " + status(app.get()));
		String actions = System.getProperty("actions", "wait 5000; text");
		if (actions.startsWith("@")) {
			actions = new String(Files.readAllBytes(new File(actions.substring(1)).toPath())).replace('\n', ';');
		}
		// System.exit ends the app's process as killProcess does: here it is turned down, so that the run goes on
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(exitTurnedDown());
		boolean ended = false;
		try {
			for (String action : actions.split(";")) {
				if (!action.trim().isEmpty() && !ended && !ShadowProcess.wasKilled(Process.myPid())) {
					try {
						System.out.println("> " + action.trim() + ": " + play(app, action.trim()));
					} catch (ProcessEnded e) {
						System.out.println("> " + action.trim() + ": the app called " + e.getMessage());
						ended = true;
					}
				}
			}
		} finally {
			System.setSecurityManager(host);
		}
		if (ended || ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("> the app ended its process: the actions after that were not played");
		}
		if (System.getProperty("data") != null) {
			File[] folders = appFolders(RuntimeEnvironment.getApplication());
			for (int i = 0; i < folders.length; i++) {
				File kept = new File(System.getProperty("data"), KEPT[i]);
				if (kept.exists()) {
					try (Stream<Path> old = Files.walk(kept.toPath())) {
						old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
					}
				}
				copy(folders[i], kept);
			}
			System.out.println("> data: saved to " + new File(System.getProperty("data")).getAbsolutePath());
		}
	}

	/** The app's call of System.exit, turned down. */
	static class ProcessEnded extends SecurityException {
		ProcessEnded(int status) {
			super("System.exit(" + status + ")");
		}
	}

	/** A security manager that allows all but System.exit, which it turns down with ProcessEnded. */
	public static SecurityManager exitTurnedDown() {
		return new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new ProcessEnded(status); }
		};
	}

	/** The folders of an install that -Ddata=DIR keeps, under these names in DIR. */
	static final String[] KEPT = { "data", "files", "cache", "obb" };

	/** The app's data folder (shared preferences, files, cache), its external files and cache folders, its OBB folder. */
	static File[] appFolders(Context context) {
		return new File[] { context.getDataDir(), context.getExternalFilesDir(null), context.getExternalCacheDir(), context.getObbDir() };
	}

	/** Copies a folder's tree into another (nothing when it is missing). */
	static void copy(File from, File to) throws IOException {
		if (!from.exists()) {
			return;
		}
		try (Stream<Path> tree = Files.walk(from.toPath())) {
			for (Path f : (Iterable<Path>) tree::iterator) {
				File target = new File(to, from.toPath().relativize(f).toString());
				if (f.toFile().isDirectory()) {
					target.mkdirs();
				} else {
					Files.copy(f, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Launches the app as a cabin unit (-Dstandalone=false) in a passenger device's role (PED) on the
	 * cabin-server stand-in, and runs it until its link to the server is up.
	 */
	public static ActivityController<MainActivity> launchPassengerDevice(String extras) throws Exception {
		System.setProperty("standalone", "false");
		startCabin().setSetting("venueDeviceType", "PED");
		ActivityController<MainActivity> app = launch(extras);
		awaitCabinLink();
		return app;
	}

	/** Runs the app until its venue library has linked to the cabin server (10 s at most). */
	public static void awaitCabinLink() throws InterruptedException {
		for (int i = 0; i < 100 && (MainActivity.m_VenueMessageBus == null || !MainActivity.m_VenueMessageBus.isConnectionActive()); i++) {
			run(50);
			Thread.sleep(50);
		}
	}

	/**
	 * An intent for MainActivity with the extras k=v,k=v (true/false are booleans, #N an int); a comma begins
	 * the next extra only where a key= follows, so a value may hold a list ([702, 801, 601]).
	 */
	public static Intent intent(Context context, String extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class);
		for (String pair : extras.split(",(?=\\s*\\w+=)")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else if (value.matches("#-?\\d+")) { // an int extra, as am start --ei gives it
					intent.putExtra(pair.substring(0, eq), Integer.parseInt(value.substring(1)));
				} else {
					intent.putExtra(pair.substring(0, eq), value);
				}
			}
		}
		return intent;
	}

	/** Grants permissions, installs the expansion file, launches the launcher activity with the extras, runs it until MainApp is up. */
	public static ActivityController<MainActivity> launch(String extras) throws Exception {
		return launch(extras, true);
	}

	/** As launch(extras), with or without the expansion file in the app's OBB folder. */
	public static ActivityController<MainActivity> launch(String extras, boolean expansionFile) throws Exception {
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
		if (Boolean.getBoolean("cabin")) {
			startCabin();
		}
		if (Boolean.getBoolean("tiles")) {
			startTileServer();
		}
		Application context = RuntimeEnvironment.getApplication();
		SERVICES.clear();
		upright = false;
		// the display's frames come as the clock runs, a frame apart (Robolectric's default moves the clock a frame on
		// for each frame asked for, so that an animation's whole run passes at once)
		ShadowChoreographer.setPaused(true);
		if (!"ask".equals(System.getProperty("permissions"))) { // -Dpermissions=ask: a first launch, where the app asks for them
			shadowOf(context).grantPermissions(PERMISSIONS);
		}
		// the device's accelerometer, read by the app's orientation listener
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		File obb = new File(System.getProperty("obb.file", "target/main.408.com.dassault.falconmap.obb"));
		ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString());
		if (System.getProperty("data") != null && new File(System.getProperty("data")).isDirectory()) {
			File[] folders = appFolders(context);
			for (int i = 0; i < folders.length; i++) {
				copy(new File(System.getProperty("data"), KEPT[i]), folders[i]);
			}
		}
		if (Boolean.getBoolean("log")) {
			// the app's own debug switch: asxi.debug in its files folder sets its log level
			File files = context.getExternalFilesDir(null);
			files.mkdirs();
			Files.write(new File(files, "asxi.debug").toPath(), "debug".getBytes());
		}
		if (!Boolean.parseBoolean(System.getProperty("standalone", "true"))) {
			cabinUnit(context, obb);
		}
		File obbDir = context.getObbDir();
		obbDir.mkdirs();
		if (expansionFile && !obb.getName().equals("none")) {
			Files.copy(obb.toPath(), new File(obbDir, obb.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent(context, extras)).setup();
		TASK.clear();
		TASK.add(app);
		// the initializer and MainApp's GL wait work on background threads in real time: run until the
		// first scene has removed the splash (or the app stopped, or asked the user), 90 s at most
		for (int i = 0; i < 600 && !firstSceneShown(app.get()) && ShadowDialog.getLatestDialog() == null
				&& shadowOf(app.get()).getLastRequestedPermission() == null; i++) {
			run(100);
			Thread.sleep(50);
		}
		run(1000);
		return app;
	}

	/**
	 * Starts the street-map tile server stand-in on 127.0.0.1 at the port the app's settings default
	 * to (-Dtiles.port, default 8889), serving a generated map; close() takes it down.
	 */
	public static TileServer startTileServer() throws Exception {
		return new TileServer(Integer.getInteger("tiles.port", TileServer.DEFAULT_PORT));
	}

	/**
	 * The host's part of a cabin unit, the build whose manifest says standalone=false: its content is
	 * installed in the app's files folder, and server_ip.txt there names the server, here the cabin-server
	 * stand-in on loopback, which serves the ASXi config the app waits for.
	 */
	static void cabinUnit(Application context, File obb) throws Exception {
		for (ActivityInfo activity : shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).activities) {
			if (activity.metaData != null && activity.metaData.containsKey("standalone")) {
				activity.metaData.putBoolean("standalone", false);
			}
		}
		File files = context.getExternalFilesDir(null);
		ShadowNativeInterface.unpack(obb, files);
		File served = Files.createTempDirectory("server").toFile();
		new File(served, "asxig/config").mkdirs();
		Files.copy(new File(files, "asxi/config/asxiconfig.xml").toPath(), new File(served, "asxig/config/asxiconfig.xml").toPath());
		startCabin().serveContent(served);
		Files.write(new File(files, "server_ip.txt").toPath(), ("127.0.0.1:" + CabinServer.CONTENT_PORT).getBytes());
	}

	/** MainApp is up and its first scene has come, taking the splash screen away (in windowed mode the activity is gone). */
	public static boolean firstSceneShown(Activity activity) {
		return MainApp.getMainApp() != null && StateEngine.getCurrentScene() != StateChangeListener.Scenes.None
				&& (activity.isFinishing() || activity.getFragmentManager().findFragmentByTag("splashScreen") == null);
	}

	/**
	 * What the user sees and touches: the activity's window, or, when it has finished and the app shows its own
	 * floating windows through the WindowManager (windowed mode), the top one of those.
	 */
	public static View screen(Activity activity) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0 && activity.isFinishing(); i--) {
			if (windows.get(i).isShown() && ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				return windows.get(i);
			}
		}
		return activity.getWindow().getDecorView();
	}

	/** What the start reached: the scene, and the map view, menu and ticker as laid out. */
	public static String status(Activity activity) {
		StringBuilder sb = new StringBuilder(firstSceneShown(activity) ? "first scene " + StateEngine.getCurrentScene() : "no first scene");
		for (Class<?> part : new Class<?>[] { GLLayout.class, TabbedMenu.class, TickerView.class }) {
			View v = find(screen(activity), part);
			sb.append("; ").append(part.getSimpleName()).append(v == null ? " none"
					: " " + v.getWidth() + "x" + v.getHeight() + "+" + v.getLeft() + "+" + v.getTop() + (v.isShown() ? "" : " (hidden)"));
		}
		return sb.toString();
	}

	/** The first view of a class under a view. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper for ms of the clock at a test's pace, 50 ms a step and 5 ms of real time between, in which background threads work beside it. */
	public static void run(long ms) throws InterruptedException {
		run(ms, false);
	}

	/**
	 * Runs the main looper for ms of the clock in steps of 50 ms, each drawn as a frame; inRealTime keeps the
	 * clock in step with real time, as on a device (the app's own threads sleep in real time).
	 */
	public static void run(long ms, boolean inRealTime) throws InterruptedException {
		long real = System.nanoTime();
		for (long t = 0, step; t < ms; t += step) {
			// in real time a step runs on to real time (a frame at least), then waits for real time to catch up
			step = Math.min(ms - t, inRealTime ? Math.max(50, (System.nanoTime() - real) / 1000000 - t) : 50);
			ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
			startServices();
			startActivities();
			drawFrames();
			Thread.sleep(inRealTime ? Math.max(0, t + step - (System.nanoTime() - real) / 1000000) : 5);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The frame the windows are drawn on, as large as the largest window. */
	static Canvas frame;

	/** The display's part: draws every shown window the WindowManager holds (view animations and smooth scrolls advance as they are drawn). */
	static void drawFrames() {
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// a window is drawn when something in it has changed, once laid out (a layout asked for comes first)
			if (window.isShown() && window.isDirty() && !window.isLayoutRequested() && window.getWidth() > 0 && window.getHeight() > 0) {
				if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
					frame = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), frame == null ? 0 : frame.getWidth()),
							Math.max(window.getHeight(), frame == null ? 0 : frame.getHeight()), Bitmap.Config.ARGB_8888));
				}
				// the frame's time, as the display's frame sets it before drawing (animations are drawn at it)
				ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				postAnimationEvents(window, window.getHandler());
				window.draw(frame);
			}
		}
	}

	/**
	 * A view animation's first frame on a device hands its listener's calls to the window's thread queue, so
	 * that a listener that changes the views does it after the frame; here Robolectric's animation runner
	 * has begun the animation before the frame does.
	 */
	static void postAnimationEvents(View view, Handler handler) {
		if (view.getAnimation() != null) {
			view.getAnimation().setListenerHandler(handler);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			postAnimationEvents(((ViewGroup) view).getChildAt(i), handler);
		}
	}

	/** Whether the device is held upright (rotate turns it). */
	static boolean upright;

	/** The services the app has started, by class name (Robolectric only records startService). */
	public static final Map<String, ServiceController<Service>> SERVICES = new HashMap<>();

	/** The system's part in startService: creates each service once, then hands it every start intent. */
	@SuppressWarnings("unchecked")
	static void startServices() {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			ServiceController<Service> service = SERVICES.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("no service " + name, e);
				}
				SERVICES.put(name, service);
			}
			service.withIntent(intent).startCommand(0, SERVICES.size());
		}
	}

	/** The app's activities in its task, as the system keeps them: the one shown (resumed) last. */
	public static final List<ActivityController<? extends Activity>> TASK = new ArrayList<>();

	/**
	 * The system's part in startActivity: an activity of the app is created and resumed over the one shown,
	 * which pauses and then stops; an intent for the running MainActivity (singleTask) closes those over it
	 * and reaches it (onPause, onNewIntent, onResume). When the one shown finishes, the one under it comes
	 * back. Intents for other apps' activities (none here) stay recorded.
	 */
	@SuppressWarnings("unchecked")
	static void startActivities() {
		Application context = RuntimeEnvironment.getApplication();
		ShadowApplication started = shadowOf(context);
		for (Intent intent; !TASK.isEmpty() && (intent = started.peekNextStartedActivity()) != null && intent.getComponent() != null
				&& intent.getComponent().getPackageName().equals(context.getPackageName()); ) {
			started.getNextStartedActivity();
			ActivityController<? extends Activity> shown = TASK.get(TASK.size() - 1);
			if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
				shown.pause();
				TASK.get(0).newIntent(intent);
				(shown == TASK.get(0) ? shown : TASK.get(0).restart()).resume();
				while (TASK.size() > 1) {
					ActivityController<? extends Activity> gone = TASK.remove(TASK.size() - 1);
					gone.get().finish();
					gone.stop().destroy();
				}
			} else {
				Class<Activity> type;
				try {
					type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("no activity " + intent.getComponent().getClassName(), e);
				}
				shown.pause();
				TASK.add(Robolectric.buildActivity(type, intent).setup());
				shown.stop();
			}
		}
		while (TASK.size() > 1 && TASK.get(TASK.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> gone = TASK.remove(TASK.size() - 1);
			gone.pause();
			TASK.get(TASK.size() - 1).restart().resume();
			gone.stop().destroy();
		}
	}

	/** The buttons of a showing alert dialog. */
	static List<Button> buttons(Dialog dialog) {
		List<Button> found = new ArrayList<>();
		for (int which = AlertDialog.BUTTON_POSITIVE; dialog instanceof AlertDialog && dialog.isShowing() && which >= AlertDialog.BUTTON_NEUTRAL; which--) {
			Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				found.add(button);
			}
		}
		return found;
	}

	/** Plays one host action, on the activity shown, and tells what it did. */
	public static String play(ActivityController<MainActivity> app, String action) throws Exception {
		String[] w = action.split("\\s+");
		ActivityController<? extends Activity> shown = TASK.contains(app) ? TASK.get(TASK.size() - 1) : app;
		Activity activity = shown.get();
		View root = screen(activity);
		switch (w[0]) {
		case "wait":
			run(Long.parseLong(w[1]), true);
			return "ran " + w[1] + " ms";
		case "tap":
			float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
			touch(root, x, y, 50);
			run(700); // the app's answer: a slide it begins, as the menu's (0.5 s from its first frame), is over
			return "tapped " + x + "," + y;
		case "doubletap":
			// the second touch within the double-tap timeout of the first
			touch(root, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 40);
			run(100);
			touch(root, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 40);
			run(500);
			return "double-tapped " + w[1] + "," + w[2] + "; engine Camera{" + Arrays.toString(camera()) + "}";
		case "hold":
			// held past the long-press timeout
			touch(root, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 1000);
			run(500);
			return "held " + w[1] + "," + w[2] + " for 1 s; engine Camera{" + Arrays.toString(camera()) + "}";
		case "drag":
		case "pinch":
		case "twist":
		case "tilt":
			// one finger from X1 Y1 to X2 Y2, or two fingers about X Y: pinched from one span to another (side by
			// side), twisted by degrees (one above the other), or moved up or down together (side by side)
			float[] a = new float[w.length - 1];
			for (int i = 1; i < w.length; i++) {
				a[i - 1] = Float.parseFloat(w[i]);
			}
			float[][] steps = new float[11][];
			for (int i = 0; i <= 10; i++) {
				float f = i / 10f, r = w[0].equals("pinch") ? (a[2] + (a[3] - a[2]) * f) / 2 : 100;
				double turn = w[0].equals("twist") ? Math.toRadians(a[2] * f) : 0;
				float dy = w[0].equals("tilt") ? a[2] * f : 0;
				steps[i] = w[0].equals("drag") ? new float[] { a[0] + (a[2] - a[0]) * f, a[1] + (a[3] - a[1]) * f }
						: w[0].equals("twist") ? new float[] { (float) (a[0] + r * Math.sin(turn)), (float) (a[1] - r * Math.cos(turn)),
								(float) (a[0] - r * Math.sin(turn)), (float) (a[1] + r * Math.cos(turn)) }
						: new float[] { a[0] - r, a[1] + dy, a[0] + r, a[1] + dy };
			}
			gesture(root, steps);
			return "fingers lifted; engine Camera{" + Arrays.toString(camera()) + "}";
		case "key":
		case "back":
			int code = w[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(w[1]);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			run(100); // a press lasts a moment: the engine answers the key down before the key comes up
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			run(500);
			return "key " + KeyEvent.keyCodeToString(code);
		case "rotate":
			// the device turns a quarter: its accelerometer tells the orientation listeners where gravity points
			// (device angle 0 = its natural upright; the display's rotation tells how far the landscape screen is
			// turned from that); the screen itself turns only if the activity is not held in landscape
			upright = !upright;
			int turn = (360 - 90 * activity.getWindowManager().getDefaultDisplay().getRotation() + (upright ? 90 : 0)) % 360;
			double angle = Math.toRadians(90 - turn);
			SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { (float) (-9.81 * Math.cos(angle)), (float) (9.81 * Math.sin(angle)), 0 })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			int held = activity.getRequestedOrientation();
			if (held != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && held != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& held != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
				Configuration config = new Configuration(activity.getResources().getConfiguration());
				config.orientation = upright ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
				RuntimeEnvironment.setQualifiers(upright ? "+port" : "+land");
				shown.configurationChange(config);
			}
			run(1000);
			return "device " + (upright ? "upright" : "in landscape") + ", screen "
					+ (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
		case "cabin":
			return startCabin().command(action.substring(5));
		case "intent": // as am start delivers it; the extras as -Dextras takes them (a value may hold spaces)
			String extras = action.substring(6).trim();
			activity.getApplicationContext().startActivity(intent(activity, extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			run(1000);
			return "delivered " + extras;
		case "broadcast":
			activity.sendBroadcast(new Intent(w[1]));
			run(500);
			return "sent " + w[1];
		case "allow":
			// the user allows what the app asked for (-Dpermissions=ask): the system's permission screen, which the
			// app's open request started, returns them granted, and Android hands the answer to the activity on its
			// main thread; an activity recreated then draws its first frame at once, as Robolectric's recreate asks
			ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
			if (asked == null) {
				return "nothing asked";
			}
			shadowOf(activity.getApplication()).getNextStartedActivity();
			String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			shadowOf(activity.getApplication()).grantPermissions(names);
			ShadowChoreographer.setPaused(false);
			shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
			run(100);
			ShadowChoreographer.setPaused(true);
			for (int i = 0; i < 600 && !firstSceneShown(app.get()); i++) {
				run(100);
				Thread.sleep(50);
			}
			return "allowed " + String.join(", ", names) + "; " + status(app.get());
		case "button":
			String label = action.substring(6).trim();
			for (Button button : buttons(ShadowDialog.getLatestDialog())) {
				if (button.getText().toString().equals(label)) {
					button.performClick();
					run(500);
					return "pressed " + label;
				}
			}
			return "no button " + label;
		case "text":
			String shownTexts = String.join(" | ", texts(root));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				List<String> said = texts(dialog.getWindow().getDecorView()), labels = new ArrayList<>();
				for (Button button : buttons(dialog)) {
					labels.add(button.getText().toString());
				}
				said.removeAll(labels);
				shownTexts += " || dialog: " + String.join(" | ", said) + " | buttons: " + String.join(", ", labels);
			}
			return shownTexts + (ShadowToast.getLatestToast() == null ? "" : " || toast: " + ShadowToast.getTextOfLatestToast());
		case "shot":
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(w[1])) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return "saved " + new File(w[1]).getAbsolutePath();
		default:
			return "unknown action";
		}
	}

	/** The engine's camera as its discovery info (the diagnostics page) tells it: lat, lon, range, heading, tilt. */
	public static double[] camera() {
		String[] c = NativeInterface.getDiscoveryInfo().replaceAll("(?s).*Camera\\{\\[([^\\]]*)\\]\\}.*", "$1").split(", ");
		double[] r = new double[c.length];
		for (int i = 0; i < c.length; i++) {
			r[i] = Double.parseDouble(c[i]);
		}
		return r;
	}

	/** One finger pressed at x, y for ms (the looper running), then lifted. */
	public static void touch(View root, float x, float y, long ms) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] { x, y }, 1));
		run(ms);
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[] { x, y }, 1));
	}

	/** Plays the fingers' paths as a touch screen sends them: each step gives x, y of one or two fingers, 20 ms apart. */
	public static void gesture(View root, float[][] steps) throws InterruptedException {
		int n = steps[0].length / 2;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, steps[0], 1));
		if (n == 2) {
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps[0], 2));
		}
		for (int i = 1; i < steps.length; i++) {
			run(20);
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, steps[i], n));
		}
		float[] last = steps[steps.length - 1];
		if (n == 2) {
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last, 2));
		}
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, last, 1));
		run(500);
	}

	/** A touch screen's event now, of a gesture begun at down: x, y of each finger down. */
	public static MotionEvent event(long down, int action, float[] xy, int pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int p = 0; p < pointers; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = xy[2 * p];
			coords[p].y = xy[2 * p + 1];
			coords[p].pressure = 1;
			coords[p].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A view that an ended animation left transparent (as the start-up text is faded out). */
	static boolean fadedOut(View view) {
		Animation fade = view.getAnimation();
		if (fade == null || !fade.hasEnded() || !fade.getFillAfter()) {
			return false;
		}
		Transformation t = new Transformation();
		fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		return t.getAlpha() == 0;
	}

	/** The texts of the visible TextViews under a view. */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || fadedOut(view)) {
			return found;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
