package com.galtebex.asxi.airshowlib.ui.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A tap on the map opens the POI panel of what was tapped: the city panel, then the aircraft panel; a tap on nothing closes it and the menu. */
@RunWith(RobolectricTestRunner.class)
public class POIPanelTest {

	@Test
	public void tapOnCityThenOnAircraft() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		Start.run(5000);
		// Los Angeles, the departure city of the simulated flight, where the engine draws it
		double[] la = ShadowNativeInterface.screenPoint(34.0522, -118.2437);
		Start.play(app, "tap " + la[0] + " " + la[1]);
		POIPanel city = waitForPanel(app, POIPanelDisconnected.class);
		assertTrue(city instanceof POIPanelDisconnected);
		List<String> texts = Start.texts(city);
		FlightData fd = new FlightData();
		fd.update();
		// the departure airport's distance from the aircraft, in miles
		int miles = fd.getDistanceFromDeparture(UnitType.ENGLISH);
		assertEquals("Los Angeles", texts.get(0));
		assertTrue(texts.toString(), texts.containsAll(List.of("Population", "3,900,000", "Elevation", "233", "Feet", "Distance From Aircraft", "Miles")));
		// the street-maps button beside the name, shown only while a street-map server answers (none here)
		HighlightButton streetMaps = button(city);
		assertTrue(streetMaps != null && streetMaps.getVisibility() == View.INVISIBLE);
		int shown = Integer.parseInt(texts.get(texts.indexOf("Distance From Aircraft") + 1));
		assertTrue(texts + " " + miles, Math.abs(shown - miles) <= 1 && miles > 0);

		// the aircraft, where the engine draws it: the first tap closes the city panel, the second opens the aircraft's
		double[] ac = ShadowNativeInterface.screenPoint(fd.getCurrentPosition().latitude(), fd.getCurrentPosition().longitude());
		Start.play(app, "tap " + ac[0] + " " + ac[1]);
		assertEquals(null, panel(app.get().getWindow().getDecorView()));
		Start.play(app, "tap " + ac[0] + " " + ac[1]);
		POIPanel aircraft = waitForPanel(app, POIPanelAircraft.class);
		assertTrue(String.valueOf(aircraft), aircraft instanceof POIPanelAircraft);
		assertTrue(Start.texts(aircraft).toString(), Start.texts(aircraft).contains("Flight Status"));

		// a tap on empty map (the engine answers "nothing here", tap type 0) closes the panel, and the open menu
		Start.play(app, "tap 900 500");
		assertEquals(null, panel(app.get().getWindow().getDecorView()));
		AirshowMenu menu = (AirshowMenu) TabNavManager.getHandler(TabNavType.Menu);
		Start.play(app, "tap 20 330"); // the menu handle
		assertTrue(menu.isVisible());
		Start.play(app, "tap 900 500");
		assertFalse(menu.isVisible());
	}

	/** The panel of that kind once it shows (it is built on a thread), else the panel showing then. */
	static POIPanel waitForPanel(ActivityController<MainActivity> app, Class<?> kind) throws Exception {
		POIPanel p = null;
		for (int i = 0; i < 60 && !(kind.isInstance(p) && p.isLaidOut()); i++) { // added by a post from the engine's thread, laid out at the next frame
			Start.run(100);
			Thread.sleep(50);
			p = panel(app.get().getWindow().getDecorView());
		}
		return p;
	}

	static HighlightButton button(View v) {
		if (v instanceof HighlightButton) {
			return (HighlightButton) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			HighlightButton b = button(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static POIPanel panel(View v) {
		if (v instanceof POIPanel && v.getVisibility() == View.VISIBLE) {
			return (POIPanel) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				POIPanel p = panel(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
