/*
 * Shows a diagnostic list of waypoint records read from a binary packet that NativeInterface
 * supplies, and refreshes it every five seconds while the screen is resumed. The constructor reads
 * sizes and a font from the shared CSS parser, then builds a ScrollView that holds a ListView
 * backed by WaypointsAdapter. When resume() is called, it starts a Handler loop that runs
 * updateData(), which decodes the packet into Waypoint objects and refills the adapter. The
 * adapter builds each row with createNewWaypointRowView() and finds its value fields by tag.
 * pause() stops the loop, and the next resume() starts it again.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements Waypoints screen.
 */
public class WaypointsLayout extends RelativeLayout
{
	// Constants
	private static final String TAG = "Waypoints";

	// Member Variables
	private Context					m_Context;
	/**
	 * Two-letter language code, used as the first key in every CSS lookup in createViews().
	 */
	private String					m_strLanguage;

	/**
	 * Container that sits inside the ScrollView and holds the ListView.
	 */
	private RelativeLayout			m_WaypointsPageLayout;
	private ScrollView				m_WaypointsScrollView;
	private ListView				m_WaypointsListView;
	private WaypointsAdapter		m_WaypointsAdapter;

	//CSS Info
	private FontRecordInfo			m_WaypointsFont;

	// Constants
	private Rectangle				m_RowMarginsRect;
	/**
	 * Left padding given to the Latitude and Longitude labels, which moves them into a second
	 * column of the row.
	 */
	private Rectangle				m_RowRightColIndentRect;
	private Rectangle				m_RowValueIndentRect;
	private Rectangle				m_RowSeparatorMarginRect;
	private Rectangle				m_RowSeparatorThicknessRect;
	/**
	 * Taken from HiddenSettingsLayout's static field, so that field must be set before this class
	 * is built, or createViews() fails on its first lookup.
	 */
	private CssParser				m_CssParser;

	/**
	 * Non-null only between resume() and pause(), and that state is how both methods tell whether
	 * the loop is running.
	 */
	private Handler wpUpdateHandler = null;
    /**
     * Polling task that rebuilds the list and then posts itself again, so it repeats every 5000 ms
     * until pause() removes it.
     */
    private Runnable updateDataTask = new Runnable() {
        public void run() {
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
            Log.d(TAG, String.format(Locale.US, "updateData() called at %s", df.format(d)));
            updateData();
            // Scheduling the next run after the update means a slow update pushes the next one
            // back, so runs never overlap.
            wpUpdateHandler.postDelayed(this, 5 * 1000);
        }
    };

	// Internal class
	private class Waypoint
	{
		/**
		 * All fields hold display text that updateData() has already converted from the raw packet
		 * values.
		 */
		String			recordType;
		String			waypointType;
		String			message;
		String			latitude;
		String			longitude;
	}

	/**
	 * Sets the language and CSS parser first, because createViews() reads both of them.
	 */
	public WaypointsLayout(Context ctx)
	{
		super(ctx);
		m_Context = ctx;

		// Get the language
		m_strLanguage = LanguageUtilities.getLanguageTwoLett();

		// Get the style file
		m_CssParser = HiddenSettingsLayout.m_CssParser;

		// create the view
		createViews();
	}

	/**
	 * Builds one list row with three label/value pairs in a left column (record type, waypoint
	 * type, message) and two pairs in a right column (latitude, longitude), then a separator line
	 * under the message.
	 */
	private RelativeLayout createNewWaypointRowView()
	{
		// row
		RelativeLayout waypointRowLayout = new RelativeLayout(m_Context);

		LayoutParams lp;

		// labels the other rows are positioned against
		TextView recordTypeLabel;
		TextView waypointTypeLabel;
		TextView messageLabel;

		// "Record Type" label
		{
			// label
			lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			// The LayoutParams built just above are replaced by the next ones, so only the second
			// set takes effect.
			recordTypeLabel = createWaypointsTextView();
			recordTypeLabel.setText("Record Type:");

			lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Only this first label gets the row margin; the other labels align to it or to the
			// parent, so they move along with it.
			lp.setMargins(m_RowMarginsRect.GetLeft(), m_RowMarginsRect.GetTop(),0,0);
			waypointRowLayout.addView(recordTypeLabel, lp);

			// value
			TextView recordTypeValue = createWaypointsTextView();
			// Value views use fixed tags 100 to 104 so getView() can find them in a recycled row.
			// These tags must stay distinct from each other within the row.
			recordTypeValue.setTag(100);

			lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, recordTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_BASELINE, recordTypeLabel.getId());

			// The value is placed right of its label through the RIGHT_OF rule, and this left
			// padding adds the gap between them.
			recordTypeValue.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(recordTypeValue, lp);
		}

