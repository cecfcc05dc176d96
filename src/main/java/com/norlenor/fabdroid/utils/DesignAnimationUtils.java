package com.norlenor.fabdroid.utils;

import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Small view animations used by the screens.
 */
public class DesignAnimationUtils {

    public static final String TAG = "DesignAnimationUtils";

    /**
     * Fade-in duration, in milliseconds.
     */
    private static final long FADE_IN_DURATION = 500;

    /**
     * Fades the button in from transparent. The caller makes it visible.
     */
    public static void fadeInBtn(Button button) {
        try {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_DURATION);
            button.startAnimation(fadeIn);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
