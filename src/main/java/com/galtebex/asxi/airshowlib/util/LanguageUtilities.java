/*
 * Keeps process-wide language and number-formatting state in static fields, so init must run
 * before any getter that reads the language map, which is null until then. init stores the primary
 * language and adds the overhead and configured languages fetched from NativeInterface. It then
 * picks an Android Locale and resolves the grouping and decimal separators from the custom config
 * and the current language. getDecimalFormatter and getLocalizedComma read that state to format
 * numbers and city names, and getLanguageInfo adds entries to the same map that the
 * current-language getters read.
 */
package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class contains methods to help this application translate static text.
 *
 */
public class LanguageUtilities {

    /**
     * Key into _languageInfoMap for the active language, set from the primary LanguageInfo during
     * init.
     */
    private static int _currentLanguageId=1;
    /**
     * Locale passed to DecimalFormatSymbols when separators are resolved and formatters are built;
     * set by setAndroidLocale.
     */
    private static Locale _androidLocale=Locale.US;
    private static HashMap<Integer, LanguageInfo> _languageInfoMap;
    /**
     * Configured grouping mode, one of the GroupingSeparatorMode codes, where 0 defers to the
     * current language's own mode.
     */
    private static int _groupingSeparatorMode = 0;
    private static char _groupingSeparator = ',';
    /**
     * When true, getDecimalFormatter uses the no-grouping pattern and _groupingSeparator is not
     * applied.
     */
    private static boolean _groupingSeparatorNone = false;
    private static int _decimalSeparatorMode = 0;
    private static char _decimalSeparator = '.';
    /**
     * Cache for getLocalizedComma: the three-letter code that _lastComma was resolved for.
     */
    private static String _lastCommaLanguage = "";
    private static String _lastComma = ",";
    /**
     * Languages named by the native language set ids, in the listed order; null until init runs.
     */
    private static LanguageInfo [] _configLanguageSet;

    /**
     * Return the languages available for this run of AIRSHOW.
     */
    public static LanguageInfo[] getConfiguredLanguageSet() {
        return _configLanguageSet;
    }

    /**
     * Initializes this class.
     */
    public static void init(LanguageInfo langInfo) {
        // Each call starts a fresh map, dropping languages cached by earlier calls or by
        // getLanguageInfo.
        _languageInfoMap = new HashMap<>();

        String id3 = "";
        String id2 = "";
        // A null langInfo leaves both codes empty, which sends it into the English fallback below.
        if (langInfo != null) {
            id3 = langInfo.getThreeLetters();
            id2 = langInfo.getTwoLetters();
        }

        // If no info was present the platform is assumed to be english
        if(id3.isEmpty()) {
            id2="en";
            id3="eng";
            // Only a missing object is fetched; a supplied object with an empty three-letter code
            // is reused and overwritten in place.
            if (langInfo == null) {
                langInfo = NativeInterface.getLanguageInfoById(1);
            }
            langInfo.setTwoLetters(id2);
            langInfo.setThreeLetters(id3);
            // Forcing id 1 keeps _currentLanguageId consistent with the English codes just
            // written.
            langInfo.setLangId(1);
        }

        //Put the primary language in the map
        _languageInfoMap.put(langInfo.getLangId(), langInfo);
        // Must be set before setValueFormattingModes, which reads the current language's separator
        // modes through this id.
        _currentLanguageId=langInfo.getLangId();

        //The Android Locale is always derived from english
        setAndroidLocale("eng");

        //Get the display format modes for numbers and measurables
        setValueFormattingModes();            

        // Read in the ones for the overhead display
        int[] overheadLangs = NativeInterface.getOverheadLanguages();
        for (int ii = 0; ii < overheadLangs.length; ii++) {
            LanguageInfo tempInfo=NativeInterface.getLanguageInfoById(overheadLangs[ii]);
            // Overhead languages share the map, so one with the primary's id replaces the primary
            // entry.
            _languageInfoMap.put(tempInfo.getLangId(), tempInfo);
        }

        // Read in the configured language set
        String strLangSetIds = NativeInterface.getLanguageSetIds();
        // Ids must be plain integers separated only by commas: "1,3,7" gives three entries, while
        // a space as in "1, 3" makes Integer.parseInt throw NumberFormatException.
        String [] langSetIds = strLangSetIds.split(",");
        _configLanguageSet = new LanguageInfo[langSetIds.length];
        for (int ii = 0; ii < langSetIds.length; ii++) {
            _configLanguageSet[ii] = NativeInterface.getLanguageInfoById(Integer.parseInt(langSetIds[ii]));
        }

        // Formatted with Locale.US so the message text does not depend on the device locale.
        SystemUtilities.writeLog("Airshow", String.format(Locale.US, "Initialized language to %s, %s, %s", id2, id3, _androidLocale.toString()), true);
    }

