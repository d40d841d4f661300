/*
 * Checks that the app shows an update alert when the cabin server requires version code 100000,
 * and that the alert's positive button starts a view intent for the store link. The requirement is
 * set before launch; the test then polls for the alert, clicks it and reads the activity that the
 * click started.
 */
package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galtebex.host.Start;
import com.galtebex.venueapplibrary.core.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** App-update alert: the server requires a newer version, the app asks the user, Update opens the store. */
@RunWith(RobolectricTestRunner.class)
public class VenueAppUpdateTest {
	@Test
	public void updateAlertOpensStore() throws Exception {
		Start.startCabin().setSetting("requiredVersionCode", "100000");
		ActivityController<MainActivity> app = Start.launch("platform=ics,display_type=LAM");
		// Polls at most 100 rounds, each running Start.run(50) and then sleeping 50 ms, so there
		// are about 5 s of real sleep in all. It stops early once the alert exists and is showing.
		for (int i = 0; i < 100 && (AndroidUtil.appUpdateAlert == null || !AndroidUtil.appUpdateAlert.isShowing()); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		// The null check makes the test fail here, rather than with a NullPointerException at the
		// click, when the alert never appeared.
		assertTrue(AndroidUtil.appUpdateAlert != null && AndroidUtil.appUpdateAlert.isShowing());
		AndroidUtil.appUpdateAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(500);
		// Robolectric gives null when no activity was started, so the assertions below would then
		// throw.
		Intent store = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(MainActivity.PLAYSTORE_LINK, store.getDataString());
	}
}
