/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by any registry here): why a player could not be initialized. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * initialize() was given a null or empty developer key.
     */
    DEVELOPER_KEY_INVALID
}
