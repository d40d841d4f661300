/*
 * Turns the server's share permission off and then on after the link is up, and waits each time
 * for the same share button to become hidden and then visible.
 */
package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share button follows the server's share permission. */
@RunWith(RobolectricTestRunner.class)
public class VenueShareButtonTest {
	@Test
	public void shareButtonFollowsServerPermission() throws Exception {
		CabinServer cabin = Start.startCabin();
		Start.launch("platform=ics,display_type=LAM");
		Start.awaitCabinLink();
		View share = MainActivity.GetIcsShareButton();
		cabin.setMediaShareAllowed(false);
		// At most 100 rounds, about 5 s of real sleep, for each change to reach the button.
		for (int i = 0; i < 100 && share.getVisibility() != View.GONE; i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals(View.GONE, share.getVisibility());
		cabin.setMediaShareAllowed(true);
		for (int i = 0; i < 100 && share.getVisibility() != View.VISIBLE; i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, share.getVisibility());
	}
}
