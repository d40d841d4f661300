/*
 * Builds absolutely positioned Android views (image buttons, toggle buttons, image views and text
 * views) for a RelativeLayout parent, and supplies the bitmaps, typefaces, CSS parsers and
 * highlight images they use. Each view factory pins its view to the parent's top-left corner with
 * margins, and loads images either through ImageCache or by direct decoding in getBitmapFile. That
 * decoder picks a sample size from the heap headroom that getAvailableMemory reports. Typefaces
 * resolve through a static cache shared by every call, trying font files in the app's local fonts
 * folder before system families. The CSS overloads either create a CssParser or feed more sheets
 * into an existing one, which lets getMultiLanguageParser build up every language's sheet before
 * the default sheet.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.PlacenameFontStyle;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.CssParser.CSS_STATUS;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class Utilities
{
	private static final String TAG = "Airshow";
	private static final int MEMORY_MARGIN = 0x200000;					// To go with the BytesPerPixel and Width and Height, this defines the amount
																		// of free memory which must be reserved after decoding a bitmap. If this
																		// amount can't be reserved, then the quality is reduced.
	private static HashMap<String, Typeface> _typeFaceCache = new HashMap<String, Typeface>();

	
	// This helper method is used by getBitmapFile()
	private static BitmapFactory.Options getBitmapOptions(int sampleRatio)
	{
		// A fresh options object is built on each call, so the inMutable flag that getBitmapFile
		// sets afterwards affects only that one decode.
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		bitmapOptions.inPreferQualityOverSpeed = false;							// Quality (high/low) not important; speed is.
		bitmapOptions.inPurgeable = true;										// allow bitmap to be purged to save memory
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;				// Defaulting to highest quality mode
		// An inSampleSize of 2 decodes at half the width and half the height, a quarter of the
		// pixels; 1 decodes at full size.
		bitmapOptions.inSampleSize = sampleRatio;
		return bitmapOptions;
	}

	// Creates an image-based Android button at the given position.
	public static ImageButton createImageButton(Context context, String filePath, Rectangle position)
	{
		// Delegates using the rectangle's left, top, width and height; the image comes through the
		// image cache, as in the overload below.
		return createImageButton(context, filePath, position.GetLeft(), position.GetTop(), position.getWidth(), position.getHeight());
	}

	// Creates an image-based Android button.
	public static ImageButton createImageButton(Context context, String filePath, int left, int top, int width, int height)
	{
		ImageButton imageButton = new ImageButton(context);
		imageButton.setBackgroundColor(Color.TRANSPARENT);										// Transparent background

		// Every factory here places its view the same way: a fixed width and height, aligned to
		// the parent's top-left corner and offset by margins, so left and top are pixel offsets
		// inside a RelativeLayout parent.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.topMargin = top;
		lParams.leftMargin = left;
		imageButton.setLayoutParams(lParams);

		// The two-argument getBitmapFile reads through ImageCache. A missing image is only logged,
		// and the button is still returned with no image.
		Bitmap imageBitmap = getBitmapFile(context, filePath);									// The image to display
		if(imageBitmap != null)
		{
			imageButton.setImageBitmap(imageBitmap);
		}
		else
		{
			Log.e(TAG, "Could not find bitmap file %s", filePath);
		}

		return imageButton;
	}

	// Creates an image-based Android toggle button.
	public static ToggleButton createToggleButton(Context context, int left, int top, int width, int height,
										   String filePathOff, String filePathOn, String filePathDsbld)
	{

		ToggleButton toggleButton = new ToggleButton(context);
		// All three texts are blanked so that ToggleButton's on/off label doesn't draw over the
		// image background.
		toggleButton.setText("");
		toggleButton.setTextOff("");
		toggleButton.setTextOn("");
		toggleButton.setBackgroundColor(Color.TRANSPARENT);										// Transparent background

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.topMargin = top;
		lParams.leftMargin = left;
		toggleButton.setLayoutParams(lParams);
		toggleButton.setPadding(0, 0, 0, 0);

		StateListDrawable imageStateListDrawable = new StateListDrawable();
		// Each path is loaded directly rather than through ImageCache; a failed load gives null
		// for that state.
		BitmapDrawable onpressedDrawable = getBitmapDrawableFile(context, filePathOn);										// The image to display
		BitmapDrawable offpressedDrawable = getBitmapDrawableFile(context, filePathDsbld);										// The image to display
		BitmapDrawable disabledDrawable = getBitmapDrawableFile(context, filePathOff);										// The image to display

		// StateListDrawable uses the first entry whose states all match, so the pressed and
		// focused entries must come before the plain checked and unchecked ones below, or they
		// would never be chosen.
		imageStateListDrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed}, onpressedDrawable);
		imageStateListDrawable.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_pressed}, offpressedDrawable);
		imageStateListDrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_focused}, onpressedDrawable);
		imageStateListDrawable.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_focused}, offpressedDrawable);

		// These two entries catch the checked and unchecked states when the button is neither
		// pressed nor focused.
		imageStateListDrawable.addState(new int[] {android.R.attr.state_checked}, disabledDrawable);
		imageStateListDrawable.addState(new int[] {-android.R.attr.state_checked}, offpressedDrawable);
		toggleButton.setBackgroundDrawable(imageStateListDrawable);

		return toggleButton;
	}

	// Creates an image-based Android button using Rectangle objects as parameters.
	public static ImageButton createImageButton(Context context, Rectangle position, String pressedFilePath, String filePath)
	{
		ImageButton imageButton = new ImageButton(context);
		imageButton.setBackgroundColor(Color.TRANSPARENT);										// Transparent background

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(position.getWidth(), position.getHeight());
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.topMargin = position.GetTop();
		lParams.leftMargin = position.GetLeft();
		imageButton.setLayoutParams(lParams);
		imageButton.setPadding(0, 0, 0, 0);

		BitmapDrawable pressedDrawable = getBitmapDrawableFile(context, pressedFilePath);										// The image to display
		BitmapDrawable normalDrawable = getBitmapDrawableFile(context, filePath);										// The image to display

		StateListDrawable imageStateListDrawable = new StateListDrawable();

		// The pressed image applies only while the button is both enabled and pressed. The empty
		// state set matches any state, so it must stay last as the fallback.
		imageStateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
		imageStateListDrawable.addState(new int[] {}, normalDrawable);

		imageButton.setImageDrawable(imageStateListDrawable);
		// FIT_XY stretches the image to fill the rectangle without keeping its aspect ratio.
		imageButton.setScaleType(ScaleType.FIT_XY);

		return imageButton;
	}

	// Returns a view which will be used to display an image.
	public static ImageView createImageView(Context context, String imageFile, Rectangle position)
	{
		return createImageView(context, imageFile, position.GetLeft(), position.GetTop(), position.getWidth(), position.getHeight());
	}

	// Returns a view which will be used to display an image.
	public static ImageView createImageView(Context context, Bitmap imageBitmap, Rectangle position)
	{
		return createImageView(context, imageBitmap, position.GetLeft(), position.GetTop(), position.getWidth(), position.getHeight());
	}

	// Returns a view which will be used to display an image.
	public static ImageView createImageView(Context context, String imageFile, int left, int top, int width, int height)
	{
		// Reads only from ImageCache and never decodes directly; a null result still yields a
		// placed, empty view plus an error log.
		Bitmap imageBitmap = ImageCache.getBitmap(imageFile);
		ImageView imageView = createImageView(context, imageBitmap, left, top, width, height);
		if(imageBitmap == null) // Didn't create anything, so log an error. If it worked silently return.
		{
			Log.e(TAG, "Could not find bitmap file %s", imageFile);
		}

		return imageView;
	}

	// Returns a view which will be used to display an image.
	public static ImageView createImageView(Context context, Bitmap imageBitmap, int left, int top, int width, int height)
	{
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.topMargin = top;
		lParams.leftMargin = left;
		imageView.setLayoutParams(lParams);
		// A null bitmap leaves the new view with no image instead of failing.
		if(imageBitmap != null)
		{
			imageView.setImageBitmap(imageBitmap);
		}
		return imageView;
	}

	// Returns a view which will be used to display text.
	public static TextView createTextView(Context context, String message, FontRecordInfo fontInfo, Rectangle position)
	{
		return createTextView(context, message, fontInfo, position.GetLeft(), position.GetTop(), position.getWidth(), position.getHeight());
	}

	// Returns a view which will be used to display text.
	public static TextView createTextView(Context context, String message, FontRecordInfo fontInfo,
			int left, int top, int width, int height)
	{
		// The view is styled and filled first, then given layout params, so a width or height of 0
		// or -1 takes on the special meaning that setTextViewLayoutParams gives it.
		return setTextViewLayoutParams(createTextView(context, message, fontInfo), left, top, width, height);
	}

	/**
	 * Sets the size, color, typeface and alignment from fontInfo. fontInfo is dereferenced here,
	 * so it must be non-null, even though getTypeFace on its own accepts null.
	 */
	public static TextView createTextView(Context context, String message, FontRecordInfo fontInfo)
	{
		TextView textView = new TextView(context);
		// Positive sizes are taken as raw pixels. Zero or negative values go to the one-argument
		// setTextSize, which uses scaled pixels.
		if(fontInfo.getFontSize() > 0)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInfo.getFontSize());
		}
		else
		{
			textView.setTextSize(fontInfo.getFontSize());
		}
		// The color is formatted as six hex digits and parsed back; for example 0xFF8800 becomes
		// "#FF8800", which parseColor reads as fully opaque.
		textView.setTextColor(Color.parseColor(String.format(Locale.US, "#%06X", fontInfo.getFontColor())));
		textView.setTypeface(getTypeFace(fontInfo));
		textView.setGravity(getGravity(fontInfo.getFontStyle()));

		if(fontInfo.isUpperCase())
		{
			message = message.toUpperCase(LanguageUtilities.getAndroidLocale());
			// The tag marks the view so that setText keeps later messages uppercase; replacing the
			// tag elsewhere drops that behavior.
			textView.setTag("UPPERCASE");
		}

		textView.setText(message);
		return textView;
	}

	/**
	 * Use this instead of TextView.setText on views made by createTextView, so uppercase styling
	 * survives text updates. Only views that carry the UPPERCASE tag are upper-cased, using the
	 * app's language locale.
	 */
	public static void setText(TextView view, String message)
	{
		if(view.getTag() != null && view.getTag() instanceof String && ((String) view.getTag()).equals("UPPERCASE"))
		{
			message = message.toUpperCase(LanguageUtilities.getAndroidLocale());
		}
		view.setText(message);
	}

	public static TextView setTextViewLayoutParams(TextView textView, Rectangle rect)
	{
		return setTextViewLayoutParams(textView, rect.GetLeft(), rect.GetTop(), rect.getWidth(), rect.getHeight());
	}

	public static TextView setTextViewLayoutParams(TextView textView, int left, int top, int width, int height)
	{
		// A size of 0 means wrap content and -1 means match parent; for example width 0 and height
		// 40 give a view as wide as its text and 40 pixels tall.
		if(height == 0)
			height=LayoutParams.WRAP_CONTENT;
		else if(height == -1)
			height=LayoutParams.MATCH_PARENT;

		if(width == 0)
			width=LayoutParams.WRAP_CONTENT;
		else if(width == -1)
			width=LayoutParams.MATCH_PARENT;

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_LEFT);
		lParams.topMargin = top;
		lParams.leftMargin = left;
		textView.setLayoutParams(lParams);

		return textView;
	}

	/**
	 * Resolves in order: the font file named in fontInfo, then each family name in list order,
	 * then Typeface.DEFAULT. A null fontInfo, a missing file with no family list, or a list where
	 * no name resolves all give DEFAULT.
	 */
	public static Typeface getTypeFace(FontRecordInfo fontInfo)
	{
		if(fontInfo == null)
		{
			return Typeface.DEFAULT;
		}

		// m_fontFileName must be non-null; an empty name skips straight to the family list. The
		// cache key is the bare file name, so after the first success later calls reuse the cached
		// typeface without reading the disk.
		if(fontInfo.m_fontFileName.length() > 0) // If we have a font file, use this to create a font
		{
			if(_typeFaceCache.containsKey(fontInfo.m_fontFileName))
			{
				Log.v(TAG, "Utilities.getTypeFace(1) returning cached typeface %s", fontInfo.m_fontFileName);
				return _typeFaceCache.get(fontInfo.m_fontFileName);
			}

			// A file that is missing or can't be read gives an empty name. The method then falls
			// through to the family list and caches nothing for that name.
			String fontFilename = getFontFilename(fontInfo.m_fontFileName);
			if(!fontFilename.isEmpty())
			{
				Typeface toReturn = Typeface.createFromFile(fontFilename);
				_typeFaceCache.put(fontInfo.m_fontFileName, toReturn);
				Log.v(TAG, "Utilities.getTypeFace(1) returning typeface from file %s", fontFilename);
				return toReturn;
			}
		}
		
		if(fontInfo.m_fontFamilyNameList != null && !fontInfo.m_fontFamilyNameList.isEmpty()) // If we have a font family, use this to create a font
		{
			// The joined list is built only for the log line below.
			StringBuilder joinedList = new StringBuilder();
			for(String family : fontInfo.m_fontFamilyNameList)
			{
				if(joinedList.length() != 0) // This isn't the first font name
				{
					joinedList.append(", ");
				}
				joinedList.append(family);
			}
			Log.v(TAG, "Utilities.getTypeFace() for fontFamilyNameList: %s", joinedList.toString()); 

			for(String fontFamilyName : fontInfo.m_fontFamilyNameList)
			{
				// Family names share the cache with font file names. System families are stored
				// below under the name plus the requested weight.
				if(_typeFaceCache.containsKey(fontFamilyName))
				{
					Log.v(TAG, "Utilities.getTypeFace() returning cached typeface %s", fontFamilyName);
					return _typeFaceCache.get(fontFamilyName);
				}
				// Names containing .otf or .ttf anywhere, in any case, are looked up as files in
				// the fonts folder; an unreadable one moves on to the next family name.
				if(fontFamilyName.toLowerCase(Locale.US).contains(".otf") || fontFamilyName.toLowerCase(Locale.US).contains(".ttf")) // It has a file name
				{
					String fontFilename = getFontFilename(fontFamilyName);
					if(!fontFilename.isEmpty())
					{
						Typeface toReturn = Typeface.createFromFile(fontFilename);
						_typeFaceCache.put(fontFamilyName, toReturn);
						Log.v(TAG, "Utilities.getTypeFace() returning typeface from file %s", fontFilename);
						return toReturn;
					}
				}
				else
				{
					// System families are cached per weight. For example "serif" with the bold
					// flag becomes key "serif|1" and without it "serif|0", so bold and normal
					// requests don't share an entry.
					String styledKey = fontFamilyName + "|" + getFontWeight(fontInfo.getFontStyle());
					if(_typeFaceCache.containsKey(styledKey))
					{
						Log.v(TAG, "Utilities.getTypeFace() returning cached typeface %s", fontFamilyName);
						return _typeFaceCache.get(styledKey);
					}
					// A null result moves the loop on to the next family name.
					Typeface toReturn = Typeface.create(fontFamilyName, getFontWeight(fontInfo.getFontStyle()));
					if(toReturn != null)
					{
						_typeFaceCache.put(styledKey, toReturn);
						Log.w(TAG, "Utilities.getTypeFace() returning system typeface %s", fontFamilyName);
						return toReturn;
					}
				}
			}
			// No luck
			Log.v(TAG, "Utilities.getTypeFace() returning DEFAULT typeface");
			return Typeface.DEFAULT;
		}
		else
		{
			return Typeface.DEFAULT;
		}
	}

	/**
	 * Looks only in asxi/web/content/3d/fonts/ under the app's local files folder, appending
	 * fontname as given. Returns an absolute path, or an empty string when the file is missing or
	 * unreadable.
	 */
	public static String getFontFilename(String fontname)
	{
		String FilesRoot = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/fonts/";
		File f = new File(FilesRoot + fontname);
		if(f.exists() && f.canRead())
		{
			return f.getAbsolutePath();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Each alignment flag is tested as a full mask. AlignNear is checked first, so when both the
	 * near and far bits are set the text aligns left; with neither bit set it centers
	 * horizontally.
	 */
	public static int getGravity(int fontStyle)
	{
		int toReturn = Gravity.CENTER_HORIZONTAL;						// Horizontal center is the default
		if((fontStyle & PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue()) == PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue())
		{
			toReturn = Gravity.LEFT;
		}
		else if((fontStyle & PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue()) == PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue())
		{
			toReturn = Gravity.RIGHT;
		}
		return toReturn;
	}

	
	/**
	 * Matches CSS text-align words ignoring case: "left" and "right" map to those sides, and
	 * anything else, such as "center" or "justify", centers horizontally.
	 */
	public static int getGravity(String textAlign)
	{
		int toReturn = Gravity.CENTER_HORIZONTAL;						// Horizontal center is the default
		
		if (textAlign.equalsIgnoreCase("left")) {
			toReturn = Gravity.LEFT;
		} else if (textAlign.equalsIgnoreCase("right")) {
			toReturn = Gravity.RIGHT;
		}
		
		return toReturn;
	}
	
	/**
	 * Only the bold flag is mapped; all other style bits leave Typeface.NORMAL. The result also
	 * forms part of getTypeFace's cache key for system families.
	 */
	public static int getFontWeight(int styleFlags)
	{
		int typefaceStyle = Typeface.NORMAL;
		if((styleFlags & PlacenameFontStyle.PlacenameFontStyle_Bold.getValue()) == PlacenameFontStyle.PlacenameFontStyle_Bold.getValue())
		{
			typefaceStyle |= Typeface.BOLD;
		}
		return typefaceStyle;
	}

	/**
	 * Maps a CSS font-weight to a Typeface style: "bold", "bolder", "700", "800" and "900" give
	 * BOLD, while "600", "normal" or any other text give NORMAL.
	 */
	public static int getFontStyle(String fontWeight)
	{
		boolean fontStyleFlag = false;
		if(fontWeight.equalsIgnoreCase("bold")|| fontWeight.equalsIgnoreCase("bolder")
				|| fontWeight.equalsIgnoreCase("700") || fontWeight.equalsIgnoreCase("800") || fontWeight.equalsIgnoreCase("900"))
		{
			fontStyleFlag = true;
		}
		
		return fontStyleFlag ? Typeface.BOLD : Typeface.NORMAL;
	}

	public static Bitmap getScaledBitmapFile(Context context, String filePath, float xScale, float yScale)
	{
		return getScaledBitmapFile(context, filePath, xScale, yScale, true);
	}

	public static Bitmap getScaledBitmapFile(Context context, String filePath, float xScale, float yScale, boolean isFiltered)
	{
		// Always goes through the image cache, because useImageCache is passed as true, then
		// builds a scaled copy with scaleBitmap.
		return scaleBitmap(getBitmapFile(context, filePath, true), xScale, yScale, isFiltered);
	}

	public static Bitmap getBitmapFile(Context context,String filePath)
	{
		return getBitmapFile(context, filePath, true);
	}


	public static Bitmap getBitmapFile(Context context,String filePath, int scale)
	{
		return getBitmapFile(context, filePath, true, false, scale);
	}

	public static Bitmap getBitmapFile(Context context,String filePath, boolean useImageCache)
	{
		return getBitmapFile(context, filePath, useImageCache, false, 1);
	}

	public static Bitmap getBitmapFile(Context context,String filePath, boolean useImageCache, int scale)
	{
		return getBitmapFile(context, filePath, useImageCache, false, scale);
	}

	/**
	 * When useImageCache is true the result comes straight from ImageCache, and scale, mutable,
	 * width and height are all ignored. Otherwise width and height size only the memory estimate;
	 * the decode itself uses the file's real dimensions divided by the sample size.
	 */
	public static Bitmap getBitmapFile(Context context,String filePath, boolean useImageCache, boolean mutable, int scale, int width, int height)
	{
		if(useImageCache)
		{
			return ImageCache.getBitmap(filePath);
		}

		// A scale above 0 permits a reduced-quality retry. 0 or a negative value disables that
		// retry and is then treated as 1.
		boolean canReduceQuality = scale > 0 ? true : false;
		scale = scale < 1 ? 1 : scale;
		final int NUM_BYTES_PER_PIXEL = 4;
		// Estimates four bytes per pixel to match ARGB_8888; for 1920 by 1080 that is 8,294,400
		// bytes.
		long bytesNeeded = width * height * NUM_BYTES_PER_PIXEL;
		BitmapFactory.Options bitmapOptions = null;
		try
		{
			Log.d(TAG, "Utilities.getBitmapFile freeMemory = %s bytesNeeded = %s", 
				StringUtilities.formatLongWithCommas(getAvailableMemory()), StringUtilities.formatLongWithCommas(bytesNeeded));
			// A full-size decode needs more free heap than twice the estimate plus MEMORY_MARGIN,
			// which is 18,685,952 bytes in the 1920 by 1080 example. With scale 2 the fallback
			// needs bytesNeeded / 4 + MEMORY_MARGIN, which is 4,170,752 bytes, and then decodes at
			// inSampleSize 2.
			if(getAvailableMemory() >  bytesNeeded * 2 + MEMORY_MARGIN)
			{
				bitmapOptions = getBitmapOptions(1); 					// No scaling
			}
			else if(canReduceQuality && getAvailableMemory() >  bytesNeeded / (scale * 2) + MEMORY_MARGIN)
			{
				Log.w(TAG, "Not enough memory to load %s bitmap. Reducing the quality.", filePath);
				bitmapOptions = getBitmapOptions(scale); 				// Reduced quality
			}
			// Null options means neither memory test passed, so the file is never opened.
			if(bitmapOptions == null)
			{
				Log.e(TAG, "Not enough memory to load %s bitmap. Returning null.", filePath);
				return null;
			}
			bitmapOptions.inMutable = mutable;
			
			// A missing file throws FileNotFoundException, an IOException, so it is logged and
			// null is returned.
			InputStream stream =  new FileInputStream(filePath);
			// decodeStream returns null for data it can't decode, and that null goes straight to
			// the caller.
			Bitmap bitmap = BitmapFactory.decodeStream(stream, new Rect(0, 0, 0, 0), bitmapOptions);
			stream.close();	
			return bitmap;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error decoding bitmap: " + filePath + " Error: " + e.getMessage());
			return null;
		}

	}
	
	public static Bitmap getBitmapFile(Context context,String filePath, boolean useImageCache, boolean mutable, int scale)
	{
		// The display's pixel size serves as the memory estimate, so the check assumes a
		// full-screen image whatever the file's real size.
		return getBitmapFile(context, filePath, useImageCache, mutable, scale,
				MainInitializer.getDisplayMetrics().widthPixels, MainInitializer.getDisplayMetrics().heightPixels);
	}

	public static BitmapDrawable getBitmapDrawableFile(Context context, String filePath)
	{		
		try
		{
			// Loads the file directly, bypassing ImageCache, so each call creates a new drawable.
			// Any exception is logged and null is returned.
			BitmapDrawable dr = new BitmapDrawable(context.getResources(), filePath);
			return dr;
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
		}			
		return null;  // something went wrong if you got here
	}
	
	/**
	 * Adds a language sheet to an existing parser only when the parser reports that language as
	 * missing or has no status for it; any other status leaves the parser untouched. The path is
	 * built from the resolution string, "phone" or an empty device type, the base file name and
	 * the language code.
	 */
	public static void instantiateCssParserWithLang(Context context, String lang, CssParser parser, String filename)
	{
		boolean isPhone = HardwareCapabilities.isPhone(context);
		String type = isPhone ? "phone" : "";
			
		try
		{
			CSS_STATUS langStatus = parser.GetLangStatus(lang);
			if(langStatus == CSS_STATUS.CSS_MISSING_LANG || langStatus == CSS_STATUS.CSS_NONE)
			{
				// add in lang css into existing cssparser
				String resolution = MainInitializer.getResolutionString();
				// A null from getResource means no sheet was found. Parse is still called, with a
				// null string and loadFile false.
				String cssLangFileName = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/%s/style/%s_%s.css", resolution, type, filename, lang), true);
				boolean loadFile = cssLangFileName != null ? true : false;                                        
				String cssLangStr = null;
				InputStream cssLangStream = null;
				
				try
				{
					if(cssLangFileName != null && loadFile)
					{
						cssLangStream =  new FileInputStream(cssLangFileName);
						cssLangStr = StringUtilities.convertStreamToString(cssLangStream);                                                        
					}

					parser.Parse(cssLangStr, lang, loadFile, true);

					if(cssLangStream != null)
					{
						cssLangStream.close();
					}
				}
				catch (IOException e)
				{
					Log.e(TAG, String.format(Locale.US, "instantiateCssParserWithLang - Could not read file %s - error: %s", cssLangFileName, e.getMessage()));
				}
				catch (Exception e)
				{
					Log.e(TAG, String.format(Locale.US, "instantiateCssParserWithLang - Could not parse file %s - error: %s", cssLangFileName, e.getMessage()));
				}
				finally
				{
					// Closing again in finally covers the paths where reading or parsing throws
					// before the explicit close.
					SystemUtilities.close(cssLangStream);
				}
			
			}
		}
		catch( Exception e)
		{
			Log.e(TAG, "instantiateCssParserWithLang failed with exception: %s", e.getMessage());
		}
	}
	
	public static CssParser parseCSSFile(Context context, String cssFilename, String lang, boolean loadFile)
	{
		// Always creates a new parser and passes hasErrors as true.
		return parseCSSFile(context, cssFilename, lang, loadFile, true);
	}

	/**
	 * Returns null only when opening or reading the file throws before the parser is built. A
	 * parse failure still returns the new parser, in whatever state Parse left it.
	 */
	public static CssParser parseCSSFile(Context context, String cssFilename, String lang, boolean loadFile, boolean hasErrors)
	{
		// add in lang css into existing cssparser
		String cssLangFileName = cssFilename;
		CssParser toReturn = null;
		
		String cssLangStr = null;
		InputStream cssLangStream = null;
		try
		{
			// With loadFile false or a null name nothing is read, and Parse receives null.
			if(cssLangFileName != null && loadFile)
			{
				cssLangStream =  new FileInputStream(cssLangFileName);
				cssLangStr = StringUtilities.convertStreamToString(cssLangStream);                                                        
			}

			toReturn = new CssParser();
			toReturn.Parse(cssLangStr, lang, loadFile, hasErrors);

			if(cssLangStream != null)
			{
				cssLangStream.close();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, String.format(Locale.US, "Could not read file %s - error: %s", cssLangFileName, e.getMessage()));
		}
		catch (Exception e)
		{
			Log.e(TAG, String.format(Locale.US, "Could not parse file %s - error: %s", cssLangFileName, e.getMessage()));
		}
		finally
		{
			SystemUtilities.close(cssLangStream);
		}
		return toReturn;
	}
	
	/**
	 * Feeds one more sheet into curParser and returns that same parser, so calls can be chained; a
	 * null curParser falls back to creating a new parser.
	 */
	public static CssParser parseCSSFile(Context context, String cssFilename, String lang, boolean loadFile, CssParser curParser)
	{
		if(curParser == null)
		{
			return parseCSSFile(context, cssFilename, lang, loadFile);
		}
		
		// add in lang css into existing cssparser
		String cssLangFileName = cssFilename;
		String cssLangStr = null;
		InputStream cssLangStream = null;
		try
		{
			if(cssLangFileName != null && loadFile)
			{
				cssLangStream =  new FileInputStream(cssLangFileName);
				cssLangStr = StringUtilities.convertStreamToString(cssLangStream);                                                        
			}

			// Unlike the overload that creates a new parser, this one always passes hasErrors as
			// true.
			curParser.Parse(cssLangStr, lang, loadFile, true);

			if(cssLangStream != null)
			{
				cssLangStream.close();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, String.format(Locale.US, "Could not read file %s - error: %s", cssLangFileName, e.getMessage()));
		}
		catch (Exception e)
		{
			Log.e(TAG, String.format(Locale.US, "Could not parse file %s - error: %s", cssLangFileName, e.getMessage()));
		}
		finally
		{
			SystemUtilities.close(cssLangStream);
		}
		return curParser;
	}
	
	
	/**
	 * Builds one parser that holds every known language's sheet, then adds the default sheet under
	 * an empty language code. toReturn is threaded through parseCSSFile, so the first successful
	 * call creates the parser and later calls add to it. Languages with no sheet still reach
	 * Parse, with loadFile false.
	 */
	public static CssParser getMultiLanguageParser(Context context, String filename)
	{
		boolean isPhone = HardwareCapabilities.isPhone(context);
		String type = isPhone ? "phone" : "";
			
		CssParser toReturn = null;
		try
		{
			String resolution = MainInitializer.getResolutionString();
			for(LanguageInfo language : LanguageUtilities.getAllLanguages().values())
			{
				String lang = language.getTwoLetters();
				String cssLangFileName = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/%s/style/%s_%s.css", resolution, type, filename, lang), true);
				boolean loadFile = cssLangFileName != null ? true : false;

				toReturn = parseCSSFile(context, cssLangFileName, lang, loadFile, toReturn);
			}

			String cssDefaultFileName = NativeInterface.getResource(String.format(Locale.US, "/asxic/%s/%s/style/%s.css", resolution, type, filename), true);			
			// As in the language loop, a null from getResource becomes loadFile false.
			toReturn = parseCSSFile(context, cssDefaultFileName, "", cssDefaultFileName != null, toReturn);			
			// Null here means no call managed to create a parser, because every file read before
			// creation threw.
			if(toReturn == null)
			{
				Log.e(TAG, "Failed to load parser with %s", cssDefaultFileName);
			}
		}
		catch( Exception e)
		{
			Log.e(TAG, "getParser failed with exception: %s", e.getMessage());
		}
		return toReturn;
	}

	public static int getIntValueFromInfoItem(String infoStr, int defaultValue)		// Extracts the value between the first and last ';'
	{
		int toReturn = defaultValue;
		try
		{
			// ";;" would leave an empty substring. Catching it here logs at debug level instead of
			// producing a number-format warning.
			if(infoStr.compareToIgnoreCase(";;") != 0)
			{
				// For example "speed;250;" yields "250" and returns 250. Text that isn't a plain
				// integer, such as "1;2" taken from "a;1;2;b", throws NumberFormatException and
				// the default is kept.
				String resultStr = infoStr.substring(infoStr.indexOf(";") + 1, infoStr.lastIndexOf(";"));
				toReturn = Integer.parseInt(resultStr);
			}
			else
			{
				Log.d(TAG, "Cannot parse empty info string ';;'");
			}
		}
		catch(NumberFormatException e)
		{
			// Keep defaultValue as return value
			Log.w(TAG, String.format(Locale.US, "Error converting info value: %s", e.getMessage()));
		}

		return toReturn;
	}

	public static boolean isGLScene(Scenes scene)
	{

		// Only the listed scenes return true; any other Scenes value gives false.
		switch(scene)
		{
			case GlobalZoom:
			case MidFlight:
			case Roaming:
			case Overhead:
			case FlightPreview:
			case TotalRoute:
			case Panorama:
			case RLI:
			case TimeZoneGlobe:
			case TestScene:
			case HighestRes:
			case Makkah:
			case Image:
			case Miqat:
			case FlightDataUnavailable:
			case SpinningGlobe:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The cases are ordinals rather than names, so inserting or reordering constants in Scenes
	 * changes which scenes count as interactive, with no compile error.
	 */
	public static boolean isInteractiveScene(Scenes scene)
	{
		// Interactive scenes, selected by their ordinal in Scenes
		switch(scene.ordinal())
		{
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 13:
			case 19:
			case 26:
				return true;
			default:
				return false;
		}
	}
	
	public static long getAvailableMemory()
    {
        // Counts the heap the VM can still hand out: the unreserved part up to maxMemory plus the
        // free part of the heap already reserved. For example max 256 MB, total 100 MB and free 20
        // MB give 176 MB.
        return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
    }
	
	// Scale a Bitmap uniformly with respect to (MainInitializer) masterScale.
	public static Bitmap getUniformScaledBitmap(Bitmap toScale)
	{
		return getUniformScaledBitmap(toScale, true);
	}
	
	public static Bitmap getUniformScaledBitmap(Bitmap toScale, boolean isFiltered)
	{
		// Returns the same instance when the master scale is exactly 1.0 and a new bitmap
		// otherwise, so callers must not assume the result is a separate copy when recycling
		// either one.
		if(MainInitializer.getMasterScale() == 1.0)
		{
			return toScale;
		}
		return scaleBitmap(toScale, MainInitializer.getMasterScale(), MainInitializer.getMasterScale(), isFiltered);
	}
	
	// Scale a Bitmap using the system scale factors (from MainInitializer).
	public static Bitmap getSystemScaledBitmap(Bitmap toScale)
	{
		return getSystemScaledBitmap(toScale, true);
	}
	
	public static Bitmap getSystemScaledBitmap(Bitmap toScale, boolean isFiltered)
	{
		// Scaling is skipped only when both factors are exactly 1.0; otherwise width and height
		// are scaled independently.
		if(MainInitializer.getWidthScale() == 1.0 && MainInitializer.getHeightScale() == 1.0)
		{
			return toScale;
		}
		return scaleBitmap(toScale, MainInitializer.getWidthScale(), MainInitializer.getHeightScale(), isFiltered);
	}
	
	// Scale a Bitmap in X and Y separately.
	public static Bitmap scaleBitmap(Bitmap toScale, float scaleX, float scaleY)
	{
		return scaleBitmap(toScale, scaleX, scaleY, true);
	}
	
	public static Bitmap scaleBitmap(Bitmap toScale, float scaleX, float scaleY, boolean isFiltered)
	{
		// Each scaled side is rounded to the nearest pixel; a 101-pixel width at 0.5 gives
		// Math.round(50.5) = 51. isFiltered turns on bilinear filtering when resizing.
		return Bitmap.createScaledBitmap(toScale, Math.round((float) toScale.getWidth() * scaleX), Math.round((float) toScale.getHeight() * scaleY), isFiltered);
	}
	
	/**
	 * For an item at (10, 20) sized 100 by 40, with border 5 and margins 3 and 2, the result sits
	 * at (2, 13) and measures 116 by 54.
	 */
	public static Rectangle CreateHighlightRect(Rectangle itemRect, int borderSize, int xMargin, int yMargin)
	{
		// Calculate rectangle area that encloses the widget's area and its surrounding margin
		// xMargin and yMargin add to the total area, so the border size is put into the difference between the specified widget's area and 
		// the modified area
		Rectangle hlRect = new Rectangle( itemRect.getX() - borderSize - xMargin, itemRect.getY() - borderSize - yMargin,
				itemRect.getWidth() + (borderSize * 2) + (xMargin * 2),
				itemRect.getHeight() + (borderSize * 2) + (yMargin * 2) );
		return hlRect;
	}
	
	/**
	 * Expects the widget's own rectangle and grows it by the same border and margins as
	 * CreateHighlightRect, so the bitmap matches that highlight rectangle. The black rectangle is
	 * inset by borderSize only, so it covers the widget plus its margins; in the example above it
	 * spans (5, 5) to (111, 49) in a 116 by 54 bitmap.
	 */
	private static Bitmap createHLIMask(Rectangle hlRect, int borderSize, int xMargin, int yMargin)
	{
		// create bitmap to draw onto
		Bitmap mask = Bitmap.createBitmap(hlRect.getWidth() + (borderSize * 2) + (xMargin * 2), hlRect.getHeight() + (borderSize * 2) + (yMargin * 2), Config.ARGB_8888);		// Create bitmap
		Canvas c = new Canvas(mask);
		Paint maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		c.drawRect(new Rect(borderSize, borderSize, c.getWidth() - borderSize, c.getHeight() - borderSize), maskPaint);		// Draw black rectangle in the appropriate area
	
		return mask;
	}
	
	public static Bitmap CreateHighlightImage(Rectangle widgetRect, int borderSize, int xMargin, int yMargin, int color)
	{
		Bitmap mask = createHLIMask(widgetRect, borderSize, xMargin, yMargin);
		// The result has the mask's size, so both share one coordinate space and the mask can
		// later be drawn at (0, 0).
		Bitmap imageBmp = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);		// Create bitmap
		Canvas c = new Canvas(imageBmp);
		
		// Create a 'glow' by drawing a blurred rectangle of the specified color around all edges
		Paint hlPaint = new Paint();
		hlPaint.setColor(color);
		// An OUTER blur keeps only the glow outside the rectangle's edge, spreading about
		// borderSize pixels, which is why the rectangle is inset by borderSize so the glow reaches
		// the bitmap edges.
		hlPaint.setMaskFilter(new BlurMaskFilter(borderSize, BlurMaskFilter.Blur.OUTER));
		c.drawRect(new Rect(borderSize, borderSize, c.getWidth() - borderSize, c.getHeight() - borderSize), hlPaint);

		// Cut out center portion, so highlight only shows at the edges
		Paint maskPaint = new Paint();
		maskPaint.setColor(Color.WHITE);
		// DST_OUT erases the destination wherever the mask is opaque, so only the mask's alpha
		// matters here and not the paint color.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));	
		c.drawBitmap(mask, 0, 0, maskPaint);
		// The mask is needed only for the cut-out, so it is recycled here; the returned bitmap is
		// left to the caller.
		mask.recycle();

		return imageBmp;
	}
}
