/*
 * Robolectric test that adds a shadow accelerometer, launches the app and then feeds gravity
 * readings through tilt to turn the device between portrait and landscape. It first moves the
 * portrait stylesheet aside and checks that no portrait layout appears, then puts the file back.
 * It then checks that a visible PortraitScreenLayout appears, the PortraitOverlay UI element is
 * active and the layout shows two georef names, and that both go away on the turn back to
 * landscape. Because find skips invisible views, a layout that is present but hidden counts as
 * absent.
 */
package com.galtebex.asxi.airshowlib.ui.portraitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

/** Turning the device to portrait (accelerometer; the activity stays sensorLandscape) shows the portrait screen; back to landscape removes it. */
@RunWith(RobolectricTestRunner.class)
public class PortraitScreenLayoutTest {

	@Test
	public void rotatingToPortraitShowsPortraitScreen() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// Added before the activity is launched, so the default accelerometer exists from start-up
		// on, and tilt can look it up.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MainActivity> app = Start.launch("");
		Start.run(8000);

		// without its stylesheet there is no portrait screen, and the app goes on in landscape
		File css = new File(SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + MainApp.getResolutionString() + "/style/portrait_screen.css");
		// The renamed file keeps the stylesheet so it can be restored; the assert makes sure the
		// rename happened, since otherwise the following null check would prove nothing.
		File kept = new File(css.getPath() + ".kept");
		assertTrue(css.renameTo(kept));
		// Gravity along y with x at 0 is the device held upright, which is portrait.
		tilt(sensors, 0, SensorManager.GRAVITY_EARTH);
		assertNull(find(app.get().getWindow().getDecorView()));
		// Back to landscape before the file is restored, so the next tilt is again a turn from
		// landscape to portrait, now with the stylesheet present.
		tilt(sensors, SensorManager.GRAVITY_EARTH, 0);
		assertTrue(kept.renameTo(css));

		// the display sits turned by 90 degrees from the device's natural (portrait) orientation: held upright, it is portrait
		tilt(sensors, 0, SensorManager.GRAVITY_EARTH);
		PortraitScreenLayout portrait = find(app.get().getWindow().getDecorView());
		assertNotNull(portrait);
		assertTrue(StateEngine.isUIElementActive(UIElements.PortraitOverlay));
		List<String> texts = Start.texts(portrait);
		// The texts must include the names the engine returns for georef ids -1 and -2.
		assertTrue(texts.toString(), texts.contains(NativeInterface.georefGetName(-1)));
		assertTrue(texts.toString(), texts.contains(NativeInterface.georefGetName(-2)));

		tilt(sensors, SensorManager.GRAVITY_EARTH, 0); // back to landscape
		assertNull(find(app.get().getWindow().getDecorView()));
		assertEquals(false, StateEngine.isUIElementActive(UIElements.PortraitOverlay));
	}

	/**
	 * Sends one accelerometer event, with z at 0 and timestamped now, to every registered
	 * listener, then runs the app for 2 s so it can react. For example, (0, 9.81) puts gravity on
	 * y (portrait), while (9.81, 0) puts it on x (landscape).
	 */
	static void tilt(ShadowSensorManager sensors, float x, float y) throws InterruptedException {
		Sensor accelerometer = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, 0 }).setTimestamp(System.nanoTime()).build());
		Start.run(2000);
	}

	/**
	 * Depth-first search that returns the first visible PortraitScreenLayout. An invisible view
	 * prunes its whole subtree, so null means none is on screen.
	 */
	static PortraitScreenLayout find(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof PortraitScreenLayout) return (PortraitScreenLayout) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PortraitScreenLayout r = find(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}
}
