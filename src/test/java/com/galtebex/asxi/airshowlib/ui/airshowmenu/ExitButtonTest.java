package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;

/** The exit button, shown by custom content in the cache, reaching MainApp.ExitApp (launched to pause on exit, so the process stays). */
@RunWith(RobolectricTestRunner.class)
public class ExitButtonTest {

	@Test
	public void exitButtonReachesExitApp() throws Exception {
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

		ActivityController<MainActivity> app = Start.launch("pause=true");
		ExitButton exit = (ExitButton) TabNavManager.getHandler(TabNavType.ExitButton);
		assertNotNull("exit button shown", exit);
		assertTrue(exit.isShown());
		AirshowMenuTest.tap(app, exit);
		Intent home = shadowOf(app.get()).getNextStartedActivity();
		assertNotNull(home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.ACTION_MAIN, home.getAction());
	}
}
