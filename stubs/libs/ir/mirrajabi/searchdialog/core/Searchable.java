/* Small working replacement for the SearchDialog library (ir.mirrajabi.searchdialog, not served by any registry here): an item that the search dialog lists by its title. */
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
