/*
 * Binds Job beans to RecyclerView rows showing a date or a "new" badge, title, HTML description,
 * company, contract and a candidate label. onCreateViewHolder inflates item_search_result, and the
 * ViewHolder captures the date view's original text colours and background. onBindViewHolder
 * restores those defaults before deciding whether to apply the badge styling, so a recycled row
 * does not keep a badge from an earlier job. Date parsing and HTML conversion each have their own
 * catch that blanks just that view; any other failure goes to ExceptionUtils and stops the rest of
 * the binding for that row.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Date;
import java.util.List;

/**
 * Adaptateur permettant d'afficher l'ensemble de offres
 * Class adapter for Job offers
 *
 */

public class JobResultAdapter extends RecyclerView.Adapter<JobResultAdapter.ViewHolder> {

    public static final String TAG = "JobResultAdapter";
    private List<Job> mList;

    private Context mContext;


    public JobResultAdapter(final Context pContext, final List<Job> pList) {

        try {
            this.mList = pList;
            this.mContext = pContext;
        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        try {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            final View contactView = inflater.inflate(R.layout.item_search_result, parent, false);

            // Return a new holder instance
            final ViewHolder viewHolder = new ViewHolder(contactView);

            return viewHolder;

        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Returns the Job at an adapter position, or null for a bad position or a null list.
     */
    public Job getvalue(final int position) {
        try {
            return mList.get(position);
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

            holder.dateTextView.setTextColor(holder.dateDefaultColors);
            holder.dateTextView.setBackground(holder.dateDefaultBackground);
            try {
                Date createdAt = DateHelper.convertStringToDate(job.created_at, DateHelper.datetimeFormat);
                // The hour difference from DateHelper is compared with 24 inclusively: 5 or 24
                // shows the new badge in white on bg_new, while 25 shows the creation date in
                // French format.
                long diffHour = DateHelper.getDiffDate(createdAt, null, DateHelper.DIFF_HOURS);
                if (diffHour <= 24) {
                    holder.dateTextView.setText(mContext.getResources().getString(R.string.newOffert));
                    holder.dateTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    holder.dateTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_new));
                } else {
                    holder.dateTextView.setText(DateHelper.stringToFrenchDate(String.valueOf(job.created_at)));
                }
            } catch (final Exception e) {
                // A created_at that fails to parse, or a failing helper, leaves the date view
                // empty while the title and other fields are still bound.
                holder.dateTextView.setText("");
                new ExceptionUtils(e);
            }

            holder.titleTextView.setText(job.title);
            try {
                // Html.fromHtml turns tags in the description into styled text; any exception from
                // the conversion empties the view instead of stopping the row.
                holder.contentTextView.setText(Html.fromHtml(job.description));
            } catch (final Exception e) {
                holder.contentTextView.setText("");
                new ExceptionUtils(e);
            }

            Log.d("job.company", String.valueOf(job.company));
            // Company and contract share one separator: this block shows or hides it, then the
            // contract block below overrides it, so with a valid company but no contract the
            // separator ends up INVISIBLE.
            if (StringHelper.isStringValid(job.company)) {
                holder.companytTextView.setText(job.company);
                holder.companytTextView.setVisibility(View.VISIBLE);
                holder.separatortTextView.setVisibility(View.VISIBLE);
            } else {
                // GONE frees the company's space in the row, unlike the INVISIBLE used for the
                // contract.
                holder.companytTextView.setVisibility(View.GONE);
                holder.separatortTextView.setVisibility(View.GONE);
            }

            if (StringHelper.isStringValid(job.contract)) {
                holder.contractTextView.setText(job.contract);
                holder.contractTextView.setVisibility(View.VISIBLE);
                holder.separatortTextView.setVisibility(View.VISIBLE);
            } else {
                holder.contractTextView.setVisibility(View.INVISIBLE);
                holder.separatortTextView.setVisibility(View.INVISIBLE);
            }

            // The candidate label appears only when the job has a valid email; otherwise its text
            // is cleared so a recycled row does not keep it.
            if (StringHelper.isStringValid(job.email)) {
                holder.candidateTextView.setText(mContext.getString(R.string.candidate));
            } else {
                holder.candidateTextView.setText("");
            }

        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        try {
            // size() on a null list throws and is reported as an empty adapter.
            return mList.size();
        } catch (final Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView dateTextView;
        TextView titleTextView;
        TextView contentTextView;
        TextView companytTextView;
        TextView contractTextView;
        TextView separatortTextView;
        TextView candidateTextView;
        ColorStateList dateDefaultColors;
        Drawable dateDefaultBackground;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(final View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            try {
                dateTextView = (TextView) itemView.findViewById(R.id.result_date);
                titleTextView = (TextView) itemView.findViewById(R.id.result_title);
                contentTextView = (TextView) itemView.findViewById(R.id.result_content);
                companytTextView = (TextView) itemView.findViewById(R.id.result_company);
                contractTextView = (TextView) itemView.findViewById(R.id.result_contract);
                separatortTextView = (TextView) itemView.findViewById(R.id.result_separator);
                candidateTextView = (TextView) itemView.findViewById(R.id.result_candidate);
                // Captured once per holder from the freshly inflated layout, before any binding
                // changes them; onBindViewHolder uses these values to undo the new-offer styling.
                dateDefaultColors = dateTextView.getTextColors();
                dateDefaultBackground = dateTextView.getBackground();
            } catch (final Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
