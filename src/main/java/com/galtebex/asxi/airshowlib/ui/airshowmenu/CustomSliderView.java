package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * 
 * Custom slider view used by Airshow Menu's ticker settings screen
 *
 */
public class CustomSliderView extends FrameLayout implements View.OnTouchListener {

	/**
	 * The bar, thumb and highlight children are taken out of the layout on the first draw. From
	 * then on they are painted here from their drawing-cache bitmaps.
	 */
	protected ImageView mThumbImageView;
	protected Bitmap mThumbBitmap;
	protected int mThumbResourceId;

	protected ImageView mSliderBarImageView;
	protected Bitmap mSliderBarBitmap;
	protected int mSliderBarResourceId;
	protected int mSliderLeftPosition;
	protected int mSliderRightPosition;

	/**
	 * Centre of the thumb in this view's x coordinates. Touches, setPercentValue and the initial
	 * target all write it, and onDraw clamps it to the bar.
	 */
	private float mTouchXPosition;

	private OnSliderValueChangedListener mListener;
	/**
	 * Set by setPercentValue so the next draw skips one listener call. This keeps a value set in
	 * code from being reported back as a user change.
	 */
	private boolean mListenerDisableFlag = false;
	protected View.OnTouchListener mDelegateOnTouchListener;

	// Scene (tab nav) highlight
	protected ImageView mThumbTabNavHighlightImageView = null;
	protected Bitmap mThumbTabNavHighlightBitmap = null;
	private Rectangle mThumbTabNavHighlightRect;
	private boolean mShowThumbTabNavHighlight = false;

	protected int mMinValue = 0;
	protected int mMaxValue = 100;
	/**
	 * A value above zero is applied once on the next draw and then reset. Zero or below never
	 * moves the thumb.
	 */
	protected float mTargetValue = 0;

	public interface OnSliderValueChangedListener {
		public void onChanged(float newPercentValue);
	}

	public void loadThumbTabNavHighlightRect() {
		mThumbTabNavHighlightRect = AirshowMenu
				.getParser()
				.getBoxInfo(
						LanguageUtilities.getLanguageTwoLett(),
						"Settings_Ticker_Speed_Slider_TabNav_Highlight");
	}

	public CustomSliderView(Context context) {
		super(context);
		// ViewGroups skip onDraw by default. Without this nothing would show, because the children
		// are removed and drawn by hand.
		setWillNotDraw(false);
		this.setOnTouchListener(this);
		loadThumbTabNavHighlightRect();
	}

