/* Small working replacement for the daimajia AndroidSwipeLayout library (not served by any registry here): a RecyclerView adapter whose item manager remembers which rows are open. */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

/**
 * Subclasses give the id of the SwipeLayout inside their rows and call
 * mItemManger.bindView(itemView, position) from onBindViewHolder so that a recycled row shows the
 * open or closed state of the position it now holds.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public abstract int getSwipeLayoutResourceId(int position);
}
