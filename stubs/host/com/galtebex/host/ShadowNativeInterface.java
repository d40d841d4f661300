/*
 * STAND-IN for the app's native 3D engine (lib3DLib and the other libraries NativeInterface loads),
 * which is not rebuilt. A Robolectric shadow of NativeInterface, listed in robolectric.properties:
 * one @Implementation per native method, nothing for the Java callbacks. It draws nothing. Every
 * answer comes from its inputs, its state, the clock and the content it unpacks from the expansion
 * file: language data from java.util.Locale, files and places from the content (asxinfo.sqlite3),
 * flight data from a simulated great-circle flight between two places of the content.
 */
package com.galtebex.host;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayChanges;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.AutoplayState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ChangeTypes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.FlightDataStatus;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.UIElements;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.ViewModes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.ticker.AdItem;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdItemXML;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All state sits in static fields that every method shares, so it carries over from one call to
 * the next, and from one test to the next, unless a caller clears it. Content lookups need
 * initContentRequestor first. db() opens the sqlite file under that method's files folder and
 * returns null until the file exists. Until then, places and regions come back empty, configured()
 * gives English alone, and setFlightSimProfile only records the profile, which
 * initContentRequestor starts flying later. flight() works the aircraft out from the clock on each
 * call. tick(), posted each second on the main looper while a flight or autoplay runs, sends
 * flight-data notifications and steps autoplay. Java state changes are kept in _state and answered
 * with new states through OnNativeStateChanged.
 */
