package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.view.CircleNetworkImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

/**
 * Contact list of the new-message screen: one row per user, with the avatar in a circle and the
 * full name. The list is the caller's own, so rows follow its changes after notifyDataSetChanged.
 * The row views are built here in code.
 */
public class ContactAdapter extends BaseAdapter {

    public static final String TAG = "ContactAdapter";

    /**
     * Avatar size and row padding, in dp.
     */
    private static final int AVATAR_SIZE_DP = 48;
    private static final int PADDING_DP = 10;

    private Context mContext;
    private List<User> mUsers;

    public ContactAdapter(Context context, List<User> users) {
        this.mContext = context;
        this.mUsers = users;
    }

    @Override
    public int getCount() {
        try {
            return mUsers.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    /**
     * NewMessageActivity casts the item to User.
     */
    @Override
    public User getItem(int position) {
        try {
            return mUsers.get(position);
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
        try {
            if (convertView == null) {
                convertView = createRow();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            User user = mUsers.get(position);

            holder.name.setText(user.getFullName());
            // avatar is a path relative to the base URL; without one the placeholder is shown.
            if (StringHelper.isStringValid(user.getAvatar())) {
                Helper.setImage(BuildConfigData.getBASE_URL() + user.getAvatar(), holder.avatar, R.drawable.empty_avatar, mContext.getApplicationContext());
            } else {
                holder.avatar.setImageResource(R.drawable.empty_avatar);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return convertView;
    }

    /**
     * A horizontal row: avatar, then the name centred vertically. The holder is kept as the
     * row's tag.
     */
    private View createRow() {
        LinearLayout row = new LinearLayout(mContext);
        try {
            int padding = dpToPx(PADDING_DP);
            int avatarSize = dpToPx(AVATAR_SIZE_DP);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewHolder holder = new ViewHolder();
            holder.avatar = new CircleNetworkImageView(mContext);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            holder.name = new TextView(mContext);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            nameParams.leftMargin = padding;
            row.addView(holder.name, nameParams);

            row.setTag(holder);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return row;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    static class ViewHolder {
        CircleNetworkImageView avatar;
        TextView name;
    }
}
