/*
 * Plays one named video full-screen as a scene and reports to StateEngine when it ends.
 * setVideoName resolves the file and builds a fresh VideoView; onPrepared and start() each check a
 * flag set by the other, so playback begins whichever runs second. Once playing, two handlers
 * watch it: a timeout set to the clip length plus 10 seconds, and a monitor that checks after 5
 * seconds and restarts a stalled video once. Errors, completion, a missing file, timeouts, a
 * failed restart and unload all end in videoDone, which cancels both handlers and marks the scene
 * done.
 */
package com.galtebex.asxi.airshowlib.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;

public class VideoLayout extends RelativeLayout implements PerspectiveItem {
	private final String TAG = "VideoLayout";

	/**
	 * Records that start() ran, so onPrepared begins playback when preparation finishes later.
	 */
	private boolean startCalled = false;
	private boolean videoReady = false;
	private String videoName = "";
	/**
	 * Set by each start() from System.nanoTime(); MonitorRunnable subtracts it to get elapsed
	 * milliseconds.
	 */
	private long _initialStartTime = 0;

	private Handler _timeoutHandler;

	private Handler _monitorHandler;

	/**
	 * Millisecond position saved on pause; -1 means no saved position.
	 */
	private int _videoPausePosition = -1;

	/**
	 * Timeout budget in milliseconds: media duration plus 10000 once prepared, reset to 0 when a
	 * new name is set.
	 */
	private int _videoDuration = -1;

	private VideoView _video;

	public VideoLayout(Context context, String sName) {
		super(context);
		Log.e(TAG, "VideoLayout CTOR TOP sName = %s", sName);
		commonCtor();
		setVideoName(sName);
	}

	public VideoLayout(Context context) {
		super(context);
		commonCtor();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.e(TAG, "VideoLayout.onInterceptTouchEvent()");
		return true;
	}

	/**
	 * A null name changes nothing; otherwise flags are reset and pending callbacks cancelled so
	 * the previous video's timers cannot end the new one.
	 */
	public void setVideoName(String video) {
		Log.e(TAG, "VideoLayout.setVideoName(" + video + ") TOP");
		if (video != null) {
			videoName = video;
			videoReady = false;
			startCalled = false;
			_videoPausePosition = -1;
			_videoDuration = 0;
			if (_timeoutHandler != null) {
				_timeoutHandler.removeCallbacksAndMessages(null);
			}
			if (_monitorHandler != null) {
				_monitorHandler.removeCallbacksAndMessages(null);
			}

			// A null path ends the scene at once through the else branch.
			String path = NativeInterface.getResource("/asxic/data/videos/" + video, false);

			if (path != null) {
				Log.e(TAG, "_video.setVideoPath(" + path + ") TOP");
				// The old view is removed first, so at most one VideoView is attached.
				if (_video != null) {
					removeView(_video);
					_video = null;
				}

				// a fresh VideoView is created for every video
				_video = new VideoView(MainApp.getAppContext());

				LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				_video.setZOrderOnTop(true);
				addView(_video, lp);
				_video.setVideoPath(path);
				_video.setVisibility(VISIBLE);
				// Returning true tells the player the error was handled after the scene has been
				// finished.
				_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaplayer, int i, int j) {
						Log.e(TAG, "onError");
						mediaplayer.reset();
						videoDone();
						return true;
					}

				});
				_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
						Log.e(TAG, "onPrepared startCalled=%b, video playing=%b", startCalled, _video.isPlaying());
						// Example: a 60000 ms clip gives a budget of 70000 ms.
						int vDuration = paramMediaPlayer.getDuration();
						_videoDuration = vDuration + 10000;
						// Handlers exist only from here on, bound to the looper of the thread
						// running this callback; earlier paths null-check them.
						_timeoutHandler = new Handler();
						_monitorHandler = new Handler();

						videoReady = true;

