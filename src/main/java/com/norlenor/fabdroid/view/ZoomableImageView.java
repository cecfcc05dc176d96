package com.norlenor.fabdroid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * An ImageView whose image can be zoomed with two fingers or a double tap, and moved with one
 * finger while zoomed. At zoom 1 the whole image fits the view, centred; the image never leaves
 * the view's edges. A new image starts at zoom 1.
 */
public class ZoomableImageView extends ImageView {

    /**
     * Zoom range, relative to the fitted image.
     */
    protected static final float MIN_SCALE = 1f;
    protected static final float MAX_SCALE = 8f;
    /**
     * Zoom reached by a double tap from the fitted image; a double tap when zoomed goes back to
     * it.
     */
    private static final float DOUBLE_TAP_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    /**
     * Matrix scale at which the image fits the view, and the current zoom relative to it.
     */
    private float mFitScale = 1f;
    private float mScale = MIN_SCALE;

    /**
     * A zoom asked for before the view had its size, applied once it has: scale and the image
     * point (as fractions) to centre.
     */
    private float[] mPendingZoom;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        try {
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (!mScaleDetector.isInProgress()) {
                        mMatrix.postTranslate(-distanceX, -distanceY);
                        keepImageInView();
                        setImageMatrix(mMatrix);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    float target = mScale > MIN_SCALE * 1.05f ? MIN_SCALE : DOUBLE_TAP_SCALE;
                    zoomBy(target / mScale, e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    float[] point = viewToImage(e.getX(), e.getY());
                    if (point != null) {
                        onImageTap(point[0], point[1]);
                    }
                    return true;
                }
            });
            resetZoom();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        try {
            setImageBitmap(bitmap);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before this class's fields exist.
        if (mMatrix != null) {
            resetZoom();
            if (mPendingZoom != null) {
                float[] zoom = mPendingZoom;
                mPendingZoom = null;
                zoomTo(zoom[0], zoom[1], zoom[2]);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            resetZoom();
            if (mPendingZoom != null) {
                float[] zoom = mPendingZoom;
                mPendingZoom = null;
                zoomTo(zoom[0], zoom[1], zoom[2]);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            // While zoomed, a scrolling parent must not take the moves that pan the image.
            if (mScale > MIN_SCALE && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called on a single tap with the tapped point in image pixels (it may lie outside the
     * image). Does nothing here.
     */
    protected void onImageTap(float imageX, float imageY) {
    }

    /**
     * Zooms to scale (clamped to the zoom range) with the image point at the given fractions of
     * its width and height in the middle of the view, as far as the image edges allow. Asked
     * before the view has its size, it is applied once it has.
     */
    protected void zoomTo(float scale, float fractionX, float fractionY) {
        try {
            Drawable drawable = getDrawable();
            if (drawable == null || getWidth() == 0 || getHeight() == 0) {
                mPendingZoom = new float[]{scale, fractionX, fractionY};
                return;
            }
            mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            float matrixScale = mFitScale * mScale;
            mMatrix.setScale(matrixScale, matrixScale);
            mMatrix.postTranslate(getWidth() / 2f - fractionX * drawable.getIntrinsicWidth() * matrixScale,
                    getHeight() / 2f - fractionY * drawable.getIntrinsicHeight() * matrixScale);
            keepImageInView();
            setImageMatrix(mMatrix);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The view point where an image point (in image pixels) is drawn.
     */
    protected float[] imageToView(float imageX, float imageY) {
        float[] point = {imageX, imageY};
        mMatrix.mapPoints(point);
        return point;
    }

    /**
     * The image point (in image pixels) under a view point, or null if it cannot be computed.
     */
    protected float[] viewToImage(float viewX, float viewY) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return null;
        }
        float[] point = {viewX, viewY};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * Multiplies the zoom by factor around a view point, within the zoom range.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        try {
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
            float applied = newScale / mScale;
            mScale = newScale;
            mMatrix.postScale(applied, applied, focusX, focusY);
            keepImageInView();
            setImageMatrix(mMatrix);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Back to zoom 1: the whole image fitted and centred. Waits for the view's size and an image.
     */
    private void resetZoom() {
        try {
            mScale = MIN_SCALE;
            mMatrix.reset();
            Drawable drawable = getDrawable();
            if (drawable != null && getWidth() > 0 && getHeight() > 0
                    && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                mFitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                        (float) getHeight() / drawable.getIntrinsicHeight());
                mMatrix.setScale(mFitScale, mFitScale);
                keepImageInView();
            }
            setImageMatrix(mMatrix);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Centres the image on an axis where it is smaller than the view; on the other axes, moves it
     * back so that no gap shows at its edges.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mMatrix.getValues(mMatrixValues);
        float imageWidth = drawable.getIntrinsicWidth() * mMatrixValues[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * mMatrixValues[Matrix.MSCALE_Y];
        float dx = correction(mMatrixValues[Matrix.MTRANS_X], imageWidth, getWidth());
        float dy = correction(mMatrixValues[Matrix.MTRANS_Y], imageHeight, getHeight());
        mMatrix.postTranslate(dx, dy);
    }

    private static float correction(float translation, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        if (translation + imageSize < viewSize) {
            return viewSize - (translation + imageSize);
        }
        return 0;
    }
}
