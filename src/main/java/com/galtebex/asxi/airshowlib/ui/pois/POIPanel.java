package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.FodorRecord;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

public abstract class POIPanel extends RelativeLayout implements FlightDataListener, TabNavHandler {

	protected String TAG = null;

	protected TextView tvPOIName;
	protected POIInfoRowView pivPopulation;
	protected POIInfoRowView pivElevation;
	protected POIInfoRowView pivDistance;

	protected int nGeoRefId = -10;
	protected int nDepartDestId = 0;
	protected float fLatitude = 0;
	protected float fLongitude = 0;
	// Default units are used when true.
	protected static boolean bDefaultUnits = true;

	protected boolean bPanelValid = true;
	protected boolean bIsRightToLeft = false;
	protected boolean bAnimationsEnabled = true;

	protected static CssParser cssParser = null;
	protected String sLang = null;

	protected Point initialPOICenter;
	// Pixel size of panel
	protected Rectangle rectPanel = null;

	private int nDistance = 0;

	/**
	 * If GeoRef Id is to aircraft location
	 */
	public static final int GEOREF_AIRCRAFT = -50;

	/**
	 * True when only snapshots should be used by FODORs panel.
	 */
	protected boolean bSnapshotsOnly = false;
	/**
	 * True when FODORs panel is being used
	 */
	protected boolean bIsFodors;

	/**
	 * {@link POIPanel} constructor
	 * 
	 * @param context
	 * @param sTag
	 * @param nGeoRefId
	 * @param nDepartDestId
	 * @param nX
	 * @param nY
	 * @param bSnapshotsOnly
	 *            True when only snapshots should be used by FODORs panel.
	 */
	public POIPanel(Context context, String sTag, int nGeoRefId, int nDepartDestId, int nX, int nY, boolean bSnapshotsOnly) {
		super(context);

		try {
			TAG = sTag;
			this.nGeoRefId = nGeoRefId;
			this.nDepartDestId = nDepartDestId;
			this.sLang = LanguageUtilities.getLanguageTwoLett();
			this.bIsRightToLeft = LanguageUtilities.isRightToLeft();
			this.bSnapshotsOnly = bSnapshotsOnly;
			initialPOICenter = new Point(nX, nY);

			// The CSS is loaded only once the lat/lon lookup has succeeded. getLatLon has already
			// set bPanelValid either way.
			if ( getLatLon() ) {
				getParser();
			}
		} catch (Exception e) {
			Log.e(TAG, "ctor, Exception: %s", e.toString());
			bPanelValid = false;
		}
	}

	/**
	 * Static method to determine if a panel is valid for given Id
	 * 
	 * @param nGeoRefId
	 * @return True when panel valid for GeoRef Id
	 */
	public static boolean validatePanel(int nGeoRefId) {

		// See if aircraft override
		if (GEOREF_AIRCRAFT == nGeoRefId) {

			// Make sure it is OK to create an airplane panel
			FlightData fd = new FlightData();
			// A fresh FlightData snapshot is taken, so the check uses the current aircraft state.
			fd.update();
			return POIPanelAircraft.validateFd(fd);
		}
		return true;
	}

