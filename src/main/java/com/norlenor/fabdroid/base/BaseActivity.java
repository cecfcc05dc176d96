/*
 * Shared base for plain activities. onCreate loads the action bar, session and stored settings,
 * checks Play services, copies the intent extras into protected fields, and then tints the action
 * bar with the feature colour or the settings fallback. The static newInstance helpers put a
 * Feature and the caller's class name under the same keys that getBundle reads back on the
 * receiving screen. Further helpers adjust the action bar, build tabs, resize a map beside an info
 * view and inflate layouts. Most methods pass exceptions to ExceptionUtils instead of throwing, so
 * a failed step leaves the later fields at their defaults.
 */
package com.norlenor.fabdroid.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.DiscussionTheme;
import com.norlenor.fabdroid.bean.DiscussionTopic;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.PlayManager;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Map;

public abstract class BaseActivity extends Activity{

	public final static String TAG = "BaseActivity";
	/**
	 * Extra keys shared by the newInstance helpers and getBundle. PARAM_POI is read as a
	 * Serializable, PARAM_LOG as a boolean, FROM as a String and PARAM_POSITION as an int; the
	 * rest are read as Parcelables.
	 */
	public final static String PARAM_POI = "PARAM_POI";
	public final static String PARAM_FEATURE = "PARAM_FEATURE";
	public final static String PARAM_DIRECTORY = "PARAM_DIRECTORY";
	public final static String PARAM_FEATURE_EVENT = "PARAM_FEATURE_EVENT";
    public final static String PARAM_LOG = "PARAM_LOG";
    public final static String FROM = "FROM";
    public final static String PARAM_NEWS = "NEWS";
    public final static String PARAM_ADMIN = "ADMIN";
    public final static String PARAM_DISCUSSION_THEME = "DISCUSSION_THEME";
    public final static String PARAM_DISCUSSION_TOPIC = "DISCUSSION_TOPIC";
    public final static String PARAM_POSITION = "POSITION";


	/**
	 * Nothing in this class sets this except initContext, so it stays null until a subclass calls
	 * that method.
	 */
	protected Context _context;
	protected ActionBar _actionBar;
	protected SessionManager _session;
	protected Settings _settings;
	protected SettingsGeneral _settingsGeneral;
	protected ComplexPreferences _complexPreferences;
    /**
     * Set in onCreate by PlayManager.checkPlayServices, right after a PlayManager is built with
     * this activity.
     */
    protected boolean isPlayServicesAvailable;



    protected POIBase mCurrentPoiBase;
	protected Directory mDirectory;
	protected Feature mFeature, mFeatureEvent;
	/**
	 * Copied from mFeature.color in getBundle. When non-null, it takes precedence over the general
	 * settings background colour in onCreate.
	 */
	protected String mModuleColor;
	protected boolean mModuleNeedLog;
    protected String category;
    protected News news;
    protected Admin admin;

    //discussion
    protected DiscussionTheme discussionTheme;
    protected DiscussionTopic discussionTopicOld;

    /**
     * Bundle.getInt returns 0 for a missing key, so this is 0 rather than null after extras are
     * read. It stays null only when the intent carries no extras at all.
     */
    protected Integer position;
    protected String fromActivity;








    @Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must run first, because it sets _actionBar and _settingsGeneral, which the colour
			// step below reads.
			init(); // initialize objects

            // The PlayManager is built with this activity before the static check is called; keep
            // this order.
            new PlayManager(BaseActivity.this);
            isPlayServicesAvailable = PlayManager.checkPlayServices();

			try {if (_actionBar != null) _actionBar.setDisplayHomeAsUpEnabled(true);} catch (Exception e) { new ExceptionUtils(e); }

			// Runs before colouring, because mModuleColor comes from the feature in the extras.
			getBundle();


			if (_actionBar != null) {
				// A feature colour such as "#3F51B5" wins. When it is null,
				// mobile_background_color is used if it is non-empty; otherwise the theme colour
				// stays. A string Color.parseColor cannot read throws, and the outer catch handles
				// it.
				if (mModuleColor != null) Helper.changeActionBarColor(Color.parseColor( mModuleColor), _actionBar);
				else if (Helper.isNotEmptyString(_settingsGeneral.mobile_background_color))
					Helper.changeActionBarColor(Color.parseColor(_settingsGeneral.mobile_background_color), _actionBar);

                    /*
                    The actionbar's title is set in TypefaceSpan class, in initActionBar() method,
                    within use of base types & fonts for titles
                     */
			}


		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

