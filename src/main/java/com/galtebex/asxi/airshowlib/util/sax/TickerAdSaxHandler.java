package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.util.StringUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ads of asxi-ad-config.xml:
 * {@code <asxi><ticker_ads root_folder="..."><ad file="..." resolution="..." duration="15"/></ticker_ads></asxi>}.
 * An ad element outside ticker_ads, or one without a file, is skipped.
 */
public class TickerAdSaxHandler extends DefaultHandler {
    private List<TickerAdItemXML> tickerAds = new ArrayList<>();
    private boolean inTickerAds = false;

    public List<TickerAdItemXML> getTickerAds() {
        return tickerAds;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Without namespace processing the parser gives the name in qName only.
        String name = localName.isEmpty() ? qName : localName;
        if (name.equalsIgnoreCase("ticker_ads")) {
            inTickerAds = true;
        } else if (name.equalsIgnoreCase("ad") && inTickerAds && attributes.getValue("file") != null) {
            tickerAds.add(new TickerAdItemXML(attributes.getValue("file"), attributes.getValue("resolution"),
                    StringUtilities.ParseInteger(attributes.getValue("duration"), 0)));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName.isEmpty() ? qName : localName;
        if (name.equalsIgnoreCase("ticker_ads")) {
            inTickerAds = false;
        }
    }
}
