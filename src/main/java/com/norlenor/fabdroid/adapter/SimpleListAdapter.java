/*
 * Backs a RecyclerView of favourites: onCreateViewHolder inflates simple_list_row into a
 * CustomViewHolder, and onBindViewHolder binds only when the feature's kind is "directory" or
 * "events", treating each list entry as a Favorite. CustomViewHolder.bind reads image, name and
 * summary from the favourite's subject map, shows either a bundled placeholder or an image fetched
 * with Picasso from the base URL plus the stored path, and sets a click handler reporting that
 * favourite to the listener. Exceptions in each step are handed to ExceptionUtils.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Favorite;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * This adapter shows a list of favorites, each row with:
 * - a left image
 * - a title
 * - a subtitle
 * - an unique listener
 */
public class SimpleListAdapter extends RecyclerView.Adapter<SimpleListAdapter.CustomViewHolder> {
    private Context mContext;
    /**
     * Raw list; for the directory and events kinds every entry must be a Favorite, or the cast in
     * onBindViewHolder throws and the row stays unbound.
     */
    private List mObjectList;
    /**
     * Its kind decides whether rows are bound at all; for any other kind onBindViewHolder leaves
     * each row as inflated or recycled.
     */
    private Feature mFeature;
    private final OnItemClickListener listener;
    private Favorite mFavorite;
    /**
     * Scratch list cleared and refilled from mObjectList on every bind before the entry at the
     * bound position is read from it.
     */
    private List list = new ArrayList<>();

    public SimpleListAdapter(Context pContext, List pList, Feature pFeature, OnItemClickListener pListener) {
        mContext = pContext;
        mObjectList = pList;
        mFeature = pFeature;
        listener = pListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.simple_list_row, parent, false);
            viewHolder = new CustomViewHolder(view);
        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        try {
            if (mFeature.kind.equals("directory") || mFeature.kind.equals("events")) {
                list.clear();
                list.addAll(mObjectList);
                mFavorite = (Favorite) list.get(position);
                holder.bind((Favorite) list.get(position), listener);
            }
        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            // RecyclerView.Adapter's default returns NO_ID, as no stable ids are defined here.
            return super.getItemId(position);
        } catch (Exception pE) {
            new ExceptionUtils(pE);
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list reports zero rows.
            return mObjectList != null ? mObjectList.size() : 0;
        } catch (Exception pE) {
            new ExceptionUtils(pE);
            return 0;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        try {
            super.onDetachedFromRecyclerView(recyclerView);
        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
    }

    @Override
    public String toString() {
        try {
            return super.toString();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return "";
        }
    }


    /**
     * Receives the Favorite of the row that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(Favorite item);
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textView_title;
        protected TextView textView_subtitle;
        protected LinearLayout linearLayout;

        public CustomViewHolder(View view) {
            super(view);
            try {
                linearLayout = view.findViewById(R.id.id_simple_list_row_linear);
                imageView = view.findViewById(R.id.id_thumbnail_iv);
                textView_title = view.findViewById(R.id.id_title_tv);
                textView_subtitle = view.findViewById(R.id.id_subtitle_tv);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * Fills the row from one favourite's subject map and attaches its click handler; called on
         * every bind, so each call replaces the previous handler.
         */
        public void bind(final Favorite mFavorite, final OnItemClickListener listener) {
            try {
                // The image branch runs when Helper.isNotEmptyString returns true for the image path.
                // A path containing "default" then shows the bundled placeholder instead of being
                // loaded.
                if (Helper.isNotEmptyString(mFavorite.subject.get("image"))) {

                    if (mFavorite.subject.get("image").contains("default")) {
                        imageView.setImageResource(R.drawable.placeholder_list);
                    } else {
                        // The stored path is appended to the base URL with no separator added, and
                        // Picasso loads it into the view asynchronously.
                        Picasso.with(mContext).load(BuildConfigData.getBASE_URL() + mFavorite.subject.get("image")).into(imageView);
                    }
                } else {
                    imageView.setImageResource(R.drawable.placeholder_list);
                }
                // Name and summary are set only when non-empty, so in that case a recycled row
                // keeps the text it had before.
                if (Helper.isNotEmptyString(mFavorite.subject.get("name")))
                    textView_title.setText(mFavorite.subject.get("name"));
                if (Helper.isNotEmptyString(mFavorite.subject.get("summary")))
                    textView_subtitle.setText(mFavorite.subject.get("summary"));
                // The handler captures this favourite, so a click reports the item bound last, not
                // the one the view was created for.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null listener throws here and the catch absorbs it, so the click
                            // does nothing.
                            listener.onItemClick(mFavorite);
                        } catch (Exception pE) {
                            new ExceptionUtils(pE);
                        }
                    }
                });

            } catch (Exception pE) {
                new ExceptionUtils(pE);
            }
        }
    }


}
