package com.galtebex.asxi.airshowlib.diag.networktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.diag.FlightDemoLayoutTest;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

/** The network test: started from the diagnostics page by its trigger message (sent here on loopback), results listed and kept in the results file. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestActivityTest {

	@Test
	public void triggerOnDiagnosticsPageRunsTheTest() throws Exception {
		new File(SystemUtilities.getLogFilePath()).mkdirs(); // the platform's log folder
		ActivityController<MainActivity> app = Start.launch("");
		FlightDemoLayoutTest.enterHiddenSettings(app);
		Start.play(app, "tap 100 366"); // Diagnostics: it listens for the trigger
		Start.run(1000);

		// the trigger opens the network test over the diagnostics page
		byte[] trigger = "RCIASXiNetworkTest".getBytes();
		try (DatagramSocket out = new DatagramSocket()) {
			for (int i = 0; i < 50 && Start.TASK.size() == 1; i++) {
				out.send(new DatagramPacket(trigger, trigger.length, InetAddress.getLoopbackAddress(), 17337));
				Thread.sleep(200);
				Start.run(100);
			}
		}
		Activity shown = Start.TASK.get(Start.TASK.size() - 1).get();
		assertEquals(NetworkTestActivity.class, shown.getClass());
		ListView list = ((NetworkTestActivity) shown).getListView();
		File results = new File(SystemUtilities.getLogFilePath() + "/TestResults_" + SystemUtilities.getIPAddress(true) + ".txt");
		String text = "";
		for (int i = 0; i < 150 && !text.contains("Los Angeles,"); i++) { // the first location runs 5 s after the start
			Start.run(100);
			Thread.sleep(100);
			text = results.exists() ? new String(Files.readAllBytes(results.toPath())) : "";
		}
		Start.run(500);
		List<String> rows = Start.texts(list);
		// header row, then Los Angeles: files, bytes, time, failures, retries from the engine's content requestor
		assertEquals(rows.toString(), "Location", rows.get(0));
		assertEquals(rows.toString(), "Los Angeles", rows.get(6));
		assertTrue(rows.toString(), Integer.parseInt(rows.get(7)) > 0);
		Start.play(app, "back"); // the user leaves the test, which stops it

		results.delete();
		assertTrue(text, text.startsWith(TestResultModel.getHeaderString() + "Los Angeles,"));
	}
}
