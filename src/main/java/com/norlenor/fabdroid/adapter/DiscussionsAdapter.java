/*
 * Lists discussions in a RecyclerView, each row showing sender, text, post date, optional photo,
 * avatar and either a comment count or a "Commenter" prompt. onBindViewHolder stores the bound
 * DiscussionMessage in the tags of the row and its clickable views. The ViewHolder's click handler
 * reads it back and forwards it to the DiscussionListener, which is the Context passed in; comment
 * clicks also pass the row position. updateAt swaps one message and redraws only that row, so a
 * caller can refresh the count after a comment is added.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class DiscussionsAdapter extends RecyclerView.Adapter<DiscussionsAdapter.ViewHolder> {

    public static final String   TAG     = "DiscussionsAdapter";
    private int                  resId   = 0;
    /**
     * Listener cast from the constructor's Context; it receives every click.
     */
    DiscussionListener           mOnreportListener;
    private List<DiscussionMessage>   mMessages;

    public interface DiscussionListener {

        void onReport(DiscussionMessage event);

        void onCommentClick(DiscussionMessage event, int position);

        void onImageClick(DiscussionMessage event);

    }

    /**
     * If the Context does not implement DiscussionListener, the cast fails after resId and
     * mMessages are set, the exception goes to ExceptionUtils and the listener stays null.
     */
    public DiscussionsAdapter(List<DiscussionMessage> msgs, Context context, int layout) {
        try {
            resId = layout;
            mMessages = msgs;
            mOnreportListener = (DiscussionListener) context;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView        reportBtn;
        private final ImageView        imgViewMsg;
        private final TextView         txtViewSender;
        private final TextView         txtViewContent;
        private final TextView         txtViewPostDate;
        private final TextView         txtViewComment;
        private final RoundedImageView avatar;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.profile_avatar);
            reportBtn = view.findViewById(R.id.msg_report);
            imgViewMsg = view.findViewById(R.id.msg_image);
            txtViewSender = view.findViewById(R.id.msg_sender);
            txtViewContent = view.findViewById(R.id.msg_content);
            txtViewComment = view.findViewById(R.id.msg_comments);
            txtViewPostDate = view.findViewById(R.id.msg_post_date);
            // The row, image, comment count and report button share one handler, told apart by
            // view id in onClick.
            view.setOnClickListener(this);
            imgViewMsg.setOnClickListener(this);
            txtViewComment.setOnClickListener(this);
            view.findViewById(R.id.msg_report).setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.msg_comments) {
                    // getPosition gives this holder's position, which the caller can pass back to
                    // updateAt.
                    mOnreportListener.onCommentClick(((DiscussionMessage) view.getTag()), getPosition());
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
    public DiscussionsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, viewGroup, false);
            return new DiscussionsAdapter.ViewHolder(view);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(DiscussionsAdapter.ViewHolder viewHolder, int i) {
        try {
            DiscussionMessage msgTemp = mMessages.get(i);
            viewHolder.txtViewComment.setTag(msgTemp);
            viewHolder.itemView.setTag(msgTemp);
            viewHolder.reportBtn.setTag(msgTemp);
            viewHolder.imgViewMsg.setTag(msgTemp);

            viewHolder.txtViewContent.setText(msgTemp.message);
            viewHolder.txtViewSender.setText(msgTemp.user_name);
            viewHolder.txtViewPostDate.setText(DateHelper.formatToPostDate(msgTemp.created_at));
            // With no photo the image is cleared, so a recycled row does not keep an earlier
            // message's picture.
            if (msgTemp.photo != null && !msgTemp.photo.isEmpty())
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + msgTemp.photo, viewHolder.imgViewMsg);
            else
                viewHolder.imgViewMsg.setImageBitmap(null);
            String plurial ="";
            if(msgTemp.comments != null && msgTemp.comments.size() >1 ){
                plurial="s";
            }

            // 1 comment shows "1 commentaire" and 3 show "3 commentaires"; a null or empty
            // comments list shows the "Commenter" prompt.
            if(msgTemp.comments != null && msgTemp.comments.size() >0 ) {
                viewHolder.txtViewComment.setText(getCountMessages(msgTemp) + " commentaire"+plurial);
            } else {
                viewHolder.txtViewComment.setText("Commenter");
            }

            // A null avatar puts back the placeholder in place of the earlier image.
            if(msgTemp.user_avatar != null) {
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + "/" + msgTemp.user_avatar, viewHolder.avatar);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
                viewHolder.avatar.setImageResource(R.drawable.avatar_small);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Called here only when comments is non-null; a null list would fall back to 0.
     */
    private int getCountMessages(DiscussionMessage msgTemp) {
        try {
            return msgTemp.comments.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Gives the count after one more comment: 2 comments give 3, while a null comments list gives
     * 0, not 1.
     */
    public int updateCountMessage(DiscussionMessage message) {
        try {
            return message.comments.size() + 1;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * notifyItemChanged rebinds just this row; a position outside the list throws in set, and the
     * exception goes to ExceptionUtils with no notification.
     */
    public void updateAt(int position, DiscussionMessage msg) {
        try {
            mMessages.set(position, msg);
            notifyItemChanged(position);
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

    /**
     * Returns null for a position outside the list or a null list.
     */
    public DiscussionMessage getItem(int position) {
        try {
            return mMessages.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
}
