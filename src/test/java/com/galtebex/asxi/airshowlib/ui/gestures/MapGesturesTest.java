package com.galtebex.asxi.airshowlib.ui.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J8: pinch, rotate, tilt, pan, double taps and press-hold on the map reach the engine's camera; each dismisses a POI panel and restarts the idle timer. */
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
		double[] cam = camera();
		gesture(new float[][] { { 860, 360, 1060, 360 }, { 840, 360, 1080, 360 }, { 800, 360, 1120, 360 }, { 760, 360, 1160, 360 } });
		assertFalse(MainApp.isPOIPanelVisible());
		assertTrue(camera()[2] < cam[2]);
		// two fingers turning: the heading changes
		cam = camera();
		gesture(new float[][] { { 960, 260, 960, 460 }, { 943, 262, 977, 458 }, { 926, 266, 994, 454 }, { 910, 273, 1010, 447 } });
		assertNotEquals(cam[3], camera()[3], 0.1);
		// two fingers sliding up together: the tilt changes
		cam = camera();
		gesture(new float[][] { { 860, 500, 1060, 500 }, { 860, 470, 1060, 470 }, { 860, 420, 1060, 420 }, { 860, 360, 1060, 360 }, { 860, 300, 1060, 300 } });
		assertNotEquals(cam[4], camera()[4], 0.1);
		// one finger dragging: the camera pans
		cam = camera();
		gesture(new float[][] { { 960, 360 }, { 1000, 360 }, { 1080, 360 }, { 1180, 360 } });
		assertNotEquals(cam[1], camera()[1], 1e-6);
		// one-finger double tap: zoom in
		cam = camera();
		tap(960, 360, 0);
		tap(960, 360, 100);
		assertEquals(cam[2] / 2, camera()[2], 1e-6);
		// two-finger tap: zoom out
		cam = camera();
		gesture(new float[][] { { 900, 360, 1020, 360 } });
		assertTrue(camera()[2] > cam[2]);
		// press and hold: the camera centres on the held point
		cam = camera();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1100, 200, 0));
		Start.run(1000);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1100, 200, 0));
		Start.run(500);
		assertNotEquals(cam[0], camera()[0], 1e-6);

		// the idle timer (30 s, polled every 2 s): the landscape scene entered 20 s before a gesture is
		// timed out 30 s after the gesture, not after its entry (the clock runs near real time here)
		StateEngine.setPerspective(Scenes.MidFlight, ViewModes.Interactive);
		Start.run(20000);
		gesture(new float[][] { { 960, 360 }, { 1000, 360 }, { 1080, 360 } });
		long gestureAt = SystemClock.uptimeMillis();
		while (SystemClock.uptimeMillis() - gestureAt < 25000) {
			Start.run(200);
			Thread.sleep(150);
		}
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		while (SystemClock.uptimeMillis() - gestureAt < 40000 && StateEngine.getCurrentScene() == Scenes.MidFlight) {
			Start.run(200);
			Thread.sleep(150);
		}
		assertNotEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		assertTrue(SystemClock.uptimeMillis() - gestureAt >= 30000);
	}

	/** The engine's camera {lat, lon, range, heading, tilt}, as its discovery info tells it. */
	static double[] camera() {
		String[] c = NativeInterface.getDiscoveryInfo().replaceAll(".*Camera\\{\\[([^\\]]*)\\]\\}.*", "$1").split(", ");
		double[] r = new double[c.length];
		for (int i = 0; i < c.length; i++) {
			r[i] = Double.parseDouble(c[i]);
		}
		return r;
	}

	void tap(float x, float y, long pause) throws Exception {
		ShadowLooper.idleMainLooper(pause, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		Start.run(pause > 0 ? 500 : 0);
	}

	/** Plays the fingers' paths: each step gives x, y of one or two fingers, 20 ms apart. */
	void gesture(float[][] steps) throws Exception {
		int n = steps[0].length / 2;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, steps[0], 1));
		if (n == 2) {
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps[0], 2));
		}
		for (int i = 1; i < steps.length; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, steps[i], n));
		}
		float[] last = steps[steps.length - 1];
		if (n == 2) {
			root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last, 2));
		}
		root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, last, 1));
		Start.run(500);
	}

	static MotionEvent event(long down, int action, float[] xy, int pointers) {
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
}