		// "Waypoint Type" label
		{
			// label
			waypointTypeLabel = createWaypointsTextView();
			waypointTypeLabel.setText("Waypoint Type:");

			lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, recordTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, recordTypeLabel.getId());
			waypointRowLayout.addView(waypointTypeLabel, lp);

			// value
			TextView waypointTypeValue = createWaypointsTextView();
			waypointTypeValue.setTag(101);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, waypointTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_BASELINE, waypointTypeLabel.getId());

			waypointTypeValue.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(waypointTypeValue, lp);
		}

		// "Message" label
		{
			// label
			messageLabel = createWaypointsTextView();
			messageLabel.setText("Message:");

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, waypointTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, waypointTypeLabel.getId());
			waypointRowLayout.addView(messageLabel, lp);

			// value
			TextView messageValue = createWaypointsTextView();
			messageValue.setTag(102);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, messageLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_BASELINE, messageLabel.getId());

			messageValue.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(messageValue, lp);
		}

		// "Latitude" label
		{
			// label
			TextView latitudeLabel = createWaypointsTextView();
			latitudeLabel.setText("Latitude:");

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The label aligns to the parent's left edge, not to the left column, and sits on the
			// same line as Record Type. Its left padding is what keeps the two columns from
			// overlapping.
			lp.addRule(RelativeLayout.ALIGN_BASELINE, recordTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			latitudeLabel.setPadding(m_RowRightColIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(latitudeLabel, lp);

			// value
			TextView latitudeValue = createWaypointsTextView();
			latitudeValue.setTag(103);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, latitudeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_BASELINE, latitudeLabel.getId());

			latitudeValue.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(latitudeValue, lp);
		}

		// "Longitude" label
		{
			// label
			TextView longitudeLabel = createWaypointsTextView();
			longitudeLabel.setText("Longitude:");

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BASELINE, waypointTypeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			longitudeLabel.setPadding(m_RowRightColIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(longitudeLabel, lp);

			// value
			TextView longitudeValue = createWaypointsTextView();
			longitudeValue.setTag(104);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, longitudeLabel.getId());
			lp.addRule(RelativeLayout.ALIGN_BASELINE, longitudeLabel.getId());

			longitudeValue.setPadding(m_RowValueIndentRect.getWidth(), 0, 0, 0);
			waypointRowLayout.addView(longitudeValue, lp);
		}

		// Row separator
		{
			TextView rowSeparator = createWaypointsTextView();
			// The separator is an empty TextView filled with opaque white; its height comes only
			// from the thickness box, not from its text.
			rowSeparator.setBackgroundColor(0xFFFFFFFF);

			lp = new LayoutParams(LayoutParams.MATCH_PARENT, m_RowSeparatorThicknessRect.getHeight());
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.BELOW, messageLabel.getId());
			// The separator is placed below the Message label, the lowest view in the left column,
			// with the separator margin height as the gap above it.
			lp.setMargins(0, m_RowSeparatorMarginRect.getHeight(), 0, 0);
			waypointRowLayout.addView(rowSeparator, lp);
		}

		return waypointRowLayout;
	}

	/**
	 * Every text view in a row is made here, so all of them share the scaled CSS font, colour and
	 * typeface.
	 */
	private TextView createWaypointsTextView()
	{
		TextView tv = new TextView(m_Context);
		// RelativeLayout rules such as RIGHT_OF and BELOW refer to sibling ids, so each view needs
		// its own unique id for those rules to resolve.
		tv.setId(View.generateViewId());
		// The size is given in raw pixels because scaleFont() has already scaled the font in
		// createViews().
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_WaypointsFont.getFontSize());
		tv.setTextColor(m_WaypointsFont.getFontColor());
		tv.setText("");
		tv.setTypeface(Utilities.getTypeFace(m_WaypointsFont));
		return tv;
	}

	public class WaypointsAdapter extends ArrayAdapter<Waypoint>
	{
		public WaypointsAdapter(Context context, ArrayList<Waypoint> users)
		{
			super(context, 0, users);
		}


		/**
		 * Reuses convertView when the ListView passes one back, otherwise builds a new row, then
		 * fills the five tagged value views from the item at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Get the data item for this position
			Waypoint waypoint = getItem(position);

			// get current view
			RelativeLayout wpRelLayout = (RelativeLayout) convertView;

			// The cast above assumes any recycled view is a row that this method built, and that
			// holds because this adapter is the ListView's only source of rows.
			if (wpRelLayout == null)
			{
				wpRelLayout = createNewWaypointRowView();
			}

			// Find the child views and populate them
			TextView recordType = (TextView) wpRelLayout.findViewWithTag(100);
			TextView waypointType = (TextView) wpRelLayout.findViewWithTag(101);
			TextView message = (TextView) wpRelLayout.findViewWithTag(102);
			TextView latitude = (TextView) wpRelLayout.findViewWithTag(103);
			TextView longitude = (TextView) wpRelLayout.findViewWithTag(104);
			recordType.setText(waypoint.recordType);
			waypointType.setText(waypoint.waypointType);
			message.setText(waypoint.message);
			latitude.setText(waypoint.latitude);
			longitude.setText(waypoint.longitude);

			// Return the completed view to render on screen
			return wpRelLayout;
		}
	}

	// Creates the various views
	private void createViews()
	{
		// Load the constants
		{
			// Each box is scaled straight after it is read, so every later size is in screen
			// pixels. All of these must be loaded before the adapter creates its first row.
			m_RowMarginsRect		= m_CssParser.getBoxInfo( m_strLanguage, "WaypointsRowMargins");
			HiddenSettingsLayout.scaleRectangle(m_RowMarginsRect);

			m_RowRightColIndentRect	= m_CssParser.getBoxInfo( m_strLanguage, "WaypointsRowRightColumnIndent");
			HiddenSettingsLayout.scaleRectangle(m_RowRightColIndentRect);

			m_RowValueIndentRect	= m_CssParser.getBoxInfo( m_strLanguage, "WaypointsRowValueIndent");
			HiddenSettingsLayout.scaleRectangle(m_RowValueIndentRect);

			m_RowSeparatorMarginRect= m_CssParser.getBoxInfo( m_strLanguage, "WaypointsRowSeparatorMargin");
			HiddenSettingsLayout.scaleRectangle(m_RowSeparatorMarginRect);

			m_RowSeparatorThicknessRect= m_CssParser.getBoxInfo( m_strLanguage, "WaypointsRowSeparatorThickness");
			HiddenSettingsLayout.scaleRectangle(m_RowSeparatorThicknessRect);
		}

		//Load Font
		{
			// Text
			m_WaypointsFont = m_CssParser.getFontInfo( m_strLanguage, "WaypointsScrollView");
			HiddenSettingsLayout.scaleFont(m_WaypointsFont);
		}

		// get the view bounds
		Rectangle viewRect = m_CssParser.getBoxInfo( m_strLanguage, "WaypointsScrollView");
		HiddenSettingsLayout.scaleRectangle(viewRect);

		// ScrollView
		m_WaypointsScrollView = new ScrollView(m_Context);
		// The ScrollView takes the box's width and height, and its left and top are set through
		// margins inside this RelativeLayout.
		LayoutParams lp = new LayoutParams(viewRect.getWidth(), viewRect.getHeight());
		lp.leftMargin = viewRect.GetLeft();
		lp.topMargin  = viewRect.GetTop();
		m_WaypointsScrollView.setLayoutParams(lp);

		addView(m_WaypointsScrollView);

		// Main relative layout
		m_WaypointsPageLayout = new RelativeLayout(m_Context);

		lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		m_WaypointsScrollView.addView(m_WaypointsPageLayout, lp);

		// ListView
		{
			m_WaypointsListView = new ListView(m_Context);
			// The ListView's height is set to the box height instead of being left to wrap its
			// content.
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, viewRect.getHeight());
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			m_WaypointsPageLayout.addView(m_WaypointsListView, lp);

			ArrayList<Waypoint> arrayOfWaypoints = new ArrayList<Waypoint>();
			m_WaypointsAdapter = new WaypointsAdapter(m_Context, arrayOfWaypoints);

			m_WaypointsListView.setAdapter(m_WaypointsAdapter);

			clearData();
		}
	}

	/**
	 * Decodes a big-endian packet, as DataInputStream reads it. The packet is a 4-byte record
	 * count followed by 24-byte records: record type (1 byte), waypoint type (1), padding (2),
	 * message (12), latitude (4), longitude (4).
	 */
	public void updateData()
    {
		Log.v(TAG, "WaypointsLayout.updateData() TOP");
		try
		{
			// Clearing first means a null packet leaves the list empty instead of showing stale
			// rows.
			m_WaypointsAdapter.clear();

			byte[] wpData = NativeInterface.getWaypointPacketData();
			if (wpData == null)
			{
				return;
			}

			ByteArrayInputStream byteStream = new ByteArrayInputStream(wpData);
			DataInput dataStream = new DataInputStream(byteStream);

			// If the count is larger than the data, a read throws EOFException. The catch below
			// then ends the update, so only the records read before it stay in the list.
			int numWaypoints = dataStream.readInt();
			for (int i=0; i<numWaypoints; i++)
			{
				// Bytes are signed, so values 128 to 255 arrive as negative ints and map to
				// "Undefined" in the lookups below.
				byte recordType		= dataStream.readByte();
				byte waypointType	= dataStream.readByte();
				// two padding bytes
				dataStream.readByte();
				dataStream.readByte();
				byte[] messageArray	= new byte[12];
				dataStream.readFully(messageArray);
				int latitude		= dataStream.readInt();
				int longitude		= dataStream.readInt();

				Waypoint wp = new Waypoint();
				wp.recordType = getRecordTypeString(recordType);
				wp.waypointType = getWaypointTypeString(waypointType);
				// All 12 bytes are decoded with the platform charset and nothing is trimmed, so
				// any padding bytes in the field remain in the text.
				wp.message = new String(messageArray);
				// The pattern needs no integer digit and gives two to four decimals. For example,
				// 45045 / 3600 = 12.5125 shows as "12.5125", 180000 / 3600 shows as "50.00", and
				// 1800 / 3600 shows as ".50".
				DecimalFormat df = new DecimalFormat(".00##");
				wp.latitude = df.format((double)latitude / 3600);
				wp.longitude = df.format((double)longitude / 3600);

				m_WaypointsAdapter.add(wp);
			}

			m_WaypointsAdapter.notifyDataSetChanged();
		}
		catch (Exception exc)
		{
		}
	}

	/**
	 * new Handler() binds to the Looper of the calling thread, so call this on a thread that has
	 * one. A second call while the loop is running does nothing.
	 */
	public void resume()
	{
		Log.i(TAG, "resume() called");
		if (wpUpdateHandler == null)
		{
			wpUpdateHandler = new Handler();
			wpUpdateHandler.removeCallbacksAndMessages(null);
			// Posting runs the first update as soon as possible; after that, the task reschedules
			// itself.
			wpUpdateHandler.post(updateDataTask);
		}
	}

	public void pause()
	{
		Log.i(TAG, "pause() called");
		if (wpUpdateHandler != null)
		{
			// This removes the pending updateDataTask, which stops the loop. Nulling the field
			// lets a later resume() create a new handler.
			wpUpdateHandler.removeCallbacksAndMessages(null);
			wpUpdateHandler = null;
		}
	}

	private void clearData()
	{
	}

	/**
	 * Maps the record-type byte to a label: 0 is OnRoute, 1 is OffRoute, and any other value,
	 * negative ones included, is Undefined.
	 */
	private String getRecordTypeString(int recordTypeInt)
	{
		switch (recordTypeInt)
		{
			case 0:
			{
				return "OnRoute";
			}
			case 1:
			{
				return "OffRoute";
			}
			default:
			{
				return "Undefined";
			}
		}
	}

	/**
	 * Maps the waypoint-type byte from 0 to 7 to a label, and returns Undefined for any value
	 * outside that range.
	 */
	private String getWaypointTypeString(int waypointTypeInt)
	{
		switch(waypointTypeInt)
		{
			case 0:
			{
				return "WayPoint";
			}
			case 1:
			{
				return "NavAid";
			}
			case 2:
			{
				return "AirPort";
			}
			case 3:
			{
				return "NDB";
			}
			case 4:
			{
				return "AltProfile";
			}
			case 5:
			{
				return "NoSymbol";
			}
			case 6:
			{
				return "VOR";
			}
			case 7:
			{
				return "Intersect";
			}
			default:
			{
				return "Undefined";
			}
		}
	}
}
