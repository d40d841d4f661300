/*
 * Horizontal scroll view that pages through world-clock pages, each one measured width wide. After
 * init, touches go to a gesture detector: a fast horizontal fling moves one page, otherwise
 * release snaps to the nearest page, and both report the page through onSnapTo. The built-in fling
 * only runs while the page count is zero. scriptedScroll advances pages in a loop until the user
 * touches the view, and setTotalPages resets that state. Before init, single taps toggle the GUI
 * through the client, which is cast to WorldClocksLayout.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.ASXiSnapScrollListener;
import com.galtebex.asxi.airshowlib.util.Log;

public class WorldClocksScrollView extends HorizontalScrollView
{
	private static final String TAG = "WorldClocksScrollView";
	/**
	 * Distance is in pixels and velocity in pixels per second, as MotionEvent and onFling report
	 * them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
    private int nActivePage = 0;
	private int nPageCount = 0;
	private GestureDetector gestureDetector;
	
	ASXiSnapScrollListener theClient = null;
	
    class ASXiGestureDetector extends  GestureDetector.SimpleOnGestureListener 
    {
    	protected MotionEvent mLastOnDownEvent = null;
    	
        @Override
        public boolean onDown(MotionEvent e) 
        {
             mLastOnDownEvent = e;
             // A new touch clears the fling flag so the release snap in init can run again.
             currentlyUsingFling = false;
             return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can pass a null first event, so the last recorded down event stands in.
            if (null == e1){
            	e1 = mLastOnDownEvent;
            }
            
            if (null == e1 || null == e2){
            	return false;
            }
            
            try
            {
	            // Finger moved left more than 5 px faster than 300 px/s: go to the next page,
	            // clamped at the last; with 3 pages, page index 2 stays 2.
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	            {
					int page_width = getMeasuredWidth();
					nActivePage = ((nActivePage < (nPageCount - 1)) ? (nActivePage + 1) : (nPageCount - 1));
					nScrollTarget = page_width * nActivePage;

					Log.d(TAG+"onFling", "WorldClocksScrollView onFling Scrolling to %d", nScrollTarget);
					smoothScrollTo(nScrollTarget, 0);
	            	// The flag stays set until onScrollChanged reaches the target, so the release
	            	// handler does not snap somewhere else mid-scroll.
	            	currentlyUsingFling = (getScrollX() != nScrollTarget);

	            	if(null != theClient)
					{
						theClient.onSnapTo(nActivePage);
					}
	            	return true;
	            }
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	            {
	            	int page_width = getMeasuredWidth();
					// Finger moved right: go back one page, clamped at page 0.
					nActivePage = ((nActivePage > 0) ? (nActivePage - 1) : 0);
					nScrollTarget = page_width * nActivePage;
					
					smoothScrollTo(nScrollTarget, 0);
	            	currentlyUsingFling = (getScrollX() != nScrollTarget);

	            	if(null != theClient)
					{
						theClient.onSnapTo(nActivePage);
					}
	            	return true;
	            }
            }
            catch(Exception ex )
            {
            	Log.e(TAG+"ASXiGestureDetector:Fling", "Exception: %s", ex.getMessage());
            }
            
            return false;
        }
    }

	public WorldClocksScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WorldClocksScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WorldClocksScrollView(Context context, ASXiSnapScrollListener client)
	{
		super(context);
		theClient = client;
	}
   
	private boolean currentlyUsingFling = false;
	private int nScrollTarget = -1;

    public void scriptedScroll()
    {

		// Wraps around: with 3 pages, page index 2 advances to 0.
		if (mWasTouched == false) {

			++nActivePage;
			if (nActivePage >= nPageCount) {
				nActivePage = 0;
			}

			int page_width = getMeasuredWidth();
			int scrollX = nActivePage * page_width;
			smoothScrollTo(scrollX, 0);
		}
	}

	private GestureDetector tapDetector = null;
	private boolean mWasTouched = false;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		mWasTouched = true; // If the user touches the scroll window, it stops the autoscroll.
		
		// Once init has run, every event goes to both the detector and the scroll view, and the
		// event is always reported as handled.
		if( null != gestureDetector )
		{
			gestureDetector.onTouchEvent(ev);
			super.dispatchTouchEvent(ev);
			return true;
		}

		if( tapDetector == null )
		{
			tapDetector = new GestureDetector(getContext(), new TouchDetector());
		}

		// Only when the layout says the touch is not yet consumed does the tap detector see it,
		// and the touch is then marked consumed.
		if( !((WorldClocksLayout) (this.theClient)).touchWasConsumed() )
		{
			tapDetector.onTouchEvent(ev);	
			((WorldClocksLayout)(this.theClient)).touchConsumed(true);
		}
		 
		return super.dispatchTouchEvent(ev);
	}
	
    class TouchDetector extends GestureDetector.SimpleOnGestureListener
    {
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			MainApp.getActivity().ToggleICSGUI();
			return true;
		}
    }

	public void setTotalPages( int counter )
	{
		nPageCount = counter;
		// Clearing the touch flag restarts scriptedScroll, beginning again from page 0.
		mWasTouched = false;
		nActivePage = 0;
	}

	public void init(int pageCount)
	{
		nPageCount = pageCount;
		setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector gets the event first; on up or cancel with no fling in progress,
                // the view snaps to the nearest page, e.g. width 400 and scrollX 650 give
                // (650+200)/400 = 2, scrolling to 800.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                } else if((event.getAction() == MotionEvent.ACTION_UP) ||
                 	 (event.getAction() == MotionEvent.ACTION_CANCEL)){
                	if(currentlyUsingFling != true){
                		int page_width = v.getMeasuredWidth();
                        int scrollX = getScrollX();
                        nActivePage = (scrollX + (page_width/2))/page_width;
                        int smoothScrollTo = nActivePage*page_width;
                        smoothScrollTo(smoothScrollTo, 0);

						if(null != theClient)
						{
							theClient.onSnapTo(nActivePage);
						}
                        return true;
                	}
                }

                return false;
            }
		});

		// Gesture detection
        gestureDetector = new GestureDetector(getContext(), new ASXiGestureDetector());
	}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The fling flag clears when the scroll lands exactly on the fling target, or on the next touch down.
        if(currentlyUsingFling && (l == nScrollTarget)) {
            currentlyUsingFling = false;
            nScrollTarget = -1;
        }
    }

    @Override
    public void fling(int velocityX) {
        // With pages set, the native fling is suppressed so only the page snaps move the view.
        if(nPageCount == 0){
            super.fling(velocityX);
        }
    }
}
