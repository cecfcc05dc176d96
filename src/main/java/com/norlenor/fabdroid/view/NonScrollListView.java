package com.norlenor.fabdroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * A ListView as tall as all its rows, for use inside a ScrollView: it never scrolls by itself and
 * the enclosing view scrolls the whole page.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // An AT_MOST height this large makes ListView measure every row and take their total
            // height (the largest size a MeasureSpec can carry is Integer.MAX_VALUE >> 2).
            int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandedHeightSpec);
        } catch (Exception e) {
            new ExceptionUtils(e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
