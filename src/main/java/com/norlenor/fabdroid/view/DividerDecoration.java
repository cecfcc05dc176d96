/*
 * Reserves a one-pixel gap under each row in getItemOffsets, then paints the divider drawable into
 * exactly that gap in onDraw; both methods use the same position test, so lines appear only where
 * space was reserved. Errors in either pass are handed to ExceptionUtils, leaving that pass
 * without offsets or lines.
 */
package com.norlenor.fabdroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Draws a 1px horizontal line between the rows of a vertical RecyclerView, in the theme's list
 * divider (light grey when the theme has none). The last row has no line under it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT_PX = 1;
    private static final int DEFAULT_DIVIDER_COLOR = Color.parseColor("#DDDDDD");

    private Drawable mDivider;

    public DividerDecoration(Context context) {
        try {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            // If the attribute lookup throws, mDivider stays null and the colour fallback below
            // applies.
            mDivider = a.getDrawable(0);
            a.recycle();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        if (mDivider == null) {
            mDivider = new ColorDrawable(DEFAULT_DIVIDER_COLOR);
        }
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            // Room for the line under every row but the last.
            int position = parent.getChildAdapterPosition(view);
            // With 5 items, positions 0 to 3 get a 1px bottom offset; position 4 and NO_POSITION,
            // such as a row being removed, get none.
            if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
                outRect.set(0, 0, 0, DIVIDER_HEIGHT_PX);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        try {
            int left = parent.getPaddingLeft();
            // Lines span the content width, inside the list's horizontal padding.
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // Must match the getItemOffsets test, or a line would overlap a row that has no
                // gap.
                if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding bottomMargin and translationY keeps the line under its row while item
                // animations move it.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(left, top, right, top + DIVIDER_HEIGHT_PX);
                mDivider.draw(canvas);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
