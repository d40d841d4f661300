package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.Flip3dAnimation;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.TopLeftCropImageView;

/**
 * The ticker is flipped from one group to the other. The group that is not being flipped
 * always contains the currently visible info items.
 *
 */
public class CCTickerLayout extends RelativeLayout {
	private static final String TAG = "CCTickerLayout";
	private static final int NUM_TICKER_GROUPS = 2;
	private static final int FADE_DURATION = 750;
	private static final int FLIP_DURATION = 750;
	private static final int FAST_FLIP_DURATION = 350;

	/**
	 *  The views that make up the ticker. 2D array. Both groups (rows) contain _numTickerViews
	 *
	 * 	We flip from one group to the other while the other group is hidden.
	 */
	private CCTickerItemView tickerViews[][];

	// Animations used when flipping the ticker
	public Flip3dAnimation flipOut = null;
	public Flip3dAnimation flipIn = null;

	// True if the ticker should be animated, false if no animation should occur when updating
	private boolean animationEnabled = true;

	// A flag that is set if the ticker can be animated, and cleared if it should be
	// suppressed. When animations are suppressed, the text is updated without any
	// animation (fade or flip). This flag is cleared when all info items fit on screen.
	private boolean animateTicker = true;

	// Handler used to register updating the ticker
	private Handler tickerUpdateHandler;

	// Ticker update frequency in milliseconds
	private int _tickerUpdateInterval = 5750;

	// True if the ticker update timer is running
	private boolean enabled = false;

	// True if the ticker is in interactive mode (otherwise, in non-interactive mode).
	private boolean _isInteractive = true;

	// True if the ticker is paused or not
	private boolean _isPaused = false;

	// The configured ticker item ids
	private int[] tickerItemIds;

	// The index of the next item(s) that should be written to screen. Updated whenever the
	// ticker advances to the next frame.
	private int nextOnScreenIdx;

	// A flag indicating if we show the default command center configured units or the alternates.
	private boolean showDefaultTickerUnits = true;

	// True while an animation is in progress
	private boolean animating;

	// The current index of the flipped-to-front group of tickerViews, either 0 or 1
	private int currentGroupIdx;

	// The currently active gesture detector
	private GestureDetector gestureDetector;

	// True if this ticker is the portrait screen view
	private boolean _portraitView = false;

	// The number of rows in this ticker view
	private int _numTickerRows = 3;

	// The number of ticker item views in this ticker
	private int _numTickerViews = 3;

	// The height of a single ticker row view
	private int tickerViewHeight = 30;

	// The amount and direction to scroll (portrait view on phones)
	private int _scrollDirection = 0;

	// If this is the portrait version, then advance ticker entries by one at a time vs. one screen at a time
	private boolean _singleItemAdvance = false;


