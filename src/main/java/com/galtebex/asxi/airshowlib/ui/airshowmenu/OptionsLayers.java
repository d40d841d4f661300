package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

import java.util.Vector;

/**
 * The class encapsulating the Layers Menu
 * 
 * 
 * 
 */
public class OptionsLayers extends FrameLayout {
	private LayersListAdapter mAdapter; // The adapter for the list
	private int mTabNavHighlightIndex = 0; // Tab selection index
	// The List View for display and update
	private ListView mListView = null;

	//--------------------------------------------------------------------------
	// Functions for Options Layers
	//--------------------------------------------------------------------------

	/**
	 * @brief
	 * 
	 *        Constructor
	 * @param context
	 *            (Context): Parent
	 * @param parent
	 *            (ViewGroup): Root
	 */
	public OptionsLayers(Context context, ViewGroup parent) {
		super(context);
		// Because the parent is passed as the root, the inflated layout is attached to it.
		initLayout(context, parent);
	}
	/** @brief
	 * Initialize Layer Layout
	 * 
	 * @param context
	 *            (Context): Parent
	 * @param parent
	 *            (ViewGroup): Root
	 */
	private void initLayout(Context context, ViewGroup parent) {
		// Get Listview
		View v = View.inflate(context, R.layout.am_content_layers, parent);
		// Inflating with a non-null root returns that root, so v is the parent, and the list is
		// found by searching inside it.
		mListView = (ListView) v.findViewById(R.id.listview_menu);

		// Configure item strings for items that are enabled
		Vector<LayersItem> layersList = new Vector<LayersItem>();
		LayersItem defaultItem;

		// LAYERS_MENU and LAYERS_ENABLED are parallel arrays. Disabled entries are skipped, so
		// list positions can differ from idx. The layer type keeps the original index.
		for (int idx = 0; idx < ConstantsManager.LAYERS_MENU.length; idx++) {
			if (ConstantsManager.LAYERS_ENABLED[idx] != ConstantsManager.ItemState.Disabled) {
				defaultItem = new LayersItem();
				defaultItem.setTitle(ConstantsManager.LAYERS_MENU[idx]);
				defaultItem.setLayerType(ConstantsManager.AM_LAYERS.fromInteger(idx));
				// Grayed entries stay in the list but are marked.
				if (ConstantsManager.LAYERS_ENABLED[idx] == ConstantsManager.ItemState.Grayed) {
					defaultItem.setGrayed(true);
				}
				layersList.add(defaultItem);
			}
		}

		// Configure the adapter
		mAdapter = new LayersListAdapter(context, layersList);

		// Configure listview
		mListView.setDivider(null);
		// A cache colour hint of 0 (transparent) stops the list painting a solid colour behind its
		// rows while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setAdapter(mAdapter);

		// Get rectangle information for padding the bottom of the list
		Rectangle rect = AirshowMenu.getParser().getBoxInfo(
				LanguageUtilities.getLanguageTwoLett(), "Layers_List_End_Padding_No_Ticker");
		// The no-ticker padding box takes precedence. The general padding box is read only when
		// the no-ticker box is absent.
		boolean addPadding = (rect == null) ? true : false;
		if (addPadding) {
			rect = AirshowMenu.getParser().getBoxInfo(LanguageUtilities.getLanguageTwoLett(),
					"Layers_List_End_Padding");
		}
		// The parent's layout params must be RelativeLayout.LayoutParams, or this cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.bottomMargin = rect.getHeight();
		v.setLayoutParams(lp);

		// The list never takes focus. Key navigation is tracked by mTabNavHighlightIndex and drawn
		// by the adapter.
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
	}

//--------------------------------------------------------------------------
// TabNav functions
//--------------------------------------------------------------------------

	/** @brief
	 * Configure initial focus (public)
	 */
	public void SetInitialFocus() {
		mListView.smoothScrollToPosition(mTabNavHighlightIndex);
		mListView.setSelection(mTabNavHighlightIndex);
	}
	/** @brief
	 * On up event adjust index
	 */
	public boolean TabNavInputUp() {
		// The old highlight is cleared before the index moves. At the top, false is returned and
		// the highlight stays cleared.
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		if (mTabNavHighlightIndex != 0) {
			mTabNavHighlightIndex -= 1;

			int firstVisibleIndex = mListView.getFirstVisiblePosition();
			int lastVisibleIndex = mListView.getLastVisiblePosition();

			// The comparison is inclusive, so the list also scrolls when moving onto the first or
			// last visible row, which may be only partly shown.
			if (mTabNavHighlightIndex <= firstVisibleIndex
					|| mTabNavHighlightIndex >= lastVisibleIndex) {
				mListView.smoothScrollToPosition(mTabNavHighlightIndex);
				mListView.setSelection(mTabNavHighlightIndex);
			}

			mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
		} else {
			return false;
		}
		return true;
	}
	/** @brief
	 * On down event adjust index
	 */
	public boolean TabNavInputDown() {
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		// At the last item, false is returned and the highlight stays cleared.
		if (mTabNavHighlightIndex != mAdapter.getCount() - 1) {
			mTabNavHighlightIndex += 1;

			int firstVisibleIndex = mListView.getFirstVisiblePosition();
			int lastVisibleIndex = mListView.getLastVisiblePosition();
			if (mTabNavHighlightIndex <= firstVisibleIndex
					|| mTabNavHighlightIndex >= lastVisibleIndex) {
				mListView.smoothScrollToPosition(mTabNavHighlightIndex);
				mListView.setSelection(mTabNavHighlightIndex);
			}

			mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
		} else {
			return false;
		}
		return true;
	}
	/** @brief
	 * On enter event toggle the highlighted item
	 */
	public void TabNavInputEnter() {
		((LayersItem) mAdapter.getItem(mTabNavHighlightIndex))
				.setChecked(!((LayersItem) mAdapter.getItem(mTabNavHighlightIndex)).isChecked());
		// This redraws the list so that the toggled check state appears.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Horizontal input changes nothing in this list, and the method always returns true.
	 */
	public boolean TabNavInputLeft() {
		return true;
	}

	public boolean TabNavInputRight() {
		return true;
	}
/** @brief
 * Return highlight to the first item (public)
 */
	public void SetTabNavHighlightToFirstItem() {
		// The current row is cleared first, otherwise it would remain highlighted after the index
		// changes.
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		mTabNavHighlightIndex = 0;
		SetInitialFocus();
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
	}
/** @brief
 * Return highlight to the last item (pubic)
 */
	public void SetTabNavHighlightToLastItem() {
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		mTabNavHighlightIndex = mAdapter.getCount() - 1;
		SetInitialFocus();
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
	}
/** @brief
 * Clear the highlighted item (package)
 */
	void clearTabNavHighlight() {
		// The index is kept, so restoreTabNavHighlight re-highlights the same row.
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
	}
/** @brief
 * Restore the highlight selection (package)
 */
	void restoreTabNavHighlight() {
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
	}
}
