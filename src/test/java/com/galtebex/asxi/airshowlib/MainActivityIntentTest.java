package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A runtime intent (onNewIntent) changes language, units, clock and the scene; media_id 10 shows the flight information page, 9 the world clocks with the listed cities. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityIntentTest {

	@Test
	public void newIntentSetsOptionsAndShowsFlightInformationPage() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		Start.run(8000);

		// as Android delivers an intent to the running singleTask activity: pause, onNewIntent, resume
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app.get(), MainActivity.class)
				.putExtra("media_id", "10").putExtra("units", NativeInterface.Units.METRIC)
				.putExtra("time_format", NativeInterface.ClockUnits.CU_24).putExtra("gui_language", "ara");
		app.pause();
		app.newIntent(intent);
		app.resume();
		Start.run(3000);

		assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		assertEquals(NativeInterface.Units.METRIC, StateEngine.getUnitsSetting());
		assertEquals(NativeInterface.ClockUnits.CU_24, StateEngine.getClockUnitsSetting());
		assertEquals("ar", LanguageUtilities.getLanguageTwoLett());

		FlightInfoPage_42 page = find(app.get().getWindow().getDecorView(), FlightInfoPage_42.class);
		List<String> texts = Start.texts(page);
		// the rows are the engine's flight-information items in the units the intent set
		String altitude = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Altitude.getId());
		assertTrue(texts.toString(), texts.contains(altitude.split(";")[0]));
		assertTrue(texts.toString(), texts.contains("Meters"));
		assertTrue(texts.toString(), !texts.contains("Feet"));

		// the world clocks scene with the cities the intent lists (georef ids of the content)
		app.pause();
		app.newIntent(Start.intent(app.get(), "media_id=" + Scenes.WorldClocks.getValue() + ",worldClockCities=[103, 104]"));
		app.resume();
		Start.run(3000);
		assertEquals(Scenes.WorldClocks, StateEngine.getCurrentScene());
		List<String> clocks = Start.texts(find(app.get().getWindow().getDecorView(), WorldClocksLayout.class));
		assertTrue(clocks.toString(), clocks.contains(NativeInterface.georefGetName(103)));
		assertTrue(clocks.toString(), clocks.contains(NativeInterface.georefGetName(104)));
	}

	static <T> T find(android.view.View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T r = find(((android.view.ViewGroup) v).getChildAt(i), c);
				if (r != null) return r;
			}
		}
		return null;
	}
}
