/*
 * Stand-in for a device's View.setAnimation on a thread without a looper. On a device a view built on a
 * worker thread (the POI selector is) takes its animation there and runs it once attached; Robolectric's
 * view animation runner needs the calling thread's Choreographer and throws without a looper. Here such a
 * call is handed to the main looper, where the view is attached and animated; on a looper thread nothing
 * changes.
 */
package com.galtebex.host;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewGroup.class)
public class ShadowViewGroupHost extends ShadowViewGroup {

  @Override
  @Implementation
  protected void setAnimation(Animation animation) {
    if (Looper.myLooper() != null) {
      super.setAnimation(animation);
    } else {
      new Handler(Looper.getMainLooper()).post(() -> super.setAnimation(animation));
    }
  }
}
