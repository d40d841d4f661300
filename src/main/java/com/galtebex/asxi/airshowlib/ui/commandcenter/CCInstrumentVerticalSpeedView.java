/*
 * Draws a vertical speed dial whose needle and text follow flight data, and hides itself while
 * that data is invalid. The base constructor builds the label, value and unit views and sets
 * langStr. This constructor then adds the dial background and needle, reads the unit setting and
 * runs update once with freshly pulled flight data. Each valid update clamps the speed to the dial
 * range, refreshes the text from the native info item, and rotates the needle only when the
 * clamped value changes. Visibility changes are mirrored into StateEngine's gauge selection, which
 * setEnabled also drives when the base class handles a tap.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class CCInstrumentVerticalSpeedView extends CCInstrumentView
{
	/**
	 * Dial angles in degrees; the needle sweeps MAX_ANGLE - MIN_ANGLE = 318 degrees from the
	 * lowest to the highest speed.
	 */
	private final static int MIN_ANGLE = 106;
	private final static int MAX_ANGLE = MIN_ANGLE + 318;
	/**
	 * Speeds in the selected unit are clamped to MIN_VERTSPEED..MAX_VERTSPEED (-600..600) before
	 * being mapped onto the dial.
	 */
	private final static int MAX_VERTSPEED = 600;
	private final static int MIN_VERTSPEED = -MAX_VERTSPEED;
	
	private ImageView dialBackground = null;
	private ImageView vertSpeedNeedle = null;
	/**
	 * rotateNeedle overwrites this with the last clamped value it drew, and update compares
	 * against it to skip redraws.
	 */
	private int m_nNeedleValue = -10000;		// out of range so the first update rotates the needle
	private int m_nNeedleWidth = 0;
	private int m_nNeedleHeight = 0;
	private boolean m_invisible = false;		// flag for hiding the instrument when invalid
	/**
	 * Unit setting from StateEngine; 1 selects metric and any other value selects English.
	 */
	private int m_nUnits;	
	
	public CCInstrumentVerticalSpeedView(Context context, CssParser parser)
	{
		super(context, parser);

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		if (null != parser)
		{
			createViews(context, parser);
			// Read before the first update so that update picks the right unit.
			m_nUnits = StateEngine.getUnitsSetting();
			
			// A fresh FlightData is pulled so the dial shows current values, or hides, from
			// construction on rather than waiting for the first external update.
			FlightData fd = new FlightData();
			fd.update();
			update(fd);
		}
	}
	
	/**
	 * Runs after the base constructor, so langStr is already set for the CSS lookups. A missing
	 * graphic or needle box logs an error and returns early. That leaves vertSpeedNeedle null, so
	 * rotateNeedle does nothing and setChecked is never reached.
	 */
	private void createViews(Context context, CssParser parser)
	{
		// create dial background
		String uri;
		String path = CommandCenterLayout.getCommandCenterResourcePath();
		uri = NativeInterface.getResource(path + "vertical_speed.png", true);
		if (null == uri)
		{
			Log.e("Command Center", "Vertical speed background graphic not found");
			return;
		}
		Bitmap b = ImageCache.getBitmap(uri);
		if(parser.usesUniformScaling(langStr, "InstrumentBox"))
		{
			b = Utilities.getUniformScaledBitmap(b);
		}
		else
		{
			b = Utilities.getSystemScaledBitmap(b);
		}
		dialBackground = new ImageView(context);
		dialBackground.setImageBitmap(b);
		
		dialBackground.setAdjustViewBounds(true);

		if(!HardwareCapabilities.Is4KDEU())
		{
        	dialBackground.setScaleType(ImageView.ScaleType.CENTER);
		}
		else
		{
			// In 4K mode the background is fitted into its view without distortion
			dialBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
		}
        android.widget.RelativeLayout.LayoutParams dialParams0 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialParams0.addRule(ALIGN_PARENT_TOP);
        dialParams0.addRule(ALIGN_PARENT_LEFT);
		// Index 0 puts the background behind the text views the base class has already added.
		addView(dialBackground, 0, dialParams0);
		
		// create vertical speed needle
		path = CommandCenterLayout.getCommandCenterResourcePath();
		uri = NativeInterface.getResource(path + "vertical_speed_indicator.png", true);
		if (null == uri)
		{
			Log.e("Command Center", "Vertical speed indicator graphic not found");
			return;
		}
		// The needle box supplies the needle view's size and position and also the pivot used in
		// rotateNeedle.
		Rectangle rect = parser.getBoxInfo(langStr, "VerticalSpeedNeedle");
		if (null == rect)
		{
			Log.e("Command Center", "VerticalSpeedNeedle box not found in css");
			return;
		}
		
		// Use the created bitmap and position it
		b = ImageCache.getBitmap(uri);
		if (parser.usesUniformScaling(langStr, "VerticalSpeedNeedle"))
		{
			b = Utilities.getUniformScaledBitmap(b);
		}
		else
		{
			b = Utilities.getSystemScaledBitmap(b);
		}

		vertSpeedNeedle = new ImageView(context);
		vertSpeedNeedle.setImageBitmap(b);
		vertSpeedNeedle.setAdjustViewBounds(true);
		// MATRIX scale type makes the view draw through the matrix that rotateNeedle sets.
		vertSpeedNeedle.setScaleType(ImageView.ScaleType.MATRIX);
			
		// The needle box size is used as the rotation pivot reference
		m_nNeedleWidth = rect.getWidth();
		m_nNeedleHeight = rect.getHeight();

		// The needle view is sized exactly to its CSS box and offset by the box's top and left
		// margins.
		android.widget.RelativeLayout.LayoutParams needleParams = new android.widget.RelativeLayout.LayoutParams(m_nNeedleWidth, m_nNeedleHeight);
        needleParams.addRule(ALIGN_PARENT_TOP);
        needleParams.addRule(ALIGN_PARENT_LEFT);
        needleParams.topMargin = rect.GetTop();
		needleParams.leftMargin = rect.GetLeft();
		addView(vertSpeedNeedle, needleParams);
		
		setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.VerticalSpeed));
	}
	
	@Override
	public void update(FlightData fd)
	{
		// Integer.MAX_VALUE from the English reading marks vertical speed as unavailable; the
		// unit-specific value is read again below for display.
		int verticalSpeed = fd.getVerticalSpeed(UnitType.ENGLISH);

		// only show the instrument while flight data and vertical speed are valid
		if ((fd.isValid() == true) && (verticalSpeed != Integer.MAX_VALUE))
		{
			// The gauge is reselected and shown only on the first valid update after a hide, so
			// repeated valid updates do not keep calling StateEngine.
			if(m_invisible)
			{
				StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.VerticalSpeed, true);
				setVisibility(VISIBLE);
				m_invisible = false;
			}

			int nNeedleValue;
			if (m_nUnits == 1)	// metric
			{
				int vspeedMetric =  fd.getVerticalSpeed(UnitType.METRIC);
				updateText(vspeedMetric);
				// Example: 850 clamps to 600 and -900 to -600, so the needle pins at the dial ends
				// while the text comes from the info item.
				nNeedleValue = Math.max(Math.min(vspeedMetric, MAX_VERTSPEED), MIN_VERTSPEED);
			}
			else
			{
				int vspeedEnglish =  fd.getVerticalSpeed(UnitType.ENGLISH);
				updateText(vspeedEnglish);
				nNeedleValue = Math.max(Math.min(vspeedEnglish, MAX_VERTSPEED), MIN_VERTSPEED);
			}

			// An unchanged clamped value skips rebuilding the matrix; the sentinels stored in
			// m_nNeedleValue can never equal a clamped value, so the first valid update after
			// construction or a hide always rotates.
			if (nNeedleValue == m_nNeedleValue)
				return;

			rotateNeedle(nNeedleValue);

		}
		else
		{
			// hide the vertical speed instrument while the data is invalid
			setVisibility(INVISIBLE);
			m_invisible = true;
			StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.VerticalSpeed, false);
			m_nNeedleValue = Integer.MIN_VALUE;	// out of range so the next valid update rotates the needle

			// disable all the text items
			label.setText("");
			value.setText("");
			unit.setText("");
		}
	}

	/**
	 * Text comes from the native info item state, expected as label;value;unit; with fewer than
	 * three parts the three views are left empty.
	 */
	private void updateText(int nValue)
	{
		// Clear out existing values
		label.setText("");
		value.setText("");
		unit.setText("");

		String info = NativeInterface.getInfoItemState(AirshowEnum.InfoID.VerticalSpeed.getId());
		String[] parts = info.split(";");
		if (parts.length >= 3)
		{
			Utilities.setText(label, parts[0]);

			// Only the value field is passed through number formatting; label and unit are shown
			// as received.
			String formattedValue = StringUtilities.formatNumber(parts[1]);
			value.setText(formattedValue);

			Utilities.setText(unit, parts[2]);
		}
	}
	
	/**
	 * Maps the speed linearly onto the dial: angle = (speed + 600) / 1200 * 318 + 106. Example:
	 * -600 gives 106, 0 gives 265 and 600 gives 424 degrees. The value is stored afterwards so
	 * update can skip redraws.
	 */
	public void rotateNeedle(int nVertSpeed) 
	{ 
		if (null == vertSpeedNeedle)
			return;
		float m_fNeedleAngle;
		m_fNeedleAngle = (((float)nVertSpeed+ MAX_VERTSPEED)/(MAX_VERTSPEED*2)) * (MAX_ANGLE - MIN_ANGLE) + MIN_ANGLE;
		Matrix m = new Matrix();
		
		if (!HardwareCapabilities.Is4KDEU())
		{
			// Rotation about the centre of the needle box.
			m.postRotate(m_fNeedleAngle, m_nNeedleWidth/2F, m_nNeedleHeight / 2F);
		}
		else
		{
			// In 4K mode rotate about the scaled pivot, then shrink the needle
			m.postRotate(m_fNeedleAngle, m_nNeedleWidth*1.25F, m_nNeedleHeight*1.25F);
			// Scaling by 0.4 after rotating about 1.25 times the box size moves that pivot to 0.5
			// times the box size, the same centre used in the non-4K branch.
			m.postScale(0.4F, 0.4F);
		}
		vertSpeedNeedle.setImageMatrix(m);
		vertSpeedNeedle.invalidate();
		
		// Save last state
		m_nNeedleValue = nVertSpeed;
	}
	
	/**
	 * Refreshes at once with newly pulled flight data, and only when the unit value differs from
	 * the stored one.
	 */
	public void handleUnitChanged(int nUnits)
	{
		if (m_nUnits != nUnits)
		{
			m_nUnits = nUnits;
		}
		else
		{
			// Unit setting hasn't really changed.  Don't waste cycles
			return;
		}

		FlightData fd = new FlightData();
		fd.update();
		update(fd);
	}

	/**
	 * Overrides the base no-op, so a tap or toggleEnabled on the base class becomes a gauge
	 * selection change in StateEngine; this method does not change the toggle image.
	 */
	public void setEnabled(boolean bEnabled)
	{
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.VerticalSpeed, bEnabled);
	}
}
