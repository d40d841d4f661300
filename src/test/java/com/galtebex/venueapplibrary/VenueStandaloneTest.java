/*
 * Launches the app with no cabin server running, drives it through a pause, stop, restart, start
 * and resume cycle and a rotate step, then checks that the library's lifecycle monitor still names
 * MainActivity as active and that no message bus link exists.
 */
package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Standalone, no cabin server: the library's lifecycle calls (pause, restart, rotation) run and the app stays up unlinked. */
@RunWith(RobolectricTestRunner.class)
public class VenueStandaloneTest {
	@Test
	public void standaloneLifecycle() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		// The controller calls follow the order Android uses to send an activity to the background
		// and bring it back, and they run before the rotation.
		app.pause().stop().restart().start().resume();
		Start.play(app, "rotate");
		Start.run(1000);
		assertEquals(MainActivity.class.getName(), VenueAppLibrary.getApp().getAppLifeCycleMonitor().getActiveActivity());
		assertEquals(null, MainActivity.m_VenueMessageBus);
		assertFalse(VenueContext.getInstance().getVenueMessageBus().isConnectionActive());
	}
}
