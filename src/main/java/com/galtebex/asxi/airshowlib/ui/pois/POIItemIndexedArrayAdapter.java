/*
 * Turns a list of POICityItem into list rows. getView either builds or recycles a single-line
 * TextView for each item, or returns a shared separator image at the index held in nImageRow. It
 * then styles each text row by comparing the item's geo ref id with the current id and the
 * excluded id list. setCellInfo must fill the static style fields before the first getView,
 * because createTextView and createHorizSeparator read them. newList swaps the list and separator
 * index in place, keeping the cities field in step with the adapter's own contents.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;

public class POIItemIndexedArrayAdapter extends ArrayAdapter<POICityItem>
{
    private static String TAG = "CityListIndexedArrayAdapter";

    private Drawable mSelectedDrawable = null;
    /**
     * Read by position in getView, isExcluded and isSelected, so it must hold the same items in
     * the same order as the adapter's own list; newList keeps this by assigning the same objects
     * it passes to addAll.
     */
    private ArrayList<POICityItem> cities = null;
    ArrayList<Integer> excludedItems = null;

    /**
     * A value of 0 or below means no separator row, because isSeparatorRow requires a positive
     * index; for example, nRow 3 makes position 3 the separator, which isEnabled then reports as
     * disabled.
     */
    private int nImageRow = -1;  // The separator row
    private int nCurrGeoRefId = -5;

    // City list styles
    private static Rectangle rectCityRow;
    private static Rectangle rectCitySeparator;
    private static FontRecordInfo finfoCityRow;
    private static FontRecordInfo finfoCityRowExcluded;
    private static int nTextIndent;

    // City list members
    private ImageView ivHorizSeparator;
    private static boolean bRightToLeftText = false;


    public POIItemIndexedArrayAdapter(final Context context, final int textViewResourceId, ArrayList<POICityItem> objects,
                                      int nRow, ArrayList<Integer> excludedItems, int geoRefId)
    {
        super(context, textViewResourceId, objects);

        cities = objects;
        nImageRow = nRow;
        this.excludedItems = excludedItems;

        bRightToLeftText = LanguageUtilities.isRightToLeft();
        nCurrGeoRefId = geoRefId;

        // The selected-row background is loaded once here; if the resource path is null,
        // mSelectedDrawable stays null and getView styles the current item like an unselected row.
        String strFullPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(getContext()) + "select_city.png", true);
        if (strFullPath != null) {
            mSelectedDrawable = Drawable.createFromPath(strFullPath);
        }
    }


    public void newList(ArrayList<POICityItem> objects, int nRow)
    {
        clear();
        nImageRow = nRow;
        cities = objects;
        addAll(objects);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final class ViewHolder
        {
            TextView vw;
        }

        boolean bIsSeparatorRow = isSeparatorRow(position);

        View viewCity;
        if (null == convertView) {  // No view created: create one
            if (bIsSeparatorRow) {   // A separator
                viewCity = createHorizSeparator();
            }
            else {  // city item
                viewCity = createTextView(position);
                ViewHolder holder = new ViewHolder();
                holder.vw = (TextView) viewCity;
                viewCity.setTag(holder);
            }
        }
        else {
            // Separator rows always get the separator view (or its placeholder) and never reuse
            // convertView, because a recycled city TextView cannot show the delineator image.
            if (bIsSeparatorRow)     // A separator
                viewCity = createHorizSeparator();
            else if (!(convertView instanceof TextView)) {
                viewCity = createTextView(position);
                ViewHolder holder = new ViewHolder();
                holder.vw = (TextView) viewCity;
                viewCity.setTag(holder);
            }
            else {
                // Reuse happens only when convertView is a TextView, so a recycled separator
                // ImageView or placeholder goes to the branch above and gets a new TextView; a
                // reused view with no holder tag keeps its old text.
                viewCity = convertView;
                ViewHolder holder = (ViewHolder) viewCity.getTag();
                if (holder != null) {
                    holder.vw.setText(cities.get(position).toString());
                }
            }
        }

        // Styles are chosen in priority order: the selected row, when a drawable exists, wins over
        // excluded, so an item that is both shows as selected; selected and excluded rows stay
        // enabled and clickable, and all other rows are disabled.
        if(viewCity instanceof TextView) {
            if( isSelected(position) && mSelectedDrawable != null ) {
                viewCity.setBackground(mSelectedDrawable);
                ((TextView)viewCity).setTextColor(finfoCityRow.getFontColor());
                viewCity.setEnabled(true);
                viewCity.setClickable(true);
            }
            else if(isExcluded(position)) {
                viewCity.setBackground(null);
                ((TextView)viewCity).setTextColor(finfoCityRowExcluded.getFontColor());
                viewCity.setEnabled(true);
                viewCity.setClickable(true);
            }
            else {
                viewCity.setBackground(null);
                ((TextView) viewCity).setTextColor(finfoCityRow.getFontColor());
                viewCity.setEnabled(false);
                viewCity.setClickable(false);
            }
        }

        return viewCity;
    }


    private TextView createTextView(final int position)
    {
        String strCity = cities.get(position).toString();
        // rectCityRow gives both the text layout and the AbsListView row size, so every city row
        // has the same fixed width and height.
        TextView textView = Utilities.createTextView(getContext(), strCity, finfoCityRow, rectCityRow);
        textView.setLayoutParams(new AbsListView.LayoutParams(rectCityRow.getWidth(), rectCityRow.getHeight()));
        textView.setX(0);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // RTL Language Support
        int nLeftPadding = bRightToLeftText ? 0 : nTextIndent;
        int nRightPadding = bRightToLeftText ? nTextIndent : 0;
        // The indent from setCellInfo goes on the reading side: with left-to-right text a 40-pixel
        // icon width gives padding (40, 0, 0, 0), and with right-to-left text it gives (0, 0, 40,
        // 0).
        textView.setPadding(nLeftPadding, 0, nRightPadding, 0);

        return textView;
    }


    private boolean isExcluded(int position) {
        boolean result = false;
        if(excludedItems == null) {
            return result;
        }

        // indexOf compares with equals, so a boxed id matches by value; a null excluded list means
        // no row is excluded.
        Integer cityRefId = cities.get(position).getGeoRefId();
        if(-1 != excludedItems.indexOf(cityRefId)) {
            result = true;
        }

        return result;
    }

    private boolean isSelected(int position) {
        Integer cityRefId = cities.get(position).getGeoRefId();
        // Unboxing makes this a numeric compare, so only rows whose geo ref id equals the id given
        // to the constructor count as selected.
        return nCurrGeoRefId == cityRefId;
    }


    private View createHorizSeparator()
    {
        // The separator view is built once per adapter and then shared by every separator row.
        // If the bitmap is missing, it stays null, the next call tries again, and getView returns
        // an empty placeholder view for that row.
        if( null == ivHorizSeparator ) {
            String strFullPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(getContext()) + "city_selector_delineator.png", true);

            Bitmap bmpHorizSeparator = Utilities.getBitmapFile(getContext(), strFullPath);
            if (null != bmpHorizSeparator) {
                ivHorizSeparator = Utilities.createImageView(getContext(), bmpHorizSeparator, rectCitySeparator);
            }
            else
                Log.e(TAG,"Could not find bitmap file %s", strFullPath);

            if (null != ivHorizSeparator) {
                AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(rectCitySeparator.getWidth(), rectCitySeparator.getHeight());
                ivHorizSeparator.setLayoutParams(listParams);
                ivHorizSeparator.setPadding(rectCitySeparator.GetLeft(), 0, 0, 0);
            }
        }

        if (null == ivHorizSeparator) {
            View placeholder = new View(getContext());
            placeholder.setLayoutParams(new AbsListView.LayoutParams(rectCitySeparator.getWidth(), rectCitySeparator.getHeight()));
            return placeholder;
        }

        return ivHorizSeparator;
    }

    private boolean isSeparatorRow(int position)
    {
        // Position 0 can never be the separator, since nImageRow must be greater than 0 to match.
        return (nImageRow > 0 && position == nImageRow);
    }


    @Override
    public boolean isEnabled(int position)
    {
        // Separator rows report disabled so ListView does not select or click them; text rows get
        // their clickable state separately in getView.
        return !isSeparatorRow(position);
    }

    // Styles

    public static void setCellInfo(Rectangle rectRow, FontRecordInfo finfoRow, FontRecordInfo finfoExcluded, Rectangle rectIcon, Rectangle rectSeparator)
    {
        rectCityRow = rectRow;
        finfoCityRow = finfoRow;
        finfoCityRowExcluded = finfoExcluded;
        // Only the icon rectangle's width is kept, as the text indent, so rectIcon must not be
        // null; because these fields are static, each call restyles every adapter instance created
        // afterwards.
        nTextIndent = rectIcon.getWidth();
        rectCitySeparator = rectSeparator;
    }


}
