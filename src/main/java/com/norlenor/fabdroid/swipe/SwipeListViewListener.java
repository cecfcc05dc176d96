package com.norlenor.fabdroid.swipe;

import android.view.View;

/**
 * Callbacks from a swipeable list for row open, close, move, clicks, dismissal and choice mode.
 */
public interface SwipeListViewListener {
    public void onOpened(View view, int position, boolean toRight);

    public void onClosed(View view, int position, boolean fromRight);

    public void onListChanged();

    public void onMove(View view, int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onDismiss(int[] reverseSortedPositions);

    public void onFirstListItem();

    public void onLastListItem();

    public int onChangeSwipeMode(int position);

    /**
     * Start choice mode
     */
    public void onChoiceStarted();

    /**
     * End choice mode
     */
    public void onChoiceEnded();

    /**
     * One or more items were selected
     * 
     * @param position
     *            Position of the last changed item
     * @param checked
     *            Is selected or unselected the last changed item
     */
    public void onChoiceChanged(int position, boolean checked);
}