	public CCTickerLayout(Context context, CssParser cssParser,  int numTickerRows, int numTickerViews, boolean portraitView) {
		super(context);

		// Set interactive mode
		_isInteractive = MainApp.getInitCfg().isInteractiveEnabled();
		_numTickerRows = numTickerRows;
		// Each group holds rows × views per row item views, e.g. 3 rows of 2 give 6 views per
		// group.
		_numTickerViews = numTickerRows * numTickerViews;
		_portraitView = portraitView;
		String language = LanguageUtilities.getLanguageTwoLett();

		// Portrait phones advance one item per tick instead of a whole frame. Dragging the frame
		// changes this flag later.
		if (_portraitView && HardwareCapabilities.isPhone(getContext())) {
			_singleItemAdvance = true;
		}

		// Make the entire layout and all child views transparent
		this.setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		// Children are not clipped to this layout, so rotated flip views and the moved frame can
		// draw outside its bounds.
		setClipToPadding(false);
		setClipChildren(false);

		setupGestureListener();

		// Both groups use the same panel boxes, so view i of group 0 and view i of group 1 sit at
		// the same position. The group index is switched with ^ 1, which only works with exactly
		// two groups.
		tickerViews = new CCTickerItemView[NUM_TICKER_GROUPS][_numTickerViews];

		int tickerTopMargin = 0;
		for (int tickerGrpNum = 0; tickerGrpNum < NUM_TICKER_GROUPS; tickerGrpNum++) {

			int viewIdx = 0;
			for (int viewNum=0; viewNum < _numTickerViews; viewNum++) {

				viewIdx = viewNum + 1;

				tickerViews[tickerGrpNum][viewNum] = new CCTickerItemView(context, cssParser, portraitView);

				// Panel box names start at 1 (TickerPanel1, TickerPanel2, ...), while view indices
				// start at 0.
				Rectangle dimsAndPos = cssParser.getBoxInfo(language, "TickerPanel" + Integer.toString(viewIdx), MainInitializer.getDisplayMetricsString());
				RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(dimsAndPos.getWidth(), dimsAndPos.getHeight());
				// The first nonzero panel top is kept and later used to place the portrait
				// background.
				if (tickerTopMargin == 0) {
					tickerTopMargin = dimsAndPos.GetTop();
				}
				vp.topMargin = dimsAndPos.GetTop();
				vp.leftMargin = dimsAndPos.GetLeft();
				addView(tickerViews[tickerGrpNum][viewNum], vp);
			}
		}

		// The row height is taken from the first view. It is the scroll threshold and the unit for
		// the frame's movement limits.
		tickerViewHeight = tickerViews[0][0].getLayoutParams().height;

		if (_portraitView) {
			String imageResourcePath = PortraitScreenLayout.getPortraitScreenResourcePath() + "portrait-ticker-background.png";
			Bitmap bitmap = ImageCache.getBitmap(NativeInterface.getResource(imageResourcePath, true));
			if (bitmap != null) {
				ImageView backgroundView = new TopLeftCropImageView(context);
				backgroundView.setImageBitmap(bitmap);
				// The background spans all rows, e.g. 3 rows of 30 px give a height of 90.
				RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  (tickerViewHeight * numTickerRows));
				vp.topMargin = tickerTopMargin;
				vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				addView(backgroundView, vp);
			}
		}

