package com.galtebex.asxi.airshowlib.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;

import java.util.ArrayList;
import java.util.Locale;

public class FodorRecord
{
	private static final String TAG = "FodorRecord";
	/**
	 * The %s slot takes the language column name, such as Text_EN, and %d takes the geo ref id.
	 * Because the joins are inner, a row comes back only when both its image and its text exist,
	 * and rows arrive sorted by TypeId.
	 */
	private static final String m_query = "SELECT c.WGContentId,c.GeoRefId,c.TypeId,c.ImageId,i.Filename,t.%s FROM tbwgcontent AS c,tbwgimage AS i,tbwgtext AS t WHERE c.ImageId=i.ImageId AND c.TextId=t.TextId and c.GeoRefId=%d ORDER BY c.TypeId";
	private static final int nCopyrightId = -2;
	private static final String sCopyrightQuery = "select Text_%s from tbwgtext where TextId = "+nCopyrightId;
	/**
	 * Each enable value starts false and becomes true only through its getter, and its Checked
	 * partner stops the configuration from being read a second time.
	 */
	private static boolean m_wgEnable;
	private static boolean m_wgEnableChecked;
	private static boolean m_snapshotsEnable;
	private static boolean m_snapshotsEnableChecked;
	private int m_nGeoRefId;
	/**
	 * This stays null when no row qualifies as an image, so GetFodorRecords can return null;
	 * HasImages handles that case.
	 */
	private ArrayList<FodorImageRecord> m_fodorImgRecords;
	private String m_overview;
	private String m_features;
	private String m_sights;
    private boolean m_fodorFlag;
    private static String sCopyrightText;

	public FodorRecord(int nGeoRefId) 
	{	
		m_nGeoRefId = nGeoRefId;
		m_fodorImgRecords = null;
		m_overview = "";
		m_features = "";
		m_sights = "";
		m_fodorFlag = false;

		// When both features are off, the database is never opened and the record stays empty with
		// IsFodor false.
		if (getWgEnable() || getSnapshotsEnable()) {
			loadFodorInfo(nGeoRefId);
			// Any image, or any non-empty text among the three, is enough to mark the record as
			// having content.
			if ((m_fodorImgRecords != null && m_fodorImgRecords.size() > 0) || (!m_overview.isEmpty() || !m_features.isEmpty() || !m_sights.isEmpty())) {
				m_fodorFlag = true;
			}
		}
	}
    
	public ArrayList<FodorImageRecord> GetFodorRecords() 
	{
    	return m_fodorImgRecords;		
	}
    
	public String GetOverView() 
	{
    	return m_overview;
	}
    
	public String GetFeature() 
	{
    	return m_features;
	}
    
	public String GetSights() 
	{
    	return m_sights;
	}
    
	public boolean IsFodor() 
	{
    	return m_fodorFlag;
	}

	public int GetGeoRefId()
	{
		return m_nGeoRefId;
	}

	public boolean HasImages() {
		return m_fodorImgRecords != null && !m_fodorImgRecords.isEmpty();
	}

	public boolean HasOverview() {
		return m_overview != null && !m_overview.isEmpty();
	}

	public boolean HasFeatures() {
		return m_features != null && !m_features.isEmpty();
	}

	public boolean HasSights() {
		return m_sights != null && !m_sights.isEmpty();
	}

    /**
     * Reads custom.xml and evaluates the XPath on the world_guide active attribute. The feature is
     * on only when the value equals "true", ignoring case, and the init config is not a 3.3
     * release; for example, "TRUE" gives true and "yes" gives false. The first answer is kept for
     * the life of the process.
     */
    public static boolean getWgEnable ()
    {
        if (!m_wgEnableChecked)
        {
        	String isEnable = NativeInterface.getResource("asxig/config/custom.xml",false);

	    	String expression ="//asxi/webmain/world_guide/@active";
	    	String tag = null;
	    	tag = SystemUtilities.parseXmlFile(isEnable, expression);

	    	if (tag.equalsIgnoreCase("true") && !MainApp.getInitCfg().is_3_3_release()) {
				m_wgEnable = true;
			}

			m_wgEnableChecked = true; // do not check it again
		}

		return m_wgEnable;
	}

	/**
	 * Follows the same steps as getWgEnable, but reads the poi_snapshots attribute and has its own
	 * cache.
	 */
	public static boolean getSnapshotsEnable ()
	{
		if (!m_snapshotsEnableChecked)
		{
			String isEnable = NativeInterface.getResource("asxig/config/custom.xml",false);

			String expression ="//asxi/webmain/poi_snapshots/@active";
			String tag = null;
			tag = SystemUtilities.parseXmlFile(isEnable, expression);

			if (tag.equalsIgnoreCase("true")&& !MainApp.getInitCfg().is_3_3_release()) {
				m_snapshotsEnable = true;
			}

			m_snapshotsEnableChecked = true; // do not check it again
		}

		return m_snapshotsEnable;
	}
   
