package com.galtebex.asxi.airshowlib.ui;

/**
 * Integer width and height; also carries percentage pairs for Rectangle's offset methods.
 */
public class Size {
	private int m_width;
	private int m_height;

	public int getWidth() { return m_width; }
	public void setWidth(int width) { m_width = width; }

	public int getHeight() { return m_height; }
	public void setHeight(int height) { m_height = height; }
}
