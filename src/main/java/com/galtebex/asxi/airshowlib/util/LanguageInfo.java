/*
 * Holds one language's id, letter codes, text direction, unit codes and separator modes as plain
 * values given to the constructor. The id and both letter codes can be changed later through
 * setters; every other field is read-only once built.
 */
package com.galtebex.asxi.airshowlib.util;

/**
 * One language as the native engine describes it (setConfig, createLanguageInfo, getLanguageInfo,
 * getLanguageInfoById). Units and clock units are NativeInterface.Units / ClockUnits codes (2 =
 * alternating); the separator modes are LanguageUtilities' GroupingSeparatorMode /
 * DecimalSeparatorMode codes.
 */
public class LanguageInfo
{
    private int _langId;
    private String _twoLetters;
    private String _threeLetters;
    /**
     * True for languages read left to right, false for right-to-left ones.
     */
    private boolean _left2right;
    private int _units;
    private int _clockUnits;
    /**
     * A unit and clock unit pair kept apart from _units and _clockUnits, so the two pairs can hold
     * different codes.
     */
    private int _interactiveUnits;
    private int _interactiveClockUnits;
    private int _groupingSeparatorMode;
    private int _decimalSeparatorMode;

    /**
     * The ten arguments are stored without checks, so passing them in the wrong order silently
     * swaps fields of the same type, such as units and clock units.
     */
    public LanguageInfo(int langId, String twoLetters, String threeLetters, boolean left2right, int units, int clockUnits,
                        int interactiveUnits, int interactiveClockUnits, int groupingSeparatorMode, int decimalSeparatorMode)
    {
        _langId = langId;
        _twoLetters = twoLetters;
        _threeLetters = threeLetters;
        _left2right = left2right;
        _units = units;
        _clockUnits = clockUnits;
        _interactiveUnits = interactiveUnits;
        _interactiveClockUnits = interactiveClockUnits;
        _groupingSeparatorMode = groupingSeparatorMode;
        _decimalSeparatorMode = decimalSeparatorMode;
    }

    public int getLangId() { return _langId; }
    /**
     * Changes the id alone; the letter codes are not updated with it.
     */
    public void setLangId(int langId) { _langId = langId; }

    public String getTwoLetters() { return _twoLetters; }
    public void setTwoLetters(String twoLetters) { _twoLetters = twoLetters; }

    public String getThreeLetters() { return _threeLetters; }
    public void setThreeLetters(String threeLetters) { _threeLetters = threeLetters; }

    public boolean isLeft2right() { return _left2right; }

    public int getUnits() { return _units; }
    public int getClockUnits() { return _clockUnits; }
    public int getInteractiveUnits() { return _interactiveUnits; }
    public int getInteractiveClockUnits() { return _interactiveClockUnits; }

    public int getGroupingSeparatorMode() { return _groupingSeparatorMode; }
    public int getDecimalSeparatorMode() { return _decimalSeparatorMode; }
}
