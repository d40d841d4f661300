package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

import java.util.ArrayList;
import java.util.Locale;

public class POIItemListView extends ListView
{
    private static final String TAG = "WorldClockCityListView";

    private int nRegionId = -100;

    // For full city list
    private ArrayList<POICityItem> cities = null;
    // For subset (by time zone) list
    private ArrayList<ArrayList<POICityItem>> tzCities = null;

    private int nImageRow = 0;

    // The number of items inserted at the beginning of the array
    private int nPrependCount = 0;

    private int nCurrGeoRefId = -5;

    // Save/restore
    public static Parcelable state;
    public static int lastSelectedRegionId = 0;

    /**
     * Kept as a float so fractional increments from accelerated scrolling accumulate. It is always
     * read through an int cast, which truncates; for example, 3.5 means row 3.
     */
    private float fHighlightedRow = 0;  // The currently hilighted city item in the list

    ArrayList<Integer> excludedItems = null;
    private ArrayList<POICityItem> currCities = null;
    private POISelector.POISelectType poiType;

    private boolean bDisplayHighlight = false;
    private Bitmap mHighlightBitmap = null;

    //////////////////////////////////////////////////////////////////////

    /*
        Hardware keys vs MPUX

        Key events are interpreted differently depending upon what type of hardware this is running on.
        Scrolling starts on key down and stops on key up.
    */
    // Scroll wait
    private Handler m_pScrollWaitHandler = null;
    private boolean m_bDownPressed = false;  // To indicate hardware "down" key is being held
    private boolean m_bUpPressed = false;  // To indicate hardware "up" key is being held
    private float m_fMoveIncrement = 1.0f;

    ///////////////////////////////////////////////////////////////////////



    public POIItemListView(Context context, int nTzId, POISelector.POISelectType type, ArrayList<ArrayList<POICityItem>> tzCities, ArrayList<Integer> excludedItems, boolean bFullList, int nCurrId)
    {
        super(new ContextThemeWrapper(context, R.style.AppTheme));

        this.excludedItems = excludedItems;
        this.tzCities = tzCities;
        this.poiType = type;
        nCurrGeoRefId = nCurrId;
        try {

            setChoiceMode(CHOICE_MODE_SINGLE);
            setDivider(null);
            setDividerHeight(0);
            setVerticalScrollBarEnabled(true);

            // So the next lines cause the scrollbar to render constantly instead of fading out
            setScrollbarFadingEnabled(false);

            String strFullPath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context) + "hilight_city_highlight.png", true);
            if (null != strFullPath) {
                mHighlightBitmap = ImageCache.getBitmap(strFullPath);
            }

            if (null == this.tzCities) {
                initWorldClockCityList();
            }

