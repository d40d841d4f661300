package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The menu from the start: handle, auto-close, Views tab, Layers tab, map key. */
@RunWith(RobolectricTestRunner.class)
public class AirshowMenuTest {

	/** Scrolls a view into sight and taps its middle, as a finger would. */
	static void tap(ActivityController<MainActivity> app, View v) throws Exception {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Start.run(100);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		Start.play(app, "tap " + (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2));
	}

	/** The shown views of a class under a view, in drawing order. */
	static <T extends View> List<T> shown(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return found;
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(shown(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/** The shown text view with this text. */
	static TextView text(View root, String text) {
		for (TextView t : shown(root, TextView.class))
			if (t.getText().toString().equals(text)) return t;
		throw new AssertionError("no text '" + text + "' in " + Start.texts(root));
	}

	@Test
	public void handleOpensTheMenuItsTabsActAndItClosesAfterEightSeconds() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View root = app.get().getWindow().getDecorView();
		AirshowMenu menu = (AirshowMenu) TabNavManager.getHandler(TabNavType.Menu);
		assertNotNull(menu);
		TabbedMenu tabs = menu.getTabbedMenu();

		// the closed handle opens the menu; the opened handle closes it
		tap(app, tabs.getMenuHandle());
		assertTrue(menu.isVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertTrue(StateEngine.isUIElementActive(UIElements.Menu));
		Start.run(7000);
		assertTrue("still open before 8 s", menu.isVisible());
		// with no touch for 8 s the menu slides out
		Start.run(1500);
		assertFalse(menu.isVisible());
		assertEquals(View.INVISIBLE, tabs.getVisibility());
		assertFalse(StateEngine.isUIElementActive(UIElements.Menu));

		// Views tab: picking a perspective switches to it and closes the menu
		tap(app, tabs.getMenuHandle());
		tap(app, text(root, "landscape"));
		Start.run(1500);
		assertEquals(ViewModes.Interactive, StateEngine.getViewMode());
		assertEquals(Scenes.MidFlight, StateEngine.getCurrentScene());
		assertFalse(menu.isVisible());

		// Layers tab: the check box of a layer toggles it
		tap(app, tabs.getMenuHandle());
		List<TabButton> tabButtons = shown(tabs, TabButton.class);
		tap(app, tabButtons.get(1));
		boolean trackline = StateEngine.isLayerActive(Layers.Trackline);
		tap(app, text(root, "trackline"));
		assertEquals(!trackline, StateEngine.isLayerActive(Layers.Trackline));
		tap(app, text(root, "trackline"));
		assertEquals(trackline, StateEngine.isLayerActive(Layers.Trackline));

		// map key: the Settings tab's map key button shows the legend over the map
		tap(app, tabButtons.get(2));
		assertTrue(shown(root, MapKey.class).isEmpty());
		tap(app, root.findViewById(com.galtebex.asxi.airshowlib.R.id.btn_map_key));
		assertEquals(1, shown(root, MapKey.class).size());
		tap(app, root.findViewById(com.galtebex.asxi.airshowlib.R.id.btn_map_key));
		assertTrue(shown(root, MapKey.class).isEmpty());
	}
}
