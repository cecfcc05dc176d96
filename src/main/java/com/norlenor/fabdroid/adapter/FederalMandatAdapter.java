/*
 * Shows each FederalMandat as a one-line row holding its mandate text, inflated from
 * item_federal_mandats. Rows are recycled with a Holder kept on the view tag, so each row's view
 * is looked up once. Count and item lookups fall back to 0 and null when access to the list
 * throws.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.FederalMandat;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class FederalMandatAdapter extends BaseAdapter {
    public static final String TAG = "FederalMandatAdapter";
    private Context mContext = null;
    private List<FederalMandat> listMandats;

    /**
     * The lookup here has no try block of its own; a failing cast is caught by getView's catch,
     * since the Holder is built there.
     */
    class Holder {
        TextView mandats_title;

        public Holder(View rowView) {
            mandats_title = (TextView) rowView.findViewById(R.id.mandats_title);
        }

    }


    public FederalMandatAdapter(Context _mContext, List<FederalMandat> _listMandats) {
        try {
            mContext = _mContext;
            listMandats = _listMandats;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public int getCount() {
        try {
            // A null list makes this throw, and the catch reports 0 rows.
            return listMandats.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return listMandats.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids move when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {

            Holder holder;

            // A non-null convertView must have been inflated by this adapter, or its tag is not a
            // Holder.
            if (convertView != null) {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_federal_mandats, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }

            // Only the mandate field is shown; a null entry throws and leaves the recycled text in
            // place.
            holder.mandats_title.setText(listMandats.get(position).mandate);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        // If inflating failed, this is the original convertView, which may be null.
        return rowView;
    }

}
