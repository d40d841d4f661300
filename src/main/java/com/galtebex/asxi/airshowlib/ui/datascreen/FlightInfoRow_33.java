/*
 * Builds the older-style row, in which the backplate, label, value and unit are direct children,
 * each text placed by its own CSS box. initCSS fills static boxes, fonts and the image path shared
 * by all instances, and the constructor builds views from them only when a backplate box is set.
 * setItems and setValue hide the whole row whenever the value is null or empty. updateViews and
 * updateLanguage do nothing, so language or layout changes need new rows.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

// An implementation of FlightInfoRowBase. Used for 3.3 style CSS files
//

public class FlightInfoRow_33 extends FlightInfoRowBase {

    // common data
    private static String sImagePath = null;
    private static Rectangle rectBackplate = null;
    /**
     * Label, Value and Unit boxes in that order, parallel to finfoItems.
     */
    private static ArrayList<Rectangle> rectItems = null;
    private static ArrayList<FontRecordInfo> finfoItems = null;

    // per instance data
    private TextView tvLabel = null;
    private TextView tvValue = null;
    private TextView tvUnit = null;

    private static String TAG = "FlightInfoRow";

    protected FlightInfoRow_33(Context ctx) {
        super(ctx);

        commonCtor( );
    }

    private void commonCtor( ) { // common constructor initialization
        // With no backplate box the row gets no children, so the text views stay null.
        if (rectBackplate == null) return;

        setLayoutParams(new RelativeLayout.LayoutParams(rectBackplate.getWidth(),rectBackplate.getHeight()));
        addViews( );
    }

    private void addViews() {

        RelativeLayout.LayoutParams lp;

        removeAllViews();

        Context ctx = getContext();

        if (sImagePath != null) {
            ImageView iv = new ImageView(getContext());
            // The image is loaded by parsing the resource path as a URI, rather than through
            // ImageCache as FlightInfoRow does.
            iv.setImageURI(Uri.parse(sImagePath));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(iv, lp);
        }

        tvLabel= Utilities.createTextView(ctx, "", finfoItems.get(0), rectItems.get(0));
        tvLabel.setSingleLine();
        tvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvLabel);

        tvValue= Utilities.createTextView(ctx, "", finfoItems.get(1), rectItems.get(1));
        tvValue.setSingleLine();
        tvValue.setEllipsize(TextUtils.TruncateAt.END);
        // The value text is right-aligned within its box, while label and unit keep the default
        // left alignment.
        tvValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        addView(tvValue);

        tvUnit= Utilities.createTextView(ctx, "", finfoItems.get(2), rectItems.get(2));
        tvUnit.setSingleLine();
        tvUnit.setEllipsize(TextUtils.TruncateAt.END);
        tvUnit.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvUnit);
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setItems(String label, String value, String unit) {

        tvLabel.setText(label);
        tvValue.setText(value);
        // A null unit is shown as empty text.
        tvUnit.setText((unit == null || unit.isEmpty() ? "" : unit));

        // A null or "" value collapses the row to GONE so it takes no space in its parent; a
        // whitespace-only value still shows it.
        setVisibility( (value == null || value.equals("")) ? GONE : VISIBLE);
        invalidate();
    }

    ///////////////////////////////////////////////////////////////////////////
    public void setValue(String value) {

        // Hiding the row leaves the previous text in tvValue.
        if (value == null || value.equals("") ) {
            setVisibility( GONE );
        }
        else {
            // The text is only touched when the value differs from the shown text; the row shows
            // again either way, since an empty value may have hidden it with this text kept.
            if (!tvValue.getText().equals(value) ) {
                tvValue.setText(value);
            }
            setVisibility(VISIBLE);
        }
        tvValue.invalidate();
    }


    ///////////////////////////////////////////////////////////////////////////
    // get the preferred size for this control
    //
    @Override
    protected Rectangle getSize( ) { return rectBackplate; }

    ///////////////////////////////////////////////////////////////////////////
    // initialize common (static) data
    //
    protected static boolean initCSS(CssParser css, LanguageInfo li) {

        boolean bOk = false;

        // A null parser returns false before anything is assigned, leaving earlier static data in
        // place.
        if (css == null) return false;

        try {
            String sbkplt = li.isLeft2right( ) ?
                    "flightinfo_backplate.png" :
                    "flightinfo_backplate_rtl.png";

            sImagePath = NativeInterface.getResource("/asxic/" +
                    MainApp.getResolutionString() +
                    "/images/flight_info/" + sbkplt,
                    true);

            String sLngCd = li.getTwoLetters( );
            rectBackplate = css.getBoxInfo(sLngCd, "BackplateImage");

            rectItems = new ArrayList<Rectangle>(3);
            finfoItems = new ArrayList<FontRecordInfo>(3);
            String sFntRec[] = new String[] {
                    "Label",
                    "Value",
                    "Unit"
            };

            // Each of Label, Value and Unit is read both as a box and as a font, so the two lists
            // share the same indexes.
            for (int i=0; i<3; i++) {
                Rectangle ri = css.getBoxInfo(sLngCd, sFntRec[i]);
                FontRecordInfo fri = css.getFontInfo(sLngCd, sFntRec[i]);
                rectItems.add(ri);
                finfoItems.add(fri);
            }

            bOk = true;
        }
        catch (Exception ex) {
            Log.e(TAG, "initCSSItems, Exception: %s", ex.toString());
            // Clearing rectBackplate makes later constructors build empty rows.
            rectBackplate = null;
        }

        return bOk;
    }

    ///////////////////////////////////////////////////////////////////////////
    // access helper methods, stubbed out
    //
    @Override
    public void updateViews( ) { }

    /**
     * Left empty, so a language change neither rebuilds the row nor changes its layout; direction
     * affects only the backplate file chosen in initCSS.
     */
    @Override
    public void updateLanguage(LanguageInfo li) {

    }
}
