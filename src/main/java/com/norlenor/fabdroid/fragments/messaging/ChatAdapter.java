/*
 * Turns a list of ordered message maps into one flat ListView of chat bubbles. Positions count
 * entries across the maps in list order, so getCount, getItem and getView all walk the same
 * sequence. For each row, comparing the message's receiver_id with the current user id picks the
 * bubble's side and colour. Comparing it with the next message's receiver_id decides whether an
 * avatar is drawn, so only the last bubble of a run with the same receiver carries a picture. Rows
 * are recycled through ViewHolder, and layout rules are cleared before they are set again.
 */
package com.norlenor.fabdroid.fragments.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Message;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.view.RoundedImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatAdapter extends BaseAdapter {

    Date oldDate;
    public static final String TAG = "ChatAdapter";
    private int mUserId;
    private Context mContext;
    /**
     * Each map keeps insertion order, so flattening the list gives a fixed order to the positions.
     */
    private List<LinkedHashMap<Integer, Message>> mMessages;
    /**
     * Holds the entry after the one being drawn; it is shared across getView calls and overwritten
     * on each one.
     */
    private Map.Entry<Integer, Message> mNextMap;
    private String mReceiverAvatar;
    /**
     * Session built from the application context; its avatar is drawn beside messages whose
     * receiver is not the current user.
     */
    private SessionManager session;

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Constructor for ChatAdapter
     * @param context the context of the Activity
     * @param userId id of the current logged in user
     * @param mReceiverAvatar avatar path of the receiver
     * @param mMessages List of messages
     */
    public ChatAdapter(Context context, int userId, String mReceiverAvatar, List<LinkedHashMap<Integer, Message>> mMessages) {
        this.mUserId = userId;
        this.mContext = context;
        this.mMessages = mMessages;
        this.mReceiverAvatar = mReceiverAvatar;
        session = new SessionManager(mContext.getApplicationContext());
    }

    /**
     * Adds up the map sizes; for maps of 3 and 2 entries the count is 5.
     */
    private int getSize(List<LinkedHashMap<Integer, Message>> mMessages){
        try{
            int length = 0;
            for(HashMap<Integer, Message> map : mMessages){
                length += map.size();
            }
            return length;
        } catch (Exception e){
            new ExceptionUtils(e);
            return 0;
        }
    }

    @Override
    public int getCount() {
        try{
            return getSize(mMessages);
        } catch (Exception e){
            new ExceptionUtils(e);
            return 0;
        }
    }

    /**
     * Walks the maps in order, counting entries until the count reaches position, so the cost
     * grows with position. With maps of 3 and 2 entries, position 3 is the first entry of the
     * second map, and any position past the end returns null.
     */
    @Override
    public Map.Entry<Integer, Message> getItem(int position) {
        try{
            int i = 0;
            for(HashMap<Integer, Message> map : mMessages){
                Set<Map.Entry<Integer, Message>> setMessage = map.entrySet();
                for (Map.Entry<Integer, Message> m : setMessage) {
                    if (i == position) {
                        return m;
                    }
                    i++;
                }
            }
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        // The position itself is the only id, so ids shift whenever messages are added before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // Each row makes up to three getItem walks: this entry, the next one and, after the
            // first row, the previous one.
            final Map.Entry<Integer, Message> m = getItem(position);
            if(position < getCount()) {
                // For the last position this lookup runs past the end and yields null.
                mNextMap = getItem(position + 1);
            }
            /**
             * Create a new ViewHolder. A ViewHolder holds the view for each message item.
             */
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.item_chat, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Message message = m.getValue();
            if(position != 0){
                Message oldMessage = getItem(position - 1).getValue();
                oldDate = oldMessage.created_at;
            }

            // A value of 1 puts the bubble on the right in green with the session avatar, for
            // messages whose receiver is not the current user; 0 puts it on the left in gray with
            // mReceiverAvatar.
            int align = message.receiver_id != mUserId ? 1 : 0;

            // mNextMap is null when displaying the last message.
            int nextMessageReceiverId = mNextMap != null ? mNextMap.getValue().receiver_id : 0;

            /**
             * Consecutive messages with the same receiver only show the picture once.
             * If the next message has a different receiver, show the avatar.
             */
            if (nextMessageReceiverId != m.getValue().receiver_id) {
                // With receiver ids 5, 5, 9 in a row, the first row gets no picture because 5
                // follows. The second row gets one because 9 follows, and the third gets one
                // because nothing follows and the next id counts as 0.
                if(align != 0){
                    if(session.getAvatar() != null){
                        // The image URL is BASE_URL followed by the stored avatar path; if the
                        // load fails, empty_avatar is shown instead.
                        ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + session.getAvatar(), holder.picture, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                try{
                                    holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_avatar));

                                } catch (Exception e){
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
                    } else {
                        holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_avatar));
                    }
                } else {
                    // Same loading pattern with the receiver's avatar path; a null path shows
                    // empty_avatar without any request.
                    if(mReceiverAvatar != null){
                        ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mReceiverAvatar, holder.picture, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                try{
                                    holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_avatar));

                                } catch (Exception e){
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
                    } else {
                        holder.picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_avatar));
                    }
                }
            } else {
                // No picture when the next message has the same receiver
                holder.picture.setImageDrawable(null);
            }
            // Both views sit in a RelativeLayout, so rules left from a recycled row would
            // otherwise combine with the new side's rules.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.body.getLayoutParams();
            RelativeLayout.LayoutParams picParams    = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();

            // Clear the rules left over from a recycled view: removeRule() on newer versions,
            // setting them to 0 on older ones
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                picParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                picParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                picParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.LEFT_OF);
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            } else {
                picParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                picParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            }

            // The bubble and the picture both sit on the parent's bottom edge, so the avatar lines
            // up with the bottom of the bubble.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            picParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if (align != 0) {
                // Puts the picture against the right edge and places the bubble to its left; the
                // body's id is passed only as the rule's value.
                picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, holder.body.getId());
                layoutParams.addRule(RelativeLayout.LEFT_OF, holder.picture.getId());

                holder.body.setLayoutParams(layoutParams);
                holder.body.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_green));
            } else {
                // Mirror of the right-hand case: the picture goes against the left edge and the
                // bubble to its right.
                picParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, holder.body.getId());
                layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.picture.getId());

                holder.body.setLayoutParams(layoutParams);
                holder.body.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_gray));
            }

            holder.body.setText(message.message);

            return convertView;
        } catch (Exception e){
            new ExceptionUtils(e);
            // Any exception while binding makes this return null in place of a row view.
            return null;
        }
    }

    /**
     * Keeps the bubble text, time text and picture views of an item_chat row in the row's tag, so
     * recycled rows skip findViewById.
     */
    final class ViewHolder {
        private TextView body, time;
        private RoundedImageView picture;

        public ViewHolder(View convertView) {
            try{
                body = (TextView) convertView.findViewById(R.id.tvBody);
                time = (TextView) convertView.findViewById(R.id.time);
                picture = (RoundedImageView) convertView.findViewById(R.id.ivPicture);
            } catch (Exception e){
                new ExceptionUtils(e);
            }
        }
    }
}
