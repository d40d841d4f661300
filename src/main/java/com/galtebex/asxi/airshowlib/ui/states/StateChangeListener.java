/*
 * Defines a state-change callback and the codes that go with it. Most nested enums pair each
 * constant with an int and offer fromInteger, a linear search that returns a fixed default when
 * nothing matches. The four enums without fromInteger (ChangeTypes, UIElements, Layers,
 * CCGaugeSelections) are all bit-flag sets, read by masking. The nested classes hold
 * tab-navigation, user-settings and autoplay data. Their int- and string-based constructors turn
 * raw values into typed ones through those fromInteger methods or by parsing, while the typed
 * constructors store what they are given.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import android.graphics.Point;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementers get the whole ApplicationState plus an int. Apart from Settings_All, every
 * ChangeTypes value is a single bit, so an int built from them is read by masking, e.g. (changes &
 * ChangeTypes.Scene.getValue()) != 0, not by equality.
 */
public interface StateChangeListener {
    void onStateChanged(ApplicationState state, int changes);

    /**
     * toString returns the description, not the constant name. So
     * SceneState.valueOf(MoveTo.toString()) fails on "Move To Script"; round-trip with getValue
     * and fromInteger instead.
     */
    public enum SceneState
    {
        Unknown(0, "Unknown"),
        Script(1, "Animated Script"),
        MoveTo(2, "Move To Script"),
        AircraftCentric(3, "Aircraft Centric"),
        Roaming(4, "Roaming");

        private final int _index;
        private final String _desc;

        private SceneState(int index, String desc) { _index = index; _desc = desc; }
        public int getValue() { return _index; }
        @Override public String toString() { return _desc; }

        //region Static Accessors
        public static SceneState fromInteger(int index) {
            // Codes with no constant, e.g. 7, fall through to Unknown, which is also the constant
            // for code 0.
            for (SceneState val : values())
                if (val.getValue() == index) return val;

            return SceneState.Unknown;
        }
    }

    /**
     * Each value is one bit, so several can share one int. There is no fromInteger, because a
     * combined mask such as 0x00000003 (ViewMode | Scene) matches no single constant.
     */
    public enum ChangeTypes {
        ViewMode                    (0x00000001),
        Scene                       (0x00000002),
        Layer                       (0x00000004),
        UIElements                  (0x00000008),
        Settings_Units              (0x00000100),
        Settings_ClockUnits         (0x00000200),
        Settings_RLI                (0x00000400),
        Settings_Language           (0x00000800),
        Settings_Menu               (0x00001000),
        Settings_Ticker             (0x00002000),
        Autoplay                    (0x00004000),
        /**
         * This is a mask, not one flag. 0x00f63f04 is the OR of Layer (0x04); Settings_Units
         * through Settings_Ticker (0x0100 to 0x2000, giving 0x3f00); Settings_Timezones and
         * Settings_CCGaugeSelections (0x00060000); and Settings_Makkah through
         * Settings_DefaultAcType (0x00f00000). Test it with AND.
         */
        Settings_All                (0x00f63f04),
        FlightDataStatus            (0x00008000),
        StateData                   (0x00010000),
        Settings_Timezones          (0x00020000),
        Settings_CCGaugeSelections  (0x00040000),
        ChangeType_SceneState       (0x00080000),
        Settings_Makkah             (0x00100000),
        Settings_Departure          (0x00200000),
        Settings_WorldClocks        (0x00400000),
        Settings_DefaultAcType      (0x00800000),
        TabNav                      (0x01000000),
        Settings_Scripting          (0x02000000);

        private final int _index;
        private ChangeTypes(int index) { _index = index; }

        public int getValue() { return _index; }
    }

    /**
     * Codes are grouped in blocks of 1000: 0 to 999 for controls, 1000 to 1999 for UI elements and
     * 2000 to 2999 for native controls. The three is-methods below classify a constant by those
     * ranges alone.
     */
    public enum TabNavType {
        //------------------------------
        // Controls
        //------------------------------
        None(0),
        Default(1),
        Back(2),
        Auto(3),

