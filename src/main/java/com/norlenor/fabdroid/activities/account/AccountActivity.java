/*
 * Runs the account screen. onCreate inflates the layout, binds the tab views through init and
 * takes the application's repository and database adapter through initGlobal. It then calls the
 * inherited user-display helpers and, on a first start, puts ProfileInfoFragment into
 * container_profile. The ten tabs fall into two groups, four profile tabs and six mandate tabs.
 * Each tab tap goes to onClick, which paints the tapped tab yellow, paints the rest of that tab's
 * group dark gray and swaps the matching fragment into the same container. A tap on the avatar
 * goes to the inherited selectImage.
 */
package com.norlenor.fabdroid.activities.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BaseAccountActivity;
import com.norlenor.fabdroid.fragments.account.mandat.DesignatedMandatesFragment;
import com.norlenor.fabdroid.fragments.account.mandat.ElectedMandatesFragment;
import com.norlenor.fabdroid.fragments.account.mandat.FederalMandatesFragment;
import com.norlenor.fabdroid.fragments.account.mandat.RegionalMandatesFragment;
import com.norlenor.fabdroid.fragments.account.mandat.SyndicalHistoriesFragment;
import com.norlenor.fabdroid.fragments.account.profile.ProfileExperienceFragment;
import com.norlenor.fabdroid.fragments.account.profile.ProfileFormationFragment;
import com.norlenor.fabdroid.fragments.account.profile.ProfileInfoFragment;
import com.norlenor.fabdroid.fragments.account.profile.ProfileSkillsFragment;
import com.norlenor.fabdroid.utils.CacheStore;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Implements View.OnClickListener so that one onClick serves the avatar and all ten tabs. The view
 * fields, cache, repository and dbAdapter are not declared here, so they come from
 * BaseAccountActivity and are shared with its methods.
 */
public class AccountActivity extends BaseAccountActivity implements View.OnClickListener {

