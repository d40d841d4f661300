package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * One page of the ticker: a group of info items (TickerItemGroupView) or an ad (TickerAdView).
 * TickerView swaps two of them, the current and the next.
 */
public abstract class TickerItemGroupBase extends RelativeLayout {

    public TickerItemGroupBase(Context context) {
        super(context);
    }

    /**
     * Returns false when the page has nothing to show, so the ticker moves on.
     */
    public abstract boolean setData(String[] data);

    public abstract int getItemCount();

    public abstract void setRightToLeft(boolean isRightToLeft);

    public abstract void updateLanguage();

    public boolean isAd()
    {
        return false;
    }
}
