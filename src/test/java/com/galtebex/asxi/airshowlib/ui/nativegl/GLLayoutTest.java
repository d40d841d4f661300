package com.galtebex.asxi.airshowlib.ui.nativegl;

import static org.junit.Assert.assertTrue;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's renderer runs through its GL view under the host's GL stand-in and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GLLayoutTest {

	/** Frames the engine has drawn, as its discovery info reports them. */
	static int frames() {
		Matcher m = Pattern.compile("Frames\\{(\\d+)").matcher(NativeInterface.getDiscoveryInfo());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void rendererInitsAndDrawsFrames() throws Exception {
		ActivityController<MainActivity> app = Start.launch("");
		GLLayout gl = (GLLayout) Start.find(app.get().getWindow().getDecorView(), GLLayout.class);

		assertTrue(gl.isInitComplete());
		assertTrue(MainApp.getInitCfg().isGLInitComplete());
		// the GLReady notice reached the command-center menu
		assertTrue(ConstantsManager.m_bCommandCenterReady);
		int before = frames();
		Start.run(1000);
		assertTrue(before + " then " + frames(), frames() > before);
	}
}
