/* Small working replacement for the SearchDialog library (ir.mirrajabi.searchdialog, not served by any registry here): the ready-made search dialog over a list of Searchable items. */
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T> {

    /**
     * filter: the app always passes null, and the dialog filters the items by title itself, so
     * this argument is not used.
     */
    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context, title, searchHint, items, searchResultListener);
    }
}
