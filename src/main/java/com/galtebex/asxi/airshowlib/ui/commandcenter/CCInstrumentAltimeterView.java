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

/**
 * The owner of the data for the altitude display.
 */
public class CCInstrumentAltimeterView extends CCInstrumentView {

	// The imageviews
	private ImageView dialBackground = null;

	// private variables for the altitude display view
	// I have separated these to make it easer to animate each
	// needle on its own
	private ImageView tenThousandsNeedle = null;
	private ImageView thousandsNeedle = null;
	private ImageView hundredsNeedle = null;

	// helper vars for keeping track of the current altitude
	private int m_nNeedleValue = -10000;
	/**
	 * Size of the AltimeterNeedles box, shared by all three needles.
	 */
	private int m_nNeedleWidth = 0;
	private int m_nNeedleHeight = 0;

	// current units
	private int m_nUnits;    

	/**
	 * Contstructor
	 *
	 * @param context The application's context.
	 */
	public CCInstrumentAltimeterView(Context context, CssParser cParser) {
		// Init the parent.
		super(context, cParser);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(0, 0, 0, 0);

		// Create the view.
		if(cParser != null){
			// Units are read after createViews but before the first update, which needs them to
			// choose metric or English.
			createViews(context, cParser);

			// get the initial unit type
	        this.m_nUnits = StateEngine.getUnitsSetting();
	        
	        // Create the flight data.  This is for the initial values.
	        FlightData newFlightData = new FlightData();
	        // m_nNeedleValue starts at -10000, so any first valid altitude other than exactly
	        // -10000 rotates the needles.
	        newFlightData.update();
	        this.update(newFlightData);
		}
	}

	/**
	 * private helper method for creating the view for the display.
	 *
	 * @param context The application's context.
	 * @param cParser The cssParser to get the style info.
	 */
	private void createViews(Context context, CssParser cParser){
    	String sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter.png", true);
    	// Returning here happens before any needle exists. rotateNeedles then does nothing and
    	// setChecked is skipped.
    	if (sFile == null) {
        	Log.e("Command Center", "Altimeter background graphic not found");
        	return;
        }
    	
    	Bitmap cachedBitmap = ImageCache.getBitmap(sFile);
    	Bitmap scaledBitmap;
    	
    	// Use uniform scaling if the css asks for it, otherwise system scaling
    	if(cParser.usesUniformScaling(langStr, "InstrumentBox"))
    		scaledBitmap = Utilities.getUniformScaledBitmap(cachedBitmap);
    	else
    		scaledBitmap = Utilities.getSystemScaledBitmap(cachedBitmap);

        // Create the background view for the display
		this.dialBackground = new ImageView(context);

		this.dialBackground.setImageBitmap(scaledBitmap);
        this.dialBackground.setAdjustViewBounds(true);
        if(!HardwareCapabilities.Is4KDEU())
        	this.dialBackground.setScaleType(ScaleType.CENTER);
        else
        	this.dialBackground.setScaleType(ScaleType.CENTER_INSIDE);
        

        // Add the view to the layout
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Index 0 keeps the dial behind the needles added later.
        this.addView(this.dialBackground, 0, pp);
        
        // If the box is missing, no needles are created.
        Rectangle rect = cParser.getBoxInfo(langStr, "AltimeterNeedles");
        if(rect == null){
        	Log.e("Command Center", "AltimeterNeedles box not found in css");
        	return;
        }
        
        sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_small_hand.png", true);
    	if (sFile == null) {
        	Log.e("Command Center", "Altimeter small hand graphic not found");
        	return;
        }
    	
    	cachedBitmap = ImageCache.getBitmap(sFile);
    	
    	// One scaling choice serves all three hands, so they stay the same size relative to each
    	// other.
    	boolean uniformScale = cParser.usesUniformScaling(langStr, "AltimeterNeedles");
    	if(uniformScale)
    		scaledBitmap = Utilities.getUniformScaledBitmap(cachedBitmap);
    	else
    		scaledBitmap = Utilities.getSystemScaledBitmap(cachedBitmap);

        // Create the ten-thousands needle view
		this.tenThousandsNeedle = new ImageView(context);
		this.tenThousandsNeedle.setImageBitmap(scaledBitmap);
		this.tenThousandsNeedle.setAdjustViewBounds(true);
		this.tenThousandsNeedle.setScaleType(ScaleType.MATRIX);

		sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_big_hand.png", true);
    	if (sFile == null) {
        	Log.e("Command Center", "Altimeter big hand graphic not found");
        	return;
        }
    	
    	cachedBitmap = ImageCache.getBitmap(sFile);
    	
    	if(uniformScale)
    		scaledBitmap = Utilities.getUniformScaledBitmap(cachedBitmap);
    	else
    		scaledBitmap = Utilities.getSystemScaledBitmap(cachedBitmap);

		this.thousandsNeedle = new ImageView(context);
		this.thousandsNeedle.setImageBitmap(scaledBitmap);
		this.thousandsNeedle.setAdjustViewBounds(true);
		this.thousandsNeedle.setScaleType(ScaleType.MATRIX);
		
		sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "altimeter_second_hand.png", true);
    	if (sFile == null) {
        	Log.e("Command Center", "Altimeter second hand graphic not found");
        	return;
        }
    	
