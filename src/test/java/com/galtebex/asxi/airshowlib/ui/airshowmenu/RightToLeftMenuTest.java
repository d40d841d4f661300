package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtebex.airshowgen2.MainActivity;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A start in Arabic: the menu inflates its mirrored (_rtl) rows and settings, and the world clocks and travel guide read Arabic names and texts. */
@RunWith(RobolectricTestRunner.class)
public class RightToLeftMenuTest {

	@Test
	public void arabicStartMirrorsTheMenuAndNamesPlacesInArabic() throws Exception {
		ActivityController<MainActivity> app = Start.launch("gui_language=ara");
		assertEquals("ar", LanguageUtilities.getLanguageTwoLett());
		assertTrue(LanguageUtilities.isRightToLeft());
		TabbedMenu menu = (TabbedMenu) Start.find(app.get().getWindow().getDecorView(), TabbedMenu.class);
		// the views tab's rows: am_list_item_views_rtl puts the icon after the title
		assertLast(menu.findViewById(R.id.imageview_icon));

		// open the menu at its handle, then the settings tab: am_content_settings_rtl puts each radio image after its text
		Start.play(app, "tap 20 330");
		Start.play(app, "tap 295 40");
		assertTrue(menu.findViewById(R.id.radiogroup_timeformat).isShown());
		assertLast(menu.findViewById(R.id.radio_12hr_image));

		// the world clocks: the configured first city, London, by its Arabic name
		StateEngine.setPerspective(Scenes.WorldClocks, ViewModes.Interactive);
		Start.run(3000);
		View clock = Start.find(app.get().getWindow().getDecorView(), WorldClockView.class);
		assertEquals(Start.texts(clock).toString(), "لندن", Start.texts(clock).get(0));
		// London's travel guide reads its Arabic texts
		assertEquals("برج لندن؛ كنيسة وستمنستر؛ المتحف البريطاني", new FodorRecord(401).GetSights());
	}

	static void assertLast(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		assertEquals(parent.getChildCount() - 1, parent.indexOfChild(v));
	}
}
