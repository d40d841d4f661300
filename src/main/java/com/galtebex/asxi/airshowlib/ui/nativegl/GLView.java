package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view drawn through a SurfaceView: GLSurfaceView's GL thread runs the engine's renderer, which
 * draws continuously. requestRender, onPause and onResume are GLSurfaceView's own.
 */
public class GLView extends GLSurfaceView implements GLViewInterface {

  private final NativeRenderer m_renderer = new NativeRenderer();

  public GLView(Context context) {
    super(context);
    setEGLContextClientVersion(2);
    // The engine's GL objects are kept over a pause; only onStop releases them.
    setPreserveEGLContextOnPause(true);
    setRenderer(m_renderer);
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
  public void onResume() {
    super.onResume();
    queueEvent(m_renderer::setupAfterStop);
  }

  @Override
  public void onStop() {
    queueEvent(m_renderer::teardown);
    onPause();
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
   * The app's renderer, shared with GLTextureView. It runs on the GL thread and calls only the engine,
   * which draws into the current GL context; gl and config are not used.
   */
  static class NativeRenderer implements GLSurfaceView.Renderer {

    volatile StateChangeListener.Scenes m_scene = StateChangeListener.Scenes.None;
    volatile boolean m_setupComplete = false;
    volatile boolean m_initComplete = false;
    volatile boolean m_ccRendered = false;
    volatile boolean m_readyForDeletion = false;
    /** true while the command center's aircraft view is drawn in place of the main scene */
    volatile boolean m_aircraftView = false;
    volatile int m_viewportX, m_viewportY;
    private volatile int m_viewportWidth, m_viewportHeight;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // A new context: whatever the engine held went with the old one.
      teardown();
      setup();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      NativeInterface.resizeOpenGLScene(width, height);
      applyViewports();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      if (!m_setupComplete) {
        return;
      }
      if (m_aircraftView) {
        NativeInterface.CCRender();
        m_ccRendered = true;
      } else {
        NativeInterface.render();
      }
      if (!m_initComplete) {
        m_initComplete = true;
        // The command center menu item waits for this.
        MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.GLReady, null));
      }
    }

    void setup() {
      m_setupComplete = NativeInterface.setupGL() && NativeInterface.CCSetupGL();
      m_readyForDeletion = false;
      Log.d("Airshow", "GL setup complete [%b]", m_setupComplete);
    }

    /** A view kept after onStop sets the engine's GL up again when it resumes. */
    void setupAfterStop() {
      if (m_readyForDeletion) {
        setup();
      }
    }

    void teardown() {
      if (m_setupComplete) {
        NativeInterface.teardownGL();
      }
      m_setupComplete = false;
      m_initComplete = false;
      m_ccRendered = false;
      m_readyForDeletion = true;
    }

    void setViewportParams(int x, int y, int width, int height) {
      m_viewportX = x;
      m_viewportY = y;
      m_viewportWidth = width;
      m_viewportHeight = height;
    }

    /**
     * The params describe the viewport of whichever view is drawn: the aircraft view or the main scene.
     */
    void applyViewports() {
      if (!m_setupComplete) {
        return;
      }
      if (m_aircraftView) {
        NativeInterface.setAircraftViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
      } else {
        NativeInterface.setMainViewport(m_viewportX, m_viewportY, m_viewportWidth, m_viewportHeight);
      }
    }
  }
}
