/*
 * Shows a single-choice list of POI regions or time zones, with a bitmap background on the
 * selected row and an optional bitmap overlay on a keyboard-driven highlight row. The constructor
 * fills the list from either the given time-zone list or the region list with an "All" entry at
 * index 0, and routes item clicks to doSelection. doSelection repaints row backgrounds and reports
 * the chosen value to the client. tabNavInputEvent moves the highlight with Up/Down, repeats while
 * a key is held and turns Enter into a click. setCellInfo must run before any row is built,
 * because the adapter reads its static geometry and font.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;

import java.util.ArrayList;
import java.util.Locale;

public class POIRegionListView extends ListView
{
	private static final String TAG = "CitySelectionByRegionView";
	private ArrayList<POIRegionItem> arrRegions=null;
	private String sSelImagePath=null;
	/**
	 * Static, so it is shared by every instance: a new panel built with bReset false restores this
	 * list position, and -1 means nothing is remembered.
	 */
	static public int lastSelectedRegionIdx=-1;
	private POISelectClientInterface vwClient=null;
	private Drawable selDrawable=null;
	private boolean bInit=true;
	private boolean bResetPanel=false;
	
	/**
	 * Holds a list position, not a region id.
	 */
	private long nSelectedRegionIdx=-1;
	private boolean bIsTZList = false;
	private static Rectangle rectRegionRow;
	private static FontRecordInfo finfoRegionRow;
	private static boolean bRightToLeftText;
	private static int nTextIndent;

	/**
	 * Holds a list position and is cast to int wherever it is used.
	 */
	private float fHighlightedRow = 0;
	private boolean bDisplayHighlight = false;

	private Bitmap mHighlightBitmap = null;

	private Handler m_pScrollWaitHandler = null;
	private boolean m_bDownPressed = false;
	private boolean m_bUpPressed = false;

	/**
	 * Only the width of the indent margin is kept, and it becomes the text padding on the leading
	 * side of each row.
	 */
	public static void setCellInfo(Rectangle rect, FontRecordInfo finfo, Rectangle rectTextIndentMargin)
	{
		rectRegionRow = rect;
		finfoRegionRow = finfo;
		nTextIndent = rectTextIndentMargin.getWidth();
	}
	
	public POIRegionListView(Context context,POISelectClientInterface aClient, POISelector.POISelectType eRegionType, ArrayList<POIRegionItem> tzList,boolean bReset) throws Exception
	{
		super(context);
		vwClient=aClient;
		bResetPanel=bReset;
		
		
		try
		{
			bRightToLeftText = LanguageUtilities.isRightToLeft();

			setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setDivider(null);
			setDividerHeight(0);
			
			// Only the path is resolved here; doSelection builds the Drawable from it on first
			// use.
			sSelImagePath = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context)+"hilight_region.png", true);
			setSelector(new ColorDrawable(Color.TRANSPARENT));
			String sTemp = NativeInterface.getResource(WorldClocksLayout.getWorldClocksResourcePath(context)+"hilight_region_highlight.png", true);
			if (sTemp != null)
			{
				mHighlightBitmap = ImageCache.getBitmap(sTemp);
			}

			setVerticalScrollBarEnabled(true);
			setScrollbarFadingEnabled(false);
			
			// for World time zone passed in as regions
			if (tzList!=null)
			{
				arrRegions=tzList;
				bIsTZList = true;
			}
			else // regular POI region load
			{
				arrRegions=POIItemsManager.getRegionList(eRegionType);
				// An empty or missing region list fails construction, and the catch below logs the
				// exception and rethrows it to the caller.
				if (arrRegions == null || arrRegions.size() == 0)
				{
					throw new Exception("No regions found!");
				}
				//all regions returned by db code starts at 0, but implicit region "All" is added at "0". so everything adjusts upwards
				String infoAll = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.All.getId());
				arrRegions.add(0, new POIRegionItem(-1, infoAll));
			}

			setAdapter(new RegionListAdapter(context));
			
			setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, final View view,
		                int position, long id) {

		        	doSelection(view, id);
		        	lastSelectedRegionIdx=position;
		        }
		    
		    });
			
			// On reset, the remembered index is cleared so that the adapter's first-row
			// auto-selection runs again.
			if (!bResetPanel) setSelection(lastSelectedRegionIdx);
			else lastSelectedRegionIdx=-1;
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "ctr, Exception: %s", e.toString());
			throw e; //report it up
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// The range check keeps the overlay within the adapter's rows.
		if (bDisplayHighlight && mHighlightBitmap != null && (int)fHighlightedRow >= 0 && (int)fHighlightedRow < getAdapter().getCount())
		{
			// getChildAt counts only attached rows, so the list position is offset by the first
			// visible position; a row scrolled out of view yields null and is not drawn.
			View child = getChildAt((int)fHighlightedRow - getFirstVisiblePosition());
     	 	if (child != null)
     	 	{
     	 		Rect hilitRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
     	 		canvas.drawBitmap(mHighlightBitmap, null, hilitRect, null);
     	 	}
		}
	}
	
	/**
	 * Clears the background of every other attached row and puts the selection image on the
	 * pressed one. For region lists, the position is turned into a region id through arrRegions,
	 * so position 0 reports the "All" item's id of -1. Time-zone lists pass the position through
	 * unchanged.
	 */
	private void doSelection(View vPressed, long aRegionIdx)
	{
		Log.v(TAG, String.format(Locale.US, ":doSelection(T) %d,%d", aRegionIdx, nSelectedRegionIdx));
		
		for (int p = 0; p < getChildCount(); p++)
		{
			if (getChildAt(p) != vPressed)
			{
				View v = getChildAt(p);
				if (v != null)
				{
					v.setBackground(null);
				}
			}
		}
				
		if (selDrawable == null)
		{
			selDrawable = Drawable.createFromPath(sSelImagePath);
		}
		
		if (vPressed != null)
			vPressed.setBackgroundDrawable(selDrawable);
		
		nSelectedRegionIdx = aRegionIdx;

		if (vwClient != null)
		{
			if (!bIsTZList)
				aRegionIdx = arrRegions.get((int) nSelectedRegionIdx).getRegionId();//may be -ve for global region
			
			Log.v(TAG, String.format(Locale.US, ":doSelection(1) %d", (int) aRegionIdx));
			vwClient.onPOISelected(null, aRegionIdx, true);
		}
	}
	
	/**
	 * Backed directly by arrRegions, so the "All" entry inserted by the constructor is row 0.
	 */
	private final class RegionListAdapter extends ArrayAdapter<POIRegionItem>
	{
		RegionListAdapter(Context context)
		{
			super(context,android.R.layout.simple_list_item_1, arrRegions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup p)
		{	        	
			View view=convertView;
			
			if (view==null)
			{
				// New rows take their text, font and bounds from the static cell info set by
				// setCellInfo.
				view=Utilities.createTextView(getContext(), arrRegions.get(position).getName(), finfoRegionRow, rectRegionRow);
				
				view.setLayoutParams(new AbsListView.LayoutParams(rectRegionRow.getWidth(), rectRegionRow.getHeight()));
				
				view.setX(0);
				
				TextView text=(TextView)view;
				text.setGravity(Gravity.CENTER_VERTICAL);
				
		        // The indent goes on the left for left-to-right text and on the right for
		        // right-to-left text.
		        view.setPadding(bRightToLeftText ? 0 : nTextIndent, 0, bRightToLeftText ? nTextIndent : 0, 0);	        

				ViewHolder holder=new ViewHolder();
				holder.vw=text;
				
				view.setTag(holder);
				
		        // The first time row 0 is created with nothing remembered, it is selected
		        // automatically; bInit keeps this from happening again when the row is recreated.
		        if (bInit && position == 0 && lastSelectedRegionIdx == -1)
		        {
		        	doSelection(view, 0);
		        	bInit = false;
		        }
			}
			else
			{
				ViewHolder holder=(ViewHolder)view.getTag();
				
				holder.vw.setText(arrRegions.get(position).getName());
				
				// A recycled view gets the selection background back at the selected position and
				// loses it elsewhere.
				if (position == lastSelectedRegionIdx && !bResetPanel)
				{
					//restore selection highlight
					doSelection(view, lastSelectedRegionIdx);
				}
				else if (position == nSelectedRegionIdx)
				{
					view.setBackgroundDrawable(selDrawable);
				}
				else
				{
					view.setBackground(null);
				}
			}
								
			return view;
		}
		
		final class ViewHolder
		{
			TextView vw;
		}
	}

	/**
	 * Steps at most one row and clamps at either end. For example, with 5 rows and the highlight
	 * at row 4, moving down gives min(1, 0) = 0, so the method returns false and nothing moves.
	 */
	boolean moveHighlight(final boolean bUp)
	{
		int nStep = 1;
		float fMoveCount = Math.min(nStep, bUp ? fHighlightedRow : getAdapter().getCount() - fHighlightedRow - 1);
		if (fMoveCount <= 0.0f)
			return false;

		fHighlightedRow = bUp ? fHighlightedRow - fMoveCount : fHighlightedRow + fMoveCount;
		smoothScrollToPosition((int)fHighlightedRow);
		invalidate();
		
		return true;
	}
	
	public boolean tabNavInputEvent(final KeyMap.Function eFunc, boolean bPressed)
	{
		boolean bTouchMode = HardwareCapabilities.isMPU();
		// On MPU hardware, actions fire on key press; otherwise they fire on release.
		boolean bSimulateTouch = bTouchMode ? bPressed: bPressed ? false : true;

		switch (eFunc)
		{
			case Up:
			{
				if (bPressed)
				{
					// A second key pressed while one is held is ignored, so only one repeat
					// runnable is ever queued.
					if (m_bDownPressed || m_bUpPressed)
						break;

					m_bUpPressed = true;
					moveHighlight(true);
					m_pScrollWaitHandler = new Handler();
					// The first run only reschedules itself after 1000 ms. Each later run, while a
					// key is still held, moves one row, resets the menu timer and reschedules
					// after 200 ms.
					m_pScrollWaitHandler.post(new Runnable()
					{
						boolean bFirstRun = true;

						public void run()
						{
							if (bFirstRun)
							{
								bFirstRun = false;
								m_pScrollWaitHandler.postDelayed(this, 1000);
							}
							else if (m_bDownPressed || m_bUpPressed)
							{
								MainApp.resetMenuTimer(POISelector.getAirshowMenu());
								moveHighlight(true);
								m_pScrollWaitHandler.postDelayed(this, 200);
							}
						}
					});
				}
				else
				{
					if (m_bUpPressed && m_pScrollWaitHandler != null)
					{
						// Release drops every pending callback on this handler, which ends the
						// repeat loop.
						m_pScrollWaitHandler.removeCallbacksAndMessages(null);
					}
					m_bUpPressed = false;
				}

				break;
			}
			case Down:
			{
				if (bPressed)
				{
					if (m_bUpPressed || m_bDownPressed)
						break;

					m_bDownPressed = true;
					moveHighlight(false);
					m_pScrollWaitHandler = new Handler();
					m_pScrollWaitHandler.post(new Runnable()
					{
						boolean bFirstRun = true;

						public void run()
						{
							if (bFirstRun)
							{
								bFirstRun = false;
								m_pScrollWaitHandler.postDelayed(this, 1000);
							}
							else if (m_bDownPressed || m_bUpPressed)
							{
								MainApp.resetMenuTimer(POISelector.getAirshowMenu());
								moveHighlight(false);
								m_pScrollWaitHandler.postDelayed(this, 200);
							}
						}
					});
				}
				else
				{
					if (m_bDownPressed && m_pScrollWaitHandler != null)
					{
						m_pScrollWaitHandler.removeCallbacksAndMessages(null);
					}
					m_bDownPressed = false;
				}

				break;
			}
			case Enter:
			{
				if (bSimulateTouch)
				{
					// child views are indexed from the first visible row
					this.performItemClick(getChildAt((int) fHighlightedRow - getFirstVisiblePosition()), (int) fHighlightedRow, getAdapter().getItemId((int) fHighlightedRow));
					return false;
				}
				break;
			}

			// Non-handled keys. Just let the event propagate.
			case Right:
			case Left:
			{
				// Returns false on the same key edge that Enter acts on, and true on the other
				// edge.
				if (bSimulateTouch)
					return false;
				else
					return true;
			}

			default:
				return true;
		}

		// Consume the event so no other view gets it
		return true;
	}

	/**
	 * Moves the highlight without turning it on; only restoreTabNavHighlight sets
	 * bDisplayHighlight.
	 */
	public void setHighlightToFirstItem()
	{
		fHighlightedRow = 0f;
		smoothScrollToPosition((int)fHighlightedRow);
		invalidate();
	}

	public void setHighlightToLastItem()
	{
		fHighlightedRow = getAdapter().getCount() - 1;
		smoothScrollToPosition((int)fHighlightedRow);
		invalidate();
	}

	/**
	 * Hides the overlay but keeps fHighlightedRow, so restoreTabNavHighlight returns to the same
	 * row.
	 */
	public void clearTabNavHighlight()
	{
		bDisplayHighlight = false;
		invalidate();
	}

	public void restoreTabNavHighlight()
	{
		bDisplayHighlight = true;
		smoothScrollToPosition((int)fHighlightedRow);
		invalidate();
	}
}
