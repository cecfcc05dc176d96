/* Small working replacement for the daimajia AndroidSwipeLayout library (not served by any registry here): keeps which adapter positions are open (one at a time) and applies it to bound rows. */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Only one row is open at a time: opening a row closes the others. The open position survives
 * recycling, because bindView reopens or closes each row from it.
 */
public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private final Set<SwipeLayout> mShownLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());
    private final Map<SwipeLayout, PositionListener> mListeners = new WeakHashMap<>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    /**
     * Finds the row's SwipeLayout (by getSwipeLayoutResourceId), ties it to this position and
     * opens or closes it, without animation, as remembered for the position.
     */
    public void bindView(View target, int position) {
        int resId = mAdapter.getSwipeLayoutResourceId(position);
        View found = target.findViewById(resId);
        if (!(found instanceof SwipeLayout)) {
            throw new IllegalStateException("No SwipeLayout with the id given by getSwipeLayoutResourceId(" + position + ")");
        }
        SwipeLayout swipeLayout = (SwipeLayout) found;
        PositionListener listener = mListeners.get(swipeLayout);
        if (listener == null) {
            listener = new PositionListener();
            mListeners.put(swipeLayout, listener);
            swipeLayout.addSwipeListener(listener);
        }
        listener.position = position;
        mShownLayouts.add(swipeLayout);
        if (mOpenPositions.contains(position)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout swipeLayout : new ArrayList<>(mShownLayouts)) {
            swipeLayout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    private class PositionListener implements SwipeLayout.SwipeListener {

        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenPositions.clear();
            mOpenPositions.add(position);
            for (SwipeLayout other : new ArrayList<>(mShownLayouts)) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(position);
        }
    }
}
