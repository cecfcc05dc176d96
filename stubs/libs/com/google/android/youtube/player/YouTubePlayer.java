/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by any registry here): the player a YouTubePlayerView hands over, with its listener interfaces. */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Loads the video's thumbnail and metadata without playing it.
     */
    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason {
        /**
         * The video id given to cueVideo was null or empty.
         */
        NOT_PLAYABLE
    }
}
