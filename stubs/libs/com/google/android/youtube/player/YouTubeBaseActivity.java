/* Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served by any registry here): the Activity that hosts YouTubePlayerViews. */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * A plain Activity: the stand-in player needs no lifecycle forwarding.
 */
public class YouTubeBaseActivity extends Activity {
}
