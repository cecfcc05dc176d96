/*
 * Shows the detail sheet of a discussion topic: its header image, its description and a button
 * that opens the discussion wall. onCreate binds the views, then fills them and sets the title
 * from discussionTopicOld, an inherited field this class reads but never assigns; when it is null
 * the views stay empty. The button passes the feature and topic on to DiscussionWallActivity.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.DiscussionTopic;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DiscussionFicheActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DiscussionFicheActivity";
    TextView participer;
    TextView desc;
    ImageView header;

    /**
     * Unlike the other launchers here, the values go straight into the intent extras rather than
     * under an "extras" bundle; position is unboxed, so a null position throws and nothing starts.
     */
    public static void newInstance(Activity activity,Integer position,DiscussionTopic d,Feature feature){
        try{
            Intent intent = new Intent(activity,DiscussionFicheActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("PARAM_FEATURE", feature);
            mBundle.putInt("POSITION",position);
            mBundle.putParcelable("DISCUSSION_TOPIC", d);
            intent.putExtras(mBundle);
            activity.startActivity(intent);
        }catch (Exception e){new ExceptionUtils(e);}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.discussion_fiche_layout);
            showUpHideIcon();
            initViews();
            if(discussionTopicOld!= null){
                fillViews();
                TypefaceSpan.setActionBarBase(getApplicationContext(), getActionBar(), Helper.ucFirst(discussionTopicOld.name));
            }
        }catch (Exception e){ new ExceptionUtils(e);}
    }

    /**
     * init views, set click listener
     */
    void initViews() {
        try {
            // The Button is held through a TextView field, which is all the typeface and click
            // listener calls need.
            participer = (Button) findViewById(R.id.discussion_goto);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), participer);
            participer.setOnClickListener(this);
            desc = (TextView) findViewById(R.id.discussion_text);
            header = (ImageView) findViewById(R.id.header_discussion);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * fill views
     */
    void fillViews() {
        try {
            // The header image is only requested for a non-empty photo path, joined to the base
            // URL with "/": a photo "img/a.png" loads the base URL followed by "/img/a.png".
            if (discussionTopicOld.photo != null && !discussionTopicOld.photo.isEmpty())
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL()+"/"+discussionTopicOld.photo, header);
            // A null description leaves the TextView unchanged.
            if (discussionTopicOld.description != null)
                desc.setText(discussionTopicOld.description);

        }catch (Exception e){new ExceptionUtils(e);}

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.discussion_goto:
                    Log.w(TAG, "discussion_goto discussion");
                    goToWall();
                    break;
                default:
                    Log.w(TAG, "connais pas cet id");
                    break;
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * Open discussion wall
     */
    void goToWall(){
        try {
            // Feature and topic go as top-level extras under the same keys this activity's
            // newInstance uses; POSITION is not forwarded.
            Intent mIntent = new Intent(this, DiscussionWallActivity.class);
            mIntent.putExtra("PARAM_FEATURE", mFeature);
            mIntent.putExtra("DISCUSSION_TOPIC", discussionTopicOld);
            startActivity(mIntent);
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
