/*
 * Stand-in for a device's media stack under a VideoView (Robolectric's ShadowVideoView only records calls, and
 * its SurfaceView never gets a surface). The real VideoView runs: once a video is set and the view is attached
 * and laid out, its holder's callbacks get surfaceCreated and surfaceChanged on the main looper (so openVideo
 * opens a MediaPlayer), and surfaceDestroyed on detach. Robolectric's ShadowMediaPlayer plays the file for the
 * duration its MP4 movie header (moov/mvhd) gives and reports completion on the main looper's clock. A file
 * that can't be read or has no movie header fails setDataSource, which the VideoView reports as a device's
 * does (onError MEDIA_ERROR_UNKNOWN, 0).
 */
package com.galtebex.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

@Implements(VideoView.class)
public class ShadowVideoViewHost extends ShadowSurfaceView {

  @RealObject private VideoView view;
  private boolean watching, created;

  @Implementation
  protected void setVideoURI(Uri uri, Map<String, String> headers) {
    ShadowMediaPlayer.setMediaInfoProvider(ShadowVideoViewHost::movie);
    if (!watching) {
      watching = true;
      Handler handler = new Handler(Looper.getMainLooper());
      view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> handler.post(this::offerSurface));
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v) {
          if (created) {
            created = false;
            for (SurfaceHolder.Callback c : getFakeSurfaceHolder().getCallbacks()) {
              c.surfaceDestroyed(getFakeSurfaceHolder());
            }
          }
        }
      });
    }
    reflector(VideoViewReflector.class, view).setVideoURI(uri, headers);
  }

  private void offerSurface() {
    if (created || !view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0) {
      return;
    }
    created = true;
    for (SurfaceHolder.Callback c : getFakeSurfaceHolder().getCallbacks()) {
      c.surfaceCreated(getFakeSurfaceHolder());
      c.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());
    }
  }

  /** The file's playback as its movie header gives it (duration in ms), or null when it has none. */
  static ShadowMediaPlayer.MediaInfo movie(DataSource source) {
    String path = Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getPath();
    try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
      while (true) { // boxes: size, type; moov holds mvhd
        long size = in.readInt() & 0xffffffffL;
        int type = in.readInt();
        if (type == 0x6d766864) { // mvhd: version, flags, times, timescale, duration
          boolean wide = in.readInt() >>> 24 == 1;
          in.skipBytes(wide ? 16 : 8);
          long scale = in.readInt() & 0xffffffffL, duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
          return scale == 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (duration * 1000 / scale), 0);
        }
        if (type != 0x6d6f6f76 && (size < 8 || in.skip(size - 8) != size - 8)) { // not moov: skip it
          return null;
        }
      }
    } catch (IOException e) {
      return null; // unreadable, or no movie header before the end
    }
  }

  @ForType(VideoView.class)
  interface VideoViewReflector {
    @Direct
    void setVideoURI(Uri uri, Map<String, String> headers);
  }
}
