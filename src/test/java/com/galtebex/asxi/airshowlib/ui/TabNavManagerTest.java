package com.galtebex.asxi.airshowlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu.MENU_TAB_NAV_STATE;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Keys from the start: D-pad focus through the handlers, next/previous view, camera keys, Back, the idle timeout. */
@RunWith(RobolectricTestRunner.class)
public class TabNavManagerTest {

	/** A key pressed and released 100 ms later, as a hand does, and the app's answer (a menu's slide is over). */
	static void press(ActivityController<MainActivity> app, int code) throws Exception {
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Start.run(100);
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Start.run(700);
	}

	@Test
	public void keysMoveFocusSwitchViewsDriveTheCameraAndGoBack() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		AirshowMenu menu = (AirshowMenu) TabNavManager.getHandler(TabNavType.Menu);
		// a touch on the handle (open, close) restarts the idle time
		Start.play(app, "tap 20 330");
		Start.play(app, "tap 380 330");
		Start.run(1000);
		assertFalse(menu.isVisible());

		// next view, Back within 3 s of entering it, previous view
		press(app, KeyEvent.KEYCODE_BUTTON_R1);
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
		press(app, KeyEvent.KEYCODE_BACK);
		assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());
		// in autoplay Back does nothing
		press(app, KeyEvent.KEYCODE_BACK);
		assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());
		Start.run(2100);
		press(app, KeyEvent.KEYCODE_BUTTON_R1);
		assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
		Start.run(2100);
		press(app, KeyEvent.KEYCODE_BUTTON_L1);
		assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());

		// D-pad: from the map the focus goes left to the menu handle, then through the menu
		press(app, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(TabNavType.Menu, StateEngine.getCurrentTabNavType());
		assertEquals(MENU_TAB_NAV_STATE.MENU_OPEN_HANDLE, AirshowMenu.GetTabNavState());
		press(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(menu.isVisible());
		assertEquals(MENU_TAB_NAV_STATE.MENU_VIEWS_BUTTON, AirshowMenu.GetTabNavState());
		press(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(MENU_TAB_NAV_STATE.MENU_LAYERS_BUTTON, AirshowMenu.GetTabNavState());
		press(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(MENU_TAB_NAV_STATE.MENU_LAYERS_LIST, AirshowMenu.GetTabNavState());
		assertEquals(1, menu.getTabbedMenu().getCurrentMenuType());
		boolean distance = StateEngine.isLayerActive(Layers.DistanceToPOI);
		press(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(!distance, StateEngine.isLayerActive(Layers.DistanceToPOI));
		press(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(MENU_TAB_NAV_STATE.MENU_CLOSE_HANDLE, AirshowMenu.GetTabNavState());
		press(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(menu.isVisible());
		assertEquals(MENU_TAB_NAV_STATE.MENU_OPEN_HANDLE, AirshowMenu.GetTabNavState());
		// moving right off the handle hands the focus on: the menu lets it go
		press(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertNotEquals(TabNavType.Menu, StateEngine.getCurrentTabNavType());
		assertEquals(MENU_TAB_NAV_STATE.NO_HIGHLIGHT, AirshowMenu.GetTabNavState());

		// camera keys reach the engine's camera
		double[] before = Start.camera();
		press(app, KeyEvent.KEYCODE_Q);
		assertEquals(before[2] / 1.25, Start.camera()[2], 1e-6);
		press(app, KeyEvent.KEYCODE_O);
		assertEquals((before[3] + 350) % 360, Start.camera()[3], 1e-6);

		// idle: an interactive flight preview left alone for the interaction timeout (30 s) returns to autoplay
		Start.play(app, "tap 20 330");
		Start.play(app, "tap 380 330");
		Start.run(2100);
		press(app, KeyEvent.KEYCODE_BUTTON_R1);
		assertEquals(Scenes.FlightPreview, StateEngine.getCurrentScene());
		Start.run(25000);
		assertEquals("not yet", ViewModes.Interactive, StateEngine.getViewMode());
		Start.run(6000);
		// the timeout thread polls every 2 s of real time: the first look re-enters the scene, the next
		// (within 3 s of the clock, held here) leaves it
		for (int i = 0; i < 150 && StateEngine.getViewMode() != ViewModes.Inseat_Autoplay; i++)
			Thread.sleep(100);
		Start.run(1000);
		assertEquals(ViewModes.Inseat_Autoplay, StateEngine.getViewMode());
	}
}
