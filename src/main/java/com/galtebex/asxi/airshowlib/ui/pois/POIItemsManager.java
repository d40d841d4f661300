/*
 * Keeps world clock city lists and point-of-interest lists for a city picker, backed by serialized
 * cache files and a read-only SQLite database. init must run first, because it sets sCachePath and
 * every cache read or write returns null or false while that path is null. init then fills
 * worldclocks.cfg from the XML config and writes one POI cache file for all regions plus one per
 * region. Query methods open the database for each call and build lists in the current language.
 * getTimezonePOIList leaves a region-to-index map in shared static state, which
 * getLastTimezonePOIListRegionIds returns until the next such query.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector.POISelectType;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class POIItemsManager. Manage user and default city item lists
 */
public class POIItemsManager {

    private static final String TAG = "WorldClockCitiesManager";

    /**
     * Relative directory appended to the path passed to init, so "/sdcard" becomes
     * "/sdcard/asxi/config/".
     */
    private static final String sRootPath = "asxi/config/";
    private static final String sWCName = "worldclocks.cfg";
    /**
     * Prefix of the POI cache file names written by initPOILists, which are POI_All and POI_1
     * through POI_8.
     */
    private static final String sPOIRoot = "POI_";

    private static final String sAll = "All";

    /**
     * Maps a region id to the list index of that region's first item in the last list built by
     * getTimezonePOIList; null before any call and after a failed or empty query.
     */
    private static SparseIntArray aPOIRegions = null;

    // # of city-clocks
    private static final int iDefaultNumClocks = 6;
    
    // # of default world clock cities
    private static final int iNumDefaultWorldClocks = 2;

    /** The s cache path. */
    private static String sCachePath = null;

    /** The s wc default cities. */
    private static ArrayList<POICityItem> sWCDefaultCities = null;

    /**
     * Init.
     * 
     * @param path
     *            the path
     */
    public static void init(String path) {
	// The cache path must be set first, since both initializers return at once when it is null.
	setCachePath(path);
	initWorldClockCities();
	initPOILists();
    }

    /**
     * Wc cities.
     * 
     * @return the array list
     */
    public final static ArrayList<POICityItem> wcCities() {
	if (sCachePath == null) {
	    return null;
	}

	// Goes through the reader that rebuilds the cache when it is missing and lets StateEngine ids
	// replace the cached cities.
	return readWCCitiesFromCache();
    }

    /**
     * Wc default cities.
     * 
     * @return the array list
     */
    public final static ArrayList<POICityItem> wcDefaultCities() {
	return sWCDefaultCities;
    }

    /**
     * Update city at given position.
     * 
     * @param iLocation1
     *            the i location1
     * @param lRegId
     *            the l reg id
     * @param lCityId
     *            the l city id
     * @param sCityName
     *            the s city name
     * @param sCountry
     *            the s country
     * @param bSerialize
     *            the b serialize
     * @return true, if successful
     */
    static public boolean updateWorldClockCity(int iLocation1, int lRegId, int lCityId, String sCityName, String sCountry,
	    boolean bSerialize) {
	if (sCachePath == null) {
	    return false;
	}

	// Only slots 0 to 5 exist, matching the six clocks read from the config.
	if (iLocation1 < 0 || iLocation1 > iDefaultNumClocks - 1) {
	    return false;
	}

	ArrayList<POICityItem> list = readList(sWCName);

	if (list == null || iLocation1 >= list.size()) {
	    return false;
	}

	// Without bSerialize this edited cached list is the one written back.
	list.get(iLocation1).setGeoRefInfo(lRegId, lCityId, sCityName, sCountry);

	// When serializing, a non-empty StateEngine id list replaces the cached list, so the edit is
	// applied again to the rebuilt list. Rebuilt items carry only a geo id until this update. All
	// resulting ids are pushed back to StateEngine.
	if (bSerialize) {
	    
	    List<Integer> geoIds = StateEngine.getWorldClockCities();
	    if (null != geoIds && geoIds.size() > 0) {
		list = new ArrayList<POICityItem>();
		
		for (Integer gId: geoIds)
		    list.add(new POICityItem(gId, -1, "", ""));
	    }
	    // The StateEngine list can be shorter than the cached one, so the slot is checked again.
	    if (iLocation1 >= list.size()) {
		return false;
	    }
	    list.get(iLocation1).setGeoRefInfo(lRegId, lCityId, sCityName, sCountry);
	    List<Integer> ids = new ArrayList<Integer>();
	    for (POICityItem item : list) {
		ids.add(item.getGeoRefId());
	    }
	    StateEngine.setWorldClockCities(ids);
	}
	
	// Writes whichever list survived, cached or rebuilt, to worldclocks.cfg.
	return writeList(list, sWCName);
	
    }

