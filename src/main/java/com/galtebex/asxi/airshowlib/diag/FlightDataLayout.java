/*
 * Builds a scrolling diagnostic page of live flight values, with a label column, a value column
 * and three unit columns, all placed by RelativeLayout rules. Sizes come from per-language CSS
 * boxes and a font, both read through HiddenSettingsLayout's shared parser and then scaled. The
 * constructor creates every view once, and updateData later only rewrites their text. resume posts
 * a Runnable on a Handler; the Runnable calls updateData and reposts itself one second later, and
 * pause removes it and drops the Handler. Each refresh reads a new FlightData object: invalid data
 * blanks the value column through clearData, and unavailable single readings show "[invalid]".
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Calendar;
import java.util.Locale;

// ---------------------------------------------------------------------------
// Flight Data Layout
public class FlightDataLayout extends RelativeLayout
  {
  // Log descriptor
  private static final String TAG = "Flight Data";

  // Members
  private Context m_Context;
  /**
   * Outer scroller whose size and offset come from the FlightDataScrollView box. It holds the one
   * page layout so the 44 stacked rows can scroll inside a fixed area of this layout.
   */
  private ScrollView m_FlightDataScrollView;
  /**
   * Parent of every label, value and unit view. RelativeLayout rules only resolve against sibling
   * ids, so each row must be added to this layout, not to the outer layout or the scroller, or its
   * anchors will not be found.
   */
  private RelativeLayout m_FlightDataPageLayout;
  /**
   * Two-letter language code taken once at construction and passed to every CssParser lookup, so
   * the font and all four boxes are chosen for that language. A language change after construction
   * does not reach views that already exist.
   */
  private String  m_strLanguage;
  /**
   * Font record shared by every text view. createViews fills and scales it before the first call
   * to createFlightDatumTextView, which copies its size, color and typeface into each new view.
   */
  private FontRecordInfo m_FlightDataFont;
  /**
   * Parser copied from HiddenSettingsLayout's static field in the constructor. That field must
   * already hold a parser, because createViews calls getFontInfo on it at once.
   */
  private CssParser m_CssParser;
  /**
   * Handler that drives the refresh loop. Null means no loop is running, and resume and pause use
   * that state so at most one loop runs at a time.
   */
  private Handler fdUpdateHandler = null;

  // Blank Layout
  private TextView m_NauticalLabel;               // nm
  /**
   * Header over the middle unit column. Its left margin, the width of the FlightDataEnglishMargin
   * box, sets where every English value cell starts.
   */
  private TextView m_EnglishLabel;                // mi
  /**
   * Header over the right unit column, offset by the width of the FlightDataMetricMargin box.
   * Every metric value cell aligns its left edge to this header.
   */
  private TextView m_MetricLabel;                 // km

  // Flight Number
  private TextView m_FlightNumberLabel;
  /**
   * First value view and anchor of the value column. Every other single value aligns its left edge
   * to it, and the unit header row does too, so its indent margin moves all of them at once.
   */
  private TextView m_FlightNumberValue;
  private TextView m_LatitudeLabel;
  private TextView m_LatitudeValue;
  private TextView m_LongitudeLabel;
  private TextView m_LongitudeValue;
  private TextView m_HeadingLabel;
  private TextView m_HeadingValue;
  private TextView m_WindAngleLabel;
  private TextView m_WindAngleValue;
  private TextView m_MachLabel;
  private TextView m_MachValue;
  private TextView m_PitchLabel;
  private TextView m_PitchValue;
  private TextView m_RollLabel;
  private TextView m_RollValue;
  private TextView m_DestGeoRefIdLabel;
  private TextView m_DestGeoRefIdValue;
  private TextView m_DestIcaoLabel;
  private TextView m_DestIcaoValue;
  private TextView m_DestIataLabel;
  private TextView m_DestIataValue;
  private TextView m_DestLatitudeLabel;
  private TextView m_DestLatitudeValue;
  private TextView m_DestLongitudeLabel;
  private TextView m_DestLongitudeValue;
  private TextView m_DestDirectionLabel;
  private TextView m_DestDirectionValue;
  private TextView m_DeptGeoRefIdLabel;
  private TextView m_DeptGeoRefIdValue;
  private TextView m_DeptIcaoLabel;
  private TextView m_DeptIcaoValue;
  private TextView m_DeptIataLabel;
  private TextView m_DeptIataValue;
  private TextView m_DeptLatitudeLabel;
  private TextView m_DeptLatitudeValue;
  private TextView m_DeptLongitudeLabel;
  private TextView m_DeptLongitudeValue;
  private TextView m_FlightPhaseLabel;
  private TextView m_FlightPhaseValue;
  private TextView m_MiqatPhaseLabel;
  private TextView m_MiqatPhaseValue;
  private TextView m_AcarsPhaseLabel;
  private TextView m_AcarsPhaseValue;
  private TextView m_ProfileModeLabel;
  private TextView m_ProfileModeValue;
  private TextView m_EofLabel;
  private TextView m_EofValue;
  private TextView m_TSDLabel;
  private TextView m_TSDValue;
  private TextView m_TTDLabel;
  private TextView m_TTDValue;
  private TextView m_ETALabel;
  private TextView m_ETAValue;
  private TextView m_UTCLabel;
  private TextView m_UTCValue;
  private TextView m_GroundSpeedLabel;                            // nms
  /**
   * Nautical, English and metric cells of one row. Each cell takes its left edge from the matching
   * unit header and its baseline from the row label, so the three line up under nm, mi and km.
   */
  private TextView m_GroundSpeedN, m_GroundSpeedE, m_GroundSpeedM;
  private TextView m_AirspeedLabel;                               // nms
  private TextView m_AirspeedN, m_AirspeedE, m_AirspeedM;
  private TextView m_WindSpeedLabel;                              // nms
  private TextView m_WindSpeedN, m_WindSpeedE, m_WindSpeedM;
  private TextView m_HeadWindLabel;                               // nms
  private TextView m_HeadWindN, m_HeadWindE, m_HeadWindM;
  private TextView m_DistToDestLabel;                             // nms
  private TextView m_DistToDestN, m_DistToDestE, m_DistToDestM;
  private TextView m_DistFromDeptLabel;                           // nms
  private TextView m_DistFromDeptN, m_DistFromDeptE, m_DistFromDeptM;
  private TextView m_DistTraveledLabel;                           // nms
  private TextView m_DistTraveledN, m_DistTraveledE, m_DistTraveledM;
  private TextView m_FilteredAltitudeLabel;                       // nms
  private TextView m_FilteredAltitudeN, m_FilteredAltitudeE, m_FilteredAltitudeM;
  private TextView m_RawAltitudeLabel;                            // nms
  private TextView m_RawAltitudeN, m_RawAltitudeE, m_RawAltitudeM;
  private TextView m_VertSpeedLabel;                              // nms
  private TextView m_VertSpeedN, m_VertSpeedE, m_VertSpeedM;
  private TextView m_OutsideAirTempLabel;                         // nms
  private TextView m_OutsideAirTempN, m_OutsideAirTempE, m_OutsideAirTempM;
  private TextView m_LocalTimeAtPresentPositionLabel;
  private TextView m_LocalTimeAtPresentPositionValue;
  private TextView m_LocalTimeAtDeptLabel;
  private TextView m_LocalTimeAtDeptValue;
  private TextView m_LocalTimeAtDestLabel;
  private TextView m_LocalTimeAtDestValue;
  /**
   * Last label of the single-value block. The unit header row is placed BELOW it, so moving or
   * removing this row means retargeting that header rule.
   */
  private TextView m_TracklinePointCountLabel;
  private TextView m_TracklinePointCountValue;

  /**
   * Constructor
   *
   * @param context
   */
  public FlightDataLayout( Context context )
    {
    super( context );

    m_Context = context;
    // The language is read before createViews runs, because every CSS lookup in createViews is
    // keyed by it.
    m_strLanguage = LanguageUtilities.getLanguageTwoLett();
    // Must be set before createViews, since the first line there calls getFontInfo on this parser.
    m_CssParser = HiddenSettingsLayout.m_CssParser;

    // Builds the whole view tree and ends with clearData, so the page is complete and empty when
    // the constructor returns. No flight data is read until resume starts the refresh loop.
    createViews();
    }

  /**
   * Creates a new row of data text views with proper text size and color.
   *
   * @return the new text view
   */
  private TextView createFlightDatumTextView()
    {
    // Every label, header and value view is made here, so all rows share one font, size, color and
    // typeface. To change the look of the whole page, change m_FlightDataFont or this method.
    TextView newTextView = new TextView( m_Context );
    // A unique generated id is needed because every row is placed by rules that name other views
    // by id. Without an id a view could not serve as an anchor for BELOW, ALIGN_LEFT or
    // ALIGN_BASELINE.
    newTextView.setId( generateViewId() );
    // COMPLEX_UNIT_PX treats the size as raw pixels, so the size already scaled in createViews is
    // used as is and is not multiplied again by screen density.
    newTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, m_FlightDataFont.getFontSize() );
    newTextView.setTextColor( m_FlightDataFont.getFontColor() );
    newTextView.setText( "" );
    // The typeface is built from the same font record, so a font family change in the CSS reaches
    // every row without touching this class.
    newTextView.setTypeface( Utilities.getTypeFace( m_FlightDataFont ) );

    return newTextView;
    }

  /**
   * Create the views
   */
  private void createViews()
    {
    // -------------------------------------------------------------------------------------
    // Get the box and font info for the main area and view
    m_FlightDataFont = m_CssParser.getFontInfo( m_strLanguage, "FlightDataScrollView" );
    // The font is scaled before any text view exists. Views created earlier would keep the
    // unscaled size, because createFlightDatumTextView copies the size when the view is created.
    HiddenSettingsLayout.scaleFont( m_FlightDataFont );
    // Four boxes are read. The scroll area uses width, height, left and top, while the indent and
    // both unit margins use only their widths, as horizontal offsets in pixels.
    Rectangle updateFlightDataRect = m_CssParser.getBoxInfo( m_strLanguage, "FlightDataScrollView" );
    Rectangle updateFlightDataIndent = m_CssParser.getBoxInfo( m_strLanguage, "FlightDataIndent" );
    Rectangle updateFlightDataEnglishMargin = m_CssParser.getBoxInfo( m_strLanguage, "FlightDataEnglishMargin" );
    Rectangle updateFlightDataMetricMargin = m_CssParser.getBoxInfo( m_strLanguage, "FlightDataMetricMargin" );
    // All four boxes are scaled here, before any of their values go into layout params below, so
    // every offset and size used later is in scaled pixels.
    HiddenSettingsLayout.scaleRectangle( updateFlightDataRect );
    HiddenSettingsLayout.scaleRectangle( updateFlightDataIndent );
    HiddenSettingsLayout.scaleRectangle( updateFlightDataEnglishMargin );
    HiddenSettingsLayout.scaleRectangle( updateFlightDataMetricMargin );

    // -------------------------------------------------------------------------------------
    // Flight Data ScrollView
    m_FlightDataScrollView = new ScrollView( m_Context );
    // The scroller gets an exact pixel size instead of wrap or match, so the page scrolls whenever
    // the rows are taller than this box.
    RelativeLayout.LayoutParams FlightDataScrollViewParams = new RelativeLayout.LayoutParams(
        updateFlightDataRect.getWidth(), updateFlightDataRect.getHeight() );
    // Left and top margins place the scroller inside this layout. For example, a box scaled to
    // left 40 and top 120 puts the first row 40 px from the left and 120 px down.
    FlightDataScrollViewParams.leftMargin = updateFlightDataRect.GetLeft();
    FlightDataScrollViewParams.topMargin = updateFlightDataRect.GetTop();
    m_FlightDataScrollView.setLayoutParams( FlightDataScrollViewParams );

    // The scroller is the only view added directly to this layout; every row lives one level
    // deeper, in the page layout.
    addView( m_FlightDataScrollView );

    // One RelativeLayout holds all rows, because the rows must be siblings for their id rules to
    // resolve, and the scroller wraps this single page.
    m_FlightDataPageLayout = new RelativeLayout( m_Context );
    LayoutParams FlightDataPageLayoutParams =
        new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
    FlightDataPageLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    FlightDataPageLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
    m_FlightDataScrollView.addView( m_FlightDataPageLayout, FlightDataPageLayoutParams );

    // -------------------------------------------------------------------------------------
    // Flight Number Label
    m_FlightNumberLabel = createFlightDatumTextView();
    // Labels get their resource text once, here. updateData never writes to label views, only to
    // value and unit cells.
    m_FlightNumberLabel.setText( R.string.fd_FlightNumber );
    RelativeLayout.LayoutParams FlightNumberLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Top-left corner of the page. Every later label chains down from this one and aligns its left
    // edge to it, so the labels form one column starting at x = 0.
    FlightNumberLabelParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    FlightNumberLabelParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
    m_FlightDataPageLayout.addView( m_FlightNumberLabel, FlightNumberLabelParams );

    // -------------------------------------------------------------------------------------
    // Latitude Label
    m_LatitudeLabel = createFlightDatumTextView();
    m_LatitudeLabel.setText( R.string.fd_Latitude );
    RelativeLayout.LayoutParams LatitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Each label sits BELOW the one before it and aligns left with the flight number label. If
    // every row is 30 px tall, row n starts at (n - 1) × 30, so this second row starts at 30 px
    // and the 32nd, the trackline row, at 930 px.
    LatitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    LatitudeLabelParams.addRule( RelativeLayout.BELOW, m_FlightNumberLabel.getId() );
    m_FlightDataPageLayout.addView( m_LatitudeLabel, LatitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Longitude Label
    m_LongitudeLabel = createFlightDatumTextView();
    m_LongitudeLabel.setText( R.string.fd_Longitude );
    RelativeLayout.LayoutParams LongitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LongitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // The BELOW target is always the label directly above. To insert a row, point the new row at
    // its predecessor and point the following row at the new one; otherwise two rows share a
    // position and overlap.
    LongitudeLabelParams.addRule( RelativeLayout.BELOW, m_LatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_LongitudeLabel, LongitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Heading Label
    m_HeadingLabel = createFlightDatumTextView();
    m_HeadingLabel.setText( R.string.fd_Heading );

    RelativeLayout.LayoutParams HeadingLabelParams =
        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    HeadingLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Heading is the fourth row. Wind angle, mach, pitch and roll follow in the same chain, and
    // updateData fills their values as whole degrees or, for mach, as a three-decimal ratio.
    HeadingLabelParams.addRule( RelativeLayout.BELOW, m_LongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadingLabel, HeadingLabelParams );

    // -------------------------------------------------------------------------------------
    // Wind Angle Label
    m_WindAngleLabel = createFlightDatumTextView();
    m_WindAngleLabel.setText( R.string.fd_WindAngle );
    RelativeLayout.LayoutParams WindAngleLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindAngleLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    WindAngleLabelParams.addRule( RelativeLayout.BELOW, m_HeadingLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindAngleLabel, WindAngleLabelParams );

    // -------------------------------------------------------------------------------------
    // Mach Label
    m_MachLabel = createFlightDatumTextView();
    m_MachLabel.setText( R.string.fd_Mach );
    RelativeLayout.LayoutParams MachLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    MachLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Mach is the sixth row. Its value is the only one in this block printed with decimals rather
    // than as a whole number.
    MachLabelParams.addRule( RelativeLayout.BELOW, m_WindAngleLabel.getId() );
    m_FlightDataPageLayout.addView( m_MachLabel, MachLabelParams );

    // -------------------------------------------------------------------------------------
    // Pitch Label
    m_PitchLabel = createFlightDatumTextView();
    m_PitchLabel.setText( R.string.fd_Pitch );
    RelativeLayout.LayoutParams PitchLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    PitchLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    PitchLabelParams.addRule( RelativeLayout.BELOW, m_MachLabel.getId() );
    m_FlightDataPageLayout.addView( m_PitchLabel, PitchLabelParams );

    // -------------------------------------------------------------------------------------
    // Roll Label
    m_RollLabel = createFlightDatumTextView();
    m_RollLabel.setText( R.string.fd_Roll );
    RelativeLayout.LayoutParams RollLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RollLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Roll is the eighth row. The destination block chains directly below it.
    RollLabelParams.addRule( RelativeLayout.BELOW, m_PitchLabel.getId() );
    m_FlightDataPageLayout.addView( m_RollLabel, RollLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination GeoRefId Label
    m_DestGeoRefIdLabel = createFlightDatumTextView();
    m_DestGeoRefIdLabel.setText( R.string.fd_destGeoRef );
    RelativeLayout.LayoutParams DestGeoRefIdLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestGeoRefIdLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // The destination block covers rows 9 to 14: GeoRefId, ICAO, IATA, latitude, longitude and
    // direction. updateData fills the first five together and the direction on its own.
    DestGeoRefIdLabelParams.addRule( RelativeLayout.BELOW, m_RollLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestGeoRefIdLabel, DestGeoRefIdLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination ICAO Label
    m_DestIcaoLabel = createFlightDatumTextView();
    m_DestIcaoLabel.setText( R.string.fd_destICAO );
    RelativeLayout.LayoutParams DestIcaoLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestIcaoLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    DestIcaoLabelParams.addRule( RelativeLayout.BELOW, m_DestGeoRefIdLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestIcaoLabel, DestIcaoLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination IATA Label
    m_DestIataLabel = createFlightDatumTextView();
    m_DestIataLabel.setText( R.string.fd_destIATA );
    RelativeLayout.LayoutParams DestIataLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestIataLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Destination IATA is row 11; its value cell shows the code text exactly as the airport record
    // returns it.
    DestIataLabelParams.addRule( RelativeLayout.BELOW, m_DestIcaoLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestIataLabel, DestIataLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination Latitude Label
    m_DestLatitudeLabel = createFlightDatumTextView();
    m_DestLatitudeLabel.setText( R.string.fd_destLatitude );
    RelativeLayout.LayoutParams DestLatitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestLatitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    DestLatitudeLabelParams.addRule( RelativeLayout.BELOW, m_DestIataLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestLatitudeLabel, DestLatitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination Longitude Label
    m_DestLongitudeLabel = createFlightDatumTextView();
    m_DestLongitudeLabel.setText( R.string.fd_destLongitude );
    RelativeLayout.LayoutParams DestLongitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestLongitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Destination longitude is row 13, paired in updateData with the latitude row above it from
    // the same position object.
    DestLongitudeLabelParams.addRule( RelativeLayout.BELOW, m_DestLatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestLongitudeLabel, DestLongitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Destination Direction Label
    m_DestDirectionLabel = createFlightDatumTextView();
    m_DestDirectionLabel.setText( R.string.fd_destDirection );
    RelativeLayout.LayoutParams DestDirectionLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestDirectionLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Direction is the last destination row; the departure block chains below it.
    DestDirectionLabelParams.addRule( RelativeLayout.BELOW, m_DestLongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestDirectionLabel, DestDirectionLabelParams );

    // -------------------------------------------------------------------------------------
    // Departure GeoRefId Label
    m_DeptGeoRefIdLabel = createFlightDatumTextView();
    m_DeptGeoRefIdLabel.setText(R.string.fd_depGeoRef);
    RelativeLayout.LayoutParams DeptGeoRefIdLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptGeoRefIdLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Row 15 starts the departure block, which mirrors the destination block except that it has no
    // direction row. It ends with longitude at row 19.
    DeptGeoRefIdLabelParams.addRule( RelativeLayout.BELOW, m_DestDirectionLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptGeoRefIdLabel, DeptGeoRefIdLabelParams );

    // -------------------------------------------------------------------------------------
    // Departure ICAO Label
    m_DeptIcaoLabel = createFlightDatumTextView();
    m_DeptIcaoLabel.setText(R.string.fd_depICAO);
    RelativeLayout.LayoutParams DeptIcaoLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptIcaoLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    DeptIcaoLabelParams.addRule( RelativeLayout.BELOW, m_DeptGeoRefIdLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptIcaoLabel, DeptIcaoLabelParams );

    // -------------------------------------------------------------------------------------
    // Departure IATA Label
    m_DeptIataLabel = createFlightDatumTextView();
    m_DeptIataLabel.setText(R.string.fd_depIATA);
    RelativeLayout.LayoutParams DeptIataLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptIataLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Departure IATA is row 17; like its destination twin it is set from the airport record only
    // when that record is valid.
    DeptIataLabelParams.addRule( RelativeLayout.BELOW, m_DeptIcaoLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptIataLabel, DeptIataLabelParams );

    // -------------------------------------------------------------------------------------
    // Departure Latitude Label
    m_DeptLatitudeLabel = createFlightDatumTextView();
    m_DeptLatitudeLabel.setText(R.string.fd_depLatitude);
    RelativeLayout.LayoutParams DeptLatitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptLatitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    DeptLatitudeLabelParams.addRule( RelativeLayout.BELOW, m_DeptIataLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptLatitudeLabel, DeptLatitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Departure Longitude Label
    m_DeptLongitudeLabel = createFlightDatumTextView();
    m_DeptLongitudeLabel.setText(R.string.fd_depLongitude);
    RelativeLayout.LayoutParams DeptLongitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptLongitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Departure longitude is row 19 and closes the departure block; the phase rows chain below it.
    DeptLongitudeLabelParams.addRule( RelativeLayout.BELOW, m_DeptLatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptLongitudeLabel, DeptLongitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Flight Phase Label
    m_FlightPhaseLabel = createFlightDatumTextView();
    m_FlightPhaseLabel.setText(R.string.fd_flightPhase);
    RelativeLayout.LayoutParams FlightPhaseLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    FlightPhaseLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Row 20 starts the state rows. Flight and MIQAT phase are turned into names by the switch
    // helpers, while ACARS phase and profile mode show raw integers.
    FlightPhaseLabelParams.addRule( RelativeLayout.BELOW, m_DeptLongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_FlightPhaseLabel, FlightPhaseLabelParams );

    // -------------------------------------------------------------------------------------
    // MIQAT Phase Label
    m_MiqatPhaseLabel = createFlightDatumTextView();
    m_MiqatPhaseLabel.setText(R.string.fd_miqatPhase);
    RelativeLayout.LayoutParams MiqatPhaseLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    MiqatPhaseLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    MiqatPhaseLabelParams.addRule( RelativeLayout.BELOW, m_FlightPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_MiqatPhaseLabel, MiqatPhaseLabelParams );

    // -------------------------------------------------------------------------------------
    // ACARS Phase Label
    m_AcarsPhaseLabel = createFlightDatumTextView();
    m_AcarsPhaseLabel.setText(R.string.fd_acarsPhaseID);
    RelativeLayout.LayoutParams AcarsPhaseLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AcarsPhaseLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    AcarsPhaseLabelParams.addRule( RelativeLayout.BELOW, m_MiqatPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_AcarsPhaseLabel, AcarsPhaseLabelParams );

    // -------------------------------------------------------------------------------------
    // Profile Mode Label
    m_ProfileModeLabel = createFlightDatumTextView();
    m_ProfileModeLabel.setText(R.string.fd_profileMode);
    RelativeLayout.LayoutParams ProfileModeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    ProfileModeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Profile mode is row 23, shown as a plain integer from FlightData.
    ProfileModeLabelParams.addRule( RelativeLayout.BELOW, m_AcarsPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_ProfileModeLabel, ProfileModeLabelParams );

    // -------------------------------------------------------------------------------------
    // EOF Label
    m_EofLabel = createFlightDatumTextView();
    m_EofLabel.setText(R.string.fd_endOfFlight);
    RelativeLayout.LayoutParams EofLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    EofLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Row 24, end of flight, shows the boolean flag as the text true or false.
    EofLabelParams.addRule( RelativeLayout.BELOW, m_ProfileModeLabel.getId() );
    m_FlightDataPageLayout.addView( m_EofLabel, EofLabelParams );

    // -------------------------------------------------------------------------------------
    // TSD Label
    m_TSDLabel = createFlightDatumTextView();
    m_TSDLabel.setText(R.string.fd_timeSinceDep);
    RelativeLayout.LayoutParams TsdLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    TsdLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Rows 25 to 27 hold time since departure, time to destination and estimated arrival.
    // updateData writes each as minutes and seconds built from a seconds count.
    TsdLabelParams.addRule( RelativeLayout.BELOW, m_EofLabel.getId() );
    m_FlightDataPageLayout.addView( m_TSDLabel, TsdLabelParams );

    // -------------------------------------------------------------------------------------
    // TTD Label
    m_TTDLabel = createFlightDatumTextView();
    m_TTDLabel.setText(R.string.fd_timeToDest);
    RelativeLayout.LayoutParams TtdLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    TtdLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    TtdLabelParams.addRule( RelativeLayout.BELOW, m_TSDLabel.getId() );
    m_FlightDataPageLayout.addView( m_TTDLabel, TtdLabelParams );

    // -------------------------------------------------------------------------------------
    // ETA Label
    m_ETALabel = createFlightDatumTextView();
    m_ETALabel.setText(R.string.fd_estTimeOfArrival);
    RelativeLayout.LayoutParams EtaLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    EtaLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    EtaLabelParams.addRule( RelativeLayout.BELOW, m_TTDLabel.getId() );
    m_FlightDataPageLayout.addView( m_ETALabel, EtaLabelParams );

    // -------------------------------------------------------------------------------------
    // UTC Label
    m_UTCLabel = createFlightDatumTextView();
    m_UTCLabel.setText(R.string.fd_currentUTCTimeDate);
    RelativeLayout.LayoutParams UtcLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    UtcLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Row 28 carries the UTC date and time, formatted day first in updateData.
    UtcLabelParams.addRule( RelativeLayout.BELOW, m_ETALabel.getId() );
    m_FlightDataPageLayout.addView( m_UTCLabel, UtcLabelParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Present Location Label
    m_LocalTimeAtPresentPositionLabel = createFlightDatumTextView();
    m_LocalTimeAtPresentPositionLabel.setText(R.string.fd_localTimeCurrentPos);
    RelativeLayout.LayoutParams LocalTimeAtPresentPositionLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtPresentPositionLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    LocalTimeAtPresentPositionLabelParams.addRule( RelativeLayout.BELOW, m_UTCLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtPresentPositionLabel, LocalTimeAtPresentPositionLabelParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Departure Label
    m_LocalTimeAtDeptLabel = createFlightDatumTextView();
    m_LocalTimeAtDeptLabel.setText(R.string.fd_localTimeDep);
    RelativeLayout.LayoutParams LocalTimeAtDeptLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtDeptLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Rows 29 to 31 hold local times at the present position, departure and destination, each
    // chained BELOW the previous row in the same way.
    LocalTimeAtDeptLabelParams.addRule( RelativeLayout.BELOW, m_LocalTimeAtPresentPositionLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtDeptLabel, LocalTimeAtDeptLabelParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Destination Label
    m_LocalTimeAtDestLabel = createFlightDatumTextView();
    m_LocalTimeAtDestLabel.setText(R.string.fd_localTimeDest);
    RelativeLayout.LayoutParams LocalTimeAtDestLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtDestLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    LocalTimeAtDestLabelParams.addRule( RelativeLayout.BELOW, m_LocalTimeAtDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtDestLabel, LocalTimeAtDestLabelParams );

    // -------------------------------------------------------------------------------------
    // Trackline Point Count Label
    m_TracklinePointCountLabel = createFlightDatumTextView();
    m_TracklinePointCountLabel.setText(R.string.fd_trackLinePointCount);
    RelativeLayout.LayoutParams TracklinePointCountLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    TracklinePointCountLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    TracklinePointCountLabelParams.addRule( RelativeLayout.BELOW, m_LocalTimeAtDestLabel.getId() );
    // The trackline row is the 32nd and last row of the single-value block. The unit header row
    // and all twelve unit rows chain below it.
    m_FlightDataPageLayout.addView( m_TracklinePointCountLabel, TracklinePointCountLabelParams );

    // =====================================================================================
    // VALUES - COLLECTION A:
    // -------------------------------------------------------------------------------------
    // Flight Number Value
    m_FlightNumberValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams FlightNumberValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The indent width is the only horizontal offset for the value column: a value sits at the
    // parent's left edge plus this margin. An indent scaled to 300 px puts every single value at x
    // = 300, so the widest label must be narrower than that or label and value overlap.
    FlightNumberValueParams.setMargins( updateFlightDataIndent.getWidth(), 0, 0 , 0 );
    FlightNumberValueParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
    // ALIGN_BASELINE puts the value on the text baseline of its label, so the two read as one row
    // even if their heights differ.
    FlightNumberValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_FlightNumberLabel.getId() );
    m_FlightDataPageLayout.addView( m_FlightNumberValue, FlightNumberValueParams );

    // -------------------------------------------------------------------------------------
    // Latitude Value
    m_LatitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams LatitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Later values copy the left edge of the flight number value instead of repeating the margin,
    // so changing the indent moves the whole column together.
    LatitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    // Only labels take part in the BELOW chain. A value that wraps onto a second line therefore
    // does not push the next row down, and the rows may overlap.
    LatitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_LatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_LatitudeValue, LatitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Longitude Value
    m_LongitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams LongitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    LongitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    LongitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_LongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_LongitudeValue, LongitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Heading Value
    m_HeadingValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams HeadingValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    HeadingValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    HeadingValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_HeadingLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadingValue, HeadingValueParams );

    // -------------------------------------------------------------------------------------
    // Wind Angle Value
    m_WindAngleValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams WindAngleValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindAngleValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    // A position depends only on the ids named in its rules, not on the order in which views are
    // added; these values are added after all labels yet still sit on their labels' baselines.
    WindAngleValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_WindAngleLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindAngleValue, WindAngleValueParams );

    // -------------------------------------------------------------------------------------
    // Mach Value
    m_MachValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams MachValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    MachValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    MachValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_MachLabel.getId() );
    m_FlightDataPageLayout.addView( m_MachValue, MachValueParams );

    // -------------------------------------------------------------------------------------
    // Pitch Value
    m_PitchValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams PitchValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    PitchValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    PitchValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_PitchLabel.getId() );
    m_FlightDataPageLayout.addView( m_PitchValue, PitchValueParams );

    // -------------------------------------------------------------------------------------
    // Roll Value
    m_RollValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams RollValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RollValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    RollValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_RollLabel.getId() );
    m_FlightDataPageLayout.addView( m_RollValue, RollValueParams );

    // -------------------------------------------------------------------------------------
    // Destination GeoRefId Value
    m_DestGeoRefIdValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestGeoRefIdValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Each destination value is tied to its label by the label's id, so renaming or reordering
    // label blocks needs no change here as long as the ids stay the same.
    DestGeoRefIdValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestGeoRefIdValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestGeoRefIdLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestGeoRefIdValue, DestGeoRefIdValueParams );

    // -------------------------------------------------------------------------------------
    // Destination ICAO Value
    m_DestIcaoValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestIcaoValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestIcaoValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestIcaoValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestIcaoLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestIcaoValue, DestIcaoValueParams );

    // -------------------------------------------------------------------------------------
    // Destination IATA Value
    m_DestIataValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestIataValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestIataValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestIataValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestIataLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestIataValue, DestIataValueParams );

    // -------------------------------------------------------------------------------------
    // Destination Latitude Value
    m_DestLatitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestLatitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestLatitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestLatitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestLatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestLatitudeValue, DestLatitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Destination Longitude Value
    m_DestLongitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestLongitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestLongitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestLongitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestLongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestLongitudeValue, DestLongitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Destination Direction Value
    m_DestDirectionValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DestDirectionValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DestDirectionValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DestDirectionValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DestDirectionLabel.getId() );
    m_FlightDataPageLayout.addView( m_DestDirectionValue, DestDirectionValueParams );

    // -------------------------------------------------------------------------------------
    // Departure GeoRefId Value
    m_DeptGeoRefIdValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DeptGeoRefIdValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The departure values mirror the destination values, one per departure label, all sharing the
    // value column's left edge.
    DeptGeoRefIdValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DeptGeoRefIdValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DeptGeoRefIdLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptGeoRefIdValue, DeptGeoRefIdValueParams );

    // -------------------------------------------------------------------------------------
    // Departure ICAO Value
    m_DeptIcaoValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DeptIcaoValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptIcaoValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DeptIcaoValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DeptIcaoLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptIcaoValue, DeptIcaoValueParams );

    // -------------------------------------------------------------------------------------
    // Departure IATA Value
    m_DeptIataValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DeptIataValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptIataValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DeptIataValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DeptIataLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptIataValue, DeptIataValueParams );

    // -------------------------------------------------------------------------------------
    // Departure Latitude Value
    m_DeptLatitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DeptLatitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptLatitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DeptLatitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DeptLatitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptLatitudeValue, DeptLatitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Departure Longitude Value
    m_DeptLongitudeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams DeptLongitudeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DeptLongitudeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    DeptLongitudeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DeptLongitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_DeptLongitudeValue, DeptLongitudeValueParams );

    // -------------------------------------------------------------------------------------
    // Flight Phase Value
    m_FlightPhaseValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams FlightPhaseValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The flight phase value receives a name such as Cruise rather than a number, so its cell can
    // be wider than the numeric cells nearby.
    FlightPhaseValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    FlightPhaseValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_FlightPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_FlightPhaseValue, FlightPhaseValueParams );

    // -------------------------------------------------------------------------------------
    // MIQAT Phase Value
    m_MiqatPhaseValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams MiqatPhaseValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    MiqatPhaseValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    MiqatPhaseValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_MiqatPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_MiqatPhaseValue, MiqatPhaseValueParams );

    // -------------------------------------------------------------------------------------
    // ACARS Phase Value
    m_AcarsPhaseValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams AcarsPhaseValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AcarsPhaseValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    AcarsPhaseValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_AcarsPhaseLabel.getId() );
    m_FlightDataPageLayout.addView( m_AcarsPhaseValue, AcarsPhaseValueParams );

    // -------------------------------------------------------------------------------------
    // Profile Mode Value
    m_ProfileModeValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams ProfileModeValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    ProfileModeValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    ProfileModeValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_ProfileModeLabel.getId() );
    m_FlightDataPageLayout.addView( m_ProfileModeValue, ProfileModeValueParams );

    // -------------------------------------------------------------------------------------
    // EOF Value
    m_EofValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams EofValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    EofValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    EofValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_EofLabel.getId() );
    m_FlightDataPageLayout.addView( m_EofValue, EofValueParams );

    // -------------------------------------------------------------------------------------
    // TSD Value
    m_TSDValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams TsdValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The TSD value holds text like 62:05 and can read [invalid] when the source has no time since
    // departure.
    TsdValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    TsdValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_TSDLabel.getId() );
    m_FlightDataPageLayout.addView( m_TSDValue, TsdValueParams );

    // -------------------------------------------------------------------------------------
    // TTD Value
    m_TTDValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams TtdValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    TtdValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    TtdValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_TTDLabel.getId() );
    m_FlightDataPageLayout.addView( m_TTDValue, TtdValueParams );

    // -------------------------------------------------------------------------------------
    // ETA Value
    m_ETAValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams EtaValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    EtaValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    EtaValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_ETALabel.getId() );
    m_FlightDataPageLayout.addView( m_ETAValue, EtaValueParams );

    // -------------------------------------------------------------------------------------
    // UTC Value
    m_UTCValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams UtcValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The UTC value is the longest single value, at 20 characters for a four-digit year, and it
    // starts at the same indent as every other value.
    UtcValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    UtcValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_UTCLabel.getId() );
    m_FlightDataPageLayout.addView( m_UTCValue, UtcValueParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Present Location Value
    m_LocalTimeAtPresentPositionValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams LocalTimeAtPresentPositionValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtPresentPositionValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    LocalTimeAtPresentPositionValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_LocalTimeAtPresentPositionLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtPresentPositionValue, LocalTimeAtPresentPositionValueParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Departure Value
    m_LocalTimeAtDeptValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams LocalTimeAtDeptValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtDeptValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    LocalTimeAtDeptValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_LocalTimeAtDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtDeptValue, LocalTimeAtDeptValueParams );

    // -------------------------------------------------------------------------------------
    // Local Time at Destination Value
    m_LocalTimeAtDestValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams LocalTimeAtDestValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    LocalTimeAtDestValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    LocalTimeAtDestValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_LocalTimeAtDestLabel.getId() );
    m_FlightDataPageLayout.addView( m_LocalTimeAtDestValue, LocalTimeAtDestValueParams );

    // -------------------------------------------------------------------------------------
    // Trackline Point Count Value
    m_TracklinePointCountValue = createFlightDatumTextView();
    RelativeLayout.LayoutParams TracklinePointCountValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Last value of the single-value column; it aligns with the final row of the label chain.
    TracklinePointCountValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    TracklinePointCountValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_TracklinePointCountLabel.getId() );
    m_FlightDataPageLayout.addView( m_TracklinePointCountValue, TracklinePointCountValueParams );

    // =====================================================================================
    // VALUES - COLLECTION B:
    // -------------------------------------------------------------------------------------
    // Nautical Label
    m_NauticalLabel = createFlightDatumTextView();
    // Header row for the unit columns. It is created and placed like a value but carries fixed
    // resource text.
    m_NauticalLabel.setText(R.string.fd_lblNautical);
    RelativeLayout.LayoutParams NauticalLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The header aligns with the value column and sits below the trackline label, so the nautical
    // header and its cells start at the same x as the single values and need no extra margin.
    NauticalLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    NauticalLabelParams.addRule( RelativeLayout.BELOW, m_TracklinePointCountLabel.getId() );
    m_FlightDataPageLayout.addView( m_NauticalLabel, NauticalLabelParams );

    // -------------------------------------------------------------------------------------
    // English Label
    m_EnglishLabel = createFlightDatumTextView();
    m_EnglishLabel.setText(R.string.fd_lblEnglish);
    RelativeLayout.LayoutParams EnglishLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    EnglishLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    EnglishLabelParams.addRule( RelativeLayout.ALIGN_BASELINE, m_NauticalLabel.getId() );
    // A left margin combined with ALIGN_LEFT shifts the view from its anchor. With the value
    // column at 300 px and an English margin of 150 px, the mi header and every English cell start
    // at 450 px.
    EnglishLabelParams.setMargins( updateFlightDataEnglishMargin.getWidth(), 0, 0 , 0 );
    m_FlightDataPageLayout.addView( m_EnglishLabel, EnglishLabelParams );

    // -------------------------------------------------------------------------------------
    // Metric Label
    m_MetricLabel = createFlightDatumTextView();
    m_MetricLabel.setText(R.string.fd_lblMetric);
    RelativeLayout.LayoutParams MetricLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    MetricLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberValue.getId() );
    MetricLabelParams.addRule( RelativeLayout.ALIGN_BASELINE, m_NauticalLabel.getId() );
    // The metric column uses the same rule. With a metric margin of 300 px it starts at 600 px, so
    // this margin must be larger than the English margin plus the widest English cell, or the
    // columns collide.
    MetricLabelParams.setMargins( updateFlightDataMetricMargin.getWidth(), 0, 0, 0 );
    m_FlightDataPageLayout.addView( m_MetricLabel, MetricLabelParams );

    // -------------------------------------------------------------------------------------
    // Ground Speed Label
    m_GroundSpeedLabel = createFlightDatumTextView();
    m_GroundSpeedLabel.setText(R.string.fd_groundSpeed);
    RelativeLayout.LayoutParams GroundSpeedLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    GroundSpeedLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // The first unit row goes BELOW the header row, not below the trackline label. The header
    // takes row 33 and ground speed row 34.
    GroundSpeedLabelParams.addRule( RelativeLayout.BELOW, m_NauticalLabel.getId() );
    m_FlightDataPageLayout.addView( m_GroundSpeedLabel, GroundSpeedLabelParams );

    // -------------------------------------------------------------------------------------
    // Ground Speed Nautical Value
    m_GroundSpeedN = createFlightDatumTextView();
    RelativeLayout.LayoutParams GroundSpeedNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // Each unit cell takes its x from its column header and its y from the row label's baseline,
    // so the three cells of a row line up across the columns.
    GroundSpeedNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    GroundSpeedNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_GroundSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_GroundSpeedN, GroundSpeedNValueParams );

    // -------------------------------------------------------------------------------------
    // Ground Speed English Value
    m_GroundSpeedE = createFlightDatumTextView();
    RelativeLayout.LayoutParams GroundSpeedEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The English cell aligns with the mi header, which already carries the English margin, so
    // this view needs no margin of its own.
    GroundSpeedEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    GroundSpeedEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_GroundSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_GroundSpeedE, GroundSpeedEValueParams );

    // -------------------------------------------------------------------------------------
    // Ground Speed Metric Value
    m_GroundSpeedM = createFlightDatumTextView();
    RelativeLayout.LayoutParams GroundSpeedMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    // The metric cell aligns with the km header and inherits the metric margin the same way.
    GroundSpeedMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    GroundSpeedMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_GroundSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_GroundSpeedM, GroundSpeedMValueParams );

    // -------------------------------------------------------------------------------------
    // Airspeed Label
    m_AirspeedLabel = createFlightDatumTextView();
    m_AirspeedLabel.setText(R.string.fd_trueAirSpeed);
    RelativeLayout.LayoutParams AirspeedLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AirspeedLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // True airspeed is row 35, chained under ground speed and sharing its three-column layout.
    AirspeedLabelParams.addRule( RelativeLayout.BELOW, m_GroundSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_AirspeedLabel, AirspeedLabelParams );

    // -------------------------------------------------------------------------------------
    // Airspeed Nautical Value
    m_AirspeedN = createFlightDatumTextView();
    RelativeLayout.LayoutParams AirspeedNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AirspeedNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    AirspeedNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_AirspeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_AirspeedN, AirspeedNValueParams );

    // -------------------------------------------------------------------------------------
    // Airspeed English Value
    m_AirspeedE = createFlightDatumTextView();
    RelativeLayout.LayoutParams AirspeedEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AirspeedEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    AirspeedEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_AirspeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_AirspeedE, AirspeedEValueParams );

    // -------------------------------------------------------------------------------------
    // Airspeed Metric Value
    m_AirspeedM = createFlightDatumTextView();
    RelativeLayout.LayoutParams AirspeedMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    AirspeedMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    AirspeedMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_AirspeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_AirspeedM, AirspeedMValueParams );

    // -------------------------------------------------------------------------------------
    // Wind Speed Label
    m_WindSpeedLabel = createFlightDatumTextView();
    m_WindSpeedLabel.setText(R.string.fd_windSpeed);
    RelativeLayout.LayoutParams WindSpeedLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindSpeedLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Wind speed is row 36; its three cells come from separate calls to the wind speed getter, one
    // per unit type.
    WindSpeedLabelParams.addRule( RelativeLayout.BELOW, m_AirspeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindSpeedLabel, WindSpeedLabelParams );

    // -------------------------------------------------------------------------------------
    // Wind Speed Nautical Value
    m_WindSpeedN = createFlightDatumTextView();
    RelativeLayout.LayoutParams WindSpeedNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindSpeedNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    WindSpeedNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_WindSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindSpeedN, WindSpeedNValueParams );

    // -------------------------------------------------------------------------------------
    // Wind Speed English Value
    m_WindSpeedE = createFlightDatumTextView();
    RelativeLayout.LayoutParams WindSpeedEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindSpeedEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    WindSpeedEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_WindSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindSpeedE, WindSpeedEValueParams );

    // -------------------------------------------------------------------------------------
    // Wind Speed Metric Value
    m_WindSpeedM = createFlightDatumTextView();
    RelativeLayout.LayoutParams WindSpeedMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    WindSpeedMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    WindSpeedMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_WindSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_WindSpeedM, WindSpeedMValueParams );

    // -------------------------------------------------------------------------------------
    // Head Wind Label
    m_HeadWindLabel = createFlightDatumTextView();
    m_HeadWindLabel.setText(R.string.fd_headWind);
    RelativeLayout.LayoutParams HeadWindLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    HeadWindLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Head wind is row 37, the last of the four speed rows that updateData fills without an
    // availability check.
    HeadWindLabelParams.addRule( RelativeLayout.BELOW, m_WindSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadWindLabel, HeadWindLabelParams );

    // -------------------------------------------------------------------------------------
    // Head Wind Nautical Value
    m_HeadWindN = createFlightDatumTextView();
    RelativeLayout.LayoutParams HeadWindNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    HeadWindNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    HeadWindNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_HeadWindLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadWindN, HeadWindNValueParams );

    // -------------------------------------------------------------------------------------
    // Head Wind English Value
    m_HeadWindE = createFlightDatumTextView();
    RelativeLayout.LayoutParams HeadWindEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    HeadWindEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    HeadWindEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_HeadWindLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadWindE, HeadWindEValueParams );

    // -------------------------------------------------------------------------------------
    // Head Wind Metric Value
    m_HeadWindM = createFlightDatumTextView();
    RelativeLayout.LayoutParams HeadWindMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    HeadWindMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    HeadWindMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_HeadWindLabel.getId() );
    m_FlightDataPageLayout.addView( m_HeadWindM, HeadWindMValueParams );

    // -------------------------------------------------------------------------------------
    // Distance to Destination Label
    m_DistToDestLabel = createFlightDatumTextView();
    m_DistToDestLabel.setText(R.string.fd_distanceToDest);
    RelativeLayout.LayoutParams DistToDestLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistToDestLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Rows 38 to 40 are distances. updateData passes each of their cells through validate, so any
    // cell may show [invalid] on its own.
    DistToDestLabelParams.addRule( RelativeLayout.BELOW, m_HeadWindLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistToDestLabel, DistToDestLabelParams );

    // -------------------------------------------------------------------------------------
    // Distance to Destination Nautical Value
    m_DistToDestN = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistToDestNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistToDestNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    DistToDestNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistToDestLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistToDestN, DistToDestNValueParams );

    // -------------------------------------------------------------------------------------
    // Distance to Destination English Value
    m_DistToDestE = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistToDestEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistToDestEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    DistToDestEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistToDestLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistToDestE, DistToDestEValueParams );

    // -------------------------------------------------------------------------------------
    // Distance to Destination Metric Value
    m_DistToDestM = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistToDestMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistToDestMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    DistToDestMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistToDestLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistToDestM, DistToDestMValueParams );

    // -------------------------------------------------------------------------------------
    // Distance from Departure Label
    m_DistFromDeptLabel = createFlightDatumTextView();
    m_DistFromDeptLabel.setText(R.string.fd_distanceFromDep);
    RelativeLayout.LayoutParams DistFromDeptLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistFromDeptLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Distance from departure is row 39 and uses the same three-unit layout as the row above.
    DistFromDeptLabelParams.addRule( RelativeLayout.BELOW, m_DistToDestLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistFromDeptLabel, DistFromDeptLabelParams );

    // -------------------------------------------------------------------------------------
    // Distance from Departure Nautical Value
    m_DistFromDeptN = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistFromDeptNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistFromDeptNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    DistFromDeptNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistFromDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistFromDeptN, DistFromDeptNValueParams );

    // -------------------------------------------------------------------------------------
    // Distance from Departure English Value
    m_DistFromDeptE = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistFromDeptEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistFromDeptEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    DistFromDeptEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistFromDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistFromDeptE, DistFromDeptEValueParams );

    // -------------------------------------------------------------------------------------
    // Distance from Departure Metric Value
    m_DistFromDeptM = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistFromDeptMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistFromDeptMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    DistFromDeptMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistFromDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistFromDeptM, DistFromDeptMValueParams );

    // -------------------------------------------------------------------------------------
    // Distance Traveled Label
    m_DistTraveledLabel = createFlightDatumTextView();
    m_DistTraveledLabel.setText(R.string.fd_distanceTraveled);
    RelativeLayout.LayoutParams DistTraveledLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistTraveledLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Distance traveled is row 40, the last distance row; the altitude rows chain below it.
    DistTraveledLabelParams.addRule( RelativeLayout.BELOW, m_DistFromDeptLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistTraveledLabel, DistTraveledLabelParams );

    // -------------------------------------------------------------------------------------
    // Distance Traveled Nautical Value
    m_DistTraveledN = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistTraveledNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistTraveledNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    DistTraveledNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistTraveledLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistTraveledN, DistTraveledNValueParams );

    // -------------------------------------------------------------------------------------
    // Distance Traveled English Value
    m_DistTraveledE = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistTraveledEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistTraveledEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    DistTraveledEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistTraveledLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistTraveledE, DistTraveledEValueParams );

    // -------------------------------------------------------------------------------------
    // Distance Traveled Metric Value
    m_DistTraveledM = createFlightDatumTextView();
    RelativeLayout.LayoutParams DistTraveledMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    DistTraveledMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    DistTraveledMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_DistTraveledLabel.getId() );
    m_FlightDataPageLayout.addView( m_DistTraveledM, DistTraveledMValueParams );

    // -------------------------------------------------------------------------------------
    // Filtered Altitude Label
    m_FilteredAltitudeLabel = createFlightDatumTextView();
    m_FilteredAltitudeLabel.setText(R.string.fd_filteredAltitude);
    RelativeLayout.LayoutParams FilteredAltitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    FilteredAltitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Rows 41 and 42 hold filtered and raw altitude, so the two readings can be compared cell by
    // cell in each unit.
    FilteredAltitudeLabelParams.addRule( RelativeLayout.BELOW, m_DistTraveledLabel.getId() );
    m_FlightDataPageLayout.addView( m_FilteredAltitudeLabel, FilteredAltitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Filtered Altitude Nautical Value
    m_FilteredAltitudeN = createFlightDatumTextView();
    RelativeLayout.LayoutParams FilteredAltitudeNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    FilteredAltitudeNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    FilteredAltitudeNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_FilteredAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_FilteredAltitudeN, FilteredAltitudeNValueParams );

    // -------------------------------------------------------------------------------------
    // Filtered Altitude English Value
    m_FilteredAltitudeE = createFlightDatumTextView();
    RelativeLayout.LayoutParams FilteredAltitudeEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    FilteredAltitudeEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    FilteredAltitudeEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_FilteredAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_FilteredAltitudeE, FilteredAltitudeEValueParams );

    // -------------------------------------------------------------------------------------
    // Filtered Altitude Metric Value
    m_FilteredAltitudeM = createFlightDatumTextView();
    RelativeLayout.LayoutParams FilteredAltitudeMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    FilteredAltitudeMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    FilteredAltitudeMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_FilteredAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_FilteredAltitudeM, FilteredAltitudeMValueParams );

    // -------------------------------------------------------------------------------------
    // Raw Altitude Label
    m_RawAltitudeLabel = createFlightDatumTextView();
    m_RawAltitudeLabel.setText( R.string.fd_rawAltitude );
    RelativeLayout.LayoutParams RawAltitudeLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RawAltitudeLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Raw altitude is row 42, chained under the filtered altitude label.
    RawAltitudeLabelParams.addRule( RelativeLayout.BELOW, m_FilteredAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_RawAltitudeLabel, RawAltitudeLabelParams );

    // -------------------------------------------------------------------------------------
    // Raw Altitude Nautical Value
    m_RawAltitudeN = createFlightDatumTextView();
    RelativeLayout.LayoutParams RawAltitudeNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RawAltitudeNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    RawAltitudeNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_RawAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_RawAltitudeN, RawAltitudeNValueParams );

    // -------------------------------------------------------------------------------------
    // Raw Altitude English Value
    m_RawAltitudeE = createFlightDatumTextView();
    RelativeLayout.LayoutParams RawAltitudeEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RawAltitudeEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    RawAltitudeEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_RawAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_RawAltitudeE, RawAltitudeEValueParams );

    // -------------------------------------------------------------------------------------
    // Raw Altitude Metric Value
    m_RawAltitudeM = createFlightDatumTextView();
    RelativeLayout.LayoutParams RawAltitudeMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    RawAltitudeMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    RawAltitudeMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_RawAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_RawAltitudeM, RawAltitudeMValueParams );

    // -------------------------------------------------------------------------------------
    // Vertical Speed Label
    m_VertSpeedLabel = createFlightDatumTextView();
    m_VertSpeedLabel.setText(R.string.fd_verticalSpeed);
    RelativeLayout.LayoutParams VertSpeedLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    VertSpeedLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Vertical speed is row 43, formatted as a whole number in each unit.
    VertSpeedLabelParams.addRule( RelativeLayout.BELOW, m_RawAltitudeLabel.getId() );
    m_FlightDataPageLayout.addView( m_VertSpeedLabel, VertSpeedLabelParams );

    // -------------------------------------------------------------------------------------
    // VertSpeed Nautical Value
    m_VertSpeedN = createFlightDatumTextView();
    RelativeLayout.LayoutParams VertSpeedNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    VertSpeedNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    VertSpeedNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_VertSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_VertSpeedN, VertSpeedNValueParams );

    // -------------------------------------------------------------------------------------
    // VertSpeed English Value
    m_VertSpeedE = createFlightDatumTextView();
    RelativeLayout.LayoutParams VertSpeedEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    VertSpeedEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    VertSpeedEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_VertSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_VertSpeedE, VertSpeedEValueParams );

    // -------------------------------------------------------------------------------------
    // VertSpeed Metric Value
    m_VertSpeedM = createFlightDatumTextView();
    RelativeLayout.LayoutParams VertSpeedMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    VertSpeedMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    VertSpeedMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_VertSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_VertSpeedM, VertSpeedMValueParams );

    // -------------------------------------------------------------------------------------
    // Outside Air Temp Label
    m_OutsideAirTempLabel = createFlightDatumTextView();
    m_OutsideAirTempLabel.setText(R.string.fd_outsideTemp);
    RelativeLayout.LayoutParams OutsideAirTempLabelParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    OutsideAirTempLabelParams.addRule( RelativeLayout.ALIGN_LEFT, m_FlightNumberLabel.getId() );
    // Outside air temperature is the 44th and last row. Any row added later must chain BELOW this
    // label.
    OutsideAirTempLabelParams.addRule( RelativeLayout.BELOW, m_VertSpeedLabel.getId() );
    m_FlightDataPageLayout.addView( m_OutsideAirTempLabel, OutsideAirTempLabelParams );

    // -------------------------------------------------------------------------------------
    // Outside Air Temp Nautical Value
    m_OutsideAirTempN = createFlightDatumTextView();
    RelativeLayout.LayoutParams OutsideAirTempNValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    OutsideAirTempNValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_NauticalLabel.getId() );
    OutsideAirTempNValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_OutsideAirTempLabel.getId() );
    m_FlightDataPageLayout.addView( m_OutsideAirTempN, OutsideAirTempNValueParams );

    // -------------------------------------------------------------------------------------
    // Outside Air Temp English Value
    m_OutsideAirTempE = createFlightDatumTextView();
    RelativeLayout.LayoutParams OutsideAirTempEValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    OutsideAirTempEValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_EnglishLabel.getId() );
    OutsideAirTempEValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_OutsideAirTempLabel.getId() );
    m_FlightDataPageLayout.addView( m_OutsideAirTempE, OutsideAirTempEValueParams );

    // -------------------------------------------------------------------------------------
    // Outside Air Temp Metric Value
    m_OutsideAirTempM = createFlightDatumTextView();
    RelativeLayout.LayoutParams OutsideAirTempMValueParams =
        new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

    OutsideAirTempMValueParams.addRule( RelativeLayout.ALIGN_LEFT, m_MetricLabel.getId() );
    OutsideAirTempMValueParams.addRule( RelativeLayout.ALIGN_BASELINE, m_OutsideAirTempLabel.getId() );
    m_FlightDataPageLayout.addView( m_OutsideAirTempM, OutsideAirTempMValueParams );

    // -------------------------------------------------------------------------------------
    // Format/Clear all values
    clearData();
    }

  /**
   * Updates the screens with data from aircraft.
   */
  public void updateData()
    {
    // Runs on the Handler's thread once per loop pass and is also public, so a caller can force a
    // refresh outside the loop.
    Log.v( TAG, "FlightDataLayout.updateData() TOP" );
    FlightData fd = null;
    try
      {
      // A new FlightData object is built and loaded on every refresh. Nothing from the previous
      // refresh is reused in this method.
      fd = new FlightData();
      fd.update();

      // Data valid?
      if ( !fd.isValid() )
        {
        // clearData blanks only the single-value column. The nautical, English and metric cells
        // keep the text from the last valid refresh.
        clearData();
        return;
        }

      // Get and display the Flight Number
      if ( fd.getFlightNumber().compareTo( "" ) == 0 )
         {
         // An empty flight number shows as [blank]. Any other value is wrapped in double quotes,
         // so leading or trailing spaces in it stay visible.
         m_FlightNumberValue.setText( "[blank]" );
         }
       else
         {
         m_FlightNumberValue.setText( "\"" + fd.getFlightNumber() + "\"" );
         }
      
      // Get and display the Current Position
      GeoPosition currentPosition = fd.getCurrentPosition();
      // Locale.US keeps a dot as the decimal separator whatever the device locale is. %3.8f prints
      // eight decimals, so 47.6 becomes 47.60000000 and -122.3 becomes -122.30000000.
      m_LatitudeValue.setText( String.format( Locale.US, "%3.8f", currentPosition.latitude() ) );
      m_LongitudeValue.setText( String.format( Locale.US, "%3.8f", currentPosition.longitude() ) );

      // Get and display the Heading
      m_HeadingValue.setText( String.format( Locale.US, "%d°", fd.getTrueHeading() ) );

      // Get and display the Wind Angle
      m_WindAngleValue.setText( String.format( Locale.US, "%d°", fd.getWindAngle() ) );

      // Get and display the Mach value
      m_MachValue.setText( String.format( Locale.US, "%1.3f", fd.getMach() ) );

      // Get and display the Pitch value
      validate( m_PitchValue, fd.getPitch(), "%d°" );

      // Get and display the Roll value
      validate( m_RollValue, fd.getRoll(), "%d°" );

      // Get and display the Destination Information
      AirportInfo destinationInfo = fd.getDestinationInfo();
      // If the destination record is invalid, all five destination cells show [invalid]. The
      // direction row below is written either way.
      if ( destinationInfo.isValid() )
        {
        // GeoRefId prints as a plain decimal integer. The ICAO and IATA codes are shown exactly as
        // the airport record returns them.
        m_DestGeoRefIdValue.setText( String.format( Locale.US, "%d", destinationInfo.getGeoRefId() ) );
        m_DestIcaoValue.setText( destinationInfo.getICAO() );
        m_DestIataValue.setText( destinationInfo.getIATA() );
        GeoPosition destPosition = destinationInfo.getPosition();
        m_DestLatitudeValue.setText( String.format( Locale.US, "%3.8f",
            destPosition.latitude() ) );
        m_DestLongitudeValue.setText( String.format( Locale.US, "%3.8f",
            destPosition.longitude() ) );
        }
      else
        {
        m_DestGeoRefIdValue.setText( "[invalid]" );
        m_DestIcaoValue.setText( "[invalid]" );
        m_DestIataValue.setText( "[invalid]" );
        m_DestLatitudeValue.setText( "[invalid]" );
        m_DestLongitudeValue.setText( "[invalid]" );
        }

      // Direction to destination is formatted with %d and a degree sign outside the validity
      // check, so it is refreshed even when the destination cells read [invalid].
      m_DestDirectionValue.setText( String.format( Locale.US, "%d°",
          fd.getDirectionToDestination() ) );

      // Get and display the Departure Information
      AirportInfo departureInfo = fd.getDepartureInfo();
      // The departure record follows the same valid or [invalid] pattern as the destination
      // record, but has no direction row.
      if ( departureInfo.isValid() )
        {
        m_DeptGeoRefIdValue.setText( String.format( Locale.US, "%d", departureInfo.getGeoRefId() ) );
        m_DeptIcaoValue.setText( departureInfo.getICAO() );
        m_DeptIataValue.setText( departureInfo.getIATA() );
        GeoPosition deptPosition = departureInfo.getPosition();
        m_DeptLatitudeValue.setText( String.format( Locale.US, "%3.8f", deptPosition.latitude() ) );
        m_DeptLongitudeValue.setText( String.format( Locale.US, "%3.8f", deptPosition.longitude() ) );
        }
      else
        {
        m_DeptGeoRefIdValue.setText( "[invalid]" );
        m_DeptIcaoValue.setText( "[invalid]" );
        m_DeptIataValue.setText( "[invalid]" );
        m_DeptLatitudeValue.setText( "[invalid]" );
        m_DeptLongitudeValue.setText( "[invalid]" );
        }

      // The phase ids go through the two switch helpers at the end of the class, so an unknown id
      // shows as Undefined instead of a number.
      m_FlightPhaseValue.setText( getFlightPhaseString( fd.getFlightPhaseId() ) );
      m_MiqatPhaseValue.setText( getMiqatPhaseString( fd.getMiqatPhaseId() ) );
      m_AcarsPhaseValue.setText( String.format( Locale.US,"%d", fd.getAcarsPhaseId() ) );
      m_ProfileModeValue.setText( String.format( Locale.US,"%d", fd.getProfileModeId() ) );
      // String.valueOf on the end-of-flight flag prints true or false.
      m_EofValue.setText( String.valueOf( fd.isEndOfFlight() ) );

      // Get and display time since departure
      int tSeconds = fd.getTimeSinceDeparture();
      // Integer.MAX_VALUE marks a time since departure that is not available, the same sentinel
      // that validate checks.
      if ( tSeconds == Integer.MAX_VALUE )
        {
        m_TSDValue.setText( "[invalid]" );
        }
      else
        {
      // The seconds count is split into whole minutes and the remainder, so 3725 shows as 62:05.
      // Minutes do not roll over into hours, and %02d pads only values below 10.
      m_TSDValue.setText( String.format( Locale.US,"%02d:%02d",
          tSeconds / 60, tSeconds % 60 ) );
        }

      // Get and display time to destination
      tSeconds = fd.getTimeToDestination();
      // Time to destination uses the same split; for example 540 seconds shows as 09:00.
      m_TTDValue.setText( String.format( Locale.US,"%02d:%02d",
          tSeconds / 60, tSeconds % 60 ) );

      // Get and display estimated time of arrival
      tSeconds = fd.getEstimatedTimeOfArrival();
      // Estimated arrival uses the same split as well: 90 shows as 01:30.
      m_ETAValue.setText( String.format( Locale.US,"%02d:%02d",
          tSeconds / 60, tSeconds % 60 ) );
      
      // Get and display the time/date
      Calendar timeDate = fd.getDateTime();
      // Day comes first, then month, year and a 24-hour time. Calendar.MONTH counts from 0, so the
      // +1 makes a month field of 2 print as 03.
      m_UTCValue.setText( String.format( Locale.US,"%02d/%02d/%4d, %02d:%02d:%02d",
          timeDate.get( Calendar.DAY_OF_MONTH ),
          timeDate.get( Calendar.MONTH ) + 1,
          timeDate.get( Calendar.YEAR ),
          timeDate.get( Calendar.HOUR_OF_DAY ),
          timeDate.get( Calendar.MINUTE ),
          timeDate.get( Calendar.SECOND ) ) );

      // Get and display data in Nautical units
      m_GroundSpeedN.setText( String.format( Locale.US,"%d", fd.getGroundSpeed( UnitType.NAUTICAL ) ) );
      // Each getter is called once per unit type, so the three cells of a row come from separate
      // calls with NAUTICAL, ENGLISH or METRIC.
      m_WindSpeedN.setText( String.format( Locale.US,"%d", fd.getWindSpeed( UnitType.NAUTICAL ) ) );
      m_AirspeedN.setText( String.format( Locale.US,"%d", fd.getTrueAirSpeed( UnitType.NAUTICAL ) ) );
      m_HeadWindN.setText( String.format( Locale.US,"%d", fd.getHeadWind( UnitType.NAUTICAL ) ) );

      // Get and display data in English units
      m_GroundSpeedE.setText( String.format( Locale.US,"%d", fd.getGroundSpeed( UnitType.ENGLISH ) ) );
      // The English cells sit in the middle column, under the mi header.
      m_WindSpeedE.setText( String.format( Locale.US,"%d", fd.getWindSpeed( UnitType.ENGLISH ) ) );
      m_AirspeedE.setText( String.format( Locale.US,"%d", fd.getTrueAirSpeed( UnitType.ENGLISH ) ) );
      m_HeadWindE.setText( String.format( Locale.US,"%d", fd.getHeadWind( UnitType.ENGLISH ) ) );

      // Get and display data in Metric units
      m_GroundSpeedM.setText( String.format( Locale.US,"%d", fd.getGroundSpeed( UnitType.METRIC ) ) );
      // The metric cells go in the right column, under km.
      m_WindSpeedM.setText( String.format( Locale.US,"%d", fd.getWindSpeed( UnitType.METRIC ) ) );
      m_AirspeedM.setText( String.format( Locale.US,"%d", fd.getTrueAirSpeed( UnitType.METRIC ) ) );
      m_HeadWindM.setText( String.format( Locale.US,"%d", fd.getHeadWind( UnitType.METRIC ) ) );

      // Distance to Destination - Nautical
      validate( m_DistToDestN, fd.getDistanceToDestination( UnitType.NAUTICAL ), "%d" );
      
      // Distance to Destination - English
      validate( m_DistToDestE, fd.getDistanceToDestination( UnitType.ENGLISH ), "%d" );

      // Distance to Destination - Metric
      validate( m_DistToDestM, fd.getDistanceToDestination( UnitType.METRIC ), "%d" );
      
      // Distance from Departure - Nautical
      validate( m_DistFromDeptN, fd.getDistanceFromDeparture( UnitType.NAUTICAL ), "%d" );
       
      // Distance from Departure - English
      validate( m_DistFromDeptE, fd.getDistanceFromDeparture( UnitType.ENGLISH ), "%d" );

      // Distance from Departure - Metric
      validate( m_DistFromDeptM, fd.getDistanceFromDeparture( UnitType.METRIC ), "%d" );
         
      // Distance Traveled - Nautical
      validate( m_DistTraveledN, fd.getDistanceTraveled( UnitType.NAUTICAL ), "%d" );
       
      // Distance Traveled - English
      validate( m_DistTraveledE, fd.getDistanceTraveled( UnitType.ENGLISH ), "%d" );

      // Distance Traveled - Metric
      validate( m_DistTraveledM, fd.getDistanceTraveled( UnitType.METRIC ), "%d" );
       
    // Get and display data in Nautical units
    m_FilteredAltitudeN.setText( String.format( Locale.US,"%d", fd.getAltitude( UnitType.NAUTICAL ) ) );
    // Altitudes and vertical speed are formatted directly with %d, without going through validate
    // as the distance rows do.
    m_RawAltitudeN.setText( String.format( Locale.US,"%d", fd.getRawAltitude( UnitType.NAUTICAL ) ) );
    m_VertSpeedN.setText( String.format( Locale.US,"%d", fd.getVerticalSpeed( UnitType.NAUTICAL ) ) );

    // Get and display data in English units
    m_FilteredAltitudeE.setText( String.format( Locale.US,"%d", fd.getAltitude( UnitType.ENGLISH ) ) );
    // The English cells of the altitude and vertical speed rows are filled in the same order as
    // the nautical ones above.
    m_RawAltitudeE.setText( String.format( Locale.US,"%d", fd.getRawAltitude( UnitType.ENGLISH ) ) );
    m_VertSpeedE.setText( String.format( Locale.US,"%d", fd.getVerticalSpeed( UnitType.ENGLISH ) ) );

    // Get and display data in Metric units
    m_FilteredAltitudeM.setText( String.format( Locale.US,"%d", fd.getAltitude( UnitType.METRIC ) ) );
    // The metric cells of the altitude and vertical speed rows follow the same order.
    m_RawAltitudeM.setText( String.format( Locale.US,"%d", fd.getRawAltitude( UnitType.METRIC ) ) );
    m_VertSpeedM.setText( String.format( Locale.US,"%d", fd.getVerticalSpeed( UnitType.METRIC ) ) );

    // English Outside Air Temp - no Nautical support
    m_OutsideAirTempE.setText( String.format( Locale.US,"%.1f°F", fd.getOutsideAirTemperature( UnitType.ENGLISH ) ) );

    // Metric Outside Air Temp - no Nautical support
    m_OutsideAirTempM.setText( String.format( Locale.US,"%.1f°C", fd.getOutsideAirTemperature( UnitType.METRIC ) ) );
    }
    catch ( Exception e )
      {
      // Any exception ends this refresh at the failing row: rows already written keep their new
      // text and later rows keep their old text. The loop still continues, because run calls
      // postDelayed after updateData returns.
      return;
      }
    }

  /**
   * Starts the periodic data updates if they are not already running.
   */
  public void resume()
    {
    // Safe to call repeatedly; only the first call after construction or after pause starts a
    // loop.
    Log.i( "FlightData", "resume() called" );
    // The null check means a second resume does not start a second loop, which would otherwise
    // post the task twice and double the refresh rate.
    if ( fdUpdateHandler == null )
      {
      // Handler() binds to the Looper of the calling thread, so resume must be called on a thread
      // that has one. updateData then runs on that thread and writes to the views there.
      fdUpdateHandler = new Handler();
      fdUpdateHandler.removeCallbacksAndMessages( null );
      // post runs the task on the next loop pass, so the first refresh happens at once and later
      // ones follow about every second.
      fdUpdateHandler.post( updateDataTask );
      }
    }

  /**
   * Suspends the periodic data updates.
   */
  public void pause()
    {
    Log.i( "FlightData", "pause() called" );
    if ( fdUpdateHandler != null )
      {
      // Removing all callbacks drops the pending reposted task, so run is not called again and the
      // loop ends.
      fdUpdateHandler.removeCallbacksAndMessages( null );
      // Clearing the field lets the next resume pass its null check and start a fresh loop on a
      // new Handler.
      fdUpdateHandler = null;
      }
    }

  /**
   * Clear all the user data
   */
  private void clearData()
    {
    // Sets each single value to an empty string. Labels, unit headers and the nautical, English
    // and metric cells are left untouched. Called at the end of createViews and whenever
    // FlightData reports invalid data.
    m_FlightNumberValue.setText( "" );
    m_LatitudeValue.setText( "" );
    m_LongitudeValue.setText( "" );
    m_HeadingValue.setText( "" );
    m_WindAngleValue.setText( "" );
    m_MachValue.setText( "" );
    m_PitchValue.setText( "" );
    m_RollValue.setText( "" );
    m_DestGeoRefIdValue.setText( "" );
    m_DestIcaoValue.setText( "" );
    m_DestIataValue.setText( "" );
    m_DestLatitudeValue.setText( "" );
    m_DestLongitudeValue.setText( "" );
    m_DestDirectionValue.setText( "" );
    m_DeptGeoRefIdValue.setText( "" );
    m_DeptIcaoValue.setText( "" );
    m_DeptIataValue.setText( "" );
    m_DeptLatitudeValue.setText( "" );
    m_DeptLongitudeValue.setText( "" );
    m_FlightPhaseValue.setText( "" );
    m_MiqatPhaseValue.setText( "" );
    m_AcarsPhaseValue.setText( "" );
    m_ProfileModeValue.setText( "" );
    m_EofValue.setText( "" );
    m_TSDValue.setText( "" );
    m_TTDValue.setText( "" );
    m_ETAValue.setText( "" );
    m_UTCValue.setText( "" );
    m_LocalTimeAtPresentPositionValue.setText( "" );
    m_LocalTimeAtDeptValue.setText( "" );
    m_LocalTimeAtDestValue.setText( "" );
    m_TracklinePointCountValue.setText( "" );
    }

  /**
   * Validates that the data passed in is a valid value or not
   * @param textField - view that shows the value
   * @param i - value to test for validity
   * @param s - format used for a valid value
   * @return whether value was valid or not
   */
  private boolean validate( TextView textField, int i, String s )
    {
    // Shows one integer reading, or [invalid] when the reading equals the Integer.MAX_VALUE
    // sentinel. For example, validate(view, 1250, "%d") shows 1250 and returns true, while
    // validate(view, Integer.MAX_VALUE, "%d") shows [invalid] and returns false.
    boolean bSuccess = true;
    
    // Only the exact value Integer.MAX_VALUE counts as invalid; zero and negative readings are
    // formatted normally.
    if ( i == Integer.MAX_VALUE)
      {
      textField.setText( "[invalid]" );
      bSuccess = false;
      }
     else
      {
      // The format must consume exactly one integer, such as "%d" or "%d°"; Locale.US fixes the
      // digits and separators.
      textField.setText( String.format( Locale.US,s, i ) );
      }
    
    return bSuccess;
    }

  /**
   * Runnable that refreshes the data and reschedules itself
   */
  private Runnable updateDataTask = new Runnable()
    {
    // Created when the instance fields are initialised, so it exists before the constructor body
    // runs. It refers to fdUpdateHandler, which only resume sets.
    @Override
    public void run()
      {
      // Each run logs a timestamp, refreshes the views, then reposts itself with a 1000 ms delay.
      // Because the delay starts after updateData finishes, the period is one second plus the time
      // the refresh takes.
      java.util.Date curDate;
      java.text.Format formatter;
      curDate = new java.util.Date();
      // HH:mm:ss.SSS gives millisecond resolution in the debug log, so the spacing between
      // refreshes can be read from consecutive entries.
      formatter = new java.text.SimpleDateFormat( "HH:mm:ss.SSS", Locale.US);
      Log.d( "FlightData", String.format( Locale.US, "updateData() called at %s",
          formatter.format( curDate ) ) );

      // Update the data
      updateData();

      // Rerun the task delayed
      fdUpdateHandler.postDelayed( this, 1 * 1000 ); // 1 seconds
      }
    };

  /**
   * Get the string representation of the flight phase Id
   * 
   * @param id - the flight phase id
   * @return string for this flight phase
   */
  private String getFlightPhaseString( int id )
    {
    // Maps ids 1 to 9 onto fixed English names; for example 5 gives Cruise. Zero, 10 or any
    // negative id falls through to Undefined. These names are plain literals, not string resources
    // like the labels.
    switch( id )
      {
      case 1:
        return "Pre-flight";

      case 2:
        return "TaxiOut";

      case 3:
        return "ClimbOut";

      case 4:
        return "Ascent";

      case 5:
        return "Cruise";

      case 6:
        return "Descent";

      case 7:
        return "Approach";

      case 8:
        return "TaxiIn";

      case 9:
        return "Post-flight";

      // Every id outside 1 to 9 lands here, so a new phase id shows as Undefined until a case is
      // added for it.
      default:
        return "Undefined";
      }
    }

  /**
   * Get the string representation of the MIQAT phase
   * 
   * @param id - the MIQAT phase id
   * @return string for this MIQAT phase
   */
  private String getMiqatPhaseString( int id )
    {
    // Maps MIQAT ids 1 to 4 onto fixed names; for example 3 gives Countdown. Any other id,
    // including 0, gives Undefined.
    switch( id )
      {
      case 1:
        return "Disabled";

      case 2:
        return "Working";

      case 3:
        return "Countdown";

      case 4:
        return "Welcome";

      // Ids outside 1 to 4 show as Undefined, which matches the fallback text of the flight phase
      // helper.
      default:
        return "Undefined";
      }
    }
  }
