/*
 * Value holder for the settings read from custom.xml; the SAX handler fills it through setters and
 * through the nested objects, and the rest of the program reads it back through getters. Scalar
 * fields start with the defaults given in their declarations, and those stay in force for any
 * setting the document leaves out. The constructor creates every nested part up front, so the
 * handler can add to them at once. Two getters convert on the way out: ticker visibility becomes a
 * Maximized or Minimized value, and the ticker speed integer becomes a TickerSpeed. toString puts
 * every part together into one multi-line dump.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;

import java.util.ArrayList;
import java.util.List;

public class CustomXMLConfig {

    String cfgVer = "";
    Boolean exitButton = false;
    Boolean bFlightSimMode = false;
    int iFlightSimProfile = 1;
    int makkahDefaultCity = 0;
    /**
     * Both RLI ids start at -3, the same value the handler passes as the second argument to
     * ParseInteger when it reads location1 and location2.
     */
    int rliCity1 = -3;
    int rliCity2 = -3;
    /**
     * Defaults to true, so a document without a ticker visible attribute yields Maximized from
     * getTickerVisibility.
     */
    Boolean tickerVisibility = true;
    /**
     * Kept as the raw integer with no range check here; it becomes an enum only in getTickerSpeed.
     */
    int tickerSpeed = 4;
    CustomMenu menu;
    CustomHardwareCaps hw_caps;
    CustomNumberSeparators separators;
    CustomTimezoneGlobePOIs timezoneCities;
    /**
     * The null initializers are replaced by empty lists in the constructor, so both list getters
     * return non-null lists unless a setter passes null.
     */
    List<Integer> worldClockCities = null;
    List<Integer> worldClockDefaultCities = null;
    /**
     * In seconds. The handler's extended_tab_nav timeout attribute overwrites this, and it also
     * passes 10 as the parse default.
     */
    int tabNavTimeoutSecs = 10;
    Boolean personalityEnabled = false;
    Boolean personalityTickerEnabled = false;
    Boolean modeDefScriptedTicker = false;
    Boolean streetMapsEnabled = false;

    /**
     * Creating the menu, caps, separators, timezone cities and both lists here lets the handler
     * call, for example, getWorldClockCities().add(...) without any null checks.
     */
    public CustomXMLConfig() {
        menu = new CustomMenu();
        hw_caps = new CustomHardwareCaps();
        separators = new CustomNumberSeparators();
        timezoneCities = new CustomTimezoneGlobePOIs();
        worldClockCities = new ArrayList<Integer>();
        worldClockDefaultCities = new ArrayList<Integer>();
    }

    public CustomNumberSeparators getNumberSeparators() {
        return separators;
    }

    public String getConfigVersion() {
        return cfgVer;
    }

    public void setConfigVersion(String version) {
        this.cfgVer = version;
    }

    public CustomMenu getCustomMenu() {
        return menu;
    }

    /**
     * Delegates the lookup by capability type to the hardware caps object held in this config.
     */
    public HardwareCapability getHardwareCapability(HardwareCapabilities.CapabilityType type) {
        return hw_caps.getHardwareCapability(type);
    }

    public ArrayList<HardwareCapability> getHardwareCapabilities() {
        return hw_caps.getHardwareCapabilities();
    }

    public CustomHardwareCaps getCustomHardwareCaps() {
        return hw_caps;
    }

    public Boolean getExitButton() {
        return exitButton;
    }

    public int getTabNavTimeout() {
        return tabNavTimeoutSecs;
    }

    public Boolean getFlightSimMode() {
        return bFlightSimMode;
    }

    public int getFlightSimProfile() {
        return iFlightSimProfile;
    }

    public void setExitButton(Boolean b_exitButton) {
        exitButton = b_exitButton;
    }

    public void setTabNavTimeout(int timeout) {
        tabNavTimeoutSecs = timeout;
    }

    public void setFlightSimMode(Boolean b_simMode) {
        bFlightSimMode = b_simMode;
    }
    public void setFlightSimProfile(int i_simMode) {
        iFlightSimProfile = i_simMode;
    }

    public int getMakkahDefaultCity() {
        return makkahDefaultCity;
    }

    public void setMakkahDefaultCity(int makkahDefaultCity) {
        this.makkahDefaultCity = makkahDefaultCity;
    }

    public CustomTimezoneGlobePOIs getTimezoneCities() {
        return timezoneCities;
    }

    /**
     * Replaces the object built in the constructor. The handler does not call this; it adds cities
     * to the existing object through getTimezoneCities.
     */
    public void setTimezoneCities(CustomTimezoneGlobePOIs timezoneCities) {
        this.timezoneCities = timezoneCities;
    }

    public int getRliCity1() {
        return rliCity1;
    }

    public void setRliCity1(int rliCity1) {
        this.rliCity1 = rliCity1;
    }

    public int getRliCity2() {
        return rliCity2;
    }

    public void setRliCity2(int rliCity2) {
        this.rliCity2 = rliCity2;
    }

    public StateChangeListener.TickerVisibility getTickerVisibility() {
        if (tickerVisibility) {
            return StateChangeListener.TickerVisibility.Maximized;
        } else {
            return StateChangeListener.TickerVisibility.Minimized;
        }
    }

    public void setTickerVisibility(Boolean ticker_visibility) {
        tickerVisibility = ticker_visibility;
    }

    /**
     * Converts the stored integer on every call. How numbers map to speeds is decided by
     * TickerSpeed.fromInteger.
     */
    public StateChangeListener.TickerSpeed getTickerSpeed() {
        return StateChangeListener.TickerSpeed.fromInteger(tickerSpeed);
    }

    public void setTickerSpeed(int ticker_speed) {
        tickerSpeed = ticker_speed;
    }

    public List<Integer> getWorldClockCities() {
        return worldClockCities;
    }

    /**
     * Keeps a reference to the caller's list, so changes made through either reference are seen by
     * both. The handler adds to whichever list is held here.
     */
    public void setWorldClockCities(List<Integer> worldClockCities) {
        this.worldClockCities = worldClockCities;
    }

    public List<Integer> getWorldClockDefaultCities() {
        return worldClockDefaultCities;
    }

    /**
     * Same reference semantics as setWorldClockCities; the handler fills this list from
     * default_city tags.
     */
    public void setWorldClockDefaultCities(List<Integer> worldClockDefaultCities) {
        this.worldClockDefaultCities = worldClockDefaultCities;
    }

    public Boolean getPersonalityEnabled() {
        return personalityEnabled;
    }

    public void setPersonalityEnabled(Boolean personalityEnabled) {
        this.personalityEnabled = personalityEnabled;
    }

    public Boolean getPersonalityTickerEnabled() {
        return personalityTickerEnabled;
    }

    public void setPersonalityTickerEnabled(Boolean personalityTickerEnabled) {
        this.personalityTickerEnabled = personalityTickerEnabled;
    }

    public Boolean getModeDefScriptedTicker() {
        return modeDefScriptedTicker;
    }

    public void setModeDefScriptedTicker(Boolean modeDefScriptedTicker) {
        this.modeDefScriptedTicker = modeDefScriptedTicker;
    }

    public void setStreetMapsEnabled(Boolean enabled) {
        streetMapsEnabled = enabled;
    }

    public Boolean getStreetMapsEnabled() {
        return streetMapsEnabled;
    }

    /**
     * Calls toString on the menu, the caps, the timezone cities and both lists, so each of them
     * must be non-null when this runs.
     */
    @Override
    public String toString() {
        return "custom.xml:\n" +
               menu.toString() + "\n" +
               hw_caps.toString() + "\n" +
               String.format("%s\n",timezoneCities.toString()) +
               String.format("Config Version = %s\n",this.cfgVer) +
               String.format("Exit Button = %s\n",this.exitButton) +
               String.format("%s\n", this.separators) +
               String.format("Makkah Default City = %s\n", Integer.toString(makkahDefaultCity)) +
               String.format("RLI Cities = %s, %s\n", Integer.toString(rliCity1), Integer.toString(rliCity2)) +
               String.format("Flight Sim Mode = %s\n", bFlightSimMode ? "true" : "false") +
               String.format("Flight Sim Profile = %d\n", iFlightSimProfile) +
               String.format("Ticker visible=%s speed=%s\n", Boolean.toString(tickerVisibility), Integer.toString(tickerSpeed)) +
               String.format("Personality enabled=%b ticker_enabled=%b\n", personalityEnabled, personalityTickerEnabled) +
               String.format("ModeDef Scripted Ticker Defined = %b\n", modeDefScriptedTicker) +
               String.format("World clock cities = %s\n", worldClockCities.toString()) +
               String.format("World clock default cities = %s", worldClockDefaultCities.toString());
    }
}
