/*
 * Binds Event objects to item_event rows and picks one of two layouts for each row. The image
 * layout shows the photo with day and month badges, and the text layout shows a full date line
 * under the title. getView sends rows with a null, empty or default photo path to dateGoneImage.
 * Otherwise it starts the image loader on BASE_URL plus the photo path, and the listener switches
 * the row to the image layout through dateVisibleImage when loading starts, or shows no_bg on
 * failure. The eight CharSequence fields are scratch values that dateGoneImage overwrites for each
 * row it formats.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class EventAdapter extends BaseAdapter {
    public static final String TAG = "EventAdapter";
    private Context mContext = null;
    private List<Event> mListEvents;

    /**
     * Written and read within a single dateGoneImage call; between rows they only hold whatever
     * the previous call left.
     */
    private CharSequence dayStart;
    private CharSequence dayNumberStart;
    private CharSequence monthStart;
    private CharSequence hourStart;
    private CharSequence dayEnd;
    private CharSequence dayNumberEnd;
    private CharSequence monthEnd;
    private CharSequence hourEnd;

    /**
     * Holds the eight views of one event row, found once when the row is inflated and then read
     * back from the row's tag.
     */
    class Holder {
        ImageView eventImgImageBlockView;
        ImageView eventImgImageView;
        TextView eventDateTextView;
        TextView eventTitleDateTextView;
        TextView eventTitleTextView;
        TextView eventDateDayTextView;
        TextView eventCategoryTextView;
        TextView eventDateMonthTextView;

        public Holder(View rowView) {
            try {
                eventImgImageBlockView = (ImageView) rowView.findViewById(R.id.event_img_block);
                eventImgImageView = (ImageView) rowView.findViewById(R.id.event_img);
                eventDateTextView = (TextView) rowView.findViewById(R.id.event_date);
                eventTitleDateTextView = (TextView) rowView.findViewById(R.id.event_title_date);
                eventTitleTextView = (TextView) rowView.findViewById(R.id.event_title);
                eventDateDayTextView = (TextView) rowView.findViewById(R.id.event_date_day);
                eventCategoryTextView = (TextView) rowView.findViewById(R.id.event_category);
                eventDateMonthTextView = (TextView) rowView.findViewById(R.id.event_date_month);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }

    /**
     * The list is kept by reference, and every method indexes it by position, so a position must
     * stay within its size.
     */
    public EventAdapter(Context _mContext, List<Event> _mListEvents) {
        mContext = _mContext;
        mListEvents = _mListEvents;
    }

    @Override
    public int getCount() {
        try {
            // A null list ends in the catch, and the adapter then reports no rows.
            return mListEvents.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // An out-of-range position gives null after ExceptionUtils receives the exception.
            return mListEvents.get(position);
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

            // A recycled row must carry the Holder stored by the else branch; any other tag fails
            // the cast and lands in the outer catch.
            if (convertView != null) {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_event, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }

            // The name is parsed as HTML, so tags and entities in it render as formatted text
            // rather than raw markup.
            holder.eventTitleTextView.setText(Html.fromHtml(mListEvents.get(position).name));
            // The category view is hidden for every row, whichever layout the row ends up with.
            holder.eventCategoryTextView.setVisibility(View.GONE);
            // Null, empty or default-image photos all take the text layout; only other paths reach
            // the image loader.
            if (mListEvents.get(position).photo != null) {
                if (!mListEvents.get(position).photo.toString().isEmpty()) {
                    // Only the fourth slash-separated part is checked. For example,
                    // "/uploads/events/default-news-large.jpg" splits into "", "uploads", "events"
                    // and "default-news-large.jpg". A path with fewer parts is loaded as a photo.
                    if (mListEvents.get(position).photo.toString().split("/").length > 3
                            && mListEvents.get(position).photo.toString().split("/")[3].equals("default-news-large.jpg")) {
                        dateGoneImage(position, holder);
                    } else {
                        // The listener runs later on a callback, so it captures a final copy of
                        // the holder, and position is final for the same reason.
                        final Holder viewHolder = holder;
                        // The full address is BASE_URL followed by the stored photo path; the
                        // loader draws into eventImgImageView itself.
                        ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mListEvents.get(position).photo, holder.eventImgImageView, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                try {
                                    dateVisibleImage(position, viewHolder);
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            }

                            // Nothing is done on cancel or completion; on completion the loader
                            // itself puts the bitmap into the ImageView passed to displayImage.
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            // On failure the row keeps the image layout set in onLoadingStarted,
                            // with no_bg drawn in place of the photo.
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                try {
                                    // getDrawable throws for a missing resource, which the inner
                                    // catch absorbs so the callback does not fail.
                                    viewHolder.eventImgImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_bg));
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            }
                        });
                    }
                } else {
                    dateGoneImage(position, holder);
                }
            } else {
                dateGoneImage(position, holder);
            }

        } catch (Exception e) {
            // Any failure while binding leaves the row as far as it got and still returns it.
            new ExceptionUtils(e);
        }

        return rowView;
    }

    /**
     * Image layout: hides the title-date line. When isSameDay(start, end) is false, start
     * and end are stacked in one view. Otherwise only the start's day and month are shown. A null
     * start_date leaves the date views as the recycled row had them.
     */
    public void dateVisibleImage(int position, Holder holder) {
        try {
            // Visibilities are set explicitly because a recycled row may come from the text
            // layout, where these views were GONE.
            holder.eventImgImageBlockView.setVisibility(View.VISIBLE);
            holder.eventTitleDateTextView.setVisibility(View.GONE);
            holder.eventImgImageView.setVisibility(View.VISIBLE);
            if (mListEvents.get(position).start_date != null) {
                if (!DateHelper.isSameDay(mListEvents.get(position).start_date, mListEvents.get(position).end_date)) {
                    holder.eventDateTextView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the space the badges take, so the stacked
                    // date sits in the same place as the badges.
                    holder.eventDateDayTextView.setVisibility(View.INVISIBLE);
                    holder.eventDateMonthTextView.setVisibility(View.INVISIBLE);
                    // For a start on the 12th of March and an end on the 14th in an English
                    // locale, this gives "12", " Mar ", a blank line, then "14" and " Mar", one
                    // part per line.
                    holder.eventDateTextView.setText(DateFormat.format("dd", mListEvents.get(position).start_date) + "\n " + DateFormat.format("MMM", mListEvents.get(position).start_date).toString() + " \n\n "
                            + DateFormat.format("dd", mListEvents.get(position).end_date).toString() + "\n " + DateFormat.format("MMM", mListEvents.get(position).end_date));
                } else {
                    holder.eventDateTextView.setVisibility(View.GONE);
                    holder.eventDateDayTextView.setVisibility(View.VISIBLE);
                    holder.eventDateMonthTextView.setVisibility(View.VISIBLE);
                    holder.eventDateDayTextView.setText(DateFormat.format("dd", mListEvents.get(position).start_date).toString());
                    holder.eventDateMonthTextView.setText(DateFormat.format("MMM", mListEvents.get(position).start_date).toString());
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Text layout, built from "<day> <number> <month> | <hour>" pieces. When isSameDay is
     * false, both ends get the full form joined by " - ". When it is true, the end adds only its
     * hour. Equal instants show the start alone. A null start_date or end_date ends in this
     * method's catch, after the visibility changes and before the text is set.
     */
    public void dateGoneImage(int position, Holder holder) {
        try {
            // Every image-layout view is hidden first, so a recycled image row does not keep its
            // picture or badges.
            holder.eventImgImageBlockView.setVisibility(View.GONE);
            holder.eventImgImageView.setVisibility(View.GONE);
            holder.eventCategoryTextView.setVisibility(View.GONE);
            holder.eventDateTextView.setVisibility(View.GONE);
            holder.eventDateDayTextView.setVisibility(View.GONE);
            holder.eventDateMonthTextView.setVisibility(View.GONE);
            holder.eventTitleDateTextView.setVisibility(View.VISIBLE);
            if (!DateHelper.isSameDay(mListEvents.get(position).start_date, mListEvents.get(position).end_date)) {
                // The pattern EEEE gives the full weekday name and MMMM the full month name, both
                // in the default locale; Helper.ucFirst then treats the weekday.
                dayStart = DateFormat.format("EEEE", mListEvents.get(position).start_date);
                dayNumberStart = DateFormat.format("dd", mListEvents.get(position).start_date);
                monthStart = DateFormat.format("MMMM", mListEvents.get(position).start_date);
                // HH:mm is a 24-hour clock, so a start at 14:05 is formatted as "14:05" before
                // each ":" is replaced with "h".
                hourStart = Helper.replaceBy(String.valueOf(DateFormat.format("HH:mm", mListEvents.get(position).start_date)), ":", "h");
                dayEnd = DateFormat.format("EEEE", mListEvents.get(position).end_date);
                dayNumberEnd = DateFormat.format("dd", mListEvents.get(position).end_date);
                monthEnd = DateFormat.format("MMMM", mListEvents.get(position).end_date);
                hourEnd = Helper.replaceBy(String.valueOf(DateFormat.format("HH:mm", mListEvents.get(position).end_date)), ":", "h");
                // Compares exact instants in milliseconds, not calendar days, so events with
                // different times always get both ends.
                if (mListEvents.get(position).start_date.getTime() != mListEvents.get(position).end_date.getTime()) {
                    String temp = Helper.ucFirst(String.valueOf(dayStart)) + " " + DateHelper.oneByFirst(String.valueOf(dayNumberStart)) + " " + monthStart + " | "
                            + DateHelper.removeZeroFromHour((String) hourStart);
                    // The separator goes between the complete start text and the complete end
                    // text.
                    temp += " - ";
                    temp += Helper.ucFirst(String.valueOf(dayEnd)) + " " + DateHelper.oneByFirst(String.valueOf(dayNumberEnd)) + " " + monthEnd + " | "
                            + DateHelper.removeZeroFromHour((String) hourEnd);
                    holder.eventTitleDateTextView.setText(temp);
                } else {
                    String temp = Helper.ucFirst(String.valueOf(dayStart)) + " " + DateHelper.oneByFirst(String.valueOf(dayNumberStart)) + " " + monthStart + " | "
                            + DateHelper.removeZeroFromHour((String) hourStart);
                    holder.eventTitleDateTextView.setText(temp);
                }
            } else {
                // isSameDay true with different instants: the start is shown in full, then "
                // - " and the end hour only, e.g. "| 09h30 - 17h00" before removeZeroFromHour.
                if (mListEvents.get(position).start_date.getTime() != mListEvents.get(position).end_date.getTime()) {
                    dayStart = DateFormat.format("EEEE", mListEvents.get(position).start_date);
                    dayNumberStart = DateFormat.format("dd", mListEvents.get(position).start_date);
                    monthStart = DateFormat.format("MMMM", mListEvents.get(position).start_date);
                    hourStart = Helper.replaceBy(String.valueOf(DateFormat.format("HH:mm", mListEvents.get(position).start_date)), ":", "h");
                    // Only the end's hour is formatted here; dayEnd, dayNumberEnd and monthEnd
                    // keep values from an earlier row and are not read in this branch.
                    hourEnd = Helper.replaceBy(String.valueOf(DateFormat.format("HH:mm", mListEvents.get(position).end_date)), ":", "h");
                    String temp = Helper.ucFirst(String.valueOf(dayStart)) + " " + DateHelper.oneByFirst(String.valueOf(dayNumberStart)) + " " + monthStart + " | "
                            + DateHelper.removeZeroFromHour((String) hourStart);
                    temp += " - ";
                    temp += DateHelper.removeZeroFromHour((String) hourEnd);
                    holder.eventTitleDateTextView.setText(temp);
                } else {
                    // Equal start and end: only the start pieces are built, so the end fields are
                    // neither written nor read.
                    dayStart = DateFormat.format("EEEE", mListEvents.get(position).start_date);
                    dayNumberStart = DateFormat.format("dd", mListEvents.get(position).start_date);
                    monthStart = DateFormat.format("MMMM", mListEvents.get(position).start_date);
                    hourStart = Helper.replaceBy(String.valueOf(DateFormat.format("HH:mm", mListEvents.get(position).start_date)), ":", "h");
                    String temp = Helper.ucFirst(String.valueOf(dayStart)) + " " + DateHelper.oneByFirst(String.valueOf(dayNumberStart)) + " " + monthStart + " | "
                            + DateHelper.removeZeroFromHour((String) hourStart);
                    holder.eventTitleDateTextView.setText(temp);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
