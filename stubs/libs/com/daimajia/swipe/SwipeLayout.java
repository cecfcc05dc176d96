/* Small working replacement for the daimajia AndroidSwipeLayout library (not served by any registry here): a row whose surface slides left by a horizontal drag or by open()/close() to show the views under it. */
package com.daimajia.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose last child is the surface and whose earlier children are the bottom views.
 * The bottom views are laid out against the right edge; the surface slides left by up to the
 * widest bottom view (drag from the right edge), which reveals them. While the row is closed the
 * bottom views are kept INVISIBLE so that a tap on the surface can never reach a button under it.
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom views stay in place and the surface slides off them. */
    public enum ShowMode {
        LayDown
    }

    public enum Status {
        Middle, Open, Close
    }

    /** Told when the row becomes fully open or fully closed (used by the item manager). */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper mDragHelper;
    private final int mTouchSlop;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final List<View> mHiddenBottomViews = new ArrayList<>();

    private ShowMode mShowMode = ShowMode.LayDown;
    // State asked for by open()/close() or chosen at the end of a drag.
    private boolean mOpen;
    // Horizontal offset of the surface, from -dragDistance (open) to 0 (closed).
    private int mSurfaceOffset;
    private Status mReportedStatus = Status.Close;
    // True only while the touch-down of a gesture that no child took is handed to the drag helper,
    // so that a plain touch does not capture the surface (a capture would stop list scrolling).
    private boolean mIgnoreCapture;
    private boolean mIsTap;
    private float mDownX;
    private float mDownY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public Status getOpenStatus() {
        int dragDistance = getDragDistance();
        if (dragDistance == 0) {
            // Not measured yet (or nothing to reveal): report the state that was asked for.
            return mOpen ? Status.Open : Status.Close;
        }
        if (mSurfaceOffset == 0) {
            return Status.Close;
        }
        if (mSurfaceOffset == -dragDistance) {
            return Status.Open;
        }
        return Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        mOpen = true;
        moveSurface(smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        mOpen = false;
        moveSurface(smooth);
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    private View getSurfaceView() {
        int count = getChildCount();
        return count > 0 ? getChildAt(count - 1) : null;
    }

    private int getSurfaceBaseLeft(View surface) {
        return getPaddingLeft() + ((LayoutParams) surface.getLayoutParams()).leftMargin;
    }

    /** Width of the widest bottom view that is not GONE, margins included. */
    private int getDragDistance() {
        int distance = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            distance = Math.max(distance, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        return Math.min(distance, Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void moveSurface(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int dragDistance = getDragDistance();
        int target = mOpen ? -dragDistance : 0;
        int targetLeft = getSurfaceBaseLeft(surface) + target;
        if (smooth && dragDistance > 0 && getWidth() > 0
                && mDragHelper.smoothSlideViewTo(surface, targetLeft, surface.getTop())) {
            postInvalidateOnAnimation();
            return;
        }
        mDragHelper.abort();
        mSurfaceOffset = target;
        if (getWidth() > 0) {
            surface.offsetLeftAndRight(targetLeft - surface.getLeft());
        }
        surfaceMoved();
        requestLayout();
    }

    /** Shows or hides the bottom views after a move and reports a newly reached state. */
    private void surfaceMoved() {
        if (mSurfaceOffset == 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    child.setVisibility(INVISIBLE);
                    mHiddenBottomViews.add(child);
                }
            }
        } else if (!mHiddenBottomViews.isEmpty()) {
            for (View child : mHiddenBottomViews) {
                if (child.getVisibility() == INVISIBLE && child.getParent() == this) {
                    child.setVisibility(VISIBLE);
                }
            }
            mHiddenBottomViews.clear();
        }
        invalidate();

        Status status = getOpenStatus();
        if (status != mReportedStatus) {
            mReportedStatus = status;
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                if (status == Status.Open) {
                    listener.onOpen(this);
                } else if (status == Status.Close) {
                    listener.onClose(this);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int parentRight = right - left - getPaddingRight();
        int parentTop = getPaddingTop();
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childRight = parentRight - lp.rightMargin;
            int childTop = parentTop + lp.topMargin;
            child.layout(childRight - child.getMeasuredWidth(), childTop,
                    childRight, childTop + child.getMeasuredHeight());
        }

        int dragDistance = getDragDistance();
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mSurfaceOffset = mOpen ? -dragDistance : 0;
        } else {
            mSurfaceOffset = Math.max(-dragDistance, Math.min(0, mSurfaceOffset));
        }
        if (surface.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) surface.getLayoutParams();
            int surfaceLeft = getSurfaceBaseLeft(surface) + mSurfaceOffset;
            int surfaceTop = parentTop + lp.topMargin;
            surface.layout(surfaceLeft, surfaceTop,
                    surfaceLeft + surface.getMeasuredWidth(), surfaceTop + surface.getMeasuredHeight());
        }
        surfaceMoved();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View surface = getSurfaceView();
        if (child == surface || surface == null || surface.getVisibility() != VISIBLE) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // A bottom view is drawn only in the part the surface has uncovered.
        canvas.save();
        canvas.clipRect(surface.getRight(), 0, getWidth(), getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsTap = false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took this touch: follow it here, for a drag or a tap.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsTap = true;
                mIgnoreCapture = true;
                mDragHelper.processTouchEvent(ev);
                mIgnoreCapture = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsTap = false;
                }
                mDragHelper.processTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = mIsTap && mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING;
                mDragHelper.processTouchEvent(ev);
                mIsTap = false;
                if (tap) {
                    performTap();
                }
                return true;
            default:
                mIsTap = false;
                mDragHelper.processTouchEvent(ev);
                return true;
        }
    }

    /**
     * A tap that no child took goes to this layout's click listener, or else to the nearest
     * ancestor inside the list row that has one (for example the row view of a ViewHolder).
     */
    private void performTap() {
        if (hasOnClickListeners()) {
            performClick();
            return;
        }
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof RecyclerView) && !(parent instanceof AdapterView)) {
            View view = (View) parent;
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            parent = parent.getParent();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !mIgnoreCapture && child == getSurfaceView() && getDragDistance() > 0;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == getSurfaceView() ? getDragDistance() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int base = getSurfaceBaseLeft(child);
            return Math.max(base - getDragDistance(), Math.min(base, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == getSurfaceView()) {
                mSurfaceOffset = left - getSurfaceBaseLeft(changedView);
                surfaceMoved();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int dragDistance = getDragDistance();
            float minVelocity = mDragHelper.getMinVelocity();
            if (xvel < -minVelocity) {
                mOpen = true;
            } else if (xvel > minVelocity) {
                mOpen = false;
            } else {
                mOpen = mSurfaceOffset < -dragDistance / 2;
            }
            int targetLeft = getSurfaceBaseLeft(releasedChild) + (mOpen ? -dragDistance : 0);
            if (mDragHelper.settleCapturedViewAt(targetLeft, releasedChild.getTop())) {
                postInvalidateOnAnimation();
            }
        }
    }
}
