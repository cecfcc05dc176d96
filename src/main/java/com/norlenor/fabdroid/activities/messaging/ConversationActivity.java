/*
 * Shows one conversation with a single recipient inside a ConversationFragment, using the receiver
 * id, name and avatar passed as intent extras. newInstance builds that intent, and onCreate reads
 * the extras back, sets the title and adds the fragment once. When NewMessageActivity opened the
 * screen with IS_NEW set, pressing back also relaunches MessagingActivity so the user returns to
 * the inbox. Every step runs inside a try block whose exception is handed to ExceptionUtils.
 */
package com.norlenor.fabdroid.activities.messaging;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.messaging.ConversationFragment;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class ConversationActivity extends BaseActivity implements ConversationFragment.OnFragmentInteractionListener {


    /**
     * Extra keys shared with NewMessageActivity, which fills the same keys when the user picks a
     * recipient from its list.
     */
    public static final String RECEIVER_ID = "RECEIVER_ID";
    public static final String RECEIVER_NAME = "RECEIVER_NAME";
    public static final String RECEIVER_AVATAR = "RECEIVER_AVATAR";
    public static final String IS_NEW = "IS_NEW";
    /**
     * Static, so each onCreate overwrites them with the values of the most recently created
     * conversation.
     */
    public static int receiver_id;
    public static String receiver_avatar;

    public static void newInstance(Object context, int receiverId, String receiverName, String receiverAvatar, Feature feature) {

        try {
            Activity mActivity = (Activity) context;
            Intent myIntent = new Intent(mActivity, ConversationActivity.class);
            myIntent.putExtra(RECEIVER_ID, receiverId);
            myIntent.putExtra(RECEIVER_NAME, receiverName);
            myIntent.putExtra(RECEIVER_AVATAR, receiverAvatar);
            // Literal key equal to NewMessageActivity.PARAM_FEATURE, so both launch paths store
            // the Feature under one name.
            myIntent.putExtra("PARAM_FEATURE", feature);
            mActivity.startActivity(myIntent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
           super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_conversation);

            showUpHideIcon();
            setTitle(getIntent().getStringExtra(RECEIVER_NAME));
            // Unboxing cast: if RECEIVER_ID is absent or the extras are null this throws, the
            // catch takes over and no fragment is added.
            receiver_id = (int) getIntent().getExtras().get(RECEIVER_ID);
            receiver_avatar = (String) getIntent().getExtras().get(RECEIVER_AVATAR);

            // Hands the launch intent back as the result, so a caller that used
            // startActivityForResult gets the receiver extras with RESULT_OK.
            setResult(RESULT_OK, getIntent());

            // On recreation the FragmentManager restores the existing fragment, so adding another
            // here would stack a duplicate in the frame.
            if (savedInstanceState == null) {
                ConversationFragment fragment = ConversationFragment.newInstance(receiver_id,receiver_avatar,mFeature);
                FragmentManager manager = getFragmentManager();
                manager.beginTransaction().add(R.id.conversation_frame, fragment)
                        .commit();
            }
        } catch (Exception e) { new ExceptionUtils(e); }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            // The flavor string resource picks the menu: "saint_martin" gets the report variant
            // and any other value gets the plain conversation menu.
            if (getString(R.string.flavor_entrel).equals("saint_martin")) {
                getMenuInflater().inflate(R.menu.menu_conversation_report, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_conversation, menu);
            }
        } catch (Exception e) { new ExceptionUtils(e); }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            item.getItemId();
        } catch (Exception e) { new ExceptionUtils(e); }
        return false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }



    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // Only the list click in NewMessageActivity sets IS_NEW; newInstance does not, so here
            // the value is null and back just closes the screen.
            Object is_new = getIntent().getExtras().get(IS_NEW);
            if (is_new != null && (boolean) is_new) {
                Intent taskIntent = new Intent(this, MessagingActivity.class);
                taskIntent.putExtra(IS_NEW, true);
                taskIntent.putExtra(NewMessageActivity.PARAM_FEATURE,mFeature);
                // CLEAR_TOP brings back a running MessagingActivity by closing what sits above it,
                // instead of stacking a second inbox.
                taskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(taskIntent);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
