package com.galtebex.airshowgen2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.host.CabinServer;
import com.galtebex.host.ShadowNativeInterface;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Ticker position from the launch option, then from the server: the ticker moves; the welcome logo from the server: the engine gets the logo's content URL. */
@RunWith(RobolectricTestRunner.class)
public class VenueTickerLogoTest {
	@Test
	public void tickerPositionAndWelcomeLogo() throws Exception {
		CabinServer cabin = Start.startCabin();
		View root = Start.launch("platform=ics,display_type=LAM,ticker_position=top").get().getWindow().getDecorView();
		Start.awaitCabinLink();
		// the launch option's top ticker stays on the top edge
		assertEquals(0, Start.find(root, TickerView.class).getTop());
		cabin.setTickerPosition("Bottom");
		cabin.setWelcomeLogo("/logos/welcome.png");
		Field logo = ShadowNativeInterface.class.getDeclaredField("_welcomeLogo");
		logo.setAccessible(true);
		for (int i = 0; i < 100 && (MainApp.tickerposition != MainApp.TICKERPOSITION.BOTTOM || ((String[]) logo.get(null)).length == 0); i++) {
			Start.run(50);
			Thread.sleep(50);
		}
		assertEquals(MainApp.TICKERPOSITION.BOTTOM, MainApp.tickerposition);
		assertArrayEquals(new String[] { "http://127.0.0.1:" + CabinServer.CONTENT_PORT + "/logos/welcome.png" }, (String[]) logo.get(null));
	}
}
