package com.galtebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host's part and launches the app as Android would.
 * Run with: mvn -q test -Dtest=Start [-Dextras=k=v,k=v] [-Dactions="wait 3000; text; shot start.png"]
 * (-Dactions=@file reads the actions from a file, one a line). Actions: wait MS, tap X Y, key KEYCODE,
 * back, rotate, text, shot FILE.png, cabin COMMAND (see CabinServer.command; -Dcabin=true starts the
 * cabin-server stand-in before the launch). -Dtiles=true starts the street-map tile server stand-in first.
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
		String actions = System.getProperty("actions", "wait 5000; text");
		if (actions.startsWith("@")) {
			actions = new String(Files.readAllBytes(new File(actions.substring(1)).toPath())).replace('\n', ';');
		}
		for (String action : actions.split(";")) {
			if (!action.trim().isEmpty()) {
				System.out.println("> " + action.trim() + ": " + play(app, action.trim()));
			}
		}
	}

	/** Grants permissions, installs the expansion file, launches the launcher activity with the extras, runs it until MainApp is up. */
	public static ActivityController<MainActivity> launch(String extras) throws Exception {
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
		shadowOf(context).grantPermissions(PERMISSIONS);
		File obb = new File(System.getProperty("obb.file", "target/main.408.com.dassault.falconmap.obb"));
		ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString());
		File obbDir = context.getObbDir();
		obbDir.mkdirs();
		Files.copy(obb.toPath(), new File(obbDir, obb.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);

		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class);
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else {
					intent.putExtra(pair.substring(0, eq), value);
				}
			}
		}
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// the initializer works on a background thread in real time: wait for it to hand over to MainApp
		for (int i = 0; i < 600 && MainApp.getMainApp() == null; i++) {
			run(100);
			Thread.sleep(100);
		}
		run(2000);
		return app;
	}

	/**
	 * Starts the street-map tile server stand-in on 127.0.0.1 at the port the app's settings default
	 * to (-Dtiles.port, default 8889), serving a generated map; close() takes it down.
	 */
	public static TileServer startTileServer() throws Exception {
		return new TileServer(Integer.getInteger("tiles.port", TileServer.DEFAULT_PORT));
	}

	/** Runs the main looper for ms of the clock, letting background threads work in real time beside it. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Plays one host action and tells what it did. */
	public static String play(ActivityController<MainActivity> app, String action) throws Exception {
		String[] w = action.split("\\s+");
		Activity activity = app.get();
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
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			run(500);
			return "key " + KeyEvent.keyCodeToString(code);
		case "rotate":
			Configuration config = new Configuration(activity.getResources().getConfiguration());
			config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
					? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			RuntimeEnvironment.setQualifiers(config.orientation == Configuration.ORIENTATION_PORTRAIT ? "+port" : "+land");
			app.configurationChange(config);
			run(1000);
			return "orientation " + (config.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
		case "cabin":
			return startCabin().command(action.substring(5));
		case "text":
			return String.join(" | ", texts(root));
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

	/** The texts of the visible TextViews under a view. */
	public static List<String> texts(View view) {
		List<String> found = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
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
