package com.galtebex.asxi.airshowlib.ui.commandcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Launched with media_id "Command Center", the app shows the command center: instruments, info panel, its ticker and the engine's 3D page indicators. */
@RunWith(RobolectricTestRunner.class)
public class CommandCenterLayoutTest {

	@Test
	public void commandCenterShowsInstrumentsInfoPanelTickerAndPages() throws Exception {
		// launched with the start scene "Command Center"
		ActivityController<MainActivity> app = Start.launch("media_id=Command Center");
		View root = app.get().getWindow().getDecorView();
		// the app's start-up thread enters the command center; the engine reports its 3D pages then: wait (30 s at most)
		// for the command center with the page indicators laid out
		for (int i = 0; i < 300 && pageIndicators(root).size() < 3; i++) {
			Start.run(100);
			Thread.sleep(10);
		}

		assertEquals(ViewModes.CommandCenter, StateEngine.getViewMode());
		CommandCenterLayout cc = find(root, CommandCenterLayout.class).get(0);

		// each instrument shows its engine item's label and unit
		assertShows(find(cc, CCInstrumentAirSpeedView.class).get(0), InfoID.TrueAirspeed);
		assertShows(find(cc, CCInstrumentAltimeterView.class).get(0), InfoID.Altitude);
		assertShows(find(cc, CCInstrumentVerticalSpeedView.class).get(0), InfoID.VerticalSpeed);
		assertTrue(Start.texts(find(cc, CCInstrumentHeadingView.class).get(0)).contains("Heading"));
		List<String> pitchRoll = Start.texts(find(cc, CCInstrumentPitchRollView.class).get(0));
		String pitch = NativeInterface.getInfoItemState(InfoID.Pitch.getId()).split(";")[1];
		assertTrue(pitchRoll.toString(), pitchRoll.contains(pitch.substring(0, pitch.indexOf('.'))));

		// the info panel names the departure or the destination of the simulated flight
		List<String> panel = Start.texts(find(cc, CCInfoPanelLayout.class).get(0));
		assertTrue(panel.toString(), panel.contains(NativeInterface.georefGetName(-1)) || panel.contains(NativeInterface.georefGetName(-2)));

		// the command center ticker shows engine ticker items
		assertEquals(3, find(cc, CCTickerItemView.class).size());

		// the engine reported its 3D pages: one indicator each, the first selected
		List<ImageView> indicators = pageIndicators(root);
		assertEquals(3, indicators.size());
		assertNotNull(indicators.get(0).getDrawable());
	}

	/** The command center's laid-out page indicators (none while it is not shown). */
	static List<ImageView> pageIndicators(View root) {
		List<ImageView> indicators = new ArrayList<>();
		for (CommandCenterLayout cc : find(root, CommandCenterLayout.class)) {
			for (int i = 0; i < cc.getChildCount(); i++) {
				View v = cc.getChildAt(i);
				if (v instanceof ImageView && v.getWidth() == 16 && v.getHeight() == 16) indicators.add((ImageView) v);
			}
		}
		return indicators;
	}

	static void assertShows(View instrument, InfoID id) {
		String[] item = NativeInterface.getInfoItemState(id.getId()).split(";");
		List<String> texts = Start.texts(instrument);
		assertTrue(texts.toString(), texts.contains(item[2]));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("-?[0-9,]+")));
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
