/*
 * A RelativeLayout that reports each size change, with its view id and its new and old width and
 * height, to a single optional resize listener. performClick only defers to the parent.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DynamicRelativeLayout extends RelativeLayout
{
	private DynamicOnResizeListener _orl = null;
	
	public DynamicRelativeLayout(Context context) 
	{
		super(context);
	}

	public DynamicRelativeLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public DynamicRelativeLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void SetOnResizeListener(DynamicOnResizeListener orl)
	{
		_orl = orl;
	}
	
	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
    
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{ 
		// The base class runs first, so the view's own size handling is done before the listener
		// is told.
		super.onSizeChanged(w, h, oldw, oldh); 
	    if (_orl != null)
	    {
	    	_orl.OnResize(this.getId(), w, h, oldw, oldh);
	    }
	} 

}
