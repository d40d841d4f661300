package com.galtebex.asxi.airshowlib.ui.ticker;

/**
 * One ad of the ticker, built by the engine (NativeInterface.getNextTickerAdItem): the image file to
 * show, its resolution, and how long it stays on screen.
 */
public class AdItem
{
    private String m_filename;
    private String m_resolution;
    private int m_durationSec;

    public AdItem(String filename, String resolution, int durationSec)
    {
        m_filename = filename;
        m_resolution = resolution;
        m_durationSec = durationSec;
    }

    public String getFilename() { return m_filename; }

    public String getResolution() { return m_resolution; }

    public int getDurationSec() { return m_durationSec; }
}
