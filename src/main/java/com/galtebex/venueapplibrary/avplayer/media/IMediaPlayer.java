/*
 * Sets out the contract between a media player and its host. The player reports state changes,
 * errors, position jumps and user exits through EventListener, which also holds the player and its
 * view. The session methods save, restore and clear a player's session. PlayerState pairs each
 * state with a message and an in-progress flag, and only STATE_PLAYING counts as in progress.
 */
package com.galtebex.venueapplibrary.avplayer.media;

/**
 * A media player, run by the player activity, which hands it to its EventListener.
 */
public interface IMediaPlayer {

    enum PlayerState {
        STATE_NONE("NONE", false),
        STATE_PLAYING("PLAYING", true),
        STATE_ENDED("ENDED", false),
        STATE_STOPPED("STOPPED", false);

        private final String mMessage;
        private final boolean mInProgress;

        /**
         * The message is the state's name without the STATE_ prefix, for example STATE_ENDED gives
         * "ENDED".
         */
        PlayerState(String message, boolean inProgress) {
            mMessage = message;
            mInProgress = inProgress;
        }

        public String getMessage() {
            return mMessage;
        }

        public boolean isInProgress() {
            return mInProgress;
        }
    }

    /** The session a player runs: the request it plays for. */
    class SessionInfo {
        public String requestContext;
    }

    interface EventListener {
        void setPlayer(IMediaPlayer player);

        void setView(IMediaPlayerView playerView);

        IMediaPlayerView getView();

        void onPositionDiscontinuity(int windowIndex, String requestContext);

        void onPlaybackStateChanged(String playerId, PlayerState playbackState, String requestContext);

        void onPlaybackError(String playerId, int errorCode, String errorType, String errorDescription,
                             String requestContext);

        void onUserExit(String playerId, String requestContext);
    }

    SessionInfo getSessionInfo();

    void saveSession();

    void releasePlayer();

    void setPlayWhenReady(boolean playWhenReady);

    void clearResumePosition();

    boolean hasSavedSession();

    void clearSavedSession();

    void restoreSession();
}
