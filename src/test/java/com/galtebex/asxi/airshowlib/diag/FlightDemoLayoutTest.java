package com.galtebex.asxi.airshowlib.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The hidden settings entry (triple tap on the Settings tab) and the flight demo page driving the engine's simulator. */
@RunWith(RobolectricTestRunner.class)
public class FlightDemoLayoutTest {

	/** Opens the menu, sets what isDemoOk asks (12 h, metric, menu left, ticker hidden, speed slow) and triple-taps the Settings tab. */
	public static void enterHiddenSettings(ActivityController<MainActivity> app) throws Exception {
		for (String a : "tap 20 330;tap 295 40;tap 20 190;tap 20 295;tap 25 435;tap 20 530".split(";")) {
			Start.play(app, a);
		}
		View root = app.get().getWindow().getDecorView();
		((ScrollView) root.findViewById(R.id.scroll_view)).scrollTo(0, 1000); // the user scrolls to the ticker speed slider
		Start.run(500);
		int[] p = new int[2];
		root.findViewById(R.id.customslider_ticker_speed).getLocationOnScreen(p);
		Start.play(app, "tap " + p[0] + " " + (p[1] + 20)); // released at its left end: slow
		for (int i = 0; i < 3; i++) {
			Start.play(app, "tap 295 40"); // 500 ms apart
		}
		Start.run(1500);
	}

	static String screen(ActivityController<MainActivity> app) throws Exception {
		return Start.play(app, "text");
	}

	@Test
	public void demoDrivesTheSimulatorAndTheTickerFollows() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		enterHiddenSettings(app);
		assertEquals(Scenes.FlightDemo, StateEngine.getCurrentScene());
		assertTrue(screen(app).contains("Select a City Pair | Los Angeles to New York City | London to Dubai"));

		// the simulator flies route 1 from the start: speed 2x, pause, resume, stop
		Start.play(app, "tap 997 443");
		assertEquals(2, NativeInterface.getFlightSimSpeed());
		Start.play(app, "tap 1143 443");
		assertEquals(NativeInterface.FlightSimState.SIM_PAUSED, NativeInterface.getFlightSimState());
		Start.play(app, "tap 1143 443");
		assertEquals(NativeInterface.FlightSimState.SIM_RUNNING, NativeInterface.getFlightSimState());
		Start.play(app, "tap 1077 443");
		assertEquals(NativeInterface.FlightSimState.SIM_STOPPED, NativeInterface.getFlightSimState());
		// no flight data once stopped: the app shows its flight-data-unavailable scene
		assertEquals(Scenes.FlightDataUnavailable, StateEngine.getCurrentScene());

		// back in (the settings are kept: the menu opens on Settings), London to Dubai, Start Demo
		for (String a : "tap 20 330;tap 295 40;tap 295 40;tap 295 40;tap 295 40;wait 1500;tap 700 346;tap 1060 370;wait 2000".split(";")) {
			Start.play(app, a);
		}
		assertEquals(2, NativeInterface.getFlightSimProfile());
		assertEquals(NativeInterface.FlightSimState.SIM_RUNNING, NativeInterface.getFlightSimState());

		// the landscape map view: the flight data the map and the ticker are fed is the simulated London-Dubai flight
		for (String a : "tap 20 330;tap 65 40;tap 150 347;wait 2000".split(";")) {
			Start.play(app, a);
		}
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		FlightData fd = new FlightData();
		fd.update();
		assertTrue(fd.isValid());
		assertEquals("EGLL", fd.getDepartureInfo().getICAO().trim());
		assertEquals("OMDB", fd.getDestinationInfo().getICAO().trim());
	}
}
