/*
 * Tab image placed at a fixed rectangle in a RelativeLayout parent, swapping between two preloaded
 * background images when it is selected or not.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.ui.Rectangle;

public class TabButton extends ImageView {

	private Context mContext;
	
	private BitmapDrawable mbdDefault = null;
	private BitmapDrawable mbdSelected = null;

	/**
	 * Both drawables are loaded once here; the rectangle's x and y become left and top margins
	 * from the parent's top-left corner.
	 */
	public TabButton(Context aContext, Rectangle aRectangle, String aDefaultImagePath, String aSelectedImagePath) {

		super(aContext);
		
		mContext = aContext;
		mbdDefault = Util.getBitmapDrawableFile(mContext, aDefaultImagePath);
		mbdSelected = Util.getBitmapDrawableFile(mContext, aSelectedImagePath);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(aRectangle.getWidth(), aRectangle.getHeight());
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lParams.topMargin = aRectangle.getY();
        lParams.leftMargin = aRectangle.getX();
        this.setLayoutParams(lParams);
        
        this.setPadding(0, 0, 0, 0);
	}

	/**
	 * No background is shown until this is first called; the deprecated setter is why the warning
	 * is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public void SetSelected(boolean aSelected) {
		if (aSelected) {
			setBackgroundDrawable(mbdSelected);
		} else {
			setBackgroundDrawable(mbdDefault);
		}
	}
}
