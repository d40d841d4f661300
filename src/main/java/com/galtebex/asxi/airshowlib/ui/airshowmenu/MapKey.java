/*
 * Builds a map key panel as a RelativeLayout whose size and screen offset come from stylesheet
 * boxes, keyed by the two-letter language code and the docking side. The constructor loads the
 * menu's shared parser and the language, sizes the layout, then creates a background. If a map key
 * file path, a "main3dApp" parser and a "HelpPanel" box that fits the menu box are all available,
 * that file's image is centred in the box. Otherwise a bundled picture chosen by text direction is
 * used, and text labels are laid over it, each placed and styled from its own stylesheet entry.
 * Touches on the background are consumed.
 */
package com.galtebex.asxi.airshowlib.ui.airshowmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * @brief
 * 
 * Map Key Page Class - Displays Map Key Page.
 * 
 */
public class MapKey extends RelativeLayout {
	private Context mContext = null; // Context (parent)
	private ImageView mImageViewBackground; // The background image

	/**
	 * Selects whether the "MapKey_MenuRight" or the "MapKey_MenuLeft" box is used for sizing and
	 * for the background.
	 */
	private boolean mDockedRight = true;
	/**
	 * Parser shared with the rest of the menu, obtained in the constructor.
	 */
	private CssParser mCSS = null;
	/**
	 * Read once in the constructor, so every later lookup keeps using this code even if the device
	 * language changes.
	 */
	private String mLang = null;

	/**
	 * @brief
	 * 
	 *        Constructor
	 * @param context
	 *            (Context): Parent
	 * @param dockedRight
	 *            (boolean): (true) coded that the menu is docked right.
	 */
	public MapKey(Context context, boolean dockedRight) {
		super(context);
		/** Load Parser
		 */
		mContext = context;
		mDockedRight = dockedRight;
		// Parser and language must be set before the two calls below, because both read them.
		mCSS = AirshowMenu.getParser();
		mLang = LanguageUtilities.getLanguageTwoLett();
		setupLayoutParams();
		createUIElements();
	}

	/**
	 * Expects the parser to return a box for the chosen side, since its fields are read without a
	 * null check.
	 */
	private void setupLayoutParams() {
		Rectangle rect;

		if (mDockedRight)
			rect = mCSS.getBoxInfo(mLang, "MapKey_MenuRight");
		else
			rect = mCSS.getBoxInfo(mLang, "MapKey_MenuLeft");

		// Unqualified LayoutParams resolves to RelativeLayout.LayoutParams here; the margins place
		// the whole key inside its parent.
		LayoutParams params = new LayoutParams(rect.getWidth(), rect.getHeight());
		params.leftMargin = rect.GetLeft();
		params.topMargin = rect.GetTop();

		setLayoutParams(params);
		// With no padding, child coordinates taken from the boxes map directly onto this layout's
		// edges.
		setPadding(0, 0, 0, 0);
	}

	private void createUIElements() {
		// Labels are added only over the bundled background; no labels are added when the file
		// image is shown or no menu box exists.
		if (!createBackground())
			createTextViews();
	}

