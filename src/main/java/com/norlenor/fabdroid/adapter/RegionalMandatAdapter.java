/*
 * Lists regional mandates in a list view: each row, inflated from item_regional_mandats or reused
 * through the Holder tag, shows the mandate's instance, its last election date reformatted by
 * DateHelper.formateDateFromstring, and its job. Exceptions are handed to ExceptionUtils, and
 * getView still returns the row.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.RegionalMandat;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class RegionalMandatAdapter extends BaseAdapter {
    public static final String TAG = RegionalMandatAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference; the adapter reads it on every count, item and view request.
     */
    private List<RegionalMandat> listMandats;

    public RegionalMandatAdapter(Context mContext, List<RegionalMandat> listMandats) {
        this.mContext = mContext;
        this.listMandats = listMandats;
    }


    @Override
    public int getCount() {
        // A null list makes size() throw, so zero rows are reported.
        try {
            return listMandats.size();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Null for a position out of range or a null list.
        try {
            return listMandats.get(position);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        try {
            Holder holder;
            // A reused row already holds its Holder as tag, so findViewById runs only when a row
            // is inflated.
            if (cellView != null) {
                holder = (Holder) cellView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.item_regional_mandats, null);
                holder = new Holder(cellView);
                cellView.setTag(holder);
            }
            holder.instance.setText(listMandats.get(position).instance);
            // The raw date string is converted for display before being set.
            holder.last_election_date.setText(DateHelper.formateDateFromstring(listMandats.get(position).last_election_date));
            holder.job.setText(listMandats.get(position).job);

        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }
        return cellView;
    }

    /**
     * Caches the three text views; if a lookup throws, the ones after it stay null.
     */
    class Holder {
        TextView instance;
        TextView last_election_date;
        TextView job;

        public Holder(View view) {
            try {
                instance = view.findViewById(R.id.instance);
                last_election_date = view.findViewById(R.id.last_election_date);
                job = view.findViewById(R.id.job);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

}