	public CustomSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		this.setOnTouchListener(this);
		loadThumbTabNavHighlightRect();
	}

	public CustomSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		this.setOnTouchListener(this);
		loadThumbTabNavHighlightRect();
	}

	public void setOnSliderValueChangedListener(OnSliderValueChangedListener listener) {
		mListener = listener;
	}

	public void setDelegateOnTouchListener(View.OnTouchListener delegate) {
		mDelegateOnTouchListener = delegate;
	}

	public ImageView getThumbImageView() {
		return mThumbImageView;
	}

	public void setResourceIds(int thumbResourceId, int barResourceId) {
		mThumbResourceId = thumbResourceId;
		mSliderBarResourceId = barResourceId;
		// Nulled views make the next onDraw look up the children again and decode the new
		// resources. Once a draw has taken them out of the layout, they go back in their places
		// first, so that lookup finds them.
		if (null != mThumbImageView && null != mSliderBarImageView) {
			addView(mSliderBarImageView, 0);
			addView(mThumbImageView, 1);
		}
		mThumbImageView = null;
		mSliderBarImageView = null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning true keeps the rest of the gesture arriving. The delegate sees each event
		// after the position is stored.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			invalidate();
			mTouchXPosition = motionEvent.getX();
			if (null != mDelegateOnTouchListener)
				mDelegateOnTouchListener.onTouch(view, motionEvent);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			invalidate();
			mTouchXPosition = motionEvent.getX();
			if (null != mDelegateOnTouchListener)
				mDelegateOnTouchListener.onTouch(view, motionEvent);
			return true;
		}
		return false;
	}

	/**
	 * The range is not checked. Equal values make the target position divide by zero, which in
	 * float gives Infinity or NaN rather than an exception.
	 */
	public void setRange(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public void setScaledValue(int newValue) {
		mTargetValue = newValue;
		invalidate();
	}

	public int getScaledValue() {
		// E.g. a range of 0 to 100 at 0.5 gives 50.
		return mMinValue + Math.round((mMaxValue - mMinValue) * getPercentValue());
	}

	public float getPercentValue() {
		// Valid only after the first draw has found the bar. The inverse of setPercentValue: the
		// thumb's centre runs from half a thumb inside the left end (0) to half a thumb inside the
		// right end (1). A bar as wide as the thumb yields Infinity or NaN.
		int thumbWidth = 0;
		if (null != mThumbBitmap)
			thumbWidth = mThumbBitmap.getWidth();
		float travel = mSliderRightPosition - mSliderLeftPosition - thumbWidth;
		return (mTouchXPosition - mSliderLeftPosition - thumbWidth / 2) / travel;
	}

	public void setPercentValue(float newPercentValue) {
		int thumbWidth = 0;
		if (null != mThumbBitmap)
			thumbWidth = mThumbBitmap.getWidth();
		// E.g. left 0, right 200 and thumb 20 at 0.5 give 0 + 0.5 * 180 + 10 = 100. Halving the
		// width uses integer division.
		mTouchXPosition = mSliderLeftPosition + newPercentValue * (mSliderRightPosition - mSliderLeftPosition - thumbWidth) + thumbWidth
				/ 2;
		mListenerDisableFlag = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == mThumbImageView) {
			// Initialize the right thumb image
			mThumbImageView = (ImageView) getChildAt(1);
			removeView(mThumbImageView);

			// A non-positive id keeps whatever image the child view already has.
			if (mThumbResourceId > 0) {
				mThumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), mThumbResourceId);
				mThumbImageView.setImageBitmap(mThumbBitmap);
			}
			mThumbImageView.setDrawingCacheEnabled(true);
			mThumbBitmap = mThumbImageView.getDrawingCache(true);
		}

		// Initialize highlight thumb image
		if (mThumbTabNavHighlightImageView == null) {
			mThumbTabNavHighlightImageView = (ImageView) getChildAt(1);
			removeView(mThumbTabNavHighlightImageView);
			mThumbTabNavHighlightImageView.setDrawingCacheEnabled(true);
			mThumbTabNavHighlightBitmap = mThumbTabNavHighlightImageView.getDrawingCache(true);
		}

		if (null == mSliderBarImageView) {
			// Initialize the slider bar
			mSliderBarImageView = (ImageView) getChildAt(0);
			removeView(mSliderBarImageView);

			if (mSliderBarResourceId > 0) {
				mSliderBarBitmap = BitmapFactory.decodeResource(getContext().getResources(), mSliderBarResourceId);
				mSliderBarImageView.setImageBitmap(mSliderBarBitmap);
			}
			mSliderBarImageView.setDrawingCacheEnabled(true);
			mSliderBarBitmap = mSliderBarImageView.getDrawingCache(true);

			mSliderLeftPosition = mSliderBarImageView.getLeft();
			mSliderRightPosition = mSliderBarImageView.getLeft() + mSliderBarBitmap.getWidth();
		}
		// Set initial position of slider
		if (mTargetValue > 0) {
			int thumbWidth = (null != mThumbBitmap) ? mThumbBitmap.getWidth() : 0;
			float travel = mSliderRightPosition - mSliderLeftPosition - thumbWidth;
			// Placed as setPercentValue places it. E.g. range 0 to 100, target 25, bar left 10,
			// width 200 and thumb 20 give 10 + 0.25 * 180 + 10 = 65.
			mTouchXPosition = mSliderLeftPosition + ((mTargetValue - mMinValue) / (mMaxValue - mMinValue)) * travel + thumbWidth / 2;
			mTargetValue = 0;
		}

		if (null != mThumbBitmap) {
			// Keeps the whole thumb on the bar: the centre stays at least half a thumb width
			// inside either end.
			if (mTouchXPosition < mSliderLeftPosition + mThumbBitmap.getWidth() / 2) {
				mTouchXPosition = mSliderLeftPosition + mThumbBitmap.getWidth() / 2;
			} else if (mTouchXPosition > mSliderRightPosition - mThumbBitmap.getWidth() / 2) {
				mTouchXPosition = mSliderRightPosition - mThumbBitmap.getWidth() / 2;
			}
		}

		// Runs on every draw, not only after touches, so a plain invalidate also reports the
		// value. It comes after the clamp, so it reports a value from 0 to 1 (within a pixel).
		if (null != mListener) {
			if (mListenerDisableFlag) {
				mListenerDisableFlag = false;
			} else
				mListener.onChanged(getPercentValue());
		}

		if (null != mSliderBarBitmap) {
			canvas.drawBitmap(mSliderBarBitmap, mSliderLeftPosition, mSliderBarImageView.getTop(), null);
		}

		if (null != mThumbBitmap) {
			canvas.drawBitmap(mThumbBitmap, mTouchXPosition - mThumbBitmap.getWidth() / 2, mThumbImageView.getTop(), null);
		}

		// Slider thumb only highlight via scene navigation
		if (mShowThumbTabNavHighlight && mThumbTabNavHighlightBitmap != null) {
			canvas.drawBitmap(mThumbTabNavHighlightBitmap, mTouchXPosition - mThumbTabNavHighlightBitmap.getWidth() / 2
					+ mThumbTabNavHighlightRect.GetLeft(), mThumbTabNavHighlightImageView.getTop() + mThumbTabNavHighlightRect.GetTop(),
					null);

		}
	}

	public void showThumbTabNavHighlight(boolean showResult) {
		mShowThumbTabNavHighlight = showResult;
		invalidate();
	}
}
