/*
 * Builds the Views menu page, a list of perspective items (ViewIconsItem) shown through a
 * ViewsListAdapter, and drives tab navigation over that list. initLayout fills the list once at
 * construction. The order comes from the custom menu configuration, or from
 * ConstantsManager.VIEWS_MENU when there is none. refreshSelected then marks the item that matches
 * StateEngine's current view mode or scene. mTabNavHighlightIndex is the only navigation state:
 * the Up, Down, first, last, clear and restore calls each toggle the adapter row at that index,
 * and Enter runs the item there.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomMenuCategory;

import java.util.List;
import java.util.Vector;

public class OptionsViews extends FrameLayout {

    private ViewsListAdapter mAdapter;
    /**
     * Adapter position of the tab-navigation highlight; Up stops at 0 and Down at getCount() - 1.
     */
    private int mTabNavHighlightIndex = 0;
    private ListView mListView = null;

    /**
     * refreshSelected must follow initLayout, which creates mAdapter.
     */
    public OptionsViews(Context aContext, ViewGroup aRoot) {

        super(aContext);
        initLayout(aContext, aRoot);
        this.refreshSelected();

    }

    /**
     * Returns a bare icon file name, which ViewIconsItem.setBitmap later resolves. Only
     * flight_preview in 2D mode can get the _2d name, and only when that file is found under the
     * resolution-specific airshow_menu folder or through buildACResourcePath. Otherwise the name
     * comes from VIEWS_MENU_ICONS at the same index.
     */
    private String getIconPath(int i) {
        if (MainApp.is2D() &&
                i == ConstantsManager.AM_VIEWS.flight_preview.getValue()) {
            String iconPath = "btn_views_flight_preview_2d.png";
            String resource = NativeInterface.getResource("/asxic/"+ MainApp.getResolutionString() +"/images/airshow_menu/"+iconPath, true);
            if (resource != null) {
                return iconPath;
            }
            // Check for AC-specific resource
            resource = AirshowMenu.buildACResourcePath(iconPath);
            if (resource != null) {
                return iconPath;
            }
        }
        return ConstantsManager.VIEWS_MENU_ICONS[i];
    }

    private void initLayout(Context aContext, ViewGroup aRoot) {

        // With a non-null root, View.inflate attaches the layout to aRoot and returns aRoot, so
        // lMenuView is aRoot itself.
        final View lMenuView = View.inflate(aContext, R.layout.am_content_views, aRoot);
        mListView = (ListView)lMenuView.findViewById(R.id.listview_menu);

        Vector<ViewIconsItem> lList = new Vector<ViewIconsItem>();
        // A non-null ordered list decides both which perspectives appear and their order; keys
        // that map to AM_VIEWS.none are skipped.
        List<String> list = MainInitializer.getCustomConfig().getCustomMenu().
                getOrderedItemList(CustomMenuCategory.CategoryType.Perspectives);
        if (list != null) {
            for (String key : list) {
                ConstantsManager.AM_VIEWS lView = ConstantsManager.AM_VIEWS.fromKey(key);
                if (lView != ConstantsManager.AM_VIEWS.none) {
                    // Only include enabled items
                    int lIndex = lView.getValue();
                    // Disabled entries are left out entirely; Grayed ones are still listed but
                    // flagged with setGrayed.
                    if (ConstantsManager.VIEWS_ENABLED[lIndex] != ConstantsManager.ItemState.Disabled) {
                        final ViewIconsItem item = new ViewIconsItem(aContext);
                        item.setTitle(ConstantsManager.VIEWS_MENU[lIndex]);
                        item.setBitmap(getIconPath(lIndex));
                        item.setViewType(ConstantsManager.AM_VIEWS.fromInteger(lIndex));
                        if (ConstantsManager.VIEWS_ENABLED[lIndex] == ConstantsManager.ItemState.Grayed) {
                            item.setGrayed(true);
                        }
                        lList.add(item);
                    }
                }
            }
        } else {
            // Without a custom order every VIEWS_MENU index is tried in array order, so
            // VIEWS_ENABLED and VIEWS_MENU_ICONS must be at least as long as VIEWS_MENU.
            for (int i = 0; i < ConstantsManager.VIEWS_MENU.length; i++) {
                // Only include enabled items
                if (ConstantsManager.VIEWS_ENABLED[i] != ConstantsManager.ItemState.Disabled) {
                    final ViewIconsItem item = new ViewIconsItem(aContext);
                    item.setTitle(ConstantsManager.VIEWS_MENU[i]);
                    item.setBitmap(getIconPath(i));
                    item.setViewType(ConstantsManager.AM_VIEWS.fromInteger(i));
                    if (ConstantsManager.VIEWS_ENABLED[i] == ConstantsManager.ItemState.Grayed) {
                        item.setGrayed(true);
                    }
                    lList.add(item);
                }
            }
        }

        mAdapter = new ViewsListAdapter(aContext, lList);
        mListView.setDivider(null);
        mListView.setCacheColorHint(0x00000000);
        mListView.setAdapter(mAdapter);

        // Prefer the "no ticker" padding, fall back to the default padding if it is missing
        Rectangle paddingInfo = AirshowMenu.getParser().getBoxInfo(LanguageUtilities.getLanguageTwoLett(),
                "Views_List_End_Padding_No_Ticker");
        if (paddingInfo == null) {
            paddingInfo = AirshowMenu.getParser().getBoxInfo(LanguageUtilities.getLanguageTwoLett(),
                    "Views_List_End_Padding");
        }
        // The cast needs aRoot's own layout params to be RelativeLayout.LayoutParams; the padding
        // box height becomes its bottom margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lMenuView.getLayoutParams();
        params.bottomMargin = paddingInfo.getHeight();
        lMenuView.setLayoutParams(params);

        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
    }

    /**
     * Autoplay and Command Center are view modes, not scenes, so they are checked first. Any other
     * mode marks the item that fromScene gives for the current scene, mirroring
     * ViewIconsItem.activateView.
     */
    public void refreshSelected(){

        if((StateEngine.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay) || 
        		(StateEngine.getViewMode()==StateChangeListener.ViewModes.Overhead_Autoplay)){
        	mAdapter.setActiveItem(ConstantsManager.AM_VIEWS.auto_play);
        } else if (StateEngine.getViewMode() == StateChangeListener.ViewModes.CommandCenter) {
            mAdapter.setActiveItem(ConstantsManager.AM_VIEWS.command_center);
        } else{
        	mAdapter.setActiveItem(ConstantsManager.AM_VIEWS.fromScene(StateEngine.getCurrentScene()));
        }
    }
    
    public void SetInitialFocus(){
    	mListView.smoothScrollToPosition(mTabNavHighlightIndex);
    	mListView.setSelection(mTabNavHighlightIndex);    	
    }
    
    /**
     * The old row is unhighlighted before the bounds check, so at index 0 no row stays highlighted
     * and false is returned. Otherwise the list scrolls only when the new row is at or past a
     * visible edge: with rows 2 to 6 visible, moving from 3 to 2 scrolls because 2 <= 2.
     */
    public boolean TabNavInputUp(){
    	
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
    	
    	if(mTabNavHighlightIndex == 0){
    		return false;
    	} else{
    		mTabNavHighlightIndex--;
    		int first = mListView.getFirstVisiblePosition();
    		int last = mListView.getLastVisiblePosition();
    		if(mTabNavHighlightIndex <= first || mTabNavHighlightIndex >= last ){
    			mListView.smoothScrollToPosition(mTabNavHighlightIndex);
    			mListView.setSelection(mTabNavHighlightIndex);
    		}
    		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
    		return true;
    	}
    }
    
    /**
     * Mirror of TabNavInputUp that stops at the last row; with 5 items, index 4 clears its
     * highlight and returns false.
     */
    public boolean TabNavInputDown(){
    	
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
    	
    	if(mTabNavHighlightIndex == (mAdapter.getCount() - 1)){
    		return false;
    	} else{
    		mTabNavHighlightIndex++;
    		int first = mListView.getFirstVisiblePosition();
    		int last = mListView.getLastVisiblePosition();
    		if(mTabNavHighlightIndex <= first || mTabNavHighlightIndex >= last ){
    			mListView.smoothScrollToPosition(mTabNavHighlightIndex);
    			mListView.setSelection(mTabNavHighlightIndex);
    		}
    		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
    		return true;
    	}
    }
    
    /**
     * Left and right return true without moving the highlight.
     */
    public boolean TabNavInputLeft() {
    	return true;
    }
    
    public boolean TabNavInputRight() {
    	return true;
    }
    
    /**
     * The item's action switches perspective through ViewIconsItem.activateView.
     */
    public void TabNavInputEnter() {
    	ViewIconsItem item = (ViewIconsItem)mAdapter.getItem(mTabNavHighlightIndex);
    	item.action();
    }

    /**
     * Scrolls to row 0 before highlighting it; the last-item variant below does the same with
     * getCount() - 1.
     */
    public void SetTabNavHighlightToFirstItem(){
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		mTabNavHighlightIndex = 0;
		SetInitialFocus();
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
    }
    
    public void SetTabNavHighlightToLastItem(){
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
		mTabNavHighlightIndex = mAdapter.getCount() - 1;
		SetInitialFocus();
		mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
    }

    /**
     * These toggle the row at the stored index without moving it, so a restore after a clear
     * brings back the same row.
     */
    void clearTabNavHighlight(){
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, false);
    }
    
    void restoreTabNavHighlight(){
    	mAdapter.SetTabNavHighlightAtIndex(mTabNavHighlightIndex, true);
    }
}
