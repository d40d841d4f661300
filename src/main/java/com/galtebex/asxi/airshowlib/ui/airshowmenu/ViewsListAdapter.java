/*
 * Binds a Vector of ViewIconsItem entries to the rows of the Airshow menu's views list. getView
 * inflates a row and styles it once from CSS boxes and fonts in customizeItem. The right-to-left
 * layout is used only on mobile when the language is right-to-left. The row's child views are
 * cached in an ItemHolder tag, so recycled rows skip that work. Each bind copies the item's title,
 * icons, background and grayed state into the cached views and installs a click handler.
 * setActiveItem and SetTabNavHighlightAtIndex change item state and then call
 * notifyDataSetChanged, so the list re-binds its rows rather than editing views directly.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Vector;

public class ViewsListAdapter extends BaseAdapter
{
    public static final int LINEAR_LAYOUT_CONTAINER = 0x1a;
    private Context mContext = null;
    private CssParser mCSS = null;
    /**
     * Highlight ImageView last bound at each list position; a slot stays null until its position
     * has been shown.
     */
    private Vector<ImageView> mTabNavHighlightImageArray;
    /**
     * Backing items, read in place, so the row count and order follow the caller's Vector.
     */
    private Vector<ViewIconsItem> mList;
    /**
     * Two-letter language code, used as the key for every CSS lookup in customizeItem.
     */
    private String mLang = null;
    
    public ViewsListAdapter(final Context context, final Vector<ViewIconsItem> itemList)
    {
        this.mList = new Vector<>();
        this.mTabNavHighlightImageArray = new Vector<>();
        this.mContext = context;
        this.mList = itemList;
        // setSize pads the Vector with nulls so getView can call set(position, ...) instead of
        // add. Vector.set throws for an index at or past this size, so positions are bounded by
        // the item count at construction.
        this.mTabNavHighlightImageArray.setSize(this.mList.size());
        // The parser and the language are captured once, so rows styled later still use the values
        // current when the adapter was built.
        this.mCSS = AirshowMenu.getParser();
        this.mLang = LanguageUtilities.getLanguageTwoLett();
    }
    
    public int getCount() {
        return this.mList.size();
    }
    
    /**
     * An out-of-range position, negative or too large, makes Vector.get throw, and that is mapped
     * to null; SetTabNavHighlightAtIndex relies on this to ignore bad indexes.
     */
    public Object getItem(final int position) {
        try {
            return this.mList.get(position);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
    
    /**
     * Ids are just positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    public long getItemId(final int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        ItemHolder holder;
        // Only a fresh inflate pays for customizeItem; a recycled view already carries its styled
        // children in its tag.
        if (v == null) {
            if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
                v = LayoutInflater.from(this.mContext).inflate(R.layout.am_list_item_views_rtl, null);
            }
            else {
                v = LayoutInflater.from(this.mContext).inflate(R.layout.am_list_item_views, null);
            }
            holder = new ItemHolder();
            this.customizeItem(v, holder);
            v.setTag(holder);
        }
        else {
            holder = (ItemHolder)v.getTag();
        }
        final ViewIconsItem item = (ViewIconsItem)this.getItem(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getIconView().setImageDrawable(item.getDrawable());
        // Both branches set color and alpha because a recycled row may still show the previous
        // item's grayed look. Example: a row that drew a grayed item at alpha 0.4 goes back to 1.0
        // and the CSS text colors when it next shows an enabled item.
        if (item.isGrayed()) {
            holder.getTitleView().setTextColor(Color.GRAY);
            holder.getIconView().setAlpha(0.4f);
        }
        else {
            holder.getTitleView().setTextColor(holder.mDefaultTextColors);
            holder.getIconView().setAlpha(1.0f);
        }
        // The separator image is loaded from the menu resource path on every bind.
        final Drawable sep = Util.getBitmapDrawableFile(this.mContext, AirshowMenu.buildResourcePath("mainmenu_delineator.png"));
        holder.getSepView().setImageDrawable(sep);
        holder.getTabNavHighlightView().setImageDrawable(item.getTabNavHighlight());
        holder.getContainer().setBackgroundDrawable(item.getBackground());
        // Each bind installs a new listener in place of the old one, so a click always acts on the
        // item this row now shows.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The touch is reported even for grayed items; only enabled items run their action
                // and become the active view.
                StateEngine.onTouch(true);
                if (!item.isGrayed()) {
                    item.action();
                    notifyDataSetChanged();
                    // setActiveItem calls notifyDataSetChanged again, so the list re-binds with
                    // the new selection.
                    ViewsListAdapter.this.setActiveItem(item.getViewType());
                }
            }
        });
        // Records which highlight view is bound at this position.
        this.mTabNavHighlightImageArray.set(position, holder.getTabNavHighlightView());
        return v;
    }
    
    /**
     * Applies the CSS geometry and font once per inflated row and fills the holder. Only the icon
     * path checks for a missing view, layout params or box; on a miss it logs and skips that
     * sizing step.
     */
    private void customizeItem(final View view, final ItemHolder holder) {
        final Rectangle rContainer = this.mCSS.getBoxInfo(this.mLang, "Views_List");
        final Rectangle rIcon = this.mCSS.getBoxInfo(this.mLang, "Views_List_Icon");
        final Rectangle rTabNavHighlight = this.mCSS.getBoxInfo(this.mLang, "Views_List_TabNav_Highlight");
        final Rectangle rSep = this.mCSS.getBoxInfo(this.mLang, "Views_List_Seperator");
        final Rectangle rText = this.mCSS.getBoxInfo(this.mLang, "Views_List_Text");
        final FontRecordInfo f = this.mCSS.getFontInfo(this.mLang, "Views_List_Text");
        final ImageView iv = (ImageView)view.findViewById(R.id.imageview_icon);
        if (iv == null) {
            Log.e("AirshowMenu", "ViewsListAdapter.customizeItem() iv is null !!!");
        }
        else {
            final ViewGroup.LayoutParams lp = iv.getLayoutParams();
            if (lp == null) {
                Log.e("AirshowMenu", "ViewsListAdapter.customizeItem() lp is null !!!");
            }
            else {
                if (rIcon == null) {
                    Log.e("AirshowMenu", "ViewsListAdapter.customizeItem() rIcon is null!!!");
                }
                else {
                    // The icon size comes straight from the box; without the box, the size in the
                    // layout is kept.
                    lp.height = rIcon.getHeight();
                    lp.width = rIcon.getWidth();
                }
                iv.setLayoutParams(lp);
            }
            holder.setIconView(iv);
        }
        final ImageView iv_tab_nav_highlight = (ImageView)view.findViewById(R.id.imageview_views_tabnav_highlight);
        final ViewGroup.MarginLayoutParams tab_nav_highlight_lp = (ViewGroup.MarginLayoutParams)iv_tab_nav_highlight.getLayoutParams();
        tab_nav_highlight_lp.width = rTabNavHighlight.getWidth();
        tab_nav_highlight_lp.height = rTabNavHighlight.getHeight();
        // The box's x and y become the left and top margins, placing the highlight within the row
        // layout.
        tab_nav_highlight_lp.setMargins(rTabNavHighlight.getX(), rTabNavHighlight.getY(), 0, 0);
        iv_tab_nav_highlight.setLayoutParams(tab_nav_highlight_lp);
        iv_tab_nav_highlight.setVisibility(View.VISIBLE);
        holder.setTabNavHighlightView(iv_tab_nav_highlight);
        final TextView tv = (TextView)view.findViewById(R.id.textview_desc);
        final ViewGroup.MarginLayoutParams tv_lp = (ViewGroup.MarginLayoutParams)tv.getLayoutParams();
        tv_lp.width = rText.getWidth();
        // Only the width and the left indent come from the text box; its height and y are not
        // used.
        tv_lp.setMargins(rText.getX(), 0, 0, 0);
        tv.setLayoutParams(tv_lp);
        // The CSS font size is taken in pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, f.getFontSize());
        tv.setTypeface(Utilities.getTypeFace(f));
        // A font color of 0 is treated as unset, which keeps the text color from the layout.
        if (f.getFontColor() != 0) {
            tv.setTextColor(f.getFontColor());
        }
        holder.setTitleView(tv);
        // Captured after the CSS color is applied, so getView restores that color when an item
        // stops being grayed.
        holder.mDefaultTextColors = tv.getTextColors();
        final LinearLayout layout = (LinearLayout)view.findViewById(R.id.linearlayout_container);
        final ViewGroup.LayoutParams layout_lp = layout.getLayoutParams();
        // Only the row height comes from the Views_List box.
        layout_lp.height = rContainer.getHeight();
        layout.setLayoutParams(layout_lp);
        holder.setContainer(layout);
        final ImageView iv_delineator = (ImageView)view.findViewById(R.id.imageview_delineator);
        final ViewGroup.LayoutParams rRulerWidth = iv_delineator.getLayoutParams();
        rRulerWidth.width = rSep.getWidth();
        iv_delineator.setLayoutParams(rRulerWidth);
        // FIT_XY stretches the separator image to the CSS width.
        iv_delineator.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.setSepView(iv_delineator);
    }
    
    /**
     * Marks every item whose view type equals type as selected and clears all the others. If
     * several items share the type, all of them are selected; if none match, none is.
     */
    public void setActiveItem(final ConstantsManager.AM_VIEWS type) {
        for (int i = 0; i < this.mList.size(); ++i) {
            final ViewIconsItem item = (ViewIconsItem)this.getItem(i);
            item.setSelected(item.getViewType() == type);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Changes only the item's highlight flag; the highlight view updates when the list re-binds
     * its rows.
     */
    public void SetTabNavHighlightAtIndex(final int index, final boolean bSetHighlight) {
        final ViewIconsItem item = (ViewIconsItem)this.getItem(index);
        if (item == null) {
            return;
        }
        item.setTabNavHighlighted(bSetHighlight);
        this.notifyDataSetChanged();
    }
    
    /**
     * Child views found once in customizeItem and kept as the row's tag, along with the title's
     * starting text colors.
     */
    private static class ItemHolder
    {
        private ImageView mIconView;
        private TextView mTitleView;
        private ColorStateList mDefaultTextColors;
        private LinearLayout mContainer;
        private ImageView mSepView;
        private ImageView mTabNavHighlightView;
        
        public void setIconView(final ImageView iconView) {
            this.mIconView = iconView;
        }
        
        public ImageView getIconView() {
            return this.mIconView;
        }
        
        public void setTitleView(final TextView textView) {
            this.mTitleView = textView;
        }
        
        public TextView getTitleView() {
            return this.mTitleView;
        }
        
        public LinearLayout getContainer() {
            return this.mContainer;
        }
        
        public void setContainer(final LinearLayout container) {
            this.mContainer = container;
        }
        
        public void setSepView(final ImageView sepView) {
            this.mSepView = sepView;
        }
        
        public ImageView getSepView() {
            return this.mSepView;
        }
        
        public void setTabNavHighlightView(final ImageView tabNavHighlightView) {
            this.mTabNavHighlightView = tabNavHighlightView;
        }
        
        public ImageView getTabNavHighlightView() {
            return this.mTabNavHighlightView;
        }
    }
}
