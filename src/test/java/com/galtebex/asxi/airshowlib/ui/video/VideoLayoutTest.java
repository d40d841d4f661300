package com.galtebex.asxi.airshowlib.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * The autoplay tour plays the video the content names (data/videos) in the video scene, which ends with the
 * video, or with the player's error when the file can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutTest {

	@Test
	public void autoplayVideoSceneEndsWithItsVideo() throws Exception {
		Start.launch("");
		VideoView player = nextVideo(null);
		long shown = SystemClock.uptimeMillis();
		Start.run(1000);
		assertEquals(Scenes.Video, StateEngine.getCurrentScene());
		assertTrue(find(MainApp.getMainApp().getMainview(), VideoLayout.class).isShown());
		assertTrue(player.isShown());
		assertTrue(player.isPlaying());
		int duration = player.getDuration();
		assertEquals("welcome.mp4", ReflectionHelpers.getField(player, "mUri").toString().replaceAll(".*/", ""));
		// the video's end (onCompletion, videoDone) moves the tour on, before VideoLayout's timeout (10 s past the
		// video's duration) or the engine's 30-s step would
		assertTrue(toInfoPage(shown) < duration + 5000);

		// a file the player can't read: its error (onError, videoDone) moves the tour on at the next visit, long
		// before the engine's 30-s step would
		String path = NativeInterface.getResource("/asxic/data/videos/welcome.mp4", false);
		Files.write(new File(path).toPath(), "no movie".getBytes());
		nextVideo(player);
		assertTrue(toInfoPage(SystemClock.uptimeMillis()) < 10000);
	}

	/** Runs the tour until its video scene puts up a VideoView other than the last one. */
	static VideoView nextVideo(VideoView last) throws InterruptedException {
		VideoView player = last;
		for (int i = 0; i < 2500 && player == last; i++) {
			Start.run(200);
			player = find(MainApp.getMainApp().getMainview(), VideoView.class);
		}
		assertNotSame(last, player);
		return player;
	}

	/** Runs until the info page follows the video scene; returns how long since shown. */
	static long toInfoPage(long shown) throws InterruptedException {
		for (int i = 0; i < 300 && StateEngine.getCurrentScene() != Scenes.InfoPage; i++) {
			Start.run(200);
		}
		assertEquals(Scenes.InfoPage, StateEngine.getCurrentScene());
		return SystemClock.uptimeMillis() - shown;
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
