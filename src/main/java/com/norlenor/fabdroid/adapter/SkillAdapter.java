/*
 * Feeds a list of Skill objects to an AdapterView, one row per skill showing only its title.
 * getView inflates item_skill only when no recycled row is given, caches the title TextView in a
 * Holder stored as the row's tag, and reuses that Holder later. Every overridden method catches
 * exceptions, passes them to a new ExceptionUtils and falls back to 0, null or the current row.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Skill;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class SkillAdapter extends BaseAdapter {
    public static final String TAG = SkillAdapter.class.getSimpleName();


    private Context mContext;
    private List<Skill> mListSkills;

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next
     * getCount or getView call.
     */
    public SkillAdapter(Context context, List<Skill> listSkills) {
        mContext = context;
        mListSkills = listSkills;
    }

    @Override
    public int getCount() {
        try {
            return mListSkills.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached only when size() threw, for example with a null list, so the view shows no rows.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            return mListSkills.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            Holder holder;
            // A non-null convertView was built by the else branch below, so its tag already holds
            // a Holder.
            if (convertView != null) {
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_skill, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }
            holder.experienceTitleTextView.setText(mListSkills.get(position).title);
            return rowView;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return rowView;
    }

    class Holder {

        TextView experienceTitleTextView;

        public Holder(View view) {
            try {

                experienceTitleTextView = (TextView) view.findViewById(R.id.skill_title);


            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

}//SkillAdapter
