/*
 * Sets clock format, units and language on the cabin server after the link is up. It then waits
 * only for the language and asserts all three settings in the app's engine and language state.
 */
package com.galtebex.airshowgen2;

import static org.junit.Assert.assertEquals;

import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.host.CabinServer;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cabin settings sync: the server's clock format, units and language become the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class VenueSettingsSyncTest {
	@Test
	public void serverSettingsApplied() throws Exception {
		CabinServer cabin = Start.startCabin();
		Start.launch("platform=ics,display_type=LAM");
		Start.awaitCabinLink();
		cabin.setSetting("clockFormat", "TWELVE_HOUR");
		cabin.setSetting("systemOfUnits", "IMPERIAL");
		cabin.setSetting("language", "ar");
		// Only the language, the last setting sent, is polled. The clock and units assertions rely
		// on those settings being applied no later than it.
		for (int i = 0; i < 100 && !"ar".equals(LanguageUtilities.getCurrentLanguageInfo().getTwoLetters()); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		// 1 is the value expected for TWELVE_HOUR and 0 the value expected for IMPERIAL.
		assertEquals(1, StateEngine.getClockUnitsSetting());
		assertEquals(0, StateEngine.getUnitsSetting());
		assertEquals("ar", LanguageUtilities.getCurrentLanguageInfo().getTwoLetters());
	}
}