    /**
     * Returns every geo reference in the same time zone strip as lRefId, ordered by region name
     * and then city name, so each region's cities sit together. Returns null on error or when no
     * row matches, and records where each region begins in aPOIRegions.
     */
    public static ArrayList<POICityItem> getTimezonePOIList(int lRefId) {

	String sLang = LanguageUtilities.getLanguageTwoLett();
	String dbPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
	
	// The two-letter language code picks the localized name columns. Locale.US keeps the %d id in
	// ASCII digits.
	String sTzParamQuery = String.format(Locale.US, "SELECT " + 
                "b.GeoRefId, b.RegionId, b.Lat, b.Lon, b.Lang_%s, c.Lang_%s, d.Lang_%s " +
                "from tbtzstrip AS a NATURAL JOIN tbgeorefid AS b, tbregion AS d LEFT JOIN tbcountry c ON b.CountryId = c.CountryId " + 
                "WHERE a.TimeZoneStrip = (Select TimeZoneStrip from tbtzstrip where GeoRefId = %d) AND d.RegionId = b.RegionId " + 
                "ORDER BY d.Lang_%s, b.Lang_%s",
                sLang, sLang, sLang, lRefId, sLang, sLang);
	
	Cursor c = null;
	SQLiteDatabase db = null;
	// Cleared up front so a failed or empty query leaves no map from an earlier call.
	aPOIRegions = null;
	ArrayList<POICityItem> poiList = null;
	
	try {
	    db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    
	    if (db != null) {

		Log.d(TAG, "sTzParamQuery = %s", sTzParamQuery);
		c = db.rawQuery(sTzParamQuery, null);

		if(c != null && c.moveToFirst()){
		    
		    aPOIRegions = new SparseIntArray();
		    int iRegion = -1;
		    int index = 0;
		    poiList = new ArrayList<POICityItem>(c.getCount());
		    
		    do{
			POICityItem item = new POICityItem(c.getInt(0),//TAG_GEO_REF_ID
							    c.getInt(1),//TAG_REG_ID
							    c.getFloat(2),//TAG_LAT
							    c.getFloat(3), //TAG_LON
							    c.getString(4),
							    c.getString(5));
			poiList.add(item);
			// remember the first list index of each region
			if (iRegion != item.getRegionId()) {
			    iRegion = item.getRegionId();
			    aPOIRegions.put(iRegion, index);
			}
			
			++index;
			
		    }while (c.moveToNext());
		    
		} // if
	    } // if
	} catch (Exception e){
	    Log.e(TAG, e.toString());
	    aPOIRegions = null;
	    poiList = null;
	    
	} finally {
	    
	    // Close failures are ignored so the result built so far is still returned.
	    try {
		if(c!=null)
		    c.close();
		if(db!=null)
		    db.close();
	    } catch (Exception ex){}
	}
	
	return poiList;
    }
    
    /**
     * Valid only for the most recent getTimezonePOIList call, since every call replaces the shared
     * map.
     */
    static public SparseIntArray getLastTimezonePOIListRegionIds() {
	return aPOIRegions;
    }


    /**
     * Gets the poi list.
     * 
     * @param lRegId
     *            the l reg id
     * @param selectType
     *            the select type
     * @return the POI list
     */
    static public ArrayList<POICityItem> getPOIList(int lRegId, POISelectType selectType) {
	return _getPOIList(lRegId, selectType);
    }

