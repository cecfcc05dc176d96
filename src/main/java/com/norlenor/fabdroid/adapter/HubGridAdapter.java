/*
 * Binds a list of Feature beans to grid cells in one of two styles chosen by the mode string,
 * "photo" or "classic". In both styles a cell gets the feature's colour as background, its logo
 * resolved by drawable name, and its title. Only newly inflated cells build a ViewHolder; recycled
 * cells reuse the one stored in their tag. The feature list and the grid size are static fields,
 * so all instances and the static getters share whatever the last constructor or photo-mode
 * getView stored. Failures go to ExceptionUtils and the method returns its fallback.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class HubGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Static, so constructing a second adapter replaces the list read by the first one and by
     * getListhubSize.
     */
    private static List listhub;
    private String mode;
    private int mWidth;
    /**
     * Set from the grid_size of the feature whose cell is inflated in photo mode; it stays 0 until
     * that happens.
     */
    private static int grid_size;

    /**
     * Constructeur
     *
     * @param pContext
     * @param listhub  list of Features ( for hubs )
     */

    public HubGridAdapter(Context pContext, List<Feature> listhub, String mode) {

        try {
            this.mContext = pContext;
            // Assigned through the class name because the field belongs to the class, not to this
            // instance.
            HubGridAdapter.listhub = listhub;
            this.mode = mode;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public static int getGridSize() {
        return grid_size;
    }

    public void setGridSize(int pGrid_size) {
        grid_size = pGrid_size;
    }

    /**
     * Reads the shared list without an instance; returns 0 when no adapter has stored a list yet,
     * since size() on null throws and is caught.
     */
    public static int getListhubSize() {
        try {
            return listhub.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public int getCount() {
        try {
            return listhub.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }


    @Override
    public Object getItem(int position) {
        try {
            return listhub.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        try {
            // mode is compared with equals, so a null mode throws here and the cell is returned as
            // given; a mode other than the two handled leaves convertView unbound.
            if (mode.equals("photo")) {
                Feature feature1 = (Feature) getItem(position);
                ViewHolder viewHolder = null;
                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    viewHolder = new ViewHolder();
                    grid_size = feature1.grid_size;
                    // The feature's grid size picks which include block of hub_item_manager is
                    // made visible: for grid_size 2, include_two is shown; any value other than 1,
                    // 2 or 3 falls back to the single hub_item_one layout.
                    switch (grid_size) {

                        case 1:
                            v = inflater.inflate(R.layout.hub_item_manager, null);
                            viewHolder.mLinearLayout = (LinearLayout) ((LinearLayout) v
                                    .findViewById(R.id.include_one));
                            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
                            setGridSize(grid_size);
                            break;

                        case 2:
                            v = inflater.inflate(R.layout.hub_item_manager, null);
                            viewHolder.mLinearLayout = (LinearLayout) ((LinearLayout) v
                                    .findViewById(R.id.include_two));
                            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
                            setGridSize(grid_size);
                            break;

                        case 3:

                            v = inflater.inflate(R.layout.hub_item_manager, null);
                            viewHolder.mLinearLayout = (LinearLayout) ((LinearLayout) v
                                    .findViewById(R.id.include_three));
                            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
                            setGridSize(grid_size);
                            break;
                        default:

                            v = inflater.inflate(R.layout.hub_item_one, null);
                            viewHolder.mLinearLayout = (LinearLayout) ((LinearLayout) v
                                    .findViewById(R.id.include_one));
                            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
                            setGridSize(grid_size);
                            break;

                    }

                    // In photo mode the feature colour is applied to this container, not to the
                    // LinearLayout used in classic mode.
                    viewHolder.mRelativeLayout = (RelativeLayout) v.findViewById(R.id.hub_manager_container);

                    viewHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.hub_container);

                    viewHolder.mHubImg = (ImageView) v
                            .findViewById(R.id.hub_img);

                    viewHolder.mHubTextview = (TextView) v
                            .findViewById(R.id.hub_title);


                    v.setTag(viewHolder);

                } else {

                    // A recycled cell keeps the layout chosen for the feature it was first
                    // inflated for; only colour, logo and title are bound again.
                    viewHolder = (ViewHolder) convertView.getTag();
                }


                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException otherwise, which skips the logo and title for this
                // cell.
                viewHolder.mRelativeLayout.setBackgroundColor(Color.parseColor(feature1.color));
                Resources resources = mContext.getResources();
                // getIdentifier returns 0 when no drawable has the logo's name.
                int resId = resources.getIdentifier(feature1.logo, "drawable",
                        mContext.getPackageName());
                viewHolder.mHubImg.setImageResource(resId);
                viewHolder.mHubTextview.setText(feature1.title);


            }

            if (mode.equals("classic")) {


                Feature feature = (Feature) getItem(position);
                ViewHolder viewHolder = null;
                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Classic mode uses hub_item_one whatever the feature's grid size.
                    v = inflater.inflate(R.layout.hub_item_one, null);

                    viewHolder = new ViewHolder();

                    viewHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.hub_container);

                    viewHolder.mHubImg = (ImageView) v
                            .findViewById(R.id.hub_img);

                    viewHolder.mHubTextview = (TextView) v
                            .findViewById(R.id.hub_title);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }


                viewHolder.mLinearLayout.setBackgroundColor(Color.parseColor(feature.color));
                Resources resources = mContext.getResources();
                int resId = resources.getIdentifier(feature.logo, "drawable",
                        mContext.getPackageName());
                viewHolder.mHubImg.setImageResource(resId);
                viewHolder.mHubTextview.setText(feature.title);

            }

        } catch (Exception e) {
            new ExceptionUtils(e);

        }

        return v;
    }


    /**
     * Static nested holder, so it keeps no reference to the adapter; mRelativeLayout is filled
     * only in photo mode.
     */
    static class ViewHolder {

        private TextView mHubTextview;

        private LinearLayout mLinearLayout;

        private RelativeLayout mRelativeLayout;

        private ImageView mHubImg;

    }

}
