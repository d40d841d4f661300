package com.galtebex.asxi.airshowlib.util;

/**
 * One image of a travel guide record and its caption, as FodorRecord reads them from the database.
 */
public class FodorImageRecord {
	private String m_fileName;
	private String m_caption;

	public FodorImageRecord(String fileName, String caption) {
		m_fileName = fileName;
		m_caption = caption;
	}

	public String GetFileName() { return m_fileName; }

	public String GetCaption() { return m_caption; }
}
