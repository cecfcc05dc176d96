/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by any registry here): a plain 16:9 video area whose initialize() hands over a player that keeps its video and play state. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Nothing is played: the player keeps the cued video id, whether it plays and whether it is full
 * screen, and tells its listeners from the main looper, in the library's order (cue: onLoading
 * then onLoaded; first play: onVideoStarted then onPlaying; pause: onPaused). The view is a black
 * area, 16:9 of its width unless its height is fixed.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final int VIDEO_AREA_COLOR = 0xFF000000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Player mPlayer;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(VIDEO_AREA_COLOR);
    }

    /**
     * The listener hears from the main looper: success with this view's player (made on the first
     * call, not restored), or DEVELOPER_KEY_INVALID for a null or empty key.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                }
            });
            return;
        }
        if (mPlayer == null) {
            mPlayer = new Player();
        }
        final Player player = mPlayer;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /**
     * Not in the library: the player handed to onInitializationSuccess, or null before that.
     */
    public YouTubePlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Not in the library: the video id last cued in the player, or null.
     */
    public String getVideoId() {
        return mPlayer != null ? mPlayer.mVideoId : null;
    }

    /**
     * Not in the library: whether the player was put in full screen.
     */
    public boolean isFullscreen() {
        return mPlayer != null && mPlayer.mFullscreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY
                && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            int height = View.MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private final class Player implements YouTubePlayer {

        private YouTubePlayer.PlayerStateChangeListener mStateListener;
        private YouTubePlayer.PlaybackEventListener mPlaybackListener;
        private String mVideoId;
        private boolean mPlaying;
        private boolean mStarted;
        private boolean mFullscreen;
        private boolean mShowFullscreenButton = true;

        @Override
        public void cueVideo(final String videoId) {
            if (videoId == null || videoId.isEmpty()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStateListener != null) {
                            mStateListener.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
                        }
                    }
                });
                return;
            }
            mVideoId = videoId;
            mPlaying = false;
            mStarted = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStateListener != null) {
                        mStateListener.onLoading();
                        mStateListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (mVideoId == null || mPlaying) {
                return;
            }
            mPlaying = true;
            final boolean firstStart = !mStarted;
            mStarted = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (firstStart && mStateListener != null) {
                        mStateListener.onVideoStarted();
                    }
                    if (mPlaybackListener != null) {
                        mPlaybackListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void pause() {
            if (!mPlaying) {
                return;
            }
            mPlaying = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackListener != null) {
                        mPlaybackListener.onPaused();
                    }
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            mShowFullscreenButton = show;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            mPlaybackListener = listener;
        }
    }
}
