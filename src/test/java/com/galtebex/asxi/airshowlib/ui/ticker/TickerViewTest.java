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
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J15: the ticker pages flight-data items in the set units and the ad configuration's ads; its speed, position and visibility follow the settings. */
@RunWith(RobolectricTestRunner.class)
public class TickerViewTest {

	@Test
	public void tickerShowsItemsAndAdsAndFollowsSettings() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View root = app.get().getWindow().getDecorView();
		TickerView ticker = find(root, TickerView.class).get(0);

		// flight-data pages in the start-up (imperial) units, and the ad of asxi-ad-config.xml between them
		List<String> seen = new ArrayList<>();
		assertTrue(until(() -> { seen.addAll(Start.texts(ticker)); return seen.contains("Miles Per Hour"); }));
		assertTrue(until(() -> !find(ticker, TickerAdView.class).isEmpty()));
		ImageView ad = find(find(ticker, TickerAdView.class).get(0), ImageView.class).get(0);
		assertNotNull(ad.getDrawable());

		// units changed as the Settings tab does: the items come back in metric units
		StateEngine.setUnitsSetting(NativeInterface.Units.METRIC);
		assertTrue(until(() -> Start.texts(ticker).contains("Kilometers Per Hour")));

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

	/** Runs the app until the condition holds, at most 40 s of its clock. */
	static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 80; i++) {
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