						_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaplayer) {
								Log.e(TAG, "onCompletion");
								mediaplayer.reset();
								videoDone();
							}
						});

						// Only if start() came before preparation does playback and timer setup
						// happen here.
						if (startCalled && !_video.isPlaying()) {
							Log.e(TAG, "onPrepared - starting video");
							startVideo();

							// set the timer for the duration + 10 seconds
							vDuration += 10000;

							_videoDuration = vDuration;

							Log.e(TAG, "onPrepared - starting timeout timer with duration = %d", vDuration);
							if (_timeoutHandler != null) {
								_timeoutHandler.removeCallbacksAndMessages(null);
							}
							if (_monitorHandler != null) {
								_monitorHandler.removeCallbacksAndMessages(null);
							}

							// While the app is paused no timers are posted; resuming posts them
							// instead.
							if (!MainApp.getPaused()) {
								_timeoutHandler.postDelayed(new TimeoutRunnable(), vDuration);
								// Checks 5000 ms later whether playback really began, with one
								// restart allowed.
								_monitorHandler.postDelayed(new MonitorRunnable(true, vDuration), 5000);
							}
						}
					}
				});
			} else {
				Log.e(TAG, "Video file %s could not be found.", video);
				videoDone();
			}
		}
	}

	private void commonCtor() {
		setBackgroundColor(Color.BLACK);
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.CENTER);
		createViews(getContext());
	}

	private void startVideo() {
		startVideo(0);
	}

	/**
	 * seek is in milliseconds; if the app is paused, the pause path runs instead, saving the
	 * position for resume; any exception finishes the scene.
	 */
	private void startVideo(int seek) {
		int seekTo = seek;
		try {
			if (!MainApp.getPaused()) {
				_video.requestFocus();
				Log.e(TAG, "startVideo called requestFocus hasFocus()=%b seekTo=%d", _video.hasFocus(), seekTo);
				_video.seekTo(seekTo);
				_video.start();
			} else {
				Log.e(TAG, "startVideo called but in pause state");
				onPause(true);
			}

		} catch (Exception ex) {
			Log.e(TAG, "startVideo Exception: " + ex.getMessage());
			videoDone();
		}
	}

	/**
	 * Hides the view but leaves it attached; cancelling both handlers stops a later timeout or
	 * monitor from finishing the scene twice.
	 */
	private void videoDone() {
		Log.e(TAG, "videoDone()");

		if (_video != null) {
			_video.setVisibility(View.INVISIBLE);
		}
		if (_timeoutHandler != null) {
			_timeoutHandler.removeCallbacksAndMessages(null);
		}
		if (_monitorHandler != null) {
			_monitorHandler.removeCallbacksAndMessages(null);
		}

		StateEngine.setAPDone(getSceneType());
	}

	private void createViews(Context context) {
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public void init(String xmlFile, boolean fastStart) {
		Log.e(TAG, "VideoLayout.init(" + xmlFile + ")prvVideo: (" + videoName + ")");

		// A new non-null name reloads; the same name reloads unless it is still playing; a null
		// name reaches setVideoName, which ignores it.
		if ((xmlFile != null) && ((videoName == null) || (!xmlFile.equals(videoName)))) {
			setVideoName(xmlFile);
		} else {
			if (_video != null && _video.isPlaying()) {
				Log.e(TAG, "VideoLayout.init same video is playing keep going(" + videoName + ")");
			} else {
				setVideoName(xmlFile);
			}
		}
	}

	@Override
	public void refresh() {
		Log.e(TAG, "refresh() calling start()");

		start();
	}

	@Override
	public void start() {
		Log.e(TAG, "start() videoReady=%b, video playing=%b", videoReady, _video != null && _video.isPlaying());
		// Before preparation this only records the request; the timestamp is refreshed on every
		// call either way.
		if (videoReady && !_video.isPlaying()) {
			Log.e(TAG, "start() - starting video " + videoName);
			startVideo();
		}
		startCalled = true;
		_initialStartTime = System.nanoTime();
	}

	@Override
	public void onPause(boolean paused) {
		if (_video == null) {
			return;
		}
		if (paused) {
			Log.e(TAG, "VideoLayout.onPause calling pause, , curPos=%d", _video.getCurrentPosition());
			if (_timeoutHandler != null) {
				_timeoutHandler.removeCallbacksAndMessages(null);
			}
			if (_monitorHandler != null) {
				_monitorHandler.removeCallbacksAndMessages(null);
			}
			// Position is read before pausing so resume can seek back to it.
			_videoPausePosition = _video.getCurrentPosition();
			_video.pause();
		} else {
			Log.e(TAG, "VideoLayout.onPause calling resume");
			startCalled = false;

			// set a new timer for the rest of the video
			if (_videoPausePosition != -1 && videoReady) {
				_timeoutHandler.postDelayed(new TimeoutRunnable(), _videoDuration - _videoPausePosition);
				_monitorHandler.postDelayed(new MonitorRunnable(true, _videoDuration), 5000);
			}

			_video.seekTo(_videoPausePosition);
			_video.start();

			Log.e(TAG, "VideoLayout.onPause calling resume, isplaying=%b", _video.isPlaying());

			// Cleared so a later resume without a pause does not reuse the old position for its
			// timeout.
			_videoPausePosition = -1;
		}
	}

	@Override
	public StateChangeListener.Scenes getSceneType() {
		return StateChangeListener.Scenes.Video;
	}

	@Override
	public void unload() {
		Log.e(TAG, "unload()");
		if (_video != null) {
			// Stopping playback first halts the player before the scene is marked done.
			_video.stopPlayback();
		}
		videoDone();
	}

	/**
	 * With _retry true it restarts a stalled video once and schedules a second check with _retry
	 * false, which finishes the scene if the video still is not playing; only one restart happens
	 * per chain.
	 */
	private class MonitorRunnable implements Runnable {

		private boolean _retry = false;
		private int _duration = 0;

		public MonitorRunnable(boolean retry, int duration) {
			_retry = retry;
			_duration = duration;
		}

		@Override
		public void run() {
			if (_video == null) {
				Log.e(TAG, "VideoLayout.debug _video == null");
			} else {
				Log.e(TAG, "VideoLayout.MonitorRunnable - video.isActivated()=%b, _video.isDirty()=%b, _video.isEnabled()=%b, _video.isPlaying()=%b", _video.isActivated(), _video.isDirty(), _video.isEnabled(), _video.isPlaying());
				Log.v(TAG, "VideoLayout.MonitorRunnable - isFocusable()=%b, isHardwareAccelerated()=%b, isSelected()=%b, isShown()=%b", _video.isFocusable(), _video.isHardwareAccelerated(), _video.isSelected(), _video.isShown());
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isClickable()=%b, _video.isDrawingCacheEnabled()=%b", _video.isClickable(), _video.isDrawingCacheEnabled());
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isDuplicateParentStateEnabled()=%b, _video.isFocusableInTouchMode()=%b,  _video.isLayoutRequested()=%b, _video.isOpaque()=%b", _video.isDuplicateParentStateEnabled(), _video.isFocusableInTouchMode(), _video.isLayoutRequested(), _video.isOpaque());
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.isSaveFromParentEnabled()=%b", _video.isSaveFromParentEnabled());

				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getDisplay().getDisplayId() = %d", _video.getDisplay() != null ? _video.getDisplay().getDisplayId() : "NULL");
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getDisplay().isValid() = %b", _video.getDisplay() != null ? _video.getDisplay().isValid() : "NULL");
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getHolder() = %s", _video.getHolder() != null ? "NOT NULL" : "NULL");
				Log.v(TAG, "VideoLayout.MonitorRunnable - _video.getContext() = %s", _video.getContext() != null ? "NOT NULL" : "NULL");

				if (!_video.isPlaying()) {
					if (_retry) {
						// Example: 12.5 s after start() gives seekPos 12500; that seek is used
						// only with autoplay sync enabled and isSOM, otherwise playback restarts
						// from 0.
						int seekPos = (int) ((System.nanoTime() - _initialStartTime) / 1000000);
						Log.e(TAG, "VideoLayout.MonitorRunnable - video is not running! trying to start it again at time %d", seekPos);
						if (MainApp.getInitCfg().isAutoplaySyncEnabled() && NativeInterface.isSOM()) {
							startVideo(seekPos);
						} else {
							startVideo();
						}
						// The restart gets a fresh full timeout of _duration ms.
						_timeoutHandler.postDelayed(new TimeoutRunnable(), _duration);
						_monitorHandler.postDelayed(new MonitorRunnable(false, 0), 5000);
					} else {
						videoDone();
					}
				}
			}
		}

	}

	/**
	 * Fires when the budget runs out, whatever the playback state, and ends the scene.
	 */
	private class TimeoutRunnable implements Runnable {

		@Override
		public void run() {
			Log.e(TAG, "VideoLayout Video Timeout has been exceeded.  Exiting VideoLayout.");
			_video.stopPlayback();
			videoDone();
		}
	}
}
