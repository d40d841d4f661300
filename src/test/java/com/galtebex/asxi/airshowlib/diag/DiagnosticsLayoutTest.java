package com.galtebex.asxi.airshowlib.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The diagnostics page of a cabin unit: Show Cache Hits lists the files the content requestor had in
 * its cache (the config the app fetched from the server), Show Failures the ones it could not find,
 * and Reset starts the statistics afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsLayoutTest {

	static List<String> press(ActivityController<MainActivity> app, String button) throws Exception {
		for (View v : app.get().getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && ((TextView) v).getText().toString().equals(button)) {
				v.performClick();
			}
		}
		Start.run(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> shown = Start.texts(dialog == null ? app.get().getWindow().getDecorView() : dialog.getWindow().getDecorView());
		if (dialog != null) {
			dialog.dismiss();
			ShadowDialog.reset();
		}
		return shown;
	}

	static int fileRequests(ActivityController<MainActivity> app) throws Exception {
		List<String> page = Start.texts(app.get().getWindow().getDecorView());
		return Integer.parseInt(page.get(page.indexOf("Device Supports Panorama") + 4)); // values follow the labels in order
	}

	static int receivers() {
		int alive = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DiagnosticsLayout.NetworkRxThread && thread.isAlive()) {
				alive++;
			}
		}
		return alive;
	}

	@Test
	public void listsAndResetTheContentRequestorStatistics() throws Exception {
		ActivityController<MainActivity> app = Start.launchPassengerDevice("");
		app.pause().newIntent(new Intent().putExtra("media_id", "13")).resume(); // the Diagnostics view
		Start.run(2000);

		List<String> hits = press(app, "Show Cache Hits");
		assertTrue(hits.toString(), hits.contains("/asxig/config/asxiconfig.xml"));
		List<String> failures = press(app, "Show Failures");
		assertTrue(failures.toString(), failures.size() > 1 && !failures.contains("No Files...") && !failures.containsAll(hits.subList(1, hits.size())));

		int before = fileRequests(app);
		press(app, "Reset");
		assertTrue(before + " after reset " + fileRequests(app), fileRequests(app) < before / 2);

		// the page listens for the network test's start message; another tab pauses it, and the listener ends
		assertEquals(1, receivers());
		press(app, "Flight Data");
		for (int i = 0; i < 50 && receivers() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, receivers());

		// a cabin unit that has started keeps running when it goes to the background
		app.pause().stop();
		assertFalse(app.get().isFinishing());
	}
}
