package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The exit button, shown by custom content in the cache: MainApp.ExitApp finishes, kills the process and calls System.exit. */
@RunWith(RobolectricTestRunner.class)
public class ExitButtonTest {

	@Test
	public void exitButtonGoesThroughExitAppToSystemExit() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString());
		File cache = context.getExternalCacheDir();
		// custom content a previous run of this version left in the cache: the configuration with the exit button on
		File custom = new File(cache, "custom/asxi/config/custom.xml");
		custom.getParentFile().mkdirs();
		String xml = new String(Files.readAllBytes(new File("src/main/content/asxi/config/custom.xml").toPath()));
		Files.write(custom.toPath(), xml.replace("<exit_button>false</exit_button>", "<exit_button>true</exit_button>").getBytes());
		Files.write(new File(cache, "custom/version.txt").toPath(), "1".getBytes());
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		for (String name : new String[] { "MainActivity", MainActivity.class.getName() })
			context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("Version_Name", info.versionName).putInt("Version_Code", info.versionCode).commit();

		ActivityController<MainActivity> app = Start.launch("");
		ExitButton exit = (ExitButton) TabNavManager.getHandler(TabNavType.ExitButton);
		assertNotNull("exit button shown", exit);
		assertTrue(exit.isShown());
		// the tap goes all the way to System.exit(0), which a security manager turns down here
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			@Override public void checkExit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
		});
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
