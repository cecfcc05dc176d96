/*
 * Lists categories in rows that show each category's name, reusing rows through a Holder that
 * caches the title and content text views. getCount and getItem report failures to ExceptionUtils
 * and fall back to zero and null.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class AlertInfoAdapter extends BaseAdapter {
    public static final String TAG = "AlertInfoAdapter";
    private List<Category> mListAlert;
    private Context mContext;


    public AlertInfoAdapter(Context context, List<Category> mListAlert) {
        this.mContext = context;
        this.mListAlert = mListAlert;
    }

    @Override
    public int getCount() {
        int result = 0;
        try {
            // A null list yields zero rows, because the exception is caught.
            result = mListAlert.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        try {
            // An out-of-range position returns null after the error is reported.
            result = mListAlert.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            Holder holder;
            // A new row is inflated once and tagged with its Holder; a recycled row gets its
            // Holder back from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_alert_info, null);

                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Only the category name is bound for each position.
            holder.categoryTitleTextView.setText(mListAlert.get(position).name);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return convertView;
    }

    class Holder {
        TextView categoryTitleTextView;
        TextView categoryInformationTextView;

        public Holder(View view) {
            try {

                categoryTitleTextView = (TextView) view.findViewById(R.id.alert_infomation_title);
                categoryInformationTextView = (TextView) view.findViewById(R.id.alert_infomation_content);

            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
