package com.galtebex.asxi.airshowlib.ui.states;

/**
 * The ticker's autoplay state as the native engine reports it through
 * NativeInterface.OnTickerStateChanged. The channel is a Scenes code.
 */
public class TickerState
{
    private StateChangeListener.AutoplayTickerState _autoplayTickerState;

    public TickerState(int duration, String data, int channel)
    {
        _autoplayTickerState = new StateChangeListener.AutoplayTickerState(duration, data, channel);
    }

    public StateChangeListener.AutoplayTickerState getAutoplayTickerState() { return _autoplayTickerState; }
}
