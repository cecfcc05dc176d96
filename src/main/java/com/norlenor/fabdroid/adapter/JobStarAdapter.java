package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

/**
 * Adaptateur permettant d'afficher l'ensemble de offres
 * Class adapter for Individual Favorites
 *
 */

public class JobStarAdapter extends RecyclerView.Adapter<JobStarAdapter.ViewHolder> {

    public static final String TAG = "JobStarAdapter";
    private List<Job> mList;
    /**
     * Set to true after a successful delete and never reset in this class. Callers read it through
     * isRemoveClick.
     */
    boolean isRemoveClick = false;


    /**
     * The context is not kept; views get theirs from the parent.
     */
    public JobStarAdapter(final Context pContext, final List<Job> pList) {
        this.mList = pList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        try {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            final View contactView = inflater.inflate(R.layout.item_star, parent, false);

            // Return a new holder instance
            final ViewHolder viewHolder = new ViewHolder(contactView);

            return viewHolder;

        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final Job job = mList.get(position);

            holder.titleTextView.setText(job.title);
            holder.companyTextView.setText(job.company);

            // When created_at is not valid the date view is cleared.
            if (StringHelper.isStringValid(job.created_at))
                holder.dateTextView.setText(DateHelper.stringToFrenchDate(String.valueOf(job.created_at)));
            else
                holder.dateTextView.setText("");

            // The listener captures job and position at bind time.
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The row leaves the list only when the database reports at least one
                        // deleted row. Otherwise the list and the screen stay as they are.
                        long rowsDeleted = Job.deleteStarJob(BaseApp.getDatabaseAdapter(), job);
                        if (rowsDeleted > 0) {
                            mList.remove(position);
                            notifyItemRemoved(position);
                            // A full refresh rebinds every row, replacing listeners whose captured
                            // positions shifted after the removal.
                            notifyDataSetChanged();
                            setClicked(true);
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        try {
            return mList.size();
        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    public Job getJob(final int position) {
        try {
            return mList.get(position);
        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public boolean isRemoveClick() {
        return isRemoveClick;
    }

    public void setClicked(final boolean clicked) {
        isRemoveClick = clicked;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView dateTextView;
        TextView titleTextView;
        TextView deleteTextView;
        TextView companyTextView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(final View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            try {
                dateTextView = (TextView) itemView.findViewById(R.id.star_date);
                titleTextView = (TextView) itemView.findViewById(R.id.star_title);
                deleteTextView = (TextView) itemView.findViewById(R.id.star_delete);
                companyTextView = (TextView) itemView.findViewById(R.id.star_company);
            } catch (final Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
