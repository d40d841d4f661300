package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.host.Start;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On a passenger device linked to an ICS server the seat-selection overlay shows at start. While it
 * is up a tap on the map keeps the cabin bar on screen; once it closes, the bar hides after its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueOverlayTest {
	@Test
	public void seatOverlayHoldsTheCabinBar() throws Exception {
		ActivityController<MainActivity> app = Start.launchPassengerDevice("");
		HybridWebView seat = (HybridWebView) Start.find(app.get().getWindow().getDecorView(), HybridWebView.class);
		assertEquals(VenueClient.VENUE_HOME, seat.getClient());
		assertEquals(View.VISIBLE, seat.getVisibility());
		View bar = ((ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);

		Start.run(6000);
		Start.play(app, "tap 200 500");
		Start.play(app, "tap 200 500"); // with no overlay up, this one would hide the bar
		assertEquals(View.VISIBLE, bar.getVisibility());

		seat.setVisibility(View.GONE); // the page closes once a seat is chosen
		Start.run(6000);
		assertEquals(View.GONE, bar.getVisibility());

		// the activity goes; the venue library, which outlives it, lets it go
		app.pause().stop().destroy();
		assertEquals(0, VenueContext.getInstance().countObservers());
	}
}