    /**
     * Attempts to translate the 3 letter language code to something the Android system understand
     */
    private static void setAndroidLocale(String id3) {
        // Lower-casing makes the match case-insensitive, so "FRA" also maps to Locale.FRANCE.
        String language = id3.toLowerCase(Locale.US);
        if (language.equals("eng")) {
            _androidLocale=Locale.US;
        } else if (language.equals("ara")) {
            // Arabic also maps to Locale.US, so its default separators follow US formatting.
            _androidLocale=Locale.US;
        } else if (language.equals("fra")) {
            _androidLocale=Locale.FRANCE;
        } else if (language.equals("deu")) {
            _androidLocale=Locale.GERMAN;
        } else if (language.equals("ita")) {
            _androidLocale=Locale.ITALIAN;
        } else if (language.equals("jpn")) {
            _androidLocale=Locale.JAPANESE;
        } else if (language.equals("zho")) {
            _androidLocale=Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("kor")) {
            _androidLocale=Locale.KOREAN;
        } else if (language.equals("zhk")) {
            _androidLocale=Locale.SIMPLIFIED_CHINESE;
        } else {
            boolean found = false;
            //The user selected a language not available for AIRSHOW but might be on the android device
            for (Locale loc : Locale.getAvailableLocales()) {
                if (loc.getISO3Language().toLowerCase(Locale.US).equals(language)) {
                    _androidLocale=loc;
                    found = true;
                    break;
                }
            }
            //User selected language not available
            if (!found) {
                _androidLocale=Locale.US;
            }
        }
    }

    /**
     * Return a Resources object with the given Locale, taken from a configuration context
     * that uses the given Locale.
     * @param context app context
     * @param desiredLocale for the new Resources
     * @return a resources object with the given locale and updated translations
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        // Copying the configuration leaves the app's own Resources untouched; only the new context
        // carries desiredLocale.
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        // createConfigurationContext yields resources resolved for desiredLocale, so string
        // lookups pick that locale's translations.
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Returns the translated comma string resource for the current language and caches it by
     * three-letter code, so repeated calls skip the locale search and resource lookup; when no
     * available locale has that ISO 3 code, the device default locale is used.
     */
    public static String getLocalizedComma(Context appContext) {
        if (_lastCommaLanguage.equals(LanguageUtilities.getLanguageThreeLett())) {
            return _lastComma;
        }
        Locale locale = Locale.getDefault();
        for (Locale tmpLoc : Locale.getAvailableLocales()) {
            if (tmpLoc.getISO3Language().toLowerCase(Locale.US).equals(LanguageUtilities.getLanguageThreeLett())) {
                locale=tmpLoc;
                break;
            }
        }
        // These calls go through this package's Log, so they appear only when the level read from
        // the debug file is Debug or lower.
        Log.d("LocaleTest", "getLocalizedComma() Using Locale: " + locale.toString());
        Resources localRes=getLocalizedResources(appContext, locale);
        String localizedComma = localRes.getString(R.string.comma);
        Log.d("LocaleTest", "getLocalizedComma() comma = " + localizedComma);
        // The cache is updated only after the lookup succeeds, so a thrown resource error leaves
        // the old entry in place.
        _lastCommaLanguage = LanguageUtilities.getLanguageThreeLett();
        _lastComma = localizedComma;
        return localizedComma;
    }

    /**
     * Returns the current Android Locale
     */
    public static Locale getAndroidLocale() {
        return _androidLocale;
    }

    /**
     * Returns the current 3 letter language id
     */
    public static String getLanguageThreeLett() {
        String result = "";
        // Returns an empty string rather than null when the current id has no map entry; the
        // two-letter getter does the same.
        if (_languageInfoMap.get(_currentLanguageId) != null) {
            result = _languageInfoMap.get(_currentLanguageId).getThreeLetters();
        }
        return result;
    }

    /**
     * Returns the current 2 letter language id
     */
    public static String getLanguageTwoLett() {
        String result = "";
        if (_languageInfoMap.get(_currentLanguageId) != null) {
            result = _languageInfoMap.get(_currentLanguageId).getTwoLetters();
        }
        return result;
    }

    /**
     * @return true if the current language should be displayed in right to left direction.
     */
    public static boolean isRightToLeft() {
        boolean result = false;
        if (_languageInfoMap.get(_currentLanguageId) != null) {
            // Defaults to left-to-right when the current language is not in the map.
            result = (!_languageInfoMap.get(_currentLanguageId).isLeft2right());
        }
        return result;
    }

    /**
     * Returns the entire LanguageInfo structure for the current language
     */
    public static LanguageInfo getCurrentLanguageInfo() {
        // Returns null if the current id is not in the map.
        return _languageInfoMap.get(_currentLanguageId);
    }

