package com.norlenor.fabdroid.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Item touch listener (addOnItemTouchListener) that reports a tap on a RecyclerView row with the
 * row's view and adapter position. Scrolls and flings are not taps. The touch is never consumed,
 * so the row's own clickable children still get it.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public static final String TAG = "RecyclerItemClickListener";

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        try {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // The detector sees every event, so it can tell a tap from a scroll.
            boolean isTap = mGestureDetector.onTouchEvent(motionEvent);
            if (isTap && child != null && mListener != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(child, position);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
