/*
 * Abstract base for the starred jobs list. The subclass supplies mJobList, and initRecycler wraps
 * that same list in a JobStarAdapter. initList refills the list from the repository and switches
 * between the list and the empty_star view. A tap on a row fetches the offer by id from the server
 * and parses it into a Job; unless the adapter reports a remove click, it hands the Job to the
 * ListenerStar set with initListener. initRecycler must run before initList, which notifies
 * mAdapter.
 */
package com.norlenor.fabdroid.job;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.JobStarAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.RecyclerItemClickListener;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseJobStarActivity extends BaseActivity {

    public static final String TAG = "BaseJobStarActivity";
    /**
     * Must be created by the subclass before initRecycler; the adapter shares this instance, so
     * initList's changes appear after notifyDataSetChanged.
     */
    protected List<Job> mJobList;
    private ListenerStar _listener;
    private JobStarAdapter mAdapter;

    protected void initRecycler(){
        try{
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reclyclerview);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            mAdapter = new JobStarAdapter(this, mJobList);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new DividerDecoration(this));
            // Taps are caught by a touch listener on the RecyclerView, and the position is mapped
            // back to a Job through mAdapter.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try{
                        Job job = mAdapter.getJob(position);
                        existOffer(job);

                    }catch (Exception ex){
                        new ExceptionUtils(ex);
                    }
                }
            }));
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    // Fetches the offer from the server before opening it
    private void existOffer(Job job){

        if(job != null){
            try{
                int id = job.id;
                String config = ConstantsSDK.URL_JOB_OFFER;
                    QueriesGetObject queriesGetJobStar = new QueriesGetObject(this, new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try{
                            // The response is parsed into a fresh Job with the shared date-time
                            // format, so the opened offer is the server's copy, not the stored
                            // one.
                            Job object = (Job) Helper.parseObjectFromJSONObject(result,new Job(), SingletonDate.getDatetimeFormat());
                                // When the adapter reports a remove click, the flag is reset and
                                // no offer is opened; otherwise the listener gets the parsed job.
                                if(!mAdapter.isRemoveClick()){
                                    _listener.onClick(object);
                                }else{
                                    mAdapter.setClicked(false);
                                }
                            }catch (Exception ex){
                                new ExceptionUtils(ex);
                            }
                        }
                        @Override
                        public void onError(Exception e) {
                            try{
                                // No offer is opened; the error is logged and the user is told.
                                Log.e(TAG, "Offer request failed for job " + id, e);
                                new ExceptionUtils(e);
                                Toast.makeText(BaseJobStarActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }catch (Exception ex){
                                new ExceptionUtils(ex);
                            }
                        }
                    });
                    // For example, a job with id 42 is requested from URL_JOB_OFFER followed by
                    // "/42".
                    queriesGetJobStar.getJSONObject(config+"/"+id);

            }catch (Exception ex){
                new ExceptionUtils(ex);
            }
        }
    }

    protected void initList(){
        try{

            // Clearing first keeps repeated calls from duplicating rows.
            mJobList.clear();
            List<Job> results = Job.getJobs(BaseApp.getRepository());

            // With no starred jobs, the adapter is not notified; the recycler is hidden and
            // empty_star is shown instead.
            if(results.size()>0){
                mJobList.addAll(results);
                mAdapter.notifyDataSetChanged();
                View empty_fav = findViewById(R.id.empty_star);
                empty_fav.setVisibility(View.GONE);
                findViewById(R.id.reclyclerview).setVisibility(View.VISIBLE);
            }else {
                View empty_fav = findViewById(R.id.empty_star);
                empty_fav.setVisibility(View.VISIBLE);
                findViewById(R.id.reclyclerview).setVisibility(View.GONE);
            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    /**
     * Must be set before a row tap's request succeeds, since the success callback calls this
     * listener.
     */
    protected void initListener(ListenerStar listener){
        _listener = listener;
    }

    public interface  ListenerStar{
        void onClick(Job job);
    }

}