	/**
	 * Static method to create an {@link POIPanel} from an id
	 * 
	 * @param context
	 * @param nX
	 * @param nY
	 * @param nGeoRefId
	 * @param nDepartDestId
	 * @param bUseDefaultUnits
	 * @return {@link POIPanel} instance
	 */
	public static POIPanel createPanel(Context context, int nX, int nY, int nGeoRefId, int nDepartDestId,
			boolean bUseDefaultUnits) {

		POIPanel panel = null;
		// Set default units
		bDefaultUnits = bUseDefaultUnits;

		// See if aircraft override
		if (GEOREF_AIRCRAFT == nGeoRefId) {
			panel = new POIPanelAircraft(context, nX, nY);
		}
		else {
			FodorRecord rec = new FodorRecord(nGeoRefId);
			// Order matters here. A FODOR with images, an overview and WG enabled gets the full
			// panel first. The snapshots-only panel is used only when that test fails.
			if (rec.IsFodor() && rec.HasImages() && FodorRecord.getWgEnable() && rec.HasOverview()) {
				POIPanelFodors pf = new POIPanelFodors(context, nGeoRefId, nDepartDestId, nX, nY, false);
				pf.setFodorRecord(rec);
				panel = pf;
			}
			else if (rec.IsFodor() && rec.HasImages() && FodorRecord.getSnapshotsEnable()) {
				POIPanelFodors pf = new POIPanelFodors(context, nGeoRefId, nDepartDestId, nX, nY, true);
				pf.setFodorRecord(rec);
				panel = pf;
			}
			else {
				panel = new POIPanelDisconnected(context, nGeoRefId, nDepartDestId, nX, nY);
			}
		}

		// The && short-circuits, so initView runs only on a panel whose constructor kept
		// bPanelValid true. A panel that fails either check counts as not created.
		boolean bCreated = panel.bPanelValid && panel.initView(nX, nY, bDefaultUnits);

		// If create of a specific panel fails, create normal panel or close existing
		if (!bCreated && !(GEOREF_AIRCRAFT == nGeoRefId)) {
			panel = new POIPanelDisconnected(context, nGeoRefId, nDepartDestId, nX, nY);
			bCreated = panel.bPanelValid && panel.initView(nX, nY, bDefaultUnits);
		}

		return (bCreated ? panel : null);

	}

	/**
	 * Method to dismiss a panel
	 */
	public void dismiss() {
		// This reverses the listener, UI-element and tab-navigation registrations so that a
		// dismissed panel gets no further callbacks.
		FlightDataNotifier.unregister(this);
		StateEngine.activateUIElement(StateChangeListener.UIElements.POIPanel, false);
		TabNavManager.removeHandler(this);
	}

	/**
	 * @return True when the POI is a FODOR
	 */
	public boolean isFodors() {
		return bIsFodors;
	}

	/**
	 * Method to get the Georef lat/lon
	 * 
	 * @return True when method executed w/o exception
	 */
	protected boolean getLatLon() {
		try {

			float[] pLatLon = NativeInterface.georefGetLatLon(nGeoRefId);
			fLatitude = pLatLon[0];
			fLongitude = pLatLon[1];

		} catch (Exception e) {
			Log.e(TAG, "getLatLon Exception: %s", e.toString());
			bPanelValid = false;
			return false;
		}

		// A successful lookup sets bPanelValid back to true.
		bPanelValid = true;
		return true;
	}

	/**
	 * Method to create a Population/Elevation/Distance POIInfoRowView
	 * 
	 * @param nInfoType
	 * @param rectBounds
	 * @param nPixels
	 * @param fInfoLabelFontRecord
	 * @return {@link POIInfoRowView}
	 */
	protected POIInfoRowView createInfoRow(_InfoType nInfoType, Rectangle rectBounds, int nPixels,
			FontRecordInfo[] fInfoLabelFontRecord) {

		POIInfoRowView rowView = null;

		String[] sInfoLine = getInfoItems(nInfoType);
		if (sInfoLine != null) {
			rowView = new POIInfoRowView(getContext(), rectBounds, nPixels, sInfoLine, fInfoLabelFontRecord);
		}

		// Each call overwrites bPanelValid, so the flag reflects only the most recently created
		// row.
		bPanelValid = (rowView != null);

		return rowView;
	}

	@Override
	public void onFlightDataNotify(FDNotifyTypes fdnt, FlightData fd) {

		// Only update when NOT paused
		try {
			// Notifications are handled one at a time per panel, so nDistance and the row are
			// never updated by two threads at once.
			synchronized (this) {
				if (!MainApp.getPaused()) {

					// Ignore when there is no flight data
					if (null == fd)
					return;

					// When the flight data is invalid the distance row is hidden, and it stays
					// hidden until a valid update arrives.
					if (!fd.isValid()) {
					pivDistance.setVisibility( GONE );
					return;
					}
				pivDistance.setVisibility( VISIBLE );

				// A nonzero nDepartDestId replaces nGeoRefId as the distance target. The result is
				// a ";"-separated string whose fields follow the _FieldType order.
				String[] sBearingDistance = NativeInterface.georefGetDistanceTo(
						(nDepartDestId == 0 ? nGeoRefId : nDepartDestId), bDefaultUnits).split(";");

					if (!"".equals(sBearingDistance[_FieldType.ftValue.ordinal()])) {
						int nDist = Integer.parseInt(sBearingDistance[_FieldType.ftValue.ordinal()]);
						// The row is reformatted only when the integer distance changes from the
						// last value shown.
						if (nDist != nDistance) {
							nDistance = nDist;
							pivDistance.setValue(StringUtilities
									.formatNumber(sBearingDistance[_FieldType.ftValue.ordinal()]));
						}
					}
				} // end not paused
			} // end synch
		} catch (Exception e) {
			Log.e(TAG, "notifyFlightData, Exception: %s", e.toString());
		}
	}