@Implements(value = NativeInterface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowNativeInterface
{
    static final int INVAL = 0x7fffffff;
    // The engine's built-in list of info items (data screen, ticker and info pages when the config names none).
    static final int[] DEFAULT_ITEMS = { 0, 3, 10, 1, 6, 35, 9, 2, 13, 11, 7, 14 };
    // The command center's 3D display scenes (main window pages).
    static final int CC_PAGES = 3;
    // Scenes the engine plays in autoplay, in order.
    static final Scenes[] AUTOPLAY = { Scenes.MidFlight, Scenes.Overhead, Scenes.TotalRoute, Scenes.TimeZoneGlobe,
            Scenes.RLI, Scenes.GlobalZoom, Scenes.WorldClocks, Scenes.Video, Scenes.InfoPage };
    // The simulator's routes, named by the FlightSimProfile constants (LA_NY, LONDON_DUBAI, SYDNEY_HK).
    static final String[][] ROUTES = { null, { "Los Angeles", "New York" }, { "London", "Dubai" }, { "Sydney", "Hong Kong" } };
    static final double CRUISE_KT = 450, CRUISE_FT = 37000, CLIMB_FPM = 2000, WIND_FROM = 270, WIND_KT = 40;

    // content requestor
    static String _files = "", _cache = "", _serverIp = "", _obb = "";
    static int _platform, _enqueued, _completed, _failed, _cacheHits, _cacheBytes, _adCalls;
    // each file asked for since the last reset, with its latest response, the latest last
    static final LinkedHashMap<String, String> _requests = new LinkedHashMap<>();
    static SQLiteDatabase _db;
    static String _dbPath, _dbLang;
    // system config, language and units
    static int _width, _height, _fdPort, _hwType, _autoplayType, _cfgVer, _clientId, _autoplaySync, _is2D, _historyDepth = 5;
    static String _fdIf = "", _fdIp = "", _resolution = "", _logLevel = "", _lang = "eng";
    static int _units = -1, _clock = -1, _defUnits = -1, _defClock = -1;
    // state, GL, UI
    static ApplicationState _state;
    static ViewModes _lastMode;
    static boolean _stateSent, _glSetup, _paused, _pitch = true, _roll = true, _deviceOrientation, _autoplay, _tickerRunning;
    static int _frames, _ccFrames, _ccScene, _tickerScene, _apLanguage, _apIndex, _lastTapType, _lastTapInfo;
    static long _apNext;
    static int[] _mainViewport = new int[4], _acViewport = new int[4], _tabNav = new int[5];
    // tab navigation: the UI handlers' entry rectangles (x, y, width, height) by handler type
    static final java.util.Map<Integer, int[]> _tabNavRects = new java.util.LinkedHashMap<>();
    static String[] _welcomeLogo = new String[0], _urlImages = new String[0];
    // camera: lat, lon, range km, heading, tilt
    static double[] _cam;
    // flight simulator
    static int _profile, _simState, _speed = 1;
    static double _simAccum;
    static long _simT0;
    static boolean _eofSent;
    static Place _dep, _dest;
    static Handler _handler;
    static final Runnable TICK = ShadowNativeInterface::tick;

    static class Place
    {
        int id, region, tz;
        double lat, lon;
        String name, country, icao, iata, elevation, population;
        TimeZone zone;
        long local(long utcMs) { return utcMs + zone.getOffset(utcMs); }
    }

    static class Fd { double lat, lon, gs, tas, wind, head, toDest, fromDep, total, alt, oat, t, tTotal, hdg, mach, vs, pitch; int phase; long utc; }

    // ---------------------------------------------------------------- language and configuration

    @Implementation protected static LanguageInfo setConfig(String lang, int clockUnits, int displayUnits)
    {
        LanguageInfo info = langInfo(lang, displayUnits, clockUnits);
        _lang = info.getThreeLetters().isEmpty() ? "eng" : lang; _clock = _defClock = clockUnits; _units = _defUnits = displayUnits; // a language the configuration lacks leaves English
        _dbLang = null;
        return info;
    }
    @Implementation protected static LanguageInfo createLanguageInfo(String lang, int clockUnits, int displayUnits) { return langInfo(lang, displayUnits, clockUnits); }
    @Implementation protected static LanguageInfo getLanguageInfo(String lang) { return langInfo(lang, _units, _clock); }
    @Implementation protected static LanguageInfo getLanguageInfoById(int languageID)
    {
        return langInfo(languageID > 0 && languageID < LANG_IDS.length ? LANG_IDS[languageID] : "", _units, _clock);
    }
    @Implementation protected static String getLanguageSetIds()
    {
        StringBuilder sb = new StringBuilder();
        for (int id : languageSet()) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }
    @Implementation protected static int[] getOverheadLanguages() { return languageSet(); }

    @Implementation protected static void setSystemConfig(int width, int height, String fdInterfaceName, String fdIp, int fdPort, String resolution,
                                                          int hardwareType, int autoplayType, int cfgVer, int clientId, int autoplaySync, int is2D)
    {
        _width = width; _height = height; _fdIf = fdInterfaceName; _fdIp = fdIp; _fdPort = fdPort; _resolution = resolution;
        _hwType = hardwareType; _autoplayType = autoplayType; _cfgVer = cfgVer; _clientId = clientId; _autoplaySync = autoplaySync; _is2D = is2D;
    }
    @Implementation protected static boolean getIsICSServer() { return !_serverIp.isEmpty() && (_platform & 0x100) != 0; }
    @Implementation protected static boolean isSOM() { return _autoplaySync != 0 && _autoplay; }
    @Implementation protected static void setLogLevel(String logLevel) { _logLevel = logLevel; }

    static Locale locale(String code)
    {
        if (code == null) return null;
        for (String two : Locale.getISOLanguages())
        {
            Locale l = new Locale(two);
            if (two.equalsIgnoreCase(code) || l.getISO3Language().equalsIgnoreCase(code)) return l;
        }
        return null;
    }

    static LanguageInfo langInfo(String code, int units, int clock)
    {
        Locale l = locale(code);
        // with no units set yet, the language's own default: English units and 12-hour clock for English (and unknown codes)
        boolean en = l == null || l.getLanguage().equals("en");
        if (units < 0) units = en ? NativeInterface.Units.ENGLISH : NativeInterface.Units.METRIC;
        if (clock < 0) clock = en ? NativeInterface.ClockUnits.CU_12 : NativeInterface.ClockUnits.CU_24;
        if (l == null || !configured().contains(l.getLanguage())) return new LanguageInfo(0, "", "", true, units, clock, units, clock, 0, 0);
        String name = l.getDisplayLanguage(l);
        byte dir = name.isEmpty() ? Character.DIRECTIONALITY_LEFT_TO_RIGHT : Character.getDirectionality(name.charAt(0));
        return new LanguageInfo(Arrays.asList(LANG_IDS).lastIndexOf(l.getLanguage()), l.getLanguage(), l.getISO3Language(),
                dir != Character.DIRECTIONALITY_RIGHT_TO_LEFT && dir != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC, units, clock, units, clock, 0, 0);
    }

    // The engine's language ids, as the app's share button tables them (IcsShareButton.IcsLanguages): id = index, English 1.
    static final String[] LANG_IDS = { "", "en", "fr", "de", "es", "nl", "it", "el", "ja", "zh", "ko", "id", "ar", "tr", "ms", "fi", "hi",
            "ru", "pt", "th", "ro", "sr", "sv", "hu", "he", "pl", "zh", "vi", "sm", "to", "cs", "da", "is", "prs" };

    static List<String> _langs;
    static synchronized List<String> configured()
    {   // the configured languages: those the content's place names are given in (its Lang_xx columns); English until content is there
        if (db() == null) return Arrays.asList("en");
        if (_langs == null)
        {
            _langs = new ArrayList<>();
            try (Cursor c = _db.rawQuery("SELECT * FROM tbgeorefid LIMIT 0", null))
            {
                for (String n : c.getColumnNames()) if (n.startsWith("Lang_") && Arrays.asList(LANG_IDS).contains(n.substring(5))) _langs.add(n.substring(5));
            }
        }
        return _langs;
    }

    static int[] languageSet()
    {   // the current language, then the other configured ones
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        ids.add(langInfo(_lang, 0, 0).getLangId());
        for (String c : configured()) ids.add(langInfo(c, 0, 0).getLangId());
        ids.remove(0);
        int[] r = new int[ids.size()];
        int i = 0;
        for (int id : ids) r[i++] = id;
        return r;
    }

    // ---------------------------------------------------------------- content requestor and resources

    @Implementation protected static void initContentRequestor(String localFilesFolder, String localCacheFolder, String serverIp, int platformBits, String expansionFilename, boolean authorized)
    {
        _files = localFilesFolder == null ? "" : localFilesFolder; _cache = localCacheFolder == null ? "" : localCacheFolder;
        _serverIp = serverIp == null ? "" : serverIp; _platform = platformBits; _obb = expansionFilename == null ? "" : expansionFilename;
        if (!_obb.isEmpty() && new File(_obb).isFile()) unpack(new File(_obb), new File(_files));
        if (_profile != 0 && _dep == null) setFlightSimProfile(_profile);
    }

    static void unpack(File zip, File dest)
    {
        try (ZipFile zf = new ZipFile(zip))
        {
            byte[] buf = new byte[65536];
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); )
            {
                ZipEntry e = en.nextElement();
                File f = new File(dest, e.getName());
                if (e.isDirectory()) { f.mkdirs(); continue; }
                if (f.isFile() && f.length() == e.getSize()) continue;
                f.getParentFile().mkdirs();
                try (InputStream in = zf.getInputStream(e); OutputStream out = new FileOutputStream(f))
                {
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
        }
        catch (IOException e)
        {
            record(zip.getPath(), "unpack failed: " + e.getMessage());
        }
    }

    @Implementation protected static synchronized String getResource(String path, boolean read)
    {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.startsWith("asxic/")) p = "asxi/web/content/3d/" + p.substring(6);
        else if (p.startsWith("asxig/")) p = "asxi/" + p.substring(6);
        _enqueued++;
        // cache override first (custom content, then downloaded files: cache hits), then the unpacked content (local); neither is a download
        File[] tries = { new File(_cache + "/custom/" + p), new File(_cache + "/" + p), new File(_files + "/" + p) };
        for (int i = 0; i < tries.length; i++)
        {
            if (!tries[i].exists()) continue;
            if (i < 2) { _cacheHits++; _cacheBytes += (int) tries[i].length(); }
            record(path, i < 2 ? "cache" : "200");
            return tries[i].getAbsolutePath() + (p.endsWith("/") ? "/" : ""); // a folder keeps its slash
        }
        _failed++;
        record(path, "404");
        return null;
    }

    static synchronized void record(String url, String response)
    {
        _requests.remove(url);
        _requests.put(url, response);
    }

    @Implementation protected static synchronized void getContentRequestorStats()
    {
        NativeInterface.setContentRequestorStats(_enqueued, _completed, _failed, _cacheHits, _cacheBytes, 0, 0,
                _requests.keySet().toArray(new String[0]), _requests.values().toArray(new String[0]), 0, 1);
    }
    @Implementation protected static synchronized void resetContentRequestorStats()
    {
        _enqueued = _completed = _failed = _cacheHits = _cacheBytes = 0;
        _requests.clear();
    }
    @Implementation protected static void setUrlImageData(String[] imageUrls, boolean addIds) { _urlImages = imageUrls; }
    @Implementation protected static void setCustomWelcomeLogoImageData(String[] data) { _welcomeLogo = data; }

    @Implementation protected static String getDiscoveryInfo()
    {
        return "Server IP{" + _serverIp + "}FD Interface{" + _fdIf + "}FD IP{" + _fdIp + "}FD Port{" + _fdPort
                + "}Resolution{" + _resolution + "}Platform{0x" + Integer.toHexString(_platform) + "}Hardware Type{" + _hwType
                + "}Client Id{" + _clientId + "}Config Version{" + _cfgVer + "}Language{" + _lang + "}Log Level{" + _logLevel
                + "}Flight Sim{" + _profile + "/" + _simState + "/" + _speed + "x}GL{" + (_glSetup ? "up" : "down") + (_paused ? ", paused" : "")
                + "}Frames{" + _frames + "/" + _ccFrames + "}Viewport{" + Arrays.toString(_mainViewport) + "}Autoplay{" + _autoplay + " " + _apIndex
                + "}Camera{" + Arrays.toString(cam()) + "}Logo Images{" + _welcomeLogo.length + "}URL Images{" + _urlImages.length + "}";
    }

    @Implementation protected static String getAirplaneFolderName()
    {   // the first model folder of the content that holds an aircraft image
        String[] dirs = new File(_files + "/asxi/web/content/3d/models").list();
        if (dirs == null) return "";
        Arrays.sort(dirs);
        for (String d : dirs)
            if (new File(_files + "/asxi/web/content/3d/models/" + d + "/aircraft.png").isFile()) return d;
        return "";
    }

    @Implementation protected static void runNetworkTest(float latitude, float longitude, float resolution)
    {   // look the location up in the content
        Place p = nearest(latitude, longitude);
        _enqueued++;
        if (p != null) _completed++; else _failed++;
        record(String.format(Locale.US, "georef?lat=%.2f&lon=%.2f&res=%.0f", latitude, longitude, resolution),
                p != null ? "200 " + p.name : "404");
    }

    // ---------------------------------------------------------------- content database

    static synchronized SQLiteDatabase db()
    {
        String path = _files + "/asxi/web/content/3d/data/db/asxinfo.sqlite3";
        if (_db == null || !path.equals(_dbPath))
        {
            if (!new File(path).isFile()) return null;
            _db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            _dbPath = path;
            _dbLang = null;
            _langs = null;
        }
        if (_dbLang == null)
        {   // names in the current language, which is always one the content has (see configured())
            Locale l = locale(_lang);
            _dbLang = l != null ? l.getLanguage() : "en";
        }
        return _db;
    }

    static String col(Cursor c, String name)
    {
        int i = c.getColumnIndex(name);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    static List<Place> places(String where, String... args)
    {
        List<Place> r = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return r;
        String sql = "SELECT g.*, g.Lang_" + _dbLang + " AS PName, c.Lang_" + _dbLang + " AS CName, t.TimeZoneStrip AS Tz FROM tbgeorefid g"
                + " LEFT JOIN tbcountry c ON g.CountryId = c.CountryId LEFT JOIN tbtzstrip t ON t.GeoRefId = g.GeoRefId " + where;
        try (Cursor c = db.rawQuery(sql, args))
        {
            while (c.moveToNext())
            {
                Place p = new Place();
                p.id = c.getInt(c.getColumnIndex("GeoRefId"));
                p.region = c.getInt(c.getColumnIndex("RegionId"));
                p.lat = c.getDouble(c.getColumnIndex("Lat"));
                p.lon = c.getDouble(c.getColumnIndex("Lon"));
                p.name = col(c, "PName");
                p.country = col(c, "CName");
                p.icao = col(c, "ICAO");
                p.iata = col(c, "IATA");
                p.elevation = col(c, "Elevation");
                p.population = col(c, "Population");
                String tz = col(c, "Tz");
                // the time-zone strip is the zone's offset from GMT in minutes
                p.tz = tz.isEmpty() ? (int) Math.round(p.lon / 15) * 60 : Integer.parseInt(tz);
                String zone = col(c, "TimeZone");
                p.zone = zone.isEmpty() ? new SimpleTimeZone(p.tz * 60000, "") : TimeZone.getTimeZone(zone);
                r.add(p);
            }
        }
        return r;
    }

    static Place place(int id)
    {
        if (id == -1) return _dep;
        if (id == -2) return _dest;
        List<Place> r = places("WHERE g.GeoRefId = ?", String.valueOf(id));
        return r.isEmpty() ? null : r.get(0);
    }

    static Place nearest(double lat, double lon)
    {
        Place best = null;
        for (Place p : places(""))
            if (best == null || gc(lat, lon, p.lat, p.lon) < gc(lat, lon, best.lat, best.lon)) best = p;
        return best;
    }

    // ---------------------------------------------------------------- places and world clocks

    @Implementation protected static String georefGetName(int idGeoRef) { Place p = place(idGeoRef); return p == null ? "" : p.name; }
    @Implementation protected static String georefGetICAO(int idGeoRef) { Place p = place(idGeoRef); return p == null ? "" : p.icao; }
    @Implementation protected static float[] georefGetLatLon(int idGeoRef)
    {
        Place p = place(idGeoRef);
        return p == null ? null : new float[] { (float) p.lat, (float) p.lon };
    }

    @Implementation protected static String georefGetCurrentTime(int idGeoRef, boolean parens)
    {
        Place p = place(idGeoRef);
        if (p == null) return "";
        return spell(InfoID.LocalTime.getId()) + ";" + time(p.local(System.currentTimeMillis()), parens ? _defClock : _clock);
    }

    @Implementation protected static String georefGetCurrentDate(int idGeoRef)
    {
        Place p = place(idGeoRef);
        if (p == null) return "";
        Date d = new Date(p.local(System.currentTimeMillis()));
        Locale l = locale(_lang) == null ? Locale.US : locale(_lang);
        // the callers put the weekday in front of the date: the date itself carries none
        DateFormat date = DateFormat.getDateInstance(DateFormat.LONG, l);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt("MMM d, yyyy", Locale.US, d) + ";" + date.format(d) + ";" + fmt("EEE", l, d);
    }

    @Implementation protected static String georefGetElevation(int idGeoRef, boolean metric)
    {   // the 2nd argument is "default units" at the callers, as for the distance
        metric = (metric ? _defUnits : _units) == NativeInterface.Units.METRIC;
        Place p = place(idGeoRef);
        String v = p == null || p.elevation.isEmpty() ? "" : String.valueOf(Math.round(Double.parseDouble(p.elevation) * (metric ? 1 : 1 / 0.3048)));
        return spell(InfoID.Elevation.getId()) + ";" + v + ";" + spell(metric ? InfoID.Meters.getId() : InfoID.Feet.getId());
    }

    @Implementation protected static String georefGetDistanceTo(int idGeoRef, boolean includeDistanceKw)
    {   // from the aircraft; the 2nd argument is "default units" at the callers
        Place p = place(idGeoRef);
        Fd f = flight();
        int u = includeDistanceKw ? _defUnits : _units;
        String v = p == null || f == null ? "" : String.valueOf(Math.round(dist(gc(f.lat, f.lon, p.lat, p.lon), u)));
        return spell(InfoID.DistanceFromAircraft.getId()) + ";" + v + ";" + distUnit(u);
    }

    @Implementation protected static String georefGetPopulation(int idGeoRef)
    {
        Place p = place(idGeoRef);
        return spell(InfoID.Population.getId()) + ";" + (p == null ? "" : p.population);
    }

    @Implementation protected static int getTimePhaseAtGeoRef(int idGeoRef)
    {
        Place p = place(idGeoRef);
        if (p == null) return -1;
        long now = System.currentTimeMillis();
        double el = sunElevation(p.lat, p.lon, now);
        if (el < -6) return 1;
        if (el < 0) return sunElevation(p.lat, p.lon, now + 600000) > el ? 2 : 3;
        return 0;
    }

    @Implementation protected static int[] geoPosToTEMPixel(float latitude, float longitude, int arcsecsPerPixel)
    {   // the pixel of an equirectangular world map
        int aps = Math.max(1, arcsecsPerPixel);
        return new int[] { (int) ((longitude + 180) * 3600 / aps), (int) ((90 - latitude) * 3600 / aps) };
    }

    @Implementation protected static int getTimezoneOffset(float latitude, float longitude)
    {
        Place p = nearest(latitude, longitude);
        return p != null ? p.tz : Math.round(longitude / 15) * 60;
    }

    @Implementation protected static POIRegionItem[] getWorldClockRegions()
    {
        List<POIRegionItem> r = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db != null)
            try (Cursor c = db.rawQuery("SELECT RegionId, Lang_" + _dbLang + " FROM tbregion ORDER BY RegionId", null))
            {
                while (c.moveToNext()) r.add(new POIRegionItem(c.getInt(0), c.getString(1)));
            }
        return r.toArray(new POIRegionItem[0]);
    }

    @Implementation protected static POICityItem[] getWorldClockCities(int worldClockRegion)
    {
        List<POICityItem> r = new ArrayList<>();
        for (Place p : places("WHERE g.WCPOI = 1 AND (CAST(? AS INTEGER) = -1 OR g.RegionId = ?) ORDER BY PName", String.valueOf(worldClockRegion), String.valueOf(worldClockRegion)))
            r.add(new POICityItem(p.id, p.region, (float) p.lat, (float) p.lon, p.name, p.country));
        return r.toArray(new POICityItem[0]);
    }

    @Implementation protected static void tapNotifyResponse(int tapType, int poiInfo) { _lastTapType = tapType; _lastTapInfo = poiInfo; }

    // ---------------------------------------------------------------- flight simulator

    @Implementation protected static int getFlightSimProfile() { return _profile; }
    @Implementation protected static int getFlightSimState() { return _simState; }
    @Implementation protected static int getFlightSimSpeed() { return _speed; }

    @Implementation protected static void setFlightSimProfile(int profile)
    {
        if (profile <= 0 || profile >= ROUTES.length) { stopFlightSim(); return; }
        _profile = profile;
        if (db() == null) return; // flies once the content is there (initContentRequestor)
        _dep = airport(ROUTES[profile][0]); _dest = airport(ROUTES[profile][1]);
        if (_dep == null || _dest == null) { stopFlightSim(); return; }
        _simAccum = 0; _simT0 = SystemClock.elapsedRealtime(); _simState = NativeInterface.FlightSimState.SIM_RUNNING; _eofSent = false;
        for (int bits : new int[] { 2, 3, 5, 6, 11, 1 }) NativeInterface.flightDataNotify(bits);
        startTicking();
    }

    @Implementation protected static void setFlightSimSpeed(int speed)
    {
        if (_simState == NativeInterface.FlightSimState.SIM_RUNNING) { _simAccum = simSeconds(); _simT0 = SystemClock.elapsedRealtime(); }
        _speed = speed;
    }

    @Implementation protected static void pauseFlightSim(boolean pause)
    {
        if (pause && _simState == NativeInterface.FlightSimState.SIM_RUNNING)
        {
            _simAccum = simSeconds(); _simState = NativeInterface.FlightSimState.SIM_PAUSED;
        }
        else if (!pause && _simState == NativeInterface.FlightSimState.SIM_PAUSED)
        {
            _simT0 = SystemClock.elapsedRealtime(); _simState = NativeInterface.FlightSimState.SIM_RUNNING;
        }
        NativeInterface.flightDataNotify(4);
    }

    @Implementation protected static void stopFlightSim()
    {
        _profile = 0; _simState = NativeInterface.FlightSimState.SIM_STOPPED; _simAccum = 0; _dep = _dest = null;
        NativeInterface.flightDataNotify(12);
    }

    /** The named city of the content, placed at its airport (the nearest place with an ICAO code, within 100 NM). */
    static Place airport(String city)
    {
        List<Place> c = places("WHERE g.Lang_en = ? LIMIT 1", city);
        if (c.isEmpty()) return null;
        Place p = c.get(0), a = null;
        for (Place q : places(""))
            if (!q.icao.isEmpty() && gc(p.lat, p.lon, q.lat, q.lon) < 100 && (a == null || gc(p.lat, p.lon, q.lat, q.lon) < gc(p.lat, p.lon, a.lat, a.lon))) a = q;
        if (a != null) { p.lat = a.lat; p.lon = a.lon; p.iata = a.iata; p.icao = a.icao; p.elevation = a.elevation; }
        return p;
    }

    static double simSeconds()
    {
        double t = _simAccum;
        if (_simState == NativeInterface.FlightSimState.SIM_RUNNING) t += (SystemClock.elapsedRealtime() - _simT0) * _speed / 1000.0;
        return t;
    }

    /** The aircraft now: null when no flight is simulated. */
    static Fd flight()
    {
        if (_profile == 0 || _dep == null) return null;
        Fd f = new Fd();
        f.total = gc(_dep.lat, _dep.lon, _dest.lat, _dest.lon);
        f.tTotal = f.total / CRUISE_KT * 3600;
        f.t = Math.min(simSeconds(), f.tTotal);
        f.fromDep = f.total * (f.tTotal > 0 ? f.t / f.tTotal : 1);
        f.toDest = f.total - f.fromDep;
        double[] pos = along(_dep, _dest, f.total > 0 ? f.fromDep / f.total : 1);
        f.lat = pos[0]; f.lon = pos[1];
        f.hdg = f.toDest > 0.01 ? bearing(f.lat, f.lon, _dest.lat, _dest.lon) : bearing(_dep.lat, _dep.lon, _dest.lat, _dest.lon);
        double up = CLIMB_FPM * f.t / 60, down = CLIMB_FPM * (f.tTotal - f.t) / 60;
        f.alt = Math.max(0, Math.min(CRUISE_FT, Math.min(up, down)));
        f.vs = f.alt >= CRUISE_FT || f.t >= f.tTotal || f.t <= 0 ? 0 : up < down ? CLIMB_FPM : -CLIMB_FPM;
        f.pitch = f.vs > 0 ? 5.0 : f.vs < 0 ? -2.5 : f.alt > 0 ? 2.0 : 0.0;
        f.phase = f.t <= 0 ? 1 : f.t >= f.tTotal ? 7 : f.vs > 0 ? 3 : f.vs < 0 ? 5 : 4;
        f.gs = f.t > 0 && f.t < f.tTotal ? CRUISE_KT : 0;
        f.wind = WIND_KT * f.alt / CRUISE_FT;
        f.head = f.wind * Math.cos(Math.toRadians(WIND_FROM - f.hdg));
        f.tas = f.gs > 0 ? f.gs + f.head : 0;
        f.oat = Math.max(-56.5, 15 - 1.98 * f.alt / 1000);
        f.mach = f.tas / (661.47 * Math.sqrt((f.oat + 273.15) / 288.15));
        f.utc = System.currentTimeMillis();
        return f;
    }

    @Implementation protected static byte[] getFlightDataBlock()
    {
        Fd f = flight();
        if (f == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(f.utc);
        int utcSec = (int) (f.utc / 1000 % 86400);
        byte[] num = ("SIM" + _profile).getBytes();
        try
        {
            for (double v : new double[] { 1, f.lat * 3600, f.lon * 3600, f.gs, f.tas, f.wind, f.head, f.toDest, f.fromDep, f.alt, f.oat,
                    f.tTotal - f.t, f.t, f.hdg, f.hdg, WIND_FROM, (utcSec + (long) (f.tTotal - f.t)) % 86400, f.mach * 1000, f.fromDep, utcSec })
                o.writeInt((int) Math.round(v));
            o.writeInt(cal.get(Calendar.DAY_OF_MONTH) | (cal.get(Calendar.MONTH) + 1) << 8 | cal.get(Calendar.YEAR) << 16);
            for (Place p : new Place[] { _dep, _dest })
            {
                o.writeInt((int) Math.round(p.lat * 3600)); o.writeInt((int) Math.round(p.lon * 3600));
                o.writeInt(code(p.iata, 3)); o.writeInt(code(p.icao, 4)); o.writeInt(p.id);
            }
            o.writeInt(f.phase); o.writeInt(f.phase); o.writeInt(0);
            o.writeInt(num.length); o.write(num);
            o.writeInt(f.phase == 7 ? 1 : 0);
            o.writeInt(0); o.writeInt(_profile);
            for (double v : new double[] { f.alt, f.vs, f.pitch, 0, 0, 0, 0, 0 }) o.writeInt((int) Math.round(v));
            o.writeInt(INVAL);
            o.writeInt(f.alt <= 0 ? 1 : 0);
        }
        catch (IOException e)
        {
            return null;
        }
        return bytes.toByteArray();
    }

    static int code(String s, int n)
    {   // first char in the lowest byte
        if (s.isEmpty()) return INVAL;
        int v = 0;
        for (int i = 0; i < Math.min(n, s.length()); i++) v |= (s.charAt(i) & 0xff) << (8 * i);
        return v;
    }

    @Implementation protected static byte[] getWaypointPacketData()
    {   // the route: departure airport, great-circle waypoints, destination airport
        if (_profile == 0 || _dep == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        int n = 8;
        try
        {
            o.writeInt(n);
            for (int k = 0; k < n; k++)
            {
                boolean airport = k == 0 || k == n - 1;
                Place p = k == 0 ? _dep : _dest;
                double[] pos = along(_dep, _dest, k / (double) (n - 1));
                o.write(new byte[] { 0, (byte) (airport ? 2 : 0), 0, 0 });
                o.write(String.format(Locale.US, "%-12.12s", airport ? (p.icao.isEmpty() ? p.name : p.icao) : "WPT" + k).getBytes(), 0, 12);
                o.writeInt((int) Math.round(pos[0] * 3600));
                o.writeInt((int) Math.round(pos[1] * 3600));
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return bytes.toByteArray();
    }

    @Implementation protected static int[] getAltitudes(int units)
    {   // the altitude profile at the waypoints of the route
        Fd f = flight();
        if (f == null) return null;
        int[] r = new int[8];
        for (int k = 0; k < r.length; k++)
        {
            double t = f.tTotal * k / (r.length - 1);
            double ft = Math.max(0, Math.min(CRUISE_FT, Math.min(CLIMB_FPM * t / 60, CLIMB_FPM * (f.tTotal - t) / 60)));
            r[k] = (int) Math.round(units == NativeInterface.Units.METRIC ? ft * 0.3048 : ft);
        }
        return r;
    }

    static void startTicking()
    {
        if (_handler == null) _handler = new Handler(Looper.getMainLooper());
        _handler.removeCallbacks(TICK);
        _handler.postDelayed(TICK, 1000);
    }

    /** The engine's once-a-second work: flight data updates and autoplay steps. */
    static void tick()
    {
        Fd f = flight();
        if (f != null)
        {
            NativeInterface.flightDataNotify(1);
            if (f.phase == 7 && !_eofSent) { _eofSent = true; NativeInterface.flightDataNotify(10); }
        }
        if (_autoplay && SystemClock.elapsedRealtime() >= _apNext) stepAutoplay();
        if (f != null || _autoplay) _handler.postDelayed(TICK, 1000);
    }

    // ---------------------------------------------------------------- info items

    static String spell(int id)
    {
        String s = InfoID.getInfoIdLabel(id);
        if (s.isEmpty())
            for (InfoID i : InfoID.values()) if (i.getId() == id) s = i.name();
        if (id == InfoID.DegreesSymbol.getId()) return "\u00b0";
        s = s.replaceAll("(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ").replaceAll(" Label$", "");
        // a label naming the departure or destination city carries the flight's city
        return _dep == null ? s : s.replace("Dept City Name", _dep.name).replace("Dest City Name", _dest.name);
    }

    static double dist(double nm, int units) { return units == NativeInterface.Units.METRIC ? nm * 1.852 : units == NativeInterface.Units.NAUTICAL ? nm : nm * 1.150779; }
    static String distUnit(int units) { return spell(units == NativeInterface.Units.METRIC ? InfoID.Kilometers.getId() : units == NativeInterface.Units.NAUTICAL ? InfoID.NauticalMiles.getId() : InfoID.Miles.getId()); }
    static String speedUnit(int units) { return spell(units == NativeInterface.Units.METRIC ? InfoID.KilometersPerHour.getId() : units == NativeInterface.Units.NAUTICAL ? InfoID.Knots.getId() : InfoID.MilesPerHour.getId()); }

    static String fmt(String pattern, Locale l, Date d)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, l);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    /** "HH:mm" or "h:mm;AM" of a local time given as ms since the epoch shifted by the zone. */
    static String time(long localMs, int clock)
    {
        Date d = new Date(localMs);
        return clock == NativeInterface.ClockUnits.CU_12 ? fmt("h:mm", Locale.US, d) + ";" + spell(fmt("a", Locale.US, d).equals("AM") ? InfoID.AM.getId() : InfoID.PM.getId()) : fmt("HH:mm", Locale.US, d);
    }

    static String duration(double s) { return String.format(Locale.US, "%d:%02d", (long) s / 3600, (long) s / 60 % 60); }

    static String infoItem(int id, int units, int clock, Locale l)
    {
        String label = spell(id);
        Fd f = flight();
        boolean metric = units == NativeInterface.Units.METRIC;
        if (f == null)
            return label + ";" + (id == 9 || id == 94 || id == 95 ? "--.-" : id == 6 ? "--:--" : "");
        String I = ";1", F1 = ";2";
        switch (id)
        {
            case 0: return label + ";" + Math.round(dist(f.gs, units)) + ";" + speedUnit(units) + I;
            case 2: case 1287: return label + ";" + Math.round(dist(f.tas, units)) + ";" + speedUnit(units) + I;
            case 7: return label + ";" + Math.round(dist(f.wind, units)) + ";" + speedUnit(units) + I;
            case 42: case 43: case 89: return spell(f.head >= 0 ? InfoID.Headwind.getId() : InfoID.Tailwind.getId()) + ";" + Math.round(dist(Math.abs(f.head), units)) + ";" + speedUnit(units) + I;
            case 1: case 48: return label + ";" + Math.round(dist(f.toDest, units)) + ";" + distUnit(units) + I;
            case 15: case 16: case 46: return label + ";" + Math.round(dist(f.fromDep, units)) + ";" + distUnit(units) + I;
            case 81: return label + ";" + Math.round(dist(f.total, units)) + ";" + distUnit(units) + I;
            case 3: return label + ";" + Math.round(metric ? f.alt * 0.3048 : f.alt) + ";" + spell(metric ? InfoID.Meters.getId() : InfoID.Feet.getId()) + I;
            case 91: return label + ";" + Math.round(metric ? f.vs * 0.3048 : f.vs) + ";" + spell(metric ? InfoID.MetersPerMinute.getId() : InfoID.FeetPerMinute.getId()) + I;
            case 4: return label + ";" + String.format(Locale.US, "%.2f", Math.abs(f.lat)) + ";" + spell(f.lat >= 0 ? InfoID.North.getId() : InfoID.South.getId());
            case 5: return label + ";" + String.format(Locale.US, "%.2f", Math.abs(f.lon)) + ";" + spell(f.lon >= 0 ? InfoID.East.getId() : InfoID.West.getId());
            case 6: case 47: return label + ";" + duration(f.tTotal - f.t);
            case 14: case 45: return label + ";" + duration(f.t);
            case 82: return label + ";" + duration(f.tTotal);
            case 8: return label + ";" + Math.round(WIND_FROM) + ";" + "\u00b0" + I;
            case 9: case 12: return label + ";" + String.format(Locale.US, "%.1f", f.hdg) + ";" + "\u00b0" + F1;
            case 94: return label + ";" + String.format(Locale.US, "%.1f", _pitch ? f.pitch : 0) + ";" + "\u00b0" + F1;
            case 95: return label + ";" + String.format(Locale.US, "%.1f", 0.0) + ";" + "\u00b0" + F1;
            case 10: return label + ";" + Math.round(metric || units == NativeInterface.Units.NAUTICAL ? f.oat : f.oat * 9 / 5 + 32) + ";" + spell(metric || units == NativeInterface.Units.NAUTICAL ? InfoID.DegreesCelcius.getId() : InfoID.DegreesFarenheit.getId()) + I;
            case 13: return label + ";" + String.format(Locale.US, "%.2f", f.mach);
            case 11: return label + ";" + time(f.utc, clock);
            case 17: return label + ";" + DateFormat.getDateInstance(DateFormat.MEDIUM, l).format(new Date(f.utc));
            case 34: Place here = nearest(f.lat, f.lon); return label + ";" + time(here != null ? here.local(f.utc) : f.utc + Math.round(f.lon / 15) * 3600000, clock);
            case 35: case 40: return label + ";" + time(_dest.local(f.utc), clock);
            case 37: case 44: return label + ";" + time(_dep.local(f.utc), clock);
            case 36: case 41: case 1027: return label + ";" + time(_dest.local(f.utc + (long) ((f.tTotal - f.t) * 1000)), clock);
            case 49: return label + ";" + _dep.name;
            case 50: return label + ";" + _dest.name;
            default: return label + ";";
        }
    }

    static int altUnits(int u) { return u == NativeInterface.Units.METRIC ? NativeInterface.Units.ENGLISH : NativeInterface.Units.METRIC; }
    static int altClock(int c) { return c == NativeInterface.ClockUnits.CU_12 ? NativeInterface.ClockUnits.CU_24 : NativeInterface.ClockUnits.CU_12; }

    static String[] items(int[] ids, int units, int clock, String lang)
    {
        int[] list = ids == null ? DEFAULT_ITEMS : ids;
        Locale l = locale(lang == null ? _lang : lang);
        String[] r = new String[list.length];
        for (int i = 0; i < list.length; i++) r[i] = infoItem(list[i], units, clock, l == null ? Locale.US : l);
        return r;
    }

    @Implementation protected static String[] getInfoItemsState(int[] infoItems) { return items(infoItems, _units, _clock, null); }
    @Implementation protected static String getInfoItemState(int idItem) { return items(new int[] { idItem }, _units, _clock, null)[0]; }
    @Implementation protected static String[] getInfoItemsAlt(int[] infoItems) { return items(infoItems, altUnits(_units), altClock(_clock), null); }
    @Implementation protected static String getInfoItemAlt(int idItem) { return getInfoItemsAlt(new int[] { idItem })[0]; }
    @Implementation protected static String[] getInfoItemsDef(int[] infoItems) { return items(infoItems, _defUnits, _defClock, null); }
    @Implementation protected static String getInfoItemDef(int idItem) { return getInfoItemsDef(new int[] { idItem })[0]; }
    @Implementation protected static String getInfoSpelling(int idItem) { return spell(idItem); }
    @Implementation protected static String getInfoSpellingLan(int idItem, String language) { return spell(idItem); }
    @Implementation protected static String[] getInfoItemsStateLan(int[] infoItems, String language) { return items(infoItems, _units, _clock, language); }
    @Implementation protected static String getInfoItemStateLan(int idItem, String language) { return getInfoItemsStateLan(new int[] { idItem }, language)[0]; }
    @Implementation protected static String[] getInfoItemsAltLan(int[] infoItems, String language) { return items(infoItems, altUnits(_units), altClock(_clock), language); }
    @Implementation protected static String getInfoItemAltLan(int idItem, String language) { return getInfoItemsAltLan(new int[] { idItem }, language)[0]; }
    @Implementation protected static String[] getInfoItemsDefLan(int[] infoItems, String language) { return items(infoItems, _defUnits, _defClock, language); }
    @Implementation protected static String getInfoItemDefLan(int idItem, String language) { return getInfoItemsDefLan(new int[] { idItem }, language)[0]; }

    @Implementation protected static String getFlightInformationPageString()
    {   // the built-in item list, four items a page, ten seconds each
        int[] ids = tickerIds(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; ids != null && i < ids.length; i++)
            sb.append(i % 4 == 0 ? (i > 0 ? ";" : "") + "10:" : ",").append(ids[i]);
        return sb.toString();
    }

    // ---------------------------------------------------------------- ticker

    static int[] tickerIds(int index)
    {   // system3d.xml <ticker_items type="N">id,id,...</ticker_items>, else the built-in list
        if (getResource("/asxig/config/system3d.xml", false) == null) return DEFAULT_ITEMS.clone();
        String s = SystemUtilities.parseASXiXmlFile(SystemUtilities.ASXiFile.System, "//ticker_items[@type='" + index + "']").trim();
        if (s.isEmpty()) return DEFAULT_ITEMS.clone();
        return Arrays.stream(s.split(",")).mapToInt(x -> Integer.parseInt(x.trim())).toArray();
    }

    static boolean scripted() { return MainInitializer.getCustomConfig() != null && MainInitializer.getCustomConfig().getModeDefScriptedTicker(); }

    @Implementation protected static int[] getTickerItems(int index) { return scripted() ? null : tickerIds(index); }

    @Implementation protected static void runTicker()
    {
        _tickerRunning = true;
        if (scripted())
        {
            StringBuilder sb = new StringBuilder();
            for (int id : tickerIds(0)) sb.append(sb.length() > 0 ? "," : "").append(id);
            NativeInterface.OnTickerStateChanged(new TickerState(StateEngine.getTickerSpeedMs(), sb.toString(), Scenes.Ticker_Fd.getValue()));
        }
    }

    @Implementation protected static AdItem getNextTickerAdItem()
    {   // the ads of asxi-ad-config.xml in turn, an info page between two ads
        List<TickerAdItemXML> ads = SystemUtilities.parseAdConfigXML();
        if (ads == null || ads.isEmpty() || _adCalls++ % 2 == 1) return null;
        TickerAdItemXML a = ads.get(_adCalls / 2 % ads.size());
        return new AdItem(a.filename, a.resolution, a.durationSec);
    }

    @Implementation protected static void OnUITickerStateChanged(int scene, int changes) { _tickerScene = scene; }

    // ---------------------------------------------------------------- state and autoplay

    @Implementation protected static void OnJavaStateChanged(ApplicationState myState, int myChanges)
    {
        boolean enteredCC = myState.getViewMode() == ViewModes.CommandCenter && _lastMode != ViewModes.CommandCenter;
        _lastMode = myState.getViewMode(); // the Java side hands the same state object on every change
        _state = myState;
        if (enteredCC) NativeInterface.setCommandCenterScene(CC_PAGES, _ccScene); // the page count and the page shown
        // autoplay: a scene reported done or skipped, or autoplay (re)entered with no scene, plays the next scene
        int ap = myState.getAutoplayState() == null ? 0 : myState.getAutoplayState().getChanges();
        boolean inAutoplay = myState.getViewMode() == ViewModes.Inseat_Autoplay || myState.getViewMode() == ViewModes.Overhead_Autoplay;
        if (_autoplay && inAutoplay && (((myChanges & ChangeTypes.Autoplay.getValue()) != 0 && (ap & (AutoplayChanges.SceneDone.getValue() | AutoplayChanges.SkipScene.getValue())) != 0)
                || ((myChanges & ChangeTypes.ViewMode.getValue()) != 0 && myState.getCurrentScene() == Scenes.None)))
            _apNext = SystemClock.elapsedRealtime();
        // a search ("lat,lon,geoRef") flies the roaming camera to the place
        String[] search = myState.getStateData() == null ? new String[0] : myState.getStateData().split(",");
        if ((myChanges & ChangeTypes.StateData.getValue()) != 0 && myState.getCurrentScene() == Scenes.Roaming && search.length == 3)
        {
            try { cam()[0] = Double.parseDouble(search[0]); _cam[1] = Double.parseDouble(search[1]); _cam[2] = 200; }
            catch (NumberFormatException e) { record("search " + myState.getStateData(), "bad position"); }
        }
        if ((myChanges & (ChangeTypes.Settings_Units.getValue() | ChangeTypes.Settings_ClockUnits.getValue())) != 0)
        {
            _units = myState.getUserSettings().getDisplayUnits();
            _clock = myState.getUserSettings().getClockUnits();
        }
        tabNavHandOver(myState, myChanges);
        String d = myState.getStateData();
        if ((myChanges & ChangeTypes.StateData.getValue()) != 0 && myState.getCurrentScene() == Scenes.Roaming && d != null && d.endsWith(",-1"))
        {   // a search "lat,lon,-1" roams the camera down to street level there, then hands over to street maps
            String[] ll = d.split(",");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]), h = 0.05, w = h * _width / Math.max(1, _height) / Math.cos(Math.toRadians(lat));
            cam(); _cam[0] = lat; _cam[1] = lon; _cam[2] = 2 * h * 111.2;
            NativeInterface.enterStreetMapsMode(lat + h, lat - h, lon + w, lon - w);
        }
    }

    /** The engine's first state: the Java side's scene and view mode, the engine's flight-data status. */
    static ApplicationState initialState()
    {
        int[] history = new int[Math.max(5, _historyDepth)];
        history[0] = StateEngine.getCurrentScene().getValue();
        history[1] = StateEngine.getPreviousScene().getValue();
        int ui = 0;
        for (UIElements e : UIElements.values()) if (StateEngine.isUIElementActive(e)) ui |= e.getValue();
        int fd = (_profile != 0 ? FlightDataStatus.OK : FlightDataStatus.NoConnection).getValue();
        return new ApplicationState(0, ui, history, StateEngine.getViewMode().getValue(), Math.max(_units, 0), Math.max(_clock, 0), -3, -3, -4, _lang,
                false, 1, 4, 0, false, 0, new int[0], 0, 0, "", _historyDepth, false, fd, 0, "", new String[0], 0, -1, new String[0], 0, 0, 0, 0, 0);
    }

    @Implementation protected static void startAutoplay()
    {
        _autoplay = true; _apIndex = -1; _apNext = SystemClock.elapsedRealtime(); // first scene at the next tick
        startTicking();
    }
    @Implementation protected static void setAutoplayLanguage(int index) { _apLanguage = index; }
    @Implementation protected static void apDone(int userAction) { stepAutoplay(); }
    @Implementation protected static void apSkip(int userAction) { stepAutoplay(); }

    /** The first video of the content's /asxic/data/videos/ folder, or null. */
    static String video()
    {
        String dir = getResource("/asxic/data/videos/", false);
        String[] names = dir == null ? null : new File(dir).list();
        if (names == null || names.length == 0) return null;
        Arrays.sort(names);
        return names[0];
    }

    /** Next enabled autoplay scene, reported as an engine-driven autoplay change (scene, ticker) while Java is in autoplay. */
    static void stepAutoplay()
    {
        _apNext = SystemClock.elapsedRealtime() + 30000;
        ApplicationState s = _state;
        if (s == null || (s.getViewMode() != ViewModes.Inseat_Autoplay && s.getViewMode() != ViewModes.Overhead_Autoplay)) return;
        for (int k = 1; k <= AUTOPLAY.length; k++)
        {
            Scenes next = AUTOPLAY[(_apIndex + k) % AUTOPLAY.length];
            // a video scene plays when the content has a video (it has no menu entry)
            if (next == Scenes.Video ? video() == null : !NativeInterface.getSceneEnabled(next.getValue())) continue;
            _apIndex = (_apIndex + k) % AUTOPLAY.length;
            // scene data: the info page's "language:id;id;...", the world clocks' first page;
            // the info page shows the flight data itself: the ticker is hidden there
            StringBuilder data = new StringBuilder();
            if (next == Scenes.InfoPage)
                for (int id : tickerIds(0)) data.append(data.length() == 0 ? languageSet()[0] + ":" : ";").append(id);
            else if (next == Scenes.WorldClocks) data.append(1);
            else if (next == Scenes.Video) data.append(video());
            AutoplayState ap = new AutoplayState(AutoplayChanges.Scene.getValue() | AutoplayChanges.Data.getValue() | AutoplayChanges.TickerVis.getValue(), true,
                    Math.max(_apLanguage, 0), languageSet(), languageSet().length, 30, data.toString(), next);
            ap.setShowTicker(next != Scenes.InfoPage);
            ApplicationState n = new ApplicationState(s.getActiveUIElements(), s.getHistory().clone(), s.getViewMode(), s.getUserSettings(),
                    ap, s.getFlightDataStatus(), s.getSceneState(), s.getStateData(), s.getTabNavState());
            _state = n;
            NativeInterface.OnNativeStateChanged(n, ChangeTypes.Autoplay.getValue());
            return;
        }
    }

    @Implementation protected static boolean setCommandCenterDisplayScene(int scene)
    {
        if (scene < 0 || scene >= CC_PAGES) return false;
        _ccScene = scene;
        NativeInterface.setCommandCenterScene(CC_PAGES, scene);
        return true;
    }
    @Implementation protected static void setUITabNavHandler(int handlerType, int x, int y, int width, int height)
    {   // an empty rectangle takes the handler off
        _tabNav = new int[] { handlerType, x, y, width, height };
        if (width <= 0 || height <= 0) _tabNavRects.remove(handlerType);
        else _tabNavRects.put(handlerType, new int[] { x, y, width, height });
    }

    /** A UI handler let the focus go (Auto) at its exit point: the cursor moves on in the key's direction. */
    static void tabNavHandOver(ApplicationState myState, int myChanges)
    {
        TabNavState t = myState.getTabNavState();
        if ((myChanges & ChangeTypes.TabNav.getValue()) != 0 && t != null && t.getType() == TabNavType.Auto)
        {
            int leaving = -1;
            for (java.util.Map.Entry<Integer, int[]> e : _tabNavRects.entrySet())
            {
                int[] r = e.getValue();
                if (t.getExitX() >= r[0] && t.getExitX() <= r[0] + r[2] && t.getExitY() >= r[1] && t.getExitY() <= r[1] + r[3]) leaving = e.getKey();
            }
            tabNavMove(t.getButtonPressed().getValue(), t.getExitX(), t.getExitY(), leaving);
        }
    }

    /**
     * The engine's focus cursor: from (x, y) it moves in the key's direction (Function Up/Down/Left/Right) to the
     * nearest UI handler whose rectangle's centre lies that way, other than the one it leaves; with none that way
     * it lands on the map (None). Reported as a TabNav state change, as the engine reports it.
     */
    static void tabNavMove(int function, int x, int y, int leaving)
    {
        ApplicationState s = _state;
        if (s == null) return;
        int best = TabNavType.None.getValue();
        double bestDistance = Double.MAX_VALUE;
        for (java.util.Map.Entry<Integer, int[]> e : _tabNavRects.entrySet())
        {
            int[] r = e.getValue();
            double dx = r[0] + r[2] / 2.0 - x, dy = r[1] + r[3] / 2.0 - y;
            boolean ahead = function == 1 ? dy < 0 : function == 2 ? dy > 0 : function == 3 ? dx < 0 : function == 4 && dx > 0;
            if (e.getKey() != leaving && ahead && Math.hypot(dx, dy) < bestDistance)
            {
                best = e.getKey();
                bestDistance = Math.hypot(dx, dy);
            }
        }
        if (best == TabNavType.None.getValue() && leaving < 0) return; // the cursor stays on the map
        // the scene, previous scene, view mode and UI elements as the Java side has them now (a state the engine
        // posted may not have reached it when it last sent its own)
        Scenes[] history = s.getHistory().clone();
        history[0] = StateEngine.getCurrentScene();
        if (history.length > 1) history[1] = StateEngine.getPreviousScene();
        int ui = 0;
        for (UIElements e : UIElements.values()) if (StateEngine.isUIElementActive(e)) ui |= e.getValue();
        ApplicationState n = new ApplicationState(ui, history, StateEngine.getViewMode(), s.getUserSettings(),
                s.getAutoplayState(), s.getFlightDataStatus(), s.getSceneState(), s.getStateData(), new TabNavState(best, function, x, y));
        _state = n;
        NativeInterface.OnNativeStateChanged(n, ChangeTypes.TabNav.getValue());
    }
    @Implementation protected static void resetTimezoneGlobe() { cam(); _cam[3] = 0; _cam[4] = 0; }
    @Implementation protected static void resetTimezoneGlobeTimer() { _apNext = SystemClock.elapsedRealtime() + 30000; }
    @Implementation protected static void resetCCAircraftView() { _cam = null; cam(); }
    @Implementation protected static void deactivateStreetMapsButton() { }
    @Implementation protected static void activatePanoramaHud() { cam(); _cam[4] = 0; }
    @Implementation protected static void activatePanoramaWindowSeat() { cam(); _cam[4] = 80; _cam[3] = ((_cam[3] + 90) % 360); }

    // ---------------------------------------------------------------- GL (nothing is drawn)

    @Implementation protected static boolean init(int historyDepth, float height)
    {   // flight data is available when the simulator flies
        _historyDepth = historyDepth;
        return _profile != 0;
    }

    @Implementation protected static boolean setupGL()
    {
        _glSetup = true;
        if (!_stateSent)
        {
            _stateSent = true;
            NativeInterface.OnNativeStateChanged(initialState(), ChangeTypes.FlightDataStatus.getValue());
        }
        return true;
    }
    @Implementation protected static boolean CCSetupGL() { return true; }
    @Implementation protected static void render() { _frames++; }
    @Implementation protected static void CCRender() { _ccFrames++; }
    @Implementation protected static void teardownGL() { _glSetup = false; }
    @Implementation protected static void resizeOpenGLScene(int x, int y) { _width = x; _height = y; }
    @Implementation protected static void setMainViewport(int x, int y, int width, int height) { _mainViewport = new int[] { x, y, width, height }; }
    @Implementation protected static void setAircraftViewport(int x, int y, int width, int height) { _acViewport = new int[] { x, y, width, height }; }
    // no text textures are made: zero ids, positions, addresses and widths
    @Implementation protected static void mainTextTextureIds(int[] out_id, int[] out_x, int[] out_y, long[] out_address) { Arrays.fill(out_id, 0); Arrays.fill(out_x, 0); Arrays.fill(out_y, 0); Arrays.fill(out_address, 0); }
    @Implementation protected static void ccTextTextureIds(int[] out_x, int[] out_y, int[] out_id, long[] out_address) { mainTextTextureIds(out_id, out_x, out_y, out_address); }
    @Implementation protected static void textExtents(int[] in_id, int[] out_x) { Arrays.fill(out_x, 0); }
    @Implementation protected static void pause(boolean pause) { _paused = pause; }
    @Implementation protected static void pause(boolean pause, boolean keepStateOnResume) { _paused = pause; }

    // ---------------------------------------------------------------- camera, gestures, sensors

    static double[] cam()
    {
        if (_cam == null)
        {
            Fd f = flight();
            _cam = new double[] { f == null ? 0 : f.lat, f == null ? 0 : f.lon, 2000, f == null ? 0 : f.hdg, 0 };
        }
        return _cam;
    }

    static boolean zoom(double factor) { if (factor <= 0 || factor == 1) return false; cam()[2] = Math.max(1, Math.min(20000, _cam[2] / factor)); return true; }
    static boolean turn(double deg) { if (deg == 0) return false; cam()[3] = ((_cam[3] + deg) % 360 + 360) % 360; return true; }
    static boolean tilt(double deg) { if (deg == 0) return false; cam()[4] = Math.max(0, Math.min(80, _cam[4] + deg)); return true; }
    static boolean pan(double dxPx, double dyPx)
    {
        if (dxPx == 0 && dyPx == 0) return false;
        double degPerPx = cam()[2] / 111.2 / Math.max(1, _width);
        _cam[0] = Math.max(-85, Math.min(85, _cam[0] + dyPx * degPerPx));
        _cam[1] = ((_cam[1] - dxPx * degPerPx + 540) % 360) - 180;
        return true;
    }

    @Implementation protected static boolean on1FingerDoubleTap(float panX, float panY) { return zoom(2); }
    @Implementation protected static boolean on2FingerDoubleTap(float x, float y, float touch1X, float touch1Y, float touch2X, float touch2Y) { return zoom(0.5); }
    @Implementation protected static boolean onScale(float x, float y, float scaleFactor, float scaleVelocity, int state, float touch1X, float touch1Y, float touch2X, float touch2Y) { return zoom(scaleFactor); }
    @Implementation protected static boolean onRotate(float rotationRadians, float rotationVelocity, float centerX, float centerY, int state, float touch1X, float touch1Y, float touch2X, float touch2Y) { return turn(Math.toDegrees(rotationRadians)); }
    // velocity in px/s: a frame's worth of the fingers' travel, a degree per 10 px
    @Implementation protected static boolean onTilt(float x, float y, float velocityY, int state, float touch1X, float touch1Y, float touch2X, float touch2Y) { return tilt(-velocityY / 600.0); }
    // velocity in px/s: a frame's worth of the fingers' travel
    @Implementation protected static boolean onMove(float velocityX, float velocityY, float x, float y, int state) { return pan(velocityX / 60.0, velocityY / 60.0); }

    /** Where the engine draws a place of the map around the camera, {x, y} in pixels. */
    public static double[] screenPoint(double lat, double lon)
    {
        double pxPerDeg = Math.max(1, _width) / (cam()[2] / 111.2);
        return new double[] { _width / 2.0 + (lon - _cam[1]) * pxPerDeg, _height / 2.0 - (lat - _cam[0]) * pxPerDeg };
    }

    /** Where the engine draws the tap targets of its scene: tap type, poi info and {x, y} each. */
    public static List<Object[]> tapTargets()
    {
        List<Object[]> t = new ArrayList<>();
        Scenes scene = _state != null ? _state.getCurrentScene() : StateEngine.getCurrentScene();
        ViewModes mode = _state != null ? _state.getViewMode() : StateEngine.getViewMode();
        String res = "/asxic/" + _resolution + "/images/";
        if (mode == ViewModes.Interactive && getResource(res + "btn_search_default.png", true) != null)
        {   // the search button, in the content's box for the search mode button (clear of the exit button's corner)
            com.galtebex.asxi.airshowlib.ui.Rectangle b = com.galtebex.asxi.airshowlib.ui.Utilities.parseCSSFile(null,
                    getResource("/asxic/" + _resolution + "/style/main3dApp.css", true), "en", true).getBoxInfo("en", "SearchModeButton");
            t.add(new Object[] { 5, null, new double[] { b.GetLeft() + b.getWidth() / 2.0, b.GetTop() + b.getHeight() / 2.0 } });
        }
        Fd f = flight();
        if (scene == Scenes.RLI && f != null && _state != null)
        {   // the compass: the two reference cities around a ring, by their bearing from the aircraft (up = heading)
            int[] ids = { _state.getUserSettings().getRLICity1(), _state.getUserSettings().getRLICity2() };
            for (int k = 0; k < 2; k++)
            {
                Place p = ids[k] == -3 ? nearest(f.lat, f.lon) : place(ids[k]); // -3: the closest place
                if (p == null) continue;
                double a = Math.toRadians(bearing(f.lat, f.lon, p.lat, p.lon) - f.hdg), r = Math.min(_width, _height) / 3.0;
                t.add(new Object[] { k + 1, new int[] { ids[k] }, new double[] { _width / 2.0 + r * Math.sin(a), _height / 2.0 - r * Math.cos(a) } });
            }
        }
        else if (scene == Scenes.TimeZoneGlobe && _state != null)
        {   // the globe's cities in a row along the bottom
            List<com.galtebex.asxi.airshowlib.ui.states.POIData> tz = _state.getTimezoneCities();
            for (int k = 0; tz != null && k < tz.size(); k++)
                t.add(new Object[] { 3, new int[] { tz.get(k).getGeoID() }, new double[] { _width * (k + 1.0) / (tz.size() + 1), _height * 0.8 } });
        }
        else if (scene == Scenes.Makkah && _state != null)
        {   // the city the Makkah direction is reckoned from, above the centre
            t.add(new Object[] { 7, new int[] { _state.getUserSettings().getMakkahCity() }, new double[] { _width / 2.0, _height / 4.0 } });
        }
        else if (com.galtebex.asxi.airshowlib.ui.Utilities.isGLScene(scene))
        {   // the map: the aircraft and the world-clock places around the camera
            if (f != null) t.add(new Object[] { 6, null, screenPoint(f.lat, f.lon) });
            for (Place p : places("WHERE g.WCPOI = 1")) t.add(new Object[] { 4, new int[] { p.id }, screenPoint(p.lat, p.lon) });
        }
        return t;
    }

    @Implementation protected static boolean onSingleTap(float tapX, float tapY)
    {   // the nearest target within reach answers; with none, the answer is "nothing here" (tap type 0)
        Object[] hit = null;
        double best = 48;
        for (Object[] t : tapTargets())
        {
            double[] xy = (double[]) t[2];
            double d = Math.hypot(xy[0] - tapX, xy[1] - tapY);
            if (d < best) { best = d; hit = t; }
        }
        NativeInterface.tapNotify((int) tapX, (int) tapY, hit == null ? 0 : (Integer) hit[0], hit == null ? null : (int[]) hit[1]);
        return hit != null;
    }
    // press and hold centres the camera on the held point
    @Implementation protected static boolean onPressHoldBegin(float tapX, float tapY) { return pan(_width / 2.0 - tapX, _height / 2.0 - tapY); }
    @Implementation protected static boolean onPressHoldEnd(float tapX, float tapY) { return true; }
    @Implementation protected static void touchesBegan(float x, float y) { _apNext = SystemClock.elapsedRealtime() + 30000; }
    @Implementation protected static void touchesEnded() { }

    @Implementation protected static void buttonPressed(int buttonID, boolean keyDown)
    {   // buttonID is a KeyMap.Function id: one camera step or cursor move per press
        if (!keyDown) return;
        switch (KeyMap.Function.fromInteger(buttonID))
        {
            case Up: case Down: case Left: case Right:
                // on the map the focus cursor starts from the screen's centre
                if (!StateEngine.getCurrentTabNavType().isUI()) tabNavMove(buttonID, _width / 2, _height / 2, -1);
                break;
            case ZoomIn: zoom(1.25); break;
            case ZoomOut: zoom(0.8); break;
            case TiltUp: tilt(5); break;
            case TiltDown: tilt(-5); break;
            case RotateRight: turn(10); break;
            case RotateLeft: turn(-10); break;
            case PanUp: pan(0, 50); break;
            case PanDown: pan(0, -50); break;
            case PanRight: pan(-50, 0); break;
            case PanLeft: pan(50, 0); break;
            default: break;
        }
    }

    @Implementation protected static void enablePitch(boolean enable) { _pitch = enable; }
    @Implementation protected static void enableRoll(boolean enable) { _roll = enable; }
    @Implementation protected static void deviceReportsOrientationAndHeading(boolean enable) { _deviceOrientation = enable; }

    // ---------------------------------------------------------------- geometry

    /** Great-circle distance in nautical miles. */
    static double gc(double lat1, double lon1, double lat2, double lon2)
    {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a))) * 3440.065;
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2)
    {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    /** The point at fraction f of the great circle from a to b, {lat, lon}. */
    static double[] along(Place a, Place b, double f)
    {
        double d = gc(a.lat, a.lon, b.lat, b.lon) / 3440.065;
        if (d < 1e-9) return new double[] { a.lat, a.lon };
        double p1 = Math.toRadians(a.lat), l1 = Math.toRadians(a.lon), p2 = Math.toRadians(b.lat), l2 = Math.toRadians(b.lon);
        double A = Math.sin((1 - f) * d) / Math.sin(d), B = Math.sin(f * d) / Math.sin(d);
        double x = A * Math.cos(p1) * Math.cos(l1) + B * Math.cos(p2) * Math.cos(l2);
        double y = A * Math.cos(p1) * Math.sin(l1) + B * Math.cos(p2) * Math.sin(l2);
        double z = A * Math.sin(p1) + B * Math.sin(p2);
        return new double[] { Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x)) };
    }

    /** The sun's elevation in degrees at a place and time. */
    static double sunElevation(double lat, double lon, long utcMs)
    {
        double days = utcMs / 86400000.0;
        int doy = (int) ((days - Math.floor(days / 365.25) * 365.25)) + 1;
        double decl = -23.44 * Math.cos(Math.toRadians(360.0 / 365 * (doy + 10)));
        double hourAngle = 15 * ((days - Math.floor(days)) * 24 + lon / 15 - 12);
        double p = Math.toRadians(lat), d = Math.toRadians(decl);
        return Math.toDegrees(Math.asin(Math.sin(p) * Math.sin(d) + Math.cos(p) * Math.cos(d) * Math.cos(Math.toRadians(hourAngle))));
    }
}
