package com.norlenor.fabdroid.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Touch listener to set on a ListView (setOnTouchListener) so that a row can be swiped away
 * sideways. A row whose position canDismiss accepts follows the finger; released past half the
 * list's width, or flung sideways, it slides out and onDismiss gets its position. Otherwise it
 * slides back. The row is put back in place after onDismiss, so the callback decides whether the
 * item really leaves the adapter (e.g. after a confirmation). Vertical moves are left to the list.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public static final String TAG = "SwipeDismissListViewTouchListener";

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;

    // System values, read once
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    // State of the current gesture
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private View mDownView;
    private VelocityTracker mVelocityTracker;

    /**
     * True while a row slides out, until onDismiss has run; new gestures are ignored meanwhile.
     */
    private boolean mDismissing;

    public interface DismissCallbacks {
        /**
         * Whether the row at this adapter position may be swiped.
         */
        boolean canDismiss(int position);

        /**
         * Called once a row has slid out, with the dismissed positions from highest to lowest,
         * so removing them in this order keeps the remaining positions valid.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mDismissing) {
                        return false;
                    }
                    // The row under the finger, if any and if it may be dismissed.
                    int position = mListView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    if (position != AdapterView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                        mDownPosition = position;
                        mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                        mDownX = motionEvent.getRawX();
                        mDownY = motionEvent.getRawY();
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }
                    // The list still gets the down event, for scrolling and clicks.
                    return false;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mVelocityTracker == null || mDownView == null) {
                        break;
                    }
                    mVelocityTracker.addMovement(motionEvent);
                    float deltaX = motionEvent.getRawX() - mDownX;
                    float deltaY = motionEvent.getRawY() - mDownY;
                    // A mostly horizontal move past the touch slop starts the swipe.
                    if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        mSwiping = true;
                        mListView.requestDisallowInterceptTouchEvent(true);
                        // The list drops its own handling of this gesture (pressed row, long
                        // press), since the swipe now owns it.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        mListView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (mSwiping) {
                        mDownView.setTranslationX(deltaX);
                        // Fully transparent at half the list's width.
                        float fraction = Math.abs(deltaX) / Math.max(1, mListView.getWidth());
                        mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * fraction)));
                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (mVelocityTracker == null) {
                        break;
                    }
                    boolean wasSwiping = mSwiping;
                    if (mSwiping && mDownView != null) {
                        float deltaX = motionEvent.getRawX() - mDownX;
                        mVelocityTracker.addMovement(motionEvent);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float velocityX = mVelocityTracker.getXVelocity();
                        float velocityY = mVelocityTracker.getYVelocity();

                        boolean dismiss = false;
                        boolean toRight = deltaX > 0;
                        if (Math.abs(deltaX) > mListView.getWidth() / 2) {
                            dismiss = true;
                        } else if (Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
                                && Math.abs(velocityY) < Math.abs(velocityX) && (velocityX > 0) == (deltaX > 0)) {
                            // A sideways fling in the direction of the move.
                            dismiss = true;
                            toRight = velocityX > 0;
                        }

                        if (dismiss) {
                            slideOut(mDownView, mDownPosition, toRight);
                        } else {
                            slideBack(mDownView);
                        }
                    }
                    resetGesture();
                    return wasSwiping;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (mVelocityTracker == null) {
                        break;
                    }
                    if (mSwiping && mDownView != null) {
                        slideBack(mDownView);
                    }
                    resetGesture();
                    break;
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    private void slideBack(View rowView) {
        try {
            rowView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Slides the row off the list, then reports it and puts the (recycled) row view back.
     */
    private void slideOut(final View rowView, final int position, boolean toRight) {
        try {
            mDismissing = true;
            int width = mListView.getWidth();
            rowView.animate().translationX(toRight ? width : -width).alpha(0).setDuration(mAnimationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                rowView.animate().setListener(null);
                                mCallbacks.onDismiss(mListView, new int[]{position});
                                rowView.setTranslationX(0);
                                rowView.setAlpha(1);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                            mDismissing = false;
                        }
                    });
        } catch (Exception e) {
            mDismissing = false;
            new ExceptionUtils(e);
        }
    }

    private void resetGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = AdapterView.INVALID_POSITION;
        mSwiping = false;
    }
}
