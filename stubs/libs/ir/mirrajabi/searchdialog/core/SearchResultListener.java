/* Small working replacement for the SearchDialog library (ir.mirrajabi.searchdialog, not served by any registry here): told which item the user tapped. */
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T extends Searchable> {

    /** position is the row tapped in the filtered list shown. The dialog stays open until dismissed. */
    @SuppressWarnings("rawtypes")
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
