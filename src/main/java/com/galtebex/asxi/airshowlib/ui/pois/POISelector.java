/*
 * Static, single-instance controller that builds and shows a POI picker view over a parent layout.
 * selectPOI checks the parameters for the requested type and reads the current departure and
 * destination from flight data. It then collects a list of geo-ref ids and builds a
 * POISelectionByRegionView, keeping it and the parent in static fields. postInit must run
 * afterwards to attach that view, replay its animation when enabled and report the display to
 * MainApp, or else it dismisses. dismiss slides the view out, unregisters it from TabNavManager
 * and drops it, and isActive reports whether a view is still held.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;

public class POISelector
{
	public static enum POISelectType
	{
		WorldClocks, RLI, Timezone, Search, Makkah;
	};

	private static String TAG = "POISelector";

	/**
	 * Set only through enableAnimations; when true, postInit replays the view's existing animation
	 * after adding it to the parent.
	 */
	private static boolean bIsAnimating;
	private static POISelectionByRegionView vwSelector;
	private static ViewGroup vwParent;
	private static POISelectType ePoiType = POISelectType.WorldClocks;
	/**
	 * Holds the caller's array reference as passed, so later changes to that array show through
	 * getPoiParams.
	 */
	private static int[] nPoiParams = null;

	/**
	 * Remembers the type of the previous request to decide boConstructLingo; it starts null, so
	 * the first accepted request always gets true.
	 */
	private static POISelectType lastPOISelectType ;

	public static void postInit()
	{
		try
		{
			Log.v(TAG, "POISelector.postInit() ( null != vwSelector ) = " + Boolean.toString(null != vwSelector));
			Log.v(TAG, "POISelector.postInit() ( null != vwParent ) = " + Boolean.toString(null != vwParent));
			Log.v(TAG, "POISelector.postInit() ( vwSelector.IsValid() ) = " + Boolean.toString(null != vwSelector && vwSelector.IsValid()));

			// The view is attached only when the parent and view both exist and the view reports
			// itself valid; any other case dismisses and reports the selector as not displayed.
			if( 1 == ((null != vwParent && null != vwSelector && vwSelector.IsValid()) ? 1 : 0) )
			{
				vwParent.addView(vwSelector);

				if( bIsAnimating )
				{
					Animation anim = vwSelector.getAnimation();
					if( null != anim )
					{
						// reset before start so the animation replays from its beginning rather
						// than resuming where it stopped.
						anim.reset();
						anim.start();
					}
				}

				MainApp.getMainApp().notifyPOISelectorDisplayed(true);
				// Raised after addView so it draws above siblings that were already in the parent.
				vwSelector.bringToFront();
				Log.d(TAG, "POISelector.postInit()notifyPOISelectorDisplayed(true), BringToFront");
			}
			else
			{
				dismiss();
				MainApp.getMainApp().notifyPOISelectorDisplayed(false);
			}
		}
		catch( Exception e )
		{
			// Clearing both references makes isActive false, so a later selectPOI can build a new
			// view.
			vwSelector = null;
			vwParent = null;
		}
	}

	private static AirshowMenu m_AirshowMenu = null;

	public static boolean selectPOI( ViewGroup vwParent, POISelectClientInterface cif, POISelector.POISelectType eType, int[] nParams )
	{
		boolean result = false;
		boolean boConstructLingo = true;
		Log.d(TAG, "POISelector begin");
		// While a view is held the call does nothing and returns false.
		if( !isActive() )
		{
			if( null != vwParent && null != cif )
			{
				ePoiType = eType;
				nPoiParams = nParams;
				// True when the type changes or when Timezone repeats; for example WorldClocks
				// then WorldClocks gives false, Timezone then Timezone gives true.
				if( ePoiType != lastPOISelectType ||
						(ePoiType == POISelectType.Timezone && lastPOISelectType == POISelectType.Timezone))
					boConstructLingo = true;
				else
					boConstructLingo = false;
				lastPOISelectType = ePoiType;
			}
			else
			{
				return false;
			}

			int nCurrentGeoRef = -5;// for Search type always show current locations

			try
			{
				POISelector.vwParent = vwParent;
				ArrayList<Integer> poiList = new ArrayList<Integer>();

				// A fresh FlightData is updated here so the departure and destination used below
				// are current.
				FlightData flight = new FlightData();
				flight.update();
				AirportInfo depInfo= flight.getDepartureInfo();
				AirportInfo destInfo = flight.getDestinationInfo();

				switch (ePoiType)
				{
					case WorldClocks:
					{
						if( null == nParams || 0 == nParams.length )
						{
							return false;
						}
						else
						{
							// The first parameter is the clock's current geo-ref; the boxing and
							// cast return the same int.
							nCurrentGeoRef = (int)Integer.valueOf(nParams[0]);
							// Each city's own id is always appended. A positive id that equals a
							// valid departure or destination also adds -1 or -2 before it, and -1
							// or -2 adds the real airport id. For example, city 1234 with
							// departure 1234 appends -1 then 1234, so ids can repeat.
							for( POICityItem wcCity : POIItemsManager.wcCities() )
							{
								if (0 < wcCity.getGeoRefId())
								{
									// check to see if this wc city is in the current itinerary
									if ( depInfo.isValid() &&
											(wcCity.getGeoRefId() == depInfo.getGeoRefId()))
									{
										// We found an city in the departure auto-import region, include it
										poiList.add(Integer.valueOf(-1));
									}
									if ( destInfo.isValid() &&
											(wcCity.getGeoRefId() == destInfo.getGeoRefId()))
									{
										// We found an city in the destination auto-import region, include it
										poiList.add(Integer.valueOf(-2));
									}
								}
								else if(wcCity.getGeoRefId() == -1)//wc departure
								{
									poiList.add(Integer.valueOf(depInfo.getGeoRefId()));
								}
								else if (wcCity.getGeoRefId() == -2)//wc destination
								{
									poiList.add(Integer.valueOf(destInfo.getGeoRefId()));
								}
								// add current GeoRefId
								poiList.add(Integer.valueOf(wcCity.getGeoRefId()));
							}
						}
					}
					break;

					case RLI:
					{
						// Only slot 1 or 2 is accepted; any other first parameter fails the
						// request.
						if( null != nParams && (0 != nParams.length) && (1 == nParams[0] || 2 == nParams[0]) )
						{
							int rliposition1 = StateEngine.getRLICity(nParams[0]);
							nCurrentGeoRef = rliposition1;
							poiList.add(rliposition1);
							// Same pairing as the world clocks: a positive id matching an airport
							// adds its -1/-2 alias, while -1/-2 adds the real airport id if that
							// airport is valid.
							if (0 < rliposition1)
							{
								if ( depInfo.isValid()
										&&(rliposition1 == depInfo.getGeoRefId()))
								{
									poiList.add(Integer.valueOf(-1));
								}
								if ( destInfo.isValid()
										&& (rliposition1 == destInfo.getGeoRefId()))
								{
									poiList.add(Integer.valueOf(-2));
								}

							}
							else
							{
								if ( depInfo.isValid()
										&&(rliposition1 == -1))
								{
									poiList.add(Integer.valueOf(depInfo.getGeoRefId()));
								}
								if ( destInfo.isValid()
										&& (rliposition1 == -2))
								{
									poiList.add(Integer.valueOf(destInfo.getGeoRefId()));
								}

							}
							// Reads the other slot, 1 giving 2 and 2 giving 1; a value of -3
							// leaves it out of the list.
							int position2 = StateEngine.getRLICity((1==nParams[0]? 2 : 1));
							if (-3 != position2)
							{
								// add all alternate cities to the list of locations.
								poiList.add(position2);
								if (0 < position2)
								{
									if ( depInfo.isValid()
											&&(position2 == depInfo.getGeoRefId()))
									{
										poiList.add(Integer.valueOf(-1));
									}
									if ( destInfo.isValid()
											&&(position2 == destInfo.getGeoRefId()))
									{
										poiList.add(Integer.valueOf(-2));
									}
								}
								else
								{
									if ( depInfo.isValid()
											&&(position2 == -1))
									{
										poiList.add(Integer.valueOf(depInfo.getGeoRefId()));
									}
									if ( destInfo.isValid()
											&&(position2 == -2))
									{
										poiList.add(Integer.valueOf(destInfo.getGeoRefId()));
									}
								}
							}
						}
						else
						{
							return false;
						}
					}
					break;

					case Timezone:
					{
						if( null == nParams || 0  == nParams.length )
						{
							return false;
						}
						else
						{
							nCurrentGeoRef = (int)Integer.valueOf(nParams[0]);
							// Every parameter, including the first, is added in order.
							for( int iTzOrigin : nParams )
							{
								poiList.add(Integer.valueOf(iTzOrigin));
							}
						}
					}
					break;

					case Makkah:
					{
						if( null == nParams || 0  == nParams.length )
						{
							return false;
						}
						else
						{
							// The Makkah list is built only when the first parameter is 7; any
							// other value fails the request.
							if ( 7 == nParams[0] )
							{
								int iMakkahGeoref =	StateEngine.getMakkahCity();
								nCurrentGeoRef = iMakkahGeoref;
								poiList.add(iMakkahGeoref);
								String iMakkahGeorefICAO = NativeInterface.georefGetICAO(iMakkahGeoref);
								// Besides an equal geo-ref, an airport matches when the first four
								// characters of its ICAO equal this code ignoring case; ICAO
								// strings shorter than four characters are skipped.
								if (0 < iMakkahGeoref)
								{
									if ( depInfo.isValid()
											&&((iMakkahGeoref == depInfo.getGeoRefId())
											||((depInfo.getICAO().length()>=4)&&iMakkahGeorefICAO.compareToIgnoreCase(depInfo.getICAO().substring(0,4)) == 0)))
									{
										poiList.add(Integer.valueOf(-1));
									}
									if ( destInfo.isValid()
											&& ((iMakkahGeoref == destInfo.getGeoRefId())
											||((destInfo.getICAO().length()>=4)&&iMakkahGeorefICAO.compareToIgnoreCase(destInfo.getICAO().substring(0,4)) == 0)))
									{
										poiList.add(Integer.valueOf(-2));
									}
								}
								else
								{
									if ( depInfo.isValid()
											&&(iMakkahGeoref == -1))
									{
										poiList.add(Integer.valueOf(depInfo.getGeoRefId()));
									}
									if ( destInfo.isValid()
											&&(iMakkahGeoref == -2))
									{
										poiList.add(Integer.valueOf(destInfo.getGeoRefId()));
									}
								}
							}
							else
							{
								return false;
							}
						}
					}
					break;

					case Search:
					{
						// The list stays empty and nCurrentGeoRef keeps -5.
						Log.d(TAG, "POISelector:selectPOI(Search)");
						// the current location (-5) is passed to the POISelectionByRegionView constructor and displayed on top
					}
					break;

					default:
					{
						return false;//no POI type...return failure
					}
				}

				poiList.trimToSize();
				// The view gets the list, the type, whether to rebuild its language resources, and
				// the current geo-ref to show first.
				vwSelector = new POISelectionByRegionView(POISelector.vwParent.getContext(), cif, ePoiType, poiList , boConstructLingo,nCurrentGeoRef);

				Log.d(TAG, "POISelector.selectPOI() vwSelector constructed");
				result = true;
			}
			catch( Exception e )
			{
				Log.e(TAG, "selectPOI, Exception %s", e.toString());
				result = false;
			}

			// Exceptions land here; clearing both references keeps isActive false after a failed
			// build.
			if( false == result )
			{
				vwSelector = null;
				POISelector.vwParent = null;
			}
		}

		return result;
	}

	public static boolean isActive()
	{
		Log.d(TAG, "POISelector.isActive() = " + Boolean.toString(null != vwSelector));
		return null != vwSelector;
	}

	public static void bringToFront()
	{
		if(null != vwSelector)
		{
			vwSelector.bringToFront();
		}
	}
	public static void dismiss()
	{
		try
		{
			if(null != vwSelector)
			{
				// slideOut runs before removeHandler, and the finally block clears the view and
				// reports it hidden even if either call throws.
				vwSelector.slideOut(true);
				TabNavManager.removeHandler(vwSelector);
			}
		}
		catch( Exception e )
		{
			Log.e(TAG, "dismiss, Exception: %s", e.toString());
		}
		finally
		{
			vwSelector = null;
			MainApp.getMainApp().notifyPOISelectorDisplayed(false);
		}
	}

	public static POISelectType getPoiType()
	{
		return ePoiType;
	}

	public static int[] getPoiParams()
	{
		return nPoiParams;
	}

	public static void enableAnimations( boolean bEnable )
	{
		bIsAnimating = bEnable;
	}

	public static AirshowMenu getAirshowMenu() {
		return m_AirshowMenu;
	}

	public static void setAirshowMenu(AirshowMenu m_AirshowMenu) {
		POISelector.m_AirshowMenu = m_AirshowMenu;
	}
}