    /**
     * A null argument leaves any earlier cache path in place.
     */
    private static void setCachePath(String ps) {
	if (ps == null || ps == "") {
	    return;
	}

	sCachePath = ps;
	if (!sCachePath.endsWith("/")) {
	    sCachePath += "/";
	}

	sCachePath += sRootPath;
    }

    /**
     * Resets the World Clock Cities back to their defaults.
     * 
     */
    static public void ResetWorldClockCities() {
	// Also overwrites worldclocks.cfg with the cities from the config, discarding user edits kept
	// there.
	initWorldClockCities();
    }
    /**
     * Inits the World Clock Cities.
     * 
     * Reads the world clock cities and the default cities from /asxig/config/custom.xml and
     * writes the world clock cities to worldclocks.cfg.
     */
    private static void initWorldClockCities() {
	if (sCachePath == null) {
	    return;
	}
	ArrayList<POICityItem> list = null;
	ArrayList<POICityItem> listOfDefaultCities = null;
	try {

	    list = new ArrayList<POICityItem>(iDefaultNumClocks);
	    Document xmlDoc;
	    listOfDefaultCities = new ArrayList<POICityItem>();
	    
	    // Get the Atlas Cities
	    
	    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	    
	    // The config is opened through NativeInterface rather than from the cache path.
	    String sConfigFileName = NativeInterface.getResource("/asxig/config/custom.xml", false);
	    
	    FileInputStream fstm = new FileInputStream(sConfigFileName);		    
	    try {
		xmlDoc = builder.parse(fstm, "UTF-8");
	    } finally {
		fstm.close();
	    }
	    Node root = xmlDoc.getDocumentElement(); 

	    root.normalize(); // merge adjacent text nodes
	    
	    // Only the first worldclock_cities element is read. If it is absent, the exception lands
	    // in the catch below.
	    NodeList worldclock_cities = xmlDoc.getElementsByTagName("worldclock_cities").item(0).getChildNodes();
	    int length = worldclock_cities.getLength();
	    
	    int iAtlasIndex = 0;
	    int iDefaultCityIndex = 0;
	    
	    // scrub through the cities adding them to the correct list
	    for (int i=0; i < length; i++)
	    {
		// Non-element children, such as whitespace text between tags, are skipped.
		if(Node.ELEMENT_NODE == worldclock_cities.item(i).getNodeType())
		{
		    Element elem = (Element)worldclock_cities.item(i);
		    String name = elem.getAttribute("name");
		    String id = elem.getAttribute("geoRef");
		    if(name != null && id != null)
		    {
			if(Node.ELEMENT_NODE == worldclock_cities.item(i).getNodeType() 
		  		&& worldclock_cities.item(i).getNodeName().compareTo("city") == 0)
			{
			    // At most six city elements are kept; later ones are ignored. default_city entries
			    // are capped at two the same way.
			    if(iAtlasIndex < iDefaultNumClocks )
			    {
				Log.d(TAG, "initWorldClockCities reg: %s", name);
		  		// Config cities have no region (-1) and an empty country.
		  		list.add(iAtlasIndex, new POICityItem(Integer.parseInt(id), -1, name, ""));
		  		++iAtlasIndex;
			    }
		  	}
						    
			if(Node.ELEMENT_NODE == worldclock_cities.item(i).getNodeType() 
		  		&& worldclock_cities.item(i).getNodeName().compareTo("default_city") == 0)
			{
		  	    if(iDefaultCityIndex < iNumDefaultWorldClocks)
		  	    {
				Log.d(TAG, "initWorldClockCities def: %s", name);
		  		listOfDefaultCities.add(iDefaultCityIndex, new POICityItem(Integer.parseInt(id), -1, name, ""));
		  		++iDefaultCityIndex;
		  	    }
			}
					    
		    }
		}
	    }
	} catch (Exception e) {
	    Log.e(TAG, e.toString());
	}

	// list is created before anything can throw, so even after a parse failure the cities
	// collected so far, possibly none, overwrite worldclocks.cfg.
	if (list != null) {
	    writeList(list, sWCName);
	}

	// Replaced on every run, including failed ones, with whatever defaults were collected.
	sWCDefaultCities = listOfDefaultCities;
    }
    
