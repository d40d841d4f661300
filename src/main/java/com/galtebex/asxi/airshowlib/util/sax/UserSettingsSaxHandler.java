/*
 * Reads a user settings XML through SAX into a UserSettingsXML. The root element's attributes are
 * copied as strings into the settings object. city elements become entries in one of two lists,
 * depending on which wrapper element is open. Two flags track the open wrapper, and characters
 * gathers the text since the latest start tag so that endElement can parse each city's id.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSettingsSaxHandler extends DefaultHandler {
    private UserSettingsXML userSettings;
    private Boolean currentElement = false;
    private Boolean parsingTimeZones = false;
    private Boolean parsingWorldClocks = false;
    private String  currentValue = "";

    public UserSettingsSaxHandler() {
        userSettings = new UserSettingsXML();
    }

    public UserSettingsXML getUserSettings() {
        return userSettings;
    }

    /**
     * Lets a caller supply the object to fill; callbacks that come afterwards write into it.
     */
    public void setUserSettings(UserSettingsXML userSettings) {
        this.userSettings = userSettings;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        currentValue = "";

        // Values are passed as strings, and as null for any attribute that is absent.
        if (localName.equalsIgnoreCase("ASXiUserSettings")) {
            // Opening the root clears only the time zone flag; the world clock flag is left
            // unchanged.
            parsingTimeZones = false;
            userSettings.setUnits(attributes.getValue("units"));
            userSettings.setClockUnits(attributes.getValue("clockUnits"));
            userSettings.setRliCity1(attributes.getValue("rliCity1"));
            userSettings.setRliCity2(attributes.getValue("rliCity2"));
            userSettings.setMakkahCity(attributes.getValue("makkahCity"));
            userSettings.setDefaultLayers(attributes.getValue("defaultLayers"));
            userSettings.setLanguage(attributes.getValue("language"));
            userSettings.setMenuOnRight(attributes.getValue("menuOnRight"));
            userSettings.setTickerVisibility(attributes.getValue("tickerVisibility"));
            userSettings.setTickerSpeed(attributes.getValue("tickerSpeed"));
            userSettings.setCcGaugeSelections(attributes.getValue("ccGaugeSelections"));
            userSettings.setDepartureGeoRefId(attributes.getValue("departureGeoRefId"));
            userSettings.setDefaultAcType(attributes.getValue("defaultAcType"));
        } else if (localName.equalsIgnoreCase("timezone_globe_placenames")) {
            parsingTimeZones = true;
        } else if (localName.equalsIgnoreCase("worldclock_cities")) {
            parsingWorldClocks = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        // Closing a wrapper clears its flag, so city tags that follow it are ignored until a
        // wrapper opens again.
        if (localName.equalsIgnoreCase("timezone_globe_placenames")) {
            parsingTimeZones = false;
        } else if (localName.equalsIgnoreCase("worldclock_cities")) {
            parsingWorldClocks = false;
        } else if (localName.equalsIgnoreCase("city") && parsingTimeZones) {
            // Only the georef id is stored; coordinates are left at zero
            POIData poi = new POIData(StringUtilities.ParseInteger(currentValue,0),0.0F,0.0F);
            userSettings.getTimezoneCityList().add(poi);
        } else if (localName.equalsIgnoreCase("city") && parsingWorldClocks) {
            // Parses with 0 as ParseInteger's second argument, as in the time zone branch, and
            // boxes the result for the list.
            Integer wc = StringUtilities.ParseInteger(currentValue,0);
            userSettings.getWorldClockCityList().add(wc);
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // Appends each chunk for the same reason as in the custom.xml handler: one text node can
        // arrive in several calls.
        if (currentElement) {
            currentValue += new String(chars,start,length);
        }
    }
}
