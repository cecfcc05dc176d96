/*
 * Shows a list of SyndicalHistories entries as rows of five text fields: enterprise, degree,
 * formatted join date, internal number and an insurance yes/no label. getView inflates
 * item_syndical_histories only when no recycled row is given, caches the five TextViews in a
 * Holder kept in the row's tag, then fills them for the requested position. Errors in any
 * overridden method go to ExceptionUtils, and the method returns 0, null or the row as it stands.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.SyndicalHistories;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class SyndicalHistoriesMandatAdapter extends BaseAdapter {
    public static final String TAG = SyndicalHistoriesMandatAdapter.class.getSimpleName();


    private Context mContext;
    private List<SyndicalHistories> listMandats;

    public SyndicalHistoriesMandatAdapter(Context context, List<SyndicalHistories> listMandats) {
        mContext = context;
        this.listMandats = listMandats;
    }

    @Override
    public int getCount() {
        try {
            return listMandats.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached when listMandats is null or size() throws; the list then appears empty.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            Holder holder;
            if (convertView != null) {
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_syndical_histories, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }
            holder.enterprise.setText(listMandats.get(position).enterprise);
            holder.degree.setText(listMandats.get(position).degree);
            // join_date passes through DateHelper.formateDateFromstring before it is shown.
            holder.join_date.setText(DateHelper.formateDateFromstring(listMandats.get(position).join_date));
            holder.internal_number.setText(listMandats.get(position).internal_number);
            // The insurance flag is read as a boolean: true shows the OUI label and false the NON
            // label, so every bound row gets one of the two texts.
            if (listMandats.get(position).insurance) {
                holder.insurance.setText("Assurance conducteur MACIF OUI");
            } else {
                if (!listMandats.get(position).insurance) {
                    holder.insurance.setText("Assurance conducteur MACIF NON");
                }
            }


            return rowView;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // If filling fails partway, the row is still returned, and any field not yet set keeps the
        // text from the item it showed before.
        return rowView;
    }

    class Holder {

        TextView enterprise;
        TextView degree;
        TextView join_date;
        TextView internal_number;
        TextView insurance;


        /**
         * Looks up all five TextViews once per inflated row, so later binds of a recycled row skip
         * findViewById.
         */
        public Holder(View view) {
            try {

                enterprise = (TextView) view.findViewById(R.id.enterprise);
                degree = (TextView) view.findViewById(R.id.degree);
                join_date = (TextView) view.findViewById(R.id.join_date);
                internal_number = (TextView) view.findViewById(R.id.internal_number);
                insurance = (TextView) view.findViewById(R.id.insurance);


            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

}//SyndicalHistoriesMandatAdapter
