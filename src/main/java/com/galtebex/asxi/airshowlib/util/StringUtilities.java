package com.galtebex.asxi.airshowlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers: parsing with defaults, stream reading, C++ style character searches, and number
 * formatting with the current language's separators (LanguageUtilities.getDecimalFormatter).
 * Log uses this class, so nothing here logs.
 */
public final class StringUtilities {

    /**
     * Returns def when s is null or not an integer.
     */
    public static int ParseInteger(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float ParseFloat(String s, float def) {
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * "true" and "false" in any case; anything else, null included, gives def.
     */
    public static boolean ParseBoolean(String s, boolean def) {
        if (s != null) {
            if (s.trim().equalsIgnoreCase("true")) {
                return true;
            }
            if (s.trim().equalsIgnoreCase("false")) {
                return false;
            }
        }
        return def;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Reads the stream to its end as UTF-8 text. The caller closes the stream.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Index of the first character at or after from that is not in chars, or -1.
     */
    public static int findFirstNotOf(String s, String chars, int from) {
        for (int i = from; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first character at or after from that is in chars, or -1.
     */
    public static int findFirstOf(String s, String chars, int from) {
        for (int i = from; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the last character that is not in chars, or -1.
     */
    public static int findLastNotOf(String s, String chars) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (chars.indexOf(s.charAt(i)) < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example 1234567 gives "1,234,567".
     */
    public static String formatLongWithCommas(long n) {
        return String.format(Locale.US, "%,d", n);
    }

    /**
     * Re-formats a plain number string with the language's grouping and decimal separators,
     * keeping its number of decimals. A string that is not a plain number is returned unchanged.
     */
    public static String formatNumber(String s) {
        return format(s, -1);
    }

    /**
     * Like formatNumber, with the decimals an AirshowEnum.InfoValueFormat code asks for: 0 keeps
     * them as given, 1 none, 2 one, 3 three.
     */
    public static String reFormatNumber(String s, int infoValueFormat) {
        switch (infoValueFormat) {
            case 1:
                return format(s, 0);
            case 2:
                return format(s, 1);
            case 3:
                return format(s, 3);
            default:
                return format(s, -1);
        }
    }

    /**
     * Decimals below 0 keep those of the string.
     */
    private static String format(String s, int decimals) {
        BigDecimal value;
        try {
            value = new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return s;
        }
        if (decimals < 0) {
            decimals = Math.max(0, value.scale());
        }
        String fraction = (decimals > 0) ? "." + "0".repeat(decimals) : "";
        return LanguageUtilities.getDecimalFormatter("#,##0" + fraction, "0" + fraction).format(value);
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String bytesToString(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = { "KB", "MB", "GB" };
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