        //------------------------------
        // UIElements controls
        //------------------------------
        Menu(1000),
        ExitButton(1001),
        CommandCenter(1002),
        WorldClocks(1003),
        PoiPanel(1004),
        PoiSelector(1005),
        StreetMaps(1006),
        ShareButton(1007),
        DeltaGogoMenuBar(1008),

        //------------------------------
        // Native controls
        //------------------------------
        NorthIndicator(2000),
        MapMode(2001),
        NavPanel(2002),
        HelpButton(2003),
        HelpPanel(2004),
        WindowSeatMode(2005),
        TimezoneGlobe(2006),
        Makkah(2007),
        MapPois(2008);

        private final int _index;

        TabNavType(int index) {
            _index = index;
        }

        public int getValue() {
            return _index;
        }

        /**
         * Example: HelpButton is 2003, so isNative is true and the other two are false. A negative
         * code would fit none of the ranges.
         */
        public boolean isControl() { return _index >= 0 && _index < 1000; }
        public boolean isUI() { return _index >= 1000 && _index < 2000; }
        public boolean isNative() { return _index >= 2000 && _index < 3000; }

        //region Static Accessors
        public static TabNavType fromInteger(int value) {
            for (final TabNavType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            // Unmatched codes give None, the same result as a real 0. A caller therefore cannot
            // tell an unknown code from an explicit None.
            return TabNavType.None;
        }
    }

    /**
     * These are bit flags, with 0x04 left unassigned. Like ChangeTypes, they have no fromInteger,
     * so a visibility mask is decoded by ANDing each getValue.
     */
    public enum UIElements {
        Ticker(0x00000001),
        Menu(0x00000002),
        ModeIcons(0x00000008),
        POIPanel(0x00000010),
        CitySelectorList(0x00000020),
        PortraitOverlay(0x00000040);

        private final int _index;
        private UIElements(int index) { _index = index; }

        public int getValue() { return _index; }
    }

    public enum ViewModes {
        Inseat_Autoplay(0),
        Overhead_Autoplay(1),
        Interactive(2),
        Diagnostic(3),
        CommandCenter(4);

        private final int _index;
        private ViewModes(int index) { _index = index; }

        public int getValue() { return _index; }

        //region Static Accessors
        public static ViewModes fromInteger(int index) {
            for (ViewModes val : values())
                if (val.getValue() == index) return val;

            // Unknown codes, e.g. 9, fall back to Inseat_Autoplay, the constant for 0.
            return ViewModes.Inseat_Autoplay;
        }
    }

    /**
     * Each scene has an int code and, where one exists, the menu view it corresponds to. Scenes
     * with a null view cannot be reached through fromVenueMediaIdString except as the Unknown
     * result, and they yield an empty id string from toVenueMediaIdString.
     */
    public enum Scenes {
        Unknown(-1, null),

        //Native views
        None(0, ConstantsManager.AM_VIEWS.auto_play),
        MidFlight(1, ConstantsManager.AM_VIEWS.landscape),
        Overhead(2, ConstantsManager.AM_VIEWS.overhead),
        TotalRoute(3, ConstantsManager.AM_VIEWS.total_route),
        FlightPreview(4, ConstantsManager.AM_VIEWS.flight_preview),
        Panorama(5, ConstantsManager.AM_VIEWS.window_seat),
        TimeZoneGlobe(6, ConstantsManager.AM_VIEWS.time_zones),
        RLI(7, ConstantsManager.AM_VIEWS.compass),
        GlobalZoom(8, ConstantsManager.AM_VIEWS.global_zoom),
        WorldClocks(9, ConstantsManager.AM_VIEWS.world_clocks),
        InfoPage(10, ConstantsManager.AM_VIEWS.flight_info),
        Image(11, null),
        Roaming(12, null),
        Diagnostics(13, ConstantsManager.AM_VIEWS.diagnostics),
        FlightData(14, ConstantsManager.AM_VIEWS.flight_data),
        FlightDataUnavailable(15, null),
        TestScene(16, null),
        HighestRes(17, null),
        CommandCenter(18, ConstantsManager.AM_VIEWS.command_center),
        Makkah(19, ConstantsManager.AM_VIEWS.makkah),
        DiscoveryInfo(20, null),
        Video(21, null),
        FlightDemo(22, null),
        Waypoints(23, null),
        Miqat(24, null),
        StreetMaps(25, null),
        SpinningGlobe(26, null),
        ImageURL(27, null),
        //Ticker views
        Ticker_None(100, null),
        Ticker_Fd(101, null),
        Ticker_Image(102, null),
        Ticker_Custom(103, null);


