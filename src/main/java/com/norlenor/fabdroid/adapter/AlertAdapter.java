/*
 * Lists categories as rows that show the name, with an optional remote image as the row
 * background. getView reuses rows through a Holder. The Holder remembers the row's original
 * background and the image link it last asked for. The asynchronous image callback checks that
 * link, so a recycled row never shows an image meant for an earlier position.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class AlertAdapter extends BaseAdapter {

    public static final String TAG = "AlertAdapter";
    private List<Category> mListAlert;
    private Context mContext;

    public AlertAdapter(Context context, List<Category> mListAlert) {
        this.mContext = context;
        this.mListAlert = mListAlert;
    }

    @Override
    public int getCount() {

        int result = 0;
        try {
            // A null list gives a count of zero, because the exception is caught.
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
            Holder view;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent; the list supplies the layout parameters when it
                // adds the row.
                convertView = vi.inflate(R.layout.item_alert, null);

                view = new Holder(convertView);
                convertView.setTag(view);
            } else {
                view = (Holder) convertView.getTag();
            }
            view.categoryTitleTextView.setText(mListAlert.get(position).name);
            final Holder holder = view;
            // The link is cleared and the background restored first, so a reused row drops the
            // previous item's link and image.
            holder.imageLink = null;
            convertView.setBackgroundDrawable(holder.defaultBackground);

            // icon_large is a path relative to the base URL. When it is null, the row keeps its
            // default background.
            if (mListAlert.get(position).icon_large != null) {
                final String link = BuildConfigData.getBASE_URL()
                        + mListAlert.get(position).icon_large;
                holder.imageLink = link;

                final View itemView = convertView;
                ImageLoader.getInstance().loadImage(link, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // If the row was rebound before this load finished, imageLink now holds
                        // another link or null, so this bitmap is thrown away.
                        if (!link.equals(holder.imageLink)) {
                            return;
                        }
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
                        itemView.setBackgroundDrawable(drawable);
                    }
                });
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return convertView;
    }

    class Holder {
        TextView categoryTitleTextView;
        String imageLink;
        Drawable defaultBackground;

        public Holder(View view) {
            try {
                // Captured from the freshly inflated row, before any loaded image replaces it, so
                // that getView can restore it.
                defaultBackground = view.getBackground();
                categoryTitleTextView = (TextView) view.findViewById(R.id.item_alert);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }
}
