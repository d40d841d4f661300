package com.galtebex.venueapplibrary.avplayer.media;

/**
 * The screen of a media player.
 */
public interface IMediaPlayerView {
    void stop();

    void exit();

    void pause();

    void play();

    String getPlayerId();
}