        private final int _index;
        private final ConstantsManager.AM_VIEWS _menuViewItem;

        Scenes(int index, ConstantsManager.AM_VIEWS menuViewItem) {
            _index = index;
            _menuViewItem = menuViewItem;
        }

        public int getValue() {
            return _index;
        }
        public ConstantsManager.AM_VIEWS getAmView() { return _menuViewItem; }

        //region Static Accessors
        public static Scenes fromInteger(int index) {
            for (Scenes val : values())
                if (val.getValue() == index) return val;

            // The fallback is None, not Unknown. fromInteger(-1) returns Unknown because it
            // matches exactly, but fromInteger(50) returns None.
            return Scenes.None;
        }

        public static Scenes fromVenueMediaIdString(String id){
            // Matching is by identity against each scene's view, in declaration order. If viewId
            // is null, Unknown matches first because it is declared first with a null view, so the
            // null-view scenes after it are never returned.
            ConstantsManager.AM_VIEWS viewId = ConstantsManager.AM_VIEWS.fromKey(id);

            for(Scenes val : values()) {
                if(val._menuViewItem == viewId)
                    return val;
            }

            return Scenes.Unknown;
        }

        /**
         * This is the reverse of fromVenueMediaIdString for scenes that have a view. For the
         * others it returns an empty string rather than null.
         */
        public String toVenueMediaIdString() {
            if(_menuViewItem != null)
                return _menuViewItem.getKey();
            return "";
        }

        @Override
        public String toString() {
            // Each string equals its constant's name, so valueOf(toString()) works for every scene
            // except Unknown. Its code, -1, reaches the default branch and gives lowercase
            // "unknown", which valueOf rejects.
            switch (_index) {
                case 0: return "None";
                case 1: return "MidFlight";
                case 2: return "Overhead";
                case 3: return "TotalRoute";
                case 4: return "FlightPreview";
                case 5: return "Panorama";
                case 6: return "TimeZoneGlobe";
                case 7: return "RLI";
                case 8: return "GlobalZoom";
                case 9: return "WorldClocks";
                case 10: return "InfoPage";
                case 11: return "Image";
                case 12: return "Roaming";
                case 13: return "Diagnostics";
                case 14: return "FlightData";
                case 15: return "FlightDataUnavailable";
                case 16: return "TestScene";
                case 17: return "HighestRes";
                case 18: return "CommandCenter";
                case 19: return "Makkah";
                case 20: return "DiscoveryInfo";
                case 21: return "Video";
                case 22: return "FlightDemo";
                case 23: return "Waypoints";
                case 24: return "Miqat";
                case 25: return "StreetMaps";
                case 26: return "SpinningGlobe";
                case 27: return "ImageURL";
                //Anything below this is consider a Ticker
                case 100: return "Ticker_None";
                case 101: return "Ticker_Fd";
                case 102: return "Ticker_Image";
                case 103: return "Ticker_Custom";
                default: return "unknown";
            }
        }
    }

