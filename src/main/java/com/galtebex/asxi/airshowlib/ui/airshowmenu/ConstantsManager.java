/*
 * Holds the airshow menu's shared tables: label strings and ItemState arrays for the views and
 * layers menus, the AM_VIEWS and AM_LAYERS enums whose numeric values index those arrays, and an
 * icon table for views. setupMenuStrings fills the arrays. When asked to refresh, it rebuilds the
 * ItemState entries from the custom menu configuration and hardware checks, and it reloads the
 * labels through NativeInterface on every call. getDefaultActiveLayers separately turns custom.xml
 * and the layer entries of the custom menu into a bit mask of Layers values. All state is public
 * and static, so callers read whatever the last setupMenuStrings call wrote, and
 * m_bCommandCenterReady only takes effect on the next refresh.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Layers;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.InfoID;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenu;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory.CategoryType;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuItemEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ConstantsManager {
	private static final String TAG = "AirshowMenu.ConstantsManager";

	/**
	 * Three-way state for a menu entry. Grayed is the initial state of every non-zero slot before
	 * setupMenuStrings runs. After a refresh, only the command center view can still be Grayed,
	 * when its configuration allows it but m_bCommandCenterReady is false.
	 */
	public static enum ItemState {
		Disabled,
		Enabled,
		Grayed
	}
	
	/**
	 * Layer labels indexed by AM_LAYERS.getValue(), so the 16 slots line up with none (0) through
	 * terrain (15). They stay empty until setupMenuStrings fills them, and slot 0 is then set to
	 * the literal none.
	 */
	public static String[] LAYERS_MENU =  { "",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		""} ;
	/**
	 * Per-layer states with the same indexing as LAYERS_MENU. Before the first refresh slot 0 is
	 * Disabled and the rest are Grayed; setupMenuStrings with bRefreshMenu true overwrites all 16
	 * slots in either branch.
	 */
	public static ItemState[] LAYERS_ENABLED = { ItemState.Disabled,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed, 
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed} ;

	/**
	 * View labels indexed by AM_VIEWS.getValue(), with 18 slots for none (0) through
	 * discovery_info (17). setupMenuStrings writes every slot, and slot 17 gets a fixed English
	 * string rather than a looked-up spelling.
	 */
	public static String[] VIEWS_MENU =  { "",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"",
    		"" } ;
	/**
	 * Per-view states with the same indexing as VIEWS_MENU. A refresh writes slots 0 to 16 only,
	 * so slot 17 (discovery_info) keeps the Disabled it starts with here. Slots 13 to 16 also
	 * start Disabled but are then set from the configuration.
	 */
	public static ItemState[] VIEWS_ENABLED = { ItemState.Disabled,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed, 
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Grayed,
			ItemState.Disabled,
			ItemState.Disabled,
			ItemState.Disabled,
			ItemState.Disabled,
			ItemState.Disabled} ;
	
	/**
	 * Read only by the command center branches of setupMenuStrings: with the entry enabled in the
	 * configuration, true gives Enabled and false gives Grayed. Setting it changes nothing visible
	 * until setupMenuStrings runs again with bRefreshMenu true.
	 */
	public static boolean				m_bCommandCenterReady = false;
    	
	// definition of layers menu
	public enum AM_LAYERS	{
		/**
		 * Each value is the slot in LAYERS_MENU and LAYERS_ENABLED, and each key is the name
		 * looked up in the Layers category of the custom menu. Values run 0 to 15 without gaps, so
		 * a new layer must be added to both arrays and to both setupMenuStrings branches in the
		 * same position.
		 */
		none( 		0, 	"none"),
		distance_to_poi(1, "distance to poi"),
		trackline ( 2, "trackline"), 
		compass (	3, 	"compass"),
		hud_overlay(4,	"hud"),
		night(		5, 	"night"),
		miqat(		6, 	"miqat"), 
		borders ( 	7, 	"borders"),
		north_indicator(8,"north indicator"), 
		fodors(   	9, 	"fodors"),
		pn_cities (10, "pn cities"), 
		pn_capitals (11, "pn capitals"),
		pn_land_features (12, "pn land features"), 
		pn_water_features (13, "pn water features"), 
		pn_airports (14, "pn airports"), 
		terrain (	15,	"terrain");

		/**
		 * The index is the array slot, not a Layers bit; getDefaultActiveLayers maps each constant
		 * to its Layers flag by hand.
		 */
		private final int _index;
		private final String _key;
		
		private AM_LAYERS(int layer, String key) {
			_index = layer;
			_key = key;
		}
		public int getValue() { return _index; }
		public String getKey() { return _key; }

		/**
		 * Linear search over all constants. Any number without a match, for example 16 or -1,
		 * falls back to none rather than throwing, so a caller cannot tell an unknown index from
		 * 0.
		 */
		public static AM_LAYERS fromInteger(int x) {
			for (AM_LAYERS type : AM_LAYERS.values()) {
				if (type.getValue() == x) {
					return type;
				}
			}                        
			return AM_LAYERS.none;
		}
		/**
		 * Matches the key while ignoring case, so fromKey("North Indicator") returns
		 * north_indicator. An unknown key gives none, while a null key makes compareToIgnoreCase
		 * throw NullPointerException on the first constant.
		 */
		public static AM_LAYERS fromKey(String key) {
			for (AM_LAYERS type : AM_LAYERS.values()) {
				if (type.getKey().compareToIgnoreCase(key) == 0) {
					return type;
				}
			}                        
			return AM_LAYERS.none;
		}
	}

	// definition of views menu
	public enum 	AM_VIEWS	{
		/**
		 * Values index VIEWS_MENU, VIEWS_ENABLED and VIEWS_MENU_ICONS and run 0 to 17 without
		 * gaps. Keys are the names looked up in the Perspectives category and do not always match
		 * the constant name: window_seat uses panorama and time_zones uses time zone.
		 */
		none( 		0, 	"none"),
		auto_play ( 1, 	"autoplay"), 
		flight_preview(	2, 	"flight preview"), 
		total_route( 3, "total route"),
		landscape( 	4, 	"landscape"),
		overhead( 	5, 	"overhead"), 
		compass( 	6, 	"compass"),
		command_center (7,	"command center"), 
		world_clocks (8, "world clocks"), 
		time_zones (9, "time zone"),  
		window_seat (10, "panorama"),
		flight_info (11, "flight info"),
		makkah (12, "makkah"),
		test_scene (13, "test scene"),
		global_zoom(14, "global zoom"),
		diagnostics(15, "diagnostics"),
		flight_data(16, "flight data"),
		discovery_info(17, "discovery info");
		
		private final int _index;
		private final String _key;
		
		private AM_VIEWS(int val, String key) {
			_index = val;
			_key = key;
		}
		public int getValue() { return _index; }
		public String getKey() { return _key; }

		/**
		 * Same fallback rule as the layers version: fromInteger(10) returns window_seat and
		 * fromInteger(18) returns none.
		 */
		public static AM_VIEWS fromInteger(int x) {
			for (AM_VIEWS type : AM_VIEWS.values()) {
				if (type.getValue() == x) {
					return type;
				}
			}                        
			return AM_VIEWS.none;
		}
		/**
		 * fromKey("Panorama") returns window_seat because the comparison uses the key and ignores
		 * case. fromKey("window seat") finds nothing and returns none.
		 */
		public static AM_VIEWS fromKey(String key) {
			for (AM_VIEWS type : AM_VIEWS.values()) {
				if (type.getKey().compareToIgnoreCase(key) == 0) {
					return type;
				}
			}                        
			return AM_VIEWS.none;
		}
		
		// maps a scene to its views menu entry
		public static AM_VIEWS fromScene(Scenes scene) {
			// A scene with no case here maps to none. auto_play and test_scene are never returned
			// by this mapping, and a null scene makes the switch throw NullPointerException before
			// any case is tried.
			switch (scene) {				
				case MidFlight:  			return landscape;
				case CommandCenter: 		return command_center;
				case FlightPreview:		return flight_preview;
				case GlobalZoom:  		return global_zoom;
				case TotalRoute:  			return total_route;
				case Overhead:  			return overhead;
				case RLI:  					return compass;
				case TimeZoneGlobe: 		return time_zones;
				case WorldClocks:  			return world_clocks;
				case InfoPage:     			return flight_info;
				case Makkah:        		return makkah ;
				case Panorama:     			return window_seat ;
				case Diagnostics:  			return diagnostics;
				case FlightData:   			return flight_data;
				case DiscoveryInfo: 		return discovery_info;
			}
			return none;
		}
	}
	
	/**
	 * Builds the default active layer mask from custom.xml.
	 * HUD and terrain layers are left out when skipTerrain is set.
	 */
	public static int getDefaultActiveLayers(boolean skipTerrain) {
		
		// Starts at 0 and is returned unchanged by the early exits, so a missing or unparsable
		// file yields an empty mask, the same result the catch block gives.
		int nLayers = 0;
		
		Document document = null;
		try {
			// The file path is resolved through the native side. Only its existence is checked,
			// and a missing file logs an error and returns 0 instead of throwing.
			String basePath = NativeInterface.getResource("asxig/config/custom.xml", false);
			File f = new File(basePath);
			if (!f.exists())
			{
				Log.e(TAG, "getDefaultActiveLayers - Could not find " + "custom.xml - failed to build menu");
				return nLayers;
			}
			
			// The whole file is read into a string and then parsed from a StringReader, so the DOM
			// is built from characters that are already decoded.
			FileInputStream fis = new FileInputStream(f);			
			String contents = StringUtilities.convertStreamToString(fis);				
			fis.close();		
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(contents));
	        is.setEncoding("UTF-8");
			document = domBuilder.parse(is);	
			
			if (document == null) {
				Log.e(TAG, "getDefaultActiveLayers - Could not create " + "custom.xml document");
				return nLayers;
			}
			
			// default should be this if it wasn't previously set
			String sVer = SystemUtilities.queryXmlDocument(document,"//asxi/cfgver");
			// An empty or 3.3 cfgver returns a fixed mask of trackline, capital names, city names
			// and north indicator without consulting the menu configuration. skipTerrain has no
			// effect on this path because neither HUD nor terrain is in that mask. A null query
			// result would throw on equals and end in the catch with 0.
			if (sVer.equals("") || sVer.equals("3.3")) {
				Log.d(TAG, "getDefaultActiveLayers - Using 3.3 defaults");
					nLayers = Layers.Trackline.getValue() |
							  Layers.PN_Capitals.getValue() | 
							  Layers.PN_Cities.getValue() |
							  Layers.NorthIndicator.getValue();
					return nLayers;
			}
				
			Log.d(TAG, "STARTUP ConstantsManager.getDefaultActiveLayers() queryFeatures start");

			// From here the parsed document is not used again: the mask comes from the custom menu
			// held by MainInitializer. That configuration must be loaded before this call, or the
			// resulting exception makes the method return 0.
			CustomMenu	menuConfig = MainInitializer.getCustomConfig().getCustomMenu();			
			// Every layer follows the same pattern: look up its entry by the AM_LAYERS key and OR
			// in the matching Layers flag when isActive is true. For example, with only trackline
			// and borders active, the result is Layers.Trackline.getValue() |
			// Layers.Borders.getValue(). A null entry would throw and reset the whole result to 0.
			CustomMenuItemEntry entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.distance_to_poi.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.DistanceToPOI.getValue();
			}
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.trackline.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.Trackline.getValue();
			}
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.compass.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.AircraftCompass.getValue();
			}
			// With skipTerrain true the HUD overlay is left out even when its entry is active; the
			// terrain check below follows the same rule.
			if (!skipTerrain) {
				entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.hud_overlay.getKey());
				if (entry.isActive()) {
					nLayers |= Layers.HUDOverlay.getValue();
				}
			}
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.night.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.Night.getValue();
			}				
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.miqat.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.Miqat.getValue();
			}					
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.borders.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.Borders.getValue();
			}			
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.north_indicator.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.NorthIndicator.getValue();
			}
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.fodors.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.Fodors.getValue();
			}		
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_cities.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.PN_Cities.getValue();
			}
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_capitals.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.PN_Capitals.getValue();
			}				
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_land_features.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.PN_LandFeatures.getValue();
			}				
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_water_features.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.PN_WaterFeatures.getValue();
			}						
			entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_airports.getKey());
			if (entry.isActive()) {
				nLayers |= Layers.PN_Airports.getValue();
			}						
			// Second half of the skipTerrain rule: terrain is dropped regardless of its entry.
			if (!skipTerrain) {
				entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.terrain.getKey());
				if (entry.isActive()) {
					nLayers |= Layers.Terrain.getValue();
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "getDefaultActiveLayers - Exception:" + e.getMessage());
			// Any failure, such as a parse error or a lookup on a null entry, discards the bits
			// collected so far and returns 0.
			return 0;
		}
		Log.d(TAG, "STARTUP ConstantsManager.getDefaultActiveLayers() BOT");
		return nLayers;
	}
	
	/**
	 * Setup views and layers lists and disable unavailable entries
	 */
	public static boolean setupMenuStrings(boolean bRefreshMenu, boolean bRestricted) {
		// bRefreshMenu true rebuilds both ItemState arrays; false only reloads the labels and
		// keeps the states from the previous refresh or the initial values. bRestricted selects
		// branches that force landscape, window seat, HUD overlay and terrain to Disabled. The
		// method returns true once every label is written and false if anything throws, leaving
		// whatever was written before the failure.
		try {
			if (bRefreshMenu) {			
						
				CustomMenu	menuConfig = MainInitializer.getCustomConfig().getCustomMenu();				
				
				// Queried once and reused by the command center, world clocks, time zones, window
				// seat and Makkah checks.
				boolean bIsSIU = HardwareCapabilities.isSIU();

				// Restricted branch: same per-view lookups as the unrestricted one, except that
				// landscape and window seat are set to Disabled without reading their entries.
				if (bRestricted) {
					// Slot 0 is the none entry and is set to Disabled in both branches.
					VIEWS_ENABLED[0] = ItemState.Disabled;
									
					CustomMenuItemEntry entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.auto_play.getKey());	
					VIEWS_ENABLED[1] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_preview.getKey());
					VIEWS_ENABLED[2] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.total_route.getKey());	
					VIEWS_ENABLED[3] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					// landscape is not available when restricted
					VIEWS_ENABLED[4] = ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.overhead.getKey());	
					VIEWS_ENABLED[5] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.compass.getKey());	
					VIEWS_ENABLED[6] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					// Command center is ruled out before its entry is read in three cases:
					// configuration version below 2 with the lite setting, a phone, or SIU
					// hardware. In that case even a Command Center start scene does not enable it.
					if ((MainInitializer.getCfgVer() < 2 && MainApp.getInitCfg().isCommandCenterLite()) || 
										HardwareCapabilities.isPhone (MainApp.getAppContext())  || bIsSIU) {
						VIEWS_ENABLED[7] = ItemState.Disabled;
					}
					else {
						entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.command_center.getKey());
						// Nested ternary: a disabled entry gives Disabled, and an enabled entry
						// gives Enabled when m_bCommandCenterReady is true and Grayed otherwise.
						VIEWS_ENABLED[7] = entry.isEnabled() ? m_bCommandCenterReady ? ItemState.Enabled : ItemState.Grayed : ItemState.Disabled;
						// bRestricted is already true inside this branch, so the entry drops to
						// Disabled here every time and only the start-scene check below can change
						// it.
						if (bRestricted || HardwareCapabilities.isOMAP())	{			
							VIEWS_ENABLED[7] = ItemState.Disabled;
						}
						// starting with command center makes it available automatically
						if (MainApp.getInitCfg().getStartScene() != null && MainApp.getInitCfg().getStartScene().equals("Command Center")) {
							VIEWS_ENABLED[7] = ItemState.Enabled;
						}
					}				
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.world_clocks.getKey());
					// SIU hardware disables world clocks even when the entry is enabled; time
					// zones and Makkah follow the same rule.
					VIEWS_ENABLED[8] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.time_zones.getKey());
					VIEWS_ENABLED[9] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					
					// window seat is not available when restricted
					VIEWS_ENABLED[10] = ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_info.getKey());
					VIEWS_ENABLED[11] = entry.isEnabled()  ? ItemState.Enabled : ItemState.Disabled;
					
					// Makkah needs configuration version 2 or higher; below that its entry is not
					// read at all.
					if (MainInitializer.getCfgVer() < 2) {
						VIEWS_ENABLED[12] = ItemState.Disabled;
					}
					else {
						entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.makkah.getKey());
						VIEWS_ENABLED[12] = entry.isEnabled() && !bIsSIU  ? ItemState.Enabled : ItemState.Disabled;
					}
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.test_scene.getKey());
					VIEWS_ENABLED[13] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.global_zoom.getKey());
					VIEWS_ENABLED[14] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.diagnostics.getKey());
					VIEWS_ENABLED[15] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_data.getKey());
					VIEWS_ENABLED[16] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;				
				}
				else {				
					// Unrestricted branch: views 1 to 16 are each read from their Perspectives
					// entry, with the hardware and version rules applied to command center, world
					// clocks, time zones, window seat and Makkah.
					VIEWS_ENABLED[0] = ItemState.Disabled;			
					
					CustomMenuItemEntry entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.auto_play.getKey());	
					VIEWS_ENABLED[1] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_preview.getKey());
					VIEWS_ENABLED[2] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.total_route.getKey());	
					VIEWS_ENABLED[3] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.landscape.getKey());
					VIEWS_ENABLED[4] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.overhead.getKey());	
					VIEWS_ENABLED[5] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.compass.getKey());	
					VIEWS_ENABLED[6] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					if ((MainInitializer.getCfgVer() < 2 && MainApp.getInitCfg().isCommandCenterLite()) || 
										HardwareCapabilities.isPhone (MainApp.getAppContext()) || bIsSIU) {
						VIEWS_ENABLED[7] = ItemState.Disabled;
					}
					else {
						entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.command_center.getKey());
						// Example: cfgver 3, not a phone, not SIU, not OMAP, entry enabled and
						// m_bCommandCenterReady false gives Grayed. After the flag is set, the
						// next refresh gives Enabled.
						VIEWS_ENABLED[7] = entry.isEnabled() ? m_bCommandCenterReady ? ItemState.Enabled : ItemState.Grayed : ItemState.Disabled;
						// bRestricted is false in this branch, so only OMAP hardware disables the
						// entry at this step.
						if (bRestricted || HardwareCapabilities.isOMAP())	{			
							VIEWS_ENABLED[7] = ItemState.Disabled;
						}
						
						// starting with command center makes it available automatically
						if (MainApp.getInitCfg().getStartScene() != null && MainApp.getInitCfg().getStartScene().equals("Command Center")) {
							VIEWS_ENABLED[7] = ItemState.Enabled;
						}
					}				
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.world_clocks.getKey());
					VIEWS_ENABLED[8] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.time_zones.getKey());
					VIEWS_ENABLED[9] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.window_seat.getKey());
					// Window seat is offered only in this unrestricted branch and only when the
					// hardware is not SIU.
					VIEWS_ENABLED[10] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_info.getKey());
					VIEWS_ENABLED[11] = entry.isEnabled()  ? ItemState.Enabled : ItemState.Disabled;				
					
					if (MainInitializer.getCfgVer() < 2) {
						VIEWS_ENABLED[12] = ItemState.Disabled;
					}
					else {
						entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.makkah.getKey());
						VIEWS_ENABLED[12] = entry.isEnabled() && !bIsSIU ? ItemState.Enabled : ItemState.Disabled;
					}
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.test_scene.getKey());
					VIEWS_ENABLED[13] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.global_zoom.getKey());
					VIEWS_ENABLED[14] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;		

					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.diagnostics.getKey());
					VIEWS_ENABLED[15] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Perspectives, AM_VIEWS.flight_data.getKey());
					VIEWS_ENABLED[16] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
				}
			}
			// Labels are rebuilt on every call whatever bRefreshMenu is, so a call with
			// bRefreshMenu false still picks up new spellings from NativeInterface.
			VIEWS_MENU[0] = "none";
			// Each label uses the native spelling for its InfoID and falls back to that InfoID's
			// getName() when the spelling is null or empty. For example, an empty spelling for
			// ASMV_AutoPlay stores ASMV_AutoPlay.getName() in slot 1.
			String str = NativeInterface.getInfoSpelling(InfoID.ASMV_AutoPlay.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_AutoPlay.getName() : str;
			VIEWS_MENU[1] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_FlightPreview.getId());		
			str =  (str == null || str.length() == 0) ? InfoID.ASMV_FlightPreview.getName() : str;
			VIEWS_MENU[2] = str;			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_TotalRoute.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_TotalRoute.getName() : str;
			VIEWS_MENU[3] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_Landscape.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_Landscape.getName() : str;
			VIEWS_MENU[4] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_Overhead.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_Overhead.getName() : str;
			VIEWS_MENU[5] = str;	
			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_Compass.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_Compass.getName() : str;
			VIEWS_MENU[6] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_CommandCenter.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_CommandCenter.getName() : str;
			VIEWS_MENU[7] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_Workclocks.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_Workclocks.getName() : str;
			VIEWS_MENU[8] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_TimeZones.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_TimeZones.getName() : str;
			VIEWS_MENU[9] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_WindowSeat.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_WindowSeat.getName() : str;
			VIEWS_MENU[10] = str;		
			
			// Slots 11 and 12 use the FlightInformation and Mecca ids rather than ASMV ones, with
			// the same fallback.
			str = NativeInterface.getInfoSpelling(InfoID.FlightInformation.getId());		
			str = (str == null || str.length() == 0) ? InfoID.FlightInformation.getName() : str;
			VIEWS_MENU[11] = str;		
				
			str = NativeInterface.getInfoSpelling(InfoID.Mecca.getId());		
			str = (str == null || str.length() == 0) ? InfoID.Mecca.getName() : str;
			VIEWS_MENU[12] = str;		
			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_TestScene.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_TestScene.getName() : str;
			VIEWS_MENU[13] = str;			
			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_GlobalZoom.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_GlobalZoom.getName() : str;
			VIEWS_MENU[14] = str;	
			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_Diagnostics.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_Diagnostics.getName() : str;
			VIEWS_MENU[15] = str;	
			
			str = NativeInterface.getInfoSpelling(InfoID.ASMV_FlightData.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASMV_FlightData.getName() : str;
			VIEWS_MENU[16] = str;		
			
			// Slot 17 is a fixed literal with no native lookup or fallback.
			VIEWS_MENU[17] = "Discovery Info";
				
			// Layer states are rebuilt only after the view labels. If a view label step throws,
			// the layer states keep the values from the previous refresh.
			if (bRefreshMenu) {		
				// rebuild layer menu	
				CustomMenu	menuConfig = MainInitializer.getCustomConfig().getCustomMenu();				
				
				// Restricted layers: HUD overlay and terrain are set to Disabled, the same two
				// layers getDefaultActiveLayers drops for skipTerrain. Every other layer follows
				// isEnabled of its entry, with no hardware checks.
				if (bRestricted) {		
					LAYERS_ENABLED[0] = ItemState.Disabled;
								
					CustomMenuItemEntry entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.distance_to_poi.getKey());
					LAYERS_ENABLED[1] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.trackline.getKey());
					LAYERS_ENABLED[2] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.compass.getKey());
					LAYERS_ENABLED[3] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					// HUD overlay is not available when restricted
					LAYERS_ENABLED[4] = ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.night.getKey());
					LAYERS_ENABLED[5] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;				
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.miqat.getKey());
					LAYERS_ENABLED[6] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;				
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.borders.getKey());
					LAYERS_ENABLED[7] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;				

					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.north_indicator.getKey());
					LAYERS_ENABLED[8] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;			
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.fodors.getKey());
					LAYERS_ENABLED[9] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;				

					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_cities.getKey());
					LAYERS_ENABLED[10] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_capitals.getKey());
					LAYERS_ENABLED[11] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_land_features.getKey());
					LAYERS_ENABLED[12] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_water_features.getKey());
					LAYERS_ENABLED[13] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_airports.getKey());
					LAYERS_ENABLED[14] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					// terrain is not available when restricted
					LAYERS_ENABLED[15] = ItemState.Disabled;
				}
				else {				
					// Unrestricted layers: each of the 15 non-none slots follows its entry's
					// isEnabled, and slot 0 stays Disabled.
					LAYERS_ENABLED[0] = ItemState.Disabled;			
					
					CustomMenuItemEntry entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.distance_to_poi.getKey());
					LAYERS_ENABLED[1] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.trackline.getKey());
					LAYERS_ENABLED[2] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.compass.getKey());
					LAYERS_ENABLED[3] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.hud_overlay.getKey());
					LAYERS_ENABLED[4] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.night.getKey());
					LAYERS_ENABLED[5] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;	
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.miqat.getKey());
					LAYERS_ENABLED[6] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;	
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.borders.getKey());
					LAYERS_ENABLED[7] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;	
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.north_indicator.getKey());
					LAYERS_ENABLED[8] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;		
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.fodors.getKey());
					LAYERS_ENABLED[9] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_cities.getKey());
					LAYERS_ENABLED[10] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_capitals.getKey());
					LAYERS_ENABLED[11] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_land_features.getKey());
					LAYERS_ENABLED[12] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;					

					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_water_features.getKey());
					LAYERS_ENABLED[13] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.pn_airports.getKey());
					LAYERS_ENABLED[14] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
					
					entry = menuConfig.getMenuItem(CategoryType.Layers, AM_LAYERS.terrain.getKey());
					LAYERS_ENABLED[15] = entry.isEnabled() ? ItemState.Enabled : ItemState.Disabled;
				}
			}
			// Layer labels use the same spelling-or-name fallback as the view labels, slot for
			// slot with AM_LAYERS.
			LAYERS_MENU[0] = "none";
			str = NativeInterface.getInfoSpelling(InfoID.ASML_DistanceToPOI.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_DistanceToPOI.getName() : str;
			LAYERS_MENU[1] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Trackline.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Trackline.getName() : str;
			LAYERS_MENU[2] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Compass.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Compass.getName() : str;	
			LAYERS_MENU[3] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_HUD.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_HUD.getName() : str;
			LAYERS_MENU[4] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Night.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Night.getName() : str;
			LAYERS_MENU[5] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Miqat.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Miqat.getName() : str;
			LAYERS_MENU[6] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Borders.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Borders.getName() : str;
			LAYERS_MENU[7] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_NorthIndicator.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_NorthIndicator.getName() : str;
			LAYERS_MENU[8] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Fodors.getId());
			str = (str == null || str.length() == 0) ? InfoID.ASML_Fodors.getName() : str;
			LAYERS_MENU[9] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Cities.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_PN_Cities.getName() : str;
			LAYERS_MENU[10] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Capitals.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_PN_Capitals.getName() : str;
			LAYERS_MENU[11] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_PN_LandFeatures.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_PN_LandFeatures.getName() : str;
			LAYERS_MENU[12] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_PN_WaterFeatures.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_PN_WaterFeatures.getName() : str;
			LAYERS_MENU[13] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_PN_Airports.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_PN_Airports.getName() : str;
			LAYERS_MENU[14] = str;	
			str = NativeInterface.getInfoSpelling(InfoID.ASML_Terrain.getId());		
			str = (str == null || str.length() == 0) ? InfoID.ASML_Terrain.getName() : str;
			LAYERS_MENU[15] = str;	
			// Reached only after every label slot has been written.
			return true;
		}
		catch (Exception e) {
			// Only the exception message is logged before returning false, so the caller cannot
			// tell which step failed, and the arrays may hold a mix of new and old values.
			Log.e(TAG, e.getMessage());
		}
		return false;
	}
	
    /**
     * Icon file names indexed by AM_VIEWS.getValue(), with slot 0 empty for none. Several views
     * reuse another view's icon: test scene and global zoom use the time zones icon, diagnostics
     * uses the autoplay icon, and flight data and discovery info use the landscape icon. Unlike
     * the other arrays it is final and is not rewritten by setupMenuStrings.
     */
    public static final String[] VIEWS_MENU_ICONS = new String[] { 
			"",
			"btn_views_autoplay.png",
			"btn_views_flight_preview.png",
			"btn_views_total_route.png",
			"btn_views_landscape.png",
			"btn_views_overhead.png",
			"btn_views_compass.png",
			"btn_views_command_center.png",
			"btn_views_world_clocks.png",
			"btn_views_time_zones.png",
			"btn_views_window_seat.png",
			"btn_views_flightinfo.png",
			"btn_views_makkah.png",
			"btn_views_time_zones.png",
			"btn_views_time_zones.png",
			"btn_views_autoplay.png",
			"btn_views_landscape.png",
			"btn_views_landscape.png",
	};	
}
