/*
 * Draws a pitch-and-roll attitude gauge: stacked images for ground, sky, pitch dial, roll ring and
 * gauge overlay, plus pitch and roll value/unit text. The constructor builds the child views only
 * when a CSS parser is supplied, then reads a fresh FlightData and passes it to update so the
 * gauge shows current values at once. createViews loads each image, scales it and places it by CSS
 * boxes, adding the images at fixed child indices 0 to 4 from back to front. A missing resource or
 * box logs an error and stops, so every image created after that point stays null. On each changed
 * reading, update rotates the ring and dial by the negative roll, shows sky or ground by the sign
 * of pitch, and rebuilds the dial bitmap through updatePitchRollDial; m_nPitchValue and
 * m_nRollValue hold the last drawn reading.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class CCInstrumentPitchRollView extends CCInstrumentView {

	/**
	 * Pitch is clamped to this range before it moves the dial or picks sky or ground; the text
	 * still shows the unclamped native value. For example, a pitch of 70 is treated as 50, which
	 * shifts the dial 60 px on non-4K hardware.
	 */
	private static final int MAX_PITCH = 50;
	private static final int MIN_PITCH = -50;

	// Bitmap & Property for Pitch Engraving
	private Bitmap maskBitmap = null;
	/**
	 * Scaled source image of the pitch dial, kept apart from pitchDialView because each dial
	 * redraw replaces that view's image with a newly composed bitmap.
	 */
	private Bitmap pitchDialBitmap = null;
	private ImageView groundView = null;
	private ImageView skyView = null;
	private ImageView pitchDialView = null;
	private ImageView rollRingView = null;
	private ImageView ringOverlayView = null;
	private TextView pitchUnit;
	private TextView pitchValue;
	private TextView rollUnit;
	private TextView rollValue;
	/**
	 * Last drawn pitch (after clamping) and roll; update skips redrawing when a reading matches
	 * both. The starting value only needs to differ from the first reading so that reading is
	 * drawn.
	 */
	private int m_nPitchValue = -10000;
	private int m_nRollValue = -10000;

	/**
	 * Size of the RollRing box, saved in createViews and used as the composed dial bitmap size on
	 * 4K hardware.
	 */
	private int mDialWidth = 0;
	private int mDialHeight = 0;
	private LinearLayout pitchUnitValueContainer;
	private RelativeLayout pitchUnitValueLayout;
	private LinearLayout rollUnitValueContainer;
	private RelativeLayout rollUnitValueLayout;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - Context of the calling class
	 */
	public CCInstrumentPitchRollView(Context context, CssParser cssParser) {
		super(context, cssParser);

		// With a transparent background, only the layered images and the text are visible.
		setBackgroundColor(Color.TRANSPARENT);

		// Set padding to 0
		setPadding(0, 0, 0, 0);

		// Without a parser, no child views exist. The first update, fed by a FlightData that was
		// just refreshed, sets the initial text, rotation and dial.
		if (cssParser != null) {
			createViews(context, cssParser);
			FlightData flightData = new FlightData();
			flightData.update();
			update(flightData);
		}
	}

	private void createViews(Context context, CssParser parser) {
		FontRecordInfo fri;
		Rectangle rect;

		fri = parser.getFontInfo(langStr, "PitchValue");
		// This box positions the whole pitch value-and-unit group; the unit has a font of its own
		// but no box.
		rect = parser.getBoxInfo(langStr, "PitchValue");
		pitchValue = Utilities.createTextView(context, "", fri);
		pitchValue.setSingleLine();

		fri = parser.getFontInfo(langStr, "PitchUnit");
		pitchUnit = Utilities.createTextView(context, "", fri);
		pitchUnit.setSingleLine();

		pitchUnitValueLayout = new RelativeLayout(context);
		// The layout is as wide as the CSS box and its height wraps the text. The top-left rules
		// plus margins place it at the box's absolute position inside this RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.getWidth(),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = rect.GetTop();
		params.leftMargin = rect.GetLeft();
		addView(pitchUnitValueLayout, params);

		pitchUnitValueContainer = new LinearLayout(context);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The inner container is centred horizontally inside the box-wide layout, so the value and
		// unit stay centred as a pair whatever the length of the text.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pitchUnitValueLayout.addView(pitchUnitValueContainer, params);
		pitchUnitValueContainer.setGravity(Gravity.CENTER);

		fri = parser.getFontInfo(langStr, "RollValue");
		rect = parser.getBoxInfo(langStr, "RollValue");
		rollValue = Utilities.createTextView(context, "", fri);
		rollValue.setSingleLine();

		fri = parser.getFontInfo(langStr, "RollUnit");
		rollUnit = Utilities.createTextView(context, "", fri);
		rollUnit.setSingleLine();

		rollUnitValueLayout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(rect.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = rect.GetTop();
		params.leftMargin = rect.GetLeft();
		addView(rollUnitValueLayout, params);

		rollUnitValueContainer = new LinearLayout(context);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rollUnitValueLayout.addView(rollUnitValueContainer, params);
		rollUnitValueContainer.setGravity(Gravity.CENTER);

		// Create the mask for the pitch engraving
		String resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_alpha_mask.png";

		String path = NativeInterface.getResource(resourcePath, true);

		// A missing mask stops view creation here, so no gauge images are created and the base
		// unit/value views are not removed.
		if (path == null) {
			Log.e("Command Center", "Pitch/roll alpha mask graphic not found");
			return;
		}

		maskBitmap = ImageCache.getBitmap(path);
		boolean uniformScale;

		// The mask is scaled with the same rule as the ground and sky faces, so the mask and the
		// dial area match in scale.
		uniformScale = parser.usesUniformScaling(langStr,
				"PitchRollGroundSkyFace");
		if (uniformScale == true) {
			maskBitmap = Utilities.getUniformScaledBitmap(maskBitmap);
		} else {
			maskBitmap = Utilities.getSystemScaledBitmap(maskBitmap);
		}

		Rectangle displayArea;

		displayArea = parser.getBoxInfo(langStr, "PitchRollGroundSkyFace");
		if (displayArea == null) {
			Log.e("Command Center", "PitchRollGroundSkyFace box not found in css");
			return;
		}

		resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_ground_background.png";

		path = NativeInterface.getResource(resourcePath, true);

		if (path == null) {
			Log.e("Command Center", "Pitch/roll ground background graphic not found");
			return;
		}

		Bitmap bitmap;

		bitmap = ImageCache.getBitmap(path);

		if (uniformScale == true) {
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		} else {
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}

		// Ground sits at child index 0 and sky at index 1, the lowest layers; update shows exactly
		// one of them at a time.
		groundView = new ImageView(context);
		groundView.setImageBitmap(bitmap);
		groundView.setAdjustViewBounds(true);

		if (!HardwareCapabilities.Is4KDEU()) {
			groundView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			groundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// On 4K hardware the ground image gets no margins and so sits at the view's top-left,
		// while the sky image below always uses the box margins.
		if (!HardwareCapabilities.Is4KDEU()) {
			params.topMargin = displayArea.GetTop();
			params.leftMargin = displayArea.GetLeft();
		}

		addView(groundView, 0, params);

		resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_sky_background.png";

		path = NativeInterface.getResource(resourcePath, true);

		if (path == null) {
			Log.e("Command Center", "Pitch/roll sky background graphic not found");
			return;
		}

		bitmap = ImageCache.getBitmap(path);

		if (uniformScale == true) {
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		} else {
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}

		skyView = new ImageView(context);
		skyView.setImageBitmap(bitmap);
		skyView.setAdjustViewBounds(true);

		if (!HardwareCapabilities.Is4KDEU()) {
			skyView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			skyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = displayArea.GetTop();
		params.leftMargin = displayArea.GetLeft();

		addView(skyView, 1, params);

		// Load the pitch dial
		resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_pitch_dial.png";
		path = NativeInterface.getResource(resourcePath, true);

		if (path == null) {
			Log.e("Command Center", "Pitch/roll pitch dial graphic not found");
			return;
		}

		pitchDialBitmap = ImageCache.getBitmap(path);

		// The dial's own scaling rule replaces the face rule; the ring section below replaces it
		// again with the RollRing rule.
		uniformScale = parser.usesUniformScaling(langStr, "PitchDial");
		if (uniformScale == true) {
			pitchDialBitmap = Utilities.getUniformScaledBitmap(pitchDialBitmap);
		} else {
			pitchDialBitmap = Utilities.getSystemScaledBitmap(pitchDialBitmap);
		}

		// The pitch dial and the roll ring share the RollRing box, so both have the same size and
		// position and rotate about the same centre.
		displayArea = parser.getBoxInfo(langStr, "RollRing");

		if (displayArea == null) {
			Log.e("Command Center", "RollRing box not found in css");
			return;
		}

		pitchDialView = new ImageView(context);
		pitchDialView.setImageBitmap(pitchDialBitmap);
		pitchDialView.setAdjustViewBounds(true);

		if (!HardwareCapabilities.Is4KDEU()) {
			pitchDialView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			pitchDialView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = displayArea.GetTop();
		params.leftMargin = displayArea.GetLeft();

		// RollRing will reuse displayArea
		params.width = displayArea.getWidth();
		params.height = displayArea.getHeight();

		// Save dial width and height
		mDialWidth = params.width;
		mDialHeight = params.height;

		// Index 2 places the dial above sky and ground but below the roll ring and the overlay.
		addView(pitchDialView, 2, params);

		resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_roll_ring.png";

		path = NativeInterface.getResource(resourcePath, true);

		if (path == null) {
			Log.e("Command Center", "Pitch/roll roll ring graphic not found");
			return;
		}

		bitmap = ImageCache.getBitmap(path);

		// Roll ring and gauge overlay use the RollRing scaling
		uniformScale = parser.usesUniformScaling(langStr, "RollRing");
		if (uniformScale == true) {
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		} else {
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}

		rollRingView = new ImageView(context);
		rollRingView.setImageBitmap(bitmap);
		rollRingView.setAdjustViewBounds(true);

		if (!HardwareCapabilities.Is4KDEU()) {
			rollRingView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			rollRingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = displayArea.GetTop();
		params.leftMargin = displayArea.GetLeft();

		// RollRing will reuse displayArea
		params.width = displayArea.getWidth();
		params.height = displayArea.getHeight();

		// The roll ring sits above the dial at index 3, and the gauge overlay added below goes on
		// top at index 4.
		addView(rollRingView, 3, params);

		resourcePath = CommandCenterLayout.getCommandCenterResourcePath()
				+ "pitch_roll_gauge.png";

		path = NativeInterface.getResource(resourcePath, true);

		if (path == null) {
			Log.e("Command Center", "Pitch/roll gauge graphic not found");
			return;
		}

		bitmap = ImageCache.getBitmap(path);

		// uniformScale still holds the RollRing setting, so the gauge overlay is scaled the same
		// way as the roll ring.
		if (uniformScale == true) {
			bitmap = Utilities.getUniformScaledBitmap(bitmap);
		} else {
			bitmap = Utilities.getSystemScaledBitmap(bitmap);
		}

		ringOverlayView = new ImageView(context);
		ringOverlayView.setImageBitmap(bitmap);
		ringOverlayView.setAdjustViewBounds(true);

		if (!HardwareCapabilities.Is4KDEU()) {
			ringOverlayView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			ringOverlayView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		// The overlay gets no margins, so it is anchored at this view's top-left corner.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		addView(ringOverlayView, 4, params);

		// Remove the base class unit/value views; pitch and roll use their own
		unitValueLayout.removeAllViews();
		// The base class layout is emptied and detached because pitch and roll each have their own
		// value/unit group.
		unitValueContainer.removeAllViews();
		removeView(unitValueLayout);

		//Set the view Ids
		pitchValue.setId(702);
		pitchUnit.setId(703);

		isRightToLeft = LanguageUtilities.isRightToLeft();

		// This must run after isRightToLeft is set on the line above, because that flag decides
		// the order of the children.
		addPitchRollTextViews();

		// The checked state reflects whether the state engine currently has the pitch-and-roll
		// gauge selected.
		setChecked(StateEngine.isCCGaugeSelected(StateChangeListener.CCGaugeSelections.PitchAndRoll));

	}

	/**
	 * Add values to the viewholders base on language direction
	 */
	private void addPitchRollTextViews() {
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// In right-to-left languages the unit comes before the value. In both orders, only the
		// first child gets 2 px of right padding to separate the pair.
		if (isRightToLeft) { // RTL
			pitchUnit.setPadding(0, 0, 2, 0);
			pitchUnitValueContainer.addView(pitchUnit, params);

			pitchValue.setPadding(0, 0, 0, 0);
			pitchUnitValueContainer.addView(pitchValue, params);

			rollUnit.setPadding(0, 0, 2, 0);
			rollUnitValueContainer.addView(rollUnit, params);

			rollValue.setPadding(0, 0, 0, 0);
			rollUnitValueContainer.addView(rollValue, params);


		} else {
			pitchValue.setPadding(0, 0, 2, 0);
			pitchUnitValueContainer.addView(pitchValue, params);

			pitchUnit.setPadding(0, 0, 0, 0);
			pitchUnitValueContainer.addView(pitchUnit, params);

			rollValue.setPadding(0, 0, 2, 0);
			rollUnitValueContainer.addView(rollValue, params);

			rollUnit.setPadding(0, 0, 0, 0);
			rollUnitValueContainer.addView(rollUnit, params);

		}

	}

	/**
	 * Method that will update this view based on changing flight data
	 * 
	 * @param flightData
	 *            - Flight data structure with new data
	 */
	@Override
	public void update(final FlightData flightData) {
		int nPitchValue = flightData.getPitch();
		int nRollValue = flightData.getRoll();

		// A reading is rejected when the flight data is invalid or when either angle is
		// Integer.MAX_VALUE. Rejection clears all text and the label, but the images keep their
		// last rotation and visibility.
		if (!flightData.isValid()
				|| (nPitchValue == Integer.MAX_VALUE)
				|| (nRollValue == Integer.MAX_VALUE)) {
			// The stored values are reset to a value no valid reading can have, so the next
			// valid reading is always drawn.
			m_nPitchValue = Integer.MAX_VALUE;
			m_nRollValue = Integer.MAX_VALUE;

			rollValue.setText("");
			pitchValue.setText("");
			rollUnit.setText("");
			pitchUnit.setText("");
			label.setText("");
		} else {
			// The comparison uses the raw reading against the stored pair, so an unchanged reading
			// skips the text, rotation and dial work.
			if (nPitchValue == m_nPitchValue && nRollValue == m_nRollValue) {
				return; // No updates needed
			}

			// Update the textual representation of the view
			updateText(nPitchValue, nRollValue);

			// Save current roll and pitch values
			m_nPitchValue = nPitchValue;
			// Only pitch is clamped; roll is stored and used for rotation as received.
			m_nPitchValue = Math.max(MIN_PITCH, Math.min(MAX_PITCH, m_nPitchValue));
			m_nRollValue = nRollValue;

			// Set roll ring overlay roll
			if (rollRingView != null) {
				// View rotation is positive clockwise, so negating the roll turns the ring against
				// the aircraft's bank. For example, a roll of 15 gives -15 degrees. The dial below
				// gets the same angle so the two turn together.
				rollRingView.setRotation(m_nRollValue * -1);
			}

			// Set pitch dial roll
			if (pitchDialView != null) {
				pitchDialView.setRotation(m_nRollValue * -1);
			}

			if (skyView != null && groundView != null) {
				// A pitch of exactly 0 counts as sky.
				if (m_nPitchValue >= 0) { // Horizon/Sky View
					skyView.setVisibility(VISIBLE);
					groundView.setVisibility(GONE);
				} else { // Ground View
					groundView.setVisibility(VISIBLE);
					skyView.setVisibility(GONE);
				}
			}

			// The clamped pitch is passed here, so the dial offset is limited to ±60 px on non-4K
			// and ±120 px on 4K.
			updatePitchRollDial(m_nPitchValue, m_nRollValue);
		}
	}

	/**
	 * Method that will update the label and the pitch/roll text from airshow
	 * 
	 * @param pitch
	 *            - Pitch values from airshow
	 * @param roll
	 *            - Roll values from airshow
	 */
	private void updateText(int pitch, int roll) {
		String str;

		// The label text and both value strings come from native state, not from the parameters.
		str = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PitchAndRollLabel.getId());
		Utilities.setText(label, str);

		str = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Pitch.getId());

		// The state string is split on ';'. Field 1 holds the number and field 2 the unit, and
		// fewer than three fields leave the text unchanged. The number must contain a '.';
		// everything from it on is dropped, so "12.7" shows as "12" and "-3.9" as "-3".
		String[] strings = str.split(";");
		if (strings.length >= 3) {
			strings[1] = strings[1].substring(0, strings[1].indexOf('.'));
			pitchValue.setText(strings[1]);
			Utilities.setText(pitchUnit, strings[2]);
		}
		str = NativeInterface.getInfoItemState(AirshowEnum.InfoID.Roll.getId());

		strings = str.split(";");
		if (strings.length >= 3) {
			strings[1] = strings[1].substring(0, strings[1].indexOf('.'));
			rollValue.setText(strings[1]);
			Utilities.setText(rollUnit, strings[2]);
		}
	}

	/***
	 * Method that will draw the pitch dial/window based on values we received from airshow
	 * 
	 * @param pitch
	 *            - Pitch values from airshow
	 * @param roll
	 *            - Roll values from airshow
	 */
	private void updatePitchRollDial(int pitch, int roll) {

		// A drawable with no width has not been sized yet, so no bitmap can be composed; the next
		// update tries again.
		if (pitchDialView == null || pitchDialView.getDrawable().getBounds().width() <= 0) {
			// View bounds and bitmap are not ready at this time
			return;
		}

		Bitmap dialBitmap;

		// On non-4K the new bitmap matches the current drawable's size. After the first redraw
		// that drawable is the previous composed bitmap, so the size carries over from one call to
		// the next.
		if (!HardwareCapabilities.Is4KDEU()) {
			dialBitmap = Bitmap.createBitmap(pitchDialView.getDrawable().getBounds().width(), pitchDialView.getDrawable().getBounds().height(), Bitmap.Config.ARGB_8888);
		} else {
			dialBitmap = Bitmap.createBitmap(mDialWidth, mDialHeight, Bitmap.Config.ARGB_8888);
		}

		Canvas dialCanvas = new Canvas(dialBitmap);

		// Set to filter
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		// Set porter duff to DST_IN mode
		PorterDuffXfermode porterDuffDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint.setXfermode(porterDuffDstIn);

		// Create matrix to move bitmaps
		Matrix matrix = new Matrix();

		// Draw Pitch Dial Bitmap
		if (pitchDialBitmap != null) {
			matrix.reset();

			if (!HardwareCapabilities.Is4KDEU()) {
				// Canvas y grows downward, so a positive pitch moves the dial down. For example, a
				// pitch of 10 shifts it 12 px and a pitch of -50 shifts it 60 px up. The dial is
				// drawn without the masking paint.
				matrix.postTranslate(0, (pitch * 1.2f));  // 1 pitch = 1.2 pixels
			} else {
				matrix.postTranslate(0, (pitch * 2.4f));  // For 4K, 1 pitch = 2.4 pixels
			}

			dialCanvas.drawBitmap(pitchDialBitmap, matrix, null);
		}

		// Apply Pitch Engraving Mask
		if (maskBitmap != null && !HardwareCapabilities.Is4KDEU()) {
			matrix.reset();

			// The branch is chosen by width alone, and the height offsets use the same
			// half-difference centring. For example, a 300 px mask over a 260 px dial is cropped
			// from x = 20.
			if (pitchDialView.getDrawable().getBounds().width() < maskBitmap.getWidth()) {

				Bitmap croppedMask = Bitmap.createBitmap(maskBitmap, (maskBitmap.getWidth() - pitchDialView.getDrawable().getBounds().width()) / 2, (maskBitmap.getHeight() - pitchDialView.getDrawable().getBounds().height()) / 2, pitchDialView.getDrawable().getBounds().width(), pitchDialView.getDrawable().getBounds().height());

				// No translation needed (already centers the maskBitmap)
				dialCanvas.drawBitmap(croppedMask, matrix, paint);

				// No need to keep the cropped bitmap around
				croppedMask.recycle();
			} else if (pitchDialView.getDrawable().getBounds().width() > maskBitmap.getWidth()) {
				// Integer halving centres the mask. For example, a 300 px dial over a 280 px mask
				// shifts the mask 10 px right.
				matrix.postTranslate((pitchDialView.getDrawable().getBounds().width() - maskBitmap.getWidth()) / 2, (pitchDialView.getDrawable().getBounds().height() - maskBitmap.getHeight()) / 2);

				// If the dial is > than the mask bitmap, then we need to translate to center
				dialCanvas.drawBitmap(maskBitmap, matrix, paint);
			} else {
				dialCanvas.drawBitmap(maskBitmap, matrix, paint);
			}
		}

		// Set new bitmap to image
		pitchDialView.setImageBitmap(dialBitmap);
	}

	/* (non-Javadoc)
	 * @see com.galtebex.asxi.airshowlib.ui.commandcenter.CCInstrumentView#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled){
		// Enabling records the pitch-and-roll selection in the state engine instead of changing
		// the view's enabled flag.
		StateEngine.selectCCGauge(StateChangeListener.CCGaugeSelections.PitchAndRoll, enabled);
	}
}
