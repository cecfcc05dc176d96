/*
 * Shows one discussion with its comments in a RecyclerView: position 0 is drawn as a header from
 * headerLayout with its comment-count view hidden, and every later position uses the item layout.
 * onBindViewHolder stores each DiscussionMessage in the tags of the row and its clickable views,
 * and the ViewHolder's click handler reads it back from the tag and passes it to the listener.
 * That listener is the Context given to the constructor, which must implement
 * DiscussionCommentsListener. Images are loaded with Universal Image Loader from paths added to
 * BuildConfigData's base URL.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.view.RoundedImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscussionCommentsAdapter extends RecyclerView.Adapter<DiscussionCommentsAdapter.ViewHolder> {

    public static final String         TAG          = "DiscussionCommentsAdapter";
    private static final int           TYPE_HEADER  = 0;
    private static final int           TYPE_ITEM    = 1;
    /**
     * Click target taken from the constructor's Context; every click callback goes through it.
     */
    DiscussionCommentsListener         mOnreportListener;
    private List<DiscussionMessage>    mMessages;
    /**
     * Layout resource for the header row at position 0.
     */
    private int                        headerLayout;
    /**
     * Layout resource for every comment row; 0 until the constructor sets it.
     */
    private int                        resId        = 0;

    public interface DiscussionCommentsListener {

        void onReport(DiscussionMessage event);

        void onCommentClick(DiscussionMessage event);

        void onImageClick(DiscussionMessage event);
    }

    /**
     * The Context must implement DiscussionCommentsListener, or the cast throws ClassCastException
     * out of the constructor.
     */
    public DiscussionCommentsAdapter(List<DiscussionMessage> msgs, Context context, int layout, int headerLayout) {
        resId = layout;
        mMessages = msgs;
        this.headerLayout = headerLayout;
        mOnreportListener = (DiscussionCommentsListener) context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView         reportBtn       = null;
        private ImageView         imgViewMsg      = null;
        private TextView          txtViewSender   = null;
        private TextView          txtViewContent  = null;
        private TextView          txtViewPostDate = null;
        private TextView          txtViewComment  = null;
        private RoundedImageView  avatar          = null;

        public ViewHolder(View view) {
            super(view);
            try {
                txtViewSender = view.findViewById(R.id.msg_sender);
                imgViewMsg = view.findViewById(R.id.msg_image);
                reportBtn = view.findViewById(R.id.msg_report);
                txtViewContent = view.findViewById(R.id.msg_content);
                txtViewComment = view.findViewById(R.id.msg_comments);
                txtViewPostDate = view.findViewById(R.id.msg_post_date);
                avatar = view.findViewById(R.id.profile_avatar);
                // The row, image, comment count and report button all share this handler, and
                // onClick tells them apart by view id.
                view.setOnClickListener(this);
                imgViewMsg.setOnClickListener(this);
                txtViewComment.setOnClickListener(this);
                view.findViewById(R.id.msg_report).setOnClickListener(this);

            } catch (Exception e) {
                new ExceptionUtils(e);
            }

        }

        @Override
        public void onClick(View view) {

            try {
                // The message comes from the tag onBindViewHolder set on the clicked view; clicks
                // on a view without one of these three ids do nothing.
                if (view.getId() == R.id.msg_comments) {
                    mOnreportListener.onCommentClick(((DiscussionMessage) view.getTag()));
                } else if (view.getId() == R.id.msg_report) {
                    mOnreportListener.onReport(((DiscussionMessage) view.getTag()));
                } else if (view.getId() == R.id.msg_image) {
                    mOnreportListener.onImageClick(((DiscussionMessage) view.getTag()));
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

        }
    }

    @Override
    public DiscussionCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = null;
        try {
            // Both layouts are inflated on every call and one is dropped; a view type other than
            // the two known ones returns null.
            v = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
            View header_v = LayoutInflater.from(viewGroup.getContext()).inflate(headerLayout, viewGroup, false);

            if (i == TYPE_ITEM) {
                return new ViewHolder(v);
            } else if (i == TYPE_HEADER) {
                // The header hides its comment-count view, though binding still sets its text.
                header_v.findViewById(R.id.msg_comments).setVisibility(View.GONE);
                return new ViewHolder(header_v);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(DiscussionCommentsAdapter.ViewHolder viewHolder, int i) {
        try {
            // Position 0 binds mMessages.get(0) into the header layout, so the list's first
            // message is the one shown as header.
            DiscussionMessage comment = mMessages.get(i);
            // The tags on each clickable view let onClick recover the message bound to this row.
            viewHolder.itemView.setTag(comment);
            viewHolder.reportBtn.setTag(comment);
            viewHolder.imgViewMsg.setTag(comment);
            viewHolder.txtViewComment.setTag(comment);

            viewHolder.txtViewSender.setText(comment.user_name);
            viewHolder.txtViewContent.setText(comment.message);
            viewHolder.txtViewPostDate.setText(DateHelper.formatToPostDate(comment.created_at));
            // With no photo the image view is cleared, so a recycled row does not keep its earlier
            // image.
            if (comment.photo != null && !comment.photo.isEmpty()) {
                Log.w(TAG, "try to load from url: " + BuildConfigData.getBASE_URL() + comment.photo);
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + comment.photo, viewHolder.imgViewMsg);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgViewMsg);
                viewHolder.imgViewMsg.setImageDrawable(null);
            }

            if(comment.user_avatar != null) {
                Log.w(TAG, "try to load avatar: " + BuildConfigData.getBASE_URL() + comment.user_avatar);
                // Avatar paths get a "/" between the base URL and the path, while photo paths are
                // appended directly.
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + "/" + comment.user_avatar, viewHolder.avatar);
            } else {
                // Cancelling a pending avatar load keeps a recycled row from receiving an earlier
                // user's image after the placeholder is set.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
                viewHolder.avatar.setImageResource(R.drawable.avatar_small);
            }
            // 1 comment gives "1 commentaire" and 3 give "3 commentaires". Zero or null comments
            // leave it blank.
            String plurial ="";
            if((comment.comments != null) &&comment.comments.size() >1 ){
                plurial="s";
            }
            if((comment.comments != null) &&comment.comments.size() > 0) {
                viewHolder.txtViewComment.setText(comment.comments.size() + " commentaire"+plurial);
            } else {
                viewHolder.txtViewComment.setText("");
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public int getItemCount() {
        try {
            // Returns 0 if the list is null.
            return mMessages.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Only position 0 is a header; every other position is TYPE_ITEM.
            if (isPositionHeader(position))
                return TYPE_HEADER;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
