/*
 * Base fragment for a single-question survey screen. Subclasses call init, initView and then
 * initSurvey with a repository, in that order: initView reads mPrefs set by init, and initSurvey
 * fills the views that initView looked up. initSurvey loads the survey. With none, it hides the
 * survey and stretches the empty view to screen height; otherwise showSurvey shows the question,
 * the banner and either up to six answer radio buttons or a yes/no pair. Clicks go to the
 * subclass's onClick, which calls sendSurvey with the chosen answer; sendSurvey builds a field map
 * for the listener set by initListener. Every method passes any exception to ExceptionUtils, so a
 * failure skips only the rest of that method.
 */
package com.norlenor.fabdroid.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.IdRes;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import me.shihao.library.XRadioGroup;

public abstract class BaseSurveyFragment extends Fragment implements View.OnClickListener {



    public static final String TAG = BaseSurveyFragment.class.getSimpleName();



    /**
     * Receives the map built by sendSurvey; it must be set through initListener before sendSurvey
     * runs.
     */
    private ListenerSurvey _listener;

    /**
     * Static, so the value is shared by every instance of every subclass; showSurvey resets it to
     * the first response whenever the multi-answer buttons are filled.
     */
    protected static String answerClicked = "";


    // ___________________ views :

    private ImageView       mSurveyBanner;
    private TextView        mQuestionTextView;

    /**
     * Empty-state view, shown by setSurveyVisibility(false) and hidden again when a survey exists.
     */
    private RelativeLayout  mNoSurveyTextView;

    protected TextView      mButtonSurvey;
    private EditText        mCommentEditText;

    /**
     * Only one of these two fields is assigned by initView, depending on the branch it takes; both
     * would point to the R.id.survey_layout view.
     */
    private LinearLayout   mSurveyRelativeLayout;
    private LinearLayout   mSurveyRelativeLayoutLinear;


    protected TextView mButtonYes;
    protected TextView mButtonNo;

    protected RadioButton survey_button_one;
    protected RadioButton survey_button_two;
    protected RadioButton survey_button_three;
    protected RadioButton survey_button_four;
    protected RadioButton survey_button_five;
    protected RadioButton survey_button_six;
    protected XRadioGroup buttonWithResponseWrapperRadioGroup;
    /**
     * Package-private wrappers whose visibility is swapped by initView and showSurvey: answer
     * radio buttons versus the yes/no pair.
     */
    LinearLayout buttonQuestionsWrapper;
    RelativeLayout buttonYesNoWrapper;
    private LinearLayout wrapperGlobal;


    // ___________________ Fields :

    protected SessionManager _session;
    protected SharedPreferences mPrefs;

    /**
     * Set by initSurvey; showSurvey and sendSurvey read its fields, so they rely on initSurvey
     * having found a survey.
     */
    protected Survey mCurrentSurvey;

    // ___________________ Interface :

    public interface ListenerSurvey {
        /**
         * Gets the keys survey_id, answer and comment, plus user_id when the session has a user.
         */
        void onSuccess(HashMap<String, String> data);
    }

    //___________________ Methods :

    /**
     * Init listener
     * @param listener listener of Fragment
     */
    protected void initListener(ListenerSurvey listener) {
        _listener = listener;
    }

