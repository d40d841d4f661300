package com.galtebex.asxi.airshowlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The app keeps sticky immersive mode (restored after the system shows the bars); the CLOSE broadcast ends the process. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWindowTest {

	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Test
	public void immersiveModeAndCloseBroadcast() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		View decor = app.get().getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		// the system shows the bars (a swipe from the edge): the app hides them again a second later
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		Start.run(1500);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		app.get().sendBroadcast(new Intent("com.galtebex.asxi.airshow.CLOSE"));
		Start.run(500);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