		// The front ticker group (currently visible) in a zero based array index is group 0. Set
		// all views in this group to front
		for (int tickerGrpNum = NUM_TICKER_GROUPS-1; tickerGrpNum>=0; tickerGrpNum--) {
			for (int viewNum=_numTickerViews-1; viewNum>=0; viewNum--) {
				tickerViews[tickerGrpNum][viewNum].bringToFront();
				if (tickerGrpNum != 0) {
					// Set ticker group hidden
					tickerViews[tickerGrpNum][viewNum].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * This shows the first frame at once in default units, with no animation, and leaves the timer
	 * stopped.
	 */
	public void init() {
		// Get the ticker items, then update everything immediately.
		tickerItemIds = NativeInterface.getTickerItems(AirshowEnum.TickerItemsType.TickerItems_CC.getValue());

		// Reset next info item to begin with first item. We assume no scrolling
		nextOnScreenIdx = 0;

		if (tickerItemIds == null)
			Log.d(TAG, "Error getting ticker item list");
		else
			Log.i(TAG, "Obtained " + tickerItemIds.length + " info item IDs from configuration");

		// Initial update
		update(true, false, false);
	}

	/**
	 * This refreshes the visible group in place, keeping the current frame. It does nothing while
	 * a flip or fade is running.
	 */
	public void updateFlightData() {
		if (animating)
			return;

		String[] newInfoItems = getNewItems(showDefaultTickerUnits, false, true);
		if (newInfoItems == null)
			return;

		for (int i = 0; i < _numTickerViews; i++) {
			CCTickerItemView tickerItem = tickerViews[currentGroupIdx][i];
			if (i < newInfoItems.length)
				tickerItem.setDelimitedText(newInfoItems[i]);
			else
				tickerItem.setDelimitedText(null);
		}
	}

	/**
	 * In non-interactive mode the units toggle on every tick, and the frame only moves when
	 * switching to alternate units. Each new frame flips in with alternate units, and the next
	 * tick fades the same frame to default units.
	 */
	private void advance(boolean down, boolean fast) {
		// This has the effect of reversing units in non-interactive mode with each ticker update cycle
		if (!_isInteractive) {
			showDefaultTickerUnits = !showDefaultTickerUnits;
			update(showDefaultTickerUnits, !showDefaultTickerUnits, animationEnabled, down, fast);
		} else
			update(showDefaultTickerUnits, true, animationEnabled, down, fast);
	}

	/*
	 * Returns the strings for the items in the frame
	 */
	private String[] getNewItems(boolean defaultUnits, boolean nextFrame, boolean down) {
		// An array of all info item values and flags, read from the configuration
		String[] infoItems;

		// Collect updated ticker info, alternating between default command center units and opposite units
		if (!_isInteractive) {
			if (defaultUnits)
				infoItems = NativeInterface.getInfoItemsDef(tickerItemIds);
			else
				infoItems = NativeInterface.getInfoItemsAlt(tickerItemIds);
		} else
			infoItems = NativeInterface.getInfoItemsState(tickerItemIds);

		// A null or empty list makes callers leave the views unchanged.
		if (infoItems == null || infoItems.length == 0)
			return null;

		// Set whether ticker needs animation (if total number of items is greater than what's actually showing)
		animateTicker = (infoItems.length > _numTickerViews);

		String[] result = new String[_numTickerViews];

		class InfoItemIterator {
			public boolean down;

			private boolean firstPass = true;
			private boolean done = false;
			int startIdx;
			private int currentIdx;
			private final String[] items;

			public InfoItemIterator(String[] items, int currentIdx, boolean down) {
				this.items = items;
				this.down = down;
				reset(currentIdx);
			}

			/**
			 * The first call yields the start index itself. Later calls step one way and stop on
			 * returning to the start, so each index is visited at most once per pass.
			 */
			private boolean incrementIdx() {
				if (firstPass) {
					// The first call returns the start index itself
					firstPass = false;
					return true;
				} else if (done)
					return false;

				// if moving down, next value is just (current + 1) mod # items
				// if moving up, next value is (current + size - 1) mod # items
				if (down)
					currentIdx = (currentIdx + 1) % tickerItemIds.length;
				else
					currentIdx = (currentIdx == 0 ? tickerItemIds.length : currentIdx) - 1;
				if (currentIdx == startIdx) {
					done = true;
					return false;
				}

				return true;
			}

			public boolean next() {
				while (incrementIdx()) {
					// Entries of two characters or fewer count as empty and are skipped.
					if (items[currentIdx] != null && items[currentIdx].length() > 2)
						return true;
				}
				return false;
			}

			public void reset(int initialIdx) {
				// An out-of-range start index falls back to 0.
				if (initialIdx < 0 || initialIdx >= items.length) {
					initialIdx = 0;
				}
				startIdx = currentIdx = initialIdx;
				firstPass = true;
				done = false;
			}

			public int getCurrentIdx() {
				return currentIdx;
			}

			public final String toString() {
				return items[currentIdx];
			}
		}

		InfoItemIterator iter = new InfoItemIterator(infoItems, nextOnScreenIdx, down);
		if (nextFrame) {
			// Starting with current index (nextOnScreenIdx), verify that _numTickerViews
			// non-null entries can be scrolled. Only then is the next on-screen index moved.
			boolean fullFrame = true;
			int nextItemIdx;
			// Example with 8 valid items, 6 views and start 0: going down visits 0..5 and the
			// extra next() lands on 6, so the next frame shows 6,7,0,1,2,3. Going up visits
			// 0,7,6,5,4,3 and lands on 2, so the frame shows 2..7.
			for (int i = 0; i < _numTickerViews; i++) {
				if (iter.next()) {
					// If portrait view and the view is being advanced one at a time, then all we need
					// to do is update the index of the next item on screen.
					if (_singleItemAdvance)
						break;
				} else {
					fullFrame = false;
					break;
				}
			}
			// If there are exactly as many valid items as views, the extra next() ends back at the
			// start, so the index stays put. With fewer valid items than views, the index is never
			// moved.
			if (fullFrame) {
				iter.next();
				nextItemIdx = iter.getCurrentIdx();
				nextOnScreenIdx = nextItemIdx;
			}
			iter.reset(nextOnScreenIdx);
		}

		iter.down = true;  // the strings after calculating the next frame should always be in the "down" direction

		// Slots after the last valid item stay null, and the item view is given null text.
		for (int i = 0; i < _numTickerViews; i++) {
			if (iter.next())
				result[i] = iter.toString();
			else
				result[i] = null;
		}
		return result;
	}

	private void update(boolean defaultUnits, boolean nextFrame, boolean animate) {
		update(defaultUnits, nextFrame, animate, true, false);
	}

	/**
	 * Updates the ticker values. If the ticker may be animated, we update the non-visible
	 * ticker group, then start the transition from that group to the visible group.
	 * @param defaultUnits boolean - Default units are displayed if set to true (non-interactive mode)
	 * @param nextFrame boolean - Set to true if updating values after incrementing to next frame
	 * @param animate boolean - Set to true if updating with animated transition
	 * @param down boolean - set true to scroll down, false to scroll up
	 * @param fast boolean - set true for a fast flip
	 */
	private void update(boolean defaultUnits, boolean nextFrame, boolean animate, boolean down, boolean fast) {
		// A tick that arrives during a flip or fade is dropped rather than queued.
		if (animating)
			return;
		String[] newInfoItems = getNewItems(defaultUnits, nextFrame, down);
		if (newInfoItems == null)
			return;

			
		// Both flags are required. When everything fits on screen, the visible group is rewritten
		// with no transition.
		if (animate && animateTicker) {
			// Animate transition to next info item based on current animation setting
			animate(newInfoItems, nextFrame, down, fast);
		} else {
			// Update all values in current tickerViews group -- they're visible
			for (int i = 0; i < _numTickerViews; i++) {
				CCTickerItemView tickerItem = tickerViews[currentGroupIdx][i];
				if (i < newInfoItems.length)
					tickerItem.setDelimitedText(newInfoItems[i]);
				else
					tickerItem.setDelimitedText(null);
			}
		}
	}

	private void animate(String[] newItems, boolean nextFrame, boolean down, boolean fast) {
		// Set the new items into the other ticker group before animating
		for (int i = 0; i < _numTickerViews; i++) {
			// Only the hidden group is written, so the visible text stays unchanged until the
			// transition swaps the groups.
			CCTickerItemView tickerItem = tickerViews[currentGroupIdx ^ 1][i];
			if (i < newItems.length)
				tickerItem.setDelimitedText(newItems[i]);
			else
				tickerItem.setDelimitedText(null);
		}

		if (nextFrame)
			flip(down, fast);
		else
			fade();
	}

	/**
	 * Starts a fading transition of all items simultaneously.
	 *
	 * Fades the non-visible group in, then hides the previously visible group and swaps
	 * the current group index.
	 */
	private void fade() {

		// Bring the non-visible tickerViews group to the front, and show.
		CCTickerItemView tickerItems[] = tickerViews[currentGroupIdx^1];

		for (int tickerNum = _numTickerViews -1; tickerNum >= 0; tickerNum--) {
			tickerItems[tickerNum].setVisibility(View.VISIBLE);
			tickerItems[tickerNum].bringToFront();
		}

		Animation fadeAnim;
		fadeAnim = new AlphaAnimation(0f, 1f);
		fadeAnim.setDuration(FADE_DURATION);

		// The ticker item view will "stick" to these animated alpha values after the animation ends
		fadeAnim.setFillAfter(true);
		// The same animation object is started on every view in the group.
		fadeAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Set previously visible tickerViews group to INVISIBLE after animation is completed
				CCTickerItemView tickerItems[] = tickerViews[currentGroupIdx];
				for (int i = 0; i < _numTickerViews; i++) {
					tickerItems[i].setVisibility(View.INVISIBLE);
				}
				currentGroupIdx ^= 1;
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
		});

		for (int tickerNum = 0; tickerNum < _numTickerViews; tickerNum++) {
				CCTickerItemView ti = tickerItems[tickerNum];
				ti.startAnimation(fadeAnim);
		}
	}

	/**
	 * Starts flipping the items one at a time from the current group to the other group.
	 */
	private void flip(boolean down, boolean fast) {

		if (down)
			flip(0, true, fast);
		else
			flip(_numTickerViews -1, false, fast);
	}

	/**
	 * Each item flips separately, and each flip-in end starts the next index, so one frame takes
	 * about views × duration (6 × 750 = 4500 ms with the normal duration).
	 */
	private void flip(int index, boolean down, boolean fast) {

		CCTickerItemView newTicker = tickerViews[currentGroupIdx^1][index];
		CCTickerItemView oldTicker = tickerViews[currentGroupIdx][index];

		long flipDuration;
		if (fast)
			flipDuration = FAST_FLIP_DURATION;
		else
			flipDuration = FLIP_DURATION;

		// The chain ends at the last view when going down and at view 0 when going up.
		final int lastItemIdx = (down) ? _numTickerViews - 1 : 0;
		final boolean fnFast = fast;
		final int itemIdx = index;
		final boolean fnDown = down;

		// Down rotates the old view out to -90 degrees and brings the new one in from +90; up uses
		// the opposite signs.
		final float degrees = (down) ? -90f : 90f;

		newTicker.setVisibility(View.VISIBLE);

		// Bring the new tickers up to this index in front of the old ones
		for (int i = index; i>=0; i--) {
			tickerViews[currentGroupIdx^1][i].bringToFront();
		}

		// A third of the time is spent before the flip in starts, the remainder for each flip.
		float centerX, centerY, depthOutY, depthInY;

		// With a 30 px view, depthOutY is 30 - 6.33 = 23.67 and depthInY is 6.33.
		final float hiddenTickerHeight = 0.211f;  // proportionality constant


		centerX = (float) oldTicker.getWidth() / 2;
		centerY = (float) oldTicker.getHeight() / 2;
		depthOutY = (float) (oldTicker.getHeight() - oldTicker.getHeight() * hiddenTickerHeight);
		depthInY = newTicker.getHeight() * hiddenTickerHeight;

		// Normal: 750 gives a 250 ms offset and 500 ms parts. Fast: 350 gives 116 and 234 (integer
		// division).
		long startOffset = flipDuration / 3;
		long partDuration = flipDuration - startOffset;

		Flip3dAnimation flip = new Flip3dAnimation(0f, degrees, centerX, centerY, depthOutY);
		this.flipOut = flip;
		flipOut.setDuration(partDuration);
		// Only the final view keeps its end transform.
		flipOut.setFillAfter(index == lastItemIdx);  // true only for the last element index
		flipOut.setInterpolator(new LinearInterpolator());
		flipOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				CCTickerItemView oldTicker = tickerViews[currentGroupIdx][itemIdx];
				oldTicker.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {
				animating = true;
			}
		});

