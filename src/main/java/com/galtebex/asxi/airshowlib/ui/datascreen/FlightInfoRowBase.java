/*
 * Picks one of two row layouts to match the CSS. initCSSItems checks whether a ValueUnitContainer
 * box exists for the language, stores the answer in static bIs33, and initializes the chosen
 * subclass's static data. CreateFlightInfoRow then builds rows of that same class, so it needs
 * initCSSItems to have run first.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;

// Base class for flight info rows.
// Deals with old style (3.3) and new style CSS / framework.
//

public abstract class FlightInfoRowBase extends RelativeLayout {

    /**
     * True when the CSS has no ValueUnitContainer box; it starts false, so rows created before
     * initCSSItems are FlightInfoRow.
     */
    private static boolean bIs33 = false;

    protected FlightInfoRowBase(Context ctx) {
        super(ctx);
    }

    public static FlightInfoRowBase CreateFlightInfoRow(Context ctx) {
        return bIs33 ? new FlightInfoRow_33(ctx) : new FlightInfoRow(ctx);
    }

    ///////////////////////////////////////////////////////////////////////////
    // do the CSS stuff
    //
    public static boolean initCSSItems(CssParser css,
                                       LanguageInfo langInfo) {
        boolean bRet = false;
        try {
            // determine CSS style to use
            bIs33 = ( css.getBoxInfo(
                    langInfo.getTwoLetters(), "ValueUnitContainer") == null);

            bRet = bIs33 ?
                    FlightInfoRow_33.initCSS(css, langInfo) :
                    FlightInfoRow.initCSS(css, langInfo);
        }
        catch (Exception ex) {
            // A null css or langInfo throws before bIs33 is assigned, so bIs33 keeps its previous
            // value and false is returned.
            Log.e("FlightInfoRowBase", "initCSSItems, Exception: %s", ex.toString());
        }
        return bRet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // access helper methods
    //
    public abstract void updateViews( );
    protected abstract void updateLanguage(LanguageInfo li);
    protected abstract Rectangle getSize( );
    protected abstract void setItems(String label, String value, String unit);
}
