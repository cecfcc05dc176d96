/*
 * Shows a list of Training entries in rows built from the item_experience layout: the school, a
 * year range, and the description. getView inflates a row only when none is recycled, stores a
 * Holder with the three TextViews as the row's tag, then fills them. Exceptions are passed to
 * ExceptionUtils, and each method falls back to 0, null or the current row.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Training;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TrainingAdapter extends BaseAdapter {
    public static final String TAG = TrainingAdapter.class.getSimpleName();


    private Context mContext;
    private List<Training> mListTrainings;

    public TrainingAdapter(Context context, List<Training> listTrainings) {
        mContext = context;
        mListTrainings = listTrainings;
    }

    @Override
    public int getCount() {
        try {
            return mListTrainings.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // An empty count here also covers a null list.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return mListTrainings.get(position);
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
                rowView = inflater.inflate(R.layout.item_experience, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }
            // A new SimpleDateFormat is built on every bind; the "yyyy" pattern keeps only the
            // four-digit year.
            DateFormat dateFormat = new SimpleDateFormat("yyyy");
            holder.experienceCompanyTextView.setText(mListTrainings.get(position).school);
            // Builds the range text from both years; for example, a start in 2015 and an end in
            // 2018 give "2015 - 2018". If either value cannot be formatted, the exception jumps to
            // the catch and the description line is left unset.
            holder.experienceFromTextView.setText(dateFormat.format(mListTrainings.get(position).start_year) + " - " + dateFormat.format(mListTrainings.get(position).end_year));
            holder.experienceTitleTextView.setText(mListTrainings.get(position).description);

            return rowView;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return rowView;
    }

    class Holder {
        /**
         * Field names come from the shared experience layout: the "from" view holds the year
         * range, "title" holds the description and "company" holds the school.
         */
        TextView experienceFromTextView;
        TextView experienceTitleTextView;
        TextView experienceCompanyTextView;


        public Holder(View view) {
            try {
                experienceFromTextView = (TextView) view.findViewById(R.id.experience_from);
                experienceTitleTextView = (TextView) view.findViewById(R.id.experience_title);
                experienceCompanyTextView = (TextView) view.findViewById(R.id.experience_company);


            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

}//TrainingAdapter
