package com.galtebex.asxi.airshowlib.ui.commandcenter;

/**
 * The command center's page indicator state as the engine reports it (setCommandCenterScene):
 * the number of scene pages and the position of the selected indicator.
 */
public class CommandCenterPageInfo
{
    public int total;
    public int current;

    public CommandCenterPageInfo(int total, int current)
    {
        this.total = total;
        this.current = current;
    }
}
