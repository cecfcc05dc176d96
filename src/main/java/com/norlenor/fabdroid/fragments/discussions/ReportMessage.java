/*
 * A bottom-anchored dialog lets a logged-in user report a discussion message. onCreate reads the
 * message and its target model from the arguments. The report button builds POST parameters and
 * sends them through QueriesModifyObject. On success it shows a toast, notifies the attached
 * activity through onReportListener and dismisses itself. Because the instance is retained and the
 * reply may arrive while it is detached, such a success only sets reportDone, and finishReport
 * then runs on the next onResume.
 */
package com.norlenor.fabdroid.fragments.discussions;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportMessage extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "ReportMessage";
    /**
     * Keys of the POST map: USER_ID is the reporting user, and the TARGET_ keys describe the
     * reported message.
     */
    private static final String USER_ID = "user_id";

    /**
     * Also the argument key read in onCreate for type, so it is public for callers that build the
     * arguments.
     */
    public static final String TARGET_MODEL = "target_model";

    private static final String TARGET_ID = "target_id";
    private static final String TARGET_USER_ID = "target_user_id";

    /**
     * Target model taken from the arguments and sent unchanged as target_model.
     */
    private String type;

    /**
     * Read from the "message" argument; its user_id and id become target_user_id and target_id.
     */
    private DiscussionMessage message;

    /**
     * The attached activity cast in onAttach; it is null after onDetach.
     */
    private onReportListener mListener;

    private Activity callingActivity;

    // Set when the report succeeds while the fragment is detached, handled on the next resume.
    private boolean reportDone;

    /**
     * No arguments are set here, so the caller must supply a Bundle with "message" and
     * TARGET_MODEL. Otherwise getArguments() is null in onCreate, the exception is caught, and
     * message and type stay null.
     */
    public static ReportMessage newInstance() {
        try {
            ReportMessage f = new ReportMessage();
            return f;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    public interface onReportListener {
        public void onReportDone(DiscussionMessage msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Retaining the instance keeps message, type and reportDone across a configuration
            // change, so a pending query callback still writes to this same object.
            setRetainInstance(true);
            setStyle(DialogFragment.STYLE_NO_TITLE,
                    android.R.style.Theme_Translucent);

            Bundle bundle = getArguments();

            message = bundle.getParcelable("message");
            type = bundle.getString(TARGET_MODEL);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            getDialog().setCanceledOnTouchOutside(true);
            View rootView = inflater.inflate(R.layout.report_msg, container,
                    false);

            rootView.findViewById(R.id.btn_report_msg).setOnClickListener(this);
            rootView.findViewById(R.id.btn_cancel_report).setOnClickListener(this);

            return rootView;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Nothing to size when the fragment has no dialog.
            if (getDialog() == null)
                return;

            Window window = getDialog().getWindow();
            // set width,height
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            // anchor the dialog at the bottom center
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // set parameter to change to the view
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the activity behind the dialog by half; FLAG_DIM_BEHIND is what makes dimAmount
            // take effect.
            params.dimAmount = 0.5f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            this.callingActivity = activity;
            // If the activity does not implement onReportListener, the ClassCastException is
            // caught and mListener stays null.
            mListener = (onReportListener) callingActivity;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (reportDone) {
                // The flag is cleared before finishing, so a later resume does not report twice.
                reportDone = false;
                finishReport();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Needs an attached activity for the toast and getString. The listener is called only when
     * message is non-null, and dismiss then closes the dialog.
     */
    private void finishReport() {
        StringHelper.displayLongToast(getActivity(),
                getString(R.string.report_send));
        if (message != null)
            mListener.onReportDone(message);
        dismiss();
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // Drops the reference so the detached activity is not held.
            mListener = null;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_cancel_report) {
                // cancel report
                Log.w("ReportMessage", "onClick cancelons");
                this.dismiss();
            } else if (v.getId() == R.id.btn_report_msg) {
                Log.w("ReportMessage", "onClick reportons");
                reportMessage();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Report a message: send a request to the api
     */
    void reportMessage() {
        try {
            // When the user is not logged in, no request is sent; only the discussion_signaler
            // toast is shown.
            if (FabdroidApplication.getSession().isLoggedIn()) {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put(TARGET_MODEL, type);
                // The empty-string concatenation turns the numeric ids into the String values the
                // map requires.
                postParams.put(TARGET_USER_ID, "" + message.user_id);
                postParams.put(TARGET_ID, "" + message.id);
                FabdroidApplication application = (FabdroidApplication) getActivity().getApplication();
                /* user_id */
                postParams.put(USER_ID, FabdroidApplication.getSession().getUserId());

                Log.w(TAG, postParams.toString());

                // The anonymous listener belongs to this fragment, so its callbacks use this
                // fragment's getActivity() and fields.
                QueriesModifyObject queriesDiscussions = new QueriesModifyObject(
                        getActivity(), new QueriesModifyObject.Listener() {

                    @Override
                    public void onSuccess(String response, int requestCode) {
                        try {
                            Log.w(TAG, "success query: " + response.toString());
                            // Parsing only checks the reply. A body that is not a JSON object
                            // throws, the exception is caught, and the dialog stays open without a
                            // toast.
                            new JSONObject(response);
                            // A null activity means the fragment is currently detached, so
                            // finishing is deferred to onResume through reportDone.
                            if (getActivity() == null) {
                                reportDone = true;
                                return;
                            }
                            finishReport();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // The exception's message is appended directly to the error_report
                            // text.
                            StringHelper.displayLongToast(getActivity(),
                                    getString(R.string.error_report)
                                            + e.getMessage());
                            Log.w(TAG, "error query: " + e.toString());
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }
                });
                // 1 = POST
                queriesDiscussions.modifyObject(
                        ConstantsSDK.URL_REPORT_MSG,
                        1, postParams, null);
            } else {
                StringHelper.displayLongToast(getActivity(),
                        getString(R.string.discussion_signaler));
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