    /**
     * Returns the language structure for the given language ID
     * @param langId the language to return
     * @return LanguageInfo
     */
    public static LanguageInfo getLanguageInfo(int langId) {
        LanguageInfo langInfo = null;
        // A miss fetches from NativeInterface and caches the result under the id the returned info
        // reports, not under langId.
        if (_languageInfoMap.get(langId) == null) {
            langInfo = NativeInterface.getLanguageInfoById(langId);
            _languageInfoMap.put(langInfo.getLangId(), langInfo);
        } else {
            langInfo=_languageInfoMap.get(langId);
        }
        return langInfo;
    }

    /**
     * Returns a HashMap
     */
    public static HashMap<Integer, LanguageInfo> getAllLanguages() {
        // Returns the live map, not a copy, so changes made by callers alter what the getters see.
        return _languageInfoMap;
    }

    /**
     * Codes that setValueFormattingModes maps from config strings and from the values LanguageInfo
     * reports; Language (0) defers first to the language's mode and then to the locale's symbol.
     */
    public class GroupingSeparatorMode {
        public static final int GroupingSeparatorLanguage = 0;
        public static final int GroupingSeparatorNone = 1;
        public static final int GroupingSeparatorComma = 2;
        public static final int GroupingSeparatorPeriod = 3;
        public static final int GroupingSeparatorSpace = 4;
    }

    /**
     * Same scheme for the decimal separator, but with no None option.
     */
    public class DecimalSeparatorMode {
        public static final int DecimalSeparatorLanguage = 0;
        public static final int DecimalSeparatorComma = 1;
        public static final int DecimalSeparatorPeriod = 2;
    }

    /**
     * Builds a DecimalFormat from the separators resolved by setValueFormattingModes; norm is the
     * pattern used with grouping and nogroup the one used without. For example, with grouping '.'
     * and decimal ',', the pattern "#,##0.00" formats 1234.5 as "1.234,50".
     */
    public static DecimalFormat getDecimalFormatter(String norm, String nogroup) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(getAndroidLocale());
        // The decimal separator is set in both branches; the grouping separator is set only when
        // grouping is on, so the no-grouping symbols keep the locale's default.
        symbols.setDecimalSeparator(_decimalSeparator);

