/*
 * Shows reporting entries in a RecyclerView: onCreateViewHolder inflates item_reporting into a
 * ReportingViewHolder built with the adapter's context, and onBindViewHolder passes the entry and
 * its position to that holder's bind. Exceptions are handed to ExceptionUtils.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Reporting;
import com.norlenor.fabdroid.viewholders.ReportingViewHolder;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

public class ReportingAdapter extends RecyclerView.Adapter<ReportingViewHolder> {

    /**
     * The reference is final but the list is not copied; changes by the caller must be followed by
     * a notify call.
     */
    private final ArrayList<Reporting> mReportings;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(Reporting reporting);
    }

    public ReportingAdapter(Context pContext, ArrayList<Reporting> pArrayList) {
        mContext = pContext;
        mReportings = pArrayList;
    }

    @Override
    public ReportingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReportingViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_reporting, parent, false);
            viewHolder = new ReportingViewHolder(mContext, view);
        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
        // Null if inflation threw.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ReportingViewHolder holder, int position) {
        try {
            // Binding is fully delegated; a failing bind leaves the holder with its previous
            // contents.
            holder.bind(mReportings.get(position), position);
        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list reports zero items.
            return mReportings.size();
        } catch (Exception pE) {
            new ExceptionUtils(pE);
            return 0;
        }

    }
}
