package com.galtebex.venueapplibrary.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

/** Welcome/briefing media: the server's player commands start the cabin player on the content server's files; entertainment pause is followed. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
	@Test
	public void briefingAndWelcomePlay() throws Exception {
		File content = Files.createTempDirectory("content").toFile();
		Files.write(new File(content, "briefing.mp4").toPath(), new byte[] { 1 });
		Files.write(new File(content, "welcome.mp4").toPath(), new byte[] { 2 });
		CabinServer cabin = Start.startCabin();
		cabin.serveContent(content);
		Start.launch("platform=ics,display_type=LAM");
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// The expected prefix uses CONTENT_PORT, the fixed loopback port the content server binds,
		// not the cabin socket's port.
		String url = "http://127.0.0.1:" + CabinServer.CONTENT_PORT;
		cabin.sendPlayerCommand("535", "1", "briefing-1", "play", "/briefing.mp4");
		Intent briefing = next(shadowApp);
		assertNotNull(briefing);
		assertEquals("com.galtebex.venue.avplayer.action.VIEW", briefing.getAction());
		assertEquals(url + "/briefing.mp4", briefing.getDataString());
		assertEquals("briefing-1", briefing.getStringExtra("request_context"));

		cabin.sendPlayerCommand("536", "1", "welcome-1", "play", "/welcome.mp4");
		Intent welcome = next(shadowApp);
		assertNotNull(welcome);
		assertEquals(url + "/welcome.mp4", welcome.getDataString());
		assertEquals("welcome-1", welcome.getStringExtra("request_context"));
		// a second welcome command, one the user may leave: the welcome player's replies go to the latest request
		cabin.sendPlayerCommand("536", "1", "welcome-2", true, "play", "/welcome.mp4");
		welcome = next(shadowApp);
		assertTrue(welcome.getBooleanExtra("enable_exit", false));
		// Passing false as the default makes enable_exit prove the flag was copied; passing true
		// makes loop prove the extra is present and false.
		assertFalse(welcome.getBooleanExtra("loop", true));
		assertEquals("welcome-2", VenueContext.getInstance().getVenueMessageBus().getDeviceKeyForType("536"));

		cabin.set("536", "1", "7", "true");
		// Gives up after 100 rounds of 50 ms Robolectric time plus 50 ms real sleep, because the
		// status arrives over the cabin socket on another thread.
		for (int i = 0; i < 100 && !WelcomeMediaManager.getInstance().getEntertainmentPause(); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertTrue(WelcomeMediaManager.getInstance().getEntertainmentPause());
	}

	/**
	 * Returns the first started intent carrying the player action within about 100 rounds,
	 * discarding other started intents, or null when none came.
	 */
	private static Intent next(ShadowApplication app) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Start.run(50);
			Thread.sleep(50);
			Intent intent = app.getNextStartedActivity();
			if (intent != null && "com.galtebex.venue.avplayer.action.VIEW".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
