package com.norlenor.fabdroid.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circular image view for remote avatars (loaded by Helper.setImage), drawn like
 * RoundedImageView.
 */
public class CircleNetworkImageView extends RoundedImageView {

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
