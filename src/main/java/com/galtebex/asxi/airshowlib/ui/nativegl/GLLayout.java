/*
 * Hosts one OpenGL view, chosen at construction by hardware and build checks: either GLTextureView
 * or GLView, behind GLViewInterface. Scene, pause and resume, stop, viewport and rendering calls
 * are passed to that view. Each gesture handler first passes its event to NativeInterface, then
 * asks the view to render, because the native side does GL work only on the render thread. The
 * PerspectiveItem lifecycle methods here do nothing, so callers drive the view through pause, stop
 * and the render methods instead.
 */
package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;

public class GLLayout extends RelativeLayout implements PerspectiveItem {


  /**
   * Created once in the constructor and never replaced. Methods that skip the null check rely on
   * this.
   */
  private GLViewInterface gl2View = null;
  private Context _context;

  public GLLayout(Context context) {
    super(context);
    _context = context;
    createGLView();
  }

  /**
   * Static and decided only by capabilities: true when the device is neither DEU nor SIU and
   * NativeInterface reports AirshowMobile. Any other case uses GLView.
   */
  public static boolean isUsingTextureView() {
    return !HardwareCapabilities.isDEU() && !HardwareCapabilities.isSIU() && NativeInterface.isAirshowMobile();
  }

  public void setScene(StateChangeListener.Scenes scene) {
    if (gl2View != null) {
      gl2View.setScene(scene);
    }
  }

  /**
   * pause(true) calls onPause and pause(false) calls onResume on the view. It does nothing when
   * there is no view.
   */
  public void pause(boolean isPausing) {
    if (gl2View != null) {
      if (isPausing) {
        gl2View.onPause();
      } else {
        gl2View.onResume();
      }
    }
  }

  public void stop() {
    if (gl2View != null) {
       gl2View.onStop();
    }
  }

  private void createGLView() {
    if (isUsingTextureView()) {
      gl2View = new GLTextureView(_context);
    } else {
      gl2View = new GLView(_context);
    }

    LayoutParams glViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // set the gl view params
    gl2View.getView().setLayoutParams(glViewParams);
    // add the gl view..
    addView(gl2View.getView());

    // The screen is kept awake while this layout is attached, except on SIU hardware.
    if (!HardwareCapabilities.isSIU()) {
      // always keep the screen on
      this.setKeepScreenOn(true);
    }
  }

  public boolean isInitComplete() {
   return gl2View.isInitComplete();
  }

  /**
   * With no view there is nothing to wait for, so a missing view counts as ready for deletion.
   */
  public boolean isReadyForDeletion() {
    return ((gl2View == null) ? true : gl2View.isReadyForDeletion());
  }

  public boolean isSetupComplete() {
    return gl2View.isSetupComplete();
  }

  public boolean isCCRendered() {
    return gl2View.isCCRendered();
  }

  @Override
  public StateChangeListener.Scenes getSceneType() {
    // Returns the scene last set on the view, or None when no view exists.
    if (gl2View != null) {
      return gl2View.getScene();
    } else {
      return StateChangeListener.Scenes.None;
    }
  }

  public void setViewportParams(int x, int y, int width, int height) {
    gl2View.setViewportParams(x, y, width, height);
  }

  public void setViewports() {
    gl2View.setViewports();
  }

  /**
   * Gesture handlers.
   */
  public boolean onScaleGesture(float x, float y, float scaleFactor, float scaleVelocity, int state,
                                float touch1X, float touch1Y, float touch2X, float touch2Y) {
    boolean handled = false;
    // The result comes from the native handler. requestRender is called whether or not the gesture
    // was handled.
    handled = NativeInterface.onScale(x, y, scaleFactor, scaleVelocity, state, touch1X, touch1Y, touch2X,
                                      touch2Y);
    // All gesture events has to be handled on the render thread with OpenGL ES.
    // so set the dirty flag so that render thread will process the request
    gl2View.requestRender();
    return handled;
  }

