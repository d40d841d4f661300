/*
 * Binds a Vector of LayersItem entries to list rows, each with a check box, a title, a separator
 * image and a tab-navigation highlight. A row is inflated once and sized and styled in
 * customizeItem from the CSS parser's boxes for the current two-letter language. Its views are
 * cached in an ItemHolder stored as the view tag, and getView then redraws the row from its item's
 * checked, grayed and highlight flags. Clicking a row flips the item's checked flag and calls
 * notifyDataSetChanged, so the items hold the state and the rows only mirror it.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Vector;

public class LayersListAdapter extends BaseAdapter {
	private Context mContext = null;
	private CssParser mCSS = null;
	private Vector<LayersItem> mList;
	private String mLang = null;

	public LayersListAdapter(Context context, Vector<LayersItem> list) {
		super();
		this.mContext = context;
		// The caller's Vector is kept by reference, so changes made to it elsewhere appear after
		// notifyDataSetChanged.
		this.mList = list;

		// The parser and language are read once here, so every row is styled for the language that
		// was current when the adapter was built.
		this.mCSS = AirshowMenu.getParser();
		mLang = LanguageUtilities.getLanguageTwoLett();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields null instead of throwing, and SetTabNavHighlightAtIndex
		// relies on that.
		try {
			return mList.get(position);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;

		// Inflation and customizeItem run only for new rows; a recycled row reuses the holder from
		// its tag, so the CSS sizing is applied once per view.
		if (convertView == null) {
			int layout_id = R.layout.am_list_item_layers;
			// The right-to-left layout is used only on mobile; the click handler below must pick
			// the same child index.
			if (MainInitializer.IsMobile() && LanguageUtilities.isRightToLeft()) {
				layout_id = R.layout.am_list_item_layers_rtl;
			}

			convertView = LayoutInflater.from(mContext).inflate(layout_id, null);

			holder = new ItemHolder();


			customizeItem(convertView, holder);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final LayersItem item = (LayersItem) getItem(position);

		holder.getTitleView().setText(item.getTitle());
		holder.setChecked(item.isChecked());
		holder.getSepView().setImageDrawable(Util.getBitmapDrawableFile(
				mContext, AirshowMenu.buildResourcePath("mainmenu_delineator.png")));
		holder.setTabNavHighlighted(item.isTabNavHighlighted());

		// Both branches are needed because a recycled row may still carry the gray state of
		// another item; the saved default colors restore the styled title color.
		if(item.isGrayed())
		{
			holder.getTitleView().setTextColor(Color.GRAY);
			holder.getCheckButton().setEnabled(false);
		}
		else
		{
			holder.getTitleView().setTextColor(holder.mDefaultTitleColors);
			holder.getCheckButton().setEnabled(true);
		}

		// A new listener is set on every bind so it captures this position's item and replaces the
		// one left on a recycled row.
		holder.getContainer().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The touch is reported before the gray check, so taps on grayed rows are still
				// reported.
				StateEngine.onTouch(true);
				if(item.isGrayed())
				{
					return;
				}
				item.setChecked(!item.isChecked());
				// This rebinds visible rows through getView, but the clicked row's check image is
				// also set directly below.
				notifyDataSetChanged();

				BitmapDrawable check;

				if(item.isChecked())
					check =  Util.getBitmapDrawableFile(
							mContext, AirshowMenu.buildResourcePath("btn_check_box_filled.png"));
				else
					check =  Util.getBitmapDrawableFile(
							mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png"));

				// The checkbox is the second child in the mobile right-to-left layout
				int index = 0;
				if (MainInitializer.IsMobile()){
					if(LanguageUtilities.isRightToLeft()) {
						index = 1;
					}
				}

				ImageView imageView = (ImageView) ((ViewGroup) v).getChildAt(index);
				imageView.setImageDrawable(check);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's views and its title colors so rebinding skips findViewById.
	 */
	private static class ItemHolder {
		private ImageView mCheckButton;
		private TextView mTitleView;
		private LinearLayout mContainer;
		private ImageView mSepView;
		private ImageView mTabNavHighlightView;
		private ColorStateList mDefaultTitleColors;

		public void setCheckButton(ImageView button) {
			mCheckButton = button;
		}

		public ImageView getCheckButton() {
			return mCheckButton;
		}

		public void setTitleView(TextView view) {
			mTitleView = view;
		}

		public TextView getTitleView() {
			return mTitleView;
		}

		public LinearLayout getContainer() {
			return mContainer;
		}

		public void setContainer(LinearLayout view) {
			mContainer = view;
		}

		public void setSepView(ImageView view) {
			mSepView = view;
		}

		public ImageView getSepView() {
			return mSepView;
		}

		public void setTabNavHighlightView(ImageView view) {
			this.mTabNavHighlightView = view;
		}
		
		/**
		 * Picks the filled or default image, set as the background when standalone and as the
		 * image content otherwise.
		 */
		public void setChecked(boolean checked) {
			BitmapDrawable backgroundImage = null;
			
			if (mCheckButton != null) {
				if (checked) {
					backgroundImage =  Util.getBitmapDrawableFile(
							mCheckButton.getContext(), AirshowMenu.buildResourcePath("btn_check_box_filled.png"));
				} else {
					backgroundImage =  Util.getBitmapDrawableFile(
							mCheckButton.getContext(), AirshowMenu.buildResourcePath("btn_check_box_default.png"));
				}
				
				if (MainInitializer.IsStandalone()) {
					mCheckButton.setBackgroundDrawable(backgroundImage);
				} else {
					mCheckButton.setImageDrawable(backgroundImage);
				}
			}
		}
		
		public void setTabNavHighlighted(boolean highlight) {
			if (mTabNavHighlightView != null) {
				// When highlight is false the drawable stays null, which clears any earlier
				// highlight on a recycled row.
				BitmapDrawable backgroundImage = null;
				
				if (highlight) {
					backgroundImage =  Util.getBitmapDrawableFile(
							mCheckButton.getContext(), AirshowMenu.buildResourcePath("tab_layers.png"));
				}
				
				if (MainInitializer.IsStandalone()) {
					mTabNavHighlightView.setBackgroundDrawable(backgroundImage);
				} else {
					mTabNavHighlightView.setImageDrawable(backgroundImage);
				}
			}
		}
	}

	/**
	 * Reads six CSS entries for the adapter's language, applies their sizes and offsets to the
	 * freshly inflated row, and stores each view in the holder.
	 */
	private void customizeItem(View listItem, final ItemHolder holder) {
		Rectangle listBoxInfo = this.mCSS.getBoxInfo(this.mLang, "Layers_List");
		Rectangle checkBoxBoxInfo = this.mCSS.getBoxInfo(this.mLang, "Layers_List_Checkbox");
		Rectangle tabNavHighlightBoxInfo = this.mCSS.getBoxInfo(this.mLang, "Layers_List_TabNav_Highlight");
		Rectangle sepBoxInfo = this.mCSS.getBoxInfo(this.mLang, "Layers_List_Seperator");
		Rectangle listTextBoxInfo = this.mCSS.getBoxInfo(this.mLang, "Layers_List_Text");
		FontRecordInfo listTextFontInfo = this.mCSS.getFontInfo(this.mLang, "Layers_List_Text");

		ImageView checkButton = (ImageView) listItem.findViewById(R.id.imageview_checkbox);

		ViewGroup.LayoutParams checkButtonLayoutParams = checkButton.getLayoutParams();

		checkButtonLayoutParams.height = checkBoxBoxInfo.getHeight();
		checkButtonLayoutParams.width = checkBoxBoxInfo.getWidth();
		checkButton.setLayoutParams(checkButtonLayoutParams);
		checkButton.setImageDrawable(Util.getBitmapDrawableFile(
				mContext, AirshowMenu.buildResourcePath("btn_check_box_default.png")));
		holder.setCheckButton(checkButton);
		
		ImageView tabNavHighlight = (ImageView) listItem.findViewById(R.id.imageview_layers_tabnav_highlight);

		ViewGroup.MarginLayoutParams tabNavHighlightLayoutParams = (ViewGroup.MarginLayoutParams) tabNavHighlight.getLayoutParams();

		tabNavHighlightLayoutParams.width = tabNavHighlightBoxInfo.getWidth();
		tabNavHighlightLayoutParams.height = tabNavHighlightBoxInfo.getHeight();
		// The highlight is placed by the box's X and Y as left and top margins, with right and
		// bottom left at zero.
		tabNavHighlightLayoutParams.setMargins(tabNavHighlightBoxInfo.getX(), tabNavHighlightBoxInfo.getY(), 0, 0);
		tabNavHighlight.setLayoutParams(tabNavHighlightLayoutParams);
		tabNavHighlight.setVisibility(View.VISIBLE);
		holder.setTabNavHighlightView(tabNavHighlight);

		TextView title = (TextView) listItem.findViewById(R.id.textview_desc);

		ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();

		titleLayoutParams.width = listTextBoxInfo.getWidth();
		// Only the horizontal offset is applied to the title; its height and vertical position
		// come from the layout.
		titleLayoutParams.setMargins(listTextBoxInfo.getX(), 0, 0, 0);
		title.setLayoutParams(titleLayoutParams);

		// The CSS font size is taken as pixels, not scaled units.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,listTextFontInfo.getFontSize());
		title.setTypeface(Utilities.getTypeFace(listTextFontInfo));
		// A font color of 0 is treated as unset, so the layout's own text color is kept.
		if (listTextFontInfo.getFontColor() != 0) {
			title.setTextColor(listTextFontInfo.getFontColor());
		}
		// Captured after the CSS color is applied, so un-graying a row in getView restores that
		// color rather than gray.
		holder.mDefaultTitleColors = title.getTextColors();
		holder.setTitleView(title);

		LinearLayout container = (LinearLayout) listItem.findViewById(R.id.linearlayout_container);
		ViewGroup.LayoutParams listLayoutParams = container.getLayoutParams();
		listLayoutParams.height = listBoxInfo.getHeight();
		container.setLayoutParams(listLayoutParams);
		holder.setContainer(container);

		ImageView sep = (ImageView) listItem.findViewById(R.id.imageview_delineator);
		ViewGroup.LayoutParams sepLayoutParams = sep.getLayoutParams();
		sepLayoutParams.width = sepBoxInfo.getWidth();
		sep.setLayoutParams(sepLayoutParams);
		// FIT_XY stretches the separator image to exactly the CSS width.
		sep.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.setSepView(sep);
	}
	
	public void SetTabNavHighlightAtIndex(int index, boolean highlight) {
		LayersItem item = (LayersItem)getItem(index);

		// getItem returns null for an out-of-range index, so such calls are ignored.
		if (item == null)
		{
			return;
		}
		
		item.setTabNavHighlighted(highlight);
		// Only the item's flag is changed; the rebind makes getView apply it to the row.
		notifyDataSetChanged();
	}
}
