package com.galtebex.asxi.airshowlib.util.sax;

/**
 * One ad of asxi-ad-config.xml: the image file, the resolution it is made for and how many seconds
 * it shows, as the engine's AdItem carries them.
 */
public class TickerAdItemXML {

    public final String filename;
    public final String resolution;
    public final int durationSec;

    public TickerAdItemXML(String filename, String resolution, int durationSec) {
        this.filename = filename;
        this.resolution = resolution;
        this.durationSec = durationSec;
    }
}