            // full list uses the full city list (cities array), category uses the tzCities array
            int nId = 0;
            if(bFullList) {
                // When time-zone lists are supplied, the full list opens at region 0; otherwise it
                // opens at nTzId.
                if (null != this.tzCities)  // Use RegionId
                    nId = 0;
                else
                    nId = nTzId;

                nRegionId = nId;
                setRegionId(nId);
            }
            else {  // Restore the previously shown region and scroll state
                nId = lastSelectedRegionId;
                setRegionId(nId);

                // Restored after setRegionId so the adapter is set before the saved scroll state
                // is applied.
                POIItemListView.this.onRestoreInstanceState(state);
            }

        } catch (Exception ex) {
            Log.e(TAG, "ctr, Exception: %s", ex.toString());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        //
        // Draw highlight rectangle in over list view
        //
        // Ensure that the highlighted row is at least partially visible.
        if (bDisplayHighlight && null != mHighlightBitmap && ((int)fHighlightedRow >= 0 && (int)fHighlightedRow < getAdapter().getCount())) {

            // getChildAt takes an index among visible children, hence the first visible position
            // is subtracted. An off-screen row yields null and nothing is drawn.
            View childView = getChildAt((int) fHighlightedRow - getFirstVisiblePosition());
            if (null != childView) {
                Rect rcDest = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());

                canvas.drawBitmap(mHighlightBitmap, null, rcDest, null);
            }
        }
    }

    public void setRegionId(int nId)
    {
        Log.v(TAG, String.format(Locale.US, ":setRegionId(T) %d,%d", nId, nRegionId));

        // The list is rebuilt only when the region changes or no adapter exists yet. The full-list
        // constructor sets nRegionId first, so the missing adapter is what triggers the first
        // build.
        if (nId != nRegionId || null == getAdapter()) {
            POIItemIndexedArrayAdapter cityAdapter = (POIItemIndexedArrayAdapter) getAdapter();

            nRegionId = nId;  // Holds the id of the currently displayed time zone or -1
            lastSelectedRegionId = nId;
            if( tzCities != null ) {
                // The region's list is copied, so when newList calls clear() on the adapter, it
                // empties the copy and not the list stored in tzCities.
                currCities = (ArrayList)tzCities.get(nRegionId).clone();
                nImageRow = 0;  // No image row.
            }
            else {
                Log.v(TAG, String.format(Locale.US, ":setRegionId(3) %d", nRegionId));

                // Check if we need to setup extra city list here
                if(-1 == nRegionId) {
                    currCities = cities != null ? (ArrayList)cities.clone() : null;
                }
                else {
                    currCities = POIItemsManager.getPOIList(nRegionId, poiType);
                }

                // For the full list the separator is the last prepended row. For example, RLI with
                // a destination gives closest(0), departure(1), destination(2), blank(3);
                // nPrependCount is 4, so the separator is at row 3.
                nImageRow = (-1 == nRegionId) ? nPrependCount - 1 : 0;
            }

            if( null != cityAdapter ) {
                cityAdapter.newList(currCities, nImageRow);
                // After a list swap the view scrolls to the top, but fHighlightedRow is left
                // unchanged.
                setSelection(0);
            }
            else {
                cityAdapter = new POIItemIndexedArrayAdapter(getContext(), android.R.layout.simple_list_item_1, currCities, nImageRow, excludedItems, nCurrGeoRefId);
                setAdapter(cityAdapter);
            }
        }
    }

    public POICityItem getWorldClockCityItem(int nIndex)
    {
        POICityItem worldClockCityItem = null;

        if( null != currCities && nIndex < currCities.size()) {
            worldClockCityItem = currCities.get(nIndex);
        }

        return worldClockCityItem;
    }

    private void initWorldClockCityList()
    {
        try {
            // Every item is inserted at index 0, so the last one added ends up on top. The blank
            // item with geoRefId 0, added first, becomes the separator just above the regular
            // list.
            nPrependCount = 0;

            cities = POIItemsManager.getPOIList(-1, poiType);

            // Prepend to the array (resulting order from the top):
            // current location (Makkah) or closest city (RLI), departure city,
            // destination city (if any), separator row

            cities.add(0, new POICityItem(0, 0, "", ""));
            ++nPrependCount;

            // if the destination city exists, add it to the beginning of the list
            String strRowText;
            if (StateChangeListener.FlightDataStatus.NoDestination != StateEngine.getFlightDataStatus()) {
                strRowText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DestinationCity.getId());
                cities.add(0, new POICityItem(-2, 0, strRowText, ""));
                ++nPrependCount;
            }

            strRowText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.DepartureCity.getId());
            cities.add(0, new POICityItem(-1, 0, strRowText, ""));
            ++nPrependCount;
            if(POISelector.POISelectType.RLI == poiType) {
                strRowText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.ClosestCity.getId());
                cities.add(0, new POICityItem(-3, 0, strRowText, ""));
                ++nPrependCount;
            }
            if(POISelector.POISelectType.Makkah == poiType) {
                strRowText = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MAKKAH_CurrentLocation.getId());
                cities.add(0, new POICityItem(-4, 0, strRowText, ""));
                ++nPrependCount;
            }
            cities.trimToSize();

        } catch (Exception e) {
            Log.e("WorldClockCityListView", "initWorldCities, Exception: %s", e.toString());
        }
    }

    // Handles all hilight movement
    // Returns true if a move takes place
    boolean moveHighlight(boolean bMoveUp)
    {
        // The number of rows left before the edge in the chosen direction. The step is clamped to
        // it, so the highlight never passes the first or last row.
        float fLines = bMoveUp ? fHighlightedRow : getAdapter().getCount() - fHighlightedRow - 1;
        float fRows = Math.min(m_fMoveIncrement, fLines);

        if (fRows <= 0) {  // Hilight is as far is it can go
            return false;
        }

        if (bMoveUp) {
            fHighlightedRow -= fRows;
        }
        else {
            fHighlightedRow += fRows;
        }

        // Is the new city item a "separator"?
        if (currCities.get((int) fHighlightedRow).getGeoRefId() == 0) {
            fHighlightedRow += (bMoveUp ? -1d : 1d);
        }

        // Set the hilight at the top or bottom of the list
        // if the current location is not visible.
        if ((int) fHighlightedRow < getFirstVisiblePosition()) {
            // Places the new row at the current top child's offset, so it becomes the first
            // visible row.
            View childView = getChildAt(0);
            setSelectionFromTop((int)fHighlightedRow, childView.getTop());
        }
        else if ((int) fHighlightedRow >= getLastVisiblePosition()) {
            // Anchors the new row at the top of the child just above the last visible one, so one
            // row stays visible beneath the highlight.
            View childView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition() - 1);
            setSelectionFromTop((int)fHighlightedRow, childView.getTop());
        }
        else {
            smoothScrollToPosition((int) fHighlightedRow);
        }

        invalidate();

        return true;
    }


    public boolean tabNavInputEvent(KeyMap.Function function, boolean bPressed)
    {
        boolean bRetVal = true;
        // On discrete hardware the tap arrives on release, so bTap is the inverse of bPressed
        // there.
        boolean bTap = bPressed;

        if (!HardwareCapabilities.isMPU()) {
            // Discrete hardware: a tap is reported when no key press is provided
            bTap = !bPressed;
        }

        switch (function) {

            case Up:
                if (bPressed) {
                    // Scroll wait
                    if (!m_bDownPressed && !m_bUpPressed) {
                        m_fMoveIncrement = 1f;
                        m_bUpPressed = true;

                        moveHighlight(true);

                        // Initiate delay before scrolling
                        m_pScrollWaitHandler = new Handler();
                        m_pScrollWaitHandler.post(new Runnable() {

                            boolean bFirstRun = true;

                            @Override
                            public void run() {
                                if (bFirstRun) {
                                    bFirstRun = false;
                                    // Set time delay before scrolling
                                    m_pScrollWaitHandler.postDelayed(this, 1000);
                                }
                                else if (m_bDownPressed || m_bUpPressed) {
                                    // Resets the menu timer so it does not expire while the list
                                    // is being scrolled by a held key.
                                    MainApp.resetMenuTimer(POISelector.getAirshowMenu());

                                    m_fMoveIncrement += .05f;

                                    moveHighlight (true);

                                    // Reset delay
                                    m_pScrollWaitHandler.postDelayed (this, 40);
                                }
                            }
                        });

                    }
                }
                else {
                    if (m_bUpPressed && null != m_pScrollWaitHandler) {
                        // Passing null removes every pending post on this handler, including the
                        // hold delay.
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }

                    m_bUpPressed = false;
                }
                break;

            case Down:
                if (bPressed) {
                    if (!m_bDownPressed && !m_bUpPressed) {
                        // Scroll wait vars
                        m_fMoveIncrement = 1f;
                        m_bDownPressed = true;

                        moveHighlight (false);

                        // Initiate delay before scrolling
                        m_pScrollWaitHandler = new Handler();
                        m_pScrollWaitHandler.post(new Runnable() {
                            boolean bFirstRun = true;

                            @Override
                            public void run() {
                                if (bFirstRun) {
                                    bFirstRun = false;
                                    // Set time delay before scrolling
                                    m_pScrollWaitHandler.postDelayed(this, 1000);
                                }
                                else if (m_bDownPressed || m_bUpPressed) {
                                    MainApp.resetMenuTimer(POISelector.getAirshowMenu());

                                    m_fMoveIncrement += .05f;

                                    moveHighlight (false);

                                    // Reset delay
                                    m_pScrollWaitHandler.postDelayed(this, 40);
                                }
                            }
                        });
                    }
                }
                else {  // key up
                    if (m_bDownPressed && null != m_pScrollWaitHandler) {
                        m_pScrollWaitHandler.removeCallbacksAndMessages(null);
                    }

                    m_bDownPressed = false;
                }
                break;

            case Left:
            case Right:
                if (bTap) {
                    // Left and Right taps return false; every other case returns true except an
                    // Enter tap on a non-clickable row.
                    return false;
                }
                break;

            case Enter:
                // On a tap, a non-clickable highlighted row triggers an item click
                View savedSelectedView = getAdapter().getView((int)fHighlightedRow, null, null);
                if (bTap && !savedSelectedView.isClickable()) {
                    performItemClick(savedSelectedView, (int)fHighlightedRow, getAdapter().getItemId((int)fHighlightedRow));

                    bRetVal = false;
                }
                break;

            default:
                break;
        }

        return bRetVal;
    } // TabNavInputEvent()



    public void setHighlightToFirstItem()
    {
        fHighlightedRow = 0;
        setSelection((int) fHighlightedRow);

        invalidate();
    }


    public void setHighlightToLastItem()
    {
        // On an empty list this gives -1, which dispatchDraw's range check skips.
        fHighlightedRow = getAdapter().getCount() - 1;
        setSelection((int) fHighlightedRow);

        invalidate();
    }


    public void clearTabNavHighlight()
    {
        bDisplayHighlight = false;
        invalidate();
    }


    public void restoreTabNavHighlight()
    {
        bDisplayHighlight = true;

        // If the list has shrunk below the saved highlight, the highlight is clamped to the last
        // row.
        if (fHighlightedRow > getAdapter().getCount() - 1) {
            setHighlightToLastItem();
        }
        else {
            setSelection((int) fHighlightedRow);
            invalidate();
        }

    }
}
