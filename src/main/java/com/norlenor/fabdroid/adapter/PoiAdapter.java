/*
 * Fills a list view with points of interest from the item_poi layout, reusing rows through a
 * Holder stored as the view's tag. getView picks the arrow and pictogram in order: a fixed arrow
 * when mArrowId is set, then an emergency pictogram when the calling activity's name contains
 * "Emergency", then a map-category pictogram, each drawable found by the name "list_" plus the
 * category. It then sets the HTML-decoded name and the distance text from Helper.getDistance, and
 * starts a CustomAsyncTask on the pictogram view with colorFeature. Exceptions are handed to
 * ExceptionUtils.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.POI;
import com.norlenor.fabdroid.utils.helper.CustomAsyncTask;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    public static final String TAG = "CompanyAdapter";

    private List<POI> mList;
    private Context mContext;
    /**
     * Drawable id for the arrow; 0 means none is fixed, so the category branches in getView choose
     * it.
     */
    private int mArrowId = 0;
    private String callingActivity;
    /**
     * Handed with the pictogram view and context to each CustomAsyncTask started in getView.
     */
    public String colorFeature;

    public PoiAdapter(Context pContext, List<POI> pList, String pCallingActivity, String pColorFeature) {
        mList = pList;
        mContext = pContext;
        callingActivity = pCallingActivity;
        colorFeature = pColorFeature;
    }

    @Override
    public int getCount() {
        try {
            // A null list makes size() throw and the catch reports zero rows.
            return mList.size();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return mList.get(position);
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
            if (cellView != null) {
                // Recycled rows carry their Holder as tag, so the view lookups run once per
                // inflated row.
                holder = (Holder) cellView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.item_poi, null);
                holder = new Holder(cellView);
                cellView.setTag(holder);
            }
            if (mArrowId != 0) {
                holder.poiArrowImageView.setImageDrawable(mContext.getResources().getDrawable(mArrowId));
            } else if (mList.get(position).emergencies_category != null && !mList.get(position).emergencies_category.isEmpty() && callingActivity.contains("Emergency")) {
                //POI EMERGENCY
                int emergencyPictoId = mContext.getResources().getIdentifier("list_" + mList.get(position).emergencies_category, "drawable", mContext.getPackageName());
                if (emergencyPictoId != 0) {
                    holder.poiPictoImageView.setImageDrawable(mContext.getResources().getDrawable(emergencyPictoId));
                }
                // Emergency rows get the blue arrow, map-category rows the purple one.
                holder.poiArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_blue));
            } else if (mList.get(position).map_category != null && !mList.get(position).map_category.isEmpty()) {

                // Same name lookup as above, built from map_category instead.
                if (mContext.getResources().getIdentifier("list_" + mList.get(position).map_category, "drawable", mContext.getPackageName()) != 0) {
                    holder.poiPictoImageView.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("list_" + mList.get(position).map_category, "drawable", mContext.getPackageName())));
                }

                holder.poiArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_purple));
            }
            holder.poiNameTextView.setText(Html.fromHtml(mList.get(position).name));
            // The numeric distance is turned into display text by Helper.getDistance.
            holder.poiDistanceTextView.setText(Helper.getDistance(mList.get(position).distance));

            if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {

                try {

                    // Its own try block reports a failure to start the task without reaching the
                    // outer handler.
                    new CustomAsyncTask(holder.poiPictoImageView, colorFeature, mContext).execute();
                } catch (Exception pE) {
                    new ExceptionUtils(pE);
                }
            }

        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }


        return cellView;

    }

    class Holder {
        TextView poiNameTextView;
        ImageView poiPictoImageView;
        ImageView poiArrowImageView;
        TextView poiDistanceTextView;

        public Holder(View view) {
            try {
                poiNameTextView = view.findViewById(R.id.poi_name);
                poiPictoImageView = view.findViewById(R.id.picto_img);
                poiArrowImageView = view.findViewById(R.id.arrow_img);
                poiDistanceTextView = view.findViewById(R.id.poi_distance);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

        }
    }

}
