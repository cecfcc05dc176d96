/*
 * Shows header and body pairs as flat rows, each with a header title and an HTML-rendered body in
 * a JustifiedTextView; getView does not expand or collapse rows. The row count comes from the
 * header list, and each row's body is read from listData at the same index, so that list has to be
 * at least as long as the header list. getItem instead returns the child list stored in the map
 * under that header title, which getView does not use.
 */
package com.norlenor.fabdroid.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.codesgood.views.JustifiedTextView;
import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseAdapter {
    public static final String TAG = "ExpandableListAdapter";

    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Body text for each row, indexed in step with _listDataHeader and rendered from HTML in
     * getView.
     */
    private List<String> _listData;
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;

    class Holder {
        TextView header;
        JustifiedTextView content;

        public Holder(View rowView) {
            try {
                // content is cast to JustifiedTextView, so the lblListItem view in the layout must
                // be of that type or the cast fails into the catch.
                header = (TextView) rowView.findViewById(R.id.lblListHeader);
                content = (JustifiedTextView) rowView.findViewById(R.id.lblListItem);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData, List<String> listData) {
        this._context = context;
        this._listData = listData;
        this._listDataChild = listChildData;
        this._listDataHeader = listDataHeader;
    }

    @Override
    public int getCount() {
        try {
            // Only the header list sets the row count; the map and the body list are not
            // consulted.
            return this._listDataHeader.size();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // HashMap.get gives null without an exception when a header has no entry in the map.
            return this._listDataChild.get(this._listDataHeader.get(position));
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

            // A recycled row is trusted to carry the Holder stored as its tag when it was inflated
            // below.
            if (convertView != null) {
                rowView = convertView;
                holder = (Holder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.extandable_item, null);
                holder = new Holder(rowView);
                rowView.setTag(holder);
            }

            holder.header.setText(_listDataHeader.get(position));
            // If _listData is shorter than the header list, this index throws after the header is
            // already set, so the row keeps the body of the recycled row.
            holder.content.setText(Html.fromHtml(_listData.get(position)));

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return rowView;
    }

}
