/*
 * Streams custom.xml through SAX callbacks into one CustomXMLConfig, which getCustomConfig returns
 * once parsing is done. startElement records which section is open in currentConfigItem and
 * applies settings carried in attributes right away. endElement applies settings carried as
 * element text, using the text that characters collected since the latest start tag, and returns
 * the section to None when that section's closing tag arrives. Child tags such as city, item and
 * location1 are acted on only while their section is current, so the same local name can mean
 * different things in different sections. A menu item is built across two callbacks: it is created
 * on its start tag and filed, on its end tag, under the category type seen last.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.util.StringUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomXMLSaxHandler extends DefaultHandler {
    /**
     * True from a start tag until the next end tag. characters appends text only while this is
     * set, so text that falls after a child's end tag and before the parent's end tag is dropped.
     */
    private Boolean currentElement = false;
    /**
     * Cleared on every start tag, so when endElement reads it, it holds only the text of the
     * innermost element just closed.
     */
    private String  currentValue = "";
    private CustomXMLConfig config = new CustomXMLConfig();
    /**
     * Set by the latest category start tag and kept across items. Later items go to that category
     * until another category tag appears.
     */
    private CustomMenuCategory.CategoryType type;
    private CustomMenuItem item = null;
    /**
     * Sections do not nest: entering one replaces the previous state, and closing it returns the
     * state to None.
     */
    private ConfigItem currentConfigItem = ConfigItem.None;

    public CustomXMLConfig getCustomConfig() {
        return config;
    }

    public CustomMenuItem getMenuItem(CustomMenuCategory.CategoryType type, String name) {
        return config.getCustomMenu().getMenuItem(type,name);
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        currentValue = "";

        // menu is entered only from None, whereas the other sections are entered from any state.
        if (localName.equalsIgnoreCase("menu") && currentConfigItem == ConfigItem.None) {
            currentConfigItem = ConfigItem.Menu;
            if (attributes.getValue("on_right") != null) {
                config.getCustomMenu().setOnRight(StringUtilities.ParseBoolean(attributes.getValue("on_right"),false));
            }
        } else if (localName.equalsIgnoreCase("news")) {
            currentConfigItem = ConfigItem.News;
        } else if (localName.equalsIgnoreCase("category") && currentConfigItem == ConfigItem.Menu) {
            // A category tag must carry a name attribute, because its value is compared directly.
            // A name other than perspectives or layers leaves type unchanged from the previous
            // category.
            if (attributes.getValue("name").equalsIgnoreCase("perspectives")) {
                type = CustomMenuCategory.CategoryType.Perspectives;
            } else if (attributes.getValue("name").equalsIgnoreCase("layers")) {
                type = CustomMenuCategory.CategoryType.Layers;
            }
            Boolean ordered = StringUtilities.ParseBoolean(attributes.getValue("ordered"),false);
            // Set at the category start tag, before any of that category's items are added in
            // endElement.
            config.getCustomMenu().setOrdered(type,ordered);
        } else if (localName.equalsIgnoreCase("item") && currentConfigItem == ConfigItem.Menu) {
            // A fresh item for each item tag. Active, enabled and name are set only when their
            // attributes are present; otherwise CustomMenuItem's own initial values remain.
            item = new CustomMenuItem();
            if (attributes.getValue("active") != null) {
                item.setActive(StringUtilities.ParseBoolean(attributes.getValue("active"), false));
            }
            if (attributes.getValue("enable") != null) {
                item.setEnabled(StringUtilities.ParseBoolean(attributes.getValue("enable"), false));
            }
            if (attributes.getValue("name") != null) {
                item.setName(attributes.getValue("name"));
            }
        } else if (localName.equalsIgnoreCase("hardware_caps")) {
            currentConfigItem = ConfigItem.Hardware_Caps;
        } else if (localName.equalsIgnoreCase("capability") && currentConfigItem == ConfigItem.Hardware_Caps) {
            String name   = attributes.getValue("name");
            String glsl   = attributes.getValue("shading");
            // Passes 0 and false as the parse defaults for sphere_pts and animation, then stores
            // all four values as one capability entry.
            int    points = StringUtilities.ParseInteger(attributes.getValue("sphere_pts"), 0);
            boolean anim  = StringUtilities.ParseBoolean(attributes.getValue("animation"),false);
            config.getCustomHardwareCaps().setHardwareCapability(name,glsl, points, anim);
        } else if (localName.equalsIgnoreCase("separators")) {
            // Read in any section. A missing attribute is passed on as null, since SAX getValue
            // returns null for absent attributes.
            config.getNumberSeparators().setDecimalSeparator(attributes.getValue("decimal"));
            config.getNumberSeparators().setGroupingSeparator(attributes.getValue("grouping"));
        } else if (localName.equalsIgnoreCase("extended_tab_nav")) {
            config.setTabNavTimeout(StringUtilities.ParseInteger(attributes.getValue("timeout"),10));
        } else if (localName.equalsIgnoreCase("makkah")) {
            currentConfigItem = ConfigItem.MakkahDefaultCity;
        } else if (localName.equalsIgnoreCase("timezone_globe_placenames")) {
            currentConfigItem = ConfigItem.TimezoneGlobeCity;
        } else if (localName.equalsIgnoreCase("rli")) {
            currentConfigItem = ConfigItem.RLI;
        } else if (localName.equalsIgnoreCase("ticker")) {
            // Each ticker attribute is applied only when present, so a missing one keeps the value
            // the config already holds.
            if (attributes.getValue("visible") != null) {
                config.setTickerVisibility(StringUtilities.ParseBoolean(attributes.getValue("visible"),true));
            }
            if (attributes.getValue("speed") != null) {
                config.setTickerSpeed(StringUtilities.ParseInteger(attributes.getValue("speed"),4));
            }
        } else if (localName.equalsIgnoreCase("worldclock_cities")) {
            currentConfigItem = ConfigItem.WorldClockCity;
        } else if (localName.equalsIgnoreCase("city") && currentConfigItem == ConfigItem.WorldClockCity) {
            // A world clock city is taken at its start tag from the geoRef attribute. A timezone
            // globe city, by contrast, is taken at its end tag from its text.
            int city = StringUtilities.ParseInteger(attributes.getValue("geoRef"), 0);
            config.getWorldClockCities().add(city);
        } else if (localName.equalsIgnoreCase("default_city") && currentConfigItem == ConfigItem.WorldClockCity) {
            int city = StringUtilities.ParseInteger(attributes.getValue("geoRef"), 0);
            config.getWorldClockDefaultCities().add(city);
        } else if (localName.equalsIgnoreCase("mode_defs")) {
            currentConfigItem = ConfigItem.ModeDefs;
        } else if (localName.equalsIgnoreCase("mode_item") && currentConfigItem == ConfigItem.ModeDefs) {
            // Any mode_item whose type is ticker, matched case-insensitively, turns the flag on;
            // this handler never sets it back to false.
            if ((attributes.getValue("type") != null) && (attributes.getValue("type").equalsIgnoreCase("ticker"))) {
                config.setModeDefScriptedTicker(true);
            }
        } else if (localName.equalsIgnoreCase("personality_list")) {
            currentConfigItem = ConfigItem.PersonalityList;
            if (attributes.getValue("enabled") != null) {
                config.setPersonalityEnabled(StringUtilities.ParseBoolean(attributes.getValue("enabled"),false));
            }
            if (attributes.getValue("ticker_enabled") != null) {
                config.setPersonalityTickerEnabled(StringUtilities.ParseBoolean(attributes.getValue("ticker_enabled"),false));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;

        if (localName.equalsIgnoreCase("item") && currentConfigItem == ConfigItem.Menu) {
            // Adds the item built in startElement under the current category type. The item field
            // is not cleared afterwards.
            config.getCustomMenu().addMenuItem(type,item);
        } else if (localName.equalsIgnoreCase("cfgver")) {
            // cfgver, exit_button, street_maps and the flight sim tags do not check
            // currentConfigItem, so they are matched in any section.
            config.setConfigVersion(currentValue);
        } else if (localName.equalsIgnoreCase("exit_button")) {
            config.setExitButton(StringUtilities.ParseBoolean(currentValue,false));
        } else if (localName.equalsIgnoreCase("street_maps")) {
            config.setStreetMapsEnabled(StringUtilities.ParseBoolean(currentValue,false));
        } else if (localName.equalsIgnoreCase("flight_sim_mode")) {
            config.setFlightSimMode(StringUtilities.ParseBoolean(currentValue,false));
        } else if (localName.equalsIgnoreCase("flight_sim_profile")) {
            config.setFlightSimProfile(StringUtilities.ParseInteger(currentValue,1));
        } else if (localName.equalsIgnoreCase("default_calculation_city") && currentConfigItem == ConfigItem.MakkahDefaultCity) {
            // Read only inside the makkah section, with -4 passed to ParseInteger as its second
            // argument.
            config.setMakkahDefaultCity(StringUtilities.ParseInteger(currentValue, -4));
        } else if (localName.equalsIgnoreCase("city") && currentConfigItem == ConfigItem.TimezoneGlobeCity) {
            // Each city tag in this section adds one id, so repeated tags give repeated entries.
            config.getTimezoneCities().addTimezoneCity(StringUtilities.ParseInteger(currentValue, 0));
        } else if (localName.equalsIgnoreCase("location1") && currentConfigItem == ConfigItem.RLI) {
            config.setRliCity1(StringUtilities.ParseInteger(currentValue,-3));
        } else if (localName.equalsIgnoreCase("location2") && currentConfigItem == ConfigItem.RLI) {
            config.setRliCity2(StringUtilities.ParseInteger(currentValue,-3));
        } else if ((localName.equals("news") && currentConfigItem == ConfigItem.News) ||
                   (localName.equalsIgnoreCase("menu") && currentConfigItem == ConfigItem.Menu) ||
                   (localName.equalsIgnoreCase("hardware_caps") && currentConfigItem == ConfigItem.Hardware_Caps) ||
                   (localName.equalsIgnoreCase("timezone_globe_placenames") && currentConfigItem == ConfigItem.TimezoneGlobeCity) ||
                   (localName.equalsIgnoreCase("makkah") && currentConfigItem == ConfigItem.MakkahDefaultCity) ||
                   (localName.equalsIgnoreCase("rli") && currentConfigItem == ConfigItem.RLI) ||
                   (localName.equalsIgnoreCase("worldclock_cities") && currentConfigItem == ConfigItem.WorldClockCity) ||
                   (localName.equalsIgnoreCase("mode_defs") && currentConfigItem == ConfigItem.ModeDefs) ||
                   (localName.equalsIgnoreCase("personality_list") && currentConfigItem == ConfigItem.PersonalityList)) {
            // A section ends only on its own closing tag while it is current; a closing tag for a
            // different section leaves the state as it is.
            currentConfigItem = ConfigItem.None;
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // SAX may split one text node across several calls, so the pieces are appended rather than
        // assigned.
        if (currentElement) {
            currentValue += new String(chars,start,length);
        }
    }

    /**
     * One value per tracked section, plus None for being outside all of them.
     */
    private enum ConfigItem {
        None, Menu, Hardware_Caps, MakkahDefaultCity, TimezoneGlobeCity, RLI, News, WorldClockCity, ModeDefs, PersonalityList
    }
}
