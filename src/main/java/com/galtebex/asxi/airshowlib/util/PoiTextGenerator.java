package com.galtebex.asxi.airshowlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.util.AirshowEnum.PlacenameFontStyle;

import java.util.Locale;
import java.util.Vector;

/**
 * Measures and draws place-name text for the engine, which has no fonts of its own. The engine calls
 * through NativeInterface's text callbacks, with one entry per text in each array:
 * <ul>
 * <li>extents are pairs: [2i] width, [2i+1] height, in pixels;</li>
 * <li>pixel data is one ARGB pixel per long, row by row, the texts' cells one after another;</li>
 * <li>fontNames go to Utilities.getTypeFace (a .ttf/.otf of the content's fonts folder, else a
 * system family); drawOptions are AirshowEnum.PlacenameFontStyle bits; maxSizes are the font sizes
 * in pixels, made smaller until the text fits its cell of maxExtents.</li>
 * </ul>
 * Without font names the text is drawn white in the default typeface at DEFAULT_TEXT_SIZE.
 */
public class PoiTextGenerator {
    private static final float DEFAULT_TEXT_SIZE = 24.0f;
    private static PoiTextGenerator s_instance = null;

    public static synchronized PoiTextGenerator getInstance() {
        if (s_instance == null) {
            s_instance = new PoiTextGenerator();
        }
        return s_instance;
    }

    public void getTextExtents(String[] in_text, int[] out_extents) {
        Paint paint = createPaint(null, 0, DEFAULT_TEXT_SIZE);
        for (int i = 0; i < in_text.length; i++) {
            out_extents[2 * i] = (int) Math.ceil(textWidth(paint, in_text[i]));
            out_extents[2 * i + 1] = (int) Math.ceil(textHeight(paint));
        }
    }

    public void getTextExtents2(String[] in_text, float[] out_extents) {
        Paint paint = createPaint(null, 0, DEFAULT_TEXT_SIZE);
        for (int i = 0; i < in_text.length; i++) {
            out_extents[2 * i] = textWidth(paint, in_text[i]);
            out_extents[2 * i + 1] = textHeight(paint);
        }
    }

    /**
     * Draws each text in the default font into a cell of the size getTextExtents gave for it.
     */
    public void generateMainBitmaps(String[] in_text, int[] extents, long[] out_pixelData) {
        Paint paint = createPaint(null, 0, DEFAULT_TEXT_SIZE);
        int offset = 0;
        for (int i = 0; i < in_text.length; i++) {
            offset = drawText(in_text[i], paint, 0, extents[2 * i], extents[2 * i + 1], out_pixelData, offset);
        }
    }

    /**
     * minExtents is the engine's lower bound for a cell; cells are drawn at maxExtents, so it is
     * not needed here.
     */
    public void generateMainBitmaps(String[] in_text, String[] fontNames, int[] minExtents, int[] maxExtents, int[] maxSizes, int[] drawOptions, long[] out_pixelData) {
        int offset = 0;
        for (int i = 0; i < in_text.length; i++) {
            int width = maxExtents[2 * i];
            int height = maxExtents[2 * i + 1];
            String text = in_text[i];
            if ((drawOptions[i] & PlacenameFontStyle.PlacenameFontStyle_Uppercase.getValue()) != 0 && text != null) {
                text = text.toUpperCase(Locale.getDefault());
            }
            // Shrink the font until the text fits its cell.
            float size = maxSizes[i];
            Paint paint = createPaint(fontNames[i], drawOptions[i], size);
            while (size > 1 && (textWidth(paint, text) > width || textHeight(paint) > height)) {
                size -= 1;
                paint.setTextSize(size);
            }
            offset = drawText(text, paint, drawOptions[i], width, height, out_pixelData, offset);
        }
    }

    /**
     * The command center's labels are drawn as the main view's.
     */
    public void generateCCBitmaps(String[] in_text, String[] fontNames, int[] minExtents, int[] maxExtents, int[] maxSizes, int[] drawOptions, long[] out_pixelData) {
        generateMainBitmaps(in_text, fontNames, minExtents, maxExtents, maxSizes, drawOptions, out_pixelData);
    }

    private Paint createPaint(String fontName, int options, float size) {
        Typeface typeface = Typeface.DEFAULT;
        if (fontName != null && !fontName.isEmpty()) {
            FontRecordInfo fontInfo = new FontRecordInfo();
            fontInfo.setFontStyle(options);
            String lower = fontName.toLowerCase(Locale.US);
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                fontInfo.m_fontFileName = fontName;
            } else {
                fontInfo.m_fontFamilyNameList = new Vector<String>();
                fontInfo.m_fontFamilyNameList.add(fontName);
            }
            typeface = Utilities.getTypeFace(fontInfo);
        }
        int style = Typeface.NORMAL;
        if ((options & PlacenameFontStyle.PlacenameFontStyle_Bold.getValue()) != 0) {
            style |= Typeface.BOLD;
        }
        if ((options & PlacenameFontStyle.PlacenameFontStyle_Italic.getValue()) != 0) {
            style |= Typeface.ITALIC;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(typeface, style));
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
        paint.setUnderlineText((options & PlacenameFontStyle.PlacenameFontStyle_Underline.getValue()) != 0);
        if ((options & PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue()) != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((options & PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue()) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        return paint;
    }

    private float textWidth(Paint paint, String text) {
        return (text == null) ? 0.0f : paint.measureText(text);
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Draws the text into a width x height cell, copies the cell's pixels into out_pixelData from
     * offset on, and returns the offset after the cell.
     */
    private int drawText(String text, Paint paint, int options, int width, int height, long[] out_pixelData, int offset) {
        if (width <= 0 || height <= 0) {
            return offset;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (text != null && !text.isEmpty()) {
            Canvas canvas = new Canvas(bitmap);
            float x;
            if (paint.getTextAlign() == Paint.Align.LEFT) {
                x = 0;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x = width;
            } else {
                x = width / 2.0f;
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // vertically centered on the cell
            float y = (height - (metrics.descent - metrics.ascent)) / 2.0f - metrics.ascent;
            if ((options & PlacenameFontStyle.PlacenameFontStyle_Shadow.getValue()) != 0) {
                paint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
            }
            if ((options & PlacenameFontStyle.PlacenameFontStyle_Outline.getValue()) != 0) {
                Paint outline = new Paint(paint);
                outline.setStyle(Paint.Style.STROKE);
                outline.setStrokeWidth(Math.max(1.0f, paint.getTextSize() / 8.0f));
                outline.setColor(Color.BLACK);
                canvas.drawText(text, x, y, outline);
            }
            canvas.drawText(text, x, y, paint);
            paint.clearShadowLayer();
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        for (int p = 0; p < pixels.length; p++) {
            out_pixelData[offset + p] = pixels[p] & 0xFFFFFFFFL;
        }
        return offset + pixels.length;
    }
}
