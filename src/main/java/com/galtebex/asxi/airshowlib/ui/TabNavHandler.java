package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

/**
 * A focusable region in tab navigation (D-pad / remote) mode, driven by TabNavManager.
 */
public interface TabNavHandler
{
    public StateChangeListener.TabNavType getType();

    public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function function, boolean pressed);

    public void activate(boolean activate, KeyMap.Function function, Point point);

    public Rectangle getEntryRectangle();

    public Point getExitPoint();
}
