package com.galtebex.asxi.airshowlib.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.Scenes;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the autoplay tour plays the video the content names (data/videos) in the video scene. */
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutTest {

	@Test
	public void autoplayShowsContentVideo() throws Exception {
		Start.launch("");
		for (int i = 0; i < 400 && StateEngine.getCurrentScene() != Scenes.Video; i++) {
			Start.run(1000);
		}
		assertEquals(Scenes.Video, StateEngine.getCurrentScene());
		Start.run(1000);
		VideoLayout video = find(MainApp.getMainApp().getMainview(), VideoLayout.class);
		assertTrue(video.isShown());
		VideoView player = find(video, VideoView.class);
		assertTrue(player.isShown());
		assertEquals("welcome.mp4", org.robolectric.Shadows.shadowOf(player).getVideoPath().replaceAll(".*/", ""));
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
