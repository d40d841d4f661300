/*
 * Shows one ticker entry as a label above a container holding a value and a unit. Fonts and boxes
 * come from the "ticker" CSS parser for the two-letter language read at construction. On phones,
 * children are placed at CSS boxes, derived from the background box when missing and mirrored for
 * right-to-left. Otherwise the label sits above a centered container. setDelimitedText parses
 * "label;value;unit;format" strings into the three text views, and onSizeChanged reapplies the CSS
 * font sizes.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class TickerItemView extends RelativeLayout {

    private static final String TAG = "TickerItemView";

    private TextView label;
    private TextView value;
    private TextView unit;
    /**
     * Set once in the constructor; it picks between box-based and stacked layout in createViews.
     */
    private boolean isPhone = false;
    private LinearLayout bottomContainer;
    /**
     * Records the current order of value and unit inside bottomContainer; setRightToLeft and
     * setDelimitedText compare against it before reordering.
     */
    private boolean isRightToLeft;
    /**
     * Read only in the constructor, so later font lookups in onSizeChanged keep using this
     * language.
     */
    private String langStr;
    /**
     * Null unless the CSS defines a label box; on phones it may be derived from the background
     * box.
     */
    private Rectangle labelRect = null;
    private Rectangle valueRect = null;

    public TickerItemView(Context context) {
        super(context);
        this.isPhone = HardwareCapabilities.isPhone(context);
        this.setGravity(this.isPhone ? Gravity.LEFT : Gravity.CENTER);

        this.langStr = LanguageUtilities.getLanguageTwoLett();
        CssParser tickerCss  = Utilities.getMultiLanguageParser(context, "ticker");

        // With no parser, no child views are created and label, value and unit stay null.
        // onSizeChanged, setRightToLeft and setDelimitedText check for this.
        if(tickerCss != null) {
            createViews(context, tickerCss);
        }

    }

    private void createViews(Context context, CssParser tickerCss )
    {
        bottomContainer = new LinearLayout(context);

        FontRecordInfo labelFontInfo = tickerCss.getFontInfo(langStr, "label");
        labelRect = tickerCss.getBoxInfo(langStr, "label");
        label = Utilities.createTextView(context, "", labelFontInfo);

        FontRecordInfo valueFontInfo = tickerCss.getFontInfo(langStr, "value");
        valueRect = tickerCss.getBoxInfo(langStr, "value");
        value = Utilities.createTextView(context, "", valueFontInfo);

        FontRecordInfo unitFontInfo = tickerCss.getFontInfo(langStr, "unit");
        unit = Utilities.createTextView(context, "", unitFontInfo);

        // On phones, a label or value gravity of CENTER_HORIZONTAL from the CSS is switched to
        // LEFT; any other gravity is kept.
        if (isPhone) {
            //rect info for background
            final Rectangle bgRect = tickerCss.getBoxInfo(langStr, "background");
            if(label.getGravity() == Gravity.CENTER_HORIZONTAL)
            {
                label.setGravity(Gravity.LEFT);
            }
            if(value.getGravity() == Gravity.CENTER_HORIZONTAL)
            {
                value.setGravity(Gravity.LEFT);
            }
            if (bgRect != null) {
                //if labelRect is not defined, derive it from the background rect
                if (labelRect == null) {
                    // left offset is 1/20 of the background width
                    int labelLeft = bgRect.getWidth()/20;
                    // top derived from background height minus unit font size
                    int labelTop = (int)((bgRect.getHeight()- unitFontInfo.getFontSize())/2.7f);
                    // Example: with a 400x60 background and a unit font size of 20, labelLeft =
                    // 20, labelTop = (int)(40 / 2.7) = 14, labelWidth = (int)(400 / 1.8) = 222,
                    // and labelHeight = 30.
                    int labelWidth  = (int)(bgRect.getWidth() / 1.8f);
                    int labelHeight = (int)(unitFontInfo.getFontSize()*1.5); // unit font size multiplied by 1.5 is the label height
                    labelRect = new Rectangle(labelLeft, labelTop, labelWidth, labelHeight);
                }
                //if valueRect is not defined, place it to the right of the label rect
                if (bgRect != null & valueRect == null) {
                    final int left = labelRect.GetRight() + labelRect.GetLeft();//label right plus label left, so it does not overlap the label
                    final int top = labelRect.GetTop();
                    // Left is right + L and width is W - right - 2L, so left plus width comes to W
                    // - L. That leaves the same inset at the far edge as the label's left inset.
                    final int width = (bgRect.getWidth() - labelRect.GetRight()) - (labelRect.GetLeft() * 2 ) ;// remaining width up to the right of the background
                    final int height = labelRect.getHeight();
                    valueRect = new Rectangle(left, top, width, height);
                }

            }

        }

        //so children views know who they are
        label.setId(201);
        // Ids let the RelativeLayout.BELOW rule in the non-phone branch refer to the label.
        value.setId(202);
        unit.setId(203);


        // The initial direction comes from the global language setting; setDelimitedText later
        // compares against this value to detect a change.
        isRightToLeft = LanguageUtilities.isRightToLeft();
        bottomContainer.setGravity(isPhone ? (isRightToLeft ? Gravity.RIGHT : Gravity.LEFT) : Gravity.CENTER);

        // mirror the rects horizontally for right-to-left languages
        if (isPhone && isRightToLeft) {
            final Rectangle bgRect = tickerCss.getBoxInfo(langStr, "background"); 
            // Flips each box across the background width. Example: width 400, x 20, box width 222
            // gives a new x of 400 - 20 - 222 = 158. This needs the background box and both rects
            // to be set.
            labelRect.setX(bgRect.getWidth() - labelRect.getX() - labelRect.getWidth());
            valueRect.setX(bgRect.getWidth() - valueRect.getX() - valueRect.getWidth());
         }

        if (this.isPhone) {
            //rect info for label
            final int width = labelRect.getWidth();
            final int height = labelRect.getHeight();
            // On phones, the label is placed absolutely by margins from the top-left corner.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            params.leftMargin = labelRect.GetLeft();
            params.topMargin  = labelRect.GetTop();
            addView(label, params);

            //rect info for value
            final int value_width = valueRect.getWidth();
            final int value_height = valueRect.getHeight();
            final RelativeLayout.LayoutParams value_params = new RelativeLayout.LayoutParams(value_width, value_height);
            value_params.addRule(ALIGN_PARENT_LEFT);
            value_params.addRule(ALIGN_PARENT_TOP);
            value_params.leftMargin = valueRect.GetLeft();
            value_params.topMargin  = valueRect.GetTop();
            // The container takes the value box, and value and unit are laid out inside it.
            addView(bottomContainer, value_params);

        } else {
            RelativeLayout.LayoutParams params;
            // On non-phones, the label spans the full width at the top, and the container is
            // centered below it through the label's id.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            addView(label, params);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, label.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(bottomContainer, params);
        }

        addViewsToBottomContainer();
        // Starts all three texts empty, so the first setDelimitedText compares against empty
        // strings.
        clear();
    }

    public void setRightToLeft(boolean isRightToLeft)
	{
		// Returns early when the direction is unchanged or there are no child views.
		if (this.isRightToLeft == isRightToLeft || bottomContainer == null)
			return;

		this.isRightToLeft = isRightToLeft;
		// Only value and unit are removed and re-added in the new order. forceLayout marks the
		// view to be measured again on the next layout pass.
		bottomContainer.removeView(unit);
		bottomContainer.removeView(value);
		addViewsToBottomContainer();
		forceLayout();
	}

	private void addViewsToBottomContainer()
	{
		// The 4px right padding always sits on the first view, which gives a gap between value and
		// unit. Right-to-left puts the unit first; left-to-right puts the value first.
		if (isRightToLeft)
		{
			value.setPadding(0, 0, 0, 0);
			unit.setPadding(0, 0, 4, 0);
			bottomContainer.addView(unit);
			bottomContainer.addView(value);
		}
		else
		{
			value.setPadding(0, 0, 4, 0);
			unit.setPadding(0, 0, 0, 0);
			bottomContainer.addView(value);
			bottomContainer.addView(unit);
		}
	}

    public void setDelimitedText(String delimitedStr)
    {
        if( label == null || value == null || unit == null || bottomContainer == null ) return;

        //if current language setting is different from isRightToLeft, we must reorganize the view
        final boolean rightToLeft = LanguageUtilities.isRightToLeft();
        if (rightToLeft != this.isRightToLeft) {
            this.setRightToLeft(rightToLeft);
        }

        // Example: "Alt;35000;ft" sets label Alt, value 35000 reformatted with format None, and
        // unit ft. "Alt;" splits to one token because trailing empty strings are dropped, so the
        // view is hidden. "Alt;;ft" sets the label, then hides the view because the value is
        // empty.
        String[] tokens = delimitedStr.split(";");
        if (tokens.length < 2) {
            // Nothing here makes the view visible again; TickerItemGroupView.setData sets VISIBLE
            // before calling this.
            this.setVisibility(GONE); // something is wrong - leave it blank
            return;
        }
        // Compares before setting, so unchanged text is not set again on each update.
        if( !this.label.getText().equals(tokens[0]) )
            this.label.setText(tokens[0]);
        if (tokens[1].isEmpty()) {
            this.setVisibility(GONE);
            return;
        }
        int format = AirshowEnum.InfoValueFormat.InfoValueFormat_None.getValue();
        if( tokens.length > 3)
            format = Integer.parseInt(tokens[3]);

        String formattedNumber = StringUtilities.reFormatNumber(tokens[1], format);

        if( !this.value.getText().equals(formattedNumber) )
            this.value.setText(formattedNumber);
        if( tokens.length > 2)
        {
            if( !this.unit.getText().equals(tokens[2]) )
                this.unit.setText(tokens[2]);
        } else {
            // With only label and value, the unit is emptied so an earlier unit does not remain.
            this.unit.setText("");
        }
    }

    /**
     * Needs the child views to exist; it is called only from createViews after they are made.
     */
    public void clear()
    {
        label.setText("");
        value.setText("");
        unit.setText("");
    }

    // reapplies the css font sizes so the text reformats after a size change
    @Override
    protected void onSizeChanged(int wNew, int hNew, int wold, int hold)
    {
        if( label == null || value == null || unit == null ) return;

        // Fetches the parser again with the application context; when the parser or the label font
        // is missing, the text sizes stay as they are.
        final Context app = MainApp.getAppContext();
        CssParser tickerCss  = Utilities.getMultiLanguageParser(app, "ticker");

        if( tickerCss == null) return;

        FontRecordInfo labelFontInfo = tickerCss.getFontInfo(langStr, "label");
        if( labelFontInfo != null)
        {
            // Sizes are passed in pixels, using the CSS font size values as they are.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontInfo.getFontSize());
            FontRecordInfo valueFontInfo = tickerCss.getFontInfo(langStr, "value");
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontInfo.getFontSize());
            FontRecordInfo unitFontInfo = tickerCss.getFontInfo(langStr, "unit");
            unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitFontInfo.getFontSize());
            forceLayout();
        } else {
            Log.e(TAG, "onSizeChanged null Font for ticker css - lang[%s]", langStr);
        }
    }
}
