/*
 * Caches decoded bitmaps by file path in a static table, so repeated requests for the same path
 * return the same Bitmap. getBitmap sets up the table lazily on first use, and removeBitmap drops
 * an entry and recycles its bitmap.
 */
package com.galtebex.asxi.airshowlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public class ImageCache {

	private static Hashtable<String, Bitmap> _imageTable;
	private static BitmapFactory.Options _bitmapOptions;

	public static void init() {
		_imageTable = new Hashtable<String, Bitmap>();
		_bitmapOptions = new BitmapFactory.Options();
		// One set of options is shared by every decode. A sample size of 1 keeps full resolution.
		_bitmapOptions.inPreferQualityOverSpeed = false;
		_bitmapOptions.inPurgeable = true;
		_bitmapOptions.inSampleSize = 1;
	}
	
	public static Bitmap getBitmap(String filename) {
		
		if (filename == null) {
			return null;
		}
		
		if (_imageTable == null) { 
			init();
		}
		
		if (_imageTable.containsKey(filename)) {
			return _imageTable.get(filename);
		}
		// A failed decode returns null and is not cached, so the next request for that path tries
		// again.
		Bitmap bitmap = BitmapFactory.decodeFile(filename, _bitmapOptions);
		if (bitmap!= null) {
			_imageTable.put(filename, bitmap);
		}

		return bitmap;
	}
	
	public static void removeBitmap(String filename) {
		if (_imageTable == null) {
			return;
		}
		
		if (_imageTable.containsKey(filename)) {
			Bitmap bitmap = _imageTable.get(filename);
			_imageTable.remove(filename);
			if (bitmap != null && bitmap.isRecycled() == false) {
				// The bitmap is recycled once it leaves the table, so any caller still holding it
				// must not draw it.
				bitmap.recycle();
			}
		}
	}
	
	public static String getDiagnostics() {
		StringBuilder sb = new StringBuilder();
		
		Enumeration<String> keys = _imageTable.keys();
		int count = 0;
		while (keys.hasMoreElements()) {
			String key =  keys.nextElement();
			Bitmap bitmap = _imageTable.get(key);
			
			// Entries are numbered from 1 and listed with their byte size, in the order the table
			// enumerates them.
			sb.append((count + 1) + ") " + key + " Size=" + bitmap.getByteCount() + "\n");
			count++;
		}
		
		return sb.toString();
	}
	
}
