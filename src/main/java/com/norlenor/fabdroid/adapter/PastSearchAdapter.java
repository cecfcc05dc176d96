/*
 * Shows past searches in a RecyclerView, each entry a Pair of search text and date:
 * onCreateViewHolder inflates item_search into a ViewHolder holding the two text views, and
 * onBindViewHolder fills them and tags the row with its pair. Errors in each step are handed to
 * ExceptionUtils instead of propagating.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PastSearchAdapter extends RecyclerView.Adapter<PastSearchAdapter.ViewHolder> {

    public static final String TAG = PastSearchAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * first is the search text, second the date; the list is read by reference on every count and
     * bind.
     */
    private List<Pair<String, Date>> mStringList;

    public PastSearchAdapter(List<Pair<String, Date>> pStringList, Context pContext) {
        mContext = pContext;
        mStringList = pStringList;
    }

    @Override
    public PastSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PastSearchAdapter.ViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_search, parent, false);
            viewHolder = new PastSearchAdapter.ViewHolder(view);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Null if inflation threw.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PastSearchAdapter.ViewHolder holder, int position) {
        try {
            Pair<String, Date> pair = mStringList.get(position);
            /** Date string **/
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateStr = simpleDateFormat.format(pair.second);
            holder.dateTextView.setText(dateStr);
            holder.searchTextView.setText(pair.first);
            // The pair is kept as the item view's tag so code holding that view can recover the
            // entry through getTag.
            holder.itemView.setTag(pair);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list reports zero items.
            return mStringList.size();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;
        TextView searchTextView;

        public ViewHolder(View view) {
            super(view);
            try {
                dateTextView = view.findViewById(R.id.search_job_date);
                searchTextView = view.findViewById(R.id.search_job_value);
            } catch (Exception pE) {
                new ExceptionUtils(pE);
            }
        }
    }
}
