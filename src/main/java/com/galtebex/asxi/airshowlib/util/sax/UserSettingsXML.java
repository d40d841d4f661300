/*
 * Holds one set of user display settings as plain values. Most settings, including on/off style
 * choices such as menuOnRight, are kept as raw strings, alongside one list of POIData cities and
 * one list of integer city IDs. Values enter through the setters and leave through the getters.
 * toString gathers all of them into a multi-line text summary.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class UserSettingsXML {

    private String units;
    private String clockUnits;
    /**
     * These three city fields start as null, as do the other string fields by Java default, so
     * each getter returns null until its setter is called.
     */
    private String rliCity1 = null;
    private String rliCity2 = null;
    private String makkahCity = null;
    private String defaultLayers;
    private String language;
    private String menuOnRight;
    private String tickerVisibility;
    private String tickerSpeed;
    private String ccGaugeSelections;
    private String departureGeoRefId;
    /**
     * Both lists start empty, so toString can loop over them before any setter runs. A setter
     * replaces the list with the caller's own object, and passing null there makes toString throw
     * when it iterates.
     */
    private List<POIData> timezoneCityList = new ArrayList<>();
    private List<Integer> worldClockCityList = new ArrayList<>();
    private String defaultAcType;

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getClockUnits() {
        return clockUnits;
    }

    public void setClockUnits(String clockUnits) {
        this.clockUnits = clockUnits;
    }

    public String getRliCity1() {
        return rliCity1;
    }

    public void setRliCity1(String rliCity1) {
        this.rliCity1 = rliCity1;
    }

    public String getRliCity2() {
        return rliCity2;
    }

    public void setRliCity2(String rliCity2) {
        this.rliCity2 = rliCity2;
    }

    public String getMakkahCity() {
        return makkahCity;
    }

    public void setMakkahCity(String makkahCity) {
        this.makkahCity = makkahCity;
    }

    public String getDefaultLayers() {
        return defaultLayers;
    }

    public void setDefaultLayers(String defaultLayers) {
        this.defaultLayers = defaultLayers;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the stored string as is, not a boolean, despite the is prefix, and returns null
     * until set.
     */
    public String isMenuOnRight() {
        return menuOnRight;
    }

    public void setMenuOnRight(String menuOnRight) {
        this.menuOnRight = menuOnRight;
    }

    public String getTickerVisibility() {
        return tickerVisibility;
    }

    public void setTickerVisibility(String tickerVisibility) {
        this.tickerVisibility = tickerVisibility;
    }

    public String getTickerSpeed() {
        return tickerSpeed;
    }

    public void setTickerSpeed(String tickerSpeed) {
        this.tickerSpeed = tickerSpeed;
    }

    public String getCcGaugeSelections() {
        return ccGaugeSelections;
    }

    public void setCcGaugeSelections(String ccGaugeSelections) {
        this.ccGaugeSelections = ccGaugeSelections;
    }

    public String getDepartureGeoRefId() {
        return departureGeoRefId;
    }

    public void setDepartureGeoRefId(String departureGeoRefId) {
        this.departureGeoRefId = departureGeoRefId;
    }

    /**
     * Returns the held list itself, so adding or removing entries through it changes this object's
     * contents.
     */
    public List<POIData> getTimezoneCityList() {
        return timezoneCityList;
    }

    public void setTimezoneCityList(List<POIData> timezoneCityList) {
        this.timezoneCityList = timezoneCityList;
    }

    public List<Integer> getWorldClockCityList() {
        return worldClockCityList;
    }

    public void setWorldClockCityList(List<Integer> worldClockCityList) {
        this.worldClockCityList = worldClockCityList;
    }

    public String getDefaultAcType() {
        return defaultAcType;
    }

    public void setDefaultAcType(String defaultAcType) {
        this.defaultAcType = defaultAcType;
    }

    @Override
    public String toString() {
        // The formatter builds the fixed thirteen-value header, and the builder then appends the
        // two list sections after it. Any unset field prints as the text null through %s.
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter();
        formatter.format("UserSettingsXML: units=%s clockUnits=%s rliCity1=%s rliCity2=%s\n" +
                        "\tmakkahCity=%s defaultLayers=%s language=%s menuOnRight=%s\n" +
                        "\ttickerVisibility=%s tickerSpeed=%s ccGaugeSelections=%s departureGeoRefId=%s defaultAcType=%s\n",
                this.getUnits(),
                this.getClockUnits(),
                this.getRliCity1(),
                this.getRliCity2(),
                this.getMakkahCity(),
                this.getDefaultLayers(),
                this.getLanguage(),
                this.isMenuOnRight(),
                this.getTickerVisibility(),
                this.getTickerSpeed(),
                this.getCcGaugeSelections(),
                this.getDepartureGeoRefId(),
                this.getDefaultAcType());
        builder.append(formatter.toString());

        // Each timezone city contributes its geo ID followed by a space, so IDs 12 and 40 give
        // "Timezone Cities: 12 40 ". No line break separates this section from the next, so the
        // world clock IDs follow on the same line.
        builder.append("Timezone Cities: ");
        for (POIData poiData : timezoneCityList) {
            builder.append(Integer.toString(poiData.getGeoID()));
            builder.append(" ");
        }

        builder.append("World Clock Cities: ");
        for (Integer integer : worldClockCityList) {
            builder.append(Integer.toString(integer));
            builder.append(" ");
        }

        // The formatter is closed only after its text has been copied into the builder.
        formatter.close();
        return builder.toString();
    }
}
