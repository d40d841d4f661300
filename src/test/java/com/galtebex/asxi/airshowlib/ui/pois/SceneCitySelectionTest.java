package com.galtebex.asxi.airshowlib.ui.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A tap on a city the engine shows in the compass, on the time-zone globe or in the Makkah scene (reached
 * through the views list) opens the selection by region, and the city chosen there takes its place.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneCitySelectionTest {

	@Test
	public void compassGlobeAndMakkahCitiesAreChosenByRegion() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		// the compass (scenes as the menu sets them): its first reference city becomes Paris
		StateEngine.setPerspective(Scenes.RLI, ViewModes.Interactive);
		Start.run(1000);
		tapTarget(app, 1);
		POISelectionTest.tapText(app, "Europe");
		POISelectionTest.tapText(app, "Paris, France");
		assertFalse(POISelector.isActive());
		assertEquals(402, StateEngine.getRLICity(1));

		// the time-zone globe: London's label offers the places of its time zone
		StateEngine.setPerspective(Scenes.TimeZoneGlobe, ViewModes.Interactive);
		Start.run(1000);
		assertEquals(401, StateEngine.getTimeZoneCities().get(0).getGeoID());
		tapTarget(app, 3);
		assertTrue(POISelector.isActive());
		assertEquals(null, POISelectionTest.find(app.get().getWindow().getDecorView(), "Paris, France"));
		POISelectionTest.tapText(app, "London Heathrow Airport, United Kingdom");
		assertEquals(407, StateEngine.getTimeZoneCities().get(0).getGeoID());

		// Makkah, which the content's views list offers: the next-view key walks the list to it
		for (int i = 0; i < 20 && StateEngine.getCurrentScene() != Scenes.Makkah; i++) {
			Start.play(app, "key KEYCODE_BUTTON_R1");
			Start.run(2100); // views switch at most every 2 s
		}
		assertEquals(Scenes.Makkah, StateEngine.getCurrentScene());
		// the city the prayer direction is reckoned from
		tapTarget(app, 7);
		POISelectionTest.tapText(app, "Middle East");
		POISelectionTest.tapText(app, "Riyadh, Saudi Arabia");
		assertEquals(602, StateEngine.getMakkahCity());
	}

	/** A tap where the engine shows its first target of that tap type. */
	static void tapTarget(ActivityController<MainActivity> app, int type) throws Exception {
		for (Object[] t : ShadowNativeInterface.tapTargets()) {
			if ((Integer) t[0] == type) {
				double[] xy = (double[]) t[2];
				Start.play(app, "tap " + xy[0] + " " + xy[1]);
				Start.run(1500);
				return;
			}
		}
		throw new AssertionError("no target of type " + type);
	}
}