	/**
	 * Method to get the info items for a info row
	 * 
	 * @param nInfoType
	 * @return String array of the item parts
	 */
	protected String[] getInfoItems(_InfoType nInfoType) {

		String sInfo = null;
		String[] sInfoLine = null;
		int nDepartId = (nDepartDestId == 0 ? nGeoRefId : nDepartDestId);
		switch (nInfoType) {
		case itPOP:
			sInfo = NativeInterface.georefGetPopulation(nGeoRefId);
			break;
		case itELEV:
			sInfo = NativeInterface.georefGetElevation(nGeoRefId, bDefaultUnits);
			break;
		case itDIST:
			sInfo = NativeInterface.georefGetDistanceTo(nDepartId, bDefaultUnits);
			break;
		}

		if (null != sInfo) {

			sInfoLine = sInfo.split(";");
			// Format value only
			if ((1 < sInfoLine.length) && !("".equals(sInfoLine[_FieldType.ftValue.ordinal()]))) {
				sInfoLine[_FieldType.ftValue.ordinal()] = StringUtilities
						.formatNumber(sInfoLine[_FieldType.ftValue.ordinal()]);
			}
		}

		return sInfoLine;
	}

	/**
	 * Helper method to get parser for panel
	 * 
	 * @return True when parser loaded
	 */
	protected boolean getParser() {
		String sResLookup = MainApp.getResolutionString();

		// The language-specific stylesheet is tried first, and the generic one is used when it is
		// not found.
		String sCSSPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/poi_panels_%s.css", sResLookup, sLang), true);
		if( sCSSPath == null ) {
			sCSSPath = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/style/poi_panels.css", sResLookup), true);
		}
		// cssParser is static, so each panel that loads it replaces the parser for all panels.
		cssParser = Utilities.parseCSSFile(getContext(), sCSSPath, sLang, true);

		if (null == cssParser) {
			Log.e(TAG, "Failed to load parser with %s", sCSSPath);
			bPanelValid = false;
			return false;
		}

		// Subclass CSS is read only after the shared parser has loaded.
		return getCSS();
	}

	/**
	 * 
	 * Helper method to get panel's CSS
	 * 
	 * @return True when fetched w/o error
	 */
	protected abstract boolean getCSS();

	/**
	 * Method to initialize panel
	 * 
	 * @param nX
	 * @param nY
	 * @param bIsDefaultUnits
	 * @return True when panel was init'd w/o error
	 */
	protected abstract boolean initView(int nX, int nY, boolean bIsDefaultUnits);
	
	/**
	 * Method to finish initializing the view
	 */
	public void postInitView() {
		
	}
	
	/**
	 * Method to start the StreetMaps server monitor
	 */
	public void startStreetMapsServerMonitor() {
		
	}

	/**
	 * Method to stop the StreetMaps server monitor
	 */
	public void stopStreetMapsServerMonitor() {
		
	}

	// helper class for text sizes
	protected class fontInfo {
		public FontRecordInfo fontUnit = null;
		public FontRecordInfo fontValue = null;
		public FontRecordInfo fontLabel = null;

		public fontInfo() {
		}
	}

	/**
	 * Helper enum for the POIPanel data info items.
	 */
	public enum _FieldType {
		/**
		 * The ordinals are used as indexes into the ";"-split native strings, so the order of
		 * these constants must match those fields.
		 */
		ftLabel, 
		ftValue, 
		ftUnit
	};

	/**
	 * Helpter enum for the info row.
	 */
	protected enum _InfoType {
		itPOP, 
		itELEV, 
		itDIST
	};

}
