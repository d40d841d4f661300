package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.CCGaugeSelections;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.FlightDataStatus;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.SceneState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UserSettings;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;

import java.util.List;

/**
 * Holds the UI state. Scene history is kept newest first: index 0 is the current scene, index 1
 * the previous one. Layer, UI-element and CC-gauge selections are bit masks.
 */
public class ApplicationState
{
    private int                     _activeUIElements;
    private Scenes[]                _history;
    private int                     _historyDepth;
    private ViewModes               _viewMode;
    private UserSettings            _settings;
    private AutoplayState           _apState;
    private FlightDataStatus        _fdStatus;
    private SceneState              _sceneState;
    private TabNavState _tabNavState;

    private String                  _data;

    public ApplicationState(
            int activeUIElements, Scenes[] history, ViewModes viewMode, UserSettings settings, AutoplayState autoplayState,
            FlightDataStatus flightDataStatus, SceneState sceneState, String stateData, TabNavState tabNavState)
    {
        this._activeUIElements = activeUIElements;
        this._history = history;
        // The history depth is fixed by the length of the given array and is used by every later
        // push and pop.
        this._historyDepth = history.length;
        this._viewMode = viewMode;
        this._settings = settings;
        this._apState = autoplayState;
        this._fdStatus = flightDataStatus;
        this._sceneState = sceneState;
        this._data = stateData;
        this._tabNavState = tabNavState;
    }

    public ApplicationState(
            int activeLayers,
            int activeUIElements,
            int[] history,
            int viewMode,
            int zoomSetting,
            int trackToggleSetting,
            int northAngleSetting,
            int showNearbySetting,
            int staticGlobeSetting,
            String groundViewLocationSetting,
            boolean suppressAirspacesWithNoAlert,
            int textSizeSetting,
            int aircraftMappingSetting,
            int trackingRateSetting,
            boolean autoplayPlaying,
            int timeSeconds,
            int[] scheduleGroups,
            int mediaType,
            int planeTailNumberKey,
            String layerSettings,
            int historyDepth,
            boolean autoplayOnSOD,
            int flightDataStatus,
            int sceneState,
            String stateData,
            String[] timezoneCities,
            int staticGlobeControlSetting,
            int seatControlSetting,
            String[] worldClockCities,
            int worldClockSetting,
            int tabNavRowIndex,
            int tabNavSelectedIndex,
            int tabNavCurGroupIndex,
            int tabNavOptionListCursorPositions)
    {
        this._activeUIElements = activeUIElements;
        // The depth comes from the array length. The separate historyDepth argument only goes into
        // AutoplayState.
        this._historyDepth = history.length;
        this._history = new Scenes[this._historyDepth];

        int historyIndex = 0;
        while (historyIndex < this._historyDepth)
        {
            this._history[historyIndex] = Scenes.fromInteger(history[historyIndex]);
            historyIndex++;
        }

        this._viewMode = ViewModes.fromInteger(viewMode);

        // Active layers are stored inside UserSettings, not on this object, so replacing the
        // settings also replaces the layers.
        this._settings = new UserSettings(zoomSetting, trackToggleSetting, northAngleSetting, showNearbySetting,
                staticGlobeSetting, activeLayers, groundViewLocationSetting, suppressAirspacesWithNoAlert, textSizeSetting, aircraftMappingSetting,
                timezoneCities, staticGlobeControlSetting, seatControlSetting, worldClockCities, worldClockSetting);

        this._apState = new AutoplayState(
                trackingRateSetting, autoplayPlaying, timeSeconds, scheduleGroups, mediaType,
                planeTailNumberKey, layerSettings, historyDepth, autoplayOnSOD);

        this._fdStatus = FlightDataStatus.fromInteger(flightDataStatus);

        this._sceneState = SceneState.fromInteger(sceneState);

        this._tabNavState = new TabNavState(
                tabNavRowIndex,
                tabNavSelectedIndex,
                tabNavCurGroupIndex,
                tabNavOptionListCursorPositions);

        this._data = stateData;
    }



    // ---------------------------------------------------------------
    public int getActiveLayers()
    {
        return this._settings.getActiveLayers();
    }


    public void setActiveLayers(int activeLayers)
    {
        this._settings.setActiveLayers(activeLayers);
    }


