package com.galtebex.asxi.airshowlib.ui;

import java.util.Vector;

/**
 * The font part of one CSS block, filled by CssParser. The style is a bit mask of
 * AirshowEnum.PlacenameFontStyle values and the color is ARGB.
 */
public class FontRecordInfo {
	/**
	 * An empty name means no font file; Utilities.getTypeFace then falls back to the family list.
	 */
	public String m_fontFileName = "";
	public Vector<String> m_fontFamilyNameList;
	private int m_fontSize;
	private int m_fontColor;
	private int m_fontStyle;
	private boolean m_isUpperCase;

	public int getFontSize() { return m_fontSize; }
	public void setFontSize(int fontSize) { m_fontSize = fontSize; }

	public int getFontColor() { return m_fontColor; }
	public void setFontColor(int fontColor) { m_fontColor = fontColor; }

	public int getFontStyle() { return m_fontStyle; }
	public void setFontStyle(int fontStyle) { m_fontStyle = fontStyle; }

	public boolean isUpperCase() { return m_isUpperCase; }
	public void setIsUpperCase(boolean isUpperCase) { m_isUpperCase = isUpperCase; }

	public void setFontFamilyNameList(Vector<String> fontFamilyNameList) { m_fontFamilyNameList = fontFamilyNameList; }
}
