/*
 * Callback through which a selection list reports a picked city or id.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import com.galtebex.asxi.airshowlib.util.POICityItem;

public interface POISelectClientInterface
{
	void onPOISelected(POICityItem aCity,long aPOIID,boolean bFromListItemTap);
}
