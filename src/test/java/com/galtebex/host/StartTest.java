package com.galtebex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.TabbedMenu;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start path: permissions, expansion file, initializer, splash, MainApp, then the first scene. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesFirstSceneWithMapMenuAndTicker() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View root = app.get().getWindow().getDecorView();

		assertTrue(Start.status(app.get()), Start.firstSceneShown(app.get()));
		View map = Start.find(root, GLLayout.class), menu = Start.find(root, TabbedMenu.class), ticker = Start.find(root, TickerView.class);
		assertNotNull(menu);
		// the map fills the screen, the ticker (ticker.css) sits below it at the bottom
		assertEquals(root.getWidth(), map.getWidth());
		assertTrue(ticker.isShown() && ticker.getHeight() > 0);
		assertEquals(root.getHeight(), ticker.getBottom());
		// the menu (closed) is laid out from airshow_menu.css, its views tab lists the views custom.xml enables
		assertTrue(menu.getWidth() > 0 && menu.getHeight() > 0);
		ListView views = (ListView) Start.find(menu, ListView.class);
		assertEquals("auto play", ((TextView) Start.find(views.getChildAt(0), TextView.class)).getText().toString());
	}
}
