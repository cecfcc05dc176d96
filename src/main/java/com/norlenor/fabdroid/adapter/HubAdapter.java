/*
 * Feeds an AdapterView from a list of string maps, one cell per map, each cell showing only an
 * image found by name among the app's drawables. getView inflates cell_hub only when no cell is
 * offered for reuse and caches its ImageView in a Holder stored as the view's tag, so recycled
 * cells skip the view lookup. Failures are handed to ExceptionUtils and replaced by a fallback
 * value instead of being thrown.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Adaptateur permettant de d'afficher les micro-applications dans une Gridview
 * Class adapter for Hub
 *
 */
public class HubAdapter extends BaseAdapter {
    public static final String TAG = "HubAdapter";
    private Context mContext;
    private List<HashMap<String, String>> mListHub;


    /**
     * Constructeur
     *
     * @param pContext
     * @param pListHub
     */
    public HubAdapter(Context pContext, List<HashMap<String, String>> pListHub) {
        this.mContext = pContext;
        this.mListHub = pListHub;
    }

    @Override
    public int getCount() {
        // A null list makes size() throw, which is caught so the grid reports zero cells.
        try {
            return mListHub.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return mListHub.get(position);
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
        Holder holder;
        View v = convertView;
        try {
            //si il n'y a pas de convertView
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the layout params on the root of cell_hub are not
                // applied.
                v = inflater.inflate(R.layout.cell_hub, null);
                // Creating holder
                holder = new Holder(v);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            Resources resources = mContext.getResources();
            // getIdentifier resolves a drawable by its name in this app's package and returns 0
            // when no such drawable exists; getDrawable then throws and the catch leaves the
            // cell's image unset.
            int resId = resources.getIdentifier(mListHub.get(position).get(1), "drawable",
                    mContext.getPackageName());
            holder.hubImageView.setImageDrawable(resources.getDrawable(resId));

        } catch (Exception e) {
            new ExceptionUtils(e);

        }

        return v;
    }

    /**
     * Cache les views d'une cellule
     */
    class Holder {
        ImageView hubImageView;

        public Holder(View pView) {
            try {
                hubImageView = (ImageView) pView.findViewById(R.id.hub_cell);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
