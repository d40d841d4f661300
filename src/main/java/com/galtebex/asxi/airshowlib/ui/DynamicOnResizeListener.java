package com.galtebex.asxi.airshowlib.ui;

/**
 * Called by DynamicRelativeLayout when its size changes.
 */
public interface DynamicOnResizeListener
{
    public void OnResize(int id, int width, int height, int oldWidth, int oldHeight);
}
