/*
 * Shows a single survey and sends the user's answer. The answer can be one of six answer buttons
 * or a yes/no pair, and the chosen value is kept in answerClicked. The send button passes
 * answerClicked to the inherited sendSurvey. The response comes back in onSuccess through the
 * listener registered in onCreate, and onSuccess hands it to SurveyActivity with a new
 * SurveyInfosFragment. sendSurvey(Map) builds the request map and routes it either to
 * onSurveySaved, which submits through SurveyActivity.surveyQuery, or to onInfoSaved.
 */
package com.norlenor.fabdroid.fragments.survey;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.survey.SurveyActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.fragment.BaseSurveyFragment;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SurveyFragment displays a survey activity and receives an answer from the user
 */
public class SurveyFragment extends BaseSurveyFragment implements BaseSurveyFragment.ListenerSurvey {

    // members variables
    private boolean answer;
    /**
     * The yes/no flags are kept mutually exclusive by onClick. They allow sending without a text
     * answer and decide which vote analytics event is logged.
     */
    private boolean yesClicked = false;
    private boolean noClicked = false;


    /**
     * Allows to get a new instance of SurveyFragment
     * @return SurveyFragment
     */
    public static SurveyFragment newInstance() {
        try {
            return new SurveyFragment();

        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            if (getArguments() != null) {
                // Without arguments, mCurrentSurvey keeps whatever the base class set.
                // onCreateOptionsMenu clears the menu when it is null.
                mCurrentSurvey = (Survey) getArguments().getSerializable("CURRENT_SURVEY");
            }
            init();
            // Registers this fragment so that the base class reports results through onSuccess.
            initListener(this);
            // Keeps the soft keyboard hidden while the survey is shown.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_survey, container, false);
            initView(view);
            initSurvey(FabdroidApplication.getRepository());

            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {


                case R.id.survey_button_one:
                    // Each of the six numbered buttons copies the matching resp text of the
                    // current survey into answerClicked.
                    answerClicked = mCurrentSurvey.resp1;
                    break;

                case R.id.survey_button_two:
                    answerClicked = mCurrentSurvey.resp2;
                    break;

                case R.id.survey_button_three:
                    answerClicked = mCurrentSurvey.resp3;
                    break;

                case R.id.survey_button_four:
                    answerClicked = mCurrentSurvey.resp4;
                    break;

                case R.id.survey_button_five:
                    answerClicked = mCurrentSurvey.resp5;
                    break;

                case R.id.survey_button_six:
                    answerClicked = mCurrentSurvey.resp6;
                    break;

                case R.id.button_yes_text:
                    // Yes and no set opposite flags and swap the blue and grey backgrounds, so
                    // only one choice is highlighted.
                    answer = true;
                    answerClicked = "YES";
                    yesClicked = true;
                    noClicked = false;
                    mButtonYes.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_blue));
                    mButtonNo.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_grey));
                    Analytics.sendEvent("button", "click", "survey yes");
                    break;

                case R.id.button_no_text:
                    answer = false;
                    answerClicked = "NO";
                    yesClicked = false;
                    noClicked = true;
                    mButtonNo.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_blue));
                    mButtonYes.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_grey));
                    Analytics.sendEvent("button", "click", "survey no");
                    break;

                case R.id.survey_button:
                    // Sending goes ahead when yes or no was chosen or answerClicked is not empty;
                    // otherwise a toast asks for an answer. If answerClicked is null and no flag
                    // is set, equals throws and the catch swallows it.
                    if (yesClicked || noClicked || !answerClicked.equals("")) {
                        sendSurvey(answerClicked);
                        // Only yes/no votes log a vote event; answers from the numbered buttons do
                        // not.
                        if (yesClicked) {
                            Analytics.sendEvent("vote", "send", "vote yes");
                        } else if (noClicked) {
                            Analytics.sendEvent("vote", "send", "vote no");
                        }
                    } else {
                        StringHelper.displayShortToast(getActivity(), getString(R.string.anwser_survey));
                    }

                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            // The settings menu appears only when a survey is loaded.
            if (mCurrentSurvey != null) {
                inflater.inflate(R.menu.survey_settings, menu);
            } else {
                menu.clear();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Allows to prepare the infos of survey if there is any and perform the "surveyQuery" method
     * @param response the HashMap which contains infos
     */
    private void surveyQuery(Map<String, String> response) {
        try {
            // A null or empty response does nothing. The cast holds for the call from onSuccess,
            // which passes a HashMap.
            if (response != null && !response.isEmpty()) {
                ((SurveyActivity) getActivity()).showSurveyInfos(mCurrentSurvey, (HashMap<String, String>) response, false, SurveyInfosFragment.newInstance());
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onSuccess(HashMap<String, String> response) {
        try {
            if ("saint_martin".equals("smartcci")) {
                if (response != null && !response.isEmpty()) {
                    sendSurvey(response);
                }
            } else {
                surveyQuery(response);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Allows to send the vote and info of the survey in data map
     * @param answer the answer and comment given by the user
     */
    protected void sendSurvey(Map<String, String> answer) {
        try {
            Map<String, String> data = new HashMap<>();
            // "gender" is always sent as the fixed value "male".
            data.put("gender", "male");
            data.put("survey_id", String.valueOf(mCurrentSurvey.id));
            // A session with a user id sends user_id. Then an "answer" key submits the answer and
            // comment, and its absence saves info only. Without a user, the answer is submitted
            // only if the stored "survey_id" pref is 0 (getInt returns 0 when it is absent);
            // otherwise an "already sent" toast is shown. A null answer in the no-user path throws
            // and is caught.
            if (_session != null && _session.getUserId() != null) {
                data.put("user_id", _session.getUserId());
                if (answer != null && answer.containsKey("answer")) {
                    data.put("answer", answer.get("answer"));
                    data.put("comment", answer.get("comment"));
                    onSurveySaved(data);
                } else {
                    onInfoSaved(data);
                }
            } else {
                if (mPrefs.getInt("survey_id", 0) == 0) {
                    data.put("answer", answer.get("answer"));
                    data.put("comment", answer.get("comment"));
                    onSurveySaved(data);
                } else {
                    StringHelper.displayShortToast(getActivity(), getString(R.string.survey_already_send));

                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * getActivity must be a SurveyActivity; any other host throws ClassCastException, which the
     * catch absorbs.
     */
    public void onSurveySaved(Map<String, String> data) {
        try {
            ((SurveyActivity) getActivity()).surveyQuery(data, getActivity());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void onInfoSaved(Map<String, String> data) {
        try {
            (((SurveyActivity) getActivity())).saveSurveyInfos(data);
            StringHelper.displayShortToast(getActivity(), getString(R.string.modify_done));
            // Returns to SurveyActivity with no extra argument, unlike SurveyInfosFragment, which
            // passes mFeature.
            Helper.finishGoTo(getActivity(), SurveyActivity.class, null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
