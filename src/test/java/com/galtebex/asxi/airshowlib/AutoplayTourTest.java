package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The autoplay tour, its scenes stepped by the engine, the ticker shown or hidden per scene. */
@RunWith(RobolectricTestRunner.class)
public class AutoplayTourTest {

	@Test
	public void engineStepsTheTourAndTheTickerFollowsEachScene() throws Exception {
		Start.launch("");
		MainApp app = MainApp.getMainApp();
		List<Scenes> seen = new ArrayList<>();
		boolean tickerOnMap = false;
		for (int i = 0; i < 400 && StateEngine.getCurrentScene() != Scenes.InfoPage; i++) {
			Start.run(1000);
			Scenes scene = StateEngine.getCurrentScene();
			if (scene != Scenes.None && (seen.isEmpty() || seen.get(seen.size() - 1) != scene)) {
				seen.add(scene);
			}
			if (scene == Scenes.Overhead) {
				// a map scene of the tour: the GL view shows it, with the ticker
				assertEquals(Scenes.Overhead, app.getGlLayout().getSceneType());
				tickerOnMap |= app.isTickerVisible();
			}
		}
		assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());
		assertEquals(List.of(Scenes.MidFlight, Scenes.Overhead, Scenes.TotalRoute, Scenes.TimeZoneGlobe, Scenes.RLI,
				Scenes.GlobalZoom, Scenes.WorldClocks, Scenes.Video, Scenes.InfoPage), seen);
		assertTrue(tickerOnMap);
		Start.run(1500);
		// the info page is shown in place of the map and the engine hides the ticker there
		assertTrue(find(app.getMainview(), FlightInfoPage_42.class).isShown());
		assertFalse(app.isTickerVisible());
		// the info page reports its pages done and the engine goes on with the tour
		for (int i = 0; i < 60 && StateEngine.getCurrentScene() == Scenes.InfoPage; i++) {
			Start.run(1000);
		}
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		Start.run(1500);
		assertTrue(app.isTickerVisible());
		assertEquals(View.VISIBLE, app.getGlLayout().getVisibility());
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
