/*
 * Opens the app, delivers a media_id of 20 by intent and checks that the state engine moves to the
 * DiscoveryInfo scene and the screen text holds the discovery table.
 */
package com.galtebex.asxi.airshowlib.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The discovery-info scene, asked for by intent: the hidden settings show it on the diagnostics page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryInfoTest {

	@Test
	public void discoveryInfoSceneShowsTheEnginesDiscoveryTable() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		// Pause, newIntent, resume is the order in which a running activity receives a new intent.
		app.pause().newIntent(new Intent().putExtra("media_id", "20")).resume(); // as Android delivers it
		Start.run(3000);
		String screen = Start.play(app, "text");
		assertEquals(Scenes.DiscoveryInfo, StateEngine.getCurrentScene());
		// The screen text is the failure message, so a miss shows what was actually on screen.
		assertTrue(screen, screen.contains("Discovery Info | Server IP"));
	}
}
