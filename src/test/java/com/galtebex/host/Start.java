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
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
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
		for (String action : actions.split(";")) {
			if (!action.trim().isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
				System.out.println("> " + action.trim() + ": " + play(app, action.trim()));
			}
		}
		if (ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("> the app killed its process: the actions after that were not played");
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

	/** An intent for MainActivity with the extras k=v,k=v (true/false are booleans, #N an int). */
	static Intent intent(Context context, String extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class);
		for (String pair : extras.split(",")) {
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
		shadowOf(context).grantPermissions(PERMISSIONS);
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
		for (int i = 0; i < 600 && !firstSceneShown(app.get()) && ShadowDialog.getLatestDialog() == null; i++) {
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

	/** What the start reached: the scene, and the map view, menu and ticker as laid out. */
	public static String status(Activity activity) {
		StringBuilder sb = new StringBuilder(firstSceneShown(activity) ? "first scene " + StateEngine.getCurrentScene() : "no first scene");
		for (Class<?> part : new Class<?>[] { GLLayout.class, TabbedMenu.class, TickerView.class }) {
			View v = find(activity.getWindow().getDecorView(), part);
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

	/** Runs the main looper for ms of the clock, letting background threads work in real time beside it. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			startServices();
			startActivities();
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper();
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
		View root = activity.getWindow().getDecorView();
		switch (w[0]) {
		case "wait":
			run(Long.parseLong(w[1]));
			return "ran " + w[1] + " ms";
		case "tap":
			float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
			long now = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			run(500);
			return "tapped " + x + "," + y;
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
		case "intent": // as am start delivers it
			activity.getApplicationContext().startActivity(intent(activity, w.length > 1 ? w[1] : "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			run(1000);
			return "delivered " + (w.length > 1 ? w[1] : "");
		case "broadcast":
			activity.sendBroadcast(new Intent(w[1]));
			run(500);
			return "sent " + w[1];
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
