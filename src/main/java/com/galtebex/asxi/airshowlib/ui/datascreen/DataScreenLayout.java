/*
 * Shows up to three stacked text rows over an optional full-screen background image on a black
 * page. The constructor builds the optional background and a padded container holding three
 * DataScreenItem rows, each placed below the previous one by view id. start, and refresh through
 * start, fetch the default info item strings from NativeInterface and pass them to setData, which
 * shows one row per string and hides the rest. init, onPause and unload do nothing.
 */
package com.galtebex.asxi.airshowlib.ui.datascreen;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

public class DataScreenLayout extends RelativeLayout implements PerspectiveItem{

    /**
     * Fixes the number of row views; any strings beyond the third are never shown.
     */
    private final static int NUM_ITEMS = 3;

    private ImageView            backgroundImg;
    private DataScreenItem[]     itemViews;
    private RelativeLayout       itemContainer;
    /**
     * Bottom padding given to a row only when another string follows it; set to 50 in the
     * constructor.
     */
    private int                  itemPaddingBottom;

    public DataScreenLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setPadding(0,0,0,0);
        setGravity(Gravity.CENTER);

        itemPaddingBottom = 50;

        createViews(context, MainApp.getResolutionString());
    }

    private void createViews(Context context, String resString) {

        // A null result means no image exists for this resolution, so no background view is added
        // and the black background color shows instead.
        String backgroundImage = NativeInterface.getResource("/asxic/"+resString+"/images/datascreen_background.png", true);
        if(backgroundImage != null){
            backgroundImg = new ImageView(context);
            backgroundImg.setImageURI(Uri.parse(backgroundImage));
            backgroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams backLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            backLp.addRule(ALIGN_PARENT_TOP);
            backLp.addRule(ALIGN_PARENT_LEFT);
            addView(backgroundImg, backLp);
        }



        LayoutParams containerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLP.addRule(ALIGN_PARENT_LEFT);

        itemContainer = new RelativeLayout(context);
        itemContainer.setPadding(120,120,120,120);
        itemContainer.setGravity(Gravity.CENTER);
        addView(itemContainer, containerLP);
        // The background was added first, so this keeps the rows drawn above it.
        itemContainer.bringToFront();

        itemViews = new DataScreenItem[NUM_ITEMS];

        for (int i = 0; i < NUM_ITEMS; i++) {
            itemViews[i] = new DataScreenItem(context);
            // Ids 300, 301 and 302 give each row a target for the next row's BELOW rule, which can
            // only reference a view with an id.
            itemViews[i].setId(300+i);

            //add the record to the layout
            LayoutParams itemContainerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemContainerLP.addRule(ALIGN_PARENT_LEFT);
            if(i > 0){
                itemContainerLP.addRule(BELOW, itemViews[i - 1].getId());
            }
            itemContainer.addView(itemViews[i], itemContainerLP);

        }
    }

    /**
     * Example: with two strings, row 0 is shown with 50 bottom padding because 1 < 2, row 1 is
     * shown with no padding as the last string, and row 2 is set GONE. A null array hides all
     * three rows.
     */
    private void setData(String[] items) {

        for (int i = 0; i < NUM_ITEMS; i++) {
            if (items != null && i < items.length) {
                itemViews[i].setVisibility(VISIBLE);
                itemViews[i].setDelimitedText(items[i]);

                //Add padding to all rows if theres a next one
                if(i+1 < items.length){
                    itemViews[i].setPadding(0, 0, 0, itemPaddingBottom);
                } else {
                    itemViews[i].setPadding(0, 0, 0, 0);
                }
            } else {
                itemViews[i].setVisibility(GONE);
            }
        }
    }

    @Override
    public void init(String var, boolean bUseDefaultUnits) {
        //Not needed, theres no initialization to happen
    }

    /**
     * Re-fetches and re-renders exactly as start does, so the rows always reflect the latest
     * native data.
     */
    @Override
    public void refresh() {
        start();
    }

    @Override
    public void start() {
        String[] items = NativeInterface.getInfoItemsDef(null);
        setData(items);
    }

    @Override
    public void onPause(boolean show) {

    }

    @Override
    public void unload() {

    }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.InfoPage;
    }
}
