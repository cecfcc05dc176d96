/*
 * Shows a list of designated mandates through a BaseAdapter, one item_designated_mandats row per
 * entry with its mandate title, formatted designation date and the person who designated it. Rows
 * are recycled through a Holder kept in each view's tag, and getItemId is simply the position.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.DesignatedMandat;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class DesignatedMandatAdapter extends BaseAdapter {
    public static final String TAG = "DesignatedMandatAdapter";

    private Context mContext;
    private List<DesignatedMandat> listMandats;

    public DesignatedMandatAdapter(Context mContext, List<DesignatedMandat> listMandats) {
        this.mContext = mContext;
        // The list is kept as given, so changes to it appear once the view redraws.
        this.listMandats = listMandats;
    }

    @Override
    public int getCount() {
        return listMandats.size();
    }
    @Override
    public Object getItem(int position) {
        return listMandats.get(position);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            DesignatedMandatAdapter.Holder holder;
            // Inflates and tags a new row only when there is no recycled view; otherwise the
            // Holder from the tag is reused.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_designated_mandats, null);
                holder = new DesignatedMandatAdapter.Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DesignatedMandatAdapter.Holder) convertView.getTag();
            }

            holder.mandats_title.setText(listMandats.get(position).mandate);
            // The raw designation_date string goes through DateHelper.formateDateFromstring before
            // display.
            holder.designation_date.setText(DateHelper.formateDateFromstring(listMandats.get(position).designation_date));
            holder.designated_by.setText(listMandats.get(position).designated_by);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // After an exception the row is returned only as far as it was bound.
        return convertView;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Holds the three TextViews, found once per inflated row.
     */
    class Holder {
        TextView mandats_title;
        TextView  designation_date;
        TextView designated_by;

        public Holder(View convertView) {
            try {
                mandats_title = (TextView) convertView.findViewById(R.id.mandats_title);
                designation_date = (TextView)  convertView.findViewById(R.id.designation_date);
                designated_by = (TextView) convertView.findViewById(R.id.designated_by);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
