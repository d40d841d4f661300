package com.galtebex.venueapplibrary.flightinfo;

import static org.junit.Assert.assertEquals;

import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;
import com.galtebex.venueapplibrary.flightinfo.api.BasicFlightData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Flight info from the server: device 514 values reach the flight data and its listeners. */
@RunWith(RobolectricTestRunner.class)
public class FlightInfoManagerTest {
	@Test
	public void flightDataFromServer() throws Exception {
		CabinServer cabin = Start.startCabin();
		Start.launch("platform=ics,display_type=LAM");
		AtomicReference<BasicFlightData> heard = new AtomicReference<>();
		FlightInfoManager.getInstance().addFlightInfoListener(heard::set);
		// Control 6 holds a map from language to city name; the lookups below expect the AR entry
		// for ar and the English name for fr, which has no entry.
		cabin.set("514", "1", "6", "{\"AR\":\"باريس\",\"EN\":\"Paris\"}");
		cabin.set("514", "1", "9", "LFPG");
		cabin.set("514", "1", "23", "42");
		cabin.set("514", "1", "1", "5400");
		String expected = "{\"ttd\":5400,\"destAirportCode\":\"LFPG\",\"flightPathPercent\":42}";
		// Stops after 100 rounds or as soon as the listener holds the complete data, since the
		// four SETs may be heard in several updates.
		for (int i = 0; i < 100 && (heard.get() == null || !expected.equals(new Gson().toJson(heard.get()))); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals(expected, new Gson().toJson(FlightInfoManager.getInstance().getBasicFlightData()));
		assertEquals(FlightInfoManager.getInstance().getBasicFlightData(), heard.get());
		assertEquals("باريس", FlightInfoManager.getInstance().getCityNameFromCode("ar", "LFPG"));
		assertEquals("Paris", FlightInfoManager.getInstance().getCityNameFromCode("fr", "LFPG"));
	}
}
