package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class CssParser {

    private static final String TAG = "Airshow";


    /**
     * One parsed CSS block. bFontSet gates getFontInfo() and isTextUppercase(); bBoxSet gates
     * getBoxInfo() and box scaling. The uppercase and scale keywords do not set bFontSet.
     */
    private class CSS_ELEMENT {
        FontRecordInfo font = new FontRecordInfo();
        Rectangle box = new Rectangle();
        boolean bFontSet, bBoxSet, bUppercase;
        boolean bUniformScale;
        boolean bRotatedScale;
    }

    /**
     * The CSS status codes returned by GetLangStatus().
     */
    public enum CSS_STATUS {
        CSS_NONE,           // neither usable CSS for the passed language nor default CSS exists
        CSS_MISSING_LANG,   // CSS for passed language not found, but default CSS exists
        CSS_OK_DEFAULT,     // default CSS exists; passed language is empty or its CSS is not available
        CSS_OK_LANG,        // CSS for passed language exists; returned regardless of default CSS
    }

    /**
     * Set by each Parse() call. It only affects box scaling of the elements parsed in that call;
     * font-size scaling ignores it.
     */
    private boolean m_scaleToWindowSize = true;

    /**
     * Keyed by language, with "" for the default CSS. A null value marks a language as not
     * available. A language whose CSS had no valid elements maps to an empty map.
     */
    HashMap<String, HashMap<String, CSS_ELEMENT>> m_cssMap =
            new HashMap<String, HashMap<String, CSS_ELEMENT>>();


    /**
     * Parses the passed CSS text and stores the supported elements in the current CSS map.
     * Calls the overload with scaling to window size enabled.
     * @param cssText (in) Text to be parsed
     * @param lang (in) Language to be applied, or "" for default language
     * @param bParse (in) True if parsing is requested, false otherwise
     * @return boolean True if success, false otherwise
     */
    public boolean Parse( String cssText, String lang, boolean bParse ) {
        return Parse( cssText, lang, bParse, true );
    }

    /**
     * Parses the passed CSS text and stores the supported elements.
     * Returns early if CSS for the specified language or the default CSS has already been requested.
     * @param cssText (in) Text to be parsed
     * @param lang (in) Language to be applied, or "" for default language
     * @param bParse (in) True if parsing is requested, false otherwise
     * @param scaleToWindowSize (in) True if we want to handle scaling, false otherwise
     * @return boolean True if success, false otherwise
     */
    public boolean Parse( String cssText, String lang, boolean bParse, boolean scaleToWindowSize ) {
        boolean result = false;
        Log.v(TAG, "CssParser::Parse: TOP");

        // lang must be non-null, since GetLangStatus() calls lang.isEmpty().
        m_scaleToWindowSize = scaleToWindowSize;

        // For "" any existing default entry counts as requested, including one marked null. For a
        // language, an existing entry counts, and so does one marked null once a default exists,
        // because that yields CSS_OK_DEFAULT. A language that is absent, or marked null with no
        // default, is parsed again and replaced.
        CSS_STATUS status = GetLangStatus(lang);

        // If we already have CSS of the requested type, return immediately.
        if ((lang.isEmpty() && (status != CSS_STATUS.CSS_NONE)) ||
            ((!lang.isEmpty()) &&
             (status != CSS_STATUS.CSS_MISSING_LANG) &&
             (status != CSS_STATUS.CSS_NONE ))) {
            if (lang.isEmpty()) {
                Log.w( TAG, "CssParser::Parse: default CSS already requested" );
            } else {
                Log.w( TAG, String.format( Locale.US, "CssParser::Parse: CSS for lang %s already requested", lang ) );
            }

            // Returns true even when the earlier parse stored an empty map or a null entry.
            return true;
        }

        if (!bParse) {
            // We are removing this lang from use; indicate this by setting its value to null.
            Log.i( TAG, String.format( Locale.US, "CssParser::Parse: CSS for lang %s not available", lang ) );
            // The key stays present, so GetLangStatus() falls back to the default CSS for this
            // language.
            m_cssMap.put( lang, null );
            return false;
        }

        // '.' and '#' are delimiters, so selector prefixes are stripped: "#title {" yields the id
        // "title". '{' ends the id, so "title{" also works.
        final String csDelimiters = "{}\r\t\n .#";
        final String csWhitespace = "\r\t\n {";
        int pos = 0;
        int startPos = -1;

        HashMap<String, CSS_ELEMENT> cssMap = new HashMap<String, CSS_ELEMENT>();

        while (pos < cssText.length()) {
            startPos = StringUtilities.findFirstNotOf(cssText, csDelimiters, pos);

            // Ends the loop unless a parsed element supplies a resume position. That is the case
            // when only delimiters remain, when the id is not followed by whitespace or '{', or
            // when the element returns -1 because its braces or its id are missing.
            pos = Integer.MAX_VALUE;

            if ( startPos != -1 ) {
                final int wsPos = StringUtilities.findFirstOf(cssText, csWhitespace, startPos);

                if (wsPos != -1) {
                    CSS_ELEMENT cssElem = new CSS_ELEMENT();
                    final String idText = cssText.substring(startPos, wsPos);

                    final ParseResult retValue = parseCssElem( cssText, idText, cssElem, startPos );
                    final int found = retValue.count;
                    if (retValue.pos != -1) {
                        pos = retValue.pos;
                    }

                    // Elements with no recognised items are dropped. A later block with the same
                    // id replaces an earlier one.
                    if (found > 0) {
                        Log.v(TAG, String.format(Locale.US, "CssParser::Parse: Adding element [%s] with %d item(s)", idText, found));
                        cssMap.put(idText, cssElem);
                    } else {
                        Log.w(TAG, String.format(Locale.US, "CssParser::Parse: Element [%s] has no valid items", idText));
                    }
                }
            }
        }

        // Stored even when empty; this replaces any earlier entry for the language, including a
        // null one.
        m_cssMap.put( lang, cssMap );
        Log.v( TAG, String.format( Locale.US, "CssParser::Parse: Added %d CSS elements for language %s", cssMap.size(), lang ) );
        result = !cssMap.isEmpty();

        Log.v(TAG, "CssParser::ParseTimezoneCss: BOT");
        return result;
    }


    /**
     * Returns the CSS_STATUS of the map entry for the passed language code.  If the
     * CSS_STATUS returned is CSS_OK_LANG, then the map for the language is valid.  If the
     * CSS_STATUS is CSS_OK_DEFAULT, then the default map is to be used because the
     * specified language code is empty or has no usable CSS.  Any other returned CSS_STATUS
     * indicates a problem and no map should be considered valid.
     * If an empty value is passed for lang, the CSS_STATUS corresponding to
     * the default CSS map is returned.
     *
     * @param lang (in) Language for which the map is requested, or empty string for default language
     * @return CSS_STATUS representing the status of the specified language code or default language.
     */
    public CSS_STATUS GetLangStatus( String lang ) {

        CSS_STATUS eStatus = CSS_STATUS.CSS_NONE;

        boolean bDefaultIsPresent = m_cssMap.containsKey( "" );
        // A key present with a null value makes both flags false. Such a language reports
        // CSS_OK_DEFAULT if a default exists and CSS_NONE otherwise.
        boolean bCssLangExists = (!lang.isEmpty() && m_cssMap.containsKey( lang ) && m_cssMap.get( lang ) != null);
        boolean bLangNotFound = (!lang.isEmpty() && !m_cssMap.containsKey( lang ));

        if ( ( bCssLangExists ) ||
             ( bDefaultIsPresent ) ) {

            eStatus = bCssLangExists
                    ? CSS_STATUS.CSS_OK_LANG
                    : ( bLangNotFound
                              ? CSS_STATUS.CSS_MISSING_LANG
                              : CSS_STATUS.CSS_OK_DEFAULT );

        }

        return eStatus;
    }


    /**
     * count is the number of items applied. pos is where Parse() resumes: just past the closing
     * '}', or -1 when the braces or the id are missing.
     */
    public class ParseResult {
        public final int count;
        public final int pos;

        public ParseResult(final int count, final int pos) {
            super();
            this.count = count;
            this.pos = pos;
        }
    }

    /**
     * Applies the label:value pairs inside the braces that follow idText at cssPos, then scales
     * the box. The first '}' ends the block, so nested braces are not supported.
     */
    private ParseResult parseCssElem( final String cssText, final String idText, CSS_ELEMENT cssElem, final int cssPos ) {
        int pos = cssPos;
        int seenCount = 0;

        try {
            // Style bits are OR'd in below, so they start from None. Several text-align items in
            // one block set several align bits.
            cssElem.font.setFontStyle( AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_None.getValue() );
            cssElem.bUppercase = false;
            cssElem.bUniformScale = false;
            cssElem.bRotatedScale = false;

            int startPos = cssText.indexOf( idText, cssPos );

            if (startPos != -1) {
                int lcbPos = cssText.indexOf( "{", startPos );
                pos = -1;

                if (lcbPos != -1) {
                    int rcbPos = cssText.indexOf( "}", lcbPos );

                    if (rcbPos != -1) {
                        // parse this element
                        pos = rcbPos + 1;

                        String csConstraints = cssText.substring( lcbPos + 1, rcbPos );
                        csConstraints = csConstraints.replace( '\r', ' ' );
                        csConstraints = csConstraints.replace( '\n', ' ' );
                        csConstraints = csConstraints.trim();

                        // StringTokenizer drops empty tokens, so a trailing ';' is harmless:
                        // "left: 10px; top: 5px;" gives 4 tokens. A ':' inside a value makes the
                        // count odd, and the whole block is rejected.
                        StringTokenizer tok = new StringTokenizer( csConstraints, ":;" );

                        if ( ( tok.countTokens() >= 2 ) && ( ( tok.countTokens() % 2 ) == 0 ) ) {

                            String csLabel, csValue;

                            while(tok.hasMoreElements()) {
                                csLabel = tok.nextToken();

                                if (tok.hasMoreElements()) {
                                    csValue = tok.nextToken();

                                    // Labels are matched by substring, and the first branch that
                                    // matches wins. For example "background-color" is handled as
                                    // color, and "margin-left" as left.
                                    if (csLabel.contains("font-family")) {
                                        StringTokenizer fontTok = new StringTokenizer(csValue, ",");
                                        Vector<String> fontList = new Vector<String>();

                                        while(fontTok.hasMoreElements()) {
                                            String csFontName = fontTok.nextToken();

                                            // Surrounding blanks and double quotes are stripped
                                            // from each font name.
                                            int fontPos = StringUtilities.findFirstNotOf( csFontName, " \t\"", 0 );
                                            int lastPos = StringUtilities.findLastNotOf( csFontName, " \t\"" );

                                            if ( (fontPos != -1) && (lastPos != -1) ) {
                                                csFontName = csFontName.substring( fontPos, lastPos + 1 );
                                            }

                                            fontList.add( csFontName );
                                        }

                                        cssElem.font.setFontFamilyNameList( fontList );
                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("font-size")) {
                                        csValue = csValue.replace( "px", "" );
                                        csValue = csValue.trim();
                                        int intValue = Integer.parseInt(csValue);
                                        // Scaled by the smaller of the two window scales and
                                        // floored. With 20px, width scale 1.5 and height scale
                                        // 1.25, the size is floor(20 * 1.25) = 25.
                                        float fCurScale = MainInitializer.getWidthScale() < MainInitializer.getHeightScale()
                                                ? MainInitializer.getWidthScale() : MainInitializer.getHeightScale();
                                        intValue = (int) Math.floor( intValue * fCurScale );
                                        cssElem.font.setFontSize( intValue );
                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("font-weight")) {
                                        if (csValue.contains( "bold" )) {
                                            cssElem.font.setFontStyle( cssElem.font.getFontStyle() | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Bold.getValue() );
                                        }

                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("font-style")) {
                                        if ( csValue.contains( "italic" ) ) {
                                            cssElem.font.setFontStyle( cssElem.font.getFontStyle() | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_Italic.getValue() );
                                        }

                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("text-align")) {
                                        if ( csValue.contains( "left" ) ) {
                                            cssElem.font.setFontStyle( cssElem.font.getFontStyle() | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignNear.getValue() );
                                        } else if ( csValue.contains( "right" ) ) {
                                            cssElem.font.setFontStyle( cssElem.font.getFontStyle() | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignFar.getValue() );
                                        } else if ( csValue.contains( "center" ) ) {
                                            cssElem.font.setFontStyle( cssElem.font.getFontStyle() | AirshowEnum.PlacenameFontStyle.PlacenameFontStyle_AlignCenter.getValue() );
                                        }

                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("color")) {
                                        // Only leading blanks and '#' are stripped. The rest must
                                        // be pure hex, or parseLong throws.
                                        int colorPos = StringUtilities.findFirstNotOf(csValue, " \t#", 0);
                                        String colorValue = csValue;

                                        if (colorPos != -1) {
                                            colorValue = csValue.substring(colorPos);
                                        }

                                        // Six digits get an opaque alpha prefix, so "#336699"
                                        // becomes 0xff336699. Eight digits are taken as ARGB.
                                        // Parsing as long lets values above 0x7fffffff through,
                                        // and the int cast keeps the low 32 bits.
                                        if (colorValue.length() == 6) {
                                            colorValue = "ff" + colorValue;
                                        }

                                        long tempValue = Long.parseLong( colorValue, 16 );
                                        cssElem.font.setFontColor( (int) tempValue );
                                        cssElem.bFontSet = true;
                                    } else if (csLabel.contains("left")) {
                                        csValue = csValue.replace( "px", "" );
                                        csValue = csValue.trim();
                                        int intValue = Integer.parseInt(csValue);
                                        cssElem.box.setX( intValue );
                                        cssElem.bBoxSet = true;
                                    } else if (csLabel.contains("top")) {
                                        csValue = csValue.replace( "px", "" );
                                        csValue = csValue.trim();
                                        int intValue = Integer.parseInt(csValue);
                                        cssElem.box.setY( intValue );
                                        cssElem.bBoxSet = true;
                                    } else if (csLabel.contains("width")) {
                                        csValue = csValue.replace( "px", "" );
                                        csValue = csValue.trim();
                                        int intValue = Integer.parseInt(csValue);
                                        cssElem.box.setWidth( intValue );
                                        cssElem.bBoxSet = true;
                                    } else if (csLabel.contains("height")) {
                                        csValue = csValue.replace( "px", "" );
                                        csValue = csValue.trim();
                                        int intValue = Integer.parseInt(csValue);
                                        cssElem.box.setHeight( intValue );
                                        cssElem.bBoxSet = true;
                                    } else if (csLabel.contains("uppercase")) {
                                        // Also sets bUppercase, which isTextUppercase() reports.
                                        cssElem.font.setIsUpperCase(cssElem.bUppercase = Boolean.parseBoolean( csValue ));
                                    } else if (csLabel.contains("text-transform")) {
                                        if ( !csValue.contains( "uppercase" ) ) {
                                            // Any other transform value is neither applied nor
                                            // counted.
                                            continue;
                                        }
                                        cssElem.font.setIsUpperCase(cssElem.bUppercase = true);
                                    } else if (csLabel.contains("uniform-scale")) {
                                        cssElem.bUniformScale = Boolean.parseBoolean(csValue);
                                    } else if (csLabel.contains("rotated-scale")) {
                                        cssElem.bRotatedScale = Boolean.parseBoolean(csValue);
                                    } else {
                                        Log.w(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): keyword [%s] not recognized", idText, csLabel));
                                        continue;
                                    }
                                }

                                // Counts only recognised items. The skipped ones "continue" past
                                // this line.
                                seenCount++;
                            }
                        } else {
                            Log.w(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): invalid number of elements (%d)", idText, tok.countTokens()));
                            seenCount = 0;
                        }
                    } else {
                        Log.w(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): element not properly formatted (no end)", idText));
                    }
                } else {
                    Log.w(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): element not properly formatted (no start)", idText));
                }
            } else {
                pos = -1;
                Log.w(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): element not found", idText));
            }
        } catch (final Exception e) {
            // Items applied before the failure stay in cssElem and in seenCount. pos is already
            // past the '}' when a value fails to parse, so Parse() still stores the element if
            // earlier items counted.
            Log.e(TAG, String.format(Locale.US, "CssParser::parseCssElem(%s): Exception: %s", idText, e.getMessage()));
        }

        // Runs even after an exception. rotated-scale takes precedence over uniform-scale;
        // otherwise x and y use their own axis scales.
        if ( cssElem.bBoxSet && m_scaleToWindowSize ) {
            if ( cssElem.bRotatedScale ) {
                // Axes are swapped: x and width use the height scale, y and height use the width
                // scale.
                cssElem.box.ScalePosition( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
                cssElem.box.ScaleSize( MainInitializer.getHeightScale(), MainInitializer.getWidthScale() );
            } else if ( cssElem.bUniformScale ) {
                cssElem.box.ScalePosition( MainInitializer.getMasterScale(), MainInitializer.getMasterScale() );
                cssElem.box.ScaleSize( MainInitializer.getMasterScale(), MainInitializer.getMasterScale() );
            } else {
                cssElem.box.ScalePosition( MainInitializer.getWidthScale(), MainInitializer.getHeightScale() );
                cssElem.box.ScaleSize( MainInitializer.getWidthScale(), MainInitializer.getHeightScale() );
            }
        }

        return new ParseResult(seenCount, pos);
    }

    /**
     * Private function that finds and returns the appropriate map for the specified language.
     * If a map exists for the language specified, returns that; if only the default CSS applies,
     * returns the map of the default language.
     *
     * @param lang  Language for which the map is requested.
     * @return      Map, empty map if no usable map exists, or null if the selected entry was
     *              marked as not available.
     */
    private HashMap<String, CSS_ELEMENT> getCssConstraints( String lang ) {
        // Returns an empty map for CSS_NONE or CSS_MISSING_LANG. It returns null when the selected
        // entry, including the default, was marked not available.
        HashMap<String, CSS_ELEMENT> map = new HashMap<String, CSS_ELEMENT>();
        CSS_STATUS status = GetLangStatus( lang );
        String key = lang;
        if ( status == CSS_STATUS.CSS_OK_DEFAULT ) {

            key = "";     // Select default CSS.

        }

        if ( ( status != CSS_STATUS.CSS_NONE ) &&
             ( status != CSS_STATUS.CSS_MISSING_LANG ) &&
             ( m_cssMap.containsKey( key ) ) ) {

            map = m_cssMap.get( key );
        }

        return map;
    }

    /**
     * Finds and returns the Rectangle info for the given id.  If the requested info doesn't exist
     * in the specified language CSS, this function returns null.
     *
     * @param lang  Requested CSS language.
     * @param id    Keyword to find.
     * @return      Rectangle, or null if rectangle for id/lang not valid in CSS map.
     */
    public final Rectangle getBoxInfo( final String lang, final String id ) {
        Rectangle box = null;
        HashMap<String, CSS_ELEMENT> csConstraintsMap = getCssConstraints( lang );

        if (csConstraintsMap != null) {
            if (csConstraintsMap.containsKey( id )) {
                CSS_ELEMENT css = csConstraintsMap.get( id );

                // Only elements that set a box item qualify; a block holding only font items
                // yields null here.
                if ((css != null) && (css.bBoxSet)) {
                    // Returns the stored instance, so changes by the caller affect later lookups.
                    box = css.box;
                }
            }
        }

        return box;
    }

    /**
     * Reformats the ID by appending "_" and the index to the end of the ID, then calling
     * getBoxInfo() to retrieve the Rectangle.  If the requested box info for the passed ID + index
     * combination doesn't exist, getBoxInfo() is called again with just the passed ID.
     *
     * @param lang      Language ID
     * @param id        Keyword ID
     * @param index     Keyword modifier
     * @return          Rectangle representing the requested ID, or null if no
     *                  rectangle exists for id/lang combination.
     */
    public final Rectangle getBoxInfo( final String lang, final String id, final String index ) {
        // For example id "title" and index "2" tries "title_2" first, then "title".
        Rectangle box = getBoxInfo( lang, id + "_" + index );

        if (box == null) {
            box = getBoxInfo( lang, id );
        }

        return box;
    }

    /**
     * Finds and returns the requisite font info (if exists) for the ID and language.
     * 
     * @param lang  Language code.
     * @param id    Font ID
     * @return      The FontRecordInfo if a record exists for the id/lang pair,
     *              or null if CSS map is null or no record for id/lang exists.
     */
    public final FontRecordInfo getFontInfo( final String lang, final String id ) {
        FontRecordInfo font = null;
        HashMap<String, CSS_ELEMENT> csConstraintsMap = getCssConstraints( lang );

        if (csConstraintsMap != null) {
            if (csConstraintsMap.containsKey( id )) {
                CSS_ELEMENT css = csConstraintsMap.get( id );

                if ((css != null) && (css.bFontSet)) {
                    // Returns the stored instance, shared with later lookups.
                    font = css.font;
                }
            }
        }
        
        return font;
    }

    /**
     * If a curly brace wrapped element with font settings is specified for the passed lang/id
     * combination, its uppercase setting is returned as a boolean.
     * @param lang  (in) Language code
     * @param id    (in) Keyword to search
     * @return      true if the requisite keyword is set to uppercase\n
     *              false if the keyword's font settings don't request uppercase\n
     *              true if no such element exists
     */
    public final boolean isTextUppercase(final String lang, final String id) {
        // Defaults to true when the map, the element or its font settings are missing.
        boolean isUppercase = true;
        HashMap<String, CSS_ELEMENT> csConstraintsMap = getCssConstraints( lang );
        
        if (csConstraintsMap != null) {
            if (csConstraintsMap.containsKey( id )) {
                CSS_ELEMENT css = csConstraintsMap.get( id );
                
                if ((css != null) && (css.bFontSet)) {
                    isUppercase = css.bUppercase;
                }
            }
        }
        
        return isUppercase;
    }

    /**
     * If a curly brace wrapped element is specified for the passed lang/id combination, its
     * "uniform-scale" is returned as a boolean -- true is returned if "true" was specified,
     * and false otherwise.
     * @param lang  (in) Language code
     * @param id    (in) Keyword to search
     * @return      true if the requisite keyword has "uniform-scale: true"\n
     *              false if keyword has no "uniform-scale: true"\n
     *              true if no such element exists
     */
    public final boolean usesUniformScaling(final String lang, final String id) {
        // Defaults to true when the map or the element is missing. Unlike isTextUppercase(), an
        // element without font items still reports its own flag.
        boolean isUniform = true;
        HashMap<String, CSS_ELEMENT> csConstraintsMap = getCssConstraints( lang );
        
        if (csConstraintsMap != null) {
            if (csConstraintsMap.containsKey( id )) {
                CSS_ELEMENT css = csConstraintsMap.get( id );
                
                if (css != null) {
                    isUniform = css.bUniformScale;
                }
            }
        }
        
        return isUniform;
    }

    /**
     * If a curly brace wrapped element is specified for the passed lang/id combination, its
     * "rotated-scale" is returned as a boolean -- true is returned if "true" was specified,
     * and false otherwise.
     * @param lang  (in) Language code
     * @param id    (in) Keyword to search
     * @return      true if the requisite keyword has "rotated-scale: true"\n
     *              false if keyword has no "rotated-scale: true"\n
     *              true if no such element exists
     */
    public final boolean usesRotatedScaling(final String lang, final String id) {
        // Defaults to true when the map or the element is missing.
        boolean isRotated = true;
        HashMap<String, CSS_ELEMENT> csConstraintsMap = getCssConstraints( lang );
        
        if (csConstraintsMap != null) {
            if (csConstraintsMap.containsKey( id )) {
                CSS_ELEMENT css = csConstraintsMap.get( id );
                
                if (css != null) {
                    isRotated = css.bRotatedScale;
                }
            }
        }
        
        return isRotated;
    }
}
