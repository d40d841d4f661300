/*
 * Stand-in for the surface a device's compositor gives every TextureView (under Robolectric none ever
 * becomes available). Once the view is attached and laid out, it gets a SurfaceTexture and its
 * listener onSurfaceTextureAvailable on the main looper; the real TextureView then reports size
 * changes and, on detach, onSurfaceTextureDestroyed. Drawing on the surface is left to the app's
 * EGL14 calls, which Robolectric's ShadowEGL14 fakes.
 */
package com.galtebex.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowTextureViewHost extends ShadowTextureView {

  @RealObject private TextureView view;
  private boolean watching;

  @Implementation
  protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
    reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
    if (!watching) {
      watching = true;
      view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> offerSurface());
    }
  }

  private void offerSurface() {
    final int width = view.getWidth();
    final int height = view.getHeight();
    if (view.getSurfaceTexture() != null || !view.isAttachedToWindow() || width == 0 || height == 0) {
      return;
    }
    final SurfaceTexture surface = new SurfaceTexture(0);
    reflector(TextureViewReflector.class, view).setSurface(surface);
    new Handler(Looper.getMainLooper()).post(() -> {
      TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
      if (listener != null && view.getSurfaceTexture() == surface) {
        listener.onSurfaceTextureAvailable(surface, width, height);
      }
    });
  }

  @ForType(TextureView.class)
  interface TextureViewReflector {
    @Direct
    void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);

    @Accessor("mSurface")
    void setSurface(SurfaceTexture surface);
  }
}
