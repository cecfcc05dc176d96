/*
 * Second survey step: it collects the respondent's details and sends the survey result.
 * SurveyFragment has it shown through SurveyActivity.showSurveyInfos. onCreate reads the survey
 * from the "CURRENT_SURVEY" argument and registers this fragment as the base listener. For a
 * logged-in session, onCreate also calls checkForUser. The send button calls the inherited
 * sendSurvey, and its outcome returns through onSurveySaved or onInfoSaved, which both delegate to
 * SurveyActivity.
 */
package com.norlenor.fabdroid.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.survey.SurveyActivity;
import com.norlenor.fabdroid.base.fragment.BaseSurveyInfoFragment;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Map;

/**
 * SurveyInfosFragment send resulting information of a survey
 */
public class SurveyInfosFragment extends BaseSurveyInfoFragment implements BaseSurveyInfoFragment.ListenerSurvey {

    // keys variables
    public final static String TAG = SurveyInfosFragment.class.getSimpleName();

    /**
     * Allows to get a new instance of SurveyInfosFragment
     * @return SurveyInfosFragment
     */
    public static SurveyInfosFragment newInstance() {
        SurveyInfosFragment fragment = new SurveyInfosFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Reads the survey under the same key that SurveyFragment uses for its arguments.
            getBundle("CURRENT_SURVEY");
            initListener(this);
            init();

            // checkForUser runs only when a session exists and it is logged in; otherwise it is
            // skipped.
            if (_session != null) {
                if (_session.isLoggedIn()) {
                    checkForUser();
                }
            }
            setHasOptionsMenu(true);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            // Clears the menu, so this step shows no options items even when the host activity
            // adds some.
            menu.clear();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_survey_infos, container, false);
            initView(view);
            initSurvey();

            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.survey_button:
                    sendSurvey();
                    break;

                case R.id.birth_layout:
                    // The birth row opens a date picker and the postcode row opens an editor, both
                    // from the base class.
                    showSelectDate();
                    break;

                case R.id.postcode_layout:
                    showEditPostCode();
                    break;
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onSurveySaved(Map<String, String> data) {
        try {
            ((SurveyActivity) getActivity()).surveyQuery(data, getActivity());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onInfoSaved(Map<String, String> data) {
        try {
            (((SurveyActivity) getActivity())).saveSurveyInfos(data);
            StringHelper.displayShortToast(getActivity(), getString(R.string.modify_done));
            // Goes back to SurveyActivity and passes mFeature. SurveyFragment passes null at this
            // point.
            Helper.finishGoTo(getActivity(), SurveyActivity.class, mFeature);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }
}
