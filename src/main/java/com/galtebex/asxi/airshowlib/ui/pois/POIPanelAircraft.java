/*
 * Builds and maintains a flight-status panel: a background image, two hairlines, a progress bar
 * with an indicator that grows from its left edge, an aircraft icon that slides along the bar, a
 * caption, the distances from departure and to destination, and rows for time left and arrival
 * time. getCSS must succeed first, because it fills the static boxes and fonts that every later
 * step reads. initView then builds the children, and createDistanceItems fixes nTotalDistance. The
 * panel then registers with FlightDataNotifier. Each notification runs onFlightDataNotify, which
 * hides or restores rows on landing and otherwise calls updateProgress to refresh the text and
 * move the aircraft.
 */
package com.galtebex.asxi.airshowlib.ui.pois;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class POIPanelAircraft extends POIPanel
{
	/**
	 * Static, so every instance shares the same boxes; all of them stay null until getCSS reads
	 * them, and initView, createDistanceItems and updateProgress dereference them without checks.
	 */
	private static volatile Rectangle rectPanel = null, rectHairline1 = null, rectHairline2 = null, rectProgress = null, rectAircraft = null,
		rectCaption = null, rectDistanceFrom = null, rectDistanceTo = null, rectTimeLeft = null, rectArrivalTime = null;
	private RelativeLayout rloDistFrom, rloDistTo;
	private POIInfoRowView pivTimeLeft = null, pivArrival = null;
	private ImageView vwProgress, vwAircraft;
	private TextView tvValueDistFrom, tvValueDistTo;
	/**
	 * nTotalDistance stays -1 until createDistanceItems sets it to from + to; nLastAircraftX holds
	 * the last aircraft x so updateProgress touches views only when the position changes.
	 */
	private int nTotalDistance = -1, nLastAircraftX = -1;
	/**
	 * True from the first phase-9 notification until a phase-1 one; while true the distance and
	 * time rows are hidden and updateProgress is skipped.
	 */
	private boolean bLanded = false;

	/**
	 * fontDistanceToUnit is the last field getCSS assigns and is never left null on success, so
	 * getCSS treats it as the "already loaded" flag.
	 */
	private static FontRecordInfo fontCaption = null, fontDistanceFrom = null, fontDistanceTo = null, fontDistanceFromUnit = null, fontDistanceToUnit = null,
		fontTimeLeftLabel = null, fontTimeLeftValue = null, fontArrivalTimeLabel = null, fontArrivalTimeValue = null, fontArrivalTimeUnit = null;
	/**
	 * Pixel gaps taken from CSS box widths; they stay 0 when neither gap box exists.
	 */
	private static int nInfoValueUnitGap = 0, nDistFromToValueUnitGap = 0;
	/**
	 * Label field of the ArrivalTime item, later swapped in as the label of the estimated-arrival
	 * row.
	 */
	private static String sArrivalTime = null;

	/**
	 * The order is relied on by index: getInfoItemsDef(nIds) results are read as [0] distance
	 * from, [1] distance to, [2] time to destination, [3] estimated arrival, each a ";"-separated
	 * string whose field 1 is the value and field 2 the unit.
	 */
	private final static int []
		nIds = { AirshowEnum.InfoID.DistanceFromDeptCityName.getId(), AirshowEnum.InfoID.DistanceToDestCityName.getId(),
			AirshowEnum.InfoID.TimeToDestCityName.getId(), AirshowEnum.InfoID.EstimatedTimeOfArrival.getId() };


	/*
	* Constructor

	@param c - Application Context
	*/
	public POIPanelAircraft(Context c, int nCanvasWidth, int nCanvasHeight)
	{
		// Starts at 0,0 with canvas size; the real size and position are applied in initView from
		// the CSS panel box.
		super(c, "POIAircraft", 0, 0, nCanvasWidth, nCanvasHeight, false);
		bPanelValid = true;
	}


	/*
	* Helper to make sure the flight data was validated

	@param fd - flight data to check
	@return true is flight data is valid, false if not
	*/
	public static boolean validateFd(FlightData fd)
	{
		// flightPhaseOK calls fd.update() itself, so the phase test reads fresh data; only phases
		// 2 through 7 pass.
		return fd.isValid() && flightPhaseOK(fd);
	}


	/*
	* initView performs the initialization of displaying the POI panel

	@param nLeft - x position of the POI panel
	@param nTop - y position of the POI panel
	@param bRightToLeft - not used; the panel's own layout direction is applied
	@return true if the panel can be displayed, false otherwise
	*/
	@Override
	protected boolean initView(int nLeft, int nTop, boolean bRightToLeft)
	{
		// Records how far initialization got, so the exception log names the failing block; it
		// jumps to 10, 15, 16 and 17 for the text sections.
		int nCodeBlock = 1;

		// Must run before anything else here, since every box and font below comes from it.
		if (!getCSS()) {
			bPanelValid = false;
			return false;
		}

		try {

			FlightData fd = new FlightData();

			fd.update();
			// With invalid data or a phase outside 2..7, no child views are built and the panel
			// reports itself unusable.
			bPanelValid = validateFd(fd);
			if (!bPanelValid) return false;

			Context c = getContext();

			setLayoutParams(new RelativeLayout.LayoutParams(rectPanel.getWidth(), rectPanel.getHeight()));
			setX(nLeft);
			setY(nTop);

			nCodeBlock++; // 2
			// sFullFilePath is reused so both hairline views load the same image.
			String sResolutionFolder = "/asxic/" + MainApp.getResolutionString() + "/images/poi_panels/", sFullFilePath;
			ImageView vw = Utilities.createImageView(c, NativeInterface.getResource(sResolutionFolder + "flight_status_panel.png", true), rectPanel);

			// Only when both scale factors are exactly 1 is the image centred unscaled; otherwise
			// a matrix scales it by the width and height factors. Every image view below repeats
			// this choice.
			if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
				vw.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				Matrix mat = vw.getImageMatrix();
				mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
				vw.setImageMatrix(mat);
				vw.setScaleType(ImageView.ScaleType.MATRIX);
			}
			this.addView(vw);

			nCodeBlock++; // 3
			sFullFilePath = NativeInterface.getResource(sResolutionFolder + "flight-status_hairline.png", true);
			ImageView vw2 = Utilities.createImageView(c, sFullFilePath, rectHairline1);

			if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
				vw2.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				Matrix mat = vw2.getImageMatrix();
				mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
				vw2.setImageMatrix(mat);
				vw2.setScaleType(ImageView.ScaleType.MATRIX);
			}
			this.addView(vw2);

			nCodeBlock++; // 4
			vw2 = Utilities.createImageView(c, sFullFilePath, rectHairline2);

			if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
				vw2.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				Matrix mat = vw2.getImageMatrix();
				mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
				vw2.setImageMatrix(mat);
				vw2.setScaleType(ImageView.ScaleType.MATRIX);
			}
			this.addView(vw2);


			nCodeBlock++; // 5
			vw = Utilities.createImageView(c, NativeInterface.getResource(sResolutionFolder + "flight-status_status-bar.png", true), rectProgress);

			if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
				vw.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				Matrix mat = vw.getImageMatrix();
				mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
				vw.setImageMatrix(mat);
				vw.setScaleType(ImageView.ScaleType.MATRIX);
			}
			this.addView(vw);


			nCodeBlock++; // 6
			// Starts with zero width at the left of the progress box; updateProgress sets its
			// width to the travelled fraction.
			vwProgress = Utilities.createImageView(c, NativeInterface.getResource(sResolutionFolder + "flight-status_status-indicator.png", true),
				new Rectangle(rectProgress.getX(), rectProgress.getY(), 0, rectProgress.getHeight()));

			if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
				vwProgress.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				Matrix mat = vwProgress.getImageMatrix();
				mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
				vwProgress.setImageMatrix(mat);
				vwProgress.setScaleType(ImageView.ScaleType.MATRIX);
			}
			this.addView(vwProgress);

			// Check for airplane.  If it doesn't exist, use 'flight-status_aircraft.png' as the default.
			nCodeBlock++; // 7
			String sAircraftAirplane = "/asxic/models/" + NativeInterface.getAirplaneFolderName() + "/aircraft.png";
			sFullFilePath = NativeInterface.getResource(sAircraftAirplane, true);
			// Falls back to the generic aircraft image when no model-specific image resource is
			// found.
			vwAircraft = Utilities.createImageView(c,
				(sFullFilePath == null)	? NativeInterface.getResource(sResolutionFolder + "flight-status_aircraft.png", true) : sFullFilePath,
				rectAircraft);

			// On SIU hardware the aircraft uses a fixed 0.6 scale in both axes, ignoring the
			// global scale factors.
			if (HardwareCapabilities.isSIU()) {
				Matrix mat = vwAircraft.getImageMatrix();
				mat.setScale((float)0.6, (float)0.6);
				vwAircraft.setImageMatrix(mat);
				vwAircraft.setScaleType(ImageView.ScaleType.MATRIX);
			}
			else {
				if (MainInitializer.getWidthScale() == 1 && MainInitializer.getHeightScale() == 1) {
					vwAircraft.setScaleType(ImageView.ScaleType.CENTER);
				}
				else {
					Matrix mat = vwAircraft.getImageMatrix();
					mat.setScale(MainInitializer.getWidthScale(), MainInitializer.getHeightScale());
					vwAircraft.setImageMatrix(mat);
					vwAircraft.setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
			this.addView(vwAircraft);

			nCodeBlock++; // 8

			TextView tvCaption = Utilities.createTextView(c, NativeInterface.getInfoSpelling(AirshowEnum.InfoID.FlightStatus.getId()), fontCaption);
			tvCaption.setSingleLine();

			// Measured so getBaseline has a value; subtracting it puts the text baseline on the
			// caption box's top coordinate.
			tvCaption.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
			tvCaption.setGravity(bIsRightToLeft ? Gravity.RIGHT : Gravity.LEFT);
			tvCaption.setWidth(rectCaption.getWidth());
			tvCaption.setX(rectCaption.GetLeft());
			tvCaption.setY(rectCaption.GetTop() - tvCaption.getBaseline());
			tvCaption.setEllipsize(TextUtils.TruncateAt.END);

			this.addView(tvCaption);

			nCodeBlock = 10;

			// Obtain panel text info

			String []sParams, sInfoItemsInfo;

			// Field 0 of the ArrivalTime definition is its label text.
			sArrivalTime = NativeInterface.getInfoItemDef(AirshowEnum.InfoID.ArrivalTime.getId()).split(";")[0];
			// One native call returns all four definitions, in nIds order.
			sInfoItemsInfo = NativeInterface.getInfoItemsDef(nIds);

			// Dealing with DistanceFrom and DistanceTo panels
			createDistanceItems(sInfoItemsInfo);

			nCodeBlock = 15;

			// Time Left POI Data

			sParams = sInfoItemsInfo[2].split(";");
			// Fonts are indexed by _FieldType ordinal; the time-left row passes null for the unit
			// font.
			FontRecordInfo [] fonts = new FontRecordInfo[3];
			fonts[POIPanel._FieldType.ftLabel.ordinal()] = fontTimeLeftLabel;
			fonts[POIPanel._FieldType.ftValue.ordinal()] = fontTimeLeftValue;
			fonts[POIPanel._FieldType.ftUnit.ordinal()] = null;
			pivTimeLeft = new POIInfoRowView(c, rectTimeLeft, nInfoValueUnitGap, sParams, fonts);

			addView(pivTimeLeft);


			// Arrival POI Data

			nCodeBlock = 16;

			sParams = sInfoItemsInfo[3].split(";");
			// Replaces the estimated-arrival label with the ArrivalTime label read above.
			sParams[0] = sArrivalTime;
			fonts = new FontRecordInfo[3];
			fonts[POIPanel._FieldType.ftLabel.ordinal()] = fontArrivalTimeLabel;
			fonts[POIPanel._FieldType.ftValue.ordinal()] = fontArrivalTimeValue;
			fonts[POIPanel._FieldType.ftUnit.ordinal()] = fontArrivalTimeUnit;
			pivArrival = new POIInfoRowView(c, rectArrivalTime, nInfoValueUnitGap, sParams, fonts);

			addView(pivArrival);

			nCodeBlock = 17;

			// Register as a listener for flight data
			fd.update();
			if (fd.isValid()) updateProgress(fd);
			FlightDataNotifier.register(this);

		} catch (Exception e) {
			// Any failure, such as a non-numeric distance or a short definition string, lands
			// here; views already added stay attached while the panel is marked invalid.
			Log.e(TAG, "initView codeBlock %d, Exception: %s", nCodeBlock, e.toString());
			bPanelValid = false;
		} 

		return bPanelValid;
	}

	/**
	 * Builds the two distance layouts, each half a hairline wide, with a value and a unit text
	 * view whose order flips for right-to-left. It also fixes nTotalDistance at the sum of the two
	 * distances read now, e.g. 1200 from + 3800 to = 5000, which updateProgress uses as the
	 * constant denominator. It returns true; parse or index errors propagate to initView's catch.
	 */
	boolean createDistanceItems(String []sInfoItemsInfo)
	{
		// Dealing with DistanceFrom and DistanceTo Panels

		int nHalfHairlineWidth = rectHairline1.getWidth() / 2, nCodeBlock = 4;

		String [] sParam = sInfoItemsInfo[0].split(";");

		// The raw value must be a plain integer, or parseInt throws; formatting is applied only to
		// the displayed copy.
		nTotalDistance = Integer.parseInt(sParam[1]);

		rloDistFrom = new RelativeLayout(getContext());

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(nHalfHairlineWidth, rectDistanceFrom.getHeight());
		rloDistFrom.setLayoutParams(rlp);
		rloDistFrom.setX(rectDistanceFrom.getX());
		rloDistFrom.setY(rectDistanceFrom.getY());
		// Ids 500–505 let the RIGHT_OF and LEFT_OF rules in these layouts find their sibling
		// views.
		rloDistFrom.setId(500);

		String sDist = StringUtilities.formatNumber(sParam[1]);

		tvValueDistFrom = Utilities.createTextView(getContext(), sDist, fontDistanceFrom);
		tvValueDistFrom.setId(501);
		tvValueDistFrom.setPadding(0, 0, nDistFromToValueUnitGap, 0);

		TextView tvUnit = Utilities.createTextView(getContext(), sParam[2], fontDistanceFromUnit);
		tvUnit.setId(502);
		RelativeLayout.LayoutParams rlpUnit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left-to-right: the value is pinned to the left edge with the unit placed to its right.
		if (!bIsRightToLeft) {

			rlpUnit.setMargins(0, 0, nInfoValueUnitGap, 0);
			rlpUnit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvValueDistFrom.setX(0);
			tvValueDistFrom.setGravity(Gravity.LEFT);
			tvValueDistFrom.setLayoutParams(rlpUnit);

			RelativeLayout.LayoutParams rlpValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlpValue.addRule(RelativeLayout.RIGHT_OF, tvValueDistFrom.getId());
			tvUnit.setGravity(Gravity.LEFT);
			tvUnit.setLayoutParams(rlpValue);

			rloDistFrom.addView(tvValueDistFrom);
			rloDistFrom.addView(tvUnit);

		} else {

			// Right-to-left: the unit takes the left edge and the value sits to its right.
			rlpUnit.setMargins(0, 0, nInfoValueUnitGap, 0);
			rlpUnit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvUnit.setX(0);
			tvUnit.setGravity(Gravity.LEFT);
			tvUnit.setLayoutParams(rlpUnit);

			RelativeLayout.LayoutParams rlpValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlpValue.addRule(RelativeLayout.RIGHT_OF, tvUnit.getId());
			tvValueDistFrom.setGravity(Gravity.LEFT);
			tvValueDistFrom.setLayoutParams(rlpValue);

			rloDistFrom.addView(tvUnit);
			rloDistFrom.addView(tvValueDistFrom);

		}
		addView(rloDistFrom);

		Log.d(TAG, "createDistanceItems, nCodeBlock = %d", nCodeBlock++);

		sParam = sInfoItemsInfo[1].split(";");

		nTotalDistance += Integer.parseInt(sParam[1]);

		rloDistTo = new RelativeLayout(getContext());

		// Outside standalone mode the height is a fixed 20 rather than the CSS box height.
		rlp = new RelativeLayout.LayoutParams(nHalfHairlineWidth, MainInitializer.IsStandalone() ? rectDistanceTo.getHeight() : 20);
		rloDistTo.setLayoutParams(rlp);
		// Right-aligns this half to the first hairline's last pixel; e.g. left 10, width 200, half
		// 100 gives x = (10 + 200 - 1) - 100 = 109.
		rloDistTo.setX((rectHairline1.GetLeft() + rectHairline1.getWidth() - 1) - (nHalfHairlineWidth));
		rloDistTo.setY(rectDistanceTo.getY());
		rloDistTo.setId(503);

		Log.d(TAG, "createDistanceItems, nCodeBlock = %d", nCodeBlock++);

		sDist = StringUtilities.formatNumber(sParam[1]);
		tvValueDistTo = Utilities.createTextView(getContext(), sDist, fontDistanceTo);
		tvValueDistTo.setId(504);
		tvValueDistTo.setPadding(0, 0, nDistFromToValueUnitGap, 0);

		tvUnit = Utilities.createTextView(getContext(), sParam[2], fontDistanceToUnit);
		tvUnit.setId(505);
		rlpUnit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left-to-right: the unit is pinned right and the value is placed left of it, so the pair
		// hugs the right side.
		if (!bIsRightToLeft) {

			rlpUnit.setMargins(0, 0, nInfoValueUnitGap, 0);
			rlpUnit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlpUnit.addRule(RelativeLayout.LEFT_OF, tvUnit.getId());
			tvValueDistTo.setGravity(Gravity.RIGHT);
			tvValueDistTo.setLayoutParams(rlpUnit);

			RelativeLayout.LayoutParams rlpValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvUnit.setGravity(Gravity.RIGHT);
			tvUnit.setLayoutParams(rlpValue);

			rloDistTo.addView(tvValueDistTo);
			rloDistTo.addView(tvUnit);

		} else {

			// Right-to-left: the value is pinned right and the unit is placed to its left.
			rlpUnit.setMargins(0, 0, nInfoValueUnitGap, 0);
			rlpUnit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlpUnit.addRule(RelativeLayout.LEFT_OF, tvValueDistTo.getId());
			tvUnit.setGravity(Gravity.RIGHT);
			tvUnit.setLayoutParams(rlpUnit);

			RelativeLayout.LayoutParams rlpValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvValueDistTo.setGravity(Gravity.RIGHT);
			tvValueDistTo.setLayoutParams(rlpValue);

			rloDistTo.addView(tvUnit);
			rloDistTo.addView(tvValueDistTo);

		}
		addView(rloDistTo);

		return true;
	}


	/*
	* Called when flight data updates.  Updates the progress bar if needed.

	@param type - the flight data items reported as updated
	@param fd - flight data.  Note: A NULL value is ignored.
	*/
	@Override
	public void onFlightDataNotify(FDNotifyTypes type, FlightData fd)
	{
		// Notifications while paused or hidden are dropped without any state change.
		if (MainApp.getPaused()) return;
		if (getVisibility() != View.VISIBLE) return;

		try {

			// Serializes notifications so the landed flag and view updates are not interleaved.
			synchronized(this) {

				if (fd == null) return;

				// Dismissal is requested but this call continues, so phase 9 below is still
				// handled.
				if (!flightPhaseOK(fd)) MainApp.dismissPOIPanel();

				// Flight phase 1: back on the ground, 9: landed
				if (1 == fd.getFlightPhaseId() && bLanded) {

					bLanded = false;
					rloDistFrom.setVisibility(View.VISIBLE);
					rloDistTo.setVisibility(View.VISIBLE);
					pivTimeLeft.setVisibility(View.VISIBLE);
					pivArrival.setVisibility(View.VISIBLE);

				} else if (9 == fd.getFlightPhaseId() && !bLanded) {

					bLanded = true;
					// Moves the indicator and aircraft back to the left edges of their boxes; the
					// indicator width is left as it was.
					vwProgress.setX(rectProgress.GetLeft());
					vwAircraft.setX(rectAircraft.GetLeft());
					rloDistFrom.setVisibility(View.INVISIBLE);
					rloDistTo.setVisibility(View.INVISIBLE);
					pivTimeLeft.setVisibility(View.INVISIBLE);
					pivArrival.setVisibility(View.INVISIBLE);
				}

				// While landed, nothing below runs, so the aircraft stays where it was put.
				if (bLanded) return;

				updateProgress(fd);
			}

		} catch (Exception e) {

			Log.e(TAG, "notifyFlightData, Exception: %s", e.toString());
		}

	}


	/*
	* Helper to make sure that the flight status is within limits

	@param fd - flight data
	@return true if phase is within limits, false id not
	*/
	protected static boolean flightPhaseOK(FlightData fd)
	{
		// Updating here means every caller, including validateFd, reads the current phase.
		fd.update();

		int nFP = fd.getFlightPhaseId();

		// Exclusive bounds: phases 1, 8, 9 and anything else outside 2..7 fail.
		return (nFP > 1 && nFP < 8);
	}


	/*
	* Called to update the progress bar.  Note: assumes that the flight phase is within limits.

	@param fd - flight data
	*/
	protected void updateProgress(FlightData fd)
	{
		// Guards direct callers too, since initView calls this without going through the
		// notification checks.
		if (!fd.isValid() || getVisibility() != View.VISIBLE) return;

		// Values are re-read as text from the native definitions on each call, not taken from fd
		// fields.
		String []sData = NativeInterface.getInfoItemsDef(nIds), sParams;

		sParams = sData[0].split(";");

		int nDistFrom = Integer.parseInt(sParams[1]);

		String sDist = StringUtilities.formatNumber(sParams[1]);

		tvValueDistFrom.setText(sDist);

		sDist = StringUtilities.formatNumber(sData[1].split(";")[1]);

		tvValueDistTo.setText(sDist);

		sParams = sData[2].split(";");
		pivTimeLeft.setValue(sParams[1]);

		sParams = sData[3].split(";");
		pivArrival.setValue(sParams[1]);

		// The unit field is optional; without it the arrival unit is cleared.
		if (sParams.length > 2) pivArrival.setUnit(sParams[2]);
		else pivArrival.setUnit("");

		// Travelled share of the bar in pixels; e.g. 1200 of 5000 on a 300-pixel bar gives 72.
		float fProgress = ((float)nDistFrom / (float)nTotalDistance) * (float)rectProgress.getWidth();

		int nCurrProgressX = rectProgress.getX(), nNewProgressX = nCurrProgressX + (int)fProgress - 1;

		// Centres the aircraft on the progress end; with box x 40 and an aircraft 40 wide, 40 + 72
		// - 1 - 20 = 91.
		nNewProgressX -= rectAircraft.getWidth()/2;

		// The indicator width and aircraft x change together, and only when the computed x differs
		// from the last one.
		if (nNewProgressX != nLastAircraftX) {
			vwProgress.getLayoutParams().width = (int)fProgress;
			nLastAircraftX = nNewProgressX;
			vwAircraft.setX((float)nNewProgressX);
		}
	}


	/*
	* Performs smart loading of the CSS file

	@return - true if load is successful, false if not
	*/
	@Override
	protected boolean getCSS()
	{
		// Without a parser from the base panel, nothing can be read and the panel is marked
		// invalid.
		if (cssParser == null) {
			bPanelValid = false;
			return false;
		}// CSS Already loaded/read - Do it once for the life of the app

		else if (fontDistanceToUnit != null) {
			bPanelValid = true;
			return true;
		}
		// Each required box or font that is missing stops loading and returns false; fields read
		// before it keep their new values, and because fontDistanceToUnit stays null, the next
		// call reloads everything.
		if ((rectPanel = cssParser.getBoxInfo(sLang, "POIAircraftPanel")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectHairline1 = cssParser.getBoxInfo(sLang, "POIAircraftHairline1")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectHairline2 = cssParser.getBoxInfo(sLang, "POIAircraftHairline2")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectProgress = cssParser.getBoxInfo(sLang, "POIAircraftProgress")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectAircraft = cssParser.getBoxInfo(sLang, "POIAircraftAircraft")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectCaption = cssParser.getBoxInfo(sLang, "POIAircraftCaption")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectDistanceFrom = cssParser.getBoxInfo(sLang, "POIAircraftDistanceFrom")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectDistanceTo = cssParser.getBoxInfo(sLang, "POIAircraftDistanceTo")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectTimeLeft = cssParser.getBoxInfo(sLang, "POIAircraftTimeRemainingLabel")) == null) {
			bPanelValid = false;
			return false;
		}
		if ((rectArrivalTime = cssParser.getBoxInfo(sLang, "POIAircraftArrivalTimeLabel")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontCaption = cssParser.getFontInfo(sLang, "POIAircraftCaption")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontDistanceFrom = cssParser.getFontInfo(sLang, "POIAircraftDistanceFrom")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontDistanceTo = cssParser.getFontInfo(sLang, "POIAircraftDistanceTo")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontTimeLeftLabel = cssParser.getFontInfo(sLang, "POIAircraftTimeRemainingLabel")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontTimeLeftValue = cssParser.getFontInfo(sLang, "POIAircraftTimeRemainingValue")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontArrivalTimeLabel = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeLabel")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontArrivalTimeValue = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeValue")) == null) {
			bPanelValid = false;
			return false;
		}

		if ((fontArrivalTimeUnit = cssParser.getFontInfo(sLang, "POIAircraftArrivalTimeUnit")) == null) {
			bPanelValid = false;
			return false;
		}

		// The unit fonts are optional and fall back to the matching value fonts.
		if ((fontDistanceFromUnit = cssParser.getFontInfo(sLang, "POIAircraftDistanceFromUnit")) == null) {
			fontDistanceFromUnit = fontDistanceFrom;
		}

		if ((fontDistanceToUnit = cssParser.getFontInfo(sLang, "POIAircraftDistanceToUnit")) == null) {
			fontDistanceToUnit = fontDistanceTo;
		}

		// Both gaps are optional; the from/to gap defaults to the general value-unit gap.
		Rectangle rect = cssParser.getBoxInfo(sLang, "POIValueUnitGap");
		if (rect != null) nInfoValueUnitGap = rect.getWidth();

		rect = cssParser.getBoxInfo(sLang, "POIAircraftFromToValueUnitGap");
		nDistFromToValueUnitGap = (rect == null) ? nInfoValueUnitGap : rect.getWidth();

		Log.d(TAG, "getCSS exiting VALID!");

		return true;
	}

	@Override
	protected boolean getLatLon() {
		// No lookup is done; it always reports success.
		return true;
	}

	@Override
	public Rectangle getEntryRectangle() {
		// The panel offers no entry rectangle.
		return null;
	}

	@Override
	public StateChangeListener.TabNavType onButtonPressed(KeyMap.Function f, boolean bButtonDown) {
		// Key presses are not handled; null is returned for every key.
		return null;
	}

	@Override
	public Point getExitPoint() {
		// Exits at the base panel's initial centre point.
		return initialPOICenter;
	}

	@Override
	public StateChangeListener.TabNavType getType() {
		// No navigation type is reported.
		return null;
	}

	/**
	 * Activation has no effect on this panel.
	 */
	@Override
	public void activate(boolean bActivate, KeyMap.Function f, Point pExit) {
	}
}
