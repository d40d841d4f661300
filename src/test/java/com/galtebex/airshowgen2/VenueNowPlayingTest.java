package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Now playing: the app publishes its scene playlist on the server's settings; remote jump/next/prev change the scene, exit publishes CLOSED. */
@RunWith(RobolectricTestRunner.class)
public class VenueNowPlayingTest {
	@Test
	public void publishesPlaylistAndFollowsRemote() throws Exception {
		CabinServer cabin = Start.startCabin();
		Start.launch("platform=ics,display_type=LAM");
		for (int i = 0; i < 100 && StateEngine.getCurrentScene() == StateChangeListener.Scenes.FlightDataUnavailable; i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		// the server sends the settings again: a LAM publishes its playlist
		cabin.setSetting("venueDeviceType", "DEU_LAM");
		for (int i = 0; i < 100 && cabin.getNowPlaying(999) == null; i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		JsonObject nowPlaying = cabin.getNowPlaying(999);
		assertNotNull(nowPlaying);
		assertEquals("READY", nowPlaying.getAsJsonObject("appStatus").get("state").getAsString());
		JsonArray playlist = nowPlaying.getAsJsonObject("data").getAsJsonObject("mediaMetadata").getAsJsonArray("playlist");
		int clocks = 0;
		while (!id(playlist, clocks).equals("9")) {
			clocks++;
		}

		// jump opens the world clocks (media id 9); next and prev step from the entry the LAM last published
		String[][] remote = { { "jump", "9", "9" }, { "next", "", id(playlist, clocks + 1) }, { "prev", "", "9" } };
		for (String[] r : remote) {
			cabin.sendMessage(r[0], r[1]);
			for (int i = 0; i < 100 && StateEngine.getCurrentScene().getValue() != Integer.parseInt(r[2]); i++) {
				Start.run(50);
				Thread.sleep(50);
			}
			assertEquals(r[0], r[2], String.valueOf(StateEngine.getCurrentScene().getValue()));
			// the server sends the settings again: the LAM publishes the scene it shows
			cabin.setSetting("venueDeviceType", "DEU_LAM");
			for (int i = 0; i < 100 && !id(playlist, index(cabin.getNowPlaying(999))).equals(r[2]); i++) {
				Start.run(50);
				Thread.sleep(50);
			}
		}

		cabin.sendMessage("exit", "");
		for (int i = 0; i < 100 && !"CLOSED".equals(cabin.getNowPlaying(999).getAsJsonObject("appStatus").get("state").getAsString()); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals("CLOSED", cabin.getNowPlaying(999).getAsJsonObject("appStatus").get("state").getAsString());
	}

	private static int index(JsonObject nowPlaying) {
		return nowPlaying.getAsJsonObject("data").getAsJsonObject("activeMediaKey").get("mediaMetadataIndex").getAsInt();
	}

	private static String id(JsonArray playlist, int i) {
		return playlist.get(i).getAsJsonObject().get("id").getAsString();
	}
}
