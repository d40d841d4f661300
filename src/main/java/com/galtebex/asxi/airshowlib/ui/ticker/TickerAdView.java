package com.galtebex.asxi.airshowlib.ui.ticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.util.Log;

import java.io.File;

/**
 * An ad page of the ticker: one image filling the strip. TickerView keeps two of them and swaps
 * them like the info pages. The image comes from the engine's next ad ({filename, resolution}) or
 * from a scripted ticker scene ({data}).
 */
public class TickerAdView extends TickerItemGroupBase {
    private static final String TAG = "TickerAdView";

    /**
     * The ad folder of asxi-ad-config.xml, shared by both ad views; set by init().
     */
    private static String s_adFolder = "";
    private ImageView adImg;

    public TickerAdView(Context context) {
        super(context);

        setPadding(0,0,0,0);
        adImg = new ImageView(context);
        adImg.setScaleType(ScaleType.FIT_XY);
        addView(adImg, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void init()
    {
        String folder = MainApp.getInitCfg().getExternalAdLocation();
        s_adFolder = (folder == null) ? "" : folder;
        Log.i(TAG, "Ad folder: %s", s_adFolder);
    }

    @Override
    public boolean isAd()
    {
        return true;
    }

    /**
     * Returns false when there is no image to show, so the ticker moves on.
     */
    @Override
    public boolean setData(String[] data)
    {
        if (data == null || data.length == 0 || data[0] == null || data[0].isEmpty()) {
            return false;
        }
        String name = data[0];
        String path = null;
        // The resolution, when given, names the sub folder of the ad.
        if (data.length > 1 && data[1] != null && !data[1].isEmpty()) {
            path = findImage(data[1] + "/" + name);
        }
        if (path == null) {
            path = findImage(name);
        }
        Bitmap bmp = (path == null) ? null : BitmapFactory.decodeFile(path);
        if (bmp == null) {
            Log.e(TAG, "No ad image for %s", name);
            return false;
        }
        adImg.setImageBitmap(bmp);
        return true;
    }

    private String findImage(String name)
    {
        if (new File(name).isFile()) {
            return name;
        }
        if (!s_adFolder.isEmpty() && new File(s_adFolder, name).isFile()) {
            return new File(s_adFolder, name).getPath();
        }
        return NativeInterface.getResource(name, true);
    }

    @Override
    public int getItemCount()
    {
        return 1;
    }

    @Override
    public void setRightToLeft(boolean isRightToLeft)
    {
        // an image reads the same in both directions
    }

    @Override
    public void updateLanguage()
    {
        // an image carries no text of the language
    }
}
