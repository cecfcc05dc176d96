/*
 * A Picasso transformation that keeps the source size and paints a vertical transparent-to-black
 * gradient over the whole image, with UP or DOWN choosing the direction. It records the last
 * source size, and key then includes that size.
 */
package com.norlenor.fabdroid.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.norlenor.monsherif.utils.ExceptionUtils;
import com.squareup.picasso.Transformation;

public class LinearGradientImageview implements Transformation {

    private int mWidth;
    private int mHeight;
    private OrientationGradient mOrientationGradient;

    public enum OrientationGradient {
        UP,
        DOWN
    }

    public LinearGradientImageview(OrientationGradient orientationGradient) {
        mOrientationGradient = orientationGradient;
    }

    public Bitmap transform(Bitmap source){
        try{
            mWidth=source.getWidth();
            mHeight=source.getHeight();
            RectF targetRect = new RectF(0, 0, mWidth, mHeight);

            Bitmap output  = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint sPaint = new Paint();
            int startY=0;
            int endY=0;
            switch (mOrientationGradient){
                // For a height of 400, DOWN is black at y 0 and fades to transparent at y 200;
                // CLAMP leaves everything below y 200 clear.
                case DOWN: startY   = mHeight / 2;
                    endY     = 0;
                    break;
                // UP is clear at y 0 and opaque black from y 200 down, since CLAMP extends the end
                // colour past endY.
                case UP: startY   = 0;
                    endY     = mHeight / 2;
                    break;
                default:
                    mOrientationGradient=OrientationGradient.DOWN;
                    break;
            }

            Shader shader = new LinearGradient(0, startY, 0, endY, 0, Color.BLACK, Shader.TileMode.CLAMP);
            sPaint.setAntiAlias(true);
            sPaint.setShader(shader);
            canvas.drawBitmap(source, null, targetRect, null);
            // The rect spans the full image, so the clamped regions beyond the gradient line are
            // painted too.
            canvas.drawRect(new RectF(0, 0, mWidth, mHeight), sPaint);
            // Recycled once drawn, as Picasso expects when a new bitmap is returned.
            source.recycle();

            return output;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    public String key() {
        try{
            // The orientation is part of this cache key.
            return "GradientLinearImageview(width=" + mWidth + ", height=" + mHeight + ", orientation=" + mOrientationGradient + ")";
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }

}
