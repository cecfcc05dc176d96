package com.norlenor.fabdroid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * An ImageView that draws its image cropped to a circle (avatars). The image is scaled to cover
 * the circle, which is centred in the view's content area with the smaller side as diameter.
 * Anything set on the view (bitmap, drawable, resource, or what an image loader sets) is drawn
 * this way.
 */
public class RoundedImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /**
     * The bitmap the current shader was built from, so it is rebuilt only when the image
     * changes.
     */
    private Bitmap mShaderBitmap;
    private BitmapShader mShader;

    /**
     * Reused to draw images that are not bitmaps (colors, transitions...).
     */
    private Bitmap mDrawingBitmap;
    private Canvas mDrawingCanvas;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable drawable = getDrawable();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (drawable == null || width <= 0 || height <= 0) {
                return;
            }
            Bitmap bitmap = getBitmap(drawable, width, height);
            if (bitmap == null) {
                return;
            }
            if (bitmap != mShaderBitmap) {
                mShaderBitmap = bitmap;
                mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            // Centre-crop: scale the bitmap to cover the content area, then centre it.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
            float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(dx, dy);
            mShader.setLocalMatrix(mShaderMatrix);
            mPaint.setShader(mShader);

            float radius = Math.min(width, height) / 2f;
            canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The drawable's own bitmap when it has one; otherwise the drawable drawn at the content
     * size.
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (mDrawingBitmap == null || mDrawingBitmap.getWidth() != bitmapWidth || mDrawingBitmap.getHeight() != bitmapHeight) {
            mDrawingBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            mDrawingCanvas = new Canvas(mDrawingBitmap);
        }
        mDrawingBitmap.eraseColor(0);
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(mDrawingCanvas);
        return mDrawingBitmap;
    }
}
