/*
 * Base type for share buttons: an ImageView that handles tab navigation and is set up from a
 * bounding box through Init.
 */
package com.galtebex.asxi.airshowlib.abstracts;

import android.content.Context;
import android.widget.ImageView;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;

public abstract class AbstractShareButton extends ImageView implements TabNavHandler {

    public AbstractShareButton(Context context) {
        super(context);
    }

    public abstract void Init(Rectangle boundingBox);
}