    /**
     * These are bit flags for a layer mask. None is zero, so mask & None is always zero; None can
     * only mean that no bits are set, and cannot be tested for.
     */
    public enum Layers {
        None                    (0x00000000),
        DistanceToPOI           (0x00000001),
        Trackline               (0x00000002),
        AircraftCompass         (0x00000004),
        HUDOverlay              (0x00000008),
        Night                   (0x00000010),
        Miqat                   (0x00000020),
        Borders                 (0x00000040),
        NorthIndicator          (0x00000080),
        Fodors                  (0x00000100),
        PN_Cities               (0x00000200),
        PN_Capitals             (0x00000400),
        PN_LandFeatures         (0x00000800),
        PN_WaterFeatures        (0x00001000),
        PN_Airports             (0x00002000),
        Terrain                 (0x00004000);

        private final int _index;
        private Layers(int index) { _index = index; }

        public int getValue() {
            return _index;
        }
    }

    /**
     * This class is nested in an interface, so it is implicitly static and can be created without
     * an enclosing instance. The exit point is kept as two ints rather than a Point.
     */
    public class TabNavState {
        private TabNavType _type;
        private KeyMap.Function _buttonPressed;

        private int _exitX, _exitY;

        /**
         * This is the raw-int form. The type goes through TabNavType.fromInteger, so an unknown
         * code becomes None; the button goes through KeyMap.Function.fromInteger.
         */
        public TabNavState(int type, int buttonPressed, int exitX, int exitY) {
            _type = TabNavType.fromInteger(type);
            _buttonPressed = KeyMap.Function.fromInteger(buttonPressed);
            _exitX = exitX;
            _exitY = exitY;
        }

        /**
         * exitPoint is dereferenced here, so a null Point throws NullPointerException.
         */
        public TabNavState(TabNavType type, KeyMap.Function buttonPressed, Point exitPoint) {
            _type = type;
            _buttonPressed = buttonPressed;
            _exitX = exitPoint.x;
            _exitY = exitPoint.y;
        }

        public TabNavState() {
            _type = TabNavType.None;
            _buttonPressed = KeyMap.Function.None;
            _exitX = 0;
            _exitY = 0;
        }

        //region Data Accessors
        public TabNavType getType() { return _type; }
        public void setType(TabNavType tabNavType) { _type = tabNavType; }

        public KeyMap.Function getButtonPressed() { return _buttonPressed; }
        public void setButtonPressed(KeyMap.Function buttonPressed) { _buttonPressed = buttonPressed; }

        /**
         * A new Point is built on each call, so changing the returned object does not change this
         * state; use setExitPoint or the setters.
         */
        public Point getExitPoint() { return new Point(_exitX, _exitY); }
        public void setExitPoint(Point exitPoint) { _exitX = exitPoint.x; _exitY = exitPoint.y; }

        public int getExitX() { return _exitX; }
        public void setExitX(int exitX) { _exitX = exitX; }

        public int getExitY() { return _exitY; }
        public void setExitY(int exitY) { _exitY = exitY; }

        //endregion
    }

    /**
     * fromInteger falls back to Maximized, so any code other than 0 or 1, e.g. 2, reads as
     * Maximized.
     */
    public enum TickerVisibility {
        Minimized(0x00000000),
        Maximized(0x000000001);

        private final int _index;
        private TickerVisibility(int index) { _index = index; }

        public int getValue() {
            return _index;
        }

        public static TickerVisibility fromInteger(int index) {
            for (TickerVisibility val : TickerVisibility.values())
                if (val.getValue() == index) return val;

            return TickerVisibility.Maximized;
        }
    }

    /**
     * Speeds run from 1 to 7, with Default at 4. Out-of-range codes such as 0 or 8 become Default
     * through fromInteger.
     */
    public enum TickerSpeed {
        Slow(1),
        Speed_2(2),
        Speed_3(3),
        Default(4),
        Speed_5(5),
        Speed_6(6),
        Fast(7);

        private final int _index;
        private TickerSpeed(int index) { _index = index; }

        public int getValue() {
            return _index;
        }

        public static TickerSpeed fromInteger(int index) {
            for (TickerSpeed val : TickerSpeed.values())
                if (val.getValue() == index) return val;

            return TickerSpeed.Default;
        }
    }

    public enum TickerPosition {
        Bottom(0x01),
        Top(0x02);

