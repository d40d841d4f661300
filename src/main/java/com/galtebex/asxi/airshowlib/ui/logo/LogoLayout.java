/*
 * Shows one full-screen logo bitmap on a black background and acts as an image scene for the state
 * engine. setImageName looks up a resource name through NativeInterface, decodes it, gives it to a
 * top-left-cropping image view and sets a scale matrix on that view. Any failure logs an error and
 * reports the scene as done, so the state engine can move on. init passes its object name to
 * setImageName. The layout owns bmImage, and setImageName, setBitmap and unload recycle the bitmap
 * it held before.
 */
package com.galtebex.asxi.airshowlib.ui.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;
import com.galtebex.asxi.airshowlib.util.TopLeftCropImageView;

public class LogoLayout extends RelativeLayout implements PerspectiveItem {
  /**
   * Name of the loaded resource. It is compared case-insensitively so the same logo is not decoded
   * twice, and unload clears it.
   */
  private String sImageName = null;
  /**
   * Bitmap shown in _logo. It is recycled when replaced or unloaded, so a caller must not use a
   * bitmap again after passing it in.
   */
  private Bitmap bmImage = null;
  private TopLeftCropImageView _logo;

  public LogoLayout(Context context) {
    super(context);
    commonCtor();
  }

  public LogoLayout(Context context, String logoFileName) {
    super(context);
    commonCtor();

    setImageName(logoFileName);
  }

  /**
   * Returns true only when a new image was found, decoded and shown. It returns false when the
   * name is null, matches the current name ignoring case, the resource lookup returns null, or
   * decoding yields null.
   */
  public boolean setImageName(String imageName) {
    boolean status = true;

    if (imageName != null && (sImageName == null || !imageName.equalsIgnoreCase(sImageName))) {
      String imageFName = NativeInterface.getResource(imageName, false);
      if (imageFName != null) {
        // The view is cleared before the old bitmap is recycled, so the view never holds a
        // recycled bitmap.
        if ((bmImage != null) && !bmImage.isRecycled()) {
          Log.d("Airshow", "LogoLayout.setImageName(" + imageName + ") calling bmImage.recycle on " + sImageName + "!!!!!!!");
          _logo.setImageBitmap(null);
          bmImage.recycle();
        }
        // The name is stored before decoding, so after a failed decode, a retry with the same name
        // still fails until unload clears it.
        sImageName = imageName;
        bmImage = Utilities.getBitmapFile(getContext(), imageFName, false, 1);
        if (bmImage != null) {
          _logo.setImageBitmap(bmImage);
          // With a width scale in effect, the image is scaled by it on both axes and centred
          // vertically. Example: scale 1.5, screen height 1080 and bitmap height 600 give a scaled
          // height of 900, an offset of 180 and a shift down of 90. An image taller than the
          // screen gives a negative offset and moves up.
          if (MainInitializer.getWidthScale() != 1f) {
            Matrix imageMatrix = _logo.getImageMatrix();
            imageMatrix.setScale(MainInitializer.getWidthScale(), MainInitializer.getWidthScale());
            int offset = MainInitializer.getDisplayMetrics().heightPixels - Math.round(bmImage.getHeight() * MainInitializer.getWidthScale());
            if (offset != 0) {
              imageMatrix.postTranslate(0, Math.round(offset / 2f));
            }
            _logo.setImageMatrix(imageMatrix);
            _logo.setScaleType(ImageView.ScaleType.MATRIX);
          } else {

            // change scale as necessary
            Matrix imageMatrix = _logo.getImageMatrix();
            // Without a width scale, the larger of the two ratios of padded bitmap size to
            // drawable intrinsic size is used on both axes. Example: a width ratio of 760/800 =
            // 0.95 and a height ratio of 600/600 = 1.0 give a scale of 1.0.
            int adjWidth = bmImage.getWidth() - _logo.getPaddingLeft() - _logo.getPaddingRight();
            int adjHeight = bmImage.getHeight() - _logo.getPaddingTop() - _logo.getPaddingBottom();

            float scaleHorizontal = (float) adjWidth / _logo.getDrawable().getIntrinsicWidth();
            float scaleVertical = (float) adjHeight / _logo.getDrawable().getIntrinsicHeight();

            float scale = scaleVertical > scaleHorizontal ? scaleVertical : scaleHorizontal;
            imageMatrix.setScale(scale, scale);
            _logo.setImageMatrix(imageMatrix);
            _logo.setScaleType(ImageView.ScaleType.MATRIX);
          }
        } else {
          status = false;
        }
      } else {
        status = false;
      }
    } else {
      status = false;
    }

    if (!status) {
      Log.e("Airshow", "LogoLayout.setImageName ERROR skip item");

      // the image can't be shown, so let the state engine move on
      StateEngine.setAPDone(getSceneType());
    }
    return status;
  }

  /**
   * The previous bitmap is recycled and the caller's bitmap is shown. sImageName is left
   * unchanged, so a later setImageName with the old name is still skipped.
   */
  public void setBitmap(Bitmap bmImage) {
    if ((this.bmImage != null) && !this.bmImage.isRecycled()) {
      Log.d("Airshow", "LogoLayout.setBitmap(" + sImageName + ") calling bmImage.recycle!!!!!!!");
      this.bmImage.recycle();
    }
    this.bmImage = bmImage;
    _logo.setImageBitmap(this.bmImage);
  }

  /**
   * This must run before setImageName or setBitmap, because createViews builds the _logo they draw
   * into.
   */
  private void commonCtor() {
    setBackgroundColor(Color.BLACK);
    setPadding(0, 0, 0, 0);
    setGravity(Gravity.CENTER);

    createViews(getContext());
  }

  private void createViews(Context context) {
    _logo = new TopLeftCropImageView(context);

    // The image view fills the layout and is anchored top-left.
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    addView(_logo, layoutParams);
  }

  @Override
  public void start() {
  }

  @Override
  public void refresh() { /* method not needed in Logo layout */ }

  @Override
  public void init(String objectName, boolean SkipArtificalHorizonAnimation) {
    Log.d("Airshow", "LogoLayout.init(" + objectName + ")");
    Log.v("Airshow", "LogoLayout.init TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));

    // In standalone mode a failure is reported to the state engine here as well as inside
    // setImageName.
    if (setImageName(objectName) == false && MainInitializer.IsStandalone()) {
      StateEngine.setAPDone(getSceneType());
    }
    Log.v("Airshow", "LogoLayout.init BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
  }


  @Override
  public StateChangeListener.Scenes getSceneType() {
    return StateChangeListener.Scenes.Image;
  }

  @Override
  public void onPause(boolean gestureOccurred) {
  }

  @Override
  public void unload() {
    Log.v("Airshow", "LogoLayout.unload TOP free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
    Log.d("Airshow", "Unloading LogoLayout");

    if ((bmImage != null) && !bmImage.isRecycled()) {
      Log.v("Airshow", "LogoLayout.unload(" + sImageName + ") calling bmImage.recycle!!!!!!!");
      _logo.setImageBitmap(null);
      bmImage.recycle();
    }
    // Clearing the name lets the same logo load again on the next setImageName.
    if (sImageName != null) {
      sImageName = null;
    }
    // Only requests a collection. The free-memory logs before and after show what unload released.
    System.gc();
    Log.v("Airshow", "LogoLayout.unload BOT free memory = " + StringUtilities.formatLongWithCommas(Utilities.getAvailableMemory()));
  }
}
