/*
 * Extends FederalMandatesFragment without adding or overriding anything, so it behaves
 * identically.
 */
package com.norlenor.fabdroid.fragments.account.mandat;

public class MandatQueries extends FederalMandatesFragment {

}
