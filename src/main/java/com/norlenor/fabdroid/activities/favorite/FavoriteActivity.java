/*
 * Shows the favorites screen and, when the current feature asks for categories, puts one
 * action-bar tab in it for each feature that has favorites enabled. onCreate runs the parent
 * setup, then generateSlipTab, then sets the layout. generateSlipTab reads the inherited fields
 * mfeature, settings and _actionBar.
 */
package com.norlenor.fabdroid.activities.favorite;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseFeedActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.favorite.FavoriteFragment;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.view.TabListenerDirectory;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Classe de gestion des favoris
 */
public class FavoriteActivity extends BaseFeedActivity {

    private static final String TAG = "FavoriteActivity";
    /**
     * La méthode onCreate est appelée la première
     * Nous lancons la fonction de génération de tab slip et le setContentView
     *
     * @param savedInstanceState instance de save
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            /*
             * Generation de la liste des onglets en slip
			 */
            generateSlipTab(this, FavoriteFragment.class);
            setContentView(R.layout.activity_directory);
        } catch (Exception e) {
            // A failure in the parent setup or in tab building is only passed to ExceptionUtils
            // and not rethrown, so the screen can open without its layout or tabs.
            new ExceptionUtils(e);
        }
    }

    protected void generateSlipTab(Activity activity, Class fragmentClass){
        try {
            // When display_categories is false, the action bar is put in standard mode and no tab
            // is added.
            if (mfeature.display_categories)
            {
                _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                for (Feature feature : settings.features)
                {
                    // A feature gets a tab only if favorite_enabled is set. Its numeric id is the
                    // tab's tag, and its string form is handed to the listener.
                    if (feature.favorite_enabled) {
                        TabListenerDirectory mTabListener = new TabListenerDirectory(this, String.valueOf(feature.id),fragmentClass,feature);
                        SpannableString titre = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), feature.title);
                        ActionBar.Tab tab = _actionBar.newTab().setText(titre).setTabListener(mTabListener).setTag(feature.id);
                        _actionBar.addTab(tab);
                    }
                }
            }
            else
            {
                _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


}
