/*
 * Stand-in for the GL thread a device gives every GLSurfaceView (Robolectric's dies at once: it has no
 * EGL). Replaces it on the main looper: once the view is attached and laid out, the renderer gets
 * onSurfaceCreated, then onSurfaceChanged on every size change, then onDrawFrame every 16 ms
 * (RENDERMODE_CONTINUOUSLY) or once per requestRender (RENDERMODE_WHEN_DIRTY), none while paused;
 * queueEvent runs on the main looper. GL objects are passed as null.
 */
package com.galtebex.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewHost extends ShadowGLSurfaceView {

  private static final long FRAME_MS = 16;

  @RealObject private GLSurfaceView view;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable frame = this::drawFrame;
  private GLSurfaceView.Renderer renderer;
  private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
  private boolean created, paused, framePosted;
  private int width, height;

  @Implementation
  protected void setRenderer(GLSurfaceView.Renderer renderer) {
    this.renderer = renderer;
    view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> handler.post(this::updateSurface));
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        handler.post(ShadowGLSurfaceViewHost.this::updateSurface);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        created = false;
        stopFrames();
      }
    });
  }

  @Implementation
  protected void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
    requestRender();
  }

  @Implementation
  protected int getRenderMode() {
    return renderMode;
  }

  @Implementation
  protected void requestRender() {
    if (created && !paused && !framePosted) {
      framePosted = true;
      handler.post(frame);
    }
  }

  @Implementation
  protected void queueEvent(Runnable event) {
    handler.post(event);
  }

  @Implementation
  @Override
  protected void onPause() {
    paused = true;
    stopFrames();
  }

  @Implementation
  @Override
  protected void onResume() {
    paused = false;
    requestRender();
  }

  private void updateSurface() {
    if (renderer == null || !view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0) {
      return;
    }
    if (!created) {
      created = true;
      width = 0;
      renderer.onSurfaceCreated(null, null);
    }
    if (view.getWidth() != width || view.getHeight() != height) {
      width = view.getWidth();
      height = view.getHeight();
      renderer.onSurfaceChanged(null, width, height);
    }
    requestRender();
  }

  private void drawFrame() {
    framePosted = false;
    if (!created || paused) {
      return;
    }
    renderer.onDrawFrame(null);
    if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
      framePosted = true;
      handler.postDelayed(frame, FRAME_MS);
    }
  }

  private void stopFrames() {
    handler.removeCallbacks(frame);
    framePosted = false;
  }
}