        private final int _index;
        private TickerPosition(int index) { _index = index; }

        public int getValue() {
            return _index;
        }

        public static TickerPosition fromInteger(int index) {
            for (TickerPosition val : TickerPosition.values())
                if (val.getValue() == index) return val;

            // There is no code 0, so fromInteger(0) returns Top, not Bottom.
            return TickerPosition.Top;
        }
    }

    /**
     * There is one bit per gauge, so a selection such as PitchAndRoll plus Heading is 0x01 | 0x04
     * = 0x05.
     */
    public enum CCGaugeSelections {
        PitchAndRoll    (0x01 << 0),
        Airspeed        (0x01 << 1),
        Heading         (0x01 << 2),
        Altimeter       (0x01 << 3),
        VerticalSpeed   (0x01 << 4),;

        private final int _index;
        private CCGaugeSelections(int index) { _index = index; }

        public int getValue() {
            return _index;
        }
    }

    public enum DefaultAcType {
        AirTransport(0),
        BusinessJet(1);

        private final int _index;
        private DefaultAcType(int iconVal)
        {
            _index = iconVal;
        }
        public int getValue()
        {
            return _index;
        }

        public static DefaultAcType fromInteger(int value) {
            for(DefaultAcType val : DefaultAcType.values())
                if(val.getValue() == value) return val;

            // Codes other than 0 or 1, e.g. 5, become BusinessJet.
            return DefaultAcType.BusinessJet;
        }
    }

    /**
     * Settings can be built two ways. The typed constructor stores the enums and the lists it is
     * given as they are, so those lists are shared with the caller. The raw constructor takes ints
     * and strings, converts them and builds its own lists. Neither constructor sets scripting.
     */
    public class UserSettings {
        public UserSettings(int displayUnits, int clockUnits, int rliCity1, int rliCity2, int makkahCity, int activeLayers, String language, boolean menuOnRight,
                            TickerVisibility tickerVisibility, TickerSpeed tickerSpeed, List<POIData> tzCities, int ccGauges,
                            int departureGeoId, List<Integer> wcCities, DefaultAcType defaultAcIcon) {

            _displayUnits = displayUnits;
            _clockUnits = clockUnits;
            _rliCity1 = rliCity1;
            _rliCity2 = rliCity2;
            _makkahCity = makkahCity;
            _activeLayers = activeLayers;
            _language = language;
            _menuOnRight = menuOnRight;
            _tickerVisibility = tickerVisibility;
            _tickerSpeed = tickerSpeed;
            _tzCities = tzCities;
            _ccGaugeSelections = ccGauges;
            _departureGeoRefId = departureGeoId;
            _wcCities = wcCities;
            _defaultAcType = defaultAcIcon;
        }

        /**
         * The ticker ints, the aircraft type int and the city strings are converted here. An
         * unparsable world-clock string throws NumberFormatException, and a null city array throws
         * NullPointerException.
         */
        public UserSettings(int displayUnits, int clockUnits, int rliCity1, int rliCity2, int makkahCity, int activeLayers, String language, boolean menuOnRight,
                            int tickerVisibility, int tickerSpeed, String[] tzCities, int ccGauges,
                            int departureGeoId, String[] wcCities, int defaultAcIcon) {
            _displayUnits = displayUnits;
            _clockUnits = clockUnits;
            _rliCity1 = rliCity1;
            _rliCity2 = rliCity2;
            _makkahCity = makkahCity;
            _activeLayers = activeLayers;
            _language = language;
            _menuOnRight = menuOnRight;
            _tickerVisibility = TickerVisibility.fromInteger(tickerVisibility);
            _tickerSpeed = TickerSpeed.fromInteger(tickerSpeed);

            // Field initializers run before this body, so _tzCities and _wcCities are still null
            // here. Each setter therefore creates a new list instead of clearing one.
            setTimeZoneCitiesFromStrings(tzCities);
            _ccGaugeSelections = ccGauges;

            _departureGeoRefId = departureGeoId;
            setWorldClockCitiesFromStrings(wcCities);

            _defaultAcType = DefaultAcType.fromInteger(defaultAcIcon);

        }

