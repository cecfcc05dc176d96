/*
 * Shows the signed-in user's skills in a list. The user can add a skill through a form that slides
 * up from the bottom, or delete one by swiping its row. onCreateView wires the views, gets the
 * session and repository, and binds the adapter to the shared mSkillsList. It then fills that list
 * from the local repository and, when the user has no local record, from the server. Adding and
 * deleting both go through server requests, and the list, adapter and repository change only in
 * the success callbacks; every method catches its own exceptions and hands them to ExceptionUtils.
 */
package com.norlenor.fabdroid.fragments.account.profile;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.SkillAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Skill;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.SwipeDismissListViewTouchListener;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts both as the click listener for the two add-skill views and as the Saripaar validation
 * listener registered in init.
 */
public class ProfileSkillsFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Tracks whether the add-skill form is slid into view; slide() reads it to pick the animation
     * direction and then flips it, so the flag only matches the form's position while every move
     * goes through slide().
     */
    private boolean mIsvisible = false;
    private Repository repository;
    private SessionManager session;
    private TextView mAddSkillTextView, mAddSkillBtnTextView;
    private ListView mSkillListView;
    private SkillAdapter mSkillAdapter;
    /**
     * Backing list shared with mSkillAdapter; it is created in initAdapter and after that only
     * changed in place (addAll, add, remove, clear), followed by notifyDataSetChanged, so the
     * adapter keeps the same reference.
     */
    private List<Skill> mSkillsList;
    private RelativeLayout myFrame;
    /**
     * Saripaar reads this annotation to mark the title field as required for the Validator built
     * in init; validateForm also checks for an empty title by hand.
     */
    @Required(order = 1)
    private EditText mTitleEditText;
    private Validator validator;

    /**
     * Factory with no arguments; returns null only if construction throws.
     */
    public static ProfileSkillsFragment newInstance() {
        try {
            ProfileSkillsFragment fragment = new ProfileSkillsFragment();
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);    }
        return (null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.fragment_profile_skills, container, false);
            // The calls run in a fixed order: init must find the views before initAdapter attaches
            // the adapter to mSkillListView, initGlobal must set session and repository before the
            // two loaders use them, and initAdapter must create mSkillsList before getSkills and
            // getCurrentUser add to it.
            init(rootView);
            initGlobal();
            initAdapter();
            getCurrentUser();
            getSkills();
            return rootView;
        } catch (Exception e) {
            new ExceptionUtils(e);    }
        return (null);
    }

    public void initGlobal() {
        try {
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            new ExceptionUtils(e); } }

    public void init(View v) {
        try {
            myFrame = (RelativeLayout) v.findViewById(R.id.add_skill_layout);
            mSkillListView = (ListView) v.findViewById(R.id.listview_skills);
            mTitleEditText = (EditText) v.findViewById(R.id.add_skill_title);

            mAddSkillTextView = (TextView) v.findViewById(R.id.add_skills);
            mAddSkillBtnTextView = (TextView) v.findViewById(R.id.add_skill_btn);
            validator = new Validator(this);
            validator.setValidationListener(this);

            /* Listener*/
            mAddSkillTextView.setOnClickListener(this);
            mAddSkillBtnTextView.setOnClickListener(this);

            // Every row may be swiped (canDismiss returns true for each position), but a swipe
            // only opens a confirmation dialog; the row stays in mSkillsList until the server
            // confirms the delete.
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            mSkillListView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    try {
                                        // Positions arrive highest first, and each one opens its
                                        // own confirmation dialog.
                                        for (int position : reverseSortedPositions) {
                                            validateRemove(position);
                                        }
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);    }
                                }
                            });
            mSkillListView.setOnTouchListener(touchListener);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void getSkills() {
        try {
            // Reads the locally stored skills for the session's user id, which must parse as an
            // int; a non-numeric id throws NumberFormatException, caught below, leaving the list
            // as it was.
            List<Skill> skills = Skill.getSkillsByUserId(repository, Integer.parseInt(session.getUserId()));
            // Appends rather than replaces, so running getSkills twice on the same list would show
            // each skill twice.
            mSkillsList.addAll(skills);
            mSkillAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void validateRemove(final int position) {
        try {
            // The skill is read when the row is swiped, so a list that changes before Yes is
            // pressed cannot put another skill at this position.
            final Skill skill = (Skill) mSkillAdapter.getItem(position);
            // Yes starts the server delete; No does nothing, so the row simply stays.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delete_skill))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog1, int i) {
                            try {
                                // The row and the local copy are removed only once the server
                                // accepts the delete (see deleteSkill).
                                deleteSkill(skill);
                            } catch (Exception e) { new ExceptionUtils(e);  }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    });
            builder.create();
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void initAdapter() {
        try {
            // A fresh list each time the view is created, so rows from an earlier view are not
            // carried over.
            mSkillsList = new ArrayList<>();
            mSkillAdapter = new SkillAdapter(getActivity(), mSkillsList);
            mSkillListView.setAdapter(mSkillAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void getCurrentUser() {
        try {
            // The server is asked only when no local User row exists for the session id; with a
            // local row, getSkills alone fills the list.
            User currentUser = User.getUserByIdFromDb(repository, String.valueOf(session.getUserId()));
            if (currentUser == null) {
                if (QueriesHelper.isInternetWorking()) {
                    QueriesGetObject q = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Clears first so the list holds only the skills parsed from the
                            // server response, not any added by getSkills.
                            try {
                                mSkillsList.clear();
                                List<Skill> skills = new ArrayList<Skill>();
                                User user = (User) Helper.parseObjectFromJSONObject(jsonObject, new User(), SingletonDate.getDateYearFormat());
                                // Skills come from the parsed User's skill list; they are shown
                                // but not written to the repository.
                                for (Skill s : user.getSkills()) {
                                    skills.add(s); }
                                mSkillsList.addAll(skills);
                                mSkillAdapter.notifyDataSetChanged();
                            } catch (Exception e) { new ExceptionUtils(e);  }  }
                        // A failed request leaves the list unchanged.
                        @Override
                        public void onError(Exception e) {}
                    });
                    q.getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void deleteSkill(final Skill skill) {
        try {
            // For user id 42 and skill id 7 the URL is URL_USERS followed by /42/skills/7.
            final String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/skills/" + skill.id;
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject q = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {

                    @Override
                    public void onSuccess(String response, int typeRequest) {
                        try {
                            // The local copy is deleted first, then the list entry; remove matches
                            // the same Skill object that validateRemove read from the adapter at
                            // swipe time.
                            Skill.deleteSkill(repository, skill);
                            mSkillsList.remove(skill);
                            mSkillAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);    }
                    }

                    // On failure nothing changes: the row, the list entry and the local copy all
                    // stay.
                    @Override
                    public void onError(Exception volleyError) {
                        //do nothing
                    }
                });
                // request type 3: delete
                q.modifyObject(url, 3, null, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    private void slide() {
        try {
            // When hidden, the form moves from one screen height below its place up to
            // translationY 0; when shown, the reverse, pushing it back off-screen. On a 1920-pixel
            // screen the opening runs from 1920 to 0, taking 500 ms.
            if (!mIsvisible) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(myFrame, "TranslationY", Helper.getHeightScreen(getActivity()), 0);
                anim.setDuration(500);
                anim.start();

            } else {

                ObjectAnimator anim = ObjectAnimator.ofFloat(myFrame, "TranslationY", 0, Helper.getHeightScreen(getActivity()));
                anim.setDuration(500);
                anim.start();
            }
            // Flipped as soon as the animation starts, not when it ends, so a second tap during
            // the 500 ms runs the opposite animation.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }


    public void showBg() {
        try {
            // sub_layout_account is looked up in the hosting activity's layout, not in this
            // fragment's view.
            View progressBarHolder = getActivity().findViewById(R.id.sub_layout_account);
            progressBarHolder.setVisibility(View.VISIBLE);

            // myFrame is left visible here; slide moves it off-screen by translation instead.
            mAddSkillTextView.setVisibility(View.VISIBLE);
            mSkillListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void hideBg() {
        try {
            // Leaves only the form on screen by hiding the add link and the list; onClick calls
            // this right after slide has started the form moving up.
            myFrame.setVisibility(View.VISIBLE);
            mAddSkillTextView.setVisibility(View.GONE);
            mSkillListView.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void clearForm() {
        try {
            // Empties the title after a successful add so the next opening of the form starts
            // blank.
            mTitleEditText.setText(null);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The add_skills link opens the form; the form's add button submits it.
            if (id == R.id.add_skills) {
                slide();
                hideBg();
            } else if (id == R.id.add_skill_btn) {
                validateForm();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void validateForm() {
        try {
            Boolean canSubmit = true;
            // Clears any error left from an earlier attempt before checking again.
            mTitleEditText.setError(null);
            // Only an empty string blocks submission; a title of spaces passes.
            if (mTitleEditText.getText().toString().isEmpty()) {
                mTitleEditText.requestFocus();
                mTitleEditText.setError(getResources().getString(R.string.mandatory_field));
                canSubmit = false;
            }
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field f : fields) {
                Type f_type = f.getGenericType();
                if (f_type.equals(EditText.class)) {
                    f.setAccessible(true);
                }}
            if (canSubmit) {
                postSkill();
                // The form moves away and showBg runs only when the post succeeds (see
                // postSkill).
            }
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void postSkill() {
        try {
            // The body sends user_id and title; the user id also appears in the URL path.
            final Map<String, String> objectInfo = new HashMap<>();
            objectInfo.put("user_id", session.getUserId());
            objectInfo.put("title", mTitleEditText.getText().toString());
            final String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/skills";

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject q = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int typeRequest) {
                        try {
                            JSONObject parseResp = new JSONObject(response);
                            Skill skill = (Skill) Helper.parseObjectFromJSONObject(parseResp, new Skill(), SingletonDate.getDateYearFormat());
                            // The skill is shown only when the response parses and its local
                            // insert does not return -1; otherwise the form stays open with its
                            // text.
                            if (skill != null && Skill.insertSkill(repository, skill) != -1) {
                                mSkillsList.add(skill);
                                mSkillAdapter.notifyDataSetChanged();
                                StringHelper.displayShortToast(getActivity(), getString(R.string.skill_added));
                                // slide runs while the form is open, so it slides back down;
                                // showBg and clearForm then restore the list and empty the title.
                                slide();
                                showBg();
                                clearForm();
                            }
                        }
                        catch (Exception e) { new ExceptionUtils(e); }
                    }
                    @Override
                    public void onError(Exception volleyError) {
                        try {
                            // Any request error, not only a lost connection, shows the
                            // no-connection toast.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) { new ExceptionUtils(e); }
                    }
                });
                // request type 1: post
                q.modifyObject(url, 1, objectInfo, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // Posts the title and shows the list at once, before the server answers; postSkill's
            // success path later calls slide and showBg as well.
            postSkill();
            showBg();
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        try {
            // A rule failure on an EditText shows inline at the field with focus moved there; any
            // other view gets a short toast with the rule's message.
            String message = failedRule.getFailureMessage();
            if (failedView instanceof EditText) {
                failedView.requestFocus();
                ((EditText) failedView).setError(message);
            } else {
                StringHelper.displayShortToast(getActivity(), message);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }
}
