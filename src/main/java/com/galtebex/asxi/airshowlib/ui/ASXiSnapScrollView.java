package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

public class ASXiSnapScrollView extends HorizontalScrollView {
	private static final String TAG = ASXiSnapScrollView.class.getSimpleName();
	
	private GestureDetector gestureDetector;
	private int nItemCount = 0;
	private int nActiveFeature = 0;
	
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
	ASXiSnapScrollListener theClient = null;
	
	private boolean touchInProgress = false;
	
	// Required constructors for XML resource instantiation
	public ASXiSnapScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ASXiSnapScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ASXiSnapScrollView(Context context, ASXiSnapScrollListener listener)
	{
		super(context);	
		theClient = listener;
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		if (!touchInProgress && changed)
		{
			// We'll get a layout event after our subviews have been added
			// and have had their children added...

			int w = getMeasuredWidth();
			smoothScrollTo(nActiveFeature * w, 0);
			
			if (null != theClient) {
				theClient.onSnapTo(nActiveFeature);
			}
		}
	}
	
	public boolean setActiveView(int view) {
		if (view < 0 || view >= nItemCount) {
			return false;
		}
		
		nActiveFeature = view;
		int w = getMeasuredWidth();
		smoothScrollTo(nActiveFeature * w, 0);
		
		if (null != theClient) {
			theClient.onSnapTo(nActiveFeature);
		}
		
		return true;
	}
	
	public void setViews(ArrayList<View> theViews)
	{
		if (0 == theViews.size())
			return;
		
		// Add child views to a linear layout built into the
		// scroll view, since it only supports one child view...
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT)); 			
		ll.setOrientation(LinearLayout.HORIZONTAL);	
		addView(ll);
		
		int itemCount = theViews.size();
		for (int i = 0; i < itemCount; i++)
		{
			ll.addView(theViews.get(i));
        }
		
        nItemCount = theViews.size();
        
        if (LanguageUtilities.isRightToLeft()) {
        	nActiveFeature = nItemCount - 1;
        }
				
        this.setOnTouchListener(new OnTouchListener()
        {
    		public boolean onTouch(View v, MotionEvent event)
    		{
    			// Update our in-progress flag accordingly...
    			switch(event.getActionMasked())
    			{
    				case MotionEvent.ACTION_DOWN:
    				{
    					touchInProgress = true;
    					break;
    				}
    				case MotionEvent.ACTION_CANCEL:
    				case MotionEvent.ACTION_UP:
    				{
    					touchInProgress = false;
    					break;
    				}
    			}
    			
    			// If the user is fling scrolling, we'll be managing things in the
    			// onFling handler, so we'll return just here and in that case do not
    			// have to actually do anything else in our ACTION_CANCEL or ACTION_UP handler.
    			if (gestureDetector.onTouchEvent(event))
    										return true;
    			
    			int action = event.getAction();
    			if((action == MotionEvent.ACTION_UP) ||
    			   (action == MotionEvent.ACTION_CANCEL)) 
    			{
    				int scrollX = getScrollX();
    				
    				int featureWidth = v.getMeasuredWidth();
    				
    				// Find our closest snap item...
    				nActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
    					
    				// Move to it...
    				int scrollTo = nActiveFeature * featureWidth;
    				smoothScrollTo(scrollTo, 0); 
    				
    				if (null != theClient) {
    					theClient.onSnapTo(nActiveFeature);
    				}
    				
    				return true;
    			}
    			else 
    				return false;
    		}
        });
        
        // Initialize our gesture detector...
        gestureDetector = new GestureDetector(getContext(), new ASXiGestureDetector());
	}
	
	class ASXiGestureDetector extends GestureDetector.SimpleOnGestureListener 
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	try 
        	{
        		// Which way are we flinging?
        		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        		{
        			// Right to left...
        			int w = getMeasuredWidth();
        			nActiveFeature = (nActiveFeature < (nItemCount -1))? nActiveFeature + 1:nItemCount -1;
        			smoothScrollTo(nActiveFeature * w, 0); 
        			
        			if (null != theClient) {
        				theClient.onSnapTo(nActiveFeature);
    				}
        			
        			return true;
        		}  
        		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        		{
        			// Left to right...
        			int w = getMeasuredWidth();
        			nActiveFeature = (nActiveFeature > 0)? nActiveFeature - 1:0;
        			smoothScrollTo(nActiveFeature * w, 0);
        			
        			if (null != theClient) {
        				theClient.onSnapTo(nActiveFeature);
    				}
        			
        			return true;
        		} 
        	} catch (Exception e) {
        		Log.e("ASXiSnapScrollViewASXiGestureDetector:Fling", "Exception: %s", e.getMessage());
        	}
            return false;
        }
    }
}
