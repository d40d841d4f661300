/*
 * Builds and drives a diagnostics page: a scroll view of label/value rows for content-requestor
 * statistics, sensor support and a discovery table, plus buttons that reset the statistics, list
 * cache hits or download failures, and clear the on-disk cache. The constructor lays out every
 * view from CSS-derived font and box records and then wires the click listeners; updateData fills
 * the values from Statistics and NativeInterface. resume starts a Handler loop that refreshes
 * every five seconds and a background thread that listens on a multicast socket, and pause stops
 * both. A received datagram that exactly matches a fixed command string opens the network test
 * activity.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.diag.networktest.NetworkTestActivity;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

//-----------------------------------------------------------------------------
// Diagnostics page of the hidden settings
//-----------------------------------------------------------------------------
@SuppressLint("ViewConstructor")
public class DiagnosticsLayout extends RelativeLayout
{
   /**
    * Log tag used by every log call in this class, including those from the receive thread.
    */
   private final static String TAG = "Diagnostics";

   /**
    * Exact text a received multicast datagram must equal, compared with compareTo, before the
    * network test activity is launched; any other payload is only logged.
    */
   private final static String START_NETWORK_TEST = "RCIASXiNetworkTest";

   /**
    * Receive thread started by resume and dropped by pause; null means no listener is running,
    * which is the check that keeps resume from starting a second one.
    */
   private NetworkRxThread networkRxThread = null;
   /**
    * Volatile because the receive thread opens, reads and closes it while pause closes it from the
    * UI thread, so each side must see the other's latest reference.
    */
   private volatile MulticastSocket socket = null;
   /**
    * Group joined in connectSocket, kept so disconnectSocket can leave the same group.
    */
   private InetAddress groupAddr = null;

   /**
    * Context used to create every child view and to query the package manager and sensor service.
    */
   private Context                    m_Context;
   private RelativeLayout             m_DiagnosticsPageLayout;
   private CssParser                  m_CssParser;
   private Handler                    updateHandler = null;
   /**
    * Two-letter language code; every CSS lookup for fonts and boxes is keyed by it.
    */
   private String                     m_strLanguage;
   /**
    * Resolution folder name, with "/phone" appended on phones, used to build m_strImagePath.
    */
   private String                     m_strResolution;
   /**
    * Folder the button artwork is loaded from; ends with a slash so file names can be appended
    * directly.
    */
   private String                     m_strImagePath;
   /**
    * Last discovery text the table was built from; null until the first update so the first call
    * always builds the table, and later calls rebuild only when the text differs.
    */
   private String                     m_strDiscoveryString = null;

   /**
    * Scaled width from the "DiagnosticsIndent" box: the left margin of the value column and the
    * width of the first discovery table column.
    */
   private int m_nDiagnosticsIndent;

   /**
    * Left-hand label column; each label sits below the previous one, so the list order below is
    * the order on screen.
    */
   private TextView m_Heading;
   private TextView m_VersionLabel;
   private TextView m_StartTimeLabel;
   private TextView m_TimeSinceResetLabel;
   private TextView m_FileRequestsLabel;
   private TextView m_LocalContentHitsLabel;
   private TextView m_CacheHitsLabel;
   private TextView m_SuccessfulDownloadsLabel;
   private TextView m_DownloadRetriesLabel;
   private TextView m_FailedDownloadsLabel;
   private TextView m_TotalBytesDownloadedLabel;
   private TextView m_MaxDownloadThreadsLabel;
   private TextView m_CacheFilesClearedLabel;
   private TextView m_DeviceSupportsPanoramaLabel;

   /**
    * Right-hand value column; each value is top-aligned with its label and left-aligned with
    * m_VersionValue.
    */
   private TextView m_VersionValue;
   private TextView m_StartTimeValue;
   private TextView m_TimeSinceResetValue;
   private TextView m_FileRequestsValue;
   private TextView m_LocalContentHitsValue;
   private TextView m_CacheHitsValue;
   private TextView m_SuccessfulDownloadsValue;
   private TextView m_DownloadRetriesValue;
   private TextView m_FailedDownloadsValue;
   private TextView m_TotalBytesDownloadedValue;
   private TextView m_MaxDownloadThreadsValue;
   private TextView m_CacheFilesClearedValue;
   private TextView m_DeviceSupportsPanoramaValue;

   /**
    * Heading and table for the discovery rows that updateData rebuilds from
    * NativeInterface.getDiscoveryInfo().
    */
   private TextView m_DiscoveryHeading;
   private TableLayout m_DiscoveryTable;

   /**
    * The first three are created only when not standalone and stay null otherwise; the clear cache
    * button always exists.
    */
   private Button m_ShowCacheHitsButton;
   private Button m_ShowFailuresButton;
   private Button m_ResetButton;
   private Button m_ClearCacheButton;

   /**
    * The scroll view's box is kept as a field because updateData uses its width to size the
    * discovery table columns.
    */
   private ScrollView        m_DiagnosticsScrollView;
   /**
    * Font applied by createDiagnosticsTextView; it must be set before that method is first called.
    */
   private FontRecordInfo    m_DiagnosticsFont;
   private Rectangle         m_DiagnosticsScrollViewRect;

   /**
    * Read once when the object is created, before the constructor body runs; createViews and
    * addDiagnosticsListeners both branch on it, so the buttons they touch match.
    */
   boolean isStandAlone = MainInitializer.IsStandalone();

   //---------------------------------------------------------------------------
   public DiagnosticsLayout(Context context)
   {
      // Construction order matters: paths and the CSS parser are set first because createViews
      // reads them, and listeners are added last because they attach to buttons createViews
      // creates.
      super(context);

      m_Context = context;

      // Language code that selects the per-language entries in the CSS parser.
      m_strLanguage = LanguageUtilities.getLanguageTwoLett();
      m_strResolution = MainInitializer.getResolutionString();
      // On a phone the path becomes "<resolution>/phone", so phone artwork lives in its own
      // subfolder.
      if (HardwareCapabilities.isPhone(context))
         m_strResolution += "/phone";
      // Local files folder plus a fixed web content path, the resolution folder and the hidden
      // settings images folder.
      m_strImagePath = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + m_strResolution + "/images/hidden_settings/";

      // Reuses the parser held in HiddenSettingsLayout's static field, so that field must be set
      // before this constructor runs or every font and box lookup in createViews fails.
      m_CssParser = HiddenSettingsLayout.m_CssParser;

      // createViews ends with clearData, so the value fields start blank rather than empty of
      // layout.
      createViews();
      addDiagnosticsListeners();
   }

   //---------------------------------------------------------------------------
   private TextView createDiagnosticsTextView()
   {
      // Builds one text view in the shared diagnostics font and colour.
      TextView pTextView = new TextView(m_Context);
      // A generated id is needed because the RelativeLayout rules in createViews refer to sibling
      // views by id.
      pTextView.setId(View.generateViewId());
      // The font size is already scaled to pixels, so it is applied in COMPLEX_UNIT_PX to avoid a
      // second density scaling.
      pTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_DiagnosticsFont.getFontSize());
      pTextView.setTextColor(m_DiagnosticsFont.getFontColor());
      pTextView.setText("");
      pTextView.setTypeface(Utilities.getTypeFace(m_DiagnosticsFont));

      return pTextView;
   }

   //---------------------------------------------------------------------------
   private Drawable createDefaultButtonDefault()
   {
      // Fallback for the unpressed button look: a light top-to-bottom grey gradient with rounded
      // corners, drawn into a fixed 261 by 80 pixel bitmap.
      int iStartColor = 0xFFDFDFD0;
      int iEndColor =  0xFFABADB1;

      GradientDrawable gd = new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] {iStartColor, iEndColor});
      // Corner radius in pixels of the bitmap, not of the button; the button's layout box then
      // stretches the bitmap.
      gd.setCornerRadius(5f);

      // Fixed bitmap size used whenever the artwork file is missing; both fallback methods use the
      // same size so the pressed and unpressed states match.
      int width  = 261;
      int height = 80;

      // The gradient is rendered once into a bitmap so the result can be wrapped as a
      // BitmapDrawable like the loaded artwork.
      Bitmap defaultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(defaultBitmap);
      gd.setBounds(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
      gd.draw(canvas);
      // DENSITY_NONE keeps the bitmap from being rescaled for screen density, so it behaves like
      // the unaltered artwork loaded from file.
      defaultBitmap.setDensity(Bitmap.DENSITY_NONE);
      Drawable defaultButtonDefault = new BitmapDrawable(defaultBitmap);

      return defaultButtonDefault;
   }

   //---------------------------------------------------------------------------
   private Drawable createDefaultButtonSelected()
   {
      // Fallback for the pressed look: the same 261 by 80 rounded gradient as the default, in
      // darker greys.
      int iStartColor = 0xFF9E9F99;
      int iEndColor =  0xFF747578;

      GradientDrawable gd = new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] {iStartColor, iEndColor});
      gd.setCornerRadius(5f);

      int width  = 261;
      int height = 80;

      Bitmap defaultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(defaultBitmap);
      gd.setBounds(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
      gd.draw(canvas);
      defaultBitmap.setDensity(Bitmap.DENSITY_NONE);
      Drawable defaultButtonSelected = new BitmapDrawable(defaultBitmap);

      return defaultButtonSelected;
   }

   //---------------------------------------------------------------------------
   private void createViews()
   {
      // Get button default artwork
      Drawable buttonDefault = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath + "btn_generic_default.png");
      // Artwork comes from m_strImagePath; each of the two images that fails to load (null) is
      // replaced independently by its drawn fallback below.
      Drawable buttonSelected = HiddenSettingsLayout.loadUnalteredBitmapAsDrawable(m_strImagePath + "btn_generic_selected.png");

      // Either fallback can be used alone, e.g. a missing selected image with a present default
      // image gives file artwork when idle and a drawn gradient when pressed.
      if (buttonDefault == null)
      {
         // Use default graphics
         buttonDefault = createDefaultButtonDefault();
      }
      if (buttonSelected == null)
      {
         // Use default graphics
         buttonSelected = createDefaultButtonSelected();
      }

      FontRecordInfo pFontInfo;
      Rectangle pRectangleInfo;

      // Standalone builds get only the clear cache button; the reset, cache hits and failures
      // buttons and their listeners are skipped as a pair.
      if (! isStandAlone)
      {
         pFontInfo = m_CssParser.getFontInfo(m_strLanguage, "DiagnosticsResetButton");
         HiddenSettingsLayout.scaleFont(pFontInfo);

         pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsResetButton");
         HiddenSettingsLayout.scaleRectangle(pRectangleInfo);

         m_ResetButton = new Button(m_Context);
         m_ResetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pFontInfo.getFontSize());
         m_ResetButton.setTextColor(pFontInfo.getFontColor());
         m_ResetButton.setText("Reset");
         m_ResetButton.setTypeface(Utilities.getTypeFace(pFontInfo));
         // A null transformation shows the label exactly as written instead of in the default
         // button capitalisation.
         m_ResetButton.setTransformationMethod(null);
         LayoutParams pButtonLayoutParams = new LayoutParams(pRectangleInfo.getWidth(), pRectangleInfo.getHeight());
         pButtonLayoutParams.leftMargin = pRectangleInfo.GetLeft();
         pButtonLayoutParams.topMargin = pRectangleInfo.GetTop();
         m_ResetButton.setLayoutParams(pButtonLayoutParams);
         addView(m_ResetButton);

         // The state list swaps backgrounds on touch: any state without pressed shows the default
         // image, the pressed state shows the selected one.
         StateListDrawable states = new StateListDrawable();
         states.addState(new int[] {-android.R.attr.state_pressed},
                  buttonDefault);
         states.addState(new int[] {android.R.attr.state_pressed},
                  buttonSelected);
         m_ResetButton.setBackground(states);


         pFontInfo = m_CssParser.getFontInfo(m_strLanguage, "DiagnosticsShowCacheHitsButton");
         HiddenSettingsLayout.scaleFont(pFontInfo);

         pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsShowCacheHitsButton");
         HiddenSettingsLayout.scaleRectangle(pRectangleInfo);

         m_ShowCacheHitsButton = new Button(m_Context);
         m_ShowCacheHitsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pFontInfo.getFontSize());
         m_ShowCacheHitsButton.setTextColor(pFontInfo.getFontColor());
         m_ShowCacheHitsButton.setText("Show Cache Hits");
         m_ShowCacheHitsButton.setTypeface(Utilities.getTypeFace(pFontInfo));
         m_ShowCacheHitsButton.setTransformationMethod(null);
         pButtonLayoutParams = new LayoutParams(pRectangleInfo.getWidth(), pRectangleInfo.getHeight());
         pButtonLayoutParams.leftMargin = pRectangleInfo.GetLeft();
         pButtonLayoutParams.topMargin = pRectangleInfo.GetTop();
         m_ShowCacheHitsButton.setLayoutParams(pButtonLayoutParams);
         addView(m_ShowCacheHitsButton);

         states = new StateListDrawable();
         states.addState(new int[] {-android.R.attr.state_pressed},
                  buttonDefault);
         states.addState(new int[] {android.R.attr.state_pressed},
                  buttonSelected);
         m_ShowCacheHitsButton.setBackground(states);


         pFontInfo = m_CssParser.getFontInfo(m_strLanguage, "DiagnosticsShowFailuresButton");
         HiddenSettingsLayout.scaleFont(pFontInfo);

         pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsShowFailuresButton");
         HiddenSettingsLayout.scaleRectangle(pRectangleInfo);

         m_ShowFailuresButton = new Button(m_Context);
         m_ShowFailuresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pFontInfo.getFontSize());
         m_ShowFailuresButton.setTextColor(pFontInfo.getFontColor());
         m_ShowFailuresButton.setText("Show Failures");
         m_ShowFailuresButton.setTypeface(Utilities.getTypeFace(pFontInfo));
         m_ShowFailuresButton.setTransformationMethod(null);
         pButtonLayoutParams = new LayoutParams(pRectangleInfo.getWidth(), pRectangleInfo.getHeight());
         pButtonLayoutParams.leftMargin = pRectangleInfo.GetLeft();
         pButtonLayoutParams.topMargin = pRectangleInfo.GetTop();
         m_ShowFailuresButton.setLayoutParams(pButtonLayoutParams);
         addView(m_ShowFailuresButton);

         states = new StateListDrawable();
         states.addState(new int[] {-android.R.attr.state_pressed},
                  buttonDefault);
         states.addState(new int[] {android.R.attr.state_pressed},
                  buttonSelected);
         m_ShowFailuresButton.setBackground(states);
      }


      // The clear cache button is built in every mode; its font and box come from its own CSS
      // entry.
      pFontInfo = m_CssParser.getFontInfo(m_strLanguage, "DiagnosticsClearCacheButton");
      HiddenSettingsLayout.scaleFont(pFontInfo);

      pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsClearCacheButton");
      HiddenSettingsLayout.scaleRectangle(pRectangleInfo);

      m_ClearCacheButton = new Button(m_Context);
      // Padding is zeroed on this button only, so its label uses the whole box.
      m_ClearCacheButton.setPadding(0, 0, 0, 0);
      m_ClearCacheButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pFontInfo.getFontSize());
      m_ClearCacheButton.setTextColor(pFontInfo.getFontColor());
      m_ClearCacheButton.setText("Clear Cache");
      m_ClearCacheButton.setTypeface(Utilities.getTypeFace(pFontInfo));
      m_ClearCacheButton.setTransformationMethod(null);
      LayoutParams pButtonLayoutParams = new LayoutParams(pRectangleInfo.getWidth(), pRectangleInfo.getHeight());
      pButtonLayoutParams.leftMargin = pRectangleInfo.GetLeft();
      pButtonLayoutParams.topMargin = pRectangleInfo.GetTop();
      m_ClearCacheButton.setLayoutParams(pButtonLayoutParams);
      addView(m_ClearCacheButton);

      StateListDrawable states = new StateListDrawable();
      states.addState(new int[] {-android.R.attr.state_pressed},
                      buttonDefault);
      states.addState(new int[] {android.R.attr.state_pressed},
                      buttonSelected);
      m_ClearCacheButton.setBackground(states);


      // The scroll view's font is stored in a field because createDiagnosticsTextView uses it for
      // every label, value and discovery cell created after this point.
      m_DiagnosticsFont = m_CssParser.getFontInfo(m_strLanguage, "DiagnosticsScrollView");
      HiddenSettingsLayout.scaleFont(m_DiagnosticsFont);

      m_DiagnosticsScrollViewRect = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsScrollView");
      HiddenSettingsLayout.scaleRectangle(m_DiagnosticsScrollViewRect);

      // Padding is the scaled width of the "DiagnosticsPadding" box; its height is not used.
      pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsPadding");
      HiddenSettingsLayout.scaleRectangle(pRectangleInfo);
      // Used as the top margin above the version row, the discovery heading and the discovery
      // table.
      int iPadding = pRectangleInfo.getWidth();

      // The indent is likewise the scaled width of a CSS box.
      pRectangleInfo = m_CssParser.getBoxInfo(m_strLanguage, "DiagnosticsIndent");
      HiddenSettingsLayout.scaleRectangle(pRectangleInfo);
      m_nDiagnosticsIndent = pRectangleInfo.getWidth();


      // The scroll view is placed at its CSS box position with leftMargin and topMargin inside
      // this layout.
      m_DiagnosticsScrollView = new ScrollView(m_Context);
      pButtonLayoutParams = new LayoutParams(m_DiagnosticsScrollViewRect.getWidth(), m_DiagnosticsScrollViewRect.getHeight());
      pButtonLayoutParams.leftMargin = m_DiagnosticsScrollViewRect.GetLeft();
      pButtonLayoutParams.topMargin = m_DiagnosticsScrollViewRect.GetTop();
      m_DiagnosticsScrollView.setLayoutParams(pButtonLayoutParams);
      addView(m_DiagnosticsScrollView);

      // A ScrollView takes a single child, so every row is placed in this inner RelativeLayout.
      m_DiagnosticsPageLayout = new RelativeLayout(m_Context);
      RelativeLayout.LayoutParams PageLayoutParams = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      PageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      PageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // The inner layout is the scroll view's only child; its height grows with the rows and the
      // scroll view scrolls it.
      m_DiagnosticsScrollView.addView(m_DiagnosticsPageLayout, PageLayoutParams);

      // The heading anchors the label column: each label below is left-aligned to it.
      m_Heading = createDiagnosticsTextView();
      m_Heading.setText(R.string.diag_contentRequestorStats);
      LayoutParams pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // Keeps the typeface from the CSS font and only adds the bold style.
      m_Heading.setTypeface(m_Heading.getTypeface(), Typeface.BOLD);
      m_DiagnosticsPageLayout.addView(m_Heading, pDiagnosticsLayoutParams);

      // The version label carries the top padding, which separates the label column from the
      // heading.
      m_VersionLabel = createDiagnosticsTextView();
      m_VersionLabel.setText("ASXi Version Number");
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_Heading.getId());
      // Only the top margin is set, so the label stays aligned with the heading's left edge.
      pDiagnosticsLayoutParams.setMargins(0, iPadding, 0, 0);
      m_DiagnosticsPageLayout.addView(m_VersionLabel, pDiagnosticsLayoutParams);

      // Each label is placed BELOW the label before it; inserting or removing a row means updating
      // the BELOW rule of the row after it.
      m_StartTimeLabel = createDiagnosticsTextView();
      m_StartTimeLabel.setText(R.string.diag_contentStartTime);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      // This chain continues down to the panorama label, which the discovery heading then sits
      // below.
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_VersionLabel.getId());
      m_DiagnosticsPageLayout.addView(m_StartTimeLabel, pDiagnosticsLayoutParams);

      m_TimeSinceResetLabel = createDiagnosticsTextView();
      m_TimeSinceResetLabel.setText(R.string.diag_contentTimeSinceLastReset);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_StartTimeLabel.getId());
      m_DiagnosticsPageLayout.addView(m_TimeSinceResetLabel, pDiagnosticsLayoutParams);

      m_FileRequestsLabel = createDiagnosticsTextView();
      m_FileRequestsLabel.setText(R.string.diag_fileRequests);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_TimeSinceResetLabel.getId());
      m_DiagnosticsPageLayout.addView(m_FileRequestsLabel, pDiagnosticsLayoutParams);

      m_LocalContentHitsLabel = createDiagnosticsTextView();
      m_LocalContentHitsLabel.setText(R.string.diag_localContentHits);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_FileRequestsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_LocalContentHitsLabel, pDiagnosticsLayoutParams);

      m_CacheHitsLabel = createDiagnosticsTextView();
      m_CacheHitsLabel.setText(R.string.diag_cacheHits);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_LocalContentHitsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_CacheHitsLabel, pDiagnosticsLayoutParams);

      m_SuccessfulDownloadsLabel = createDiagnosticsTextView();
      m_SuccessfulDownloadsLabel.setText(R.string.diag_downloadSuccess);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_CacheHitsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_SuccessfulDownloadsLabel, pDiagnosticsLayoutParams);

      m_DownloadRetriesLabel = createDiagnosticsTextView();
      m_DownloadRetriesLabel.setText(R.string.diag_downloadRetries);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_SuccessfulDownloadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_DownloadRetriesLabel, pDiagnosticsLayoutParams);

      m_FailedDownloadsLabel = createDiagnosticsTextView();
      m_FailedDownloadsLabel.setText(R.string.diag_downloadFailures);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_DownloadRetriesLabel.getId());
      m_DiagnosticsPageLayout.addView(m_FailedDownloadsLabel, pDiagnosticsLayoutParams);

      m_TotalBytesDownloadedLabel = createDiagnosticsTextView();
      m_TotalBytesDownloadedLabel.setText(R.string.diag_totalBytesDownloaded);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_FailedDownloadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_TotalBytesDownloadedLabel, pDiagnosticsLayoutParams);

      m_MaxDownloadThreadsLabel = createDiagnosticsTextView();
      m_MaxDownloadThreadsLabel.setText(R.string.diag_maxDownloadThreadsUsed);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_TotalBytesDownloadedLabel.getId());
      m_DiagnosticsPageLayout.addView(m_MaxDownloadThreadsLabel, pDiagnosticsLayoutParams);

      m_CacheFilesClearedLabel = createDiagnosticsTextView();
      m_CacheFilesClearedLabel.setText(R.string.diag_cacheFilesCleared);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_MaxDownloadThreadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_CacheFilesClearedLabel, pDiagnosticsLayoutParams);

      m_DeviceSupportsPanoramaLabel = createDiagnosticsTextView();
      m_DeviceSupportsPanoramaLabel.setText(R.string.diag_deviceSupportsPanorama);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_CacheFilesClearedLabel.getId());
      m_DiagnosticsPageLayout.addView(m_DeviceSupportsPanoramaLabel, pDiagnosticsLayoutParams);


      // The first value sets the value column's left edge at m_nDiagnosticsIndent from the
      // parent's left; every other value aligns left to it, so this one margin moves the whole
      // column.
      m_VersionValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // With an indent of 300 pixels, every value starts 300 pixels from the left, whatever the
      // width of its label.
      pDiagnosticsLayoutParams.setMargins(m_nDiagnosticsIndent, 0, 0, 0);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_VersionLabel.getId());
      m_DiagnosticsPageLayout.addView(m_VersionValue, pDiagnosticsLayoutParams);

      m_StartTimeValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Value rows take their vertical position from ALIGN_TOP on the matching label, so each
      // value lines up with its label even if the label wraps.
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_StartTimeLabel.getId());
      m_DiagnosticsPageLayout.addView(m_StartTimeValue, pDiagnosticsLayoutParams);

      m_TimeSinceResetValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_TimeSinceResetLabel.getId());
      m_DiagnosticsPageLayout.addView(m_TimeSinceResetValue, pDiagnosticsLayoutParams);

      m_FileRequestsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_FileRequestsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_FileRequestsValue, pDiagnosticsLayoutParams);

      m_LocalContentHitsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_LocalContentHitsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_LocalContentHitsValue, pDiagnosticsLayoutParams);

      m_CacheHitsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_CacheHitsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_CacheHitsValue, pDiagnosticsLayoutParams);

      m_SuccessfulDownloadsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_SuccessfulDownloadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_SuccessfulDownloadsValue, pDiagnosticsLayoutParams);

      m_DownloadRetriesValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_DownloadRetriesLabel.getId());
      m_DiagnosticsPageLayout.addView(m_DownloadRetriesValue, pDiagnosticsLayoutParams);

      m_FailedDownloadsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_FailedDownloadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_FailedDownloadsValue, pDiagnosticsLayoutParams);

      m_TotalBytesDownloadedValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_TotalBytesDownloadedLabel.getId());
      m_DiagnosticsPageLayout.addView(m_TotalBytesDownloadedValue, pDiagnosticsLayoutParams);

      m_MaxDownloadThreadsValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_MaxDownloadThreadsLabel.getId());
      m_DiagnosticsPageLayout.addView(m_MaxDownloadThreadsValue, pDiagnosticsLayoutParams);

      m_CacheFilesClearedValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_CacheFilesClearedLabel.getId());
      m_DiagnosticsPageLayout.addView(m_CacheFilesClearedValue, pDiagnosticsLayoutParams);

      m_DeviceSupportsPanoramaValue = createDiagnosticsTextView();
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,
              m_VersionValue.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
              m_DeviceSupportsPanoramaLabel.getId());
      m_DiagnosticsPageLayout.addView(m_DeviceSupportsPanoramaValue, pDiagnosticsLayoutParams);

      // Populate version strings
      int vc = 0;
      String vn = "";

      // The version row is filled once here; updateData does not change it.
      String packageName = m_Context.getPackageName();
      try
      {
         PackageManager packageManager = m_Context.getPackageManager();
         PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
         vc = packageInfo.versionCode;
         vn = packageInfo.versionName;
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

      // If the package lookup throws, the defaults stay, so the row reads " (0)": an empty name
      // and code 0.
      m_VersionValue.setText(String.format(Locale.US, "%s (%d)", vn, vc));


      // Discovery info stuff
      m_DiscoveryHeading = createDiagnosticsTextView();
      // The discovery heading sits below the last statistics label with the same top padding as
      // the version row.
      m_DiscoveryHeading.setText(R.string.diag_discovery_info_header);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      // It is anchored to the panorama label, so a new statistics row after it would need this
      // rule changed.
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_DeviceSupportsPanoramaLabel.getId());
      pDiagnosticsLayoutParams.setMargins(0, iPadding, 0, 0);
      m_DiscoveryHeading.setTypeface(m_DiscoveryHeading.getTypeface(), Typeface.BOLD);
      m_DiagnosticsPageLayout.addView(m_DiscoveryHeading, pDiagnosticsLayoutParams);


      // The table is created empty; updateData fills it with one TableRow per discovery record.
      m_DiscoveryTable = new TableLayout(m_Context);
      pDiagnosticsLayoutParams = new LayoutParams(
              LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      pDiagnosticsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, m_Heading.getId());
      pDiagnosticsLayoutParams.addRule(RelativeLayout.BELOW, m_DiscoveryHeading.getId());
      pDiagnosticsLayoutParams.setMargins(0, iPadding, 0, 0);
      m_DiagnosticsPageLayout.addView(m_DiscoveryTable, pDiagnosticsLayoutParams);


      // clearData needs every value view to exist, so it runs only after they are all built.
      clearData();
   }

   //---------------------------------------------------------------------------
   private void addDiagnosticsListeners()
   {
      // Guarded by the same flag as the button creation, since the three buttons are null in
      // standalone mode.
      if (! isStandAlone)
      {
         m_ResetButton.setOnClickListener(new OnClickListener()
         {
            public void onClick(View view)
            {
               // Blanks the values first so the old figures are not shown while the native stats
               // are reset.
               clearData();
               // Resets the native statistics, then updateData reloads the now reset figures at
               // once instead of waiting for the next five-second tick.
               NativeInterface.resetContentRequestorStats();
               updateData();
            }
         });

         m_ShowCacheHitsButton.setOnClickListener(new OnClickListener()
         {
            public void onClick(View view)
            {
               // Shows the file names that were served from the download cache; showListDialog
               // handles a null or empty array.
               showListDialog("Cache Hits", Statistics.getInstance().getDownloadCacheHitsFilenames());
            }
         });

         m_ShowFailuresButton.setOnClickListener(new OnClickListener()
         {
            public void onClick(View view)
            {
               showListDialog("Download Failures", Statistics.getInstance().getDownloadFailFilenames());
            }
         });
      }

      // Clearing the cache asks for confirmation first; the same listener handles both dialog
      // buttons.
      m_ClearCacheButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Only BUTTON_POSITIVE is handled; "No" reaches the switch but matches no case, so it
            // only closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_POSITIVE:
                        // The cache folder itself is deleted along with its contents, which is why
                        // it is recreated with mkdirs below.
                        File pFile = new File(MainApp.getAbsoluteCachePath());
                        // The count returned by the recursive delete is shown in the "cache files
                        // cleared" row.
                        int cnt = SystemUtilities.deleteRecursively(pFile);

                        // A failed recreation is only logged; the count is still displayed.
                        if (!pFile.mkdirs())
                           Log.e(TAG, "Cache recreation failed!");

                        // clearData sets this row to "--", and only this handler sets it to a
                        // number.
                        m_CacheFilesClearedValue.setText(Integer.toString(cnt));

                        Log.e(TAG, "Cache cleared: Recursive deletion from at: " + pFile.toString());
                  }
               }
            };

            // The dialog is built on MainApp's activity rather than on this view's context.
            AlertDialog.Builder builderInner = new AlertDialog.Builder(MainApp.getActivity());
            builderInner.setMessage("Are you sure you want to clear the cache?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
         }
      });
   }

   //-----------------------------------------------------------------------------
   public void updateData()
   {
      // Retrieve content requestor statistics from static data
      try
      {
         // Asks the native side for its current counters first, so the Statistics reads below see
         // them.
         NativeInterface.getContentRequestorStats();

         // Get content requestor statistics
         Statistics statistics = Statistics.getInstance();

         // Get start time and time since reset from statistics
         Date startTime = statistics.getContentRequestorStartTime();
         // With no start time, both time rows show "Unknown" instead of being left as they were.
         if (startTime != null)
         {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSS", Locale.US);
            m_StartTimeValue.setText(sdf1.format(startTime));

            Date curTime = new Date();
            // Elapsed time is made into a Date of that many milliseconds since the epoch, so
            // formatting it in GMT prints the duration itself.
            Date timeElapsed = new Date(curTime.getTime() - startTime.getTime());
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            // GMT keeps the local time zone offset out of the duration; HH shows the hour of the
            // day, so the value wraps every 24 hours: 25 hours 30 minutes shows as 01:30:00.000.
            sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
            m_TimeSinceResetValue.setText(sdf2.format(timeElapsed));
         }
         else
         {
            m_StartTimeValue.setText("Unknown");
            m_TimeSinceResetValue.setText("Unknown");
         }

         // Each sensor flag starts true and is cleared when the sensor manager lists no sensor of
         // that type.
         boolean hasAccel = true;
         boolean hasGrav = true;
         boolean hasMag = true;
         // Sensors are checked again on every refresh.
         SensorManager sensorManager = (SensorManager) m_Context.getSystemService(Context.SENSOR_SERVICE);
         if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() == 0)
         {
            hasAccel = false;
         }
         if (sensorManager.getSensorList(Sensor.TYPE_GRAVITY).size() == 0)
         {
            hasGrav = false;
         }
         if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() == 0)
         {
            hasMag = false;
         }

         // Panorama support needs the magnetic field sensor plus at least one of accelerometer or
         // gravity; e.g. accelerometer and magnetic field without gravity gives "Yes".
         if (!hasMag || ( !hasAccel && !hasGrav ) )
         {
            m_DeviceSupportsPanoramaValue.setText(
                    "No ( Accel | Grav | Mag )",
                    TextView.BufferType.SPANNABLE);
            // The text was set as SPANNABLE so it can be cast back here and struck through in
            // place.
            Spannable spannable = (Spannable) m_DeviceSupportsPanoramaValue.getText();
            // In "No ( Accel | Grav | Mag )" the range 4 to 11 covers " Accel ", 12 to 18 covers "
            // Grav " and 19 to 24 covers " Mag "; each missing sensor gets its name crossed out,
            // so changing the text means changing these offsets.
            if (!hasAccel)
               spannable.setSpan(new StrikethroughSpan(), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each span is added independently, so any mix of missing sensors can be marked.
            if (!hasGrav)
               spannable.setSpan(new StrikethroughSpan(), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The end offsets are exclusive, so 24 stops just before the closing bracket.
            if (!hasMag)
               spannable.setSpan(new StrikethroughSpan(), 19, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         else
            m_DeviceSupportsPanoramaValue.setText("Yes");

         // Get file request counts from statistics
         m_FileRequestsValue.setText(String.format(Locale.US, "%d", statistics.getFileRequestCount()));

         // Local hits are whatever requests were not cache hits, successful downloads or failures,
         // e.g. 100 requests, 20 cache hits, 30 successes and 5 failures give 45.
         int local = (statistics.getFileRequestCount()
                         - statistics.getDownloadCacheHitCount()
                         - statistics.getDownloadSuccessCount()
                         - statistics.getDownloadFailCount());
         m_LocalContentHitsValue.setText(String.format(Locale.US, "%d", local));


         m_CacheHitsValue.setText(String.format(Locale.US, "%d", statistics.getDownloadCacheHitCount()));
         m_SuccessfulDownloadsValue.setText(String.format(Locale.US, "%d", statistics.getDownloadSuccessCount()));
         m_DownloadRetriesValue.setText(String.format(Locale.US, "%d", statistics.getDownloadRetryCount()));
         m_FailedDownloadsValue.setText(String.format(Locale.US, "%d", statistics.getDownloadFailCount()));

         // Get download statistics from content requestor
         m_TotalBytesDownloadedValue.setText(StringUtilities.bytesToString(statistics.getTotalBytesDownloaded()));

         // Get maximum download threads from statistics
         m_MaxDownloadThreadsValue.setText(String.format(Locale.US, "%d", statistics.getMaxDownloadThreadsUsed()));


         // Discovery info stuff
         // Query for the latest data...
         String latestDiscoveryString = NativeInterface.getDiscoveryInfo();

         // Has the discovery string changed?
         if ((m_strDiscoveryString == null) || (latestDiscoveryString.compareTo(m_strDiscoveryString) != 0))
         {
            // The text is stored before the rebuild, so the next update with the same text skips
            // the rebuild.
            m_strDiscoveryString = latestDiscoveryString;

            // The whole table is rebuilt rather than patched, since row and cell counts can change
            // with the text.
            m_DiscoveryTable.removeAllViews();
            // "}" ends a record and "{" separates its cells: "a{b}c{d}" gives rows "a{b" and "c{d"
            // and then cells a, b and c, d; split drops trailing empty parts, so a final "}" adds
            // no blank row.
            String[] splitRows = m_strDiscoveryString.split("\\}");
            for (int i = 0; i < splitRows.length; i++)
            {
               Log.i(TAG, "DiscoveryInfoLayout.updateData(): Row:" + splitRows[i]);

               // One TableRow per record, with one text view per cell in the diagnostics font.
               TableRow pTableRow = new TableRow(m_Context);

               // A record with no "{" gives a single cell in the first column.
               String[] splitData = splitRows[i].split("\\{");
               for (int j = 0; j < splitData.length; j++)
               {
                  Log.i(TAG, "DiscoveryInfoLayout.updateData(): Data:" + splitData[j]);

                  TextView pTextView = createDiagnosticsTextView();
                  pTextView.setText("" + splitData[j]);
                  // The first cell takes the indent width and every later cell the scroll view
                  // width minus the indent, e.g. an 800 pixel view with a 200 pixel indent gives
                  // 200 and 600.
                  TableRow.LayoutParams pTableRowLayoutParams =
                          new TableRow.LayoutParams(( j == 0 ) ? m_nDiagnosticsIndent : ((m_DiagnosticsScrollViewRect.getWidth() - m_nDiagnosticsIndent)), LayoutParams.WRAP_CONTENT);
                  pTableRow.addView(pTextView, pTableRowLayoutParams);
               }
               m_DiscoveryTable.addView(pTableRow);
            }
         }
      }
      catch (Exception error)
      {
         // Any exception ends this refresh and is logged; rows already set keep their new text and
         // the rest keep their old text.
         Log.e(TAG, "updateData: Exception: " + error.toString());
      }
   }

   //--------------------------------------------------------------------------
   public void resume()
   {
      // Update once and then start a recurring background update/refresh
      Log.i(TAG, "resume() called");
      // The handler doubles as the "refresh running" flag, so a second resume without a pause does
      // not start a second loop.
      if (updateHandler == null)
      {
         // The Handler is bound to the calling thread's looper, so updateDataTask and its view
         // updates run on that thread.
         updateHandler = new Handler();
         updateHandler.removeCallbacksAndMessages(null);
         // The first refresh runs as soon as the handler is free; updateDataTask then reschedules
         // itself.
         updateHandler.post(updateDataTask);
      }
      // Only one receive thread is started; pause nulls the field so the next resume creates a new
      // one, since a Thread cannot be started twice.
      if (networkRxThread == null)
      {
         networkRxThread = new NetworkRxThread();
         networkRxThread.start();
      }
   }

   //--------------------------------------------------------------------------
   public void pause()
   {
      Log.i(TAG, "pause() called");
      // Removing all callbacks stops the self-posting refresh; nulling the field lets resume start
      // it again.
      if (updateHandler != null)
      {
         updateHandler.removeCallbacksAndMessages(null);
         updateHandler = null;
      }
      // The thread is interrupted and dropped before the socket is closed; the thread's own check
      // after connectSocket covers a pause that lands before the socket exists.
      if (networkRxThread != null)
      {
         networkRxThread.interrupt();
         networkRxThread = null;
         // An interrupt does not end a blocked receive; closing the socket does.
         if (socket != null)
            socket.close();
      }
   }

   //---------------------------------------------------------------------------
   private Runnable updateDataTask = new Runnable()
   {
      @Override
      public void run()
      {
         // Refreshes, then reposts itself five seconds later; the chain ends when pause removes
         // the pending post.
         updateData();
         // This uses the field, so the task must run only while updateHandler is set, which pause
         // ensures by removing the post before nulling it.
         updateHandler.postDelayed(this, 5000);
      }
   };

   //---------------------------------------------------------------------------
   private void clearData()
   {
      // Content Requestor Statistics
      m_StartTimeValue.setText("");
      m_TimeSinceResetValue.setText("");
      m_FileRequestsValue.setText("");
      m_LocalContentHitsValue.setText("");
      m_CacheHitsValue.setText("");
      m_SuccessfulDownloadsValue.setText("");
      m_DownloadRetriesValue.setText("");
      m_FailedDownloadsValue.setText("");
      m_TotalBytesDownloadedValue.setText("");
      m_MaxDownloadThreadsValue.setText("");
      // "--" marks that no clear has happened since this page was built or reset; the other values
      // are blanked until the next update fills them.
      m_CacheFilesClearedValue.setText("--");
   }

   //---------------------------------------------------------------------------
   private void showListDialog(final String title, String[] items)
   {
      // A null or empty array becomes a single "No Files..." entry, so the dialog always has a row
      // to show.
      String[] listDialogItems = items;

      // Avoid showing an empty list
      if ((items == null) || (items.length == 0))
         listDialogItems = new String[] { "No Files..." };

      // The dialog uses MainApp's activity as its window context, while the list and adapter use
      // this view's context.
      AlertDialog.Builder builder = new AlertDialog.Builder(MainApp.getActivity());
      builder.setTitle(title);

      // A plain ListView with the platform's one-line item layout shows each string as one row.
      ListView listView = new ListView(getContext());
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                                                              android.R.layout.simple_list_item_1,
                                                              android.R.id.text1,
                                                              listDialogItems);
      listView.setAdapter(adapter);
      builder.setView(listView);

      // The dialog has no buttons; it is dismissed by the platform's usual back or outside-touch
      // handling.
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
   }


   /**
    * Opens a fresh multicast socket on each call, closing any earlier one first; on failure socket
    * is left null, which processPendingTestMessages treats as "nothing to read".
    */
   private void connectSocket()
   {
      // Leaving and closing an existing socket first keeps only one socket bound to the port at a
      // time.
      disconnectSocket();

      try
      {
         // Fixed multicast group address the listener joins.
         groupAddr = InetAddress.getByName("224.0.0.1");
         // Binding the port alone receives nothing from the group; joinGroup below is what
         // subscribes to its traffic.
         socket = new MulticastSocket(17337);
         // The group is joined on the system's default interface unless the setting names one.
         String strInterface = System.getProperty("diag.multicast.interface");
         if (strInterface != null)
            socket.setNetworkInterface(NetworkInterface.getByName(strInterface));
         // Join happens after the optional interface choice so it applies to the chosen interface.
         socket.joinGroup(groupAddr);
      }
      catch (UnknownHostException e)
      {
         Log.e(TAG, "connectSocket: UnknownHostException: " + e.toString());
         // Resetting the field after a failure means a half-set-up socket is not used by the
         // receive loop.
         socket = null;
      }
      catch (IOException e)
      {
         Log.e(TAG, "connectSocket: IOException: " + e.toString());
         socket = null;
      }
   }

   /**
    * Leaves the group before closing; a failed leave is logged and the close still runs, so the
    * socket is always released.
    */
   private void disconnectSocket()
   {
      if (socket != null)
      {
         try
         {
            // Uses the stored groupAddr, so connectSocket must have set it whenever socket is
            // non-null.
            socket.leaveGroup(groupAddr);
         }
         catch (IOException e)
         {
            Log.e(TAG, "disconnectSocket: IOException: " + e.toString());
         }
         socket.close();
         socket = null;
      }
   }

   /**
    * Blocks until one datagram arrives and acts on it; with no socket it returns at once, which
    * the caller's loop then repeats.
    */
   private void processPendingTestMessages() throws IOException
   {
      // Covers both a failed connect and a thread that disconnected after an early pause.
      if (socket == null)
         return;

      // Datagrams longer than 128 bytes are cut to the buffer size, which is more than the command
      // string needs.
      byte[] buf = new byte[128];
      DatagramPacket packet = new DatagramPacket(buf, 128);
      // Blocks with no timeout; closing the socket from pause makes this throw, which ends the
      // receive loop.
      socket.receive(packet);
      // Only the received length is decoded, using the platform default charset, so leftover
      // buffer bytes are not included.
      String text = new String(packet.getData(), 0, packet.getLength());
      Log.d(TAG, "processPendingTestMessages: Received message: " + text);

      // Only an exact, case-sensitive match launches the test; extra bytes such as a trailing
      // newline make it fail to match.
      if (text.compareTo(START_NETWORK_TEST) == 0)
      {

         Log.e(TAG, "processPendingTestMessages: Launching network test activity...");
         launchNetworkTestActivity();
      }
   }

   /**
    * The intent targets the network test activity and uses the application context;
    * MainApp.startActivity performs the start.
    */
   private void launchNetworkTestActivity()
   {
      MainApp.startActivity(new Intent(MainApp.getAppContext(), NetworkTestActivity.class));
   }

   //---------------------------------------------------------------------------
   // Internal class to launch network test
   class NetworkRxThread extends Thread
   {
      /**
       * Runs until the socket is closed or the thread is interrupted: connect, then receive and
       * sleep in a loop.
       */
      public void run()
      {
         // On a failed connect the socket stays null and the loop below only sleeps in 10 ms steps
         // until an interrupt ends it.
         connectSocket();
         // A pause before the socket was open found none to close
         if (isInterrupted())
            disconnectSocket();

         // Both exit paths end the thread; neither catch closes the socket, which pause has
         // already closed or the early check has released.
         try
         {
            // Each pass handles at most one datagram, because processPendingTestMessages blocks in
            // receive.
            while (true)
            {
               processPendingTestMessages();
               // The short sleep is also where an interrupt is seen when no socket is open, since
               // sleep throws once the thread is interrupted.
               Thread.sleep(10);
            }
         }
         catch (IOException e)
         {
            // Reached when pause closes the socket during a blocked receive, or on a receive
            // failure.
            Log.e(TAG, "NetworkRxThread: IOException: " + e.toString());
         }
         catch (InterruptedException e)
         {
            // Reached when the interrupt from pause lands during the sleep.
            Log.e(TAG, "NetworkRxThread: InterruptedException: " + e.toString());
         }
      }
   }
}
