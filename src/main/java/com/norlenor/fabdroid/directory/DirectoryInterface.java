/*
 * Single callback passing a View and its position to implementers.
 */
package com.norlenor.fabdroid.directory;

import android.view.View;

public interface DirectoryInterface {
    void onMove(View v, int position);
}
