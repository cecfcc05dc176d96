/*
 * Abstract base for a job application form: it binds the email, last name, first name and message
 * fields, and fills the message from the job title. A tap on the validate view runs the Saripaar
 * validator over the @Required fields. On success it also checks the email format, then shows the
 * progress state and passes the job to the ListenerCandidateDialog; on failure it marks the field
 * that failed. getbundle must run before init, because init reads mJob, and initValidator and
 * initListener must run before the first tap.
 */
package com.norlenor.fabdroid.job;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

public abstract class BaseCandidateActivity extends BaseActivity implements Validator.ValidationListener {
    public static final String TAG = "BaseCandidateActivity";
    private ListenerCandidateDialog _listener;

    protected Validator validator;
    protected View mView;

    private Job mJob;

    /**
     * Saripaar ranks these checks by their order values, so an empty email (order 1) is reported
     * before an empty last name (2) or first name (3).
     */
    @Required(order = 2, message = "Obligatoire")
    protected EditText mLastNameEditText;
    @Required(order = 1, message = "Obligatoire")
    protected EditText mEmailEditText;
    @Required(order = 3, message = "Obligatoire")
    protected EditText mFirstNameEditText;
    protected EditText mTextEditText;


    protected void init(){
        try{
        TextView validateTextView = (TextView) findViewById(R.id.tv_dandidate);
        mTextEditText = (EditText) findViewById(R.id.et_text);
        mEmailEditText = (EditText) findViewById(R.id.et_email);
        mLastNameEditText = (EditText) findViewById(R.id.et_lastname);
        mFirstNameEditText = (EditText) findViewById(R.id.et_firstname);

            validateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                 validator.validate();
                }
            });

            // The candidate_message resource is a format pattern that takes the job title as its
            // argument; without a valid title the message field keeps its layout text.
            String text = getResources().getString(R.string.candidate_message);
            if(StringHelper.isStringValid(mJob.title)){
                text = String.format(text,mJob.title);
                mTextEditText.setText(text);
            }

        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    protected void fill(){
        try{
            // Fills the fields from the session, so it must run after init, which binds them.
            mEmailEditText.setText(_session.getEmail());
            mLastNameEditText.setText(_session.getLastname());
            mFirstNameEditText.setText(_session.getFirstname());
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    protected void initValidator(){
        try{
        validator = new Validator(this);
        validator.setValidationListener(this);
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    protected void getbundle(){
        try{
            if (getIntent().getExtras() != null) {
                mJob = getIntent().getExtras().getParcelable("JOB");
            }
        }catch (Exception ex){
           new ExceptionUtils(ex);
        }
    }
    @Override
    public void onValidationSucceeded() {
        try{
            String email = mEmailEditText.getText().toString();
            // @Required only rejects empty fields, so the format is checked here: a non-empty but
            // invalid address puts the focus and the email_not_valid error on the email field, and
            // the listener is not called.
            if (StringHelper.validateEmail(email)) {
                diplayPb(true);
                _listener.onValidate(mJob);
            } else {
                mEmailEditText.requestFocus();
                mEmailEditText.setError(getString(R.string.email_not_valid));
            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        try{
            String message = failedRule.getFailureMessage();

            // Only a text field can show an inline error, so any other view's message goes to a
            // short toast.
            if (failedView instanceof EditText) {
                failedView.requestFocus();
                ((EditText) failedView).setError(message);
            } else {
                StringHelper.displayShortToast(_context, message);
            }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }



    /**
     * Must be set before validation succeeds, since onValidationSucceeded calls this listener.
     */
    protected void initListener(ListenerCandidateDialog listener){
        _listener = listener;
    }


    public interface  ListenerCandidateDialog{
        void onValidate(Job job);
    }

    /**
     * Shows (true) or hides (false) the progress state through Helper.diplayPb, using mView with
     * the candidate layout and overlay ids; mView is not assigned in this class.
     */
    protected void diplayPb(boolean value){
        try{
        Helper.diplayPb(mView, value, R.id.main_layout_candidate, R.id.progress_overlay_include);
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    @Override
    protected void onPause() {
        try{
        super.onPause();
        // Clears the progress state started in onValidationSucceeded, so it is not still showing
        // when the screen comes back.
        diplayPb(false);
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

}