        DecimalFormat formatter;
        if (_groupingSeparatorNone) {
            formatter = new DecimalFormat(nogroup, symbols);
        } else {
            symbols.setGroupingSeparator(_groupingSeparator);
            formatter = new DecimalFormat(norm, symbols);
        }
        return formatter;
    }

    /**
     * Sets the numerical value display format modes
     */
    private static void setValueFormattingModes() {

        // Config strings are matched case-insensitively; any unrecognised text leaves the mode at
        // Language.
        String forcedGrouping = MainInitializer.getCustomConfig().getNumberSeparators().getGroupingSeparator();
        _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorLanguage;
        if(forcedGrouping.equalsIgnoreCase("None")) {
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorNone;
        }else if(forcedGrouping.equalsIgnoreCase("Comma")) {
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorComma;
        }else if(forcedGrouping.equalsIgnoreCase("Period")) {
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorPeriod;
        }else if(forcedGrouping.equalsIgnoreCase("Space")) {
            _groupingSeparatorMode = GroupingSeparatorMode.GroupingSeparatorSpace;
        }

        String forcedDecSep = MainInitializer.getCustomConfig().getNumberSeparators().getDecimalSeparator();
        _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorLanguage;
        if(forcedDecSep.equalsIgnoreCase("Comma")) {
            _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorComma;
        }else if(forcedDecSep.equalsIgnoreCase("Period")) {
            _decimalSeparatorMode = DecimalSeparatorMode.DecimalSeparatorPeriod;
        }

        // get default formatting by locale
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(getAndroidLocale());
        char groupingSeparator = symbols.getGroupingSeparator();
        char decimalSeparator = symbols.getDecimalSeparator();

        // get formatting for current language
        int groupingMode = _groupingSeparatorMode;
        if (groupingMode == GroupingSeparatorMode.GroupingSeparatorLanguage) {
            // The language's own mode replaces Language: for example, an unrecognised config text
            // plus a language reporting 3 gives '.', while config "Space" gives ' ' whatever the
            // language reports.
            groupingMode = _languageInfoMap.get(_currentLanguageId).getGroupingSeparatorMode();
        }
        // Reset on each call so an earlier None does not persist; a mode matching no case keeps
        // the previous _groupingSeparator.
        _groupingSeparatorNone = false;
        switch (groupingMode) {
            case GroupingSeparatorMode.GroupingSeparatorComma:
                _groupingSeparator = ',';
                break;
            // Reached when the language itself reports 0, which falls back to the locale's symbol.
            case GroupingSeparatorMode.GroupingSeparatorLanguage :
                _groupingSeparator = groupingSeparator;
                break;
            case GroupingSeparatorMode.GroupingSeparatorNone :
                _groupingSeparatorNone = true;
                break;
            case GroupingSeparatorMode.GroupingSeparatorPeriod :
                _groupingSeparator = '.';
                break;
            case GroupingSeparatorMode.GroupingSeparatorSpace :
                _groupingSeparator = ' ';
                break;
        }

        // decimal separator
        int decimalMode = _decimalSeparatorMode;
        if(decimalMode == DecimalSeparatorMode.DecimalSeparatorLanguage) {
            // As with grouping, a language mode of 0 falls back to the locale's decimal symbol,
            // and an unmatched mode keeps the previous _decimalSeparator.
            decimalMode = _languageInfoMap.get(_currentLanguageId).getDecimalSeparatorMode();
        }
        switch(decimalMode) {
            case DecimalSeparatorMode.DecimalSeparatorComma :
                _decimalSeparator = ',';
                break;
            case DecimalSeparatorMode.DecimalSeparatorLanguage:
                _decimalSeparator = decimalSeparator;
                break;
            case DecimalSeparatorMode.DecimalSeparatorPeriod:
                _decimalSeparator = '.';
                break;
        }

    }

    /** Return all available locale data for debugging */
    public static String getAllLanguageData() {
        // The text is built with Locale.US formatting, while the Display values are rendered in
        // the device's default display locale.
        String result="";

        Locale defMap = java.util.Locale.getDefault();
        result=String.format(Locale.US, "*** Default Locale ***\n");
        result+=String.format(Locale.US, "Country = %s\n", defMap.getCountry());
        result+=String.format(Locale.US, "Display Country = %s\n", defMap.getDisplayCountry());
        result+=String.format(Locale.US, "Display Language = %s\n", defMap.getDisplayLanguage());
        result+=String.format(Locale.US, "Display Name = %s\n", defMap.getDisplayName());
        result+=String.format(Locale.US, "Display Variant = %s\n", defMap.getDisplayVariant());
        result+=String.format(Locale.US, "ISO 3 Country = %s\n", defMap.getISO3Country());
        result+=String.format(Locale.US, "ISO 3 Language = %s\n", defMap.getISO3Language());
        result+=String.format(Locale.US, "Language = %s\n", defMap.getLanguage());
        result+=String.format(Locale.US, "Variant = %s\n", defMap.getVariant());
        result+=String.format(Locale.US, "\n");

        defMap = Locale.SIMPLIFIED_CHINESE;
        result+=String.format(Locale.US, "*** SIMPLIFIED_CHINESE ***\n");
        result+=String.format(Locale.US, "Country = %s\n", defMap.getCountry());
        result+=String.format(Locale.US, "Display Country = %s\n", defMap.getDisplayCountry());
        result+=String.format(Locale.US, "Display Language = %s\n", defMap.getDisplayLanguage());
        result+=String.format(Locale.US, "Display Name = %s\n", defMap.getDisplayName());
        result+=String.format(Locale.US, "Display Variant = %s\n", defMap.getDisplayVariant());
        result+=String.format(Locale.US, "ISO 3 Country = %s\n", defMap.getISO3Country());
        result+=String.format(Locale.US, "ISO 3 Language = %s\n", defMap.getISO3Language());
        result+=String.format(Locale.US, "Language = %s\n", defMap.getLanguage());
        result+=String.format(Locale.US, "Variant = %s\n", defMap.getVariant());
        result+=String.format(Locale.US, "\n");

        defMap = Locale.TRADITIONAL_CHINESE;
        result+=String.format(Locale.US, "*** TRADITIONAL_CHINESE ***\n");
        result+=String.format(Locale.US, "Country = %s\n", defMap.getCountry());
        result+=String.format(Locale.US, "Display Country = %s\n", defMap.getDisplayCountry());
        result+=String.format(Locale.US, "Display Language = %s\n", defMap.getDisplayLanguage());
        result+=String.format(Locale.US, "Display Name = %s\n", defMap.getDisplayName());
        result+=String.format(Locale.US, "Display Variant = %s\n", defMap.getDisplayVariant());
        result+=String.format(Locale.US, "ISO 3 Country = %s\n", defMap.getISO3Country());
        result+=String.format(Locale.US, "ISO 3 Language = %s\n", defMap.getISO3Language());
        result+=String.format(Locale.US, "Language = %s\n", defMap.getLanguage());
        result+=String.format(Locale.US, "Variant = %s\n", defMap.getVariant());
        result+=String.format(Locale.US, "\n");

        return result;
    }
}