	private void loadFodorInfo(int nGeoRefId) 
	{
		Cursor cr = null;
		SQLiteDatabase db = null;
		try {
			// A language of "de", for example, gives the column Text_DE in the query.
			String languageAbbr = (LanguageUtilities.getLanguageTwoLett()).toUpperCase(Locale.US);
			String column = "Text_"+languageAbbr;
			String s = NativeInterface.getResource("asxic/data/db/asxwg.sqlite3",true);
			// If the database resource does not resolve, the method returns early and every field
			// keeps its empty default.
			if (s == null) {
				return;
			}

			int nWGEntryId = -1;
        	int Typeid = -1;
        	int nImageId = -1;
        	String szFileName = null;
        	String szTextField = "";
		
			db = SQLiteDatabase.openDatabase(s,null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db != null) 
			{
				String sqlStmt = String.format(Locale.US, m_query, column, nGeoRefId);
				cr = db.rawQuery(sqlStmt,null);
			
				// moveToFirst returns false on an empty result, so the loop never runs for a geo
				// ref id that has no rows.
				if ((cr != null) && (cr.moveToFirst()) && (cr.getCount() > 0))
				{
					while (!cr.isAfterLast())
					{
						// NULL columns map to -1, null, or an empty string, and the checks below
						// test for exactly those values. The parameter nGeoRefId is reused to hold
						// each row's id.
						nWGEntryId = !(cr.isNull(0)) ? cr.getInt(0) : -1;
						nGeoRefId = !(cr.isNull(1)) ? cr.getInt(1) : -1;
						Typeid = !(cr.isNull(2)) ? cr.getInt(2) : -1;
						nImageId = !(cr.isNull(3)) ? cr.getInt(3) : -1;
						szFileName = !(cr.isNull(4)) ? cr.getString(4) : null;
						szTextField = !(cr.isNull(5)) ? cr.getString(5) : "";
				
						if (szTextField != null) {
							// Stored text escapes its quotes, so each backslash-quote pair becomes
							// a plain quote.
							szTextField = szTextField.replace("\\\"", "\"");
						}

						// A row that lacks a content id, geo ref id or type is skipped.
						if ((nWGEntryId != -1) && (nGeoRefId != -1)  && (Typeid != -1))
						{	
							// Only type 2 rows that have both an image id and a filename become
							// image records, in query order. Type 1 rows that carry an image are
							// skipped without being stored.
							if (((Typeid == 2) || (Typeid==1)) &&
							((nImageId != -1 )&& (szFileName != null)))
							{	
								if (Typeid == 1) 
								{
									cr.moveToNext();
									continue;
								}
							
								if (m_fodorImgRecords==null)
								{
									m_fodorImgRecords = new ArrayList<FodorImageRecord>();
								}
							
								FodorImageRecord pFodorImageRECORD = new FodorImageRecord(szFileName, szTextField);
			                       
			                	m_fodorImgRecords.add(pFodorImageRECORD);
							}
							else if (((Typeid == 1) && (nImageId == -1) && (szFileName == null)) && (szTextField != null))
			                        m_overview = szTextField;
			                else if (((Typeid == 3) && (nImageId == -1) && (szFileName == null)) && (szTextField != null))
			                        m_features = szTextField;
			                else if (((Typeid == 4) && (nImageId == -1) && (szFileName == null)) && (szTextField != null))
			                        m_sights = szTextField;
							
							// Every path through the loop must advance the cursor, or isAfterLast
							// would never become true.
							cr.moveToNext();
						}
						else
						{
			                cr.moveToNext();	
						}
						
					}
				}
			}           
		}
		
		catch ( Exception e){
			// Any failure is logged, and whatever fields were filled before it are kept.
			Log.e(TAG, "loadFodorInfo ex:", e.toString());
		}
		
		finally {
			   // Closing happens in finally, so the cursor and the database are released whether
			   // the query succeeded or threw.
			   try {
				   if (cr != null) {
					   cr.close();
				   }
				   if (db != null) {
					   db.close();
				   }
			   } catch ( Exception e){
				   Log.e(TAG, "loadFodorInfo-finally ex:", e.toString());
			   }
		}		
	}

	/**
	 * The query runs until one call finds a row. Until then the static cache stays null and each
	 * call retries. Once the text is cached, it keeps the language that was active when it was
	 * read, even if the language changes later.
	 */
	public String getCopyright() {

		if (sCopyrightText == null) {
			Cursor cr = null;
			SQLiteDatabase db = null;
			try {
				String s = NativeInterface.getResource("asxic/data/db/asxwg.sqlite3", true);
				db = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				if (db != null) {
					String sCopyright = (LanguageUtilities.getLanguageTwoLett()).toUpperCase(Locale.US);
					cr = db.rawQuery(String.format(Locale.US, sCopyrightQuery, sCopyright), null);
					if (cr != null && cr.moveToFirst()) {
						sCopyrightText = cr.getString(0);
					}
					if (cr != null) {
						cr.close();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "getCopyright,  Exception: %s", e.toString());
			} finally {
				try {
					if (cr != null) {
						cr.close();
					}
					if (db != null) {
						db.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return sCopyrightText;
	}
}
