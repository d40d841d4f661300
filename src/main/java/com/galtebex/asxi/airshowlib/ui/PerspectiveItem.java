package com.galtebex.asxi.airshowlib.ui;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

/**
 * The life cycle of a full-screen perspective (scene view) that MainApp swaps in and out.
 */
public interface PerspectiveItem
{
    public StateChangeListener.Scenes getSceneType();

    public void init(String data, boolean useDefaultUnits);

    public void start();

    public void refresh();

    public void onPause(boolean paused);

    public void unload();
}
