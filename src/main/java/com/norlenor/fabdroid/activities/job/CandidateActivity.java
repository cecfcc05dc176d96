/*
 * Lets a signed-in user send an application for a job offer from a form set up by
 * BaseCandidateActivity. onCreate runs the base setup steps and registers this activity as the
 * ListenerCandidateDialog, so the base can call onValidate. onValidate fetches the user's profile
 * from the server; getUser then either calls apply directly or, when the profile holds no skills,
 * experiences or trainings, first asks for confirmation through displayDialog. apply posts the
 * form fields to the job offer answer endpoint and closes the screen once the server answers. Both
 * network steps are skipped with a toast when QueriesHelper reports no connection.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.account.AccountActivity;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.job.BaseCandidateActivity;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class CandidateActivity extends BaseCandidateActivity implements BaseCandidateActivity.ListenerCandidateDialog {

    /*************************************************************************************
     *
     * Constantes
     *
     *************************************************************************************/
    public static final String TAG = "CandidateActivity";

    /*************************************************************************************
     *
     * Lancement de l'activite
     *
     *************************************************************************************/
    public static void newInstance(Object source) {
        try {
            // The source is cast to Activity; a caller of another type raises ClassCastException,
            // which is caught and reported, and no screen opens.
            Intent intent = new Intent((Activity) source, CandidateActivity.class);
            ((Activity) source).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Object source, Job job) {
        try {
            Intent intent = new Intent((Activity) source, CandidateActivity.class);
            Bundle bundle = new Bundle();
            // The Job travels in the extras as a Parcelable under the key "JOB".
            bundle.putParcelable("JOB",job);
            intent.putExtras(bundle);
            ((Activity) source).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Initialisation
     *
     *************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_candidate);
            // The content view is looked up only after setContentView, so mView holds the inflated
            // form.
            mView = getWindow().getDecorView().findViewById(android.R.id.content);
            
            showUpHideIcon();
            initValidator();
            initContext(this);
            getbundle();
            // Passing this activity, which implements ListenerCandidateDialog, is what lets the
            // base class call onValidate when the form is submitted.
            initListener(this);
            init();
            fill();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Affichage de la pop-up de completion du profil
     *
     *************************************************************************************/
    private void displayDialog(final Job job) {
        try {
            // The dialog has three exits: "oui" sends the application anyway, "Modifier mon
            // profil" opens AccountActivity without sending, and cancelling it with back or an
            // outside tap hides the progress indicator.
            android.app.AlertDialog.Builder bui = new AlertDialog.Builder(this);
            bui.setTitle("Attention")
                .setMessage("Votre profil n’est pas complété, souhaitez vous quand même envoyer votre message?")

                // Envoie de la candidature
                .setPositiveButton("oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            apply(job);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                })

                // Ouvrir la page de modifiation du profil
                .setNegativeButton("Modifier mon profil", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AccountActivity.newInstance(CandidateActivity.this);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            diplayPb(false);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            bui.create();
            // show() builds the dialog from the configured builder and displays it.
            bui.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Validation de l'envoi de la candidature
     *
     *************************************************************************************/
    @Override
    public void onValidate(Job job) {
        try {
            // The current user's id comes from the session; the job is carried through getUser to
            // apply.
            getUser(_session.getUserId(), job);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Verification que le profil necessaire est rempli
     *
     *************************************************************************************/
    private void getUser(String userId, final Job job) {
        try {
            // The profile URL is the users endpoint joined with the user's id by Helper.concatUrl.
            String url = Helper.concatUrl(ConstantsSDK.URL_USERS, userId);
            if (QueriesHelper.isInternetWorking()) {
                new QueriesGetObject(_context, new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // The JSON answer is mapped onto a new User, with dates read using the
                            // year date format.
                            User user = (User) Helper.parseObjectFromJSONObject(jsonObject, new User(), SingletonDate.getDateYearFormat());
                            // Sans training, experience ni skills : demander confirmation
                            if (user.skills.isEmpty() && user.experiences.isEmpty() && user.trainings.isEmpty()) {
                                displayDialog(job);
                            } else {
                                apply(job);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                    @Override
                    public void onError(Exception jsonObject) {
                        try {
                            // A failed profile fetch is only logged as a warning; the application
                            // is neither confirmed nor sent.
                            Log.w(TAG, "onError: " + jsonObject.getMessage());
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }).getJSONObject(url);
            } else {
                // Offline, the profile is not fetched and a short no-connection toast is shown
                // instead.
                Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Envois de la candidature
     *
     *************************************************************************************/
    private void apply(Job job) {
        try {
            String url = ConstantsSDK.URL_JOB_OFFER_ANS;
            // The body gathers the session user id, the offer id and the form fields; the full
            // name is first name, one space, last name, so "Anne" and "Roy" give "Anne Roy" and
            // two empty fields still give " ".
            Map<String, String> bodyParams = new HashMap<String, String>();
            bodyParams.put("user_id", _session.getUserId());
            bodyParams.put("job_offer_id",String.valueOf(job.id));
            bodyParams.put("sender_email",mEmailEditText.getText().toString());
            bodyParams.put("sender_content",mTextEditText.getText().toString());
            bodyParams.put("sender_full_name",mFirstNameEditText.getText().toString()+" "+mLastNameEditText.getText().toString());

            // The request is a POST of the form parameters, with null as the last argument.
            if (QueriesHelper.isInternetWorking()) {
                new QueriesModifyObject(_context, new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String message, int id) {
                        try {
                            // On success the progress indicator is hidden, a confirmation toast is
                            // shown and the activity finishes.
                            diplayPb(false);
                            StringHelper.displayShortToast(_context, getString(R.string.candidate_send));
                            finish();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                    @Override
                    public void onError(Exception error) {
                        try {
                            diplayPb(false);
                            // Any error, whatever its cause, is reported to the user as an
                            // application already sent, and the screen closes as on success.
                            StringHelper.displayShortToast(_context, getString(R.string.already_candidate));
                            finish();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }).modifyObject(url, com.android.volley.Request.Method.POST, bodyParams, null);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
