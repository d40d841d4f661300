package com.galtebex.asxi.airshowlib.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The hidden settings tabs: flight data (each unit system), waypoints, diagnostics with discovery info; Back leaves them. */
@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsLayoutTest {

	static List<String> texts(ActivityController<MainActivity> app) throws Exception {
		return Arrays.asList(Start.play(app, "text").split(" \\| "));
	}

	@Test
	public void tabsShowTheEnginesData() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		FlightDemoLayoutTest.enterHiddenSettings(app);

		// Flight Data: every field of the current flight data, speeds and distances in the three unit systems
		Start.play(app, "tap 100 446");
		Start.run(2500);
		List<String> page = texts(app);
		FlightData fd = new FlightData();
		fd.update();
		assertTrue(page.toString(), page.contains(fd.getDestinationInfo().getICAO()) && page.contains(fd.getDepartureInfo().getICAO()));
		int gs = page.indexOf("Ground Speed"); // Nautical, English, Metric
		double kt = Double.parseDouble(page.get(gs + 1)), mph = Double.parseDouble(page.get(gs + 2)), kmh = Double.parseDouble(page.get(gs + 3));
		assertEquals(page.toString(), 1.1508, mph / kt, 0.01);
		assertEquals(page.toString(), 1.852, kmh / kt, 0.01);

		// Waypoints: the route's records, the departure airport first
		Start.play(app, "tap 100 526");
		Start.run(6000);
		page = texts(app);
		assertEquals(page.toString(), fd.getDepartureInfo().getICAO().trim(), page.get(page.indexOf("Message:") + 1).trim());

		// Diagnostics: the content requestor's statistics and the discovery info
		Start.play(app, "tap 100 366");
		Start.run(2500);
		page = texts(app);
		int requests = page.indexOf("Device Supports Panorama") + 1; // the values follow the labels, in the same order
		int[] v = new int[6];
		for (int i = 0; i < 6; i++) {
			v[i] = Integer.parseInt(page.get(requests + 3 + i));
		}
		assertTrue(page.toString(), v[0] > 0);
		assertEquals(page.toString(), v[0] - v[2] - v[3] - v[5], v[1]); // local hits: neither cache hits, downloads nor failures
		assertEquals(page.toString(), "1/2/1x", page.get(page.indexOf("Flight Sim") + 1)); // route 1 running at 1x

		// Back leaves the hidden settings for the scene they were entered from
		Start.play(app, "back");
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
	}
}
