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
 * The owner of the data for the air speed display.
 */
public class CCInstrumentAirSpeedView extends CCInstrumentView {

	/**
	 * Starts empty; loadDialBackgroundBitmap sets the image once the unit system is known.
	 */
	private ImageView dialBackground = null;
	private ImageView airspeedNeedle = null;

	/**
	 * Both dials sweep 330 degrees, from 15 to 345. rotateNeedle maps the speed limits below onto
	 * that sweep.
	 */
	private static final int MIN_ANGLE_IMPERIAL = 15;
	private static final int MAX_ANGLE_IMPERIAL = 345;
	private static final int MIN_ANGLE_METRIC = 15;
	private static final int MAX_ANGLE_METRIC = 345;

	/**
	 * update clamps readings outside these limits, so the needle stops at the ends of the scale.
	 */
	private static final int MIN_AIRSPEED_IMPERIAL = 27;
	private static final int MAX_AIRSPEED_IMPERIAL = 613;
 
	private static final int MIN_AIRSPEED_METRIC = 40;
	private static final int MAX_AIRSPEED_METRIC = 920;

	private static final String IMPERIAL_BG_IMAGE_NAME = "air_speed_imperial.png";
	private static final String METRIC_BG_IMAGE_NAME = "air_speed_metric.png";

	// the speed
	private int m_nNeedleValue = -10000;
	/**
	 * Size of the AirspeedNeedle css box. Half of it is the rotation pivot on non-4K hardware.
	 */
	private int m_nNeedleWidth = 0;
	private int m_nNeedleHeight = 0;

	// current units
	private int m_nUnits;    
    
    // flag for Uniform CSS scaling
    private boolean uniformScale;

	/**
	 * Constructor
	 *
	 * @param context The application's context.
	 */
	public CCInstrumentAirSpeedView(Context context, CssParser cParser) {
		// Init the parent.
        super(context, cParser);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(0, 0, 0, 0);
		
        // Without a parser no child views are built and no data is loaded. createViews must run
        // before the background load because it sets uniformScale, and the units must be read
        // before loadDialBackgroundBitmap picks the metric or imperial image.
        if (cParser == null) return;
        
        // Create the view.
        createViews(context, cParser);

        // get the initial unit type
        this.m_nUnits = StateEngine.getUnitsSetting();

        // Get the dial ready to receive data
        this.loadDialBackgroundBitmap();
        
        // Create the flight data.  This is for the initial values.
        FlightData newFlightData = new FlightData();
        // m_nNeedleValue starts at -10000, below any clamped speed, so the first valid reading
        // always turns the needle.
        newFlightData.update();
        this.update(newFlightData);
	}

    /**
     * private helper method for creating the view for the airspeed display.
     *
     * @param context The application's context.
     * @param cParser The cssParser to get the style info.
     */
    private void createViews(Context context, CssParser cParser) {
        // Create the background view for the airspeed display
        this.dialBackground = new ImageView(context);

        // Set the image to null initially, to be set properly later
        this.dialBackground.setImageBitmap(null);
        this.dialBackground.setAdjustViewBounds(true);
        // On 4K hardware CENTER_INSIDE shrinks the dial to fit. Elsewhere CENTER shows the bitmap
        // unscaled and centred.
        if(!HardwareCapabilities.Is4KDEU())
        	this.dialBackground.setScaleType(ScaleType.CENTER);
        else
        	this.dialBackground.setScaleType(ScaleType.CENTER_INSIDE);
        
        // Kept in a field because loadDialBackgroundBitmap reads it again whenever the dial image
        // is swapped.
        uniformScale = cParser.usesUniformScaling(langStr, "InstrumentBox");

        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Index 0 keeps the dial behind the needle added later.
        this.addView(this.dialBackground, 0, pp);

        // Load the needle graphic
        String sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "airspeed_indicator.png", true);
        // Returning here leaves airspeedNeedle null and skips setChecked. rotateNeedle then does
        // nothing.
        if (sFile == null) {
        	Log.e("Command Center", "Airspeed needle graphic not found");
        	return;
        }

        Rectangle rect = cParser.getBoxInfo(langStr, "AirspeedNeedle");
        if(rect == null){
        	Log.e("Command Center", "AirspeedNeedle box not found in css");
        	return;
        }
        
        Bitmap cachedNeedle = ImageCache.getBitmap(sFile);
        Bitmap scaledNeedleBitmap;
        
