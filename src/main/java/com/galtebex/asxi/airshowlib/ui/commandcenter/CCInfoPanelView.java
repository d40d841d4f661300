/*
 * Draws a transparent panel of city, distance and time text over a time-of-day sky image, built
 * from CSS fonts and boxes. The constructor runs createViews, which creates the text views, gives
 * them ids from 501 upward, adds two stacked sky image views, adds the text through addTextViews
 * and clears all text. The distance views exist only outside portrait mode. setTimePhase picks the
 * sky image for a phase and crossfades to it from the old image, which tempImageView holds.
 * setRightToLeft rebuilds the children so that each value, unit and text chain reads in the other
 * order.
 */
package com.galtebex.asxi.airshowlib.ui.commandcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.ImageCache;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class CCInfoPanelView extends RelativeLayout
{
    private static final String COMMAND_CENTER_SUNRISE_IMAGE_NAME = "info_panel_sunrise.png";
    private static final String COMMAND_CENTER_DAY_IMAGE_NAME = "info_panel_day.png";
    private static final String COMMAND_CENTER_SUNSET_IMAGE_NAME = "info_panel_sunset.png";
    private static final String COMMAND_CENTER_NIGHT_IMAGE_NAME = "info_panel_night.png";
    private static final String PORTRAIT_MODE_SUNRISE_IMAGE_NAME = "command-center-sunrise.png";
    private static final String PORTRAIT_MODE_DAY_IMAGE_NAME = "command-center-sun.png";
    private static final String PORTRAIT_MODE_SUNSET_IMAGE_NAME = "command-center-sunset.png";
    private static final String PORTRAIT_MODE_NIGHT_IMAGE_NAME = "command-center-moon.png";
    /**
     * Fixed at construction; when true, the three distance views are never created and every
     * method skips them.
     */
    private final boolean _portraitView;
    public TextView cityLabel;
    public TextView cityName;
    public TextView distanceLabel;
    public TextView distanceUnit;
    public TextView distanceValue;
    public ImageView skyImageView;
    public TextView timeText;
    public TextView timeUnit;
    public TextView timeValue;
    /**
     * Last phase passed to setTimePhase; -1 means none has been set yet, and it is also the value
     * that hides the sky.
     */
    private int timePhase;
    /**
     * Starts true and decides whether setTimePhase fades to the new sky image or swaps it in at
     * once.
     */
    private boolean animationsEnabled;
    private boolean isRightToLeft;
    /**
     * Added after skyImageView, so it draws on top; it holds the previous sky image while that
     * image fades out.
     */
    private ImageView tempImageView;
    private String langStr;
    /**
     * CSS boxes whose left and top place the start of the distance chain and the time chain;
     * distanceBox stays null in portrait mode.
     */
    private Rectangle distanceBox;
    private Rectangle timeBox;
    
    /**
     * Without a parser no child views are created. portraitView selects portrait mode.
     */
    public CCInfoPanelView(final Context context, final CssParser parser, final boolean portraitView) {
        super(context);
        // Starting at -1 means the first call to setTimePhase with any other value loads an image.
        this.timePhase = -1;
        this.animationsEnabled = true;
        this._portraitView = portraitView;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0, 0, 0, 0);
        // clear, setTimePhase and setRightToLeft use the child views, so they need a panel built
        // with a parser.
        if (parser != null) {
            this.createViews(context, parser);
        }
    }

    private void createViews(final Context context, final CssParser parser) {
        this.langStr = LanguageUtilities.getLanguageTwoLett();
        final FontRecordInfo lblFont = parser.getFontInfo(this.langStr, "CityInfoCityLabel");
        final Rectangle rect = parser.getBoxInfo(this.langStr, "CityInfoCityLabel");
        this.cityLabel = Utilities.createTextView(context, "", lblFont, rect);
        final FontRecordInfo humanFriendlyNameFont = parser.getFontInfo(this.langStr, "CityInfoCityName");
        final Rectangle humanFriendlyNameBox = parser.getBoxInfo(this.langStr, "CityInfoCityName");
        this.cityName = Utilities.createTextView(context, "", humanFriendlyNameFont, humanFriendlyNameBox);
        // Time unit and text reuse the last box read: the city name box, or the distance label box
        Rectangle timeText1Box = humanFriendlyNameBox;
        if (!this._portraitView) {
            final FontRecordInfo font = parser.getFontInfo(this.langStr, "CityInfoDistanceLabel");
            final Rectangle distanceLabelBox = parser.getBoxInfo(this.langStr, "CityInfoDistanceLabel");
            this.distanceLabel = Utilities.createTextView(context, "", font, distanceLabelBox);
            final FontRecordInfo distanceValueFont = parser.getFontInfo(this.langStr, "CityInfoDistanceValue");
            this.distanceBox = parser.getBoxInfo(this.langStr, "CityInfoDistanceValue");
            this.distanceValue = Utilities.createTextView(context, "", distanceValueFont, this.distanceBox);
            final FontRecordInfo distanceUnitFont = parser.getFontInfo(this.langStr, "CityInfoDistanceUnit");
            this.distanceUnit = Utilities.createTextView(context, "", distanceUnitFont, distanceLabelBox);
            timeText1Box = distanceLabelBox;
        }
        final FontRecordInfo tval_font = parser.getFontInfo(this.langStr, "CityInfoTimeValue");
        this.timeBox = parser.getBoxInfo(this.langStr, "CityInfoTimeValue");
        this.timeValue = Utilities.createTextView(context, "", tval_font, this.timeBox);
        final FontRecordInfo tunit_font = parser.getFontInfo(this.langStr, "CityInfoTimeUnit");
        this.timeUnit = Utilities.createTextView(context, "", tunit_font, timeText1Box);
        final FontRecordInfo ttext1_font = parser.getFontInfo(this.langStr, "CityInfoTimeText");
        this.timeText = Utilities.createTextView(context, "", ttext1_font, timeText1Box);
        // Sequential ids let the RIGHT_OF and ALIGN_BASELINE rules in addTextViews refer to these
        // views. In landscape, cityLabel gets 501 and timeText 508; portrait skips the distance
        // views, so timeValue gets 503, timeUnit 504 and timeText 505.
        int viewIndex = 501;
        this.cityLabel.setId(viewIndex++);
        this.cityName.setId(viewIndex++);
        if (!this._portraitView) {
            this.distanceLabel.setId(viewIndex++);
            this.distanceValue.setId(viewIndex++);
            this.distanceUnit.setId(viewIndex++);
        }
        this.timeValue.setId(viewIndex++);
        this.timeUnit.setId(viewIndex++);
        this.timeText.setId(viewIndex++);
        this.isRightToLeft = LanguageUtilities.isRightToLeft();
        // Both image views start with the night-named image in the same box; setTimePhase later
        // decides what is shown.
        final Rectangle timeOfDayBox = parser.getBoxInfo(this.langStr, "CityInfoTimeOfDayImage");
        Bitmap timeOfDayBitmap;
        if (this._portraitView) {
            timeOfDayBitmap = ImageCache.getBitmap(NativeInterface.getResource(PortraitScreenLayout.getPortraitScreenResourcePath() + "command-center-moon.png", true));
        }
        else {
            timeOfDayBitmap = ImageCache.getBitmap(NativeInterface.getResource(CommandCenterLayout.getCommandCenterResourcePath() + "info_panel_night.png", true));
        }
        (this.skyImageView = Utilities.createImageView(context, timeOfDayBitmap, timeOfDayBox)).setScaleType(ImageView.ScaleType.FIT_END);
        // The images are added before the text, so the text draws over them.
        this.addView(this.skyImageView);
        // INVISIBLE keeps its space. The temp view stays GONE until a crossfade needs it.
        this.skyImageView.setVisibility(View.INVISIBLE);
        (this.tempImageView = Utilities.createImageView(context, timeOfDayBitmap, timeOfDayBox)).setScaleType(ImageView.ScaleType.FIT_END);
        this.addView(this.tempImageView);
        this.tempImageView.setVisibility(View.GONE);
        this.addTextViews();
        this.clear();
    }

    /**
     * The city label, the city name and the distance label are added with whatever layout params
     * they already carry. The distance and time views are placed as chains: the first view is
     * pinned to the parent's top-left with margins taken from its CSS box. Each following view
     * sits RIGHT_OF the previous one on its baseline, so mixed font sizes share one text line.
     */
    private void addTextViews() {
        this.addView(this.cityLabel);
        this.addView(this.cityName);
        if (!this._portraitView) {
            this.addView(this.distanceLabel);
        }
        // Right-to-left reverses each chain: distance reads unit then value, and time reads text,
        // unit, value. Left-to-right reads value, unit, text.
        if (this.isRightToLeft) {
            if (!this._portraitView) {
                // WRAP_CONTENT sizes each label to its text.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(ALIGN_PARENT_LEFT);
                p.addRule(ALIGN_PARENT_TOP);
                p.setMargins(this.distanceBox.GetLeft(), this.distanceBox.GetTop(), 0, 0);
                this.distanceUnit.setPadding(0, 0, 4, 0);
                this.addView(this.distanceUnit, p);
                p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RIGHT_OF, this.distanceUnit.getId());
                p.addRule(ALIGN_BASELINE, this.distanceUnit.getId());
                this.addView(this.distanceValue, p);
            }
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(ALIGN_PARENT_LEFT);
            p.addRule(ALIGN_PARENT_TOP);
            p.setMargins(this.timeBox.GetLeft(), this.timeBox.GetTop(), 0, 0);
            // Right padding on each view sets the gap to the next view: 6 px between text and unit
            // and 2 px between unit and value, the same gaps as left-to-right in reverse order.
            this.timeText.setPadding(0, 0, 6, 0);
            this.addView(this.timeText, p);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RIGHT_OF, this.timeText.getId());
            p.addRule(ALIGN_BASELINE, this.timeText.getId());
            this.timeUnit.setPadding(0, 0, 2, 0);
            this.addView(this.timeUnit, p);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RIGHT_OF, this.timeUnit.getId());
            p.addRule(ALIGN_BASELINE, this.timeUnit.getId());
            this.addView(this.timeValue, p);
        }
        else {
            if (!this._portraitView) {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(ALIGN_PARENT_LEFT);
                p.addRule(ALIGN_PARENT_TOP);
                p.setMargins(this.distanceBox.GetLeft(), this.distanceBox.GetTop(), 0, 0);
                this.distanceValue.setPadding(0, 0, 4, 0);
                this.addView(this.distanceValue, p);
                p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RIGHT_OF, this.distanceValue.getId());
                p.addRule(ALIGN_BASELINE, this.distanceValue.getId());
                this.addView(this.distanceUnit, p);
            }
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(ALIGN_PARENT_LEFT);
            p.addRule(ALIGN_PARENT_TOP);
            p.setMargins(this.timeBox.GetLeft(), this.timeBox.GetTop(), 0, 0);
            // Example: with a timeBox left of 40, timeValue starts 40 px from the panel's left
            // edge, followed by a 2 px gap before the unit and a 6 px gap before the text.
            this.timeValue.setPadding(0, 0, 2, 0);
            this.addView(this.timeValue, p);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RIGHT_OF, this.timeValue.getId());
            p.addRule(ALIGN_BASELINE, this.timeValue.getId());
            this.timeUnit.setPadding(0, 0, 6, 0);
            this.addView(this.timeUnit, p);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RIGHT_OF, this.timeUnit.getId());
            p.addRule(ALIGN_BASELINE, this.timeUnit.getId());
            this.addView(this.timeText, p);
        }
    }

    /**
     * Empties every text view that exists in the current mode; the sky image is left as it is.
     */
    public void clear() {
        this.cityLabel.setText("");
        this.cityName.setText("");
        if (!this._portraitView) {
            this.distanceLabel.setText("");
            this.distanceValue.setText("");
            this.distanceUnit.setText("");
        }
        this.timeValue.setText("");
        this.timeUnit.setText("");
        this.timeText.setText("");
    }

    /**
     * Returns -1 until a phase has been set; otherwise returns the last value given to
     * setTimePhase.
     */
    public int getTimePhase() {
        return this.timePhase;
    }

    /**
     * Does nothing when the direction is unchanged. Otherwise all children are detached, the sky
     * images re-added, then the text views in the other ordering.
     */
    public void setRightToLeft(final boolean rightToLeft) {
        if (this.isRightToLeft == rightToLeft) {
            return;
        }
        this.isRightToLeft = rightToLeft;
        // Re-adding the images first keeps them under the text. addView with new params replaces
        // each text view's old rules, and the ids are unchanged, so the RIGHT_OF targets still
        // resolve.
        this.removeAllViews();
        this.addView(this.skyImageView);
        this.addView(this.tempImageView);
        this.addTextViews();
    }

    /**
     * Maps a phase to an image: 1 gives night (moon), 2 sunrise, 3 sunset, and any other value
     * except -1 gives the day (sun) image. For example, setTimePhase(0) or setTimePhase(5) shows
     * the day image. The stored phase is updated before loading, so if a phase's image fails to
     * load it is not retried until a different phase is set.
     */
    public void setTimePhase(final int timePhase) {
        if (timePhase == this.timePhase) {
            return;
        }
        this.timePhase = timePhase;
        // Takes the current image before it is replaced, so tempImageView can fade it out.
        this.tempImageView.setImageDrawable(this.skyImageView.getDrawable());
        try {
            String nameStr;
            if (this._portraitView) {
                nameStr = "command-center-sun.png";
            }
            else {
                nameStr = "info_panel_day.png";
            }
            if (timePhase == -1) {
                // -1 hides the sky at once, without a crossfade.
                this.skyImageView.setVisibility(View.INVISIBLE);
                return;
            }
            if (timePhase != CCInfoPanelView.TPHASE_NIGHT) {
                if (timePhase != TPHASE_DAWN) {
                    if (timePhase == TPHASE_DUSK) {
                        if (this._portraitView) {
                            nameStr = "command-center-sunset.png";
                        }
                        else {
                            nameStr = "info_panel_sunset.png";
                        }
                    }
                }
                else if (this._portraitView) {
                    nameStr = "command-center-sunrise.png";
                }
                else {
                    nameStr = "info_panel_sunrise.png";
                }
            }
            else if (this._portraitView) {
                nameStr = "command-center-moon.png";
            }
            else {
                nameStr = "info_panel_night.png";
            }
            // The file name is resolved under the portrait or command-center resource path, then
            // through NativeInterface.getResource, before loading.
            final String s = this._portraitView ? (PortraitScreenLayout.getPortraitScreenResourcePath() + nameStr) : (CommandCenterLayout.getCommandCenterResourcePath() + nameStr);
            final String imagePathName = NativeInterface.getResource(s, true);
            final Bitmap newBitmap = Utilities.getBitmapFile(this.getContext(), imagePathName);
            this.skyImageView.setImageBitmap(newBitmap);
            this.skyImageView.setVisibility(View.VISIBLE);
            // When animations are off, the new image simply replaces the old one at the sky view's
            // current alpha.
            if (this.animationsEnabled) {
                this.skyImageView.setAlpha(0.0f);
                // View.animate() returns the view's single reusable animator, so setListener(null)
                // removes any listener left from an earlier call.
                this.skyImageView.animate().alpha(1.0f).setDuration(3000L).setListener(null);
                this.tempImageView.setVisibility(View.VISIBLE);
                this.tempImageView.setAlpha(1.0f);
                // Both fades last 3000 ms and start together, so the old image fades out while the
                // new one fades in. At the end, the temp view goes GONE so it no longer takes
                // layout space.
                this.tempImageView.animate().alpha(0.0f).setDuration(3000L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(final Animator ani) {
                        CCInfoPanelView.this.tempImageView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (Exception e) {
            // A failure before the new bitmap is set leaves the sky view showing its old image.
            Log.e("Airshow", "updateTimeOfDay Exception: %s", e.toString());
        }
    }
    
    /**
     * Phase codes that setTimePhase checks; -1 matches the starting value of timePhase.
     */
    private static final int TPHASE_UNKNOWN = -1;
    private static final int TPHASE_NIGHT = 1;
    private static final int TPHASE_DAWN = 2;
    private static final int TPHASE_DUSK = 3;
}
