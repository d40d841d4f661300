/*
 * Builds a compass-style heading instrument from three stacked images (background, rotating face,
 * fixed needle) whose sizes and positions come from CSS boxes, and shows the aircraft's true
 * heading as text beside it. The constructor builds the views and then forces one update with
 * freshly read FlightData. Each later update either blanks the text when data is invalid or, for a
 * new heading, refreshes the label, value and unit and rotates the face. The field m_nHeadingValue
 * caches the last drawn heading so repeated updates with the same value do nothing.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;

public class CCInstrumentHeadingView extends CCInstrumentView {

	private ImageView headingBackground = null;
	private ImageView headingFace = null;
	private ImageView headingNeedle = null;

	/**
	 * Last heading drawn by rotateFace; -10000 means nothing has been drawn, so the equality check
	 * in update does not skip the next valid heading.
	 */
	private int m_nHeadingValue = -10000;
	/**
	 * Face box size from CSS, used as the rotation pivot; stays 0 if createViews returns before
	 * reading the HeadingFace box.
	 */
	private int m_nFaceWidth = 0;
	private int m_nFaceHeight = 0;

	public CCInstrumentHeadingView(final Context context, CssParser css) {
		super(context, css);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		// With a null css no images are created and no initial update runs; label, value and unit
		// are inherited from the superclass.
		if (css != null) {
			createViews(context, css);
			// Reads current flight data once so the instrument shows a heading right away instead
			// of waiting for the first external update.
			FlightData data = new FlightData();
			data.update();
			update(data);
		}
	}

	private void createViews(final Context context, CssParser css) {

		String path;
		Rectangle rectangle;
		Bitmap bitmap;

		// Background
		path = CommandCenterLayout.getCommandCenterResourcePath() + "heading.png";
		path = NativeInterface.getResource(path, true);
		if (path == null) {
			Log.e("Command Center", "Heading background graphic not found");
			// Returning early leaves headingFace null, which rotateFace checks for.
			return;
		}
		bitmap = ImageCache.getBitmap(path);
		if(css.usesUniformScaling(langStr, "InstrumentBox")){
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		}else{
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}
		headingBackground = new ImageView(context);
		headingBackground.setImageBitmap(bitmap);
		headingBackground.setAdjustViewBounds(true);
		if (!HardwareCapabilities.Is4KDEU()) {
			headingBackground.setScaleType(ScaleType.CENTER);
		} else {
			headingBackground.setScaleType(ScaleType.CENTER_INSIDE);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Index 0 puts the background under the face and needle, which are added after it.
		addView(headingBackground, 0, lp);

		// Face
		path = CommandCenterLayout.getCommandCenterResourcePath() + "heading_face.png";
		path = NativeInterface.getResource(path, true);
		if (path == null) {
			Log.e("Command Center", "Heading face graphic not found");
			return;
		}
		rectangle = css.getBoxInfo(langStr, "HeadingFace");
		if (rectangle == null) {
			Log.e("Command Center", "HeadingFace box not found in css");
			return;
		}
		bitmap = ImageCache.getBitmap(path);
		if(css.usesUniformScaling(langStr, "HeadingFace")){
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		}else{
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}
		headingFace = new ImageView(context);
		headingFace.setImageBitmap(bitmap);
		headingFace.setAdjustViewBounds(true);
		// MATRIX scale type is required for the image matrix set in rotateFace to take effect.
		headingFace.setScaleType(ScaleType.MATRIX);
		m_nFaceWidth = rectangle.getWidth();
		m_nFaceHeight = rectangle.getHeight();
		lp = new RelativeLayout.LayoutParams(m_nFaceWidth, m_nFaceHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = rectangle.GetTop();
		lp.leftMargin = rectangle.GetLeft();
		addView(headingFace, lp);

		// Needle
		path = CommandCenterLayout.getCommandCenterResourcePath() + "heading_indicator.png";
		path = NativeInterface.getResource(path, true);
		rectangle = css.getBoxInfo(langStr, "HeadingNeedle");
		if (path == null) {
			Log.e("Command Center", "Heading indicator graphic not found");
			return;
		}
		if (rectangle == null) {
			Log.e("Command Center", "HeadingNeedle box not found in css");
			return;
		}
		bitmap = ImageCache.getBitmap(path);
		if(css.usesUniformScaling(langStr, "HeadingNeedle")){
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		}else{
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}
		headingNeedle = new ImageView(context);
		headingNeedle.setImageBitmap(bitmap);
		headingNeedle.setAdjustViewBounds(true);
		headingNeedle.setScaleType(ScaleType.CENTER_CROP);
		lp = new RelativeLayout.LayoutParams(rectangle.getWidth(), rectangle.getHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = rectangle.GetTop();
		lp.leftMargin = rectangle.GetLeft();
		addView(headingNeedle, lp);

		// Starts the checked state from the gauge selection stored in StateEngine.
		setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Heading));
	}

	@Override
	public void update(FlightData data) {
		int heading = data.getTrueHeading();
		// Integer.MAX_VALUE marks an unavailable heading; resetting the cache makes the next valid
		// reading redraw.
		if (data.isValid() == false || heading == Integer.MAX_VALUE) {
			m_nHeadingValue = -10000;
			label.setText("");
			value.setText("");
			unit.setText("");
			return;
		}

		// Skips the text lookup and matrix rebuild when the heading has not changed.
		if (heading == m_nHeadingValue) {
			return;
		}

		updateText(heading);
		rotateFace(heading);
	}

	private void updateText(int heading) {
		label.setText("");
		value.setText("");
		unit.setText("");
		String spelling = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Heading.getId());
		// The state string is semicolon-separated; field 0 is the label and field 1 is a number
		// cut at its decimal point, so "Heading;123.4;x" shows "123".
		String str[] = spelling.split(";");
		if (str.length >= 3) {
			Utilities.setText(label, str[0]);
			str[1] = str[1].substring(0, str[1].indexOf('.'));
			value.setText(str[1]);
		}
		// The unit is set from the degree-symbol spelling even when the state string has fewer
		// than three fields.
		spelling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DegreesSymbol.getId());
		Utilities.setText(unit, spelling);
	}

	public void rotateFace(int heading) {
		if (headingFace == null) {
			return;
		}
		Matrix mat = new Matrix();
		// The angle is negated so the face turns against the heading, e.g. heading 90 rotates the
		// face -90 degrees and brings the 90 mark under the fixed needle.
		float face = -(float) heading;
		if (!HardwareCapabilities.Is4KDEU()) {
			mat.postRotate(face, m_nFaceWidth / (float) 2, m_nFaceHeight / (float) 2);
		} else {
			// Rotating about 1.25 times the box size and then scaling by 0.4 puts the pivot at 0.5
			// times the box size, e.g. a 200-pixel box pivots at 250, which becomes 100, the
			// centre.
			mat.postRotate(face, m_nFaceWidth * 1.25f, m_nFaceHeight * 1.25f);
			mat.postScale(0.4f, 0.4f);
		}

		headingFace.setImageMatrix(mat);
		headingFace.invalidate();
		// The heading is cached only after the matrix is applied, so the value matches what is on
		// screen.
		m_nHeadingValue = heading;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling selects or deselects the Heading gauge in StateEngine; super.setEnabled is not
		// called.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Heading, enabled);
	}

}
