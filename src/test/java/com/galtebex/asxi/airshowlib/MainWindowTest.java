/*
 * Starts the app in windowed mode and checks that the activity finishes while the floating window
 * it hands over to is attached, shown and reported as the screen, holding a GL layout whose init
 * is complete; a rotation afterwards must leave that window shown.
 */
package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/** Windowed mode: the activity hands the app over to the floating window service and finishes. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

	@Test
	public void windowedStartShowsTheAppInAFloatingWindow() throws Exception {
		ActivityController<MainActivity> app = Start.launch("windowed=true");

		assertTrue(app.get().isFinishing());
		Window window = MainWindow.getMainWindow().getWindow(StandOutWindow.DEFAULT_ID);
		// Start.screen must return this very window object, compared by identity, not merely an
		// equal one.
		assertTrue(window.isAttachedToWindow() && window.isShown() && Start.screen(app.get()) == window);
		assertNotNull(Start.find(window, DynamicRelativeLayout.class));
		assertTrue(((GLLayout) Start.find(window, GLLayout.class)).isInitComplete());
		// Start.status is the failure message, so a failed check shows the activity's state.
		assertTrue(Start.status(app.get()), Start.firstSceneShown(app.get()));
		// the device turned upright: the window stays as it is
		Start.play(app, "rotate");
		assertTrue(window.isShown());
	}
}