	/**
	 * Creates the background image.
	 * 
	 * @return true if the text views must not be created on top of the background
	 */
	private boolean createBackground() {
		// Get MapKey_MenuRight/Left reactangle information for background
		Rectangle rect;
		// Same box choice as setupLayoutParams, read again here so it can be adjusted for the
		// background.
		if (mDockedRight)
			rect = mCSS.getBoxInfo(mLang, "MapKey_MenuRight");
		else
			rect = mCSS.getBoxInfo(mLang, "MapKey_MenuLeft");

		// With no box, nothing is added and returning true also suppresses the labels.
		if (rect == null)
			return true;

		// The layout's left margin already carries the screen offset, so x is zeroed for this
		// child box.
		rect.setX(0);
		// Stays true only on the single path that shows the file image; every fallback branch
		// clears it.
		boolean mapkeyImageShown = true;
		String mapkeyPath = AirshowMenu.getMapkeyFilePath();

		if (mapkeyPath != null && !mapkeyPath.isEmpty()) {
			// Get MapKey rectangle information
			CssParser mt3dCSS = Utilities.getMultiLanguageParser(mContext, "main3dApp");
			// Without the "main3dApp" parser there is no HelpPanel size to fit, so the bundled
			// background is used.
			if (mt3dCSS != null) {
				Rectangle mkRect = mt3dCSS.getBoxInfo(mLang, "HelpPanel");
				if (mkRect == null) {
					mImageViewBackground = Util.createImageView(mContext, rect, AirshowMenu
							.buildResourcePath(
									(!LanguageUtilities.isRightToLeft() ? "mapkey_background.png"
											: "mapkey_background_rtl.png")),
									false);
					mapkeyImageShown = false;
				} else {
					// Gives the panel the menu box's origin, so the containment test compares the
					// two from a shared corner.
					mkRect.setX(rect.GetLeft());
					mkRect.setY(rect.getY());

					if (rect.Contains(mkRect)) {
						// Centres the image: for a 400x600 box and a 300x500 panel, both offsets
						// are 50, so the image sits at left+50, top+50 at 300x500.
						int mkXOffset = (rect.getWidth() - mkRect.getWidth()) / 2;
						int mkYOffset = (rect.getHeight() - mkRect.getHeight()) / 2;
						// Loads the image from the map key file path and sizes it to the HelpPanel
						// dimensions rather than the menu box.
						mImageViewBackground = Utilities.createImageView(mContext, NativeInterface
								.getResource(mapkeyPath, true), rect.GetLeft() + mkXOffset, rect
								.GetTop()
								+ mkYOffset, mkRect.getWidth(), mkRect.getHeight());
					} else {
						// The panel does not fit inside the menu box, so the bundled picture is
						// used and the labels will be drawn.
						mImageViewBackground = Util.createImageView(mContext, rect, AirshowMenu
								.buildResourcePath(
										(!LanguageUtilities.isRightToLeft() ? "mapkey_background.png"
												: "mapkey_background_rtl.png")),
										false);
						mapkeyImageShown = false;
					}
				}
			} else {
				mImageViewBackground = Util.createImageView(mContext, rect, AirshowMenu
						.buildResourcePath(
								(!LanguageUtilities.isRightToLeft() ? "mapkey_background.png"
										: "mapkey_background_rtl.png")),
								false);
				mapkeyImageShown = false;
			}
		} else {
			// No map key path is set, so the bundled picture, with its right-to-left variant,
			// becomes the background.
			mImageViewBackground = Util.createImageView(mContext, rect, AirshowMenu
					.buildResourcePath(
							(!LanguageUtilities.isRightToLeft() ? "mapkey_background.png"
									: "mapkey_background_rtl.png")),
							false);
			mapkeyImageShown = false;
		}

		// Index 0 keeps the background behind every view added later, including the labels.
		addView(mImageViewBackground, 0);

		mImageViewBackground.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Consume touch to make sure no events pass beyond this layer
				return true;
			}

		});

		// True means the file image already fills the key, so createUIElements skips the labels.
		return mapkeyImageShown;
	}

	private void createTextViews() {
		String mapkeySpeling;
		Rectangle rect;
		FontRecordInfo font;
		TextView tv;

		/*
		 * Need to check that the text fits into the rectangle defined in the CSS!!!
		 */
		rect = mCSS.getBoxInfo(mLang, "MapKey_Title");
		// Each label reads its box and font under the same stylesheet key, so a new label needs
		// both entries.
		font = mCSS.getFontInfo(mLang, "MapKey_Title");
		// Bottom gravity anchors the text to the lower edge of its box.
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Title.getId());
		// Falls back to the enum entry's name when the native spelling is null or empty.
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Title
				.getName()
				: mapkeySpeling);
		// The typeface is set separately from the font record after the view is created.
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_Group1Heading");
		font = mCSS.getFontInfo(mLang, "MapKey_Group1Heading");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface
				.getInfoSpelling(AirshowEnum.InfoID.MK_Group1Heading.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Group1Heading
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_Group2Heading");
		font = mCSS.getFontInfo(mLang, "MapKey_Group2Heading");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface
				.getInfoSpelling(AirshowEnum.InfoID.MK_Group2Heading.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Group2Heading
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		// Group 1 labels are added after both headings, in this order, each in its own stylesheet
		// box.
		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_CountyCapitols");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_CountyCapitols");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface
				.getInfoSpelling(AirshowEnum.InfoID.MK_CountyCapitols.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_CountyCapitols
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_Cities");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_Cities");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Cities.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Cities
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_WaterBasedPOI");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_WaterBasedPOI");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_WaterBasedPOI
				.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_WaterBasedPOI
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_StateCapitols");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_StateCapitols");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_StateCapitols
				.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_StateCapitols
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_LandBasePOI");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_LandBasePOI");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_LandBasePOI.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_LandBasePOI
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		rect = mCSS.getBoxInfo(mLang, "MapKey_G1_Airports");
		font = mCSS.getFontInfo(mLang, "MapKey_G1_Airports");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Airports.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Airports
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		// Group 2 reuses the Cities text id from group 1, so the same wording appears in a
		// different box.
		rect = mCSS.getBoxInfo(mLang, "MapKey_G2_Cities");
		font = mCSS.getFontInfo(mLang, "MapKey_G2_Cities");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_Cities.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_Cities
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		// Shares the LandBasePOI text id with the group 1 entry.
		rect = mCSS.getBoxInfo(mLang, "MapKey_G2_LandBasePOI");
		font = mCSS.getFontInfo(mLang, "MapKey_G2_LandBasePOI");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_LandBasePOI.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_LandBasePOI
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);

		// Shares the WaterBasedPOI text id with the group 1 entry.
		rect = mCSS.getBoxInfo(mLang, "MapKey_G2_WaterBasedPOI");
		font = mCSS.getFontInfo(mLang, "MapKey_G2_WaterBasedPOI");
		tv = Util.createTextView(mContext, rect, font, android.view.Gravity.BOTTOM);
		mapkeySpeling = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.MK_WaterBasedPOI
				.getId());
		tv.setText(mapkeySpeling == null || mapkeySpeling.length() == 0 ? AirshowEnum.InfoID.MK_WaterBasedPOI
				.getName()
				: mapkeySpeling);
		tv.setTypeface(Utilities.getTypeFace(font));
		addView(tv);
	}

	public boolean getDockedRight() {
		return mDockedRight;
	}

	/**
	 * Only the layout parameters are recomputed; the background and labels built at construction
	 * keep the box of the original side.
	 */
	public void setDockingPosition(boolean right) {
		mDockedRight = right;
		setupLayoutParams();
	}
}