    /**
     * Init class
     */
    protected void init() {

        try {

            // Both the session and the "mypref" preferences come from the application context
            // rather than the activity; initView and sendSurvey read mPrefs, so init must run
            // first.
            _session = new SessionManager(getActivity().getApplicationContext());
            mPrefs = getActivity().getApplicationContext().getSharedPreferences("mypref", Activity.MODE_PRIVATE);

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Init activity views
     */
    protected void initView(final View v) {

        try {

            mSurveyBanner = (ImageView) v.findViewById(R.id.survey_banner);
            mCommentEditText = (EditText) v.findViewById(R.id.survey_comment);
            mQuestionTextView = (TextView) v.findViewById(R.id.text_question);
            mNoSurveyTextView = (RelativeLayout) v.findViewById(R.id.no_survey);
            try {
                TypefaceSpan.setRalewayTypeface(getActivity(), mButtonSurvey);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            mButtonSurvey = (TextView) v.findViewById(R.id.survey_button);
            wrapperGlobal = (LinearLayout)v.findViewById(R.id.globalLayoutWrapper);
            // The submit button routes to this fragment's onClick, which the subclass implements.
            mButtonSurvey.setOnClickListener(this);

            // Every comparison is between string literals, and
            // "saint_martin".equals("saint_martin") is true, so the whole condition is false and
            // the else branch runs.
            if (!"saint_martin".equals("smartcci") && !"saint_martin".equals("bouillante")
                    && !"saint_martin".equals("saint_martin") && !"saint_martin".equals("stanne")) {
                mSurveyRelativeLayout = (LinearLayout) v.findViewById(R.id.survey_layout);
            } else {
                // A nonzero stored survey_id turns the submit button into the already-voted label
                // and removes its listener, so it can no longer submit. With the default 0 the
                // button stays active.
                if(mPrefs.getInt("survey_id",0) != 0){
                    mButtonSurvey.setText(getString(R.string.deja_vote));
                    mButtonSurvey.setOnClickListener(null);
                }
                mSurveyRelativeLayoutLinear = (LinearLayout) v.findViewById(R.id.survey_layout);
                buttonYesNoWrapper = (RelativeLayout) v.findViewById(R.id.buttonYesNoWrapper);
                buttonQuestionsWrapper = (LinearLayout) v.findViewById(R.id.buttonQuestionsWrapper);
                // getting the buttons of the question type
                survey_button_one = (RadioButton) v.findViewById(R.id.survey_button_one);
                survey_button_two = (RadioButton) v.findViewById(R.id.survey_button_two);
                survey_button_three = (RadioButton) v.findViewById(R.id.survey_button_three);
                survey_button_four = (RadioButton) v.findViewById(R.id.survey_button_four);
                survey_button_five = (RadioButton) v.findViewById(R.id.survey_button_five);
                survey_button_six = (RadioButton) v.findViewById(R.id.survey_button_six);
                buttonWithResponseWrapperRadioGroup = (XRadioGroup) v.findViewById(R.id.buttonWithResponseWrapperRadioGroup);
                // Answer buttons start visible and the yes/no pair hidden; showSurvey swaps them
                // when the survey does not offer all its responses.
                buttonQuestionsWrapper.setVisibility(View.VISIBLE);
                buttonYesNoWrapper.setVisibility(View.GONE);
                // Checking a radio button forwards the checked view to onClick, so subclasses
                // handle radio choices and plain button clicks in one place.
                buttonWithResponseWrapperRadioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId) {
                        try {
                            onClick(v.findViewById(checkedId));
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            }



            // //////////////// USE BUTTON NO / YES
            mButtonNo = (TextView) v.findViewById(R.id.button_no_text);
            mButtonYes = (TextView) v.findViewById(R.id.button_yes_text);

            // The yes/no buttons also go through onClick, whichever answer layout is showing.
            mButtonNo.setOnClickListener(this);
            mButtonYes.setOnClickListener(this);

            // Keeps the soft keyboard hidden when the screen opens, even though the comment field
            // is an EditText.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }


    /**
     * Load the current survey and show it, or the empty view if there is none
     */
    protected void initSurvey(Repository repository) {

        try {
            // check if there are any survey that already exists and store it in mCurrentSurvey

            mCurrentSurvey = Survey.getSurveyFromDb(repository);

            // A null result means no stored survey and selects the empty view; otherwise the
            // survey is displayed.
            if (mCurrentSurvey == null) {
                setSurveyVisibility(false);
            } else {
                showSurvey();
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Show and gone all views of survey if no results
     * @param bool true if show, false hide
     */
    private void setSurveyVisibility(boolean bool) {
        try {

            if (bool == false) {

                wrapperGlobal.setVisibility(View.GONE);

                mNoSurveyTextView.setVisibility(View.VISIBLE);
                // The empty view's height becomes the display height in pixels. For example, a
                // 1080x1920 display gives 1920, so the view fills the screen while the survey
                // wrapper is gone.
                ViewGroup.LayoutParams layoutParams = mNoSurveyTextView.getLayoutParams();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                layoutParams.height = size.y;
            }
            else {
                mSurveyBanner.setVisibility(View.VISIBLE);
                wrapperGlobal.setVisibility(View.VISIBLE);
                mNoSurveyTextView.setVisibility(View.GONE);

                // The same literal comparison as in initView, so the else branch runs and shows
                // mSurveyRelativeLayoutLinear, the field initView assigned.
                if (!"saint_martin".equals("smartcci") && !"saint_martin".equals("bouillante")
                        && !"saint_martin".equals("saint_martin") && !"saint_martin".equals("stanne")) {
                    mSurveyRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    mSurveyRelativeLayoutLinear.setVisibility(View.VISIBLE);
                }

            }

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Define if no questions or has questions to show
     */
    private void showSurvey() {
        try {

            setSurveyVisibility(true);

            // The question is parsed as HTML, so tags in the stored text render as formatting.
            mQuestionTextView.setText(Html.fromHtml(mCurrentSurvey.question));

            // BANNER
            if (!mCurrentSurvey.photo.isEmpty()) {

                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mCurrentSurvey.photo, mSurveyBanner, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) { }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On a failed load the banner shows the no_bg drawable, scaled to fit
                        // inside the view.
                        try {
                            mSurveyBanner.setImageDrawable(getResources().getDrawable(R.drawable.no_bg));
                            mSurveyBanner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                        catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) { }
                });
            }

            // When the survey offers its full response list, the six radio buttons get resp1 to
            // resp6 as text and only the first N stay visible, N being responsesAvailable.size().
            // Otherwise the answer buttons give way to the yes/no pair.
            if(mCurrentSurvey.hasToShowAllAvailableResponse()){
                survey_button_one.setText(mCurrentSurvey.resp1);
                survey_button_two.setText(mCurrentSurvey.resp2);
                survey_button_three.setText(mCurrentSurvey.resp3);
                survey_button_four.setText(mCurrentSurvey.resp4);
                survey_button_five.setText(mCurrentSurvey.resp5);
                survey_button_six.setText(mCurrentSurvey.resp6);

                // Defaults answerClicked to the first response before any radio button has been
                // checked.
                answerClicked = mCurrentSurvey.resp1;

                // Sizes 1 to 6 show that many buttons from the top; size 3, for example, shows one
                // to three and hides four to six. Any other size falls to default and leaves
                // visibility as the layout set it.
                switch (mCurrentSurvey.responsesAvailable.size()){
                    case 1:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.GONE);
                        survey_button_three.setVisibility(View.GONE);
                        survey_button_four.setVisibility(View.GONE);
                        survey_button_five.setVisibility(View.GONE);
                        survey_button_six.setVisibility(View.GONE);
                        break;
                    case 2:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.VISIBLE);
                        survey_button_three.setVisibility(View.GONE);
                        survey_button_four.setVisibility(View.GONE);
                        survey_button_five.setVisibility(View.GONE);
                        survey_button_six.setVisibility(View.GONE);
                        break;
                    case 3:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.VISIBLE);
                        survey_button_three.setVisibility(View.VISIBLE);
                        survey_button_four.setVisibility(View.GONE);
                        survey_button_five.setVisibility(View.GONE);
                        survey_button_six.setVisibility(View.GONE);
                        break;
                    case 4:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.VISIBLE);
                        survey_button_three.setVisibility(View.VISIBLE);
                        survey_button_four.setVisibility(View.VISIBLE);
                        survey_button_five.setVisibility(View.GONE);
                        survey_button_six.setVisibility(View.GONE);
                        break;
                    case 5:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.VISIBLE);
                        survey_button_three.setVisibility(View.VISIBLE);
                        survey_button_four.setVisibility(View.VISIBLE);
                        survey_button_five.setVisibility(View.VISIBLE);
                        survey_button_six.setVisibility(View.GONE);
                        break;
                    case 6:
                        survey_button_one.setVisibility(View.VISIBLE);
                        survey_button_two.setVisibility(View.VISIBLE);
                        survey_button_three.setVisibility(View.VISIBLE);
                        survey_button_four.setVisibility(View.VISIBLE);
                        survey_button_five.setVisibility(View.VISIBLE);
                        survey_button_six.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }else{
                buttonQuestionsWrapper.setVisibility(View.GONE);
                buttonYesNoWrapper.setVisibility(View.VISIBLE);
            }



        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }


    /**
     * Build the answer map and hand it to the listener
     * @param answer reponse of user
     */
    protected void sendSurvey(String answer) {

        try {
            // A fresh map is built on each call, so nothing carries over between submissions.
            HashMap<String, String> fields = new HashMap<>();

            // A logged-in user sends user_id with the vote and is not limited by the stored
            // survey_id. A guest can send only while the stored survey_id is still the default 0;
            // otherwise a toast says the survey was already sent.
            if(_session.getUserId() != null){
                fields.put("user_id", _session.getUserId());
                fields.put("survey_id", String.valueOf(mCurrentSurvey.id));
                fields.put("answer", answer);
                // The comment is always included, as an empty string when nothing was typed.
                fields.put("comment", mCommentEditText.getText().toString());
                // The analytics event is sent before the listener gets the fields.
                Analytics.sendEvent("vote", "send", "vote with text");
                _listener.onSuccess(fields);
            }else if(mPrefs.getInt("survey_id",0) == 0 ){
                fields.put("survey_id",String.valueOf(mCurrentSurvey.id));
                fields.put("answer",answer);
                fields.put("comment", mCommentEditText.getText().toString());
                Analytics.sendEvent("vote", "send", "vote with text");
                _listener.onSuccess(fields);
            }else{
                StringHelper.displayShortToast(getActivity(), getString(R.string.survey_already_send));
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }
}
