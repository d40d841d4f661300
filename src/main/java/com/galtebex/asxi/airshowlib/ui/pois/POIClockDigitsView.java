/*
 * Builds a clock readout from four digit text views, a colon and an AM/PM label, each placed by
 * CSS box records looked up for the current language. The constructor reads the boxes and keeps
 * each digit's left offset. It also shifts the clock so its configured top falls on the digits'
 * text baseline, then adds the children. updateTime turns a time string into four digits through
 * parseTime and rewrites only the views whose cached digit or AM/PM text changed. On the first
 * layout pass, setRightToLeft applies the language direction; it acts only when the direction
 * flips, so repeated calls with the same value do nothing.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class POIClockDigitsView extends RelativeLayout {
	private final static String TAG = "POIClockDigitsView";
	private final static int XOFF_HR_1 = 0;
	private final static int XOFF_HR_2 = 1;
	private final static int XOFF_MIN_1 = 2;
	private final static int XOFF_MIN_2 = 3;

	/**
	 * Cached digits last written to the views; -1 matches no parsed digit, so the first successful
	 * updateTime writes all four.
	 */
	private int nHrDigit1 = -1;
	private int nHrDigit2 = -1;
	private int nMinDigit1 = -1;
	private int nMinDigit2 = -1;
	private String sLastAMPM = "";

	boolean bIsRightToLeft = false;

	boolean bIs24Hr = false;
	boolean bNoLayoutYet = true;
	boolean bFirstTime = true;
	/**
	 * Guard that drops re-entrant updateTime calls; it is cleared in updateTime's finally block,
	 * so a thrown exception does not leave it set.
	 */
	boolean bUpdating = false;

	private static int XOFF_COUNT = 4;
	private Rectangle rectClock = null;
	private Rectangle rectDigit = null;
	private Rectangle rectColon = null;
	private Rectangle rectAMPM = null;
	/**
	 * Left x of each digit view, indexed by the XOFF_ constants, kept so setRightToLeft can
	 * restore the left-to-right positions.
	 */
	private int[] nXOffsets = null;

	private FontRecordInfo fInfoDigits = null;
	private FontRecordInfo fInfoAMPM = null;

	private TextView tvHourDigit1;
	private TextView tvHourDigit2;
	private TextView tvColon;
	private TextView tvMinuteDigit1;
	private TextView tvMinuteDigit2;
	private TextView tvAMPM;

	public POIClockDigitsView(Context context, CssParser cssParser) {
		super(context);
		// Records which construction step was reached, so the error log names where it failed.
		int nBlock = 1;
		try {
			nXOffsets = new int[XOFF_COUNT];
			final String sTwoLett = LanguageUtilities.getLanguageTwoLett();
			Rectangle clock = new Rectangle(cssParser.getBoxInfo(sTwoLett,
					"POIClockView"));
			rectClock = clock;

			fInfoDigits = cssParser.getFontInfo(sTwoLett, "POIClockView");
			fInfoAMPM = cssParser.getFontInfo(sTwoLett, "POIClockAMPM");
			rectColon = new Rectangle(cssParser.getBoxInfo(sTwoLett,
					"POIClockColon"));
			rectAMPM = new Rectangle(cssParser.getBoxInfo(sTwoLett,
					"POIClockAMPM"));

			rectDigit = new Rectangle(cssParser.getBoxInfo(sTwoLett,
					"POIClockHourTensDigit"));

			// The hour tens box sets the size of all four digit views; the other digit boxes
			// supply only their left x, which is written into rectDigit before each view is
			// created.
			nXOffsets[XOFF_HR_1] = rectDigit.GetLeft();
			Rectangle boxHourOnesDigit = cssParser.getBoxInfo(sTwoLett,
					"POIClockHourOnesDigit");
			nXOffsets[XOFF_HR_2] = boxHourOnesDigit.GetLeft();
			Rectangle boxMinuteTensDigit = cssParser.getBoxInfo(sTwoLett,
					"POIClockMinuteTensDigit");
			nXOffsets[XOFF_MIN_1] = boxMinuteTensDigit.GetLeft();
			Rectangle boxMinuteOnesDigit = cssParser.getBoxInfo(sTwoLett,
					"POIClockMinuteOnesDigit");
			nXOffsets[XOFF_MIN_2] = boxMinuteOnesDigit.GetLeft();
			nBlock = 2;
			// Place each digit at its configured x offset
			rectDigit.setX(nXOffsets[XOFF_HR_1]);
			tvHourDigit1 = Utilities.createTextView(context, "", fInfoDigits,
					rectDigit);
			tvHourDigit1.setSingleLine();
			tvHourDigit1.setPadding(0, 0, 0, 0);
			if (0 == 0)
			{
				// The clock's top is given as a baseline
				tvHourDigit1.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
				// Moving the container up by the baseline puts the configured y on the text
				// baseline; e.g. y 100 with baseline 30 gives a top of 70. This must run before
				// setY below.
				int nHrViewBase = tvHourDigit1.getBaseline();
				clock.setY(clock.getY() - nHrViewBase);
			}
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					clock.getWidth(), clock.getHeight());
			this.setLayoutParams(layout);
			this.setX(clock.getX());
			this.setY(clock.getY());
			nBlock = 3;
			tvHourDigit1.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(tvHourDigit1);

			nBlock = 4;
			rectDigit.setX(nXOffsets[XOFF_HR_2]);
			tvHourDigit2 = Utilities.createTextView(context, "", fInfoDigits,
					rectDigit);
			tvHourDigit2.setSingleLine();
			tvHourDigit2.setPadding(0, 0, 0, 0);
			tvHourDigit2.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(tvHourDigit2);

			nBlock = 5;
			tvColon = Utilities.createTextView(context, ":", fInfoDigits,
					rectColon);
			tvColon.setSingleLine();
			tvColon.setPadding(0, 0, 0, 0);
			tvColon.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(tvColon);

			nBlock = 6;
			rectDigit.setX(nXOffsets[XOFF_MIN_1]);
			tvMinuteDigit1 = Utilities.createTextView(context, "", fInfoDigits,
					rectDigit);
			tvMinuteDigit1.setSingleLine();
			tvMinuteDigit1.setPadding(0, 0, 0, 0);
			tvMinuteDigit1.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(tvMinuteDigit1);

			nBlock = 7;
			rectDigit.setX(nXOffsets[XOFF_MIN_2]);
			tvMinuteDigit2 = Utilities.createTextView(context, "", fInfoDigits,
					rectDigit);
			tvMinuteDigit2.setSingleLine();
			tvMinuteDigit2.setPadding(0, 0, 0, 0);
			tvMinuteDigit2.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(tvMinuteDigit2);

			nBlock = 8;
			tvAMPM = Utilities.createTextView(context, "", fInfoAMPM, rectAMPM);
			tvAMPM.setSingleLine();
			tvAMPM.setPadding(0, 0, 0, 0);
			tvAMPM.setGravity(Gravity.BOTTOM);
			addView(tvAMPM);
		} catch (Exception ex) {
			Log.e(TAG, "ctor,  code bloc %d, Exception: %s", nBlock,
					ex.toString());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (bNoLayoutYet) {
			try {
				// If LanguageUtilities.isRightToLeft throws, bNoLayoutYet stays true and the next
				// layout pass tries again.
				this.setRightToLeft(LanguageUtilities.isRightToLeft());
				bNoLayoutYet = false;
			} catch (Exception ex2) {
			}
		}
	}

	public void updateTime(String sTime, String sLastAMPM) {
		// Calls made while the view is not visible are ignored, so the cached digits can lag until
		// the next visible update.
		if (bUpdating)
			return;
		if (getVisibility() != View.VISIBLE)
			return;
		bUpdating = true;
		try {
			int[] vals = parseTime(sTime);
			if (vals != null) {
				int nHr1 = vals[0];
				int nHr2 = vals[1];
				int nMin1 = vals[2];
				int nMin2 = vals[3];

				// In 12-hour mode a zero tens hour shows as empty, e.g. "09:05" shows " 9:05". In
				// 24-hour mode an empty tens view is refilled even when the cached digit matches,
				// so the "0" appears.
				if (nHr1 != nHrDigit1
						|| (bIs24Hr && ((tvHourDigit1.getText() == null) || (tvHourDigit1
								.getText().equals(""))))) {
					tvHourDigit1.setText((0 == nHr1 && !bIs24Hr) ? "" : ""
							+ nHr1);
					tvHourDigit1.invalidate();
					nHrDigit1 = nHr1;
				}

				if (nHr2 != nHrDigit2
						|| (bIs24Hr && tvHourDigit2.getText().equals(""))) {
					tvHourDigit2.setText("" + nHr2);
					tvHourDigit2.invalidate();
					nHrDigit2 = nHr2;
				}

				if (nMin1 != nMinDigit1) {
					tvMinuteDigit1.setText("" + nMin1);
					tvMinuteDigit1.invalidate();
					nMinDigit1 = nMin1;
				}

				if (nMin2 != nMinDigit2) {
					tvMinuteDigit2.setText("" + nMin2);
					tvMinuteDigit2.invalidate();
					nMinDigit2 = nMin2;
				}

				// The AM/PM text is compared without regard to case, so a change only in letter
				// case is not redrawn.
				if (!sLastAMPM.equalsIgnoreCase(this.sLastAMPM)) {
					tvAMPM.setText(sLastAMPM);
					tvAMPM.invalidate();
					this.sLastAMPM = sLastAMPM;
				}

				bFirstTime = false;
			} else
				Log.d(TAG, "updateTime, not digits returned...exiting...");
		} catch (Exception ex) {
			Log.e(TAG, "updateTime, Exception: %s", ex.toString());
		} finally {
			bUpdating = false;
		}

	}

	/**
	 * Splits on ':'. With exactly two parts the first is hours and the second minutes; with any
	 * other count the first part is read as minutes and the hours stay 0. E.g. "12:34" gives
	 * {1,2,3,4}, "7" gives {0,0,0,7}. Returns null if parsing throws.
	 */
	private int[] parseTime(String sTm) {
		int[] vals = null;
		try {
			String[] vals1 = sTm.split(":");
			int nHrs = 0;
			int nHr1 = 0;
			int nHr2 = 0;
			int nStart = (2 == vals1.length) ? 1 : 0;
			int nMin = Integer.parseInt(vals1[nStart]);
			int nMin1 = nMin / 10;
			int nMin2 = nMin % 10;
			if (2 == vals1.length) {
				nHrs = Integer.parseInt(vals1[0]);
				nHr1 = nHrs / 10;
				nHr2 = nHrs % 10;
			}

			vals = new int[4];
			vals[0] = nHr1;
			vals[1] = nHr2;
			vals[2] = nMin1;
			vals[3] = nMin2;
		} catch (Exception ex) {
			Log.e(TAG, "parseTime, Exception: %s", ex.toString());
		}
		return vals;
	}

	/**
	 * For right-to-left, the AM/PM label moves to x 0 and the digits are packed after it by width,
	 * not by their configured offsets. E.g. with AM/PM 40, digit 20 and colon 10, the hour digits
	 * sit at 40 and 60, the colon at 80, and the minutes at 90 and 110. Switching back restores
	 * nXOffsets and the colon and AM/PM box x values.
	 */
	public void setRightToLeft(boolean bRightToLeft) {
		try {
			if (bRightToLeft && !bIsRightToLeft) {
				// Change *all* X offsets, they currently are left aligned and
				// must be RTL
				tvAMPM.setX(0);
				tvAMPM.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				int nAMPMWidth = rectAMPM.getWidth();
				int nHrDigitWidth = rectDigit.getWidth();
				int nColonWidth = rectColon.getWidth();
				int nStartX = nAMPMWidth;

				tvHourDigit1.setX(nStartX);
				nStartX += nHrDigitWidth;
				tvHourDigit2.setX(nStartX);
				nStartX += nHrDigitWidth;
				tvColon.setX(nStartX);
				nStartX += nColonWidth;
				tvMinuteDigit1.setX(nStartX);
				nStartX += nHrDigitWidth;
				tvMinuteDigit2.setX(nStartX);

				bIsRightToLeft = true;
				invalidate();
			} else if (!bRightToLeft && bIsRightToLeft) {
				tvHourDigit1.setX(nXOffsets[XOFF_HR_1]);
				tvHourDigit2.setX(nXOffsets[XOFF_HR_2]);
				tvColon.setX(rectColon.getX());
				tvMinuteDigit1.setX(nXOffsets[XOFF_MIN_1]);
				tvMinuteDigit2.setX(nXOffsets[XOFF_MIN_2]);
				tvAMPM.setX(rectAMPM.getX());
				tvAMPM.setGravity(Gravity.LEFT | Gravity.BOTTOM);

				bIsRightToLeft = false;
				invalidate();
			}
		} catch (Exception ex) {
			Log.e(TAG, "setRightToLeft(%b), Exception: %s", //
					bRightToLeft, ex.toString());
		}
	}
}
