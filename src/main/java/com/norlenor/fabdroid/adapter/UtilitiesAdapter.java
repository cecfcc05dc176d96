/*
 * Binds a RecyclerView of title-plus-icon tiles in one of two modes chosen at construction. With
 * the three-argument constructor, each item pairs a title with a drawable resource id. With the
 * four-argument one, each item pairs a title with an image path that is appended to the base URL
 * and loaded by ImageLoader, falling back to empty_icon on failure. onBindViewHolder picks the
 * mode by whether empty_icon is nonzero, while getItemCount picks it by whether mIntegerList is
 * set. Taps are forwarded through ViewHolder to an optional OnItemClickListener.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class UtilitiesAdapter extends RecyclerView.Adapter<UtilitiesAdapter.ViewHolder> {
    public static final String TAG = "utilitiesAdapter";
    OnItemClickListener mItemClickListener;
    private List<Pair<String, Integer>> mIntegerList;
    private List<Pair<String, String>> mStringList;
    private Context mContext;
    /**
     * The layout resource inflated for every row, supplied by either constructor.
     */
    private int resId= 0;
    /**
     * A nonzero value marks string mode and is also the placeholder drawable for failed image
     * loads.
     */
    private int empty_icon = 0;
    public UtilitiesAdapter(List<Pair<String, Integer>> mList, Context mContext, int resID) {
        this.mIntegerList =mList;
        this.mContext = mContext;
        this.resId=resID;
    }

    /**
     * Leaves mIntegerList null, which getItemCount relies on to count mStringList instead.
     */
    public UtilitiesAdapter(List<Pair<String, String>> mList, Context mContext, int resID,int icon) {
        this.mStringList =mList;
        this.mContext = mContext;
        this.resId=resID;
        this.empty_icon=icon;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        try {


            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent; the RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position) {
        try {
            Pair<String, String> datahash = null;
            Pair<String, Integer> data = null;

            if (empty_icon!=0){
                datahash = mStringList.get(position);
                holder.txtViewTitle.setText(datahash.first);
                // The image URL is BuildConfigData.getBASE_URL() followed by the pair's second
                // value; only the failure callback does anything.
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL()+datahash.second, holder.imgViewIcon,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            ((ImageView) view).setImageResource(empty_icon);
                        }catch (Exception e){
                            new ExceptionUtils(e);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                // The row tag holds the bound pair, so a click handler can read the item from the
                // view.
                holder.itemView.setTag(datahash);
            }else{
                data = mIntegerList.get(position);
                holder.txtViewTitle.setText(data.first);
                // Resolves the drawable from the pair's resource id; an unknown id throws into the
                // catch and leaves the previous icon in place.
                if (mContext.getResources().getDrawable(data.second)!=null){

                    holder.imgViewIcon.setImageDrawable(mContext.getResources().getDrawable(data.second));
                }
                holder.itemView.setTag(data);
            }




        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }



    @Override
    public int getItemCount() {
        try {
            // For example, three integer pairs give 3; with neither list set, the call fails into
            // the catch and returns 0.
            if (mIntegerList!=null){
                return mIntegerList.size();
            }else {
                return mStringList.size();
            }

        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return 0;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtViewTitle;
        private ImageView imgViewIcon;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            try {
                txtViewTitle = (TextView) itemLayoutView.findViewById(R.id.utilities_text);
                imgViewIcon = (ImageView) itemLayoutView.findViewById(R.id.utilities_image);
                itemLayoutView.setOnClickListener(this);
            }catch (Exception e){
                new ExceptionUtils(e);
            }

        }

        @Override
        public void onClick(View v) {
            try {

                // With no listener set, taps are ignored; otherwise the listener receives the
                // tapped view and the holder's position.
                if( mItemClickListener != null ) {
                    mItemClickListener.onItemClick(v, getPosition());
                }
            }catch (Exception e){
                new ExceptionUtils(e);
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }



} //utilitiesAdapter
