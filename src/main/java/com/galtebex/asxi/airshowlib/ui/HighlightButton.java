/*
 * A Button that adds custom highlighted and toggled states to its drawable state, so state-list
 * drawables can style those cases.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.widget.Button;

import com.galtebex.asxi.airshowlib.R;

public class HighlightButton extends Button {
        
    private static final int[] STATE_HIGHLIGHTED = { R.attr.state_highlighted };
    private static final int[] STATE_TOGGLED = { R.attr.state_toggled };
    
    private boolean mIsHighlighted = false;
    private boolean mIsToggled = false;
    
    public HighlightButton(Context context) {
        super(context);
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved for the two custom states that may be merged below; without
        // them, mergeDrawableStates would have no room for them.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (mIsHighlighted) {
            mergeDrawableStates(drawableState, STATE_HIGHLIGHTED);
        }
        if (mIsToggled) {
            mergeDrawableStates(drawableState, STATE_TOGGLED);
        }
        return drawableState;
    }
    
    /**
     * The flag is only read when the drawable state is next rebuilt.
     */
    public void setHighlighted(boolean isHighlighted) {
        mIsHighlighted = isHighlighted;
    }
    
    public void setToggled(boolean isToggled) {
        mIsToggled = isToggled;
    }
}
