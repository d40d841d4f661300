package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A start in a language the content does not carry (French) runs in English: the place names the app reads are the English ones. */
@RunWith(RobolectricTestRunner.class)
public class LanguageFallbackTest {
	@Test
	public void frenchStartRunsInEnglish() throws Exception {
		ActivityController<MainActivity> app = Start.launch("gui_language=fra");
		assertEquals("en", LanguageUtilities.getLanguageTwoLett());
		StateEngine.setPerspective(Scenes.WorldClocks, ViewModes.Interactive);
		Start.run(3000);
		View clock = Start.find(app.get().getWindow().getDecorView(), WorldClockView.class);
		assertEquals(Start.texts(clock).toString(), "London", Start.texts(clock).get(0));
	}
}
