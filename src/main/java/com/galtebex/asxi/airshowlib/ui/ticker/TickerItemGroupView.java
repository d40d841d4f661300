/*
 * Builds a horizontal strip of ticker item views, drawn over an optional background image, and
 * fills them from an array of delimited strings. The constructor picks the slot count: three, or
 * one on phones or when isDeltaGogo is true. It then calls populateViews, which rebuilds the slot
 * array and the equal-width children of a LinearLayout holder. setData shows or hides each slot by
 * index. updateLanguage rebuilds the slots on the main thread, posting there when called from
 * another thread, and the new slots hold no data until setData runs again.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;

public class TickerItemGroupView extends TickerItemGroupBase {
    /**
     * Starts at three and may drop to one in the constructor before populateViews sizes the array.
     * setData and getVisibleItemCount index the array up to this count, so the two must stay
     * equal.
     */
    private int numItemsOnScreen = 3;
    private TickerItemView[] tickerItemViews;
    private LinearLayout tickerItemsHolder;
    private ImageView backgroundImg;

    public TickerItemGroupView(Context context) {
        super(context);

        setPadding(0,0,0,0);
        RelativeLayout.LayoutParams params;
        // The background and the holder share these params, so both fill the parent. The
        // background is added first, so it is drawn beneath the holder.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        String res = MainApp.getResolutionString();
        if (HardwareCapabilities.isDeltaGogo() == false) {
            // The background is added only when the resource lookup returns non-null; otherwise
            // backgroundImg stays null.
            String img = NativeInterface.getResource(String.format("/asxic/%s/images/flightInfoPanel.png", res), true);
            if (img != null) {
                backgroundImg = new ImageView(context);
                backgroundImg.setImageURI(Uri.parse(img));
                backgroundImg.setScaleType(ScaleType.FIT_XY);
                addView(backgroundImg, params);
            }
        }

        tickerItemsHolder = new LinearLayout(context);
        addView(tickerItemsHolder, params);

        if (HardwareCapabilities.isPhone(context)) {
            numItemsOnScreen = 1;
        }
        
        if ( HardwareCapabilities.isDeltaGogo() ) numItemsOnScreen = 1;

        // This must come after tickerItemsHolder is created, because populateViews clears and
        // fills it.
        populateViews(context, numItemsOnScreen);
    }

    @Override
    public boolean setData(String[] strings)
    {
        // With three slots and two strings, slots 0 and 1 get text and slot 2 is hidden. A null
        // array hides every slot, and strings beyond the slot count are ignored.
        for (int i=0; i< numItemsOnScreen; i++) {
            if (strings==null || strings.length <= i) {
                tickerItemViews[i].setVisibility(View.GONE);
            } else {
                tickerItemViews[i].setVisibility(View.VISIBLE);
                tickerItemViews[i].setDelimitedText(strings[i]);
            }
        }
        // any items visible?
        return getVisibleItemCount() != 0;
    }

    @Override
	public int getItemCount()
	{
		return numItemsOnScreen;
	}

	@Override
	public void setRightToLeft(boolean isRightToLeft)
	{
		for (TickerItemView item : tickerItemViews) {
			item.setRightToLeft(isRightToLeft);
		}
	}

	@Override
    public void updateLanguage()
    {
        // View changes must run on the UI thread, whose looper is the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            populateViews(MainApp.getAppContext(), numItemsOnScreen);
        } else {
            Log.e("Ticker", "TickerItemGroupView:updateLanguage: Not in UI thread, posting to UI thread...");
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    populateViews(MainApp.getAppContext(),numItemsOnScreen);
                }
            });
        }
    }

    /**
     * Counts slots that are hidden by setData and also those a TickerItemView hides itself when
     * its string is malformed or has an empty value.
     */
    public int getVisibleItemCount()
    {
        int count=0;
        for (int i=0; i< numItemsOnScreen; i++) {
            if (tickerItemViews[i].getVisibility()== View.VISIBLE) count++;
        }
        return count;
    }

    private void populateViews(Context context, int numItemsOnScreen)
    {
        // Drops the old slots and their text. The new TickerItemViews re-read the language and
        // direction settings in their own constructors.
        tickerItemsHolder.removeAllViews();
        tickerItemViews = new TickerItemView[numItemsOnScreen];
        for (int i=0; i<numItemsOnScreen; i++) {
            tickerItemViews[i] = new TickerItemView(context);
            tickerItemViews[i].setId(100+i);
            tickerItemViews[i].setPadding(10,0,10,0);
            LinearLayout.LayoutParams params;
            // Zero width with a weight of 1/n splits the holder evenly; with n = 3, each slot gets
            // a weight of about 0.333.
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f/numItemsOnScreen);
            tickerItemsHolder.addView(tickerItemViews[i], params);
        }
    }

}
