package com.galtebex.asxi.airshowlib.ui.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The world clocks: the configured cities with their local times and dates; a clock's city changed by a tap is kept; pages snap. */
@RunWith(RobolectricTestRunner.class)
public class WorldClocksTest {

	@Test
	public void clocksShowLocalTimesAndACityChangeIsKept() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		StateEngine.setPerspective(Scenes.WorldClocks, ViewModes.Interactive); // as the menu's world clocks item does
		Start.run(3000);
		List<WorldClockView> clocks = clocks(app.get().getWindow().getDecorView(), new ArrayList<>());
		// the cities of the configuration's worldclock_cities, each at its local time
		String[] cities = { "London", "New York", "Tokyo", "Dubai", "Sydney", "Los Angeles" };
		String[] zones = { "Europe/London", "America/New_York", "Asia/Tokyo", "Asia/Dubai", "Australia/Sydney", "America/Los_Angeles" };
		assertEquals(cities.length, clocks.size());
		for (int i = 0; i < cities.length; i++) {
			List<String> texts = Start.texts(clocks.get(i));
			assertEquals(cities[i], texts.get(0));
			assertTime(texts, zones[i]);
			// the date with the weekday once, as the clock composes it: "Thu,  December 17, 2026"
			DateTimeFormatter date = DateTimeFormatter.ofPattern("EEE,  MMMM d, yyyy", Locale.US);
			ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zones[i]));
			assertTrue(texts.get(1), texts.get(1).equals(date.format(now)) || texts.get(1).equals(date.format(now.minusMinutes(1))));
		}

		// a tap on the first clock's city opens the selection by region; Hong Kong replaces London
		WorldClockView first = clocks.get(0);
		int[] xy = new int[2];
		first.getLocationInWindow(xy);
		Start.play(app, "tap " + (xy[0] + first.getWidth() / 2) + " " + (xy[1] + 5));
		POISelectionTest.tapText(app, "Asia");
		POISelectionTest.tapText(app, "Hong Kong, China");
		assertFalse(POISelector.isActive());
		assertEquals("Hong Kong", Start.texts(first).get(0));
		assertTime(Start.texts(first), "Asia/Hong_Kong");
		// kept: in the stored clock list the next start reads, and in the user settings
		assertEquals(701, POIItemsManager.wcCities().get(0).getGeoRefId());
		assertEquals(701, (int) StateEngine.getWorldClockCities().get(0));

		// three clocks a page: a swipe from right to left snaps to the second page
		View pages = (View) first.getParent().getParent();
		assertTrue(String.valueOf(pages), pages instanceof WorldClocksScrollView);
		float y = pages.getHeight() / 2f, x0 = pages.getWidth() * 0.8f, x1 = pages.getWidth() * 0.2f;
		Start.gesture(pages, new float[][] { { x0, y }, { (x0 + x1) / 2, y }, { x1, y } });
		// the scroll advances frame by frame as the screen is drawn: to the second page, as far as the clocks reach
		int second = Math.min(pages.getMeasuredWidth(), ((ViewGroup) pages).getChildAt(0).getWidth() - pages.getWidth());
		assertTrue(second > 0);
		for (int i = 0; i < 100 && pages.getScrollX() != second; i++) {
			Start.run(20);
		}
		assertEquals(second, pages.getScrollX());
	}

	/** The clock's digits and AM/PM (after the distance unit) show the zone's time now, or a minute ago. */
	static void assertTime(List<String> texts, String zone) {
		String shown = String.join("", texts.subList(texts.indexOf("Miles") + 1, texts.size()));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("h:mma", Locale.US);
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
		assertTrue(texts + " " + now, shown.equals(f.format(now)) || shown.equals(f.format(now.minusMinutes(1))));
	}

	static List<WorldClockView> clocks(View v, List<WorldClockView> found) {
		if (v instanceof WorldClockView) {
			found.add((WorldClockView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clocks(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}
}
