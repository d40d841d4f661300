/*
 * Lays out one row made of a label, a value and an optional unit text view inside a fixed-width
 * box. In left-to-right order the label starts at 0, the unit sits flush right, and the value is
 * right-aligned just before the unit with a gap between them; right-to-left mirrors this. The
 * constructor and setValues measure each view's natural width to fix positions, and they store the
 * left-to-right x values so setRightToLeft can restore them. setValue and setUnit change only the
 * text, without measuring again. The row is hidden when its value is empty.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class POIInfoRowView extends RelativeLayout {
	static final String TAG = "POIInfoRowView";
	/**
	 * Shared by every row and read only in the constructor, so setTopIsBaseline must be called
	 * before building the rows it should affect.
	 */
	static boolean bTopIsBaseline = true;

	TextView tvLabel;
	TextView tvValue;
	TextView tvUnit;

	/**
	 * Left-to-right x positions; -1 until the constructor or setValues computes them.
	 */
	float nLabelX = -1;
	float nValueX = -1;
	float nUnitX = -1;
	int nInfoValueUnitGap = -1;
	int nLeftMargin = -1;
	int nViewWidth = -1;

	FontRecordInfo[] fontInfo = null;
	boolean bIsRightToLeft = false;

	//
	// You must setTopIsBaseline() before calling this ctor...
	//
	public POIInfoRowView(Context context, Rectangle rectInfoRow, //
			int nInfoValueUnitGap, //
			String[] sValueStrings, //
			FontRecordInfo[] fontInfo //
	) {
		super(context);

		try {
			this.nLeftMargin = rectInfoRow.GetLeft();
			this.nViewWidth = rectInfoRow.getWidth();

			this.fontInfo = fontInfo;
			this.nInfoValueUnitGap = nInfoValueUnitGap;

			tvLabel = Utilities.createTextView(context, sValueStrings[0],
					fontInfo[0]);
			tvLabel.setSingleLine();
			tvLabel.setEllipsize(TruncateAt.END);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, giving the text's natural
			// size; the width is then fixed to that size.
			tvLabel.measure(0, 0);
			int nLabelWidth = tvLabel.getMeasuredWidth();
			tvLabel.setWidth(nLabelWidth);
			tvLabel.setSingleLine();
			tvLabel.setEllipsize(TruncateAt.END);
			nLabelX = 0;
			tvLabel.setX(nLabelX);
			tvLabel.setY(0);
			int nUnitWidth = 0;
			// The unit view is built only with exactly three font records, at least three strings
			// and a non-null third font. Otherwise tvUnit stays null and the value sits at the
			// right edge.
			if ((3 == fontInfo.length) && (sValueStrings.length >= 3)
					&& (null != fontInfo[2])) {
				tvUnit = Utilities.createTextView(context, sValueStrings[2],
						fontInfo[2]);
				tvUnit.setSingleLine();
				tvUnit.setEllipsize(TruncateAt.END);
				tvUnit.measure(0, 0);
				nUnitWidth = tvUnit.getMeasuredWidth();
				tvUnit.setWidth(nUnitWidth);
				nUnitX = this.nViewWidth - nUnitWidth;
				tvUnit.setX(nUnitX);
				tvUnit.setY(0);
			}
			String sValue = (sValueStrings.length > 1) ? sValueStrings[1] : "";
			tvValue = Utilities.createTextView(context, sValue, fontInfo[1]);
			tvValue.setSingleLine();
			tvValue.measure(0, 0);
			int nWidth = tvValue.getMeasuredWidth();
			int nHeight = tvValue.getMeasuredHeight();
			tvValue.setWidth(nWidth);
			if (null != tvUnit) {
				int nUnitWidthVal = 0;
				if (nUnitWidth != 0) {
					nUnitWidthVal = nInfoValueUnitGap;
				}
				// E.g. width 300, unit 40, gap 8 and value 50 put the unit at x 260 and the value
				// at 202. When the unit measures 0 wide, no gap is left.
				nValueX = tvUnit.getX() - nWidth - nUnitWidthVal;

				tvValue.setX(nValueX);
			} else {
				nValueX = this.nViewWidth - nWidth;
				tvValue.setX(nValueX);
			}
			tvValue.setY(0);

			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					nViewWidth, nHeight);
			this.setX(this.nLeftMargin);
			if (bTopIsBaseline) {
				this.setY(rectInfoRow.GetTop() - tvLabel.getBaseline());
			} else {
				this.setY(rectInfoRow.GetTop());
			}

			this.setLayoutParams(layout);
			this.setRightToLeft(LanguageUtilities.isRightToLeft());
			// INVISIBLE keeps the row's layout space, unlike the GONE used by setValues.
			if ((sValueStrings.length < 2) || (sValueStrings[1].isEmpty())) {
				setVisibility(View.INVISIBLE);
			}
		} catch (Exception exPoi) {
			Log.e(TAG, "Exception thrown in ctor: %s", exPoi.toString());

		}
		// Called outside the try, so it runs even if construction failed partway; addViews catches
		// its own errors.
		addViews();
	}

	public static void setTopIsBaseline(boolean bTopBaseline) {
		bTopIsBaseline = bTopBaseline;
	}

	public void setRightToLeft(boolean bRightToLeft) {
		try {
			if (bRightToLeft && !bIsRightToLeft) {
				// The label is right-aligned one pixel short of the edge, e.g. width 300 and label
				// 80 give x 219. The unit moves to 0 and the value follows it after the gap.
				tvLabel.setX(this.nViewWidth - 1 - tvLabel.getMeasuredWidth());
				tvLabel.setGravity(Gravity.RIGHT);
				tvValue.setGravity(Gravity.LEFT);
				if (null != tvUnit) {
					tvUnit.setX(0);
					tvUnit.setGravity(Gravity.LEFT);
					tvValue.setX(tvUnit.getMeasuredWidth() + nInfoValueUnitGap);

				} else
					tvValue.setX(0);

				bIsRightToLeft = true;
				invalidate();
			} else {
				// Acts only when the direction actually flips; setValues clears bIsRightToLeft
				// first so the direction is applied again to the new views.
				if (!bRightToLeft && bIsRightToLeft) {
					tvLabel.setX(nLabelX);
					tvLabel.setGravity(Gravity.LEFT);
					tvValue.setX(nValueX);
					tvValue.setGravity(Gravity.RIGHT);
					if (null != tvUnit) {
						tvUnit.setX(nUnitX);
						tvUnit.setGravity(Gravity.RIGHT);
					}

					bIsRightToLeft = false;
					invalidate();
				}
			}
		} catch (Exception ex2) {
			Log.e(TAG, "setRightToLeft(%b), Exception: %s", //
					bRightToLeft, ex2.toString());
		}
	}

	/**
	 * Builds a measured, single-line, end-ellipsized view with the font record at the given index.
	 */
	TextView createTextView(String sValue, int nFontInfo) {
		TextView tvNew = Utilities.createTextView(this.getContext(), sValue,
				fontInfo[nFontInfo]);
		tvNew.setSingleLine();
		tvNew.setEllipsize(TruncateAt.END);
		tvNew.measure(0, 0);
		return tvNew;
	}

	private void addViews() {
		try {
			removeAllViews();
			addView(tvLabel);
			addView(tvValue);
			if (null != tvUnit)
				addView(tvUnit);
		} catch (Exception ex) {
			Log.e(TAG, "Exception thrown in addViews: %s", ex.toString());
		}
	}

	public void setValues(String sLabel, String sValue, String sUnit) {
		try {
			removeAllViews();
			tvLabel = createTextView(sLabel, 0);
			tvValue = createTextView(sValue, 1);
			// The value is not ellipsized, unlike the label and the unit.
			tvValue.setEllipsize(null);
			// The unit view is always created here, so fontInfo must hold at least three records.
			tvUnit = createTextView(sUnit, 2);
			int nValueWidth = tvValue.getMeasuredWidth();
			int nUnitWidth = tvUnit.getMeasuredWidth();
			nUnitX = this.nViewWidth - nUnitWidth;
			tvUnit.setX(nUnitX);
			// Same layout as the constructor, but the gap is subtracted even when the unit text is
			// empty.
			nValueX = this.nViewWidth - nInfoValueUnitGap - nUnitWidth
					- nValueWidth;
			tvValue.setX(nValueX);
			nLabelX = 0;
			tvLabel.setX(nLabelX);
			tvLabel.setWidth(tvLabel.getMeasuredWidth());
			addView(tvLabel);
			addView(tvValue);
			addView(tvUnit);
			bIsRightToLeft = false;
			this.setRightToLeft(LanguageUtilities.isRightToLeft());
			invalidate();
			// GONE removes the row from layout when the value is empty or blank.
			if (sValue.equals("") || StringUtilities.isBlank(sValue))
				setVisibility(View.GONE);
			else
				setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.e(TAG, "setValues(%s, %s, %s), Exception: %s", //
					sLabel, sValue, sUnit, ex.toString());
		}
	}

	/**
	 * The new text keeps the width and x set at the last measurement, so a longer value is not
	 * repositioned.
	 */
	public void setValue(String sValue) {
		if ((null == sValue) || (sValue.isEmpty())) {
			setVisibility(View.GONE);
		} else {
			tvValue.setText(sValue);
			setVisibility(View.VISIBLE);
			tvValue.invalidate();
		}
	}

	public String getValue() {
		// Returns "" when no value view exists.
		return (null != tvValue) ? (String) tvValue.getText() : "";
	}

	public void setUnit(String sUnit) {
		// A null or empty unit is ignored, and the previous unit text stays.
		if ((null == sUnit) || (sUnit.isEmpty()))
			return;
		tvUnit.setText(sUnit);
		tvUnit.invalidate();

	}
}
