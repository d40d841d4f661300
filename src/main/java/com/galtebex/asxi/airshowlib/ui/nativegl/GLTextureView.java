/*
 * Draws the engine through a TextureView with a private GL thread. The surface texture callbacks
 * start the thread, queue size changes and stop it. Calls from the UI thread only store values or
 * queue work under the m_events lock. The thread sets up EGL, then loops: it runs queued events
 * one at a time, draws a frame when its deadline has passed, and otherwise waits.
 */
package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;
import android.view.View;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

import java.util.ArrayList;

/**
 * GL view drawn through a TextureView. Its own GL thread makes an EGL context on the view's surface
 * texture and runs the same renderer as GLView: a frame every 16 ms, at once on requestRender, none
 * while paused; queued events run between frames.
 */
public class GLTextureView extends TextureView implements GLViewInterface, TextureView.SurfaceTextureListener {

  /**
   * 16 ms in nanoseconds, the gap between continuous frames.
   */
  private static final long FRAME_NS = 16000000L;

  /**
   * An ES 2 config with 8 bits per color channel, alpha and a 16-bit depth buffer.
   */
  private static final int[] CONFIG_ATTRIBS = {
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
      EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE };

  private final GLView.NativeRenderer m_renderer = new GLView.NativeRenderer();
  /** Events for the GL thread; also the lock for the fields below. */
  private final ArrayList<Runnable> m_events = new ArrayList<>();
  private GLThread m_thread = null;
  private boolean m_paused = false;
  /**
   * A System.nanoTime deadline; requestRender sets it to 0 so the next check draws at once.
   */
  private long m_nextFrame = 0;

  public GLTextureView(Context context) {
    super(context);
    setSurfaceTextureListener(this);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // The size event is queued before start, so the thread runs onSurfaceChanged right after
    // onSurfaceCreated.
    m_thread = new GLThread(surface);
    onSurfaceTextureSizeChanged(surface, width, height);
    m_thread.start();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
    // Runs on the GL thread: the engine scene is resized and the viewports are applied again.
    queueEvent(() -> m_renderer.onSurfaceChanged(null, width, height));
  }

  /**
   * The GL thread tears the engine's GL down and ends before the surface texture is released.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Setting m_exit under the lock and notifying wakes a waiting thread. join holds the UI thread
    // until teardown and EGL cleanup finish, and only then does returning true let the texture be
    // released.
    if (m_thread != null) {
      synchronized (m_events) {
        m_thread.m_exit = true;
        m_events.notifyAll();
      }
      try {
        m_thread.join();
      } catch (InterruptedException e) {
      }
      m_thread = null;
    }
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  /**
   * First in, first out. Queued events run even while paused, because the thread waits only when
   * the queue is empty.
   */
  private void queueEvent(Runnable event) {
    synchronized (m_events) {
      m_events.add(event);
      m_events.notifyAll();
    }
  }

  @Override
  public void requestRender() {
    // A paused thread still keeps waiting; only unpaused drawing is pulled forward.
    synchronized (m_events) {
      m_nextFrame = 0;
      m_events.notifyAll();
    }
  }

  @Override
  public void onPause() {
    synchronized (m_events) {
      // No notify is needed: the thread sees the flag at its next check, at most one frame later.
      m_paused = true;
    }
  }

  @Override
  public void onResume() {
    synchronized (m_events) {
      m_paused = false;
      m_events.notifyAll();
    }
    // setupAfterStop sets the engine up again only if a teardown happened.
    queueEvent(m_renderer::setupAfterStop);
  }

  @Override
  public void onStop() {
    // Teardown is queued before pausing. Events still run while paused, so the GL thread carries
    // it out.
    queueEvent(m_renderer::teardown);
    onPause();
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setScene(StateChangeListener.Scenes scene) {
    m_renderer.m_scene = scene;
  }

  @Override
  public StateChangeListener.Scenes getScene() {
    return m_renderer.m_scene;
  }

  @Override
  public boolean isInitComplete() {
    return m_renderer.m_initComplete;
  }

  @Override
  public boolean isReadyForDeletion() {
    return m_renderer.m_readyForDeletion;
  }

  @Override
  public boolean isSetupComplete() {
    return m_renderer.m_setupComplete;
  }

  @Override
  public boolean isCCRendered() {
    return m_renderer.m_ccRendered;
  }

  @Override
  public void setViewportParams(int x, int y, int width, int height) {
    // The values are only stored here; setViewports applies them on the GL thread.
    m_renderer.setViewportParams(x, y, width, height);
  }

  @Override
  public void setViewports() {
    queueEvent(m_renderer::applyViewports);
  }

  @Override
  public void renderAircraftView(boolean mute, boolean isAirshowViewCall) {
    m_renderer.m_aircraftView = mute;
    m_renderer.m_ccRendered = isAirshowViewCall;
    requestRender();
  }

  @Override
  public int getViewportX() {
    return m_renderer.m_viewportX;
  }

  @Override
  public int getViewportY() {
    return m_renderer.m_viewportY;
  }

  /**
   * Owns the EGL display, context and window surface from its start until it exits.
   */
  private class GLThread extends Thread {

    private final SurfaceTexture m_surface;
    /** Set under m_events when the surface goes away. */
    boolean m_exit = false;

    GLThread(SurfaceTexture surface) {
      super("GLTextureView");
      m_surface = surface;
    }

    @Override
    public void run() {
      EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
      int[] version = new int[2];
      EGL14.eglInitialize(display, version, 0, version, 1);
      EGLConfig[] config = new EGLConfig[1];
      EGL14.eglChooseConfig(display, CONFIG_ATTRIBS, 0, config, 0, 1, new int[1], 0);
      EGLContext context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
          new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
      EGLSurface surface = EGL14.eglCreateWindowSurface(display, config[0], m_surface, new int[] { EGL14.EGL_NONE }, 0);
      // Made current on this thread, so every engine call below draws into this surface.
      EGL14.eglMakeCurrent(display, surface, surface, context);

      // Clears any engine GL from a previous context, then sets it up again.
      m_renderer.onSurfaceCreated(null, null);
      while (true) {
        Runnable event = null;
        synchronized (m_events) {
          while (!m_exit && m_events.isEmpty() && (m_paused || System.nanoTime() < m_nextFrame)) {
            try {
              // The timeout is the time left, in whole milliseconds, at least 1, because wait(0)
              // would block until notified. Example: 5.7 ms left gives wait(5); 0.4 ms left gives
              // 1.
              m_events.wait(m_paused ? 0 : Math.max(1, (m_nextFrame - System.nanoTime()) / 1000000));
            } catch (InterruptedException e) {
            }
          }
          if (m_exit) {
            break;
          }
          if (m_events.isEmpty()) {
            // The deadline is set before drawing, so frames start every 16 ms whatever the draw
            // takes.
            m_nextFrame = System.nanoTime() + FRAME_NS;
          } else {
            event = m_events.remove(0);
          }
        }
        // Work runs outside the lock, so the UI thread can queue events meanwhile.
        if (event != null) {
          event.run();
        } else {
          m_renderer.onDrawFrame(null);
          EGL14.eglSwapBuffers(display, surface);
        }
      }
      // The engine's GL is torn down while the context is still current, then EGL is released.
      m_renderer.teardown();
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(display, surface);
      EGL14.eglDestroyContext(display, context);
    }
  }
}