    private static void initPOILists() {
	    if (sCachePath == null) {
		return;
	    }
	    // Cache the full list, then one list per region
	    try {
	    // The -1 request supplies the list cached as POI_All. The per-region files are written
	    // only when this list is non-empty.
	    POICityItem[] poiList = NativeInterface.getWorldClockCities(-1);
	    
	    if (poiList != null && poiList.length > 0) {
		ArrayList<POICityItem> list = new ArrayList<POICityItem>(poiList.length);

		list.addAll(Arrays.asList(poiList));
		writeList(list, sPOIRoot + sAll);
	    
		// Regions 1 to 8 match the range probed by getRegionList. If one region call throws, the
		// catch stops the loop and later region files are not rewritten.
		final int MAX_REGIONS = 8;
		for (int i = 1; i <= MAX_REGIONS; i++) {
		    // The same list object is reused for each region file, so it is cleared before each
		    // fill.
		    list.clear();
		    list.addAll(Arrays.asList(NativeInterface.getWorldClockCities(i)));
		    list.trimToSize();
		    writeList(list, sPOIRoot + Integer.toString(i));
		}
	    }
	    } catch (Exception e) {
		Log.e(TAG, "initWorldCities, Exception: %s", e.toString());
	    }
    }
    
    /**
     * Keeps each entry whose geo id yields at least one time zone peer in the database. Each check
     * reruns getTimezonePOIList, so aPOIRegions afterwards reflects only the last entry.
     */
    public static List<POIData> validateTimezoneCityList (List<POIData> citiesCfg) {
	List<POIData> validCitiesCfg = new ArrayList<>();
	for (POIData data : citiesCfg) {
	    ArrayList<POICityItem> cityItems = POIItemsManager.getTimezonePOIList(data.getGeoID());
	    int numCities = 0;
	    if(null != cityItems) {
		numCities = cityItems.size();
	    }
	    Log.d("Airshow", "Found " + numCities + " cities in the same time zone as " + data.getGeoID());
	    if(numCities == 0) {
		Log.d("Airshow", "Time Zone City %d from custom.xml was not found in the database - ignoring it." , data.getGeoID());	    
	    } else {
		validCitiesCfg.add(data);
	    }	    
	}
	return validCitiesCfg;
    }

    /**
     * Read wc cities from cache.
     * 
     * @return the array list
     */
    private static ArrayList<POICityItem> readWCCitiesFromCache() {
	if (sCachePath == null) {
	    return null;
	}

	ArrayList<POICityItem> list = readList(sWCName);

	// A missing or unreadable cache file triggers a rebuild from the XML config before reading
	// again.
	if (list == null) {
	    initWorldClockCities();
	    list = readList(sWCName);
	}
	
	// Ids held by StateEngine take precedence over the file. Their items carry only the geo id,
	// with empty names and region -1.
	List<Integer> geoRefIds = StateEngine.getWorldClockCities();
	if (null != geoRefIds && geoRefIds.size() > 0) {
	    list = new ArrayList<POICityItem>();
	    
	    for (Integer geoId: geoRefIds)
		list.add(new POICityItem(geoId, -1, "", ""));
	}
	
	return list;
    }

