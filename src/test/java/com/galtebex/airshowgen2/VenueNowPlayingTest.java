package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Now playing: the app publishes its scene playlist on the server's settings; remote next/prev/jump open that scene, exit publishes CLOSED. */
@RunWith(RobolectricTestRunner.class)
public class VenueNowPlayingTest {
	@Test
	public void publishesPlaylistAndFollowsRemote() throws Exception {
		CabinServer cabin = Start.startCabin();
		ActivityController<MainActivity> app = Start.launch("platform=ics,display_type=LAM");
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
		int index = nowPlaying.getAsJsonObject("data").getAsJsonObject("activeMediaKey").get("mediaMetadataIndex").getAsInt();
		ShadowActivity activity = shadowOf(app.get());

		String[][] remote = { { "next", index < playlist.size() - 1 ? id(playlist, index + 1) : null },
				{ "prev", index > 0 ? id(playlist, index - 1) : null }, { "jump", "7" } };
		for (String[] r : remote) {
			cabin.sendMessage(r[0], r[0].equals("jump") ? "7" : "");
			Intent started = null;
			for (int i = 0; i < 40 && started == null; i++) {
				Start.run(50);
				Thread.sleep(50);
				started = activity.getNextStartedActivity();
			}
			assertEquals(r[0], r[1], started == null ? null : started.getStringExtra("media_id"));
		}

		cabin.sendMessage("exit", "");
		for (int i = 0; i < 100 && !"CLOSED".equals(cabin.getNowPlaying(999).getAsJsonObject("appStatus").get("state").getAsString()); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals("CLOSED", cabin.getNowPlaying(999).getAsJsonObject("appStatus").get("state").getAsString());
	}

	private static String id(JsonArray playlist, int i) {
		return playlist.get(i).getAsJsonObject().get("id").getAsString();
	}
}
