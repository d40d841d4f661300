/*
 * Operations a ticker view offers its owner: setup with init, a start, stop, pause and resume
 * lifecycle, scripted state changes, and display settings for speed, units, animation, direction
 * and height; TickerView implements it.
 */
package com.galtebex.asxi.airshowlib.ui.ticker;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;

public interface TickerViewInterface
{
    public void init();

    public void start();

    public void stop();

    public void setTickerHeight(int height);

    public void changeTickerState(TickerState tickerState);

    public StateChangeListener.TickerPosition getTickerPosition();

    public boolean isAnimationEnabled();

    public void setAnimationEnabled(boolean animated);

    public float getSpeed();

    public void setSpeed(float speed);

    public void setDefaultUnits(boolean defaultUnits);

    public void setRightToLeft(boolean rightToLeft);

    public void pause();

    public void resume(boolean forceStart);

    public void refresh();
}
