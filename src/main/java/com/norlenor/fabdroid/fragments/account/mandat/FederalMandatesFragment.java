/*
 * Shows the current user's federal mandates in a list and lets the user add one from a sliding
 * panel with a spinner, or delete one by swiping its row. onCreateView binds the views, reads the
 * session, builds an empty list adapter and then requests the user record, whose
 * "federal_mandates" array refills the shared mMandatsList. Adds and deletes go through
 * QueriesModifyObject, and the list changes only in their success callbacks, followed by
 * notifyDataSetChanged. mIsvisible tracks the panel, so each slide() call moves it the other way,
 * paired with hideBg or showBg. Each method catches its exceptions and passes them to
 * ExceptionUtils instead of rethrowing.
 */
package com.norlenor.fabdroid.fragments.account.mandat;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.FederalMandatAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.FederalMandat;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user federal mandates fragment
 * <p/>
 */
public class FederalMandatesFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Supplies the user id used in every request URL. It is set in initGlobal, which must run
     * before getCurrentUser, deleteMandat or postMandat.
     */
    private SessionManager session;
    private Repository repository;
    /**
     * Backing list shared with mMandatAdapter. It is only mutated in place, so the adapter keeps
     * pointing at the same object.
     */
    private List<FederalMandat> mMandatsList;
    private FederalMandatAdapter mMandatAdapter;

    private ListView lv_federal_mandates;
    private TextView tv_add_federal_mandates;
    private RelativeLayout rl_add_federal_mandates;
    private Spinner sp_add_federal_mandates;

    private TextView tv_add_federal_mandates_btn;


    @Required(order = 1)
    private Validator validator;
    /**
     * Placeholder text read from resources. A spinner selection equal to it counts as no mandate
     * chosen.
     */
    private String label_choisir_mandat;

    private ImageView close;


    /**
     * True while the add panel is on screen. slide() flips it on every call, so clicks must
     * alternate open and close to keep it in step with the panel.
     */
    private boolean mIsvisible = false;

    /**
     * Text of the current spinner selection, or the placeholder label. validateForm checks it and
     * postMandat sends it as the "mandate" field.
     */
    private String sp_add_federal_mandates_validator;


    public static FederalMandatesFragment newInstance() {
        return new FederalMandatesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Returns null if any setup step throws, after handing the exception to ExceptionUtils.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.fragment_federal_mandates, container, false);
            // init runs first because initAdapter needs lv_federal_mandates. getCurrentUser runs
            // last because it needs the session from initGlobal and the list from initAdapter.
            init(v);
            initGlobal();
            initAdapter();
            getCurrentUser();
            return v;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;

    }

    public void initGlobal() {
        try {
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Binds the views, routes the clicks on close, the add text and the add button to this
     * fragment's onClick, fills the spinner and installs swipe-to-delete on the list.
     */
    public void init(View v) {
        try {
            lv_federal_mandates = (ListView) v.findViewById(R.id.lv_federal_mandates);
            tv_add_federal_mandates = (TextView) v.findViewById(R.id.tv_add_federal_mandates);
            rl_add_federal_mandates = (RelativeLayout) v.findViewById(R.id.rl_add_federal_mandates);
            sp_add_federal_mandates = (Spinner) v.findViewById(R.id.sp_add_federal_mandates);
            tv_add_federal_mandates_btn = (TextView) v.findViewById(R.id.tv_add_federal_mandates_btn);

            label_choisir_mandat = getString(R.string.label_choisir_mandat);


            close = (ImageView) v.findViewById(R.id.close);
            close.setOnClickListener(this);


            validator = new Validator(this);
            validator.setValidationListener(this);

            tv_add_federal_mandates.setOnClickListener(this);

            tv_add_federal_mandates_btn.setOnClickListener(this);


            // Spinner entries come from the federal_mandates array resource, shown with a custom
            // item layout and the platform drop-down layout.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.federal_mandates, R.layout.simple_spinner_item_profil);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_federal_mandates.setAdapter(adapter);


            sp_add_federal_mandates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // String.valueOf turns a null selection into the text "null" instead of
                        // throwing. Either branch stores the selected text; for example, picking
                        // the placeholder stores label_choisir_mandat, which validateForm then
                        // rejects.
                        if (String.valueOf(sp_add_federal_mandates.getSelectedItem()).equals(label_choisir_mandat)) {
                            sp_add_federal_mandates_validator = label_choisir_mandat;
                        } else {
                            sp_add_federal_mandates_validator = sp_add_federal_mandates.getSelectedItem().toString();
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Swipe to dismiss Listview
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(lv_federal_mandates, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    // Every row may be swiped.
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    try {
                        // Each swiped position opens its own confirmation dialog. Nothing is
                        // removed here, so the row stays until a confirmed delete succeeds.
                        for (final int position : reverseSortedPositions) {
                            validateRemove(position);

                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            lv_federal_mandates.setOnTouchListener(touchListener);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * methode appele pour supprimer un mandat.
     *
     * @param position la position de l'element selectione a supprimer
     */
    public void validateRemove(final int position) {
        try {
            // The item is read when the row is swiped, not when the user confirms.
            final FederalMandat associateModel = (FederalMandat) mMandatAdapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Yes runs deleteMandat for the captured item. No only dismisses the dialog.
            builder.setMessage(getResources().getString(R.string.delete_mandate))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The row leaves the list only once the server confirms the
                                // DELETE request.
                                deleteMandat(associateModel);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

            builder.create();
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }


    /**
     * Initialiser mMandatsList,mMandatAdapter
     */
    public void initAdapter() {
        try {

            // A fresh empty list is handed to the adapter. Later loads clear and refill this same
            // list rather than replacing it, so the adapter stays bound to it.
            mMandatsList = new ArrayList<>();
            mMandatAdapter = new FederalMandatAdapter(getActivity(), mMandatsList);
            lv_federal_mandates.setAdapter(mMandatAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Recuperer tout les mandats federals de l'user courant au format jsonObject
     */
    public void getCurrentUser() {
        try {

                // When offline no request is made and only a toast is shown.
                if (QueriesHelper.isInternetWorking()) {
                    QueriesGetObject loadCurrentUser = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {


                                // The list is cleared before parsing. If parsing throws partway,
                                // the cleared list stays empty, because the parsed items are added
                                // only after the whole loop.
                                mMandatsList.clear();
                                List<FederalMandat> mandats = new ArrayList<>();
                                JSONArray federalMandatesLocal = jsonObject.getJSONArray("federal_mandates");

                                for (int i = 0; i < federalMandatesLocal.length(); i++) {
                                    // Each array element is read as a string and parsed again as
                                    // an object, then mapped onto a FederalMandat with the year
                                    // date format.
                                    JSONObject federalMandateLocal = new JSONObject(federalMandatesLocal.getString(i));
                                    FederalMandat federalMandat = (FederalMandat) Helper.parseObjectFromJSONObject(federalMandateLocal, new FederalMandat(), SingletonDate.getDateYearFormat());

                                    mandats.add(federalMandat);


                                }

                                mMandatsList.addAll(mandats);
                                mMandatAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            try {
                                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });

                    // The user id is joined to URL_USERS by Helper.concatUrl. The response must
                    // hold a "federal_mandates" array, or onSuccess throws and the list stays
                    // cleared.
                    loadCurrentUser.getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Supprimer un mandata passer en parametre
     *
     * @param mandat un mandat a supprimer pour l'utilisateur courant
     */
    public void deleteMandat(FederalMandat mandat) {
        try {
            // For user id 42 and mandate id 7 this gives URL_USERS + "/42/federal_mandates/7".
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/federal_mandates/" + mandat.id;

                if (QueriesHelper.isInternetWorking()) {
                    QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                        @Override
                        public void onSuccess(String response, int method) {
                            try {
                                // Removes by object rather than by index, so the first element
                                // equal to the deleted mandate is the one dropped.
                                mMandatsList.remove(mandat);
                                mMandatAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    // 3 = DELETE request
                    queriesModifyObject.modifyObject(url, 3, null, null);
                } else {
                    // When offline only the toast shows and the row stays in the list.
                    Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * slide le bloc qui contient la class {@link View}
     */
    private void slide() {
        // Showing moves the panel from one screen height below its place up to 0. Hiding does the
        // reverse. Both animations take 500 ms.
        try {
            if (!mIsvisible) {
                ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rl_add_federal_mandates, "TranslationY",
                        Helper.getHeightScreen(getActivity()), 0f);
                mAnimator.setDuration(500);
                mAnimator.start();
            } else {
                ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rl_add_federal_mandates, "TranslationY", 0f,
                        Helper.getHeightScreen(getActivity()));
                mAnimator.setDuration(500);
                mAnimator.start();
            }
            // Flipped after either branch, so the next call runs the opposite animation.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * affiche les elements au dessous du {@link View}
     */
    public void showBg(){
        // Reveals the account sub-layout in the host activity, the add text and the list. The
        // panel is not made GONE here; it has only slid off screen.
        try {
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(View.VISIBLE);
            tv_add_federal_mandates.setVisibility(View.VISIBLE);
            lv_federal_mandates.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * cache les elements au dessous du {@link View}
     */

    public void hideBg(){
        try {
            // Makes the panel visible and removes the add text and the list from layout. The
            // activity's sub_layout_account is left as it is.
            rl_add_federal_mandates.setVisibility(View.VISIBLE);
            tv_add_federal_mandates.setVisibility(View.GONE);
            lv_federal_mandates.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // On the first open mIsvisible is false, so slide() brings the panel up before the
                // views behind it are hidden.
                case R.id.tv_add_federal_mandates:
                    slide();
                    hideBg();
                    break;
                case R.id.close:
                    // The panel is open at this point, so slide() moves it back down.
                    slide();
                    showBg();
                    break;
                case R.id.tv_add_federal_mandates_btn:
                    validateForm();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * methode avant de valider si tous les input sont valid
     */
    public void validateForm() {
        try {
            boolean test = true;

            // Throws if no spinner selection has been reported yet, because the field is then
            // still null; the exception goes to ExceptionUtils.
            if (sp_add_federal_mandates_validator.equals(label_choisir_mandat)) {
                // The toast shows the placeholder text itself as the prompt.
                Toast.makeText(getActivity(), R.string.label_choisir_mandat, Toast.LENGTH_SHORT).show();
                test = false;
            }

            if (test) {
                postMandat();
                // The panel slides away and the list is shown again only in postMandat's
                // onSuccess.
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }


    /**
     * poster un nouveau mandat pour l'utilisateur courant
     * ajouter se mandat a la list {@link #mMandatsList}
     */
    public void postMandat() {
        try {
            // The body carries the user id and the chosen mandate text. The user id also appears
            // in the URL, so for user 42 the target is URL_USERS + "/42/federal_mandates".
            Map<String, String> postParam = new HashMap<>();
            postParam.put("user_id", session.getUserId());
            postParam.put("mandate", sp_add_federal_mandates_validator);

            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/federal_mandates";

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int method) {
                        try {
                            // The response body is parsed as a single mandate object. Only a
                            // non-null result is appended, announced and followed by closing the
                            // panel.
                            final FederalMandat mandat = (FederalMandat) Helper.parseObjectFromJSONObject(new JSONObject(response), new FederalMandat(), SingletonDate.getDateYearFormat());
                            if (mandat != null) {
                                mMandatsList.add(mandat);
                                mMandatAdapter.notifyDataSetChanged();
                                StringHelper.displayShortToast(getActivity(), getString(R.string.mandat_added));
                                // The panel was opened to get here, so this call slides it away.
                                slide();
                                showBg();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // A failed POST shows the same no-connection toast as being offline,
                            // and the panel stays open.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }
                });

                // 1 = POST request
                queriesModifyObject.modifyObject(url, 1, postParam, null);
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
            postMandat();
            showBg();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        try {
            String message = failedRule.getFailureMessage();

            if (failedView instanceof EditText) {
                failedView.requestFocus();
                ((EditText) failedView).setError(message);
            } else {
                StringHelper.displayShortToast(getActivity(), message);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