        /**
         * Both constructors overwrite this -1, so it only stands until the constructor body runs.
         */
        private int _departureGeoRefId = -1;
        public int getDepartureGeoRefId() { return _departureGeoRefId; }
        public void setDepartureGeoRefId(int id) { _departureGeoRefId = id; }

        private int _displayUnits;
        public int getDisplayUnits() { return _displayUnits; }
        public void setDisplayUnits(int displayUnits) { _displayUnits = displayUnits; }

        private int _clockUnits;
        public int getClockUnits() { return _clockUnits; }
        public void setClockUnits(int clockUnits) { _clockUnits = clockUnits; }

        /**
         * Scripting starts false whichever constructor is used. Only setScripting changes it.
         */
        private boolean _scriptingEnable = false;
        public void setScripting(boolean yes) { _scriptingEnable = yes; }
        public boolean getScripting() { return _scriptingEnable; }

        private int _rliCity1;
        public int getRLICity1() { return _rliCity1; }
        public void setRLICity1(int rliCity1) { _rliCity1 = rliCity1; }

        private int _rliCity2;
        public int getRLICity2() { return _rliCity2; }
        public void setRLICity2(int rliCity2) { _rliCity2 = rliCity2; }

        private int _makkahCity;
        public int getMakkahCity() { return _makkahCity; }
        public void setMakkahCity(int makkahCity1) { _makkahCity = makkahCity1; }

        private int _activeLayers;
        public int getActiveLayers() { return _activeLayers; }
        public void setActiveLayers(int oLayers) { _activeLayers = oLayers; }

        private String _language;
        public String getLanguage3Lett() { return _language; }
        public void setLanguage3Lett(String oLanguage) {
            _language = oLanguage;
        }

        private boolean _menuOnRight;
        public boolean isMenuOnRight() { return _menuOnRight; }
        public void setMenuOnRight(boolean onRight) { _menuOnRight = onRight; }

        private TickerVisibility _tickerVisibility;
        public TickerVisibility getTickerVisibility() { return _tickerVisibility; }
        public void setTickerVisibility(TickerVisibility oTickerVisibility) { _tickerVisibility = oTickerVisibility; }

        private TickerSpeed _tickerSpeed;
        public TickerSpeed getTickerSpeed() { return _tickerSpeed; }
        public void setTickerSpeed(TickerSpeed oTickerSpeed) {
            _tickerSpeed = oTickerSpeed;
        }

        private List<POIData> _tzCities = null;
        public List<POIData> getTimezoneCities() { return _tzCities; }
        public void setTimezoneCities(List<POIData> tzCities) {
            _tzCities = tzCities;
        }

        /**
         * Entries are matched by getGeoID against indexToReplace, and every match is replaced,
         * keeping the order. Example: geo ids [10, 20, 30] with indexToReplace 20 and newCityId 40
         * give [10, 40, 30]. A new list is always assigned, even with no match, and a null list
         * throws.
         */
        public void setTimeZoneCity(int indexToReplace, int newCityId, float latitude, float longitude) {
            List<POIData> newList = new ArrayList<>();

            for(POIData citydata : _tzCities) {
                if(citydata.getGeoID() != indexToReplace) {
                    newList.add(citydata);
                } else {
                    newList.add(new POIData(newCityId, latitude, longitude));
                }
            }

            _tzCities = newList;
        }

        public String[] getTimeZoneCityStrings() {
            // Each city becomes its toDataString, in list order. A null list throws
            // NullPointerException.
            return _tzCities.stream().map(data -> data.toDataString()).toArray(String[]::new);
        }

        public void setTimeZoneCitiesFromStrings(String[] dataStrings){
            // An existing list is cleared in place, so any holder of that same list object, such
            // as a caller that passed it to setTimezoneCities, sees it emptied and refilled.
            if(_tzCities == null)
                _tzCities = new ArrayList<>();
            else
                _tzCities.clear();

            for(String dataString: dataStrings) {
                POIData data =  POIData.fromString(dataString);
                _tzCities.add(data);
            }
        }

