/*
 * Builds one data-screen row from a backplate image, a label, and a value/unit pair packed side by
 * side inside a positioned container, using layout boxes and fonts read from CSS. initCSS must run
 * first, because it fills static fields shared by every instance: the image path, the boxes, the
 * fonts and the gap. The constructor builds child views only when a backplate box is set. addViews
 * rebuilds all children from that shared data and is run again by updateLanguage when the reading
 * direction changes. setItems fills in the texts and the gap padding, and updateViews reapplies
 * font sizes and boxes to the existing views.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.ArrayList;

// An implementation of FlightInfoRowBase. Used when the CSS defines a value/unit container.
//
public class FlightInfoRow extends FlightInfoRowBase {

    /**
     * Indexes into finfoItems, matching the order in which initCSS adds the Label, Value and Unit
     * fonts.
     */
    private final int IDX_FLABEL = 0;
    private final int IDX_FVALUE = IDX_FLABEL + 1;
    private final int IDX_FUNIT = IDX_FLABEL + 2;

    // common data
    private static String sImagePath = null;
    private static Rectangle rectBackplate = null;
    private static Rectangle rectLabel = null;
    private static Rectangle rectValueUnit =  null;
    private static ArrayList<FontRecordInfo> finfoItems = null;
    /**
     * Pixel padding between value and unit; it is 5 until initCSS replaces it with the width of
     * the ValueUnitGap box.
     */
    private static int nValueUnitGap = 5;

    /**
     * Reading direction of this row; it decides the order of value and unit and which of the two
     * carries the gap padding.
     */
    private boolean bIsRightToLeft = false;

    // per instance data
    private TextView tvLabel = null;
    private TextView tvValue = null;
    private TextView tvUnit = null;
    private RelativeLayout rloValueUnit = null;
    private LinearLayout lloInnerContainer = null;

    private static String TAG = "FlightInfoRow";

    ///////////////////////////////////////////////////////////////////////////
    // Flight Info Row child container
    //
    protected FlightInfoRow(Context ctx) {
        super(ctx);

        commonCtor( );
    }

    ///////////////////////////////////////////////////////////////////////////
    private void commonCtor( ) { // common constructor initialization
        // With no backplate box the row gets no layout params and no children, so tvLabel, tvValue
        // and tvUnit stay null.
        if (rectBackplate == null) return;

        // Direction is taken here from LanguageUtilities; updateLanguage later takes it from the
        // LanguageInfo it is given.
        bIsRightToLeft =  LanguageUtilities.isRightToLeft();
        setLayoutParams(new RelativeLayout.LayoutParams(rectBackplate.getWidth(),rectBackplate.getHeight()));
        addViews( );
    }

    ///////////////////////////////////////////////////////////////////////////
    private void addViews() {

        RelativeLayout.LayoutParams lp;

        // addViews runs again from updateLanguage, so clearing the old children keeps a second
        // pass from stacking duplicate views.
        removeAllViews();

        Context ctx = getContext();

        // The backplate is stretched with FIT_XY to fill the whole row; it is skipped when initCSS
        // left sImagePath null.
        if (sImagePath != null) {
            ImageView iv = new ImageView(getContext());
            iv.setImageBitmap(ImageCache.getBitmap(sImagePath));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(iv, lp);
        }
        // Only the label gets its own box; value and unit are created without one and size to
        // their text inside the linear layout.
        tvLabel = Utilities.createTextView(ctx, "", finfoItems.get(IDX_FLABEL), rectLabel);
        tvLabel.setSingleLine();
        tvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvLabel);

        tvValue= Utilities.createTextView(ctx, "", finfoItems.get(IDX_FVALUE));
        tvUnit= Utilities.createTextView(ctx, "", finfoItems.get(IDX_FUNIT));

        // The container is sized from rectValueUnit and placed by setX/setY at that box's offset,
        // not by layout rules.
        lp = new RelativeLayout.LayoutParams(rectValueUnit.getWidth(), rectValueUnit.getHeight());
        rloValueUnit = new RelativeLayout( getContext( ) );
        rloValueUnit.setLayoutParams(lp);
        rloValueUnit.setX(rectValueUnit.getX());
        rloValueUnit.setY(rectValueUnit.getY());
        // When isAirshowMobile() is true the packed pair aligns to the reading-start side (left
        // for LTR, right for RTL); otherwise it aligns to the reading-end side.
        if (NativeInterface.isAirshowMobile()) {
            rloValueUnit.setGravity( bIsRightToLeft ?
                    Gravity.RIGHT : Gravity.LEFT);
        }
        else {
            rloValueUnit.setGravity( !bIsRightToLeft ?
                    Gravity.RIGHT : Gravity.LEFT);
        }
        addView(rloValueUnit);

        // we create a real linear layout to make sure the value and unit
        // get packed, in parent relative layout they would get apart
        lloInnerContainer = new LinearLayout(ctx);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rloValueUnit.addView(lloInnerContainer,lp);

        // place inner rlo in parent, then place value/unit in inner
        if (bIsRightToLeft) {
            lloInnerContainer.addView(tvUnit);
            lloInnerContainer.addView(tvValue);
        }
        else {
            lloInnerContainer.addView(tvValue);
            lloInnerContainer.addView(tvUnit);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void updateLanguage(LanguageInfo li) {
        // The direction comes from the given LanguageInfo and the whole child tree is rebuilt, so
        // the new text views hold only the empty strings passed to createTextView until setItems
        // runs again.
        bIsRightToLeft = !li.isLeft2right();
        addViews();
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setItems(String label, String value, String unit) {

        tvLabel.setText(label);
        tvValue.setText(value);
        tvUnit.setText(unit);

        // The gap is right padding on whichever view sits on the left: the value for LTR, the unit
        // for RTL. A null, empty or whitespace-only unit sets that padding to 0 so the value is
        // not pushed off by a gap. For example, with a gap of 5 and unit "km" in LTR, tvValue gets
        // right padding 5.
        if (unit == null || unit.trim().isEmpty()) {
            if (bIsRightToLeft) {
                tvUnit.setPadding(0, 0, 0, 0);
            }
            else {
                tvValue.setPadding(0, 0, 0, 0);
            }
        }
        else {
            if (bIsRightToLeft) {
                tvUnit.setPadding(0, 0, nValueUnitGap, 0);
            }
            else {
                tvValue.setPadding(0, 0, nValueUnitGap, 0);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected Rectangle getSize( ) { return rectBackplate; }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void updateViews( ) {
        // Applies the current static font sizes, as raw pixels, and the current boxes to the
        // existing views without recreating them.
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,finfoItems.get(IDX_FLABEL).getFontSize());
        ViewGroup.LayoutParams lp = tvLabel.getLayoutParams();
        lp.width = rectLabel.getWidth();
        lp.height = rectLabel.getHeight();
        tvLabel.setX(rectLabel.getX());
        tvLabel.setY(rectLabel.getY());

        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,finfoItems.get(IDX_FVALUE).getFontSize());
        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX,finfoItems.get(IDX_FUNIT).getFontSize());

        // The cast holds because addViews always adds rloValueUnit to this RelativeLayout with
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)rloValueUnit.getLayoutParams();
        rlp.width = rectValueUnit.getWidth();
        rlp.height = rectValueUnit.getHeight();
        rloValueUnit.setX(rectValueUnit.getX());
        rloValueUnit.setY(rectValueUnit.getY());
    }

    ///////////////////////////////////////////////////////////////////////////
    // initialize common (static) data
    //
    protected static boolean initCSS(CssParser css, LanguageInfo li) {

        boolean bOk = false;

        // A null parser returns false before anything is assigned, so the static data from any
        // earlier call remains.
        if (css == null) return false;

        try {
            // The backplate file is chosen by direction, and its path includes the resolution
            // string from MainApp.
            String sbkplt = li.isLeft2right() ?
                    "flightinfo_backplate.png" :
                    "flightinfo_backplate_rtl.png";

            sImagePath = NativeInterface.getResource("/asxic/" +
                            MainApp.getResolutionString() +
                            "/images/flight_info/" + sbkplt,
                    true);

            String sLngCd = li.getTwoLetters( );
            rectBackplate = css.getBoxInfo(sLngCd, "BackplateImage");

            // The fonts are read in Label, Value, Unit order so that the IDX_ constants index them
            // correctly.
            finfoItems = new ArrayList<FontRecordInfo>(3);
            String sFntRec[] = new String[] {
                    "Label",
                    "Value",
                    "Unit"
            };

            for (int i=0; i<3; i++) {
                FontRecordInfo fri = css.getFontInfo(sLngCd, sFntRec[i]);
                finfoItems.add(fri);
            }

            rectLabel =  css.getBoxInfo(sLngCd, "Label");
            rectValueUnit =  css.getBoxInfo(sLngCd, "ValueUnitContainer");
            // Only the width of the ValueUnitGap box is used, as the gap in pixels; if that box is
            // missing, getBoxInfo's null makes this line throw, which is caught below.
            nValueUnitGap = css.getBoxInfo(sLngCd, "ValueUnitGap").getWidth();

            bOk = true;
        }
        catch (Exception ex) {
            Log.e(TAG, "initCSSItems, Exception: %s", ex.toString());
            // Clearing rectBackplate makes later constructors build empty rows, while the other
            // static fields may keep values set earlier in this attempt.
            rectBackplate = null;
        }

        return bOk;
    }

}
