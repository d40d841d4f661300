package com.galtebex.asxi.airshowlib.util.sax;

/**
 * The separators section of custom.xml: "None", "Comma", "Period" or "Space" (grouping) and
 * "Comma" or "Period" (decimal). Empty when not given, which leaves the language's own.
 */
public class CustomNumberSeparators {
    String decimalSeparator = "";
    String groupingSeparator = "";

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = (decimalSeparator == null) ? "" : decimalSeparator;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = (groupingSeparator == null) ? "" : groupingSeparator;
    }
}