    /**
     * Read list from cache.
     * 
     * @param listName
     *            File name
     * @return the array list
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<POICityItem> readList(String listName) {
	if (sCachePath == null) {
	    return null;
	}

	ArrayList<POICityItem> cities = null;
	try {
	    File file = new File(sCachePath + listName);
	    if (file.exists()) {
		FileInputStream fis = new FileInputStream(file);
		Object obj;
		try {
		    ObjectInputStream stream = new ObjectInputStream(fis);
		    obj = stream.readObject();
		} finally {
		    fis.close();
		}
		// Only the container type is checked; element types are assumed, hence the unchecked
		// warning suppression.
		if (obj instanceof ArrayList<?>) {
		    cities = (ArrayList<POICityItem>) obj;
		}
	    }
	} catch (Exception e) {
	
	    Log.e(TAG, e.toString());
	}

	return cities;
    }

    /**
     * Write list to cache.
     * 
     * @param list
     *            City list to save
     * @param listName
     *            List file name
     * @return true, if successful
     */
    private static boolean writeList(ArrayList<POICityItem> list, String listName) {
	if (sCachePath == null) {
	    return false;
	}

	boolean bRet = false;
	try {
	    File file = new File(sCachePath + listName);
	    if (file.exists()) {
		file.delete();
	    }
	    FileOutputStream fos = new FileOutputStream(file);
	    try {
		ObjectOutputStream stream = new ObjectOutputStream(fos);
		stream.writeObject(list);
		stream.close();
	    } finally {
		fos.close();
	    }
	    // Set only after the object stream has been written and closed without an exception.
	    bRet = true;
	} catch (Exception e) {
	    Log.e(TAG, e.toString());
	}

	return bRet;
    }

    /**
     * Reads the POI list of a region from the database.
     * 
     * @param lRegId
     *            the region id, -1 for all regions
     * @param selectType
     *            the select type
     * @return the POI list
     */
    private static ArrayList<POICityItem> _getPOIList(int lRegId, POISelectType selectType) {
	Log.v(TAG, "getPoiListFromDb(T) %d", lRegId);
	
	// Picks the database flag column that must equal 1. WorldClocks and Timezone share WCPOI, and
	// any other or null type falls back to ISearch.
	String market = "ISearch";
	
	if (selectType ==  POISelectType.WorldClocks)
	    market = "WCPOI";
	if (selectType ==  POISelectType.RLI)
	    market = "RLIPOI";
	if (selectType == POISelectType.Timezone)
	    market = "WCPOI";
	if (selectType == POISelectType.Search)
	    market = "ISearch";
	if (selectType == POISelectType.Makkah)
	    market = "MakkahPOI";
	
	// The %s placeholders are left for the language code; the region id and the market column are
	// concatenated directly.
	String regionQuery = "SELECT g.GeoRefId,g.RegionId,g.Lang_%s,c.Lang_%s,g.Lat,g.Lon from tbgeorefid g LEFT JOIN tbcountry c ON g.CountryId = c.CountryId " + "WHERE g."+market+"=1 ";

	if (lRegId == -1) {
	    regionQuery += "ORDER BY g.Lang_%s, c.Lang_%s";
	} else {
	    // A single region is capped at 2000 rows, while the all-regions query has no limit.
	    regionQuery += "AND g.RegionId=" + lRegId + " ORDER BY g.Lang_%s, c.Lang_%s limit 2000";
	}

	String sLang = LanguageUtilities.getLanguageTwoLett();
	String dbPath = NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true);
	// All four placeholders get the same code, so "en" selects g.Lang_en and c.Lang_en for names
	// and ordering.
	String sQuery = String.format(Locale.US, regionQuery, sLang, sLang, sLang, sLang);

	Log.v(TAG, String.format(Locale.US, ":getPoiListFromDb(2) [%s][%s][%s]", sLang, dbPath, sQuery));

	Cursor c = null;
	SQLiteDatabase db = null;
	ArrayList<POICityItem> poiList = null;
	