		flip = new Flip3dAnimation(-degrees, 0f, centerX, depthInY, (float) newTicker.getHeight() / 2);
		this.flipIn = flip;
		this.flipIn.setDuration(partDuration);
		this.flipIn.setStartOffset(startOffset);
		this.flipIn.setFillAfter(index == lastItemIdx);  // true only for the last element index
		this.flipIn.setInterpolator(new LinearInterpolator());
		this.flipIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (itemIdx == lastItemIdx) {
					// The group index swaps and the animating flag clears only after the last view
					// has flipped in. Fast flips come from gestures, which stopped the timer, so
					// the timer is restarted here without a bounce.
					currentGroupIdx ^= 1;
					animating = false;
					if (fnFast)
						start(false);
				} else {
					flip((fnDown) ? itemIdx + 1 : itemIdx - 1, fnDown, fnFast);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});


		oldTicker.startAnimation(flipOut);
		newTicker.startAnimation(flipIn);

	}

	private void setupGestureListener() {
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

			// This limits scrolling to one advance per touch; onDown re-arms it.
			private boolean allowScroll = false;

			private int scrollY = 0;

			public boolean onDown(MotionEvent e) {
				// Allow scrolling when the user first touches the view. Since we prevent scrolling under some conditions, this provides feedback
				// to the user when the ticker is not scrollable (when no animations can be done).
				allowScroll = true;
				scrollY = 0;
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!allowScroll)
					return true;

				// On portrait phones, dragging moves the whole frame instead of advancing items. A
				// positive distanceY means the finger moved up.
				if (_portraitView && HardwareCapabilities.isPhone(getContext())) {
					if ((int) distanceY != 0)
						_scrollDirection = (int) distanceY;
					scrollY += distanceY;

					updateFramePosition(distanceY);
				} else {
					// On the ICS surface, scrolling is only allowed when gestures are done on one finger. On
					// the portrait screen, the ticker is scrolled when gestured with two fingers.
					if ((!_portraitView && e2.getPointerCount() == 1 || (_portraitView && e2.getPointerCount() == 2))) {

						if (!animating) {
							// A purely vertical move divides by zero and gives Infinity, which
							// passes; 0/0 gives NaN, which fails.
							if (Math.abs(distanceY / distanceX) > 2.0f) {
								scrollY += distanceY;
								// The scroll must accumulate more than one row height before the
								// ticker advances.
								if (Math.abs(scrollY) > tickerViewHeight) {

									boolean fDown = scrollY > 0 ? true : false;

									Log.i(TAG, "Advance ticker down=" + fDown);

									// Stop timer (we'll restart it when the flip is complete) to avoid
									// getting overlapping simultaneous flips
									stop();
									// A positive accumulated distance (finger moving up) advances
									// with down = false.
									if (animateTicker)
										advance(!fDown, true);
									start(false);
									allowScroll = false;  // allow scrolling again when they touch again
								}
							}
						}
					}
				}

				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (_portraitView && HardwareCapabilities.isPhone(getContext())) {
					double vel = Math.abs(velocityY);
					double velMin = Math.abs(velocityX);
					if (vel >= velMin * 2) {
						Log.i(TAG, "onFling:" + velocityY + " viewHeight:" + tickerViewHeight);
						// The sign is flipped so a fling agrees with the scroll distance sign that
						// animateFrame expects.
						_scrollDirection = (int) -velocityY;
						return true;
					}
				}
				return false;
			}

			public  boolean onDoubleTap(MotionEvent e) {
				if (_portraitView && !animating) {
					Log.i(TAG, "onDoubleTap:" );
					stop();
					if (animateTicker)
						advance(true, true);
					start(false);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				if (!_portraitView) 
					MainApp.getActivity().ToggleICSGUI();
				return true;
			}
		};
		gestureDetector = new GestureDetector(getContext(), listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The frame settles on release even while paused; only gesture handling is suppressed.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				if (_scrollDirection != 0) {
					animateFrame();
				}
				break;
		}
		if (_isPaused)
			return true;
		return gestureDetector.onTouchEvent(motionEvent);
	}

	public boolean isAnimationEnabled() {
		return animationEnabled;
	}

	public void setAnimationEnabled(boolean val) {
		animationEnabled = val;
	}

	public float getSpeed() {
		return _tickerUpdateInterval;
	}

	/**
	 * The speed is the update interval in milliseconds, truncated to an int.
	 */
	public void setSpeed(float speed) {
		_tickerUpdateInterval = (int) speed;
	}

	private void bounceFrame() {
		// Example with 3 rows of 30 px: the frame drops from its top margin to 45, then bounces
		// back to 60 after 400 ms.
		int bottomY = (_numTickerRows - 1) * tickerViewHeight;
		int midPoint = bottomY - (tickerViewHeight / 2);

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		ValueAnimator animateDown = ValueAnimator.ofInt(params.topMargin, midPoint);
		animateDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				params.topMargin = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});

		animateDown.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				int bottomY = (_numTickerRows - 1) * tickerViewHeight;
				final ValueAnimator animateUp = ValueAnimator.ofInt(params.topMargin, bottomY);
				animateUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						params.topMargin = (Integer) animation.getAnimatedValue();
						requestLayout();
					}
				});
				animateUp.setInterpolator(new BounceInterpolator());
				animateUp.setDuration(800);
				animateUp.setStartDelay(400);
				animateUp.start();
			}
		});

		animateDown.setDuration(400);
		animateDown.start();
	}

	private void animateFrame() {
		if (_scrollDirection == 0)
			return;
		RelativeLayout.LayoutParams viewPos = (RelativeLayout.LayoutParams) getLayoutParams();

		int minPos = 0;
		int maxPos = (_numTickerRows - 1) * tickerViewHeight;

		Log.i(TAG, "animateFrame: " + _scrollDirection + " viewPos: " + viewPos.leftMargin + "," + viewPos.topMargin);

		// A frame already at either limit is left in place; otherwise it snaps to the bottom for a
		// positive direction and to the top for a negative one.
		if (viewPos.topMargin != minPos && viewPos.topMargin != maxPos) {
			int targetY = _scrollDirection > 0 ? maxPos : minPos;
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			// Single-item advance holds only when the frame rests at its lowest position.
			_singleItemAdvance = targetY == maxPos ? true : false;
			ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, targetY);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					params.topMargin = (Integer) animation.getAnimatedValue();
					requestLayout();
				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}

		_scrollDirection = 0;
	}

	private void updateFramePosition(float scrollYOffset) {
		RelativeLayout.LayoutParams viewPos = (RelativeLayout.LayoutParams) getLayoutParams();
		Log.i(TAG, "onScroll2: " + scrollYOffset + " viewPos: " + viewPos.leftMargin + "," + viewPos.topMargin);

		// The top margin is clamped to 0..(rows - 1) × row height, e.g. 0..60 for 3 rows of 30 px.
		float newYPos = viewPos.topMargin - scrollYOffset;

		int minPos = 0;
		int maxPos = (_numTickerRows - 1) * tickerViewHeight;

		if (newYPos < minPos)
			newYPos = minPos;
		if (newYPos > maxPos)
			newYPos = maxPos;

		_singleItemAdvance = newYPos == maxPos ? true : false;
		viewPos.topMargin = (int) newYPos;
		setLayoutParams(viewPos);

	}

	public void onPause(boolean pause) {
		_isPaused = pause;
		if (pause)
			stop();
		else
			start(false);
	}

	public void start(){
		start(true);
	}

	private void start(boolean bounce) {
		if (bounce && _portraitView && HardwareCapabilities.isPhone(getContext())) {
			bounceFrame();
		}
		// The enabled flag stops a second runnable from being posted while one is already
		// scheduled.
		if (!enabled) {
			enabled = true;

			tickerUpdateHandler = new Handler();
			tickerUpdateHandler.post(new Runnable() {
				private boolean firstRun = true;

				public void run() {

					// The first run only schedules itself, so the first advance happens one full
					// interval after start.
					if (!firstRun) {
						advance(true, false);
					}
					firstRun = false;
					tickerUpdateHandler.postDelayed(this, _tickerUpdateInterval);
				}
			});
		}
	}

	public void stop() {
		enabled = false;
		if (tickerUpdateHandler != null) {
			// This clears every pending tick. A flip already running still finishes.
			tickerUpdateHandler.removeCallbacksAndMessages(null);
			tickerUpdateHandler = null;
		}
	}

}