        // Use uniform scaling if the css asks for it, otherwise system scaling
        if(cParser.usesUniformScaling(langStr, "AirspeedNeedle"))
        	scaledNeedleBitmap = Utilities.getUniformScaledBitmap(cachedNeedle);
        else
        	scaledNeedleBitmap = Utilities.getSystemScaledBitmap(cachedNeedle);

        this.airspeedNeedle = new ImageView(context);
        this.airspeedNeedle.setImageBitmap(scaledNeedleBitmap);
        this.airspeedNeedle.setAdjustViewBounds(true);
        this.airspeedNeedle.setScaleType(ScaleType.MATRIX);

        this.m_nNeedleWidth = rect.getWidth();
        this.m_nNeedleHeight = rect.getHeight();
        
        // The needle view sits exactly on the css box, so the rotation pivot is in the box's own
        // coordinates.
        pp = new RelativeLayout.LayoutParams(this.m_nNeedleWidth, this.m_nNeedleHeight);
        pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pp.topMargin = rect.GetTop();
        pp.leftMargin = rect.GetLeft();
        this.addView(this.airspeedNeedle, pp);

        setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.Airspeed));
    }

	/**
	 * Sets the currently displayed background image with the
	 * appropriate unit types.
	 */
	private void loadDialBackgroundBitmap(){
		// Null only when the constructor got no parser and createViews never ran.
		if(this.dialBackground == null){
			return;
		}

		String sFile; 
		// Load in the appropriate image (1 = metric units)
		if(this.m_nUnits == 1){
			sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + METRIC_BG_IMAGE_NAME, true);
		}else{
			sFile = NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + IMPERIAL_BG_IMAGE_NAME, true);
		}

		if (sFile == null) {
        	Log.e("Command Center", "Airspeed background graphic not found");
        	return;
        }

		Bitmap cachedDial = ImageCache.getBitmap(sFile);
		Bitmap scaledDialBMP;
		
		// Use uniform scaling if the css asks for it, otherwise system scaling
		if(uniformScale)
			scaledDialBMP = Utilities.getUniformScaledBitmap(cachedDial);
		else
			scaledDialBMP = Utilities.getSystemScaledBitmap(cachedDial);

		this.dialBackground.setImageBitmap(scaledDialBMP);
		this.dialBackground.invalidate();
	}

	/**
	 * Updates the air speed display with the corrrect data and
	 * the neddle to the correct location on the display
	 */
	@Override
	public void update(FlightData data) {

		// Get the speed and correct for invalid data
		int speed = data.getTrueAirSpeed(UnitType.ENGLISH);
		// Invalid data blanks the text but does not move the needle. The needle value is marked
		// invalid so the next valid reading rotates it.
		if(!data.isValid() || speed == Integer.MAX_VALUE) {
			m_nNeedleValue = Integer.MAX_VALUE;

			// update the label text and clear the needle
			this.label.setText("");
			this.value.setText("");
			this.unit.setText("");
			
			return;
		}

		// 1 = metric units, 3 = nautical units
		if(this.m_nUnits == 1){
			// clamp to value between min and max speed
			speed = Math.max(Math.min(data.getTrueAirSpeed(UnitType.METRIC), MAX_AIRSPEED_METRIC), MIN_AIRSPEED_METRIC);
			// Only the needle value is clamped. The text comes from the TrueAirspeed info item.
			this.updateText(data.getTrueAirSpeed(UnitType.METRIC));
		}
		else if(this.m_nUnits == 3){
			// Nautical readings share the imperial limits, dial image and angle mapping.
			speed = Math.max(Math.min(data.getTrueAirSpeed(UnitType.NAUTICAL), MAX_AIRSPEED_IMPERIAL), MIN_AIRSPEED_IMPERIAL);
			this.updateText(data.getTrueAirSpeed(UnitType.NAUTICAL));
		}
		else{
			// clamp to value between min and max speed
			speed = Math.max(Math.min(data.getTrueAirSpeed(UnitType.ENGLISH), MAX_AIRSPEED_IMPERIAL), MIN_AIRSPEED_IMPERIAL);
			this.updateText(data.getTrueAirSpeed(UnitType.ENGLISH));
		}

		// If there are no changes, don't rotate again
		if(speed == m_nNeedleValue)
			return;

		this.rotateNeedle(speed);
	}
	
	private void updateText(int speed)
	{
		label.setText("");
		value.setText("");
		unit.setText("");
    	
		String infoItem = NativeInterface.getInfoItemState(AirshowEnum.InfoID.TrueAirspeed.getId());
		// Expected as label;value;unit. With fewer than three fields all three stay blank, as
		// cleared above.
		String[] tempInfoItem = infoItem.split(";");
		if(tempInfoItem.length >= 3)
		{
			Utilities.setText(label, tempInfoItem[0]);
			value.setText(StringUtilities.formatNumber(tempInfoItem[1]));
			Utilities.setText(unit, tempInfoItem[2]);
		}
		
	}

	/**
	 * Rotates the needle by an angle based on the air speed
	 * 
	 * @param airspeed The air speed in the current units.
	 */
	public void rotateNeedle(int airspeed){
		if(this.airspeedNeedle == null){
			return;
		}

		float angle = 0f;

		if(this.m_nUnits == 1){
			final int ANGLE_RANGE = MAX_ANGLE_METRIC - MIN_ANGLE_METRIC; 
			// 330 / 880 = 0.375 degrees per unit. For example, 480 maps to (480 - 40) * 0.375 + 15
			// = 180 degrees.
			final float SPEED_SECTION_SIZE = (float)ANGLE_RANGE / (float)(MAX_AIRSPEED_METRIC - MIN_AIRSPEED_METRIC);

			// Map the speed onto the angle range, offset by the minimum angle
			angle = ((float)(airspeed - MIN_AIRSPEED_METRIC) * SPEED_SECTION_SIZE) + MIN_ANGLE_METRIC;
		}else{
			final int ANGLE_RANGE = MAX_ANGLE_IMPERIAL - MIN_ANGLE_IMPERIAL; 
			// 330 / 586 ≈ 0.563 degrees per unit. For example, 300 maps to (300 - 27) * 0.563 + 15
			// ≈ 168.7 degrees.
			final float SPEED_SECTION_SIZE = (float)ANGLE_RANGE / (float)(MAX_AIRSPEED_IMPERIAL - MIN_AIRSPEED_IMPERIAL);

			// Map the speed onto the angle range, offset by the minimum angle
			angle = ((float)(airspeed - MIN_AIRSPEED_IMPERIAL) * SPEED_SECTION_SIZE) + MIN_ANGLE_IMPERIAL;
		}

		Matrix matrix = new Matrix();
		if(!HardwareCapabilities.Is4KDEU()){
			matrix.postRotate(angle, (float)m_nNeedleWidth / 2f, (float)m_nNeedleHeight / 2f);
		}
		else{
			// Rotation is applied before the 0.4 scale. The pivot at 1.25 × width therefore lands
			// at 0.5 × width, the centre of a square box.
			float offset = (float)m_nNeedleWidth * 1.25f;
			matrix.postRotate(angle, offset, offset);
			matrix.postScale(0.4f, 0.4f);
		}
		
		this.airspeedNeedle.setImageMatrix(matrix);
		this.airspeedNeedle.invalidate();

		// update to the new airspeed
		m_nNeedleValue = airspeed;
	}
	
	/**
	 * Updates the dial unit type when the preferred units have changed.
	 * 
	 * @param iUnits The currently selected unit type.
	 */
	@Override
	public void handleUnitChanged(int iUnits) {
		// Nothing to do if the units haven't changed
		if(this.m_nUnits == iUnits)
			return;
		
		// Check if we need to change background images
		Boolean bChangeBackgroundBitmap = false;

		// Imperial and nautical share one image, so only a switch into or out of metric (1)
		// reloads the background.
		if( (this.m_nUnits == 1 && iUnits != 1) ||
			(this.m_nUnits != 1 && iUnits == 1) ){
			bChangeBackgroundBitmap = true;
		}

		// update units
		this.m_nUnits = iUnits;

		// if images changed update rotator
		if(bChangeBackgroundBitmap){
			// m_nUnits is already updated, so the image chosen matches the new units.
			this.loadDialBackgroundBitmap();
		}
		
		// Refresh the display with the current flight data.
        FlightData newFlightData = new FlightData();
        // A fresh snapshot re-runs update, so the text and needle follow the new units.
        newFlightData.update();
        this.update(newFlightData);
	}

	// public method for setting the selected state of the button.
	@Override
	public void setEnabled(boolean selected) {
		// Selection is routed through StateEngine rather than the View's own enabled state.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.Airspeed, selected);
	}

}
