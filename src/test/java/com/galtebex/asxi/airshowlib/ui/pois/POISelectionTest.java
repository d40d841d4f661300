/*
 * Drives the app under Robolectric from a search by region to the travel-guide panel of the chosen
 * city, then swipes its photos. Taps go through Start.play as screen coordinates; tapText finds a
 * view by its exact text, waits for it to be laid out and taps its centre. Once the city is
 * chosen, ShadowNativeInterface maps it to the screen, and POIPanelTest.waitForPanel waits for the
 * panel that a tap there opens. The helpers search the view tree depth-first and return the first
 * match or null.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollView;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The engine's search button opens the selection by region; the city chosen there is flown to, and a tap
 * on it opens its travel-guide panel with the texts and photos of the content database, the photos snap-scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class POISelectionTest {

	@Test
	public void searchByRegionFliesToTheCityWhoseTravelGuideOpensOnTap() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		Start.play(app, "tap 900 100"); // leaves autoplay for the interactive map
		Start.play(app, "tap 1232 272"); // the engine's search button
		// tapText runs 1 s after the tap, so the region's city list is built before the next
		// lookup.
		tapText(app, "North America");
		View newYork = find(app.get().getWindow().getDecorView(), "New York, United States");
		assertNotNull(newYork);
		// find skips views that are not visible, so a London entry that is only hidden also gives
		// null here.
		assertEquals(null, find(app.get().getWindow().getDecorView(), "London, United Kingdom"));
		tapText(app, "New York, United States");
		assertFalse(POISelector.isActive());
		assertEquals(Scenes.Roaming, StateEngine.getCurrentScene());
		assertTrue(StateEngine.getStateData(), StateEngine.getStateData().endsWith(",102"));

		double[] ny = ShadowNativeInterface.screenPoint(40.7128, -74.0060);
		// The camera has flown to New York, so the engine draws it at the centre of the 1280 by
		// 360 screen, within 1 px.
		assertEquals(640, ny[0], 1);
		assertEquals(360, ny[1], 1);
		Start.play(app, "tap " + ny[0] + " " + ny[1]);
		// The check below is needed because, after 60 polls, waitForPanel returns whatever panel
		// shows, which may be of another kind.
		POIPanel panel = POIPanelTest.waitForPanel(app, POIPanelFodors.class);
		assertTrue(String.valueOf(panel), panel instanceof POIPanelFodors);
		String texts = Start.texts(panel).toString();
		assertTrue(texts, texts.contains("New York") && texts.contains("Largest city of the United States"));
		assertTrue(texts, texts.contains("New York, photo 1"));

		// a swipe from right to left on the photos snaps to the next one, and its caption follows
		View photos = scroller(panel);
		assertNotNull(photos);
		// For example, on a scroller 400 px wide the finger moves through x = 320, 180 and 40 at
		// half its height.
		float y = photos.getHeight() / 2f, x0 = photos.getWidth() * 0.8f, x1 = photos.getWidth() * 0.1f;
		Start.gesture(photos, new float[][] { { x0, y }, { (x0 + x1) / 2, y }, { x1, y } });
		Start.run(500);
		texts = Start.texts(panel).toString();
		assertTrue(texts, texts.contains("New York, photo 2") && !texts.contains("New York, photo 1"));
	}

	static View scroller(View v) {
		if (v instanceof ASXiSnapScrollView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = scroller(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void tapText(ActivityController<MainActivity> app, String text) throws Exception {
		View v = null;
		// At most 50 rounds of 100 ms; a view that is found but never laid out still reaches the
		// tap.
		for (int i = 0; i < 50 && (v == null || !v.isLaidOut()); i++) {
			Start.run(100);
			v = find(app.get().getWindow().getDecorView(), text);
		}
		assertNotNull(text, v);
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		Start.play(app, "tap " + (xy[0] + v.getWidth() / 2) + " " + (xy[1] + v.getHeight() / 2));
		Start.run(1000);
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the text with its characters as they stand, so only an exact
		// match counts.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