    /*
    Exmple of use: BaseActivity.newInstance(getActivity(), ActivityDetail.class, feature);
     */
	public static void newInstance(Object from, Class toClass, Feature feature) {
		// from must be an Activity; otherwise the cast throws and no activity is started. FROM
		// carries the caller's class name, which getBundle stores in fromActivity.
		try {
			Intent i = new Intent((Activity) from, toClass);
			Bundle bundle = new Bundle();
			bundle.putParcelable(PARAM_FEATURE, feature);
			bundle.putString(FROM, from.getClass().getName());
			i.putExtras(bundle);
			((Activity) from).startActivity(i);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Same as the single-feature overload, but also puts featureEvent under PARAM_FEATURE_EVENT,
	 * which the receiver reads into mFeatureEvent.
	 */
	public static void newInstance(Object from, Class toClass, Feature feature, Feature featureEvent) {
		try {
			Intent i = new Intent((Activity) from, toClass);
			Bundle bundle = new Bundle();
			bundle.putParcelable(PARAM_FEATURE, feature);
			bundle.putParcelable(PARAM_FEATURE_EVENT, featureEvent);
			bundle.putString(FROM, from.getClass().getName());
			i.putExtras(bundle);
			((Activity) from).startActivity(i);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Reads every known key when extras exist. A missing Parcelable or String gives null, a
	 * missing boolean gives false and a missing int gives 0. The "category" key is a literal, not
	 * one of the constants.
	 */
	private void getBundle() {
		try {
			if (getIntent().getExtras() != null) {
				Bundle b = getIntent().getExtras();
				mFeature = b.getParcelable(PARAM_FEATURE);
				mFeatureEvent = b.getParcelable(PARAM_FEATURE_EVENT);
				mModuleNeedLog = b.getBoolean(PARAM_LOG);
                fromActivity  = b.getString(FROM);

                news = b.getParcelable(PARAM_NEWS);
                admin = b.getParcelable(PARAM_ADMIN);
                category = b.getString("category");
                discussionTheme = b.getParcelable(PARAM_DISCUSSION_THEME);
                discussionTopicOld = b.getParcelable(PARAM_DISCUSSION_TOPIC);
                position = b.getInt(PARAM_POSITION);

				// Copied only when a feature was passed, so mModuleColor stays null otherwise.
				if (mFeature != null) mModuleColor = mFeature.color;
				mDirectory = (Directory) b.getParcelable(PARAM_DIRECTORY);

				// Read last with getSerializable and a cast. If this throws, the catch keeps every
				// field assigned before it.
				mCurrentPoiBase = (POIBase) b.getSerializable(PARAM_POI);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void initContext(Context context) {
		_context = context;
	}

	/**
	 * Both settings fields come from the object stored under "current_settings" in the private
	 * "mypref" preferences. An exception stops the sequence at that point, so the fields after it
	 * stay null.
	 */
	private void init() {
		try {
			_actionBar = getActionBar();
			_session = new SessionManager(getApplicationContext());
			_complexPreferences = ComplexPreferences.getComplexPreferences(BaseActivity.this, "mypref", Context.MODE_PRIVATE);
            _settings = _complexPreferences.getObject("current_settings", Settings.class);
            _settingsGeneral = _complexPreferences.getObject("current_settings", Settings.class).general_settings;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

    /**
     * onCreate does not call this. It reads mFeature.title, so it is only useful after getBundle
     * has set mFeature. Above API 18 the home icon is hidden; at or below it, the icon becomes
     * transparent.
     */
    protected void initActionBar() {
        try {
            _actionBar = getActionBar();
            TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, mFeature.title);



            if (Build.VERSION.SDK_INT > 18) {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setDisplayShowHomeEnabled(false);
            } else{
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setIcon(android.R.color.transparent);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true. Home triggers onBackPressed, and super.onOptionsItemSelected is
        // never called.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
            return true;
        }
    }

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState){
	    try {
	        // Only delegates to super; no fields are saved, and onCreate rebuilds the extra-based
	        // fields from the intent.
	        super.onSaveInstanceState(outState);
	    } catch (Exception e) {
	        new ExceptionUtils(e);
	    }
	}

	public void hideActionBar() {
		try {
			if (_actionBar != null) _actionBar.hide();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void setTransparentActionBAr() {
		
	}

	/**
	 * Shows the up arrow and hides the app icon. hideIcon below hides both.
	 */
	public void showUpHideIcon() {
		try {
			if (_actionBar != null) {
				_actionBar.setDisplayHomeAsUpEnabled(true);
				_actionBar.setDisplayShowHomeEnabled(false);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void hideIcon() {
		try {
			if (_actionBar != null) {
				_actionBar.setDisplayHomeAsUpEnabled(false);
				_actionBar.setDisplayShowHomeEnabled(false);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
	
	
	public void setTransparentActionBArForHome() {
		try {
			// Makes the navigation bar translucent, then gives the action bar a transparent
			// background and icon while keeping home and up enabled.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if (_actionBar != null) {
				_actionBar.setHomeButtonEnabled(true);
				_actionBar.setDisplayHomeAsUpEnabled(true);
				_actionBar.setDisplayShowHomeEnabled(true);
				_actionBar.setIcon(android.R.color.transparent);
				_actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void adaptMapView() {
		try {

			// Both R.id.infos_text and R.id.map must exist in the current content view. The
			// listener waits until infos_text is laid out, so that its height is known.
			final View infosText = findViewById(R.id.infos_text);
			ViewTreeObserver vto = infosText.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						// The width is R.dimen.util_carto run through Helper.convertDpToPixel. The
						// height matches the info text, so the map and the text line up.
						int width = (int) Helper.convertDpToPixel(BaseActivity.this.getResources().getDimension(R.dimen.util_carto), BaseActivity.this);
						int height = infosText.getHeight();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
						findViewById(R.id.map).setLayoutParams(params);
						// Removing the listener after the first pass makes the resize run only
						// once; otherwise every layout pass would reset the map params.
						infosText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (Exception e) {
						new ExceptionUtils(e);
					}
				}
			});
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void initTab(ActionBar actionBar, Map<String, Class> tabsMap, Map<Class, ActionBar.TabListener> tabListeners) {
		try {


			// Switches to tab navigation and clears the title display flag before tabs are added.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);


			// Adds one tab per entry, in the map's iteration order. The key is both the tab title
			// and its tag. The listener is looked up by the entry's Class value, so it is null
			// when tabListeners has no entry for that class.
			for (Map.Entry<String, Class> entry : tabsMap.entrySet()) {
				ActionBar.TabListener tabListener = (ActionBar.TabListener) tabListeners.get(entry.getValue());
				SpannableString titleSpanned = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), entry.getKey());
				actionBar.addTab(actionBar.newTab().setText(titleSpanned).setTag(entry.getKey()).setTabListener(tabListener));
			}

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void inflateInfosLayout(Context c, int viewId, int layoutId) {
		try {
			ViewGroup viewGroup = (ViewGroup) findViewById(viewId);
			LayoutInflater li = LayoutInflater.from(c);
			// attachToRoot is true, so the inflated layout is added as a child of the view found
			// by viewId.
			li.inflate(layoutId, viewGroup, true);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

	}

	/**
	 * ActionBar _actionBar must be initialized before this
	 * method use call
	 * 
	 * @param couleur
	 *            : Color color to apply to the action bar
	 */

	protected void changeActionBarColor(String couleur) {
		try {
			// couleur must be readable by Color.parseColor, for example "#RRGGBB". A bad string,
			// or a null _actionBar, throws and is passed to ExceptionUtils.
			_actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(couleur)));
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
	

	/**
	 * add Params push_id, push_text and push_type to this intent
	 * 
	 * @param from
	 *            Actvity initiator of Intent
	 * @param i
	 *            Intent
	 */
	protected static void addPushIntent(Activity from, Intent i) {
		try {
			// All three extras are copied even when the caller's intent lacks them; in that case a
			// null value is put.
			Intent fromIntent = from.getIntent();
			i.putExtra("INTENT_PUSH_ID", fromIntent.getStringExtra("INTENT_PUSH_ID"));
			i.putExtra("INTENT_PUSH_TEXT", fromIntent.getStringExtra("INTENT_PUSH_TEXT"));
			i.putExtra("INTENT_PUSH_TYPE", fromIntent.getSerializableExtra("INTENT_PUSH_TYPE"));
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Apply the given color to the action bar, if any
	 * 
	 * @param Color
	 */
	private void setActionBar(String Color) {
		try {
			BuildConfigData.getSETTINGS();

			// Applies the colour only when it is non-null. changeActionBarColor needs _actionBar
			// to be set already.
			if (Color != null)
				changeActionBarColor(Color);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

	}


	protected String getVersionName() {
		try {
			// Returns null when the package info lookup fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			new ExceptionUtils(e);
			return null;
		}

	}
}
