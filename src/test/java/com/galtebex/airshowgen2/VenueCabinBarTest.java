/*
 * Launches the app before the cabin server starts and checks that the map view lies inside the
 * activity's root layout. It then checks that the layout's third child, the bar, begins hidden,
 * turns visible once linked and is hidden again after a longer run.
 */
package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cabin control bar: the venue layout holds the map; the bar shows once the cabin server links (here after a retry) and hides after 5 s. */
@RunWith(RobolectricTestRunner.class)
public class VenueCabinBarTest {
	@Test
	public void barShowsWhenLinkedThenAutoHides() throws Exception {
		ActivityController<MainActivity> app = Start.launch("platform=ics,display_type=LAM");
		Start.startCabin();
		// The first child of the content frame is the activity's own root layout.
		ViewGroup venue = (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
		ViewParent p = MainApp.getMainApp().getMainview().getParent();
		// The walk ends at the venue layout only if the map view is its descendant, and it reaches
		// null otherwise.
		while (p != null && p != venue) {
			p = p.getParent();
		}
		assertTrue("map view in the venue layout", p == venue);
		// The test depends on the bar being the child at index 2, so reordering the layout breaks
		// it.
		View bar = venue.getChildAt(2);
		assertEquals(View.GONE, bar.getVisibility());
		// At most 200 rounds, so about 10 s of real sleep while the link is retried.
		for (int i = 0; i < 200 && bar.getVisibility() != View.VISIBLE; i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 6000 is one second past the bar's 5 s hide delay.
		Start.run(6000);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
