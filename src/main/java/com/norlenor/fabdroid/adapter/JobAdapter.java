/*
 * Shows a list of Job beans as rows, each with title, company, contract type and a pin icon whose
 * colour depends on the job category. getView inflates item_job only when no row is offered for
 * reuse, keeps the looked-up views in a Holder set as the view's tag, and then binds every field
 * of that holder for the current position. The constructor keeps the caller's list reference, so
 * later changes to that list show up the next time the list view asks for counts and rows.
 * Failures are passed to ExceptionUtils and replaced by 0, null or the view as it stands.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

/**
 * Adaptateur permettant d'afficher l'ensemble des offres
 * Class adapter for Jobs
 */

public class JobAdapter extends BaseAdapter {
    public static final String TAG = "JobAdapter";
    private List<Job> mList;
    private Context mContext;

    /**
     * Constructeur
     *
     * @param pContext
     * @param pList
     */
    public JobAdapter(Context pContext, List<Job> pList) {
        this.mContext = pContext;
        this.mList = pList;
    }

    @Override
    public int getCount() {
        try {
            // A null list throws on size() and is reported as zero rows.
            return mList.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;

    }

    @Override
    public Object getItem(int position) {
        try {
            return mList.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached for a null list or an index outside 0..size()-1.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the job, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View v = convertView;
        try {

            //réutilise la convertView si elle existe
            if (convertView != null) {
                // The tag is the Holder stored when this row was inflated in the branch below.
                holder = (Holder) v.getTag();
            } else {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the root layout params of item_job are not
                // applied.
                v = inflater.inflate(R.layout.item_job, null);
                // Creating holder
                holder = new Holder(v);
                v.setTag(holder);
            }

            // Text is set for non-null fields and cleared for null ones, so a recycled row never
            // keeps the previous job's text.
            if (mList.get(position) != null) {

                if (mList.get(position).title != null) {
                    holder.poiNameTextView.setText(mList.get(position).title);
                } else {
                    holder.poiNameTextView.setText("");
                }

                if (mList.get(position).company != null) {
                    holder.jobCompanyTextView.setText(mList.get(position).company);
                } else {
                    holder.jobCompanyTextView.setText("");
                }

                if (mList.get(position).contract != null) {
                    holder.jobTypeTextView.setText(mList.get(position).contract);
                } else {
                    holder.jobTypeTextView.setText("");
                }

                // The category picks the pin colour. For a null or unknown category the pin is
                // set back to the placeholder, so a recycled row does not keep its previous pin.
                holder.poiImageView.setImageResource(R.drawable.placeholder_list);
                // Categories are matched exactly and case-sensitively: "service" gives the blue
                // pin, while "Service" matches nothing and leaves resId at 0.
                if (mList.get(position).category != null) {
                    int resId = 0;
                    if (mList.get(position).category.equals("internship")) {
                        resId = R.drawable.list_pin_purple;
                    } else if (mList.get(position).category.equals("service")) {
                        resId = R.drawable.list_pin_blue;
                    } else if (mList.get(position).category.equals("crafter")) {
                        resId = R.drawable.list_pin_brown;
                    } else if (mList.get(position).category.equals("enterprises")) {
                        resId = R.drawable.list_pin_green;
                    }
                    // Only a non-zero id is loaded, since getDrawable throws for id 0.
                    if (resId != 0)
                        holder.poiImageView.setImageDrawable(mContext.getResources().getDrawable(resId));
                }

            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
        // If inflation failed, v is still the convertView passed in, which may be null.
        return v;
    }

    /**
     * cache les views d'une ligne
     */
    class Holder {
        TextView poiNameTextView;
        ImageView poiImageView;
        ImageView arrowImageView;
        TextView jobCompanyTextView;
        TextView jobTypeTextView;

        /**
         * findViewById returns null for an id the layout lacks, so a Holder built from another
         * layout holds nulls that fail when bound.
         */
        public Holder(View pView) {
            try {

                poiNameTextView = (TextView) pView.findViewById(R.id.job_poi_name);

                poiImageView = (ImageView) pView.findViewById(R.id.job_picto_img);
                arrowImageView = (ImageView) pView.findViewById(R.id.job_arrow_img);

                jobCompanyTextView = (TextView) pView.findViewById(R.id.job_poi_company);
                jobTypeTextView = (TextView) pView.findViewById(R.id.job_poi_contract);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
