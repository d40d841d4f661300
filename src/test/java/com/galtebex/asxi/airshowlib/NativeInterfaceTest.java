package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** The engine's answers the screens rest on: content paths, distances and local times of places. */
// the engine alone: a plain Application, not the app's (whose onTerminate the runner calls)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeInterfaceTest {

	String files;

	@Before
	public void content() {
		files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		NativeInterface.initContentRequestor(files, files + "/cache", "", 0, new File("target/main.408.com.dassault.falconmap.obb").getAbsolutePath(), false);
		NativeInterface.setConfig("eng", NativeInterface.ClockUnits.CU_24, NativeInterface.Units.METRIC);
	}

	@Test
	public void resourcePathsMapOntoTheContent() throws Exception {
		String d3 = files + "/asxi/web/content/3d/";
		assertEquals(d3 + "1280x720/style/ticker.css", NativeInterface.getResource("/asxic/1280x720//style/ticker.css", true));
		assertEquals(d3 + "data/db/asxinfo.sqlite3", NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true));
		// a folder keeps its slash, since callers use it as a prefix
		assertEquals(d3 + "1280x720/images/", NativeInterface.getResource("/asxic/1280x720/images/", true));
		assertNull(NativeInterface.getResource("/asxic/1280x720/images/none.png", true));
		// custom content in the cache comes first
		File custom = new File(files + "/cache/custom/asxi/config/custom.xml");
		custom.getParentFile().mkdirs();
		Files.write(custom.toPath(), "<asxi/>".getBytes());
		assertEquals(custom.getPath(), NativeInterface.getResource("/asxig/config/custom.xml", false));
		assertEquals(files + "/asxi/config/asxiconfig.xml", NativeInterface.getResource("/asxig/config/asxiconfig.xml", false));
	}

	@Test
	public void placesTellDistanceFromTheAircraftAndLocalTime() {
		NativeInterface.setFlightSimProfile(NativeInterface.FlightSimProfile.SIM_LA_NY);
		// still at the departure airport: the distance to the destination is the route's length, in km
		float[] la = NativeInterface.georefGetLatLon(-1), ny = NativeInterface.georefGetLatLon(-2);
		double p1 = Math.toRadians(la[0]), p2 = Math.toRadians(ny[0]), dl = Math.toRadians(ny[1] - la[1]);
		double km = Math.acos(Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)) * 6371;
		String[] d = NativeInterface.georefGetDistanceTo(-2, false).split(";");
		assertEquals(km, Integer.parseInt(d[1]), km * 0.01);
		// local time in New York's zone, 24-hour clock
		String[] t = NativeInterface.georefGetCurrentTime(-2, false).split(";");
		assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.of("America/New_York"))), t[1]);
	}
}
