/*
 * Launches the app and waits until flight data is OK, then sends a new intent whose media_id is
 * the FlightDemo scene value. It taps the demo's private stop button and checks the unavailable
 * scene, the NoUDPPackets status, the GL layout's scene and that the ticker and demo are hidden.
 * Finally it restarts the simulator profile and expects the status to be OK and FlightDemo to be
 * back.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.diag.FlightDemoLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.FlightDataStatus;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** When the flight data stops (the flight demo's Stop), the flight-data-unavailable scene replaces the map and the ticker goes. */
@RunWith(RobolectricTestRunner.class)
public class FlightDataUnavailableTest {

	@Test
	public void stoppedFlightDataShowsUnavailableScene() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		Start.run(8000);
		assertEquals(FlightDataStatus.OK, StateEngine.getFlightDataStatus());

		// Android delivers onNewIntent to a paused activity, so the intent is sent between pause
		// and resume.
		app.pause();
		app.newIntent(new Intent(Intent.ACTION_MAIN).setClass(app.get(), MainActivity.class).putExtra("media_id", String.valueOf(Scenes.FlightDemo.getValue())));
		app.resume();
		Start.run(2000);
		View root = app.get().getWindow().getDecorView();
		FlightDemoLayout demo = find(root, FlightDemoLayout.class);
		// If the field is renamed, getDeclaredField throws NoSuchFieldException and the test fails
		// at this point.
		java.lang.reflect.Field stop = FlightDemoLayout.class.getDeclaredField("m_FlightDemoStopButton");
		stop.setAccessible(true);
		tapOn(app, (View) stop.get(demo));
		Start.run(2000);

		assertEquals(Scenes.FlightDataUnavailable, StateEngine.getCurrentScene());
		assertEquals(FlightDataStatus.NoUDPPackets, StateEngine.getFlightDataStatus());
		assertEquals(Scenes.FlightDataUnavailable, MainApp.getMainApp().getGlLayout().getSceneType());
		TickerView ticker = find(root, TickerView.class);
		// Either outcome passes: the ticker is gone from the tree, or it is still there but not
		// shown.
		assertTrue(ticker == null || !ticker.isShown());
		assertTrue(!demo.isShown());

		// the engine has flight data again (its simulator flies once more): the scene that was left is restored
		com.galtebex.asxi.airshowlib.NativeInterface.setFlightSimProfile(1);
		Start.run(3000);
		assertEquals(FlightDataStatus.OK, StateEngine.getFlightDataStatus());
		assertEquals(Scenes.FlightDemo, StateEngine.getCurrentScene());
	}

	/**
	 * Taps the view's centre in window coordinates, with integer halving. A view at (100, 200)
	 * that is 80 by 40 gives "tap 140 220".
	 */
	static void tapOn(ActivityController<MainActivity> app, View v) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Start.play(app, "tap " + (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2));
	}

	/**
	 * Depth-first search for the first instance of the class, hidden or not. This is why the
	 * checks above test isShown on its own.
	 */
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T r = find(((ViewGroup) v).getChildAt(i), c);
				if (r != null) return r;
			}
		}
		return null;
	}
}
