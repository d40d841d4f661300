/*
 * Base for command center instruments: a transparent layout holding a label, a centred
 * value-and-unit pair and a toggle image whose visibility marks the instrument as checked. The
 * constructor installs a tap detector before building the views from CSS boxes under the current
 * two-letter language. A single tap calls setEnabled with the opposite of the toggle image's
 * current visibility. setEnabled, update and handleUnitChanged are empty here and take effect only
 * when a subclass overrides them. The order of value and unit inside their container flips for
 * right-to-left languages.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

public class CCInstrumentView extends RelativeLayout
{
	/**
	 * Language key for every CSS lookup; set in createViews and read by subclasses during their
	 * own view creation.
	 */
	protected String langStr;
	protected TextView label = null;
	/**
	 * Visible means checked; stays null when the toggle graphic could not be loaded, which turns
	 * setChecked, toggleEnabled and taps into no-ops.
	 */
	private ImageView toggleButton = null;
	protected RelativeLayout unitValueLayout = null;
	/**
	 * Holds value and unit side by side; its child order encodes the reading direction.
	 */
	protected LinearLayout unitValueContainer = null;
	protected TextView value = null;
	protected TextView unit = null;
	private Rectangle checkboxHitArea = null;
	private GestureDetector gestureDetector = null;
	protected boolean isRightToLeft;
	private ImageView mTabNavHLImage = null;
	float m_fNeedleAngle;
	
	public CCInstrumentView(Context context, CssParser parser)
	{
		super(context);

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);

		// add tap processing for toggling
		setupGestureListener();
		
		m_fNeedleAngle = 0f;	// initialize this rotation angle variable

		// The gesture detector already exists at this point, so onTouchEvent never sees it null.
		if (null != parser)
		{
			createViews(context, parser);
		}
	}

	/**
	 * Only stores the key; views already built keep the fonts and boxes of the language used at
	 * construction.
	 */
	public void setLanguage(String inLangStr)
	{
		this.langStr = inLangStr;
	}

	/**
	 * The InstrumentValue box positions and sizes the container for value and unit rather than
	 * either text view, and the value and unit fonts come from separate CSS entries.
	 */
	private void createViews(Context context, CssParser parser)
	{
		// css lookups use the two letter language abbreviation
		langStr = LanguageUtilities.getLanguageTwoLett();
		
		// create all the layout views
		FontRecordInfo fri = parser.getFontInfo(langStr, "InstrumentLabel");
		Rectangle rect = parser.getBoxInfo(langStr, "InstrumentLabel");
		label = Utilities.createTextView(context, "", fri, rect);
		addView(label);

		// create all the layout views
		fri = parser.getFontInfo(langStr, "InstrumentValue");
		rect = parser.getBoxInfo(langStr, "InstrumentValue");
		value = Utilities.createTextView(context, "", fri);
		unit = Utilities.createTextView(context, "", parser.getFontInfo(langStr, "InstrumentUnit"));

		// position the value/unit layout at the value box
		unitValueLayout = new RelativeLayout(context);
		// Width comes from the value box and height wraps the text; the value box must exist in
		// the CSS or this dereference fails.
		android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(rect.getWidth(), LayoutParams.WRAP_CONTENT);
		lp2.addRule(ALIGN_PARENT_TOP);
		lp2.addRule(ALIGN_PARENT_LEFT);
		lp2.topMargin = rect.GetTop();
		lp2.leftMargin = rect.GetLeft();
		addView(unitValueLayout, lp2);

		unitValueContainer = new LinearLayout(context);
		android.widget.RelativeLayout.LayoutParams containerParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centred horizontally inside the box-width layout so the pair stays centred whatever the
		// text length.
		containerParams.addRule(CENTER_HORIZONTAL);
		unitValueLayout.addView(unitValueContainer, containerParams);
		unitValueContainer.setGravity(Gravity.CENTER);
		
		// create the toggle button
		String path = CommandCenterLayout.getCommandCenterResourcePath();
		String uri = NativeInterface.getResource(path + "instrument_toggle.png", true);
		Bitmap b = ImageCache.getBitmap(uri);
		// Without the graphic no toggle is created and the instrument cannot show a checked state.
		if (null != b)
		{
			toggleButton = new ImageView(context);
			toggleButton.setImageBitmap(b);
			
			toggleButton.setAdjustViewBounds(true);

        	toggleButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        	rect = parser.getBoxInfo(langStr, "InstrumentCheckbox");
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(rect.getWidth(), rect.getHeight());
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.topMargin = rect.GetTop();
			lp.leftMargin = rect.GetLeft();
			addView(toggleButton, lp);
		}
		// save the checkbox area for easy hit detection
		checkboxHitArea = new Rectangle(parser.getBoxInfo(langStr, "InstrumentCheckbox"));
		// The hit area is built from the checkbox box whether or not the toggle image exists, then
		// enlarged with Grow(5, 5).
		checkboxHitArea.Grow(5, 5);
		
		// set Ids for all layouts
		label.setId(701);
		value.setId(702);
		unit.setId(703);

		// if the language is right to left (i.e. Arabic) then the unit is added before the value
		isRightToLeft = LanguageUtilities.isRightToLeft();
		addTextViews();

		// Starts with all three texts empty until a subclass supplies values.
		clear();
	}
	
	public void setChecked(boolean checked)
	{
		if (null == toggleButton)
		{
			return;
		}
		if (checked)
		{
			toggleButton.setVisibility(View.VISIBLE);
		}
		else
		{
			toggleButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests the opposite of the current checked state; the toggle image itself changes only
	 * when setChecked is called.
	 */
	public void toggleEnabled()
	{
		if (null == toggleButton)
		{
			return;
		}
		boolean bEnabled = (toggleButton.getVisibility() != View.VISIBLE);
		setEnabled(bEnabled);
	}
	
	@Override
	public void setEnabled(boolean bEnabled)
	{
	}

	/**
	 * Rebuilds the value and unit order only on an actual direction change.
	 */
	public void setRightToLeft(boolean newRTL)
	{
		// only do something if it is the value of the saved field is changing
		if(isRightToLeft == newRTL)
		{
			return;
		}
		isRightToLeft = newRTL;
		
		// remove the two text items
		unitValueContainer.removeAllViews();
		addTextViews();
	}
	
	/**
	 * Precondition: unitValueContainer must be empty, as after creation or removeAllViews, since
	 * adding a view that already has a parent throws. The 2-pixel right padding goes on whichever
	 * view comes first, keeping a gap between number and unit in both orders.
	 */
	private void addTextViews()
	{
		android.widget.LinearLayout.LayoutParams llp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(isRightToLeft)
		{
			unit.setPadding(0, 0, 2, 0);
			unitValueContainer.addView(unit, llp);

			value.setPadding(0, 0, 0, 0);
			unitValueContainer.addView(value, llp);
		}
		else
		{
			value.setPadding(0, 0, 2, 0);
			unitValueContainer.addView(value, llp);

			unit.setPadding(0, 0, 0, 0);
			unitValueContainer.addView(unit, llp);
		}
	}
	
	public void clear()
	{
		label.setText("");
		value.setText("");
		unit.setText("");
	}

	public void update(FlightData fd)
	{
	}

	public void handleUnitChanged(int nUnits)
	{
	}
	
	private void setupGestureListener() 
	{
		GestureDetector.OnGestureListener gestureListener;
		gestureListener = new GestureDetector.SimpleOnGestureListener()
		{
			
			// Returning true on the down event keeps the rest of the touch sequence coming to this
			// view; without it onSingleTapUp would never fire.
			@Override
			public boolean onDown(MotionEvent e)
			{
				// If the down event was detected, then simply return true like we handled it successfully.
				return true;
			}
			
		    @Override
		    public boolean onSingleTapUp(MotionEvent e)
		    {	
		    	if (null == toggleButton)
		    	{
		    		return true;
		    	}
		    	// Same inversion as toggleEnabled: a hidden toggle image requests enabling and a
		    	// visible one requests disabling.
		    	setEnabled(toggleButton.getVisibility() != View.VISIBLE);
		    	return true;
		    }
		};
		gestureDetector = new GestureDetector(getContext(), gestureListener);		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The detector's result becomes the view's result, so the down event is consumed through
		// onDown.
		return gestureDetector.onTouchEvent(ev);
	}

	public void updateTabNavHighlight(boolean bOn) 
	{
		if (null == mTabNavHLImage)
		{
			return;
		}
		if (true == bOn)
		{
			mTabNavHLImage.setVisibility(View.VISIBLE);
		}
		else
		{
			mTabNavHLImage.setVisibility(View.GONE);		
		}
		
	}
}