    public static final String TAG = "AccountActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from setup, including from super.onCreate, goes to ExceptionUtils and is
        // not rethrown. The activity can therefore stay open with a partly built screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_account);
            // SOFT_INPUT_STATE_HIDDEN keeps the soft keyboard closed when the screen opens, even
            // if a view in the layout takes focus.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            initContext(AccountActivity.this);
            // The close control only finishes the activity. Its handler prints the stack trace
            // instead of using ExceptionUtils like the rest of the class.
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // init must come first. It fills the view fields that the tab handlers in onClick
            // read, and it sets the listeners, so a tap before init would find null fields.
            // initGlobal then takes the application's repository and database adapter before the
            // inherited user methods run.
            init();
            initGlobal();
            getCurrentUser();
            displayItem("saint_martin");
            displayCurrentUser();
            // If the inflated layout has no container_profile, no first fragment is added, and the
            // later replace calls in onClick would have no container to target.
            if (findViewById(R.id.container_profile) != null) {
                // When savedInstanceState is not null, the fragment manager restores the fragment
                // that was shown before. Adding ProfileInfoFragment again here would put a second
                // fragment on top of it in container_profile. The return skips nothing else,
                // because this is the last step.
                if (savedInstanceState != null) {
                    return;
                }
                // add is used only on this first creation. Every later tab switch uses replace, so
                // one fragment at a time occupies container_profile.
                getFragmentManager().beginTransaction().add(R.id.container_profile, ProfileInfoFragment.newInstance()).commit();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Creates no object and returns nothing. It builds an explicit intent for this class from the
     * calling activity and starts it, so a caller writes AccountActivity.newInstance(this).
     */
    public static void newInstance(Activity act) {
        try {
            Intent i = new Intent(act, AccountActivity.class);
            // addPushIntent receives the intent before startActivity, so whatever it puts into the
            // intent goes along with the launch.
            addPushIntent(act, i);
            act.startActivity(i);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Binds the view fields from activity_account, applies the Raleway typeface to every tab and
     * registers this activity as the click listener for the avatar and all ten tabs. Call it after
     * setContentView, or findViewById returns null and the first setOnClickListener throws, which
     * stops the remaining bindings.
     */
    public void init() {
        try {
            // A new CacheStore is built for this activity each time init runs and replaces any
            // earlier one in the inherited cache field.
            cache = new CacheStore(AccountActivity.this);
            ll_buttons_all = (LinearLayout) findViewById(R.id.ll_buttons_all);
            mLayoutAccount = findViewById(R.id.layout_account);
            mAvatarImagView = (ImageView) findViewById(R.id.profile_avatar);
            mProfileUsername = (TextView) findViewById(R.id.profile_username);
            // The avatar is the only non-tab view routed to onClick.
            mAvatarImagView.setOnClickListener(this);
            mProfileInformationSkill = (TextView) findViewById(R.id.profile_information_skill);
            mProfileSkills = (TextView) findViewById(R.id.profile_skills);
            mProfileFormation = (TextView) findViewById(R.id.profile_formation);
            mProfileExperience = (TextView) findViewById(R.id.profile_experience);
            // The typeface is applied with the application context rather than the activity, once
            // per profile tab.
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mProfileInformationSkill);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mProfileSkills);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mProfileFormation);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mProfileExperience);
            mProfileInformationSkill.setOnClickListener(this);
            mProfileSkills.setOnClickListener(this);
            mProfileFormation.setOnClickListener(this);
            mProfileExperience.setOnClickListener(this);

            // The six mandate tabs form a second group. Their highlight colors are managed apart
            // from the four profile tabs, although both groups show their fragments in
            // container_profile.
            profile_information_mandat=(TextView)findViewById(R.id.profile_information_mandat);
            federal_mandates=(TextView)findViewById(R.id.federal_mandates);
            designated_mandates=(TextView)findViewById(R.id.designated_mandates);
            elected_mandates=(TextView)findViewById(R.id.elected_mandates);
            regional_mandates=(TextView)findViewById(R.id.regional_mandates);
            syndical_histories=(TextView)findViewById(R.id.syndical_histories);

            TypefaceSpan.setRalewayTypeface(getApplicationContext(), profile_information_mandat);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), federal_mandates);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), designated_mandates);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), elected_mandates);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), regional_mandates);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), syndical_histories);

            // Until these listeners are set, taps on the mandate tabs do nothing, because onClick
            // is reached only through them.
            profile_information_mandat.setOnClickListener(this);
            federal_mandates.setOnClickListener(this);
            designated_mandates.setOnClickListener(this);
            elected_mandates.setOnClickListener(this);
            regional_mandates.setOnClickListener(this);
            syndical_histories.setOnClickListener(this);


        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Copies the application-wide repository and database adapter into inherited fields. If
     * getRepository throws, dbAdapter is not assigned either, since both steps share one try.
     */
    public void initGlobal() {
        try {
            repository = FabdroidApplication.getRepository();
            dbAdapter = FabdroidApplication.getDatabaseAdapter();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each tab case fills newFragment with a fresh instance. The instance is discarded if
            // the commit fails inside the try.
            Fragment newFragment;
            // Chooses a case by view id. An id that matches none of the cases falls through the
            // switch and does nothing.
            switch (v.getId()) {

                case R.id.profile_avatar : {
                    selectImage();
                    break;
                }
                 // Example: tapping profile_information_skill paints it bg_edit_profile_yellow and
                 // paints the other three profile tabs text_dark_gray. ProfileInfoFragment then
                 // replaces whatever fragment container_profile held. The six mandate tabs keep
                 // the colors they had.
                 case R.id.profile_information_skill:
                 {
                     mProfileInformationSkill.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                     mProfileSkills.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                     mProfileFormation.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                     mProfileExperience.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                     newFragment = ProfileInfoFragment.newInstance();
                     getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                     break;
                 }

                // Same pattern as the tab above, with ProfileSkillsFragment. Each profile case
                // sets exactly one of its four tabs to yellow, so after any profile tap only one
                // profile tab stays highlighted.
                case R.id.profile_skills:
                {
                    mProfileSkills.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    mProfileFormation.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileExperience.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileInformationSkill.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = ProfileSkillsFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }
                // Highlights the formation tab, grays the other three profile tabs and shows
                // ProfileFormationFragment.
                case R.id.profile_formation:
                {
                    mProfileFormation.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    mProfileSkills.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileExperience.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileInformationSkill.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = ProfileFormationFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }
                // Highlights the experience tab, grays the other three profile tabs and shows
                // ProfileExperienceFragment.
                case R.id.profile_experience:
                {
                    mProfileExperience.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    mProfileSkills.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileFormation.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    mProfileInformationSkill.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = ProfileExperienceFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }
                // This mandate-group tab loads the same ProfileInfoFragment as
                // profile_information_skill. It recolors only the six mandate tabs, so the profile
                // tabs keep their earlier colors.
                case R.id.profile_information_mandat:
                {
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = ProfileInfoFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }

                // Each mandate case sets its own tab to yellow and the other five mandate tabs to
                // dark gray, then swaps in its fragment. The next four cases repeat this with
                // their own fragments.
                case R.id.federal_mandates:
                {
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = FederalMandatesFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }

                // Shows DesignatedMandatesFragment and highlights only the designated tab within
                // the mandate group.
                case R.id.designated_mandates:
                {
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = DesignatedMandatesFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }

                // Shows SyndicalHistoriesFragment. The five other mandate tabs, including
                // profile_information_mandat, are grayed.
                case R.id.syndical_histories:
                {
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = SyndicalHistoriesFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }

                // Shows ElectedMandatesFragment. The other five mandate tabs are grayed, and the
                // profile tabs are left unchanged.
                case R.id.elected_mandates:
                {
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = ElectedMandatesFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }

                // Shows RegionalMandatesFragment. The other five mandate tabs are grayed, and the
                // profile tabs are left unchanged.
                case R.id.regional_mandates:
                {
                    regional_mandates.setBackgroundColor(getResources().getColor(R.color.bg_edit_profile_yellow));
                    federal_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    designated_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    elected_mandates.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    syndical_histories.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    profile_information_mandat.setBackgroundColor(getResources().getColor(R.color.text_dark_gray));
                    newFragment = RegionalMandatesFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.container_profile, newFragment).commit();
                    break;
                }
            }
        } catch (Exception e) {
            // A failure part way through a case can leave the tab colors changed while the old
            // fragment is still shown, because the exception is only passed to ExceptionUtils.
            new ExceptionUtils(e);
        }
    }
}