  public boolean onRotateGesture(float rotationRadians, float rotationVelocity, float centerX, float centerY, int state, float touch1X, float touch1Y,
                                 float touch2X, float touch2Y) {
    boolean handled = false;
    handled = NativeInterface.onRotate(rotationRadians, rotationVelocity, centerX, centerY, state, touch1X, touch1Y, touch2X, touch2Y);
    // Marks the view dirty after the native rotate handler runs, like the other gesture handlers.
    gl2View.requestRender();
    return handled;
  }

  public boolean onTiltGesture(float x, float y, float velocityY, int state, float touch1X, float touch1Y,
                               float touch2X, float touch2Y) {
    boolean handled = false;
    handled = NativeInterface.onTilt(x, y, velocityY, state, touch1X, touch1Y, touch2X, touch2Y);
    // Marks the view dirty so the tilt change is drawn on the next frame.
    gl2View.requestRender();
    return handled;
  }

  public boolean onMoveGesture(float velocityX, float velocityY, float x, float y, int state) {
    boolean handled = false;
    handled = NativeInterface.onMove(velocityX, velocityY, x, y, state);
    // Marks the view dirty so the move is drawn on the next frame.
    gl2View.requestRender();
    return handled;
  }

  public boolean on1FingerDoubleTap(float x, float y) {
    boolean handled = false;
    handled = NativeInterface.on1FingerDoubleTap(x, y);
    // Marks the view dirty so the double-tap result is drawn on the next frame.
    gl2View.requestRender();
    return handled;
  }

  public boolean on2FingerDoubleTap(float x, float y, float touch1X, float touch1Y, float touch2X, float touch2Y) {
    boolean handled = false;
    handled = NativeInterface.on2FingerDoubleTap(x, y, touch1X, touch1Y, touch2X, touch2Y);
    gl2View.requestRender();
    return handled;
  }

  public boolean onSingleTap(float x, float y) {
    boolean handled = false;
    handled = NativeInterface.onSingleTap(x, y);
    // Marks the view dirty so the tap result is drawn on the next frame.
    gl2View.requestRender();
    return handled;
  }

  public boolean onPressHoldBegin(float x, float y) {
    boolean handled = false;
    handled = NativeInterface.onPressHoldBegin(x, y);
    gl2View.requestRender();
    return handled;
  }

  public boolean onPressHoldEnd(float x, float y) {
    boolean handled = false;
    handled = NativeInterface.onPressHoldEnd(x, y);
    // Marks the view dirty when the press-hold ends, like the press-hold begin handler.
    gl2View.requestRender();
    return handled;
  }


  /**
   * This method is responsible for the rendering gl aircraft View
   *
   * @param mute              true, if call has to be muted.
   * @param isAirshowViewCall if aircraft library has already rendered the AV.
   */
  public void renderAircraftView(boolean mute, boolean isAirshowViewCall) {
    // Rendering is skipped only when all three hold: mute is true, the config version is at least
    // 2, and the init config is Command Center Lite. Example: mute true with config version 1
    // still renders. Mute true, version 2 and Lite skips the call.
    if (!mute || MainInitializer.getCfgVer() < 2 || !MainApp.getInitCfg().isCommandCenterLite()) {
      gl2View.renderAircraftView(mute, isAirshowViewCall);
    }
  }

  /**
   * Same as the two-argument form with isAirshowViewCall set to false.
   */
  public void renderAircraftView(boolean mute) {
    renderAircraftView(mute, false);
  }

  public int getViewportY() {
    return gl2View.getViewportY();
  }

  public int getViewportX() {
    return gl2View.getViewportX();
  }

  /**
   * The PerspectiveItem lifecycle methods are empty here. The GL view gets its lifecycle through
   * pause and stop instead.
   */
  @Override
  public void start() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void init(String objectName, boolean SkipArtificalHorizonAnimation) {
  }

  @Override
  public void onPause(boolean gestureOccurred) {
  }

  @Override
  public void unload() {
  }
}