	try {
	    db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    
	    if (db != null) {
		c = db.rawQuery(sQuery, null);

		Log.d(TAG, ":getPoiListFromDb(2) %s", sQuery);

		if(c != null && c.moveToFirst())
		{
		    poiList = new ArrayList<POICityItem>(c.getCount());
		    
		    do
		    {
			int iGeoRefId = -1;
			int iCountryId = -1;
			String sLocation = "";
			String sCountry = "";
			
			float fLat = 0.0f;
			float fLon = 0.0f;
			
			if(!c.isNull(0)) // TAG_GEO_REF_ID
			    iGeoRefId = c.getInt(0);
			// Column 1 is the region id. It is stored in iCountryId and passed as the item's
			// second constructor argument, the same slot that other builders fill with a region
			// id.
			if(!c.isNull(1)) // TAG_REG_ID
			    iCountryId = c.getInt(1);
			if(!c.isNull(2)) // "Lang_" + sLang
			    sLocation = c.getString(2); 
			if(!c.isNull(3)) // c."Lang_" + sLang
			    sCountry = c.getString(3);
			if(!c.isNull(4)) // TAG_LAT
			    fLat = c.getFloat(4);
			if(!c.isNull(5)) // TAG_LON
			    fLon = c.getFloat(5);
			
			// Rows missing an id or region, or with both coordinates zero, are dropped, so a point
			// exactly at 0,0 is excluded. If every row is dropped, the list is empty rather than
			// null.
			if(iGeoRefId != -1 && iCountryId != -1 && (fLat !=0 || fLon !=0))
			{
			    POICityItem item = new POICityItem(iGeoRefId, iCountryId, sLocation, sCountry);
			    item.setLatitude(fLat);
			    item.setLongtitude(fLon);
			    
			    poiList.add(item);
			}
		    }while (c.moveToNext());
		    
		} // if	
	    }
	} catch (Exception e){
	    Log.e(TAG, ":getPoiListFromDb(ex) " + e.toString());
	    
	} finally {
	    
	    try {
		if(c!=null) 
		    c.close();
		if(db != null)
		    db.close();
	    } catch (Exception ex){}
	}
	
	Log.v(TAG, ":getPoiListFromDb(B) %d,%d", lRegId, poiList != null ? poiList.size() : -1);
	
	return poiList;
    }

    /**
     * Probes regions 1 to 8 and keeps each one that has at least one geo reference flagged for the
     * market and a non-empty localized name. Returns null when none qualify.
     */
    public static ArrayList<POIRegionItem> getRegionList(POISelectType poiType) {
	ArrayList<POIRegionItem> poiList = null;
	SQLiteDatabase db = null;
	String sName = "";
	String market = "ISearch";
	if (poiType == POISelectType.WorldClocks) {
	    market = "WCPOI";
	}
	else if (poiType == POISelectType.RLI) {
	    market = "RLIPOI";
	}
	else if (poiType == POISelectType.Timezone) {
	    market = "WCPOI";
	}
	else if (poiType == POISelectType.Search) {
	    market = "ISearch";
	}
	else if (poiType == POISelectType.Makkah) {
	    market = "MakkahPOI";
	}
	
	try {
	    // LIMIT 1 suffices because only the region name is needed to prove that the region has
	    // matching cities.
	    String regionQuery = "SELECT g.GeoRefId, r.Lang_" + LanguageUtilities.getLanguageTwoLett() + " " + "from tbgeorefid g, tbregion r " + "WHERE r.RegionId = %s " + "AND g.RegionId = r.RegionId " + "AND g." + market + " = 1 " + "LIMIT 1";
	    
	    db = SQLiteDatabase.openDatabase(NativeInterface.getResource("asxic/data/db/asxinfo.sqlite3", true), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    
	    if (db != null) {
		
		for (int i = 1; i <= 8; i++) {
		    Cursor cursor = db.rawQuery(String.format(Locale.US, regionQuery, Integer.toString(i)), null);

		    if (cursor != null && cursor.moveToFirst()) {
			sName = "";
			if(!cursor.isNull(1)) { // "Lang_" + sLang
			    sName = cursor.getString(1);
			}
			if(!sName.isEmpty()) {
			    if (poiList == null)
				poiList = new ArrayList<POIRegionItem>();
			    poiList.add(new POIRegionItem(i, sName));
			}
		    }
		    cursor.close();
		}
		db.close();
	    }

	} catch (Exception ex) {
	    Log.e(TAG, "getRegionList Exception  " + ex.toString());
	    // The database is closed here only if an exception skipped the normal close inside the
	    // try.
	    if (null != db && db.isOpen()) {
		db.close();
	    }
	}
	if (null != poiList) {
	    poiList.trimToSize();
	}
	return poiList;
    }
}
