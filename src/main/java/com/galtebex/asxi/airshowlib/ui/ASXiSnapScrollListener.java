package com.galtebex.asxi.airshowlib.ui;

/**
 * Told by ASXiSnapScrollView which item it snapped to.
 */
public interface ASXiSnapScrollListener
{
    public void onSnapTo(int index);
}
