package com.galtebex.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galtebex.airshowgen2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The first launch, with storage and location not yet granted: the app asks, and once the user allows them it starts. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void startGoesOnOnceThePermissionsAreGranted() throws Exception {
		System.setProperty("permissions", "ask");
		ActivityController<MainActivity> app = Start.launch("");
		assertNotNull("the app asks", shadowOf(app.get()).getLastRequestedPermission());
		assertFalse(app.get().isFinishing());

		// the user allows them; Android hands the answer to the activity on its main thread (the activity it
		// recreates draws its first frame at once, as Robolectric's recreate asks)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.PERMISSIONS);
		ShadowChoreographer.setPaused(false);
		app.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { 0, 0 });
		Start.run(100);
		ShadowChoreographer.setPaused(true);
		for (int i = 0; i < 600 && !Start.firstSceneShown(app.get()); i++) {
			Start.run(100);
			Thread.sleep(50);
		}
		assertTrue(Start.status(app.get()), Start.firstSceneShown(app.get()));
	}
}
