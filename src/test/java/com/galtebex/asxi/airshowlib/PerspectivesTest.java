package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager.AM_VIEWS;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The interactive map perspectives, switched from the views list, with their fades between map and 2D screens. */
@RunWith(RobolectricTestRunner.class)
public class PerspectivesTest {

	@Test
	public void viewsSwitchTheMapPerspectiveAndFadeToAndFrom2D() throws Exception {
		org.robolectric.android.controller.ActivityController<com.galtebex.airshowgen2.MainActivity> activity = Start.launch("");
		MainApp app = MainApp.getMainApp();
		for (int i = 0; i < 60 && StateEngine.getCurrentScene() != Scenes.MidFlight; i++) {
			Start.run(500);
		}
		// a touch on the map in autoplay takes the scene over interactively
		Start.play(activity, "tap 900 200");
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());

		Object[][] views = { { AM_VIEWS.flight_preview, Scenes.FlightPreview }, { AM_VIEWS.total_route, Scenes.TotalRoute },
				{ AM_VIEWS.landscape, Scenes.MidFlight }, { AM_VIEWS.overhead, Scenes.Overhead }, { AM_VIEWS.window_seat, Scenes.Panorama },
				{ AM_VIEWS.compass, Scenes.RLI }, { AM_VIEWS.time_zones, Scenes.TimeZoneGlobe }, { AM_VIEWS.global_zoom, Scenes.GlobalZoom } };
		for (Object[] v : views) {
			ViewIconsItem.activateView((AM_VIEWS) v[0]);
			Start.run(300);
			assertEquals(v[1], StateEngine.getCurrentScene());
			assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
			// the GL view shows the scene; between map scenes there is no fade
			assertEquals(v[1], app.getGlLayout().getSceneType());
			assertEquals(View.VISIBLE, app.getGlLayout().getVisibility());
			if (v[1] == Scenes.TimeZoneGlobe) {
				assertTrue(StateEngine.isLayerActive(Layers.Night));
			}
		}

		// map -> 2D: the world clocks fade in over the map, which the fade's end hides
		ViewIconsItem.activateView(AM_VIEWS.world_clocks);
		Start.run(1500);
		WorldClocksLayout clocks = AutoplayTourTest.find(app.getMainview(), WorldClocksLayout.class);
		assertEquals(View.VISIBLE, clocks.getVisibility());
		assertEquals(View.GONE, app.getGlLayout().getVisibility());

		// 2D -> map: the world clocks fade out over the map and the fade's end hides them
		ViewIconsItem.activateView(AM_VIEWS.overhead);
		Start.run(1500);
		assertEquals(View.VISIBLE, app.getGlLayout().getVisibility());
		assertEquals(View.GONE, clocks.getVisibility());
		assertEquals(Scenes.Overhead, app.getGlLayout().getSceneType());

		// a search roams the camera to the place found (New York, from the content)
		StateEngine.setSearch("40.7128,-74.006,102");
		Start.run(300);
		assertEquals(Scenes.Roaming, StateEngine.getCurrentScene());
		assertEquals(Scenes.Roaming, app.getGlLayout().getSceneType());
		String camera = NativeInterface.getDiscoveryInfo().replaceAll(".*Camera\\{\\[([^\\]]*)\\]\\}.*", "$1");
		assertEquals(40.7128, Double.parseDouble(camera.split(", ")[0]), 0.01);
		assertEquals(-74.006, Double.parseDouble(camera.split(", ")[1]), 0.01);
	}
}
