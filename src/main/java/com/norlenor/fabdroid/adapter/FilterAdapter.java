package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

/**
 * Adaptateur permettant d'afficher la liste des filtres
 * Class managing the filter list
 */

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public static final String TAG = "FilterAdapter";
    // All values and the currently selected ones
    private List<String> mList;
    private List<String> mListSelected;


    /**
     * Both lists are stored as given, not copied, so taps change the caller's selection list
     * directly.
     */
    public FilterAdapter(List<String> pList, List<String> pList2) {
        mList = pList;
        mListSelected = pList2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.item_filter_job, parent, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached only when inflation or holder creation throws.
        return null;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.valueTextView.setText(mList.get(position));
            // A null selection list shows every row unchecked. Matching is by string equality with
            // the row's value.
            if (mListSelected != null && mListSelected.contains(mList.get(position))) {
                holder.checkImageView.setVisibility(View.VISIBLE);
            } else {
                holder.checkImageView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        try {
            return mList.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Returns "" instead of throwing when the position is out of range.
     */
    public String getvalue(int position) {
        try {
            return mList.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView valueTextView;
        ImageView checkImageView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            try {
                valueTextView = (TextView) itemView.findViewById(R.id.item_value);
                checkImageView = (ImageView) itemView.findViewById(R.id.item_check);
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // The check mark's current visibility, not the list, decides which way a tap
                // toggles. The contains checks keep each value in the selection at most once.
                if (checkImageView.getVisibility() == View.VISIBLE) {
                    if (mListSelected.contains(valueTextView.getText().toString())) {
                        mListSelected.remove(valueTextView.getText().toString());
                    }
                    checkImageView.setVisibility(View.INVISIBLE);

                } else {
                    if (!mListSelected.contains(valueTextView.getText().toString())) {
                        mListSelected.add(valueTextView.getText().toString());
                    }
                    checkImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

        }
    }
}
