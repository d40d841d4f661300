/*
 * Image view that places itself on every layout pass at a fixed size and offset from another view,
 * expressed as margins inside a parent view. setParentView, setRelativeView and setRectangle must
 * all be called before the first layout.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtebex.asxi.airshowlib.ui.Rectangle;

public class RelativeLocationImageView extends ImageView {

	View mParentView;
	View mRelativeView;
	Rectangle mRect = new Rectangle();

	public RelativeLocationImageView(Context aContext) {
		super(aContext);
		setWillNotDraw(false);
	}
	public RelativeLocationImageView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setWillNotDraw(false);
	}
	public RelativeLocationImageView(Context aContext, AttributeSet aAttrs, int aDefaultStyle) {
		super(aContext, aAttrs, aDefaultStyle);
		setWillNotDraw(false);
	}
	
	public void setParentView(View view) {
		mParentView = view;
	}

	public void setRelativeView(View view) {
		mRelativeView = view;
	}

	/**
	 * Copies the four values, so later changes to aRect have no effect.
	 */
	public void setRectangle(Rectangle aRect) {
		mRect.setX(aRect.getX());
		mRect.setY(aRect.getY());
		mRect.setWidth(aRect.getWidth());
		mRect.setHeight(aRect.getHeight());
	}
	    
	/**
	 * Each margin is the relative view's screen position minus the parent's, plus the rectangle
	 * offset. A parent at (100, 50), a relative view at (300, 80) and a rect at (10, 5) give
	 * margins (210, 35). The layout params must be MarginLayoutParams.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int[] parentLoc = new int[2];
		int[] viewLoc = new int[2];
		
		mParentView.getLocationOnScreen(parentLoc);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
		params.width = mRect.getWidth();
		params.height = mRect.getHeight();

		mRelativeView.getLocationOnScreen(viewLoc);

		params.setMargins(
				viewLoc[0] - parentLoc[0] + mRect.getX(), 
				viewLoc[1] - parentLoc[1] + mRect.getY(), 
				0, 0);
		this.setLayoutParams(params);
	}
}
