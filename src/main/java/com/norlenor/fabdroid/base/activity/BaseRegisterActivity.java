/*
 * Runs the abstract sign-up screen behind the app's register activities. onCreate inflates the
 * layout and binds the form through init, which shows extra fields depending on string-resource
 * flavour values. It then attaches a Saripaar Validator to the annotated fields. onClick is left
 * to subclasses. Once validation passes, onValidationSucceeded checks the email format, builds a
 * parameter map and POSTs it to the users URL. On success the new user id is sent with the stored
 * push registration id, and the result goes to the listener set through initListener, which must
 * be called before a registration can finish. Exceptions are caught and handed to ExceptionUtils
 * instead of being thrown.
 */
package com.norlenor.fabdroid.base.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRegisterActivity extends BaseActivity implements
		View.OnClickListener,Validator.ValidationListener {

	public static final String TAG = "BaseRegisterActivity";

	/*
	 * LISTENER
	 */
	private ListenerRegister _listener;

	/*
	 * PARAM
	 */
	protected String fromActivity;

	/*
	 * VARIABLES FOR FORM VALIDATOR
	 */
	protected Validator validator;
	/**
	 * The order values set the sequence in which Saripaar checks the rules. onValidationFailed
	 * receives a single view and rule, so the message shown is the one from the first failing rule
	 * in this sequence.
	 */
	@Required(order = 1, message = "Champs requis")
	protected EditText mFirstnameEditText;
	@Required(order = 2, message = "Champs requis")
	protected EditText mLastnameEditText;
	@Required(order = 3, message = "Champs requis")
	protected EditText mEmailEditText;

	@TextRule(order = 6, minLength = 8, message = "8 caractères minimum")
	@Password(order = 5, message = "Champs requis")
	protected EditText mPasswordEditText;

	@ConfirmPassword(order = 7,message="Mots de passe différents")
	protected EditText mPasswordConfEditText;

	/**
	 * init binds this spinner, the invitation code field and the external id field only in their
	 * flavour branches; otherwise they stay null.
	 */
	@Required(order = 9, message = "Veuillez choisir votre région")
	protected Spinner mRegisterArea;
	/**
	 * Holds the text of the last selected area item, written by the spinner listener in init;
	 * while it is null, no "area" parameter is sent.
	 */
	protected String mRegisterAreaValidation;
	@Required(order = 8, message = "Veuillez saisir votre numéro d’adhérent")
	protected EditText mRegisterExternalId;
	@Required(order = 10, message = "Veuillez saisir votre code de parrainage")
	protected EditText mRegisterInvitationCode;

	private TextView mBtnRegister;
	/**
	 * Read once in onCreate from the shared preferences; it may be null when no push id has been
	 * stored.
	 */
	private String registrationId;
	private View v;

	/*
	 *  Validation bottom form
	 */
	private CheckBox acceptAjoutAnnuaireCheckbox;
	private Button elu_charge_cci_spinner;
	/**
	 * Title picked in the search dialog; the empty string means nothing has been chosen yet.
	 */
	public String eluInChargeSelected = "";
	private AppCompatSpinner fonction_entreprise_spinner;
	private AppCompatSpinner expertise_spinner;

	/*
	 * LAYOUT
	 */
	private LinearLayout mRegisterAreaLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_register);
			// hideActionBar has its own try so that a failure there does not skip the rest of the
			// setup.
			try {
				hideActionBar();
			}catch (Exception e){
				new ExceptionUtils(e);
			}

			init();
			initContext(this);

			// Creates a validator
			validator = new Validator(this);
			validator.setValidationListener(this);
			v = getWindow().getDecorView().findViewById(android.R.id.content);

			registrationId = getRegistrationId(this);
		}catch (Exception e){
			new ExceptionUtils(e);
		}

	}

	/**
	 * The subclass passes the extra keys. It fills the inherited mFeature and fromActivity, and
	 * leaves both unchanged when the intent carries no extras.
	 */
	protected void getBundle(String from_activity,String param_feature){
		try {
			/* Get Bundle params */
			if (getIntent().getExtras() != null) {
				Bundle aBundle = getIntent().getExtras();
				mFeature = (Feature) aBundle.getParcelable(param_feature);
				fromActivity = aBundle.getString(from_activity);
			}
		}catch (Exception e){
			new ExceptionUtils(e);
		}
	}
	/**
	 * Gets the stored registration id for push notifications.
	 *
	 * @return registration id, null if none is stored, or empty string on error.
	 */
	private String getRegistrationId(Context context) {
		try {
			// Mode 0 is Context.MODE_PRIVATE; this is the same "mypref" file used elsewhere for
			// app preferences.
			final SharedPreferences prefs = context.getSharedPreferences(
					"mypref", 0);
			String registrationId = prefs.getString("registration_id", null);
			return registrationId;
		}catch (Exception e){
			new ExceptionUtils(e);
			return "";
		}
	}

	/**
	 * Stores the callback that onValidationSucceeded's success path invokes with the parsed
	 * response and the HTTP code.
	 */
	protected void initListener(ListenerRegister register){
		this._listener=register;
	}

	/**
	 * Any exception here stops the remaining bindings, because the whole body shares one catch.
	 */
	protected void init() {
		try {
			mEmailEditText = (EditText) findViewById(R.id.email);
			mPasswordEditText = (EditText) findViewById(R.id.password);
			mLastnameEditText = (EditText) findViewById(R.id.last_name);
			mFirstnameEditText = (EditText) findViewById(R.id.first_name);
			mPasswordConfEditText = (EditText) findViewById(R.id.password_confirm);
			mBtnRegister = (TextView) findViewById(R.id.register_btn);

			findViewById(R.id.close).setOnClickListener(this);
			findViewById(R.id.already_register).setOnClickListener(this);

			TypefaceSpan.setRalewayTypeface(getApplicationContext(), mBtnRegister);
			mBtnRegister.setOnClickListener(this);

			// The external id field is only bound and shown when flavor_fo equals "saint_martin".
			// onValidationSucceeded relies on it being non-null to decide whether to send
			// external_id.
			if ("saint_martin".equals(getString(R.string.flavor_fo))) {
				mRegisterExternalId=(EditText)findViewById(R.id.register_external_id);
				mRegisterExternalId.setVisibility(View.VISIBLE);
			}
			if ("saint_martin".equals(getString(R.string.flavor_entrel))) {
				// A non-empty max length setting turns the last name into an initial. For example,
				// "1" limits input to one character, and -1 adds no filter. A non-numeric value
				// makes parseInt throw, and the outer catch handles it.
				if(Helper.isNotEmptyString(BuildConfigData.getSETTINGS().general_settings.user_lastname_max_length)) {
					mLastnameEditText.setHint("Premiere lettre du nom");
					int maxLength = Integer.parseInt(BuildConfigData.getSETTINGS().general_settings.user_lastname_max_length);
					if (maxLength != -1)
						mLastnameEditText.setFilters(new InputFilter[]{
								new InputFilter.LengthFilter(maxLength)
						});
				}
				// Champs Invitation
				mRegisterInvitationCode=(EditText)findViewById(R.id.register_invitation_code);
				// The invitation field is shown only when the setting is non-empty and
				// Boolean.parseBoolean reads it as true (case-insensitive "true").
				if (Helper.isNotEmptyString(BuildConfigData.getSETTINGS().general_settings.user_invitation_enabled) &&
						Boolean.parseBoolean(BuildConfigData.getSETTINGS().general_settings.user_invitation_enabled)) {
					mRegisterInvitationCode.setVisibility(View.VISIBLE);
				}

				//Champs Region


				mRegisterAreaLayout=(LinearLayout)findViewById(R.id.register_area_ll);
				mRegisterAreaLayout.setVisibility(View.VISIBLE);
				mRegisterArea=(Spinner)findViewById(R.id.register_area_spinner);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.area_entrel_array , R.layout.simple_spinner_item_register);
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_register);
				mRegisterArea.setAdapter(adapter);
				// Builds a new drawable from the background's constant state and tints it white
				// with SRC_ATOP before setting it back on the spinner.
				Drawable drawable = mRegisterArea.getBackground().getConstantState().newDrawable();
				drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				// setBackground exists from API 16 (Jelly Bean); older versions need the
				// deprecated setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mRegisterArea.setBackground(drawable);
				} else {
					mRegisterArea.setBackgroundDrawable(drawable);
				}
				// Each selection stores the item text in mRegisterAreaValidation, which
				// onValidationSucceeded sends as "area".
				mRegisterArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						try {
							mRegisterAreaValidation = mRegisterArea.getSelectedItem().toString();
						}catch (Exception e){
							new ExceptionUtils(e);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
			}
			mEmailEditText = (EditText) findViewById(R.id.email);
			mPasswordEditText = (EditText) findViewById(R.id.password);
			mLastnameEditText = (EditText) findViewById(R.id.last_name);
			mFirstnameEditText = (EditText) findViewById(R.id.first_name);
			mPasswordConfEditText = (EditText) findViewById(R.id.password_confirm);
			mBtnRegister = (TextView) findViewById(R.id.register_btn);

			findViewById(R.id.close).setOnClickListener(this);
			findViewById(R.id.already_register).setOnClickListener(this);

			TypefaceSpan.setRalewayTypeface(getApplicationContext(), mBtnRegister);
			mBtnRegister.setOnClickListener(this);

			/*
			 * Validation bottom form
			 */
			acceptAjoutAnnuaireCheckbox = (CheckBox) findViewById(R.id.acceptAjoutAnnuaire);
			fonction_entreprise_spinner = (AppCompatSpinner) findViewById(R.id.fonction_en_enterprise);
			elu_charge_cci_spinner = (Button) findViewById(R.id.elu_en_charge);
			expertise_spinner = (AppCompatSpinner) findViewById(R.id.expertise);

			// In the smartcci configuration, the position spinner is filled from
			// FabdroidApplication.pos_in_company_list, and the elected-official button opens a
			// searchable dialog.
			if ("saint_martin".equals("smartcci")) {
				ArrayAdapter<String> fonction_entreprise_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FabdroidApplication.pos_in_company_list);
				fonction_entreprise_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fonction_entreprise_spinner.setAdapter(fonction_entreprise_adapter);

				elu_charge_cci_spinner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The dialog items are rebuilt from createSampleData on every click. A
							// selection stores the title in eluInChargeSelected, shows it on the
							// button and closes the dialog.
							new SimpleSearchDialogCompat<>(BaseRegisterActivity.this, "Chercher...",
									"Elu en charge de la CCI de...?", null, createSampleData(),
									new SearchResultListener<SampleSearchModel>() {
										@Override
										public void onSelected(BaseSearchDialogCompat dialog,
															   SampleSearchModel item, int position) {
											eluInChargeSelected = item.getTitle();
											elu_charge_cci_spinner.setText(item.getTitle());
											dialog.dismiss();
										}
									}).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The expertise spinner still gets its adapter but stays hidden, and
				// onValidationSucceeded sends an empty "expertise" value.
				expertise_spinner.setVisibility(View.GONE);
				ArrayAdapter<String> expertise_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FabdroidApplication.expertise_list);
				expertise_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				expertise_spinner.setAdapter(expertise_adapter);
			} else {
				acceptAjoutAnnuaireCheckbox.setVisibility(View.GONE);
				fonction_entreprise_spinner.setVisibility(View.GONE);
				elu_charge_cci_spinner.setVisibility(View.GONE);
				expertise_spinner.setVisibility(View.GONE);
			}
		}catch (Exception e){
			new ExceptionUtils(e);
		}

	}

	/* Validation bottom form */
	private ArrayList<SampleSearchModel> createSampleData() {
		ArrayList<SampleSearchModel> items = new ArrayList<>();
		for (String currentEluInCharge: FabdroidApplication.in_charge_of_list) {
			items.add(new SampleSearchModel(currentEluInCharge));
		}
		return items;
	}

	/**
	 * Switches between the scroll view and the progress overlay inside the content view v captured
	 * in onCreate.
	 */
	protected void diplayPb(boolean diplay){
		try {
			Helper.diplayPb(v, diplay, R.id.scrollview,
					R.id.progress_overlay_include);
		}catch (Exception e){
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onValidationSucceeded() {

		try {
			if (StringHelper.validateEmail(mEmailEditText.getText().toString())) {
				diplayPb(true);
				String url = ConstantsSDK.URL_USERS;
				Map<String, String> params = new HashMap<String, String>();

				// external_id is sent only when init bound that field, which happens only in the
				// saint_martin flavor_fo case.
				if (mRegisterExternalId != null) {
					params.put("external_id", mRegisterExternalId.getText()
							.toString());
				}
				// In the entrel flavour, the invitation code is added only when typed, and the
				// area only once a spinner selection has been recorded.
				if ("saint_martin".equals(getString(R.string.flavor_entrel))) {
					if (Helper.isNotEmptyString(mRegisterInvitationCode.getText().toString()))
						params.put("invitation_code",mRegisterInvitationCode.getText().toString());
					if(mRegisterAreaValidation!=null) {
						params.put("area",mRegisterAreaValidation);
					}
				}
				params.put("email", mEmailEditText.getText().toString());
				params.put("password", mPasswordEditText.getText().toString());
				params.put("lastname", mLastnameEditText.getText().toString());
				params.put("firstname", mFirstnameEditText.getText().toString());
				params.put("password_confirmation", mPasswordEditText.getText()
						.toString());

				if ("saint_martin".equals("smartcci")) {
					params.put("auth_add_book", ""+acceptAjoutAnnuaireCheckbox.isChecked());
					params.put("expertise", "");

					if (eluInChargeSelected == "") {
						diplayPb(false);
						Toast.makeText(getApplicationContext(), getString(R.string.inscription_fonction_en_charge_empty), Toast.LENGTH_SHORT).show();
						return;
					} else {
						params.put("in_charge_of", eluInChargeSelected);
					}

					// Registration is refused when the selected position is the placeholder entry
					// whose text equals the inscription_fonction_entreprise string.
					if (FabdroidApplication.pos_in_company_list.get(fonction_entreprise_spinner.getSelectedItemPosition()).equals(getString(R.string.inscription_fonction_entreprise))) {
						diplayPb(false);
						Toast.makeText(getApplicationContext(), getString(R.string.inscription_fonction_entreprise_empty), Toast.LENGTH_SHORT).show();
						return;
					} else {
						params.put("pos_in_company", FabdroidApplication.pos_in_company_list.get(fonction_entreprise_spinner.getSelectedItemPosition()));
					}
				}

				// Without a working connection no request is made; the overlay is hidden and a
				// no-connection toast is shown instead.
				if (QueriesHelper.isInternetWorking()) {
					QueriesModifyObject queryModifyObject = new QueriesModifyObject(
							this, new QueriesModifyObject.Listener() {

								@Override
								public void onSuccess(String response, int code) {
									try {
										JSONObject aJsonObject = new JSONObject(response);
										QueriesHelper.sendRegistrationIdToBackend(aJsonObject.getString("id"), registrationId, _context);
										if ("saint_martin".equals("smartcci")) {
											StringHelper.displayLongToast(_context,"Votre compte a bien été créé mais n'a pas encore été validé par l'administrateur, il sera validé sous peu");
										} else {
											_listener.onSuccess(aJsonObject,code);
										}
										diplayPb(false);
									}catch (Exception e){
										new ExceptionUtils(e);
									}
								}

								@Override
								public void onError(Exception e) {
									try {
										StringHelper.displayShortToast(_context,
												getString(R.string.error_message));
										diplayPb(false);
									}catch (Exception e1){
										new ExceptionUtils(e1);
									}
								}
							});
					// 1 = POST
					queryModifyObject
							.modifyObject(url, 1, params, null);
				} else {
					diplayPb(false);
					Toast.makeText(getApplicationContext(),
							getString(R.string.no_connexion),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A bad email format puts the focus and an inline error on the email field rather
				// than sending anything.
				mEmailEditText.requestFocus();
				mEmailEditText.setError(getString(R.string.email_not_valid));
				diplayPb(false);
			}
		}catch (Exception e){
			new ExceptionUtils(e);
		}

	}

	/**
	 * Permet de gérer un erreur de validation
	 *
	 * @param rule		Validator.ValidationListener
	 * @param view 		View
	 */
	@Override
	public void onValidationFailed(View view, Rule<?> rule) {
		// EditText views get focus and an inline error with the rule's message; other views, such
		// as the area spinner, get a toast instead.
		try {
			String message = rule.getFailureMessage();
			if (view instanceof EditText) {
				view.requestFocus();
				((EditText) view).setError(message);
			} else {
				StringHelper.displayShortToast(this._context, message);
			}
		}catch (Exception e){
			new ExceptionUtils(e);
		}
	}

	/**
	 * Returns true for any non-empty text without checking its format, and false if reading the
	 * field throws.
	 */
	protected boolean checkEmail(EditText mEmailEditText) {
		try {
			if (mEmailEditText.getText().toString().isEmpty()
					|| mEmailEditText.getText().toString().equals(""))
				return false;
			else
				return true;
		}catch (Exception e){
			new ExceptionUtils(e);
			return false;
		}
	}

	/**
	 * Listener pour l'inscription, fourni via initListener() par l'activity
	 * appelante
	 */
	public interface ListenerRegister {
		 void onSuccess(JSONObject response, int code);
	}

	/*
	 * Item of the search dialog
	 */
	public class SampleSearchModel implements Searchable {
		private String mTitle;

		public SampleSearchModel(String title) {
			mTitle = title;
		}

		public SampleSearchModel setTitle(String title) {
			mTitle = title;
			return this;
		}

		@Override
		public String getTitle() {
			return mTitle;
		}
	}
}
