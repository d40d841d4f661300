/*
 * Launches the app with false as the second launch argument and follows what comes of it: the
 * downloader service is started, the activity's state is the unlicensed failure, and a dialog
 * tells the user the app is not installed completely while the activity stays open.
 */
package com.galtebex.asxi.airshowlib.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.host.Start;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A start without the expansion file asks the store for it; the store refuses, and the app says it is not installed completely. */
@RunWith(RobolectricTestRunner.class)
public class AirshowDownloaderServiceTest {

	@Test
	public void startWithoutExpansionFileEndsAtTheStoresRefusal() throws Exception {
		ActivityController<MainActivity> app = Start.launch("", false);

		assertTrue(Start.SERVICES.containsKey(AirshowDownloaderService.class.getName()));
		// mState is read from the activity by reflection and unboxed so it compares as an int with
		// the downloader constant.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int) ReflectionHelpers.<Integer>getField(app.get(), "mState"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// android.R.id.message is the platform id of an AlertDialog's message text.
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("not installed completely"));
		assertFalse(app.get().isFinishing());
	}
}
