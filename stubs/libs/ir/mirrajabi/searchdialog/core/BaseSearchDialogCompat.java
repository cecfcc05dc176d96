/* Small working replacement for the SearchDialog library (ir.mirrajabi.searchdialog, not served by any registry here): a dialog with a search box over a list of titles, filtered as the user types. */
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The views are built in code: a title, a search EditText (with the hint) and a ListView of the
 * items' titles. Typing keeps the items whose title contains the text, ignoring case; a tap on a
 * row calls the SearchResultListener with that item.
 */
public abstract class BaseSearchDialogCompat<T extends Searchable> extends Dialog {

    private final String mTitle;
    private final String mSearchHint;
    private final List<T> mItems;
    private final SearchResultListener<T> mSearchResultListener;
    private final List<T> mShownItems = new ArrayList<>();
    private final List<String> mShownTitles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    protected BaseSearchDialogCompat(Context context, String title, String searchHint, List<T> items,
                                     SearchResultListener<T> searchResultListener) {
        super(context);
        mTitle = title;
        mSearchHint = searchHint;
        mItems = items != null ? items : new ArrayList<T>();
        mSearchResultListener = searchResultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getContext();
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(mTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setVisibility(mTitle == null || mTitle.isEmpty() ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText searchBox = new EditText(context);
        searchBox.setHint(mSearchHint);
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(searchBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mShownTitles);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSearchResultListener != null && position < mShownItems.size()) {
                    mSearchResultListener.onSelected(BaseSearchDialogCompat.this, mShownItems.get(position), position);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        filter("");
    }

    private void filter(String text) {
        String query = text.trim().toLowerCase(Locale.getDefault());
        mShownItems.clear();
        mShownTitles.clear();
        for (T item : mItems) {
            String title = item.getTitle();
            if (title == null) {
                title = "";
            }
            if (query.isEmpty() || title.toLowerCase(Locale.getDefault()).contains(query)) {
                mShownItems.add(item);
                mShownTitles.add(title);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
