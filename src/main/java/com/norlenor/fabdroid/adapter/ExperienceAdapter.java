/*
 * Binds Experience entries to item_experience rows that show the company, the description and a
 * date line. Both dates are formatted as a full month name and year in the locale of the app's
 * resources. An end date later than the current time marks the entry as ongoing, and the line then
 * reads "Depuis" followed by the start alone. Otherwise it shows the start and the end joined by "
 * - ".
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Experience;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExperienceAdapter extends BaseAdapter {
    public static final String TAG = "ExperienceAdapter";
    private Context mContext = null;
    private List<Experience> mListExperiences;

    class Holder {
        TextView experienceFromTextView;
        TextView experienceTitleTextView;
        TextView experienceCompanyTextView;

        public Holder(View rowView) {
            try {
                experienceFromTextView = (TextView) rowView.findViewById(R.id.experience_from);
                experienceTitleTextView = (TextView) rowView.findViewById(R.id.experience_title);
                experienceCompanyTextView = (TextView) rowView.findViewById(R.id.experience_company);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }

    /**
     * Stores both references without checking them; a null list only shows up later as a count of
     * 0.
     */
    public ExperienceAdapter(Context _mContext, List<Experience> _mListExperiences) {
        try {
            mContext = _mContext;
            mListExperiences = _mListExperiences;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public int getCount() {
        try {
            // A null list throws, and the catch turns that into an empty list.
            return mListExperiences.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return mListExperiences.get(position);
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

            // A recycled row reuses the Holder tag set when it was first inflated, so findViewById
            // runs only once per row.
            if (convertView != null) {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_experience, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }

            // Conversion des dates
            new SimpleDateFormat("yyyy-MM-dd");
            Date date_start = mListExperiences.get(position).date_start;
            Date date_end = mListExperiences.get(position).date_end;
            // The day is dropped, so two dates in the same month and year format identically; a
            // start in March comes out as the month name and the four-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", mContext.getResources().getConfiguration().locale);
            // A null date_start or date_end throws here, before any text is set, so the row keeps
            // everything from the recycled row.
            String dateFrom = formatter.format(date_start.getTime());
            String dateTo = formatter.format(date_end.getTime());
            holder.experienceCompanyTextView.setText(mListExperiences.get(position).company);
            // The comparison uses the time of binding, so a row can switch from "Depuis …" to a
            // closed range on a later redraw once the end date passes.
            if (date_end.after(new Date()))
                holder.experienceFromTextView.setText("Depuis " + dateFrom);
            else
                holder.experienceFromTextView.setText(dateFrom + " - " + dateTo);
            // The description, not a title field, fills experienceTitleTextView.
            holder.experienceTitleTextView.setText(mListExperiences.get(position).description);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return rowView;
    }

}
