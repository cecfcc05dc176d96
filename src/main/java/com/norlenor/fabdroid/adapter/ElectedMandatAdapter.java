/*
 * Binds a list of ElectedMandat objects to rows of item_elective_mandats, one row per entry, each
 * showing its instance, its job and a formatted last election date. getView reuses a recycled row
 * and takes its Holder from the view tag, or it inflates a new row and stores a fresh Holder
 * there, so each row's views are looked up once. getCount and getItem read the list the
 * constructor stored by reference, and they fall back to 0 or null when that access throws.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.ElectedMandat;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class ElectedMandatAdapter extends BaseAdapter {
    public static final String TAG = "ElectedMandatAdapter";
    private Context mContext = null;
    private List<ElectedMandat> listMandats;

    /**
     * Caches one row's three TextViews. If a cast fails, the exception goes to ExceptionUtils and
     * the fields after it stay null.
     */
    class Holder {
        TextView instance;
        TextView last_election_date;
        TextView job;

        public Holder(View rowView) {
            try {
                instance = (TextView) rowView.findViewById(R.id.instance);
                last_election_date = (TextView) rowView.findViewById(R.id.last_election_date);
                job = (TextView) rowView.findViewById(R.id.job);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }

    public ElectedMandatAdapter(Context _mContext, List<ElectedMandat> _listMandats) {
        mContext = _mContext;
        listMandats = _listMandats;
    }

    @Override
    public int getCount() {
        try {
            // A null list throws here, so the count drops to 0 and the list shows as empty.
            return listMandats.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // A position outside the list, or a null list, gives null once ExceptionUtils has
            // received the exception.
            return listMandats.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {

            Holder holder;

            // A non-null convertView is taken to come from this adapter and to carry the Holder
            // that the else branch set as its tag.
            if (convertView != null) {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_elective_mandats, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }

            holder.instance.setText(listMandats.get(position).instance);
            // The stored last_election_date is not shown as is; it goes through
            // DateHelper.formateDateFromstring first.
            holder.last_election_date.setText(DateHelper.formateDateFromstring(listMandats.get(position).last_election_date));
            holder.job.setText(listMandats.get(position).job);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        // If the failure came before inflating, this returns convertView as given, which is null
        // when no row was recycled.
        return rowView;
    }

}
