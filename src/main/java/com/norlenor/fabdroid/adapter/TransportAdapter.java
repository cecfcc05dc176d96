/*
 * Generic base for swipeable RecyclerView adapters that owns the backing item list and its
 * mutation methods, leaving view holder creation and binding to subclasses. Each mutator changes
 * mList and then calls notifyDataSetChanged, so the whole list is redrawn rather than single rows
 * being animated.
 */
package com.norlenor.fabdroid.adapter;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public abstract class TransportAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerSwipeAdapter<VH> {


     private List<T> mList = new ArrayList<>();
      private TreeSet<Integer> sectionHeader = new TreeSet<>();

    public TransportAdapter() {
        try{
            setHasStableIds(false);
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

     /**
      * Adopts the given list as it is in place of the default ArrayList and makes no
      * setHasStableIds call; a null list makes later calls fail into ExceptionUtils.
      */
     public TransportAdapter( List<T> list ) {
         mList = list;
     }

     public void add( T mItem ) {
         try{
             mList.add( mItem );
             notifyDataSetChanged();
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

     /**
      * Inserts before the item currently at position; for example, [a, b] with add(1, c) becomes
      * [a, c, b]. An out-of-range index is caught.
      */
     public void add( int position, T mItem ) {
         try{
             mList.add( position, mItem );
             notifyDataSetChanged();
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

     public void addAll(Collection<? extends T> mCollection) {
         try{
             // Replaces rather than appends: clear() runs first, and a null collection leaves the
             // list unchanged.
             if (mCollection != null) {
                 clear();
                 mList.addAll(mCollection);
                 notifyDataSetChanged();
             }
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

     public void addAll( T... items ) {
         try{
             addAll(Arrays.asList(items));
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

     public void clear() {
         try{
             mList.clear();
             notifyDataSetChanged();
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

     public void remove( T mItem ) {
         try{
             mList.remove( mItem );
             notifyDataSetChanged();
         }catch (Exception e){
             new ExceptionUtils(e);
         }

     }

    public T getItem(int i) {
        try{
            return mList.get(i);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Ids equal positions, which matches the false stable-ids setting.
     */
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        try {
            return mList.size();
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return  0;
    }


}
