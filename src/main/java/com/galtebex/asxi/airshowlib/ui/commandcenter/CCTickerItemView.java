/*
 * Shows one ticker entry as label, value and unit text over an optional background image. Assets
 * come from the portrait or the command center resource path, chosen by the constructor flag.
 * Content arrives as a semicolon-delimited string in setDelimitedText, which rewrites only the
 * text views whose content differs and hides all three when the string is unusable. Label and
 * value sit at CSS box offsets measured from the left, or from the right for right-to-left
 * languages, with the unit baseline-aligned beside the value.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.TopLeftCropImageView;

public class CCTickerItemView extends RelativeLayout
{
	private String langStr;
	private TextView label = null;
	private TextView value = null;
	private TextView unit = null;
	private boolean isRightToLeft;
	private TopLeftCropImageView background;
	private boolean isPortraitView;

	/**
	 * CSS boxes kept for addTextViews, which repositions label and value from their offsets
	 * whenever the text direction changes.
	 */
	Rectangle labelBox;
	Rectangle valueBox;

	
	public CCTickerItemView(Context context, CssParser parser, boolean portraitView)
	{
		super(context);

		isPortraitView = portraitView;
		setPadding(0, 0, 0, 0);

		if (null != parser)
		{
			createViews(context, parser);
		}
	}

	private void createViews(Context context, CssParser parser)
	{
		langStr = LanguageUtilities.getLanguageTwoLett();

		String path;
		if (isPortraitView)
		{
			path = PortraitScreenLayout.getPortraitScreenResourcePath();
		}
		else
		{
			path = CommandCenterLayout.getCommandCenterResourcePath();
		}
		// The background file name depends on the view mode as well as the path; a missing image
		// leaves the ticker without a background.
		String bgUri = NativeInterface.getResource(path + (isPortraitView ? "command-center-rotating-information-bg.png" : "ticker_background.png"), true);
		Bitmap b = ImageCache.getBitmap(bgUri);
		if (null != b)
		{
			background = new TopLeftCropImageView(context);
			background.setImageBitmap(b);
			
			android.widget.RelativeLayout.LayoutParams backgroundParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        backgroundParams.addRule(ALIGN_PARENT_TOP);
	        backgroundParams.addRule(ALIGN_PARENT_LEFT);
			
			addView(background, backgroundParams);
		}

		// labelBox and valueBox are assigned inside these calls; addTextViews needs both to be
		// non-null.
		label = Utilities.createTextView(context, "", parser.getFontInfo(langStr, "TickerLabel"), labelBox = parser.getBoxInfo(langStr, "TickerLabel"));
		value = Utilities.createTextView(context, "", parser.getFontInfo(langStr, "TickerValue"), valueBox = parser.getBoxInfo(langStr, "TickerValue"));
		unit = Utilities.createTextView(context, "", parser.getFontInfo(langStr, "TickerUnit"));

		// Ids must be set before addTextViews, whose LEFT_OF, RIGHT_OF and ALIGN_BASELINE rules
		// refer to the value view by id.
		label.setId(201);
		value.setId(202);
		unit.setId(203);

		isRightToLeft = LanguageUtilities.isRightToLeft();
		addTextViews();
		
		clear();
	}

	public void setRightToLeft(boolean newRTL)
	{
		// only do something if it is the value of the saved field is changing
		if(isRightToLeft == newRTL)
		{
			return;
		}
		isRightToLeft = newRTL;
		
		// remove the text items
		removeView(label);
		// Only the three text views are removed; the background stays as the first child and so
		// remains behind them.
		removeView(unit);
		removeView(value);
		addTextViews();
	}
	
	private void addTextViews()
	{
		if(isRightToLeft)
		{
			// The box's left offset becomes the right margin to mirror the layout: a box 20 pixels
			// from the left edge places the value 20 pixels from the right edge.
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.addRule(ALIGN_PARENT_TOP);
			lp.setMargins(0, valueBox.GetTop(), valueBox.GetLeft(), 0);
			value.setPadding(2, 0, 0, 0);
			addView(value, lp);
		
			lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The unit sits left of the value on its baseline, so it follows the number in
			// right-to-left reading.
			lp.addRule(LEFT_OF, value.getId());
			lp.addRule(ALIGN_BASELINE, value.getId());
			addView(unit, lp);
		
			lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.addRule(ALIGN_PARENT_TOP);
			lp.setMargins(0, labelBox.GetTop(), labelBox.GetLeft(), 0);
			addView(label, lp);			
		}
		else
		{
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.addRule(ALIGN_PARENT_TOP);
			lp.setMargins(labelBox.GetLeft(), labelBox.GetTop(), 0, 0);
			addView(label, lp);

			lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.addRule(ALIGN_PARENT_TOP);
			lp.setMargins(valueBox.GetLeft(), valueBox.GetTop(), 0, 0);
			value.setPadding(0, 0, 2, 0);
			addView(value, lp);
		
			lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The unit follows the value to its right, so its position moves with the width of the
			// number.
			lp.addRule(RIGHT_OF, value.getId());
			lp.addRule(ALIGN_BASELINE, value.getId());
			addView(unit, lp);
		}
	}
	
	/**
	 * Each view is touched only when its visibility differs from the target; hidden views use GONE
	 * and take no space.
	 */
	private void setValid(boolean b)
	{
		int v = b ? VISIBLE : GONE;

		if (label.getVisibility() != v)
		{
			label.setVisibility(v);
		}
		if (value.getVisibility() != v)
		{
			value.setVisibility(v);
		}
		if (unit.getVisibility() != v)
		{
			unit.setVisibility(v);
		}
	}

	/**
	 * Expected format is label;value;unit;format, where only the first two fields are required.
	 * Example: "Altitude;35000;ft" shows all three texts with the default format. A null string,
	 * or one with fewer than two fields, hides the item.
	 */
	public void setDelimitedText(String paramString)
	{
		if (null == paramString)
		{
			setValid(false);
			return;
		}

		String[] parts = paramString.split(";");
		if (parts.length < 2)
		{
			setValid(false);
			return;
		}
		
		// The label is written before the value check, so "Altitude;;ft" sets the label but then
		// hides everything because the value field is empty. String.split drops trailing empty
		// fields, so "Altitude;" yields one field and is rejected above.
		if (false == label.getText().equals(parts[0]))
		{
			label.setText(parts[0]);
		}

		if (parts[1].isEmpty())
		{
			setValid(false);
			return;
		}

		// Format defaults to none
		int format = AirshowEnum.InfoValueFormat.InfoValueFormat_None.getValue();
		// A fourth field overrides the format and must parse as an integer; otherwise parseInt
		// throws NumberFormatException.
		if (parts.length > 3)
		{
			format = Integer.parseInt(parts[3]);
		}
		String formattedValue = StringUtilities.reFormatNumber(parts[1], format);
		if (false == value.getText().equals(formattedValue))
		{
			value.setText(formattedValue);
		}

		// Without a unit field the unit text is cleared so a previous unit does not linger.
		if (parts.length > 2)
		{
			if (false == unit.getText().equals(parts[2]))
			{
				unit.setText(parts[2]);
			}
		}
		else
		{
			unit.setText("");
		}

		// Reached only with a non-empty value, and makes all three views visible again.
		setValid(true);
	}

	/**
	 * Empties the text but leaves visibility unchanged.
	 */
	public void clear()
	{
		label.setText("");
		value.setText("");
		unit.setText("");
	}
}
