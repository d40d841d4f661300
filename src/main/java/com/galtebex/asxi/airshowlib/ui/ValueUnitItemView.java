/*
 * Shows a value and its unit as two text views in one horizontal row, and swaps their order for
 * right-to-left text. The three-argument constructor creates both views, adds them and blanks
 * them, and the other two constructors also set RelativeLayout parameters. setText fills the row
 * and clear blanks it.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ValueUnitItemView extends LinearLayout
{
    TextView _value;
    TextView _unit;
    boolean _isRightLeft;

    public ValueUnitItemView(Context context,
            String value, FontRecordInfo valueFi,
            String unit, FontRecordInfo unitFi,
            boolean rightToLeft, Rectangle itemRect)
    {
        this(context, value, valueFi, unit, unitFi, rightToLeft);

        // These parameters work only inside a RelativeLayout parent. The rectangle's top and left
        // become margins from the parent's top-left corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemRect.getWidth(), itemRect.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = itemRect.GetTop();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = itemRect.GetLeft();
        setLayoutParams(layoutParams);
    }

 
    public ValueUnitItemView(Context context,
                        String value, FontRecordInfo valueFi,
                        String unit, FontRecordInfo unitFi,
                        boolean rightToLeft,
                        int left, int top, int width, int height)
    {
        this(context, value, valueFi, unit, unitFi, rightToLeft);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        setLayoutParams(layoutParams);
    }

    public ValueUnitItemView(Context context,
                        String value, FontRecordInfo valueFi,
                        String unit, FontRecordInfo unitFi,
                        boolean rightToLeft)
    {
        super(context);     
        _isRightLeft = rightToLeft;
        // Gravity comes only from the value font's style; the unit font does not affect it.
        setGravity(Utilities.getGravity(valueFi.getFontStyle()));
        
        _value = Utilities.createTextView(context, value, valueFi);
        _unit = Utilities.createTextView(context, unit, unitFi);       
        addViews();
        // Leaves both views blank until setText is called.
        clear();
    }

    public void setText(String value, String unit)
    {
        Utilities.setText(_value, value);
        Utilities.setText(_unit, unit);
    }
    
    /**
     * Assumes neither child is attached yet. The 4 px right padding goes on whichever view comes
     * first, so there is a gap between the two in both orders.
     */
    private void addViews() {
    	if (_isRightLeft) {    		
    		_value.setPadding(0, 0, 0, 0);
    		_unit.setPadding(0, 0, 4, 0);
    		addView(_unit);
    		addView(_value);    		
		}
		else    		
		{
			_value.setPadding(0, 0, 4, 0);
    		_unit.setPadding(0, 0, 0, 0);
			addView(_value);
			addView(_unit);         	
		}
    }
 
    public void setRightToLeft(boolean rightToLeft) {
    	// Returning early when nothing changes avoids removing and re-adding the children.
    	if (_isRightLeft == rightToLeft)
    		return;
    	
    	_isRightLeft = rightToLeft;
    	// Both children are detached before addViews re-adds them in the new order, because adding
    	// an attached view again would throw.
    	removeView(_unit);
    	removeView(_value);
    	addViews();
    }
    
    public boolean getRightToLeft() {
    	return _isRightLeft;
    }
     
    public void clear()
    {
        _value.setText("");
        _unit.setText("");
    }
}
