package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that scales its image to cover the whole view, keeping the aspect ratio, and
 * crops what overhangs on the right and bottom, so the image's top-left corner stays in place.
 */
public class TopLeftCropImageView extends ImageView {

	public TopLeftCropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float scale = Math.max((float) (r - l) / drawable.getIntrinsicWidth(), (float) (b - t) / drawable.getIntrinsicHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}
}
