/*
 * An empty base for discussion screens that adds only a log tag to BaseActivity.
 */
package com.norlenor.fabdroid.base.activity;

import com.norlenor.fabdroid.base.BaseActivity;

public class BaseDiscussionActivity  extends BaseActivity {

    public final static String TAG = BaseDiscussionActivity.class.getSimpleName();
}
