package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;

/**
 * The menu's view helpers. The bitmap loaders (getBitmapFile, getBitmapDrawableFile) are those of
 * ui.Utilities, reached through this name; only the box-first view builders the menu uses are
 * added here.
 */
public class Util extends Utilities {

	/**
	 * An image view in the box. With disableSdk19BitmapExpansion the image is only ever scaled down
	 * to fit, never expanded to the box.
	 */
	public static ImageView createImageView(Context context, Rectangle box, String filePath, boolean disableSdk19BitmapExpansion) {
		ImageView imageView = createImageView(context, filePath, box);
		if (disableSdk19BitmapExpansion) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return imageView;
	}

	/**
	 * An empty text view in the box, styled by the font, with the given gravity.
	 */
	public static TextView createTextView(Context context, Rectangle box, FontRecordInfo font, int gravity) {
		TextView textView = createTextView(context, "", font, box);
		textView.setGravity(gravity);
		return textView;
	}

	/**
	 * The frame that holds the menu's tab content. The content box is in the same coordinates as
	 * the menu box, and the frame sits inside the menu, so it is placed relative to the menu's
	 * top-left corner.
	 */
	public static FrameLayout createFrameLayout(Context context, Rectangle content, Rectangle menu) {
		FrameLayout frameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight());
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.leftMargin = content.GetLeft() - menu.GetLeft();
		lParams.topMargin = content.GetTop() - menu.GetTop();
		frameLayout.setLayoutParams(lParams);
		return frameLayout;
	}
}
