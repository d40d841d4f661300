/*
 * A ScrollView that can be locked: while mScrollable is false it never intercepts touches, so
 * child views receive them, and it refuses to start a gesture of its own. When unlocked, it
 * behaves as a plain ScrollView.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView
{
	public LockableScrollView(Context context) {
		super(context);
	}
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean mScrollable = true;

	public void setScrollable(boolean scrollingEnabled){
		mScrollable = scrollingEnabled;
	}

	public boolean isScrollable(){
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Returning false on ACTION_DOWN makes this view decline the gesture, so the rest of
			// that gesture's events are not delivered to it.
			return mScrollable ? super.onTouchEvent(event) : false;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		if(!mScrollable){
			return false;
		}else{
			return super.onInterceptTouchEvent(event);
		}
	}
}
