package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.diag.DiscoveryInfoLayout;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's layouts inflate in the classes that use them: the start's own, the menu's three tabs and their rows. */
@RunWith(RobolectricTestRunner.class)
public class TabbedMenuTest {

	@Test
	public void menuTabsInflateTheirLayouts() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		TabbedMenu menu = (TabbedMenu) Start.find(app.get().getWindow().getDecorView(), TabbedMenu.class);
		// activity_main (the start) and the views tab with its rows
		assertNotNull(app.get().findViewById(R.id.main_view));
		assertNotNull(menu.findViewById(R.id.listview_menu));

		// open the menu at its handle, then the layers and settings tabs
		Start.play(app, "tap 20 330");
		assertTrue(menu.isShown());
		Start.play(app, "tap 180 40");
		assertTrue(menu.findViewById(R.id.imageview_checkbox).isShown());
		Start.play(app, "tap 295 40");
		assertTrue(menu.findViewById(R.id.radiogroup_timeformat).isShown());
		assertTrue(Start.texts(menu).toString(), Start.texts(menu).contains("time format"));

		// the discovery-info page (diagnostics)
		View discovery = new DiscoveryInfoLayout(app.get());
		assertNotNull(discovery.findViewById(R.id.btnSimLaNy));
	}
}
