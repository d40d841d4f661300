package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Saved user settings and the world-clock list survive a restart: written on change, read back by the SAX reader at the next start. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsRestartTest {

	@Test
	public void settingsAndWorldClocksSurviveARestart() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		MainInitializer first = MainApp.getInitCfg();
		int units = StateEngine.getUnitsSetting(), clock = StateEngine.getClockUnitsSetting();
		// Settings tab: metric, 24 h
		for (String a : "tap 20 330;tap 295 40;tap 20 295;tap 70 190;wait 1000".split(";")) {
			Start.play(app, a);
		}
		assertNotEquals(units, StateEngine.getUnitsSetting());
		assertNotEquals(clock, StateEngine.getClockUnitsSetting());
		units = StateEngine.getUnitsSetting();
		clock = StateEngine.getClockUnitsSetting();
		// world clocks of Paris and Tokyo, asked for by intent
		app.pause().newIntent(new Intent().putExtra("media_id", "9").putExtra("worldClockCities", "[402, 702]")).resume(); // as Android delivers it
		Start.run(2000);
		assertEquals(Arrays.asList(402, 702), StateEngine.getWorldClockCities().subList(0, 2));

		app.pause().stop().destroy();
		Start.run(1000);
		Start.launch("");
		for (int i = 0; i < 300 && MainApp.getInitCfg() == first; i++) {
			Start.run(100);
			Thread.sleep(100);
		}
		assertNotSame(first, MainApp.getInitCfg());
		// what the new start read from the saved settings file
		UserSettings read = MainApp.getInitCfg().getUserSettings();
		assertEquals(units, read.getDisplayUnits());
		assertEquals(clock, read.getClockUnits());
		assertEquals(Arrays.asList(402, 702), read.getWorldClockCities().subList(0, 2));
	}
}
