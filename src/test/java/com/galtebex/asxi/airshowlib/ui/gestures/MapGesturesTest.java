package com.galtebex.asxi.airshowlib.ui.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pinch, rotate, tilt, pan, double taps and press-hold on the map reach the engine's camera; each dismisses a POI panel and restarts the idle timer. */
@RunWith(RobolectricTestRunner.class)
public class MapGesturesTest {

	View root;

	@Test
	public void gesturesMoveTheCameraDismissThePanelAndKeepTheMapInteractive() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		root = app.get().getWindow().getDecorView();
		for (int i = 0; i < 60 && StateEngine.getCurrentScene() != Scenes.MidFlight; i++) {
			Start.run(500);
		}
		// search New York: the camera roams there; a tap on it opens its POI panel
		StateEngine.setSearch("40.7128,-74.006,102");
		Start.run(500);
		Start.play(app, "tap 640 360");
		Start.run(2000);
		assertTrue(MainApp.isPOIPanelVisible());

		// gestures on the map beside the panel; pinch apart: zoom in, and the panel goes
		double[] cam = Start.camera();
		Start.gesture(root, new float[][] { { 860, 360, 1060, 360 }, { 840, 360, 1080, 360 }, { 800, 360, 1120, 360 }, { 760, 360, 1160, 360 } });
		assertFalse(MainApp.isPOIPanelVisible());
		assertTrue(Start.camera()[2] < cam[2]);
		// two fingers turning: the heading changes
		cam = Start.camera();
		Start.gesture(root, new float[][] { { 960, 260, 960, 460 }, { 943, 262, 977, 458 }, { 926, 266, 994, 454 }, { 910, 273, 1010, 447 } });
		assertNotEquals(cam[3], Start.camera()[3], 0.1);
		// two fingers sliding up together: the tilt changes
		cam = Start.camera();
		Start.gesture(root, new float[][] { { 860, 500, 1060, 500 }, { 860, 470, 1060, 470 }, { 860, 420, 1060, 420 }, { 860, 360, 1060, 360 }, { 860, 300, 1060, 300 } });
		assertNotEquals(cam[4], Start.camera()[4], 0.1);
		// one finger dragging 220 px right, 110 down: the map goes with it, about as far (within a factor of two)
		cam = Start.camera();
		double[] from = ShadowNativeInterface.screenPoint(cam[0], cam[1]);
		Start.gesture(root, new float[][] { { 960, 360 }, { 1000, 380 }, { 1080, 420 }, { 1180, 470 } });
		double[] to = ShadowNativeInterface.screenPoint(cam[0], cam[1]);
		assertTrue(to[0] - from[0] > 110 && to[0] - from[0] < 440);
		assertTrue(to[1] - from[1] > 55 && to[1] - from[1] < 220);
		// one-finger double tap: zoom in
		cam = Start.camera();
		Start.play(app, "doubletap 960 360");
		assertEquals(cam[2] / 2, Start.camera()[2], 1e-6);
		// two-finger tap: zoom out
		cam = Start.camera();
		Start.gesture(root, new float[][] { { 900, 360, 1020, 360 } });
		assertTrue(Start.camera()[2] > cam[2]);
		// press and hold: the camera centres on the held point
		cam = Start.camera();
		Start.play(app, "hold 1100 200");
		assertNotEquals(cam[0], Start.camera()[0], 1e-6);

		// the idle timer (30 s, polled every 2 s): the landscape scene entered 20 s before a gesture is
		// timed out 30 s after the gesture, not after its entry (the clock runs in step with real time here)
		StateEngine.setPerspective(Scenes.MidFlight, ViewModes.Interactive);
		Start.run(20000);
		Start.gesture(root, new float[][] { { 960, 360 }, { 1000, 360 }, { 1080, 360 } });
		long gestureAt = SystemClock.uptimeMillis();
		Start.run(25000, true);
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		while (SystemClock.uptimeMillis() - gestureAt < 40000 && StateEngine.getCurrentScene() == Scenes.MidFlight) {
			Start.run(200, true);
		}
		assertNotEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		assertTrue(SystemClock.uptimeMillis() - gestureAt >= 30000);
	}
}
