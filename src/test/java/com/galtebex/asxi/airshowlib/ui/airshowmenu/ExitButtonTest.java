package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The exit button, which the content switches on: MainApp.ExitApp finishes, kills the process and calls System.exit. */
@RunWith(RobolectricTestRunner.class)
public class ExitButtonTest {

	@Test
	public void exitButtonGoesThroughExitAppToSystemExit() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		ExitButton exit = (ExitButton) TabNavManager.getHandler(TabNavType.ExitButton);
		assertNotNull("exit button shown", exit);
		assertTrue(exit.isShown());
		// the tap goes all the way to System.exit(0), which a security manager turns down here
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(Start.exitTurnedDown());
		try {
			AirshowMenuTest.tap(app, exit);
			fail("System.exit not reached");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue("finished", app.get().isFinishing());
		assertTrue("process killed", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