        private int _ccGaugeSelections;
        public int getCCGaugeSelections() { return _ccGaugeSelections; }
        public void setCCGaugeSelections(int oCcGaugeSelections) { _ccGaugeSelections = oCcGaugeSelections; }

        private List<Integer> _wcCities = null;
        public List<Integer> getWorldClockCities() { return _wcCities; }
        public void setWorldClockCities(List<Integer> wcCities) {
            _wcCities = wcCities;
        }

        public int[] getWorldClockCityArray() {
            // Both a null and an empty list give null, not an empty array, so callers must
            // null-check.
            if(_wcCities == null || _wcCities.size() == 0) {
                return null;
            } else {
                int[] array = new int[_wcCities.size()];
                // Each Integer is unboxed. Example: [5, 7] gives {5, 7}; a null element throws
                // NullPointerException.
                for(int i = 0; i < _wcCities.size(); ++i) {
                    array[i] = _wcCities.get(i);
                }

                return array;
            }
        }

        public void setWorldClockCitiesFromStrings(String[] dataStrings){
            if(_wcCities == null)
                _wcCities = new ArrayList<>();
            else
                _wcCities.clear();

            for(String dataString: dataStrings) {
                // The list is already cleared, so if parsing fails partway, e.g. on "abc" after
                // "12", the list is left holding only the entries parsed before the failure.
                _wcCities.add(Integer.parseInt(dataString));
            }
        }

        private DefaultAcType _defaultAcType;
        public DefaultAcType getDefaultAcType() { return _defaultAcType; }
        public void setDefaultAcType(DefaultAcType defaultAcType) {
            _defaultAcType = defaultAcType;
        }

    }

    /**
     * Holds one autoplay update: a change mask, a language index, the cycling-language array
     * (stored by reference, not copied), a duration, free-form data and the scene to show.
     */
    public class AutoplayState {
        /**
         * currentAp is stored as the cycling-language count. This form never sets the ticker flag,
         * so it stays false.
         */
        public AutoplayState(int bitChanged, boolean defaultUnit, int langIndex, int[] lapCycling, int currentAp, int duration, String data, Scenes scene) {
            _bitChanged = bitChanged;

            _defaultUnit = defaultUnit;
            _langId = langIndex;
            _apLangsCycling = lapCycling;
            _apNumLangsCycling = currentAp;
            _duration = duration;
            _data = data;
            _scene = scene;
        }

        /**
         * This form stores the cycling-language count as given.
         * The scene code goes through Scenes.fromInteger, which gives None when nothing matches.
         */
        public AutoplayState(int bitChanged, boolean defaultUnit, int langIndex, int[] lapCycling, int numLangsCycling, int duration, String data, int scene, boolean showTicker) {
            _bitChanged = bitChanged;

            _defaultUnit = defaultUnit;
            _langId = langIndex;
            _apLangsCycling = lapCycling;
            _apNumLangsCycling = numLangsCycling;
            _duration = duration;
            _data = data;
            _scene = Scenes.fromInteger(scene);
            _showTicker = showTicker;
        }

        public int getChanges() { return _bitChanged; }
        public void setBitChanged(int bits) { _bitChanged = bits; }

        public boolean isDefaultUnit() { return _defaultUnit; }
        public void setDefaultUnit(boolean defaultUnit) { _defaultUnit = defaultUnit; }

        public int getLangId() { return _langId; }
        public void setLangId(int langId) { _langId = langId; }

        public int[] getAPLangsCycling() { return _apLangsCycling; }
        public void setAPLangsCycling(int[] apLangsCycling) { _apLangsCycling = apLangsCycling; }

        public int getAPNumLangsCycling() { return _apNumLangsCycling; }
        public void setAPNumLangsCycling(int numLangsCycling) { _apNumLangsCycling = numLangsCycling; }

