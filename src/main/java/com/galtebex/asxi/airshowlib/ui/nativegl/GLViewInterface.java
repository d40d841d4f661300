package com.galtebex.asxi.airshowlib.ui.nativegl;

import android.view.View;

import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;

/**
 * What GLLayout asks of its GL view, whether it draws through a SurfaceView or a TextureView.
 */
public interface GLViewInterface {

  View getView();

  void setScene(StateChangeListener.Scenes scene);

  StateChangeListener.Scenes getScene();

  void onPause();

  void onResume();

  /**
   * Pauses rendering and releases the engine's GL objects; isReadyForDeletion reports when that is done.
   */
  void onStop();

  /** True once a frame has been drawn after GL setup. */
  boolean isInitComplete();

  boolean isReadyForDeletion();

  /** True once the engine's GL setup has succeeded. */
  boolean isSetupComplete();

  /** True once the command center's aircraft view has been drawn. */
  boolean isCCRendered();

  void setViewportParams(int x, int y, int width, int height);

  /** Applies the viewport params to the engine on the GL thread. */
  void setViewports();

  void requestRender();

  /**
   * @param mute              true turns the aircraft view on in place of the main scene, false back.
   * @param isAirshowViewCall true if the aircraft view has already been drawn.
   */
  void renderAircraftView(boolean mute, boolean isAirshowViewCall);

  int getViewportX();

  int getViewportY();
}
