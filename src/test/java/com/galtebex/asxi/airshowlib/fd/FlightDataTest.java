package com.galtebex.asxi.airshowlib.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.NativeInterface;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** The engine's flight-data block, as FlightData parses it, tells the flight the simulator flies. */
// the engine alone: a plain Application, not the app's (whose onTerminate the runner calls)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlightDataTest {

	/** Great-circle distance in nautical miles. */
	static double nm(GeoPosition a, GeoPosition b) {
		double p1 = Math.toRadians(a.latitude()), p2 = Math.toRadians(b.latitude()), dl = Math.toRadians(b.longitude() - a.longitude());
		return Math.acos(Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)) * 3440.065;
	}

	@Test
	public void blockOfASimulatedFlightParsesToItsRoute() {
		String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		NativeInterface.initContentRequestor(files, files + "/cache", "", 0, new File("target/main.408.com.dassault.falconmap.obb").getAbsolutePath(), false);
		NativeInterface.setFlightSimProfile(NativeInterface.FlightSimProfile.SIM_LONDON_DUBAI);
		ShadowSystemClock.advanceBy(Duration.ofHours(2));

		FlightData fd = new FlightData();
		fd.update();
		assertTrue(fd.isValid());
		AirportInfo dep = fd.getDepartureInfo(), dest = fd.getDestinationInfo();
		assertEquals("London", NativeInterface.georefGetName(dep.getGeoRefId()));
		assertEquals("Dubai", NativeInterface.georefGetName(dest.getGeoRefId()));
		// the aircraft is on the great circle between the two airports, as far along as it has flown
		GeoPosition now = fd.getCurrentPosition();
		assertEquals(nm(dep.getPosition(), dest.getPosition()), fd.getDistanceFromDeparture(UnitType.NAUTICAL) + fd.getDistanceToDestination(UnitType.NAUTICAL), 2);
		assertEquals(nm(dep.getPosition(), now), fd.getDistanceFromDeparture(UnitType.NAUTICAL), 2);
		assertEquals(nm(now, dest.getPosition()), fd.getDistanceToDestination(UnitType.NAUTICAL), 2);
		assertEquals(2 * fd.getGroundSpeed(UnitType.NAUTICAL), fd.getDistanceFromDeparture(UnitType.NAUTICAL), 2);
	}
}
