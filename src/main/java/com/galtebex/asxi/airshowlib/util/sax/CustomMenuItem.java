package com.galtebex.asxi.airshowlib.util.sax;

/**
 * A custom.xml menu item; the implementation is CustomMenuItemEntry, so the two names are one item.
 */
public class CustomMenuItem extends CustomMenuItemEntry {
}
