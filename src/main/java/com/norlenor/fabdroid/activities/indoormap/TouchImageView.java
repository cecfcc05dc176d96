package com.norlenor.fabdroid.activities.indoormap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.norlenor.fabdroid.bean.Block;
import com.norlenor.fabdroid.bean.BlockLocation;
import com.norlenor.fabdroid.view.ZoomableImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The floor plan image: zoomable and movable (see ZoomableImageView), with a marker in the
 * feature's colour on a chosen point. Tapping a block of the plan (the blocks of the hosting
 * activity, corners given as fractions of the image) puts that block's locations in
 * BLOCK_LOCATION and opens ImageViewTouchEventActivity's list of them.
 */
public class TouchImageView extends ZoomableImageView {

    private static final String TAG = "TouchImageView";

    /**
     * Locations of the last tapped block, read by ImageViewTouchEventActivity.getAlertDialogFragment.
     */
    public static ArrayList<BlockLocation> BLOCK_LOCATION = new ArrayList<>();

    /**
     * Marker radius and outline, in dp.
     */
    private static final int MARKER_RADIUS_DP = 10;
    private static final int MARKER_OUTLINE_DP = 2;

    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Marker point as fractions of the image width and height; null while there is no marker.
     */
    private float[] mMarkerPosition;

    /**
     * @param colorHex marker colour, e.g. "#RRGGBB"; red when it cannot be read
     */
    public TouchImageView(Context context, String colorHex) {
        super(context);
        try {
            int color = Color.RED;
            try {
                color = Color.parseColor(colorHex);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            mMarkerPaint.setStyle(Paint.Style.FILL);
            mMarkerPaint.setColor(color);
            mMarkerOutlinePaint.setStyle(Paint.Style.STROKE);
            mMarkerOutlinePaint.setColor(Color.WHITE);
            mMarkerOutlinePaint.setStrokeWidth(dpToPx(MARKER_OUTLINE_DP));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Zooms to scale (1 = whole plan) with the point at focusX, focusY (fractions of the image
     * width and height) in the middle of the view, as far as the plan's edges allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        zoomTo(scale, focusX, focusY);
    }

    /**
     * Puts the marker on the point at x, y (fractions of the image width and height).
     */
    public void setMarkerPosition(float x, float y) {
        try {
            mMarkerPosition = new float[]{x, y};
            invalidate();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            Drawable drawable = getDrawable();
            if (mMarkerPosition != null && drawable != null) {
                float[] point = imageToView(mMarkerPosition[0] * drawable.getIntrinsicWidth(),
                        mMarkerPosition[1] * drawable.getIntrinsicHeight());
                float radius = dpToPx(MARKER_RADIUS_DP);
                canvas.drawCircle(point[0], point[1], radius, mMarkerPaint);
                canvas.drawCircle(point[0], point[1], radius, mMarkerOutlinePaint);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Finds the first block whose zone contains the tapped image point and opens its locations.
     * A tap outside every block does nothing.
     */
    @Override
    protected void onImageTap(float imageX, float imageY) {
        try {
            Drawable drawable = getDrawable();
            List<Block> blocks = getBlocks();
            if (drawable == null || blocks == null) {
                return;
            }
            for (Block block : blocks) {
                // The block's corners are scaled to the image's pixels, like the image point.
                ClickableSquare square = new ClickableSquare(getContext(), drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth(),
                        block.id, block.name, block.top_x, block.top_y, block.bottom_x, block.bottom_y);
                if (square.isTouched(imageX, imageY)) {
                    BLOCK_LOCATION = block.locations != null ? new ArrayList<>(block.locations) : new ArrayList<BlockLocation>();
                    ImageViewTouchEventActivity.getAlertDialogFragment((Activity) getContext());
                    return;
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The blocks of the floor plan shown by the hosting activity.
     */
    private List<Block> getBlocks() {
        if (getContext() instanceof IndoorMapImageViewActivity) {
            return IndoorMapImageViewActivity.blocks;
        }
        return ImageViewTouchEventActivity.blocks;
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
