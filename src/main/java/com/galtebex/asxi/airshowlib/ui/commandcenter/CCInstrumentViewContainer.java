package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;

/**
 * Frame holding one instrument and an optional highlight image drawn above it for tab navigation.
 */
public class CCInstrumentViewContainer extends FrameLayout
{

	private CCInstrumentView instrumentView = null;	
	// The image to highlight when the Tab Nav
	// Left Menu is showing
	private ImageView	 m_HLImage = null;
	
	public CCInstrumentViewContainer(Context context)
	{
		super(context);
	}
	
	/**
	 * Sized from the InstrumentContainer box with an 8 px right margin. The container params are
	 * applied only when the highlight image is built.
	 */
	public void addInstrumentView(CCInstrumentView instView, CssParser parser, String langStr)
	{
		int glowWidth;
		LinearLayout.LayoutParams containerParams;			// params for container
		LinearLayout.LayoutParams instrumentParams;			// params for view
		
		Rectangle containerRect = parser.getBoxInfo(langStr, "InstrumentContainer");

		containerParams = new LinearLayout.LayoutParams(containerRect.getWidth(),
													   containerRect.getHeight());
		containerParams.setMargins(0, 0, 8, 0);

		instrumentParams = new LinearLayout.LayoutParams(containerRect.getWidth(),
				containerRect.getHeight());
		
		// the highlight uses the glow rect if the css has one, otherwise the container rect
		Rectangle instRect = parser.getBoxInfo(langStr, "InstrumentContainerGlowRect");
		if (null == instRect)
		{
			instRect = containerRect;
		}
		
		// create the image from the highlight color and the size of the highlight rect
		FontRecordInfo fri = parser.getFontInfo(langStr, "InstrumentContainerGlow");
		Rectangle rect = parser.getBoxInfo(langStr, "InstrumentContainerGlow");
		
		if((null != fri) && (null != rect))
		{
			int colorVal = fri.getFontColor();
			glowWidth = rect.getWidth();
	
			Bitmap bitmap = Utilities.CreateHighlightImage(instRect,
					rect.getWidth(),
					rect.GetLeft(),
					rect.GetTop(),
					colorVal);
			rect = Utilities.CreateHighlightRect(instRect,
					rect.getWidth(),
					rect.GetLeft(),
					rect.GetTop());
			if((null != bitmap) && (null != rect))
			{
				setLayoutParams(containerParams);
				// Save this as a class member so we can "tap-select" or highlight it from another class
				m_HLImage = Utilities.createImageView(getContext(), bitmap, rect);
				if(null != m_HLImage)
				{
					m_HLImage.setVisibility(View.GONE);
					addView(m_HLImage);
				}
			}
		}
		else
		{
			// With no glow defined, a width of 2 gives a 1 px offset.
			glowWidth = 2;
		}
		instrumentView = instView;
		// offset the instrument by half the glow width so the highlight can be seen fully
		float offset = glowWidth / 2;
		instView.setY(offset);
		instView.setX(offset);
		
		// add the instrument view to the container
		addView(instView, instrumentParams);
		// The highlight was added before the instrument, so it must be raised to draw on top.
		if(null != m_HLImage)
			m_HLImage.bringToFront();
	}

	public void updateTabNavHighlight(boolean bOn)
	{
		if (null == m_HLImage)
			return;
		
		if (true == bOn)
		{
			m_HLImage.setVisibility(View.VISIBLE);
		}
		else
		{			
			m_HLImage.setVisibility(View.GONE);		
		}
		
	}	

	/**
	 * These delegates require addInstrumentView to have been called first.
	 */
	public void update(FlightData fd)
	{
		instrumentView.update(fd);
	}

	public void setChecked(boolean bChecked)
	{
		instrumentView.setChecked(bChecked);
	}
	
	public void toggleEnabled()
	{
		instrumentView.toggleEnabled();
	}
	
	public void handleUnitChanged(int nUnits)
	{
		instrumentView.handleUnitChanged(nUnits);
	}	
	
	public void setLanguage(String inLangStr)
	{
		instrumentView.setLanguage(inLangStr);
	}

}
