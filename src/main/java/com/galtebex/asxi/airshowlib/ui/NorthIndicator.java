package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Locale;

/**
 * North indicator for map views
 *
 */
public class NorthIndicator extends RelativeLayout{

	private String _resolutionString = "";
	private Context _context = null;

	private ImageView _compass = null;
	private ImageView _arrow = null;
	
	private Bitmap _arrowBitmap; //store the original arrow bitmap, in order to refresh the bitmap from original one every time when rotated
	
	private Point   _arrowCenter;
	
	private static final String TAG = "Airshow";
	
	public NorthIndicator(Context context, String res) 
	{
		super(context);
		
		_context = context;
		_resolutionString = res;
	}
	
	/**
	 * The compass is optional: a missing compass image only skips the compass and its click
	 * listener. The arrow box is still read and used.
	 */
	public void init( CssParser cssParser ){
		if (cssParser == null)
			return;

		// Get the two-letter language code used for the CSS lookups.
		String language = LanguageUtilities.getLanguageTwoLett();

		
		Rectangle zoomIndicatorRect = cssParser.getBoxInfo( language, "NorthIndicator" );
		
		// Load the bitmap for the indicator, if it exists.
		String fileName = String.format(Locale.US,"/asxic/%s/images/north_indicator.png", _resolutionString);		
		String defaultImageFile = NativeInterface.getResource( fileName, true );
		if (defaultImageFile == null)
		{
			Log.e(TAG,"Missing graphics file for North Indicator");
		}
		else
		{
			_compass = Utilities.createImageView(_context, defaultImageFile, zoomIndicatorRect);
			addView(_compass);
		}
		
		Rectangle arrowRrectangle = cssParser.getBoxInfo(language, "NorthIndicatorArrow");
		// Centre of the arrow box, using integer division. Example: x 10 and width 41 give a
		// centre x of 30.
		_arrowCenter = new Point((arrowRrectangle.getX()+arrowRrectangle.getWidth()/2), 
				(arrowRrectangle.getY() + arrowRrectangle.getHeight()/2));
		
				
		String arrowFile = String.format(Locale.US,"/asxic/%s/images/north_indicator_arrow.png", _resolutionString);
		String arrowFilePath = NativeInterface.getResource(arrowFile, true );
		if (arrowFilePath == null)
		{
			Log.e(TAG,"Missing graphics file for North Indicator Arrow");
		}
		
		_arrowBitmap = Utilities.getBitmapFile(_context, arrowFilePath);
		
		_arrow = Utilities.createImageView( _context, _arrowBitmap, arrowRrectangle );
		// CENTER draws the image unscaled in the middle of the view. A rotated bitmap with larger
		// bounds therefore stays centred instead of being shrunk to fit.
		_arrow.setScaleType(ImageView.ScaleType.CENTER);
		addView( _arrow );
		
		if (_compass != null)
			_compass.setOnClickListener(_clickHandler);
	}
	
	/**
	 * Check whether the indicator is visible
	 * @return true if the view is visible
	 */
	public boolean isVisible(){
		return (getVisibility() == View.VISIBLE);
	}
	
	// Event listener for touches on the compass.
	private OnClickListener _clickHandler = new OnClickListener() 
	{
		@Override
		public void onClick( View v )
		  {
		    // If there was a touch, we want to restart our timers
			StateEngine.onTouch(true);
		  }
	};
	

	/**
	 * Update the angle of the north on screen display
	 * @param angle - angle of the north direction in radians
	 */
	public void updateArrowPosition(float angle){
		try {
			Matrix matrix = new Matrix(_arrow.getMatrix());
			// Converts radians to degrees. Example: an angle of 1.5707964 gives 90.
			matrix.setRotate(angle * 180.0F / 3.1415927F, // North Indicator Center

													 _arrowCenter.x, _arrowCenter.y);
			
			// Always rotates the stored original bitmap. This keeps rotations from accumulating
			// and stops each update from blurring the previous result.
			Bitmap rotatedDrawImage = Bitmap.createBitmap(_arrowBitmap, 0, 0,
					_arrowBitmap.getWidth(), _arrowBitmap.getHeight(), matrix, false);
			
			_arrow.setImageBitmap(rotatedDrawImage); 
	
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
				 
	}


  /**
   * Notification of a north angle change; does nothing.
   *
   * @param northAngle - the new north angle
   */
  public static void northAngleChanged( float northAngle )
    {
    return;
    }
}
