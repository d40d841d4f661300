package com.galtebex.asxi.airshowlib.ui.streetmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;
import com.galtebex.host.TileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.model.MapViewPosition;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetMapsLayoutTest {

	/**
	 * A city's POI panel offers street maps once the tile server answers; its button enters street
	 * maps, which show the server's streets, zoom and pan with the nav panel, and leave when the
	 * server goes down; when it is back the button is offered again.
	 */
	@Test
	public void streetMapsFromCityPanelFollowTheServer() throws Exception {
		TileServer server = Start.startTileServer();
		try {
			ActivityController<MainActivity> app = Start.launch("");
			Start.play(app, "tap 652 352"); // Los Angeles on the 3D map, beside the aircraft at LAX
			View button = streetMapsButton(app);
			assertTrue("street maps button shown", waitFor(() -> button.getVisibility() == View.VISIBLE, 20000));

			Start.play(app, tap(button));
			StreetMapsLayout layout = MainInitializer.getStreetMapsLayout();
			assertTrue("street maps entered", waitFor(() -> StateEngine.getCurrentScene() == Scenes.StreetMaps
					&& layout.getVisibility() == View.VISIBLE, 20000));
			MapViewPosition position = layout.getStreetMapsView().getModel().mapViewPosition;
			assertEquals(34.05, position.getCenter().latitude, 0.01);
			assertEquals(-118.24, position.getCenter().longitude, 0.01);
			byte zoom = position.getZoomLevel();
			assertEquals("the finest zoom level that holds the 0.1 degree tall coverage", 12, zoom);
			Start.play(app, "tap 1180 140"); // expand the nav panel
			Start.play(app, "tap 1180 330"); // zoom in
			Start.run(1000);
			assertEquals(zoom + 1, position.getZoomLevel());
			Start.run(4000); // the tiles come over HTTP and are rendered on a background thread
			String shot = new File("target/street-maps.png").getAbsolutePath();
			Start.play(app, "shot " + shot);
			assertTrue("streets drawn", streetPixels(BitmapFactory.decodeFile(shot)) > 2000);
			LatLong center = position.getCenter();
			Start.play(app, "tap 1220 200"); // pan right
			Start.run(1000);
			assertTrue("panned east", position.getCenter().longitude > center.longitude + 0.01);
			assertEquals(center.latitude, position.getCenter().latitude, 0.001);

			server.close();
			assertTrue("left when the server went down", waitFor(() -> StateEngine.getCurrentScene() != Scenes.StreetMaps, 20000));
			assertEquals("Street Maps Server Connection Lost", ShadowToast.getTextOfLatestToast());
			assertFalse(StreetMapsLayout.streetMapsServerAvailable());

			server = Start.startTileServer();
			Start.run(2000);
			double[] la = ShadowNativeInterface.screenPoint(34.05, -118.24);
			Start.play(app, "tap " + la[0] + " " + la[1]); // Los Angeles, where the engine draws it now
			View again = streetMapsButton(app);
			assertNotEquals(button, again);
			assertTrue("street maps button back with the server", waitFor(() -> again.getVisibility() == View.VISIBLE, 20000));
		} finally {
			server.close();
		}
	}

	/** The street maps button of the open POI panel. */
	private static View streetMapsButton(ActivityController<MainActivity> app) throws Exception {
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(app.get().getWindow().getDecorView(), false)) != null, 10000);
		assertTrue("POI panel open", found[0] != null);
		return found[0];
	}

	private static View find(View view, boolean inPanel) {
		if (inPanel && view instanceof com.galtebex.asxi.airshowlib.ui.HighlightButton) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), inPanel || view instanceof POIPanel);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String tap(View view) {
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		return "tap " + (xy[0] + view.getWidth() / 2) + " " + (xy[1] + view.getHeight() / 2);
	}

	/** Pixels of the map area away from the controls that are clearly coloured (roads, water, parks). */
	private static int streetPixels(Bitmap shot) {
		int n = 0;
		for (int y = 0; y < 540; y++) {
			for (int x = 420; x < 1080; x++) {
				int c = shot.getPixel(x, y), r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 30) {
					n++;
				}
			}
		}
		return n;
	}

	private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 500) {
			Start.run(500);
		}
		return condition.getAsBoolean();
	}
}
