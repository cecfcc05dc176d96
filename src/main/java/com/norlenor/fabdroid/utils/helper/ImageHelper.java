/*
 * Helpers that put an image behind a view as its background, set an image view's alpha, pack color
 * channels into an int and recolor a bitmap. Both recoloring tasks call
 * replaceColorForSpecificPixel. It builds a new bitmap of the same size in which each non-white,
 * non-transparent pixel takes the requested color. White stays white and everything else stays
 * transparent. The static methods catch their own failures and hand them to ExceptionUtils.
 */
package com.norlenor.fabdroid.utils.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * <b>ImageHelper</b> is used for image manipulation.
 */
public class ImageHelper {

    public static final String TAG = "ImageHelper";

    /**
     * <b>setBlurBitmapBg</b> set a blur bg which represent the current appearance of the bg.
     * (blur only applied for Jelly Bean and higher).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBlurBitmapBg(Bitmap bigImage, int background, Activity activity) {
        try {
            // From Jelly Bean on, the image is blurred through Helper.blurBitmap first; earlier
            // versions get it as is. background is a view id looked up in the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bitmap blured = Helper.blurBitmap(bigImage, activity);
                BitmapDrawable backgroundImage = new BitmapDrawable(activity.getResources(), blured);
                activity.findViewById(background).setBackground(backgroundImage);
            } else {
                BitmapDrawable backgroundImage = new BitmapDrawable(activity.getResources(), bigImage);
                activity.findViewById(background).setBackground(backgroundImage);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBlurDrawableBg(Drawable bigImage, int background, Activity activity) {
        try {
            activity.findViewById(background).setBackground(bigImage);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * <b>setAlpha</b> set Alpha.
     */
    public static void setAlpha(ImageView img, float alpha) {
        try {
            img.setAlpha(alpha);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /** Packs alpha, red, green and blue into a single color int.
     */
    public int colorToRGB(int alpha, int red, int green, int blue) {
        // Because + binds tighter than <<, this yields alpha<<24 + red<<16 + green<<8 + blue; with
        // channels 0 to 255, (255, 16, 32, 48) gives 0xFF102030, and larger values carry into the
        // next channel.
        return (((((0 + alpha) << 8) + red) << 8) + green << 8) + blue;
    }

    /** Coloring a bitmap.
     *  -Color replacement of the Icon
     */
    public static Bitmap replaceColorForSpecificPixel(Context context, Bitmap src, String color) {
        if (src == null)
            return null;

        try {
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);

            // The result starts fully transparent, so any pixel not written below stays
            // transparent.
            Bitmap bitmapResult = Bitmap.createBitmap(width, height, src.getConfig());
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // The source alpha is not kept: a partly transparent pixel takes the new color
                    // as given. A bad color string makes parseColor throw for every pixel to
                    // recolor, leaving only the white pixels in the result.
                    try {
                        // If the pixel is neither white nor transparent then apply the new color
                        if (src.getPixel(x, y) != context.getResources().getColor(android.R.color.white) && src.getPixel(x, y) != context.getResources().getColor(android.R.color.transparent) && src.getPixel(x, y) != 0) {
                            // Update the new Color
                            bitmapResult.setPixel(x, y, Color.parseColor(color));
                        } else if (src.getPixel(x, y) == context.getResources().getColor(android.R.color.white)) {
                            // White is copied explicitly because the empty result would otherwise
                            // leave it transparent.
                            bitmapResult.setPixel(x, y, context.getResources().getColor(android.R.color.white));
                        }
                    } catch (Exception e) {
                        // A failure on one pixel is printed and the loop goes on to the next.
                        e.printStackTrace();
                    }
                }
            }
            return bitmapResult;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }
}
