package com.galtebex.asxi.airshowlib.ui.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerSpeed;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerVisibility;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ticker pages flight-data items in the set units, each page refreshed in place until the next, and the ad configuration's ads; its speed, position and visibility follow the settings. */
@RunWith(RobolectricTestRunner.class)
public class TickerViewTest {

	@Test
	public void tickerShowsItemsAndAdsAndFollowsSettings() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View root = app.get().getWindow().getDecorView();
		TickerView ticker = find(root, TickerView.class).get(0);
		List<String> labels = new ArrayList<>();
		for (int id : NativeInterface.getTickerItems(AirshowEnum.TickerItemsType.TickerItems_Ticker.getValue())) labels.add(NativeInterface.getInfoItemState(id).split(";")[0]);

		// flight-data pages in the start-up (imperial) units, and the ad of asxi-ad-config.xml between them
		List<String> seen = new ArrayList<>();
		assertTrue(until(() -> { seen.addAll(Start.texts(ticker)); return seen.contains("Miles Per Hour"); }));
		assertTrue(until(() -> !find(ticker, TickerAdView.class).isEmpty()));
		ImageView ad = find(find(ticker, TickerAdView.class).get(0), ImageView.class).get(0);
		assertNotNull(ad.getDrawable());

		// an info page alone on screen, not the list's last, held there: each refresh shows the same items, with
		// the new values of the units changed as the Settings tab does
		assertTrue(until(() -> { List<String> on = labelsOn(ticker, labels);
			return find(ticker, TickerItemGroupBase.class).size() == 1 && !on.isEmpty() && labels.indexOf(on.get(0)) + 2 * on.size() <= labels.size(); }));
		ticker.pause();
		List<String> page = labelsOn(ticker, labels);
		StateEngine.setUnitsSetting(NativeInterface.Units.METRIC);
		assertTrue(until(() -> Start.texts(ticker).stream().anyMatch(t -> t.startsWith("Kilometers"))));
		assertEquals(page, labelsOn(ticker, labels));

		// let go, the ticker's next info page holds the items that follow
		ticker.resume(false);
		int next = labels.indexOf(page.get(0)) + page.size();
		assertTrue(until(() -> labelsOn(ticker, labels).equals(labels.subList(next, next + page.size()))));

		StateEngine.setTickerSpeed(TickerSpeed.Slow);
		Start.run(500);
		assertEquals(StateEngine.getTickerSpeedMs(TickerSpeed.Slow), (int) ticker.getSpeed());

		// the cabin's position message: the ticker moves to the top edge
		MainApp.getMainApp().setTickerPosition(MainApp.TICKERPOSITION.TOP);
		Start.run(500);
		assertEquals(0, ticker.getTop());

		StateEngine.setTickerVisibilitySetting(TickerVisibility.Minimized);
		Start.run(1000);
		assertFalse(ticker.isShown());
	}

	/** The item labels among the ticker's visible texts, in screen order. */
	static List<String> labelsOn(View ticker, List<String> labels) {
		List<String> on = new ArrayList<>(Start.texts(ticker));
		on.retainAll(labels);
		return on;
	}

	/** Runs the app until the condition holds, at most 60 s of its clock (the list's wrap keeps an ad on for over 30 s). */
	static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 120; i++) {
			if (condition.getAsBoolean()) return true;
			Start.run(500);
		}
		return condition.getAsBoolean();
	}

	static <T> List<T> find(View v, Class<T> c) {
		List<T> found = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return found;
		if (c.isInstance(v)) found.add(c.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(find(((ViewGroup) v).getChildAt(i), c));
		}
		return found;
	}
}
