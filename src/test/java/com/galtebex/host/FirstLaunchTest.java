package com.galtebex.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galtebex.airshowgen2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first launch, with storage and location not yet granted: the app asks, and once the user allows them it starts. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void startGoesOnOnceThePermissionsAreGranted() throws Exception {
		System.setProperty("permissions", "ask");
		ActivityController<MainActivity> app = Start.launch("");
		assertNotNull("the app asks", shadowOf(app.get()).getLastRequestedPermission());
		assertFalse(app.get().isFinishing());

		// the user allows them
		Start.play(app, "allow");
		assertTrue(Start.status(app.get()), Start.firstSceneShown(app.get()));
	}
}
