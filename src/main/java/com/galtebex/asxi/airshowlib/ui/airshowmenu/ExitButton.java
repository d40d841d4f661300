/*
 * Builds an exit button as an ImageView whose size and position come from a Rectangle, and hooks
 * it into both touch and key navigation. A click, or an Enter key from the tab-nav manager, goes
 * to onButtonPress. That method ignores the press in the Video scene; otherwise it hides the
 * tab-nav highlight, tells StateEngine a touch happened, and calls MainApp.ExitApp. Only the
 * Rectangle constructor sets the click listener, loads the bitmaps and registers with
 * TabNavManager. The two attribute constructors do none of that.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * 
 * UI to represent a new UI closing button.
 *
 */
public class ExitButton extends ImageView implements TabNavHandler {
	private static final String TAG = "ExitButton";
	/**
	 * Both bitmaps are loaded only by the Rectangle constructor; activate swaps between them as
	 * focus comes and goes.
	 */
	private Bitmap mDefaultImg = null;
	private Bitmap mHighlightImg = null;
	/**
	 * Entry rectangle for tab navigation; it stays null when either attribute constructor builds
	 * the button.
	 */
	private Rectangle mButtonRect = null;

	public ExitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExitButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor to setup the new close button UI
	 * 
	 * @param context
	 *            - the Android context
	 * @param sourceRect
	 *            - rectangle location
	 */
	public ExitButton(Context context, Rectangle sourceRect) {
		super(context);

		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonPress();
			}
		});

		// Store rectangle
		mButtonRect = sourceRect;
		// Layout button size from the rectangle
		RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(sourceRect.getWidth(), sourceRect.getHeight());
		// The margins put the top-left corner at the rectangle's x and y; they take effect only
		// under a RelativeLayout parent.
		exitParams.topMargin = sourceRect.getY();
		exitParams.leftMargin = sourceRect.getX();

		// Load exit bmps
		mDefaultImg = Util.getBitmapFile(context, AirshowMenu.buildResourcePath("btn_close_default.png"));
		mHighlightImg = Util.getBitmapFile(context, AirshowMenu.buildResourcePath("btn_close_focus.png"));

		// Apply settings
		this.setLayoutParams(exitParams);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		this.setImageBitmap(mDefaultImg);
		this.setVisibility(View.VISIBLE);

		// Registration happens last, once the rectangle and both bitmaps are in place.
		TabNavManager.addHandler(this);
	}

	private void onButtonPress() {
		// Don't allow exiting from Video Scene
		if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.Video) {
			return;
		}

		TabNavManager.hideTabNavHighlight();
		StateEngine.onTouch(true);
		Log.d(TAG, "ExitButton - EXIT APP REQUESTED");

		MainApp.ExitApp();
	}

	@Override
	public StateChangeListener.TabNavType getType() {
		return StateChangeListener.TabNavType.ExitButton;
	}

	@Override
	public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean isDown) {
		StateChangeListener.TabNavType result = getType();

		// To process press/move, we use:
		// MPU: Button down
		// Other hardware: Button up

		boolean process = false;
		// Only one key edge is acted on. On MPU, Enter down exits and Enter up returns ExitButton
		// untouched; other hardware does the reverse.
		if (HardwareCapabilities.isMPU()) {
			process = isDown;
		} else {
			process = !isDown;
		}

		if (process) {
			if (function == KeyMap.Function.Enter) {
				onButtonPress();
			} else {
				// Any key other than Enter on the acted-on edge returns Auto. The ignored edge
				// always returns ExitButton.
				result = StateChangeListener.TabNavType.Auto;
			}
		}

		return result;
	}

	@Override
	public void activate(boolean active, KeyMap.Function function, Point cursor) {
		this.setImageBitmap((active) ? mHighlightImg : mDefaultImg);
	}

	@Override
	public Rectangle getEntryRectangle() {
		return mButtonRect;
	}

	@Override
	public Point getExitPoint() {
		// The exit point is the centre of the entry rectangle.
		return getEntryRectangle().Center();
	}
}