    public boolean isLayerActive(Layers layer)
    {
        // Every bit of the layer's value must be set. With activeLayers 0b0110, a layer value of
        // 0b0100 is active and 0b1100 is not. A value of 0 always counts as active.
        int activeLayers = this.getActiveLayers();
        return (activeLayers & layer.getValue()) == layer.getValue(); // is bit on
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public int getActiveUIElements()
    {
        return this._activeUIElements;
    }


    public void setActiveUIElements(int activeUIElements)
    {
        this._activeUIElements = activeUIElements;
    }


    public boolean isUIElementActive(UIElements uiElement)
    {
        int activeUIElements = this.getActiveUIElements();
        // Same all-bits test as isLayerActive. Extra bits in the mask never make this false.
        return (activeUIElements & uiElement.getValue()) == uiElement.getValue(); // is bit on
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public Scenes getCurrentScene()
    {
        if (_history.length > 0)
        {
            return this._history[0];
        }

        return Scenes.None;
    }


    public void setCurrentScene(Scenes scene)
    {
        // Setting the scene that is already current changes nothing, so repeated calls never fill
        // the history with duplicates.
        if ((_history.length <= 0) || (_history[0] != scene))
        {
            // These scenes are replaced in place instead of being pushed onto the history
            if (
                    (_history[0] == Scenes.FlightDataUnavailable) ||
                            (_history[0] == Scenes.Diagnostics) ||
                            (_history[0] == Scenes.FlightData) ||
                            (_history[0] == Scenes.DiscoveryInfo) ||
                            (_history[0] == Scenes.Waypoints) ||
                            (_history[0] == Scenes.FlightDemo)
            )
            {
                // Overwriting slot 0 leaves the scene before the replaced one as the previous
                // scene, so these scenes never stay behind in the history.
                this._history[0] = scene;
            } else
            {
                // This is a push that shifts every entry one slot toward the end and drops the
                // last one. With depth 3, [A, B, C] plus D becomes [D, A, B].
                Scenes[] truncatedHistory = this._history;

                // A new array is built instead of shifting in place, so arrays handed out earlier
                // by getHistory keep their old contents.
                this._history = new Scenes[this._historyDepth];
                this._history[0] = scene;

                int index = 1;
                while (index < this._historyDepth)
                {
                    this._history[index] = truncatedHistory[index - 1];
                    index++;
                }
            }
        }
    }


    /**
     * This is a pop that shifts entries toward the front and fills the freed last slot with
     * Scenes.None. [D, A, B] becomes [A, B, None], so the previous scene becomes current.
     */
    public void removeTopHistoryItem()
    {
        Scenes[] truncatedHistory = this._history;

        this._history = new Scenes[this._historyDepth];
        this._history[this._historyDepth - 1] = Scenes.None;

        int index = 0;
        while (index < (this._historyDepth - 1))
        {
            this._history[index] = truncatedHistory[index + 1];
            index++;
        }
    }


    /**
     * This returns the live array, so writes into it change this state until the next push or pop
     * replaces it.
     */
    public Scenes[] getHistory()
    {
        return this._history;
    }


    /**
     * The stored depth is not changed here. Later pushes and pops still build arrays of the depth
     * fixed at construction.
     */
    public void setHistory(Scenes[] history)
    {
        this._history = history;
    }


    public int[] getHistoryInts()
    {
        // The ints keep the history order, with the current scene first, so they can be passed
        // back to the int-based constructor.
        int[] items = new int[this._history.length];

        int index = 0;
        while (index < this._history.length)
        {
            items[index] = this._history[index].getValue();
            index++;
        }

        return items;
    }


    public Scenes getPreviousScene()
    {
        if (_history.length > 1)
        {
            return this._history[1];
        }

        return Scenes.None;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public ViewModes getViewMode()
    {
        return this._viewMode;
    }


    public void setViewMode(ViewModes viewMode)
    {
        this._viewMode = viewMode;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public UserSettings getUserSettings()
    {
        return this._settings;
    }


    public void setUserSettings(UserSettings settings)
    {
        this._settings = settings;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public AutoplayState getAutoplayState()
    {
        return this._apState;
    }


    public void setAutoplayState(AutoplayState apState)
    {
        this._apState = apState;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public FlightDataStatus getFlightDataStatus()
    {
        return this._fdStatus;
    }


    public int getFlightDataStatusInt()
    {
        return _fdStatus.getValue();
    }


    public void setFlightDataStatus(FlightDataStatus fdStatus)
    {
        this._fdStatus = fdStatus;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public SceneState getSceneState()
    {
        return this._sceneState;
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public String getStateData()
    {
        // A null value is replaced with "" here, so callers never get null.
        if (_data == null)
        {
            _data = "";
        }

        return _data;
    }


    public void setStateData(String data)
    {
        // Null is stored as "", so this field and getStateData agree.
        _data = (data != null) ? data : "";
    }
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    public TabNavState getTabNavState()
    {
        return this._tabNavState ;
    }


    public void setTabNavState(TabNavState tabNavState)
    {
        this._tabNavState = tabNavState;
    }
    // ---------------------------------------------------------------

    /**
     * Gets the time zone cities currently cued by the view for display.
     * - Is a pass-through to `UserSettings`.
     */
    public List<POIData> getTimezoneCities()
    {
        return this.getUserSettings().getTimezoneCities();
    }
    /**
     * Fully replaces all time zone cities currently cued by the view for display with the given
     * values. - Is a pass-through to `UserSettings`.
     */
    public void setTimezoneCities(List<POIData> value)
    {
        this.getUserSettings().setTimezoneCities(value);
    }
    /**
     * Sets a single, specific time zone city at a given index.
     *
     * @param index Where to place the given time zone city data record.
     * @param geoID The value to set for the "GeoID" attribute of the city specified in the given index.
     * @param lat The value to set for the "Lat" attribute of the city specified in the given index.
     * @param lon The value to set for the "Lon" attribute of the city specified in the given index.
     * - Is a pass-through to `UserSettings`.
     */
    public void setTimeZoneCity(int index, int geoID, float lat, float lon)
    {
        this.getUserSettings().setTimeZoneCity(index, geoID, lat, lon);
    }
    /**
     * Gets an array of time zone cities currently cued by the view for display, converted to strings.
     */
    public String[] getTimeZoneCityStrings()
    {
        return this.getUserSettings().getTimeZoneCityStrings();
    }
    /**
     * Fully replaces all time zone cities currently cued by the view for display with POIData-converted
     * values from the given `String` collection. - Is a pass-through to `UserSettings`.
     */
    public void setTimeZoneCitiesFromStrings(String[] timeZoneCities)
    {
        this.getUserSettings().setTimeZoneCitiesFromStrings(timeZoneCities);
    }

    /**
     * Gets the "world clock" cities selected by the user.
     */
    public List<Integer> getWorldClockCities()
    {
        return this.getUserSettings().getWorldClockCities();
    }
    /**
     * Fully replaces all world clock cities currently cued by the view for display with the given
     * values. - Is a pass-through to `UserSettings`.
     */
    public void setWorldClockCities(List<Integer> value)
    {
        this.getUserSettings().setWorldClockCities(value);
    }
    /**
     * Gets the "world clock" cities selected by the user as an integer array.
     */
    public int[] getWorldClockCityArray()
    {
        return this.getUserSettings().getWorldClockCityArray();
    }
    /**
     * Fully replaces all world clock cities currently cued by the view for display with values
     * from the given `String` collection. - Is a pass-through to `UserSettings`.
     */
    public void setWorldClockCitiesFromStrings(String[] worldClockCities)
    {
        this.getUserSettings().setWorldClockCitiesFromStrings(worldClockCities);
    }

    /**
     * Gets the current active set of CC gauge selections.
     */
    public int getSelectedCCGauges()
    {
        return this.getUserSettings().getCCGaugeSelections();
    }
    /**
     * Sets the current active set of CC gauge selections.
     */
    public void setSelectedCCGauges(int value)
    {
        this.getUserSettings().setCCGaugeSelections(value);
    }
    /**
     * Determines if the given gauge key is amongst the active set of selected CC gauges.
     */
    public boolean isCCGaugeSelected(CCGaugeSelections key)
    {
        int selections = this.getSelectedCCGauges();
        // Every bit of the key must be selected, the same rule as isLayerActive.
        return (selections & key.getValue()) == key.getValue();
    }
}
