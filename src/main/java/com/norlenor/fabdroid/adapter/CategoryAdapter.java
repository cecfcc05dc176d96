/*
 * Feeds a list of point-of-interest filter categories to an AdapterView, one row per Category with
 * its name and icon. getView picks the icon from the category label: the drawable
 * "<label>_clicked" for the row whose id matches mCurrentCategory, and the plain "<label>"
 * drawable for the others. When no drawable has that name, it loads the remote icon_medium image
 * through Glide instead. Binding the selected row also writes its id to
 * BaseMapActivity.CATEGORY_FILTER_ID, and setCategory changes which row counts as selected. Each
 * row gets a touch listener that swaps the selected row back to its plain icon and text colour.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.activity.BaseMapActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    public static final String TAG = "CategoryAdapter";
    private Context            mContext;
    private List<Category>     mListCategory;
    /**
     * Selected category id, or null when none is selected; it is compared with each Category's
     * String id through String.valueOf, so 5 matches the id "5".
     */
    private Integer            mCurrentCategory;

    /**
     * The given list itself becomes the backing list, so later changes to it show on the next
     * redraw; any exception here is handed to ExceptionUtils.
     */
    public CategoryAdapter(Context context, List<Category> listCategory, Integer currentCategory) {
        try {
            mContext = context;
            mListCategory = new ArrayList<>();
            mListCategory = listCategory;
            mCurrentCategory = currentCategory;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public int getCount() {
        // If the list is null the exception goes to ExceptionUtils and 0 is returned, so the view
        // shows no rows.
        try {
            return mListCategory.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;

    }

    /**
     * Only stores the new selection; rows already on screen keep their look until getView binds
     * them again, for example after notifyDataSetChanged.
     */
    public void setCategory(Integer currentCategory) {
        mCurrentCategory = currentCategory;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null list ends in null instead of an exception.
        try {
            return mListCategory.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow row positions, not category ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            Holder holder ;
            // Inflates item_poi_filter and creates a Holder only when there is no view to recycle;
            // a recycled row reuses the Holder kept in its tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_poi_filter, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.categoryTextView.setText(mListCategory.get(position).name);

            // A category with a null id gets no icon, and its text colour is reset like an
            // unselected row.
            final Category cat = mListCategory.get(position);
            if (mListCategory.get(position).id != null) {
                String currentCategoryId = mListCategory.get(position).id;

                // check category available in icons name
                if (mCurrentCategory != null && String.valueOf(mCurrentCategory).equals(currentCategoryId)) {
                    // getIdentifier returns 0 when no drawable has that name; e.g. label "park"
                    // looks up park_clicked here, and the resId > 0 test below then falls back to
                    // the remote icon.
                    holder.resId = mContext.getResources().getIdentifier(mListCategory.get(position).label + "_clicked", "drawable",
                            mContext.getPackageName());
                    // Binding the selected row publishes its id in a static field of
                    // BaseMapActivity for code that reads it there.
                    BaseMapActivity.CATEGORY_FILTER_ID = mCurrentCategory;
                    // Text colour changes only when the flavor_fo string resource equals
                    // saint_martin; in any other flavor the layout's colour stays.
                    if ("saint_martin".equals(mContext.getString(R.string.flavor_fo))) {
                        holder.categoryTextView.setTextColor(mContext.getResources().getColor(R.color.red));
                    }
                } else {
                    // check category available in icons name
                    holder.resId = mContext.getResources().getIdentifier(mListCategory.get(position).label, "drawable", mContext.getPackageName());
                    if ("saint_martin".equals(mContext.getString(R.string.flavor_fo))) {
                        holder.categoryTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                }

                // load locally from drawable
                if (holder.resId > 0) {
                    // centerInside scales the drawable to fit inside the image view without
                    // cropping.
                    RequestOptions options = new RequestOptions();
                    options.centerInside();
                    Glide.with(mContext).load(mContext.getResources().getDrawable(holder.resId)).apply(options).into(holder.categoryTImageView);
                } else {
                    // load images from glide
                    final Holder viewHolder = holder;
                    RequestOptions options = new RequestOptions();
                    options.centerInside();
                    // The URL is the configured base URL with the category's icon_medium path
                    // appended.
                    Glide.with(mContext).load(BuildConfigData.getBASE_URL() + mListCategory.get(position).icon_medium).apply(options)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try {
                                        if (viewHolder.resId > 0) {
                                            viewHolder.categoryTImageView.setImageDrawable(mContext.getResources().getDrawable(viewHolder.resId));
                                            viewHolder.categoryTImageView.setTag(viewHolder.resId);
                                        } else {
                                            Log.w(TAG, "Unable to find drawable for: " + mListCategory.get(position).id);
                                        }
                                    } catch (Exception x) {
                                        new ExceptionUtils(x);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                        boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into the
                                    // image view itself.
                                    return false;
                                }
                            }).into(holder.categoryTImageView);
                }
            } else {
                // Clearing cancels any Glide request still running for this recycled view, so it
                // cannot later fill in an icon for a category with no id.
                Glide.with(mContext).clear(holder.categoryTImageView);
                holder.categoryTImageView.setImageDrawable(null);
                holder.resId = 0;
                if ("saint_martin".equals(mContext.getString(R.string.flavor_fo))) {
                    holder.categoryTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }

            final Holder viewHolder = holder;
            // The listener is replaced on every bind, so it always captures this row's position
            // and category.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Runs for every touch event, not just a tap, and only the currently selected
                    // row reacts.
                    try {
                        // reset selection
                        if (mCurrentCategory != null && String.valueOf(mCurrentCategory).equals(cat.id)) {
                            // remove unselected category
                            int removedCategoryId = mContext.getResources().getIdentifier(mListCategory.get(position).label, "drawable",
                                    mContext.getPackageName());
                            // The text colour is reset whether or not the plain drawable exists.
                            if ("saint_martin".equals(mContext.getString(R.string.flavor_fo))) {
                                viewHolder.categoryTextView.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
                            }
                            if (removedCategoryId > 0) {
                                viewHolder.categoryTImageView.setImageDrawable(mContext.getResources().getDrawable(removedCategoryId));
                            } else {
                                if (mListCategory.get(position).id != null) {
                                    Log.w(TAG, "Unable to find drawable for: " + mListCategory.get(position).id);
                                }
                            }
                        }
                    } catch (Exception x) {
                        new ExceptionUtils(x);
                    }
                    // Returning false leaves the touch unconsumed, so the list's own click and
                    // selection handling still runs.
                    return false;
                }
            });
            return convertView;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // After an exception, returns whatever convertView holds at that point, which may be null
        // or a partly bound row.
        return convertView;
    }

    /**
     * Caches the row's text and image views so recycled rows skip findViewById; resId keeps the
     * drawable id last chosen for the row, 0 when the category has no id or no drawable was found.
     */
    class Holder {
        TextView categoryTextView;
        ImageView categoryTImageView;
        Integer resId;


        public Holder(View convertView) {
            try {
                categoryTextView = convertView.findViewById(R.id.text_poi_filter);
                categoryTImageView = convertView.findViewById(R.id.image_poi_filter);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
