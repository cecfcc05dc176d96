/*
 * A Picasso transformation that reshapes an image to a grid-dependent aspect and darkens it.
 * transform sizes the output from the source width and mGridSize and stretches the whole source
 * into it. It then lays a faint black wash over everything and a black fade over the bottom
 * quarter, and recycles the source.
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

public class HubTransform implements Transformation {

    private int mWidth;
    private int mHeight;
    private int mAlpha = 76;//~30% opacity
    private CropType mCropType = CropType.CENTER;
    private int mGridSize;

    /**
     * gridsize is unboxed on assignment, so passing null throws NullPointerException here.
     */
    public HubTransform(Integer gridsize, CropType cropType) {
        mGridSize = gridsize;
        mCropType = cropType;
    }

    public Bitmap transform(Bitmap source){
        try{
            switch (mGridSize){
                // For a source 600 wide, grid size 1 gives 600x600, 2 gives 600x300 and 3 gives
                // 600x200.
                case 1: mWidth=source.getWidth();
                    mHeight=mWidth;
                    break;
                case 2: mWidth=source.getWidth();
                    mHeight=mWidth/2;
                    break;
                case 3: mWidth=source.getWidth();
                    mHeight=mWidth/3;
                    break;
                default: break;
            };
            // With a null source rect, drawBitmap scales the whole source into this rect, so the
            // image is stretched to the new aspect, not cropped.
            RectF targetRect = new RectF(0, 0, mWidth, mHeight);

            Bitmap output  = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint sPaint = new Paint();
            // Integer math: for a height of 300 this gives 75, so the fade runs from y 225 to 300.
            int gradientHeight = 25 * mHeight / 100;
            int startY         = mHeight - gradientHeight;
            int endY           = mHeight;
            Shader shader = new LinearGradient(0, startY, 0, endY, 0, Color.BLACK, Shader.TileMode.CLAMP);
            sPaint.setAntiAlias(true);
            sPaint.setShader(shader);
            Paint paint1 = new Paint();
            paint1.setARGB(mAlpha, 0, 0, 0);
            canvas.drawBitmap(source, null, targetRect, null);
            // The wash is drawn before the fade, so the fade darkens the bottom on top of it.
            canvas.drawRect(new RectF(0, 0, mWidth, mHeight), paint1);
            canvas.drawRect(new RectF(0, mHeight - gradientHeight, mWidth, mHeight), sPaint);
            // Picasso expects the source to be recycled when a different bitmap is returned.
            source.recycle();

            return output;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    public String key() {
        try{
            // Picasso uses this string as the cache key. The grid size is part of it.
            return "HubTransform(gridSize=" + mGridSize + ", width=" + mWidth + ", height=" + mHeight + ", cropType=" + mCropType + ")";
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }

    /**
     * Vertical offset for the crop type; for mHeight 300 and paintedHeight 400, CENTER gives -50,
     * BOTTOM -100 and TOP 0.
     */
    private float getTop(float paintedHeight) {
        try{
            switch (mCropType) {
                case CENTER:
                    return (mHeight - paintedHeight) / 2;
                case BOTTOM:
                    return mHeight - paintedHeight;
                case TOP:
                default:
                    return 0;
            }

        }catch (Exception e){new ExceptionUtils(e);}
        return 0;
    }

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

}
