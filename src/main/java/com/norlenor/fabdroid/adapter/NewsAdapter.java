/*
 * Backs a list view of news items: getCount and getItem read the list given to the constructor,
 * and getView fills a recycled or newly inflated item_news row whose child views are cached in a
 * Holder stored as the view's tag. Each row gets its title decoded from HTML and its category
 * label hidden. In the main_picture branch, the image is either hidden with the text left-aligned,
 * or loaded asynchronously with Universal Image Loader, whose listener finishes the row once the
 * load completes or fails. Exceptions in each method are handed to ExceptionUtils instead of
 * propagating.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.adapterExtensions.NewsSmartCCIAdapter;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    public static final String TAG = NewsAdapter.class.getSimpleName();
    /**
     * Context used to get the layout inflater and, in the load-failure callback, the no_bg
     * drawable.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so edits by the caller show up on the next getCount or
     * getView; the caller still has to notify the adapter.
     */
    private List<News> mListNews;

    public NewsAdapter(Context pContext, List<News> pListNews) {
        mListNews = pListNews;
        mContext = pContext;
    }

    @Override
    public int getCount() {
        // A null list makes size() throw; the catch then reports zero rows instead of crashing the
        // list.
        try {
            return mListNews.size();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        try {
            return mListNews.get(i);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    /**
     * The position doubles as the id, so an id names a slot, not a particular news item.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View cellView, ViewGroup parent) {
        try {

            String youtube = mListNews.get(position).youtube_code;
            final Holder holder;
            // A recycled row already carries the Holder set as its tag when it was inflated, so
            // child lookups happen once per inflated view.
            if (cellView != null) {
                holder = (Holder) cellView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.item_news, null);
                holder = new Holder(cellView);
                cellView.setTag(holder);
            }
            // Set on both paths so a recycled row never keeps the previous item's title; the title
            // may contain HTML markup, which Html.fromHtml turns into styled text.
            if (mListNews.get(position).title != null) {
                holder.newsTitleTextView.setText(Html.fromHtml(mListNews.get(position).title));
            } else {
                holder.newsTitleTextView.setText("");
            }


            //HIDE CATEGORY IN DEFAULT
            holder.newsCategoryTextView.setVisibility(View.GONE);

            if ("saint_martin".equals("smartcci")) {
                if (mListNews.get(position).categories != null && mListNews.get(position).categories.size() > 0) {
                    NewsSmartCCIAdapter.Companion.setCustomImageOnSmartCCINewsCell(holder.newsImgImageView, BuildConfigData.getBASE_URL() + mListNews.get(position).main_picture, mListNews.get(position).categories.get(0).name);
                } else {
                    NewsSmartCCIAdapter.Companion.setCustomImageOnSmartCCINewsCell(holder.newsImgImageView, BuildConfigData.getBASE_URL() + mListNews.get(position).main_picture, "");
                }
            } else {
                // A null path, an empty path and the default picture all end in the same text-only
                // layout: image hidden, container and title left-aligned.
                if (mListNews.get(position).main_picture != null) {
                    if (!mListNews.get(position).main_picture.toString().isEmpty()) {

                        // Index 3 is the fourth "/" segment:
                        // "/uploads/news/default-news-large.jpg" splits into "", "uploads",
                        // "news", "default-news-large.jpg". A path with fewer segments is loaded as
                        // a picture.
                        if (mListNews.get(position).main_picture.toString().split("/").length > 3
                                && mListNews.get(position).main_picture.toString().split("/")[3].equals("default-news-large.jpg")) {
                            holder.newsImgImageView.setVisibility(View.GONE);

                            holder.newsLinearLayout.setGravity(Gravity.LEFT);
                            holder.newsTitleTextView.setGravity(Gravity.LEFT);
                        } else {
                            // The URL is the base URL followed directly by main_picture with no
                            // separator added; the load is asynchronous, so the listener below
                            // completes the row's layout later.
                            ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mListNews.get(position).main_picture, holder.newsImgImageView, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    try {
                                        // On failure the row still shows an image slot, filled
                                        // with the bundled no_bg drawable.
                                        holder.newsImgImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_bg));
                                        holder.newsImgImageView.setVisibility(View.VISIBLE);
                                    } catch (Exception pE) {
                                        new ExceptionUtils(pE);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    try {
                                        // Visibility is restored here because a recycled cell may
                                        // have been hidden earlier by one of the text-only
                                        // branches.
                                        holder.newsImgImageView.setVisibility(View.VISIBLE);
                                        holder.newsLinearLayout.setGravity(Gravity.LEFT);
                                        holder.newsTitleTextView.setGravity(Gravity.LEFT);
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                }
                            });

                        }


                    } else {
                        holder.newsImgImageView.setVisibility(View.GONE);

                        holder.newsLinearLayout.setGravity(Gravity.LEFT);
                        holder.newsTitleTextView.setGravity(Gravity.LEFT);
                    }


                } else {
                    holder.newsImgImageView.setVisibility(View.GONE);

                    holder.newsLinearLayout.setGravity(Gravity.LEFT);
                    holder.newsTitleTextView.setGravity(Gravity.LEFT);
                }

            }

        } catch (Exception pE) {
            new ExceptionUtils(pE);
        }

        // Returned even when an exception was caught, so a row that failed part way is shown with
        // whatever was already set.
        return cellView;

    }

    /**
     * Caches the four child views of item_news; if a lookup throws, the fields after it stay null.
     */
    class Holder {

        LinearLayout newsLinearLayout;
        ImageView newsImgImageView;
        TextView newsTitleTextView;
        TextView newsCategoryTextView;

        public Holder(View view) {
            try {
                newsLinearLayout = view.findViewById(R.id.ll_news);
                newsImgImageView = view.findViewById(R.id.news_img);
                newsTitleTextView = view.findViewById(R.id.news_title);
                newsCategoryTextView = view.findViewById(R.id.news_category);

            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

}