        public int getDuration() { return _duration; }
        public void setDuration(int duration) { _duration = duration; }

        /**
         * A null _data is replaced with an empty string on first read, so getData never returns
         * null.
         */
        public String getData() { if(_data == null) { _data = ""; } return _data; }
        public void setData(String data) { _data = (data == null) ? "" : data; }

        public Scenes getScene() { return _scene; }
        public void setScene(Scenes scene) { _scene = scene; }

        public void setShowTicker(boolean showTicker) { _showTicker = showTicker; }
        public boolean isTickerShown() { return _showTicker; }

        //region Members


        int _bitChanged;
        boolean _defaultUnit;
        int _langId;
        int[] _apLangsCycling;
        int _apNumLangsCycling;
        int _duration;
        /**
         * The fields are package-private, so code in the same package can write null here
         * directly, bypassing setData's conversion; getData repairs it on the next read.
         */
        String _data;
        Scenes _scene;
        boolean _showTicker;
        //endregion


    }

    /**
     * Holds one ticker update: how long to show it, its data and its channel, kept as a Scenes
     * value.
     */
    public class AutoplayTickerState {
        public AutoplayTickerState(int duration, String data, int channel) {
            _duration = duration;
            _data = data;
            // The channel code is looked up like any scene. Example: 101 gives Ticker_Fd, while an
            // unmatched code such as 104 gives None, a native scene rather than a ticker one.
            _scene = Scenes.fromInteger(channel);
        }

        public int getDuration() { return _duration; }
        public void setDuration(int duration) { _duration = duration; }

        public String getData() { if(_data == null) { _data = ""; } return _data; }
        public void setData(String data) { _data = (data == null) ? "" : data; }

        public Scenes getScene() { return _scene; }
        public void setScene(Scenes scene) { _scene = scene; }

        //region Members

        int _duration;
        String _data;
        Scenes _scene;
        //endregion
    }

    /**
     * These are single-bit change flags, with 0x04 left unassigned.
     */
    public enum AutoplayChanges {
        None(0X00000000),
        DefaultUnit(0X00000001),
        TickerVis(0X00000002),
        Language(0X00000008),
        Duration(0X00000010),
        Data(0X00000020),
        Scene(0X00000040),
        SceneDone(0X00000080),
        TickerChannel(0X00000100),
        SkipScene(0X00000200);

        private final int _index;

        private AutoplayChanges(int index) { _index = index; }

        public int getValue()
        {
            return _index;
        }

        public static AutoplayChanges fromInteger(int index) {
            for (AutoplayChanges val : values())
                if (val.getValue() == index) return val;

            // fromInteger only matches single flags. A combined mask such as 0x00000041
            // (DefaultUnit | Scene) matches nothing and returns None.
            return AutoplayChanges.None;
        }
    }

    /**
     * As with SceneState, toString gives the readable description, e.g. "No UDP Packets", so it
     * cannot be passed to valueOf.
     */
    public enum FlightDataStatus {
        Unknown(0 , "Unknown"),
        OK( 1, "OK"),
        NoConnection( 2, "No Connection"),
        NoUDPPackets( 3, "No UDP Packets"),
        NoPositionOrHeading( 4, "No Position Or Heading"),
        NoGroundSpeedOrAltitude( 5, "No Ground Speed Or Altitude"),
        NoDestination( 6, "No Destination");

        private final int _index;
        private final String _desc;

        private FlightDataStatus(int index, String desc) { _index = index; _desc = desc; }
        public int getValue() { return _index; }
        @Override public String toString() { return _desc; }

        //region Static Accessors
        public static FlightDataStatus fromInteger(int index) {
            for (FlightDataStatus val : values())
                if (val.getValue() == index) return val;

            // An unknown code is logged as a warning and then reported as OK, not Unknown. An
            // unparsable status therefore reads as healthy to callers.
            Log.w("Airshow", "FlightDataStatus.FlightDataStatus failed to parse value %d", index);
            return FlightDataStatus.OK;
        }
    }
}
