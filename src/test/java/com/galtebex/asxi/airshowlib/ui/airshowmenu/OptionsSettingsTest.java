package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenuTest.shown;
import static com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerSpeed;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TickerVisibility;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The Settings tab from the start: each choice reaches the state, user_settings.xml and the start's reader; a POI panel beside the menu docked right. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSettingsTest {

	@Test
	public void settingsTabChoicesAreSavedAndReadBack() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View root = app.get().getWindow().getDecorView();
		AirshowMenu menu = (AirshowMenu) TabNavManager.getHandler(TabNavType.Menu);
		tap(app, menu.getTabbedMenu().getMenuHandle());
		tap(app, shown(menu.getTabbedMenu(), TabButton.class).get(2));

		// the start's choices here: imperial, 12-hour clock, ticker shown at the default speed, menu left
		tap(app, root.findViewById(R.id.radio_metric));
		assertEquals(1, StateEngine.getUnitsSetting());
		tap(app, root.findViewById(R.id.radio_nautical));
		assertEquals(3, StateEngine.getUnitsSetting());
		tap(app, root.findViewById(R.id.radio_timeformat24));
		assertEquals(0, StateEngine.getClockUnitsSetting());
		tap(app, root.findViewById(R.id.radio_showticker_min));
		assertEquals(TickerVisibility.Minimized, StateEngine.getTickerVisibilitySetting());
		assertTrue("ticker hidden", shown(root, TickerView.class).isEmpty());
		// the slider released at its left end snaps to the slowest step
		View slider = root.findViewById(R.id.customslider_ticker_speed);
		slider.requestRectangleOnScreen(new Rect(0, 0, slider.getWidth(), slider.getHeight()), true);
		Start.run(100);
		int[] at = new int[2];
		slider.getLocationOnScreen(at);
		Start.play(app, "tap " + at[0] + " " + (at[1] + slider.getHeight() / 2));
		assertEquals(TickerSpeed.Slow, StateEngine.getTickerSpeed());
		// menu on the right: the menu is rebuilt docked right and opened
		tap(app, root.findViewById(R.id.radio_menuright_button));
		Start.run(1000);
		assertTrue(StateEngine.isMenuOnRight());
		assertTrue(AirshowMenu.getDockedRight());
		menu.getTabbedMenu().getLocationOnScreen(at);
		assertEquals(1280 - 400, at[0]);
		assertTrue(menu.isVisible());
		assertEquals("the old menu's exit button goes with it", 1, shown(root, ExitButton.class).size());
		// its handle, hidden under the open menu since the rebuild and never laid out, has its bounds all the same; a tap on
		// the aircraft, where the engine draws it, opens its panel on screen, clear of that handle at the right edge
		assertFalse(menu.getHandleRect().IsEmpty());
		FlightData fd = new FlightData();
		fd.update();
		double[] ac = ShadowNativeInterface.screenPoint(fd.getCurrentPosition().latitude(), fd.getCurrentPosition().longitude());
		Start.play(app, "tap " + ac[0] + " " + ac[1]);
		for (int i = 0; i < 100 && shown(root, POIPanel.class).isEmpty(); i++) {
			Start.run(100);
			Thread.sleep(50);
		}
		POIPanel panel = shown(root, POIPanel.class).get(0);
		panel.getLocationOnScreen(at);
		assertTrue(at[0] + " " + menu.getHandleRect().getX(), at[0] >= 0 && at[0] + panel.getLayoutParams().width <= menu.getHandleRect().getX());

		String xml = new String(Files.readAllBytes(new File(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig)).toPath()));
		for (String attr : new String[] { "units=\"3\"", "clockUnits=\"0\"", "menuOnRight=\"true\"", "tickerVisibility=\"0\"", "tickerSpeed=\"1\"" })
			assertTrue(attr + " in " + xml, xml.contains(attr));
		// what the next start reads back (MainInitializer reads the file the same way)
		UserSettings read = SystemUtilities.readUserSettings(StateEngine.getLanguage3LettSetting(), MainApp.getInitCfg().is2D(), true);
		assertEquals(3, read.getDisplayUnits());
		assertEquals(0, read.getClockUnits());
		assertTrue(read.isMenuOnRight());
		assertEquals(TickerVisibility.Minimized, read.getTickerVisibility());
		assertEquals(TickerSpeed.Slow, read.getTickerSpeed());
	}
}
