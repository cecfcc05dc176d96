/*
 * A GridView that keeps touch gestures for itself and, after each layout pass, sets each child's
 * width from a grid size read through HubGridAdapter's static accessors. onMeasure records the
 * view's size in mWidth and mHeight. layoutChildren reuses mWidth as a per-child scratch value, so
 * after layout it holds the last child's computed width.
 */
package com.norlenor.fabdroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norlenor.fabdroid.adapter.HubGridAdapter;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class GridViewScrollable extends GridView {

    //DECLARE VARIABLES
    private int mHeight = 0;
    private int mWidth=0;
    private LinearLayout.LayoutParams params;

    public GridViewScrollable(Context context) {
        super(context);
    }

    public GridViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewScrollable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            // Stops parent views from intercepting the rest of this gesture, so a scrolling parent
            // does not take over the grid's own scrolling.
            requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(ev);
        }catch (Exception e){new ExceptionUtils(e);}
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // getWidth and getHeight report the size from the last layout, not the spec just
            // measured, so both are 0 on the first pass.
            mWidth=this.getWidth();
            mHeight=this.getHeight();
        }catch (Exception e){new ExceptionUtils(e);}

    }

    @Override
    protected void layoutChildren() {
        try{
            // Runs first so the children exist and have measured widths before they are read
            // below.
            super.layoutChildren();
            // The bound comes from the adapter's static list size rather than getChildCount;
            // getChildAt indexes the views currently attached to the grid.
            for(int i = 0; i<HubGridAdapter.getListhubSize(); i++){
                final View item = getChildAt(i);
                switch (HubGridAdapter.getGridSize()){
                    // With a measured width of 300, case 1 gives 100. Case 2 gives 300/3*2 = 200,
                    // because the division runs first. Case 3 keeps 300, and the default gives 100.
                    case 1: mWidth=item.getMeasuredWidth()/3;
                        params   = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Params are replaced only when the width differs, since setLayoutParams
                        // requests another layout, which would otherwise repeat on every pass.
                        if (item.getLayoutParams() == null || item.getLayoutParams().width != params.width)
                            item.setLayoutParams(new GridView.LayoutParams(params));
                        Log.d("TEST ADAPTER 1 >>>>>> ", mWidth+"");
                        break;
                    case 2: mWidth=item.getMeasuredWidth()/3*2;
                        params   = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (item.getLayoutParams() == null || item.getLayoutParams().width != params.width)
                            item.setLayoutParams(new GridView.LayoutParams(params));
                        Log.d("TEST ADAPTER 2 >>>>>> ", mWidth+"");
                        break;
                    // Grid size 3 keeps each child at its full measured width.
                    case 3: mWidth=item.getMeasuredWidth();
                        params   = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (item.getLayoutParams() == null || item.getLayoutParams().width != params.width)
                            item.setLayoutParams(new GridView.LayoutParams(params));
                        Log.d("TEST ADAPTER 3 >>>>>> ", mWidth+"");
                        break;
                    // Any grid size other than 1, 2 or 3 falls back to one third, the same as case
                    // 1.
                    default: mWidth=item.getMeasuredWidth()/3;
                        params   = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (item.getLayoutParams() == null || item.getLayoutParams().width != params.width)
                            item.setLayoutParams(new GridView.LayoutParams(params));
                        Log.d("TEST ADAPTER DEFAULT >>>>>> ", mWidth+"");
                        break;
                };
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }


}
