package com.galtebex.airshowgen2.ui.airshowmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.airshowgen2.BuildConfig;
import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On a passenger device whose server is an ICS server, a tap on the map shows the share button; a tap
 * on it sends the server a share request for what is playing (autoplay: scene None), naming the app,
 * its activity and the configured languages.
 */
@RunWith(RobolectricTestRunner.class)
public class IcsShareButtonTest {
	@Test
	public void tapSharesWhatIsPlayingWithTheServer() throws Exception {
		ActivityController<MainActivity> app = Start.launchPassengerDevice("");
		CabinServer cabin = Start.startCabin();
		View share = MainActivity.GetIcsShareButton();
		Start.run(6000); // the cabin bar and the button hide after their timeout
		Start.play(app, "tap 200 500"); // the map, away from the aircraft
		assertEquals(View.VISIBLE, share.getVisibility());

		int[] p = new int[2];
		share.getLocationOnScreen(p);
		Start.play(app, "tap " + (p[0] + share.getWidth() / 2) + " " + (p[1] + share.getHeight() / 2));
		for (int i = 0; i < 100 && cabin.getLastShare() == null; i++) {
			Start.run(50);
		}
		JsonObject request = cabin.getLastShare();
		assertEquals(request.toString(), "0", request.get("mediaId").getAsString());
		assertEquals(BuildConfig.APPLICATION_ID, request.get("appId").getAsString());
		assertEquals("com.galtebex.airshowgen2.MainActivity", request.get("activityName").getAsString());
		assertEquals("eng", request.getAsJsonArray("guiLanguageList").get(0).getAsJsonObject().get("code").getAsString());
		assertEquals("Arabic", request.getAsJsonArray("guiLanguageList").get(1).getAsJsonObject().get("englishName").getAsString());
	}
}