    	cachedBitmap = ImageCache.getBitmap(sFile);
    	
    	if(uniformScale)
    		scaledBitmap = Utilities.getUniformScaledBitmap(cachedBitmap);
    	else
    		scaledBitmap = Utilities.getSystemScaledBitmap(cachedBitmap);

		this.hundredsNeedle = new ImageView(context);
		this.hundredsNeedle.setImageBitmap(scaledBitmap);
		this.hundredsNeedle.setAdjustViewBounds(true);
		this.hundredsNeedle.setScaleType(ScaleType.MATRIX);

		this.m_nNeedleWidth = rect.getWidth();
        this.m_nNeedleHeight = rect.getHeight();
        // All three needles use the same layout params and so stack on one box. Add order sets
        // drawing order, so the hundreds needle is on top.
        pp = new RelativeLayout.LayoutParams(this.m_nNeedleWidth, this.m_nNeedleHeight);
        pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pp.topMargin = rect.GetTop();
        pp.leftMargin = rect.GetLeft();
        this.addView(this.tenThousandsNeedle, pp);
        this.addView(this.thousandsNeedle, pp);
        this.addView(this.hundredsNeedle, pp);

        // Reached only when the dial, box and all three hand images were found.
        setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Altimeter));
	}

	/**
	 * Updates the altitude display with the correct data and
	 * the needles to the correct location on the display
	 *
	 * @param data The flight data.
	 */
	@Override
	public void update(FlightData data) {

		// Get the altitude and correct for invalid data
		int rawAltitude = data.getRawAltitude(UnitType.ENGLISH);
		// Invalid data blanks the text but does not move the needles. The needle value is marked
		// invalid so the next valid reading rotates them.
		if(!(data.isValid() && rawAltitude != Integer.MAX_VALUE)){
			m_nNeedleValue = Integer.MAX_VALUE;

			this.label.setText("");
			this.value.setText("");
			this.unit.setText("");
			
			return;
		}

		int Altitude = 0;
		
		// 1 = metric units
		if(this.m_nUnits == 1)
			Altitude = data.getRawAltitude(UnitType.METRIC);
		else
			Altitude = data.getRawAltitude(UnitType.ENGLISH);
		
		// The value is in the current units, as is m_nNeedleValue, so the check below skips
		// redundant rotations. A unit change alters the number and forces a rotation.
		this.updateText(Altitude);

		// If there are no changes, don't rotate again
		if(Altitude == m_nNeedleValue)
			return;

		this.rotateNeedles((int)Math.floor(Altitude));
	}

	/**
	 * Updates the label, value, and unit using the info item values.
	 * 
	 * @param altitude The altitude to use.
	 */
	private void updateText(int altitude)
	{
		label.setText("");
		value.setText("");
		unit.setText("");
    	
		String infoItem = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Altitude.getId());
		// Expected as label;value;unit. With fewer than three fields all three stay blank.
		String[] tempInfoItem = infoItem.split(";");
		if(tempInfoItem.length >= 3)
		{
			Utilities.setText(label, tempInfoItem[0]);
			value.setText(StringUtilities.formatNumber(tempInfoItem[1]));
			Utilities.setText(unit, tempInfoItem[2]);
		}
	}

	/**
	 * Rotates all of the needles to the approriate angles.
	 */
	public void rotateNeedles(int altitude){
		if(this.tenThousandsNeedle == null
		   || this.thousandsNeedle == null
		   || this.hundredsNeedle == null){
			return;
		}

		Matrix matrix = new Matrix();

		// Java % keeps the sign, so a negative altitude gives negative angles and the needles turn
		// the other way.
		final int mod = altitude;
		// Each needle turns once per 100000, 10000 and 1000 units. For example, 12345 gives 44.44,
		// 84.42 and 124.2 degrees.
		final float angleTenThousands = (((float)(mod % 100000) / (float)100000) * 360f);
		final float angleThousands = (((float)(mod % 10000) / (float)10000) * 360f);
		final float angleHundreds = (((float)(mod % 1000) / (float)1000) * 360f);
		
		// One Matrix is reused for every needle. Without reset, each needle's rotation would
		// compound onto the previous one.
		matrix.reset();
		if(!HardwareCapabilities.Is4KDEU())
			matrix.postRotate(angleTenThousands, (float)m_nNeedleWidth / 2f, (float)m_nNeedleHeight / 2f);
		else{
			// Rotation is applied before the 0.4 scale. The pivot at 1.25 × width therefore lands
			// at 0.5 × width, the centre of a square box.
			float offset = (float)m_nNeedleWidth * 1.25f;
			matrix.postRotate(angleTenThousands, offset, offset);
			matrix.postScale(0.4f, 0.4f);
		}
		
		this.tenThousandsNeedle.setImageMatrix(matrix);
		this.tenThousandsNeedle.invalidate();
		
		matrix.reset();
		if(!HardwareCapabilities.Is4KDEU())
			matrix.postRotate(angleThousands, (float)m_nNeedleWidth / 2f, (float)m_nNeedleHeight / 2f);
		else{
			float offset = (float)m_nNeedleWidth * 1.25f;
			matrix.postRotate(angleThousands, offset, offset);
			matrix.postScale(0.4f, 0.4f);
		}
		
		
		this.thousandsNeedle.setImageMatrix(matrix);
		this.thousandsNeedle.invalidate();
		
		matrix.reset();
		if(!HardwareCapabilities.Is4KDEU())
			matrix.postRotate(angleHundreds, (float)m_nNeedleWidth / 2f, (float)m_nNeedleHeight / 2f);
		else{
			float offset = (float)m_nNeedleWidth * 1.25f;
			matrix.postRotate(angleHundreds, offset, offset);
			matrix.postScale(0.4f, 0.4f);
		}
		
		this.hundredsNeedle.setImageMatrix(matrix);
		this.hundredsNeedle.invalidate();

		// update to the new altitude
		m_nNeedleValue = altitude;
	}

	/**
	 * Updates the dial unit type when the preferred units have changed.
	 */
	@Override
	public void handleUnitChanged(int iUnits) {
		// no need for anything to happen if the units haven't changed
		if(this.m_nUnits == iUnits)
			return;

		// Stored before the refresh so update reads the new units. No image swap is needed because
		// the altimeter has one dial for all units.
		this.m_nUnits = iUnits;

		// Refresh the display with the current flight data.
        FlightData newFlightData = new FlightData();
        newFlightData.update();
        this.update(newFlightData);
	}

	/**
	 * Overrides setEnabled(boolean) to select or deselect this gauge.
	 */
	@Override
	public void setEnabled(boolean selected) {
		// Selection is routed through StateEngine rather than the View's own enabled state.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Altimeter, selected);
	}
}
