/*
 * Abstract base for the job detail screen, driven by initLayout in a fixed order. It loads the
 * starred jobs, sets the context and reads the Job parcelable under JOB from the intent. It then
 * binds the views with their share and star handlers. Only when a job arrived does it fill the
 * fields and append the description, an optional image and an optional apply button to the
 * sub-layout. The star state comes from matching the job's id against the stored starred jobs, and
 * the star label toggles it by deleting or saving the job through the database adapter; applying
 * goes to the ListenerCandidate set with initBase.
 */
package com.norlenor.fabdroid.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseJobDetailActivity extends BaseActivity {
    public static final String  TAG = "BaseJobDetailActivity";
    public static final String JOB = "JOB";
    /**
     * Pixel values, applied as is to the apply button's padding and margins.
     */
    public static final int PADDING_TV = 40;
    public static final int MARGIN_TV = 50;
    protected Job mJob;
    private ListenerCandidate _listener;
    /**
     * Starred jobs loaded once in initLayout; used only to work out the initial isStar.
     */
    private List<Job> mJobs ;
    /**
     * Whether the shown job is starred; set in fillfield and flipped by each tap on the star
     * label.
     */
    private boolean isStar = false;


    TextView mJobDateTextView;
    ImageView mJobLogoImageView;
    TextView mJobTitleTextView ;
    TextView mJobStudyTextView ;
    TextView mJobSectorTextView;
    TextView mJobSalaryTextView ;
    TextView mJobAddStarTextView;
    TextView mJobContractTextView;
    TextView mJobLocationTextView ;
    TextView mJobEnterpriseTextView;

    protected void initLayout(){
        try{
            LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            showUpHideIcon();
            mJobs = getStarJobs();
            // initContext(this) runs before addView and the handlers, which use _context.
            initContext(this);
            getBundle();
            init();
            // With no job in the intent, the fields keep their layout text and no description,
            // image or apply button is added, though the share and star handlers are already
            // attached.
            if(mJob != null){
                fillfield();
                addView(inflater);
            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    private void addView(LayoutInflater inflater){
        try{
            // Inflated with no parent so it can be appended to the sub-layout; the description is
            // rendered as HTML.
            View view = inflater.inflate(R.layout.item_poi_text, null);
            LinearLayout subLayout = (LinearLayout) findViewById(R.id.job_details_sublayout);
            TextView tv = (TextView) view.findViewById(R.id.body);
            if(mJob != null){
                tv.setText(Html.fromHtml(mJob.description));
            }
            subLayout.addView(view);
            // The image view is added to the layout only when source_image is valid; it is then
            // shown when the load completes and hidden when it fails, with the URL built as
            // BASE_URL followed by that path.
            ImageView iv = new ImageView(_context);
            if(StringHelper.isStringValid(mJob.source_image)){

                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mJob.source_image, iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        try{
                            iv.setVisibility(View.GONE);
                        }catch (Exception ex){
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try{
                            iv.setVisibility(View.VISIBLE);
                        }catch (Exception ex){
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                subLayout.addView(iv);
            }else{
                iv.setVisibility(View.GONE);
            }

            // "Apply" button, only when the offer gives a way to apply
            if(StringHelper.isStringValid(mJob.url) || StringHelper.isStringValid(mJob.email)){
                // Built in code: full width, wrapped height, MARGIN_TV on each side, PADDING_TV
                // inside, white text on the ab_yellow color.
                TextView validateTextView = new TextView(_context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.setMargins(MARGIN_TV,MARGIN_TV,MARGIN_TV,MARGIN_TV);
                validateTextView.setLayoutParams(layoutParams);
                validateTextView.setPadding(PADDING_TV, PADDING_TV, PADDING_TV, PADDING_TV);
                validateTextView.setText("Postuler");
                validateTextView.setGravity(Gravity.CENTER);
                validateTextView.setTextColor(getResources().getColor(android.R.color.white));
                validateTextView.setBackgroundColor(getResources().getColor(R.color.ab_yellow));
                validateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // _listener comes from initBase, which must be called before the
                            // button is tapped.
                            _listener.onCandidate(mJob);
                        }catch (Exception ex){
                            new ExceptionUtils(ex);
                        }
                    }
                });
                subLayout.addView(validateTextView);
            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    private void init(){
        try{

            mJobDateTextView = (TextView) findViewById(R.id.date_value);
            mJobLogoImageView = (ImageView) findViewById(R.id.logo);
            mJobTitleTextView = (TextView) findViewById(R.id.title);
            mJobStudyTextView = (TextView) findViewById(R.id.study_value);
            mJobSectorTextView = (TextView) findViewById(R.id.sector_value);
            mJobSalaryTextView = (TextView) findViewById(R.id.salary_value);
            mJobAddStarTextView = (TextView) findViewById(R.id.addStar);
            mJobContractTextView = (TextView) findViewById(R.id.contract_value);
            mJobLocationTextView = (TextView) findViewById(R.id.location_value);
            mJobEnterpriseTextView = (TextView) findViewById(R.id.enterprise_value);

            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try{
                    // The app name comes from the application label resource and the store link
                    // from the package name, so the message matches whichever app runs this code.
                    int stringId = _context.getApplicationInfo().labelRes;
                    String appName = _context.getString(stringId);
                    String message = "J'ai découvert une offre d'emploi sur " +appName+" - Téléchargez l'application: http://play.google.com/store/apps/details?id="+getPackageName();
                    Helper.share(BaseJobDetailActivity.this, "chooser,","Offre d'emploi",message);
                    }catch (Exception ex){
                        new ExceptionUtils(ex);
                    }
                }
            });

            mJobAddStarTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try{
                    // Ties the starred row to the session user; a non-numeric id throws, and the
                    // catch then skips the whole toggle.
                    if(_session.getUserId()!= null){
                        mJob.user_id = Integer.parseInt(_session.getUserId());
                    }
                    // Flips isStar, the label and the stored row together: a starred job is
                    // deleted, any other is saved with updateStarJobsForUSer.
                    if(isStar){
                        isStar = false;
                        mJobAddStarTextView.setText(getString(R.string.add_star));
                        Job.deleteStarJob(BaseApp.getDatabaseAdapter(),mJob);

                    }else {
                        isStar = true;
                        mJobAddStarTextView.setText(getString(R.string.remove_star));
                        Job.updateStarJobsForUSer(BaseApp.getDatabaseAdapter(), mJob);
                    }
                    }catch (Exception ex){
                        new ExceptionUtils(ex);
                    }
                }
            });

        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    /**
     * Returns an empty list on any error, so fillfield's loop still has a list to walk and the job
     * reads as not starred.
     */
    private List<Job> getStarJobs(){
        try{
        return Job.getJobs(BaseApp.getRepository());
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
        return  new ArrayList<Job>();
    }

    private void fillfield(){
        try{
            // Each field is set only when its value passes isStringValid; otherwise the layout
            // text stays.
            if (StringHelper.isStringValid(mJob.title))
                mJobTitleTextView.setText(mJob.title);
            if (StringHelper.isStringValid(mJob.created_at))
                mJobDateTextView.setText(DateHelper.stringToFrenchDate(mJob.created_at));
            if (StringHelper.isStringValid(mJob.company))
                mJobEnterpriseTextView.setText(mJob.company);
            if (StringHelper.isStringValid( mJob.contract))
                mJobContractTextView.setText( mJob.contract);
            if (StringHelper.isStringValid(mJob.city))
                mJobLocationTextView.setText(mJob.city);
            if (StringHelper.isStringValid(mJob.sector))
                mJobSectorTextView.setText(mJob.sector);
            if (StringHelper.isStringValid(mJob.training))
                mJobStudyTextView.setText(mJob.training);
            if (StringHelper.isStringValid(mJob.salary))
                mJobSalaryTextView.setText(mJob.salary);
            // The job counts as starred when any stored starred job has the same id; the loop does
            // not stop at the first match.
            for(Job result : mJobs){
                if(result.id == mJob.id){
                    isStar = true;
                }
            }

            if(isStar){
                mJobAddStarTextView.setText(getString(R.string.remove_star));
            }else {
                mJobAddStarTextView.setText(getString(R.string.add_star));
            }

            // Same pattern as the description image: the logo is hidden when there is no photo or
            // the load fails, and shown when it completes.
            if(StringHelper.isStringValid(mJob.photo)){
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mJob.photo, mJobLogoImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        try{
                            mJobLogoImageView.setVisibility(View.GONE);
                        }catch (Exception ex){
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try{
                            mJobLogoImageView.setVisibility(View.VISIBLE);
                        }catch (Exception ex){
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }else{
                mJobLogoImageView.setVisibility(View.GONE);
            }

        } catch (Exception ex){
            new ExceptionUtils(ex);
        }

    }

    private void getBundle(){
        try{
            if (getIntent().getExtras() != null) {
                // Leaves mJob null when the extras have no JOB entry, and initLayout then skips
                // filling.
                mJob = getIntent().getExtras().getParcelable(JOB);

            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }

    }

    protected void initBase(ListenerCandidate listener){
        _listener = listener;
    }

    /**
     * onCandidate receives the shown job when the apply button is tapped.
     */
    public interface ListenerCandidate{
        void onCandidate(Job job);
        void onStar();
    }
}
