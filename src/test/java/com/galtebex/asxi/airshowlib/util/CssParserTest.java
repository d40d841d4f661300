/*
 * Parses a one-rule sheet followed by a trailing comment and reads the Title box's width back.
 */
package com.galtebex.asxi.airshowlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The content's style sheets: boxes read by id, whatever follows the last block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CssParserTest {

	/**
	 * The timeout turns a parse that never ends on the trailing comment into a failure rather than
	 * a hang.
	 */
	@Test(timeout = 10000)
	public void aTrailingCommentEndsTheSheet() {
		CssParser parser = new CssParser();
		assertTrue(parser.Parse("Title { left: 1px; top: 2px; width: 3px; height: 4px; }\n/* end */\n", "", true, false));
		assertEquals(3, parser.getBoxInfo("", "Title").getWidth());
	}
}
