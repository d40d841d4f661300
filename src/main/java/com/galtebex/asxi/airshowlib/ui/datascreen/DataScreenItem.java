package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.ValueUnitItemView;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;

/**
 * One row of the data screen: a label before the value and unit that ValueUnitItemView shows.
 * The data screen has no CSS, so the row uses one fixed font: white, 40 px.
 */
public class DataScreenItem extends ValueUnitItemView
{
    private TextView _label;

    public DataScreenItem(Context context)
    {
        super(context, "", rowFont(), "", rowFont(), LanguageUtilities.isRightToLeft());
        _label = Utilities.createTextView(context, "", rowFont());
        // The label leads in reading order, so it goes last for right-to-left.
        if (getRightToLeft())
        {
            _label.setPadding(16, 0, 0, 0);
            addView(_label);
        }
        else
        {
            _label.setPadding(0, 0, 16, 0);
            addView(_label, 0);
        }
    }

    private static FontRecordInfo rowFont()
    {
        FontRecordInfo font = new FontRecordInfo();
        font.setFontColor(0xFFFFFFFF);
        font.setFontSize(40);
        return font;
    }

    /**
     * The text is an info item, "label;value;unit"; missing parts show empty.
     */
    public void setDelimitedText(String text)
    {
        String[] parts = text.split(";");
        Utilities.setText(_label, parts[0]);
        setText(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
