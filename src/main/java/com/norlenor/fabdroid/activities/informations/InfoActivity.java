/*
 * Shows an information screen with a logo, a version line and a contact entry, and opens a web
 * page or a mail composer when those are tapped. onCreate inflates the layout, styles the action
 * bar through initAb, registers this activity as the click listener of the logo and the contact
 * view, then fills the version text. onClick dispatches on the tapped view's id. Values from
 * _settingsGeneral, which this class reads but does not declare, supply the page URL, the second
 * mail recipient and, for the saint_martin flavor, the action bar color. Each method catches its
 * own exceptions and hands them to ExceptionUtils.
 */
package com.norlenor.fabdroid.activities.informations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

@SuppressWarnings("unchecked")
public class InfoActivity extends BaseActivity implements View.OnClickListener {

    /*************************************************************************************
     *
     * Constantes
     *
     *************************************************************************************/
    public static final String TAG = "InfoActivity";

    /*************************************************************************************
     *
     * Initalization
     *
     *************************************************************************************/ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate has to run before setContentView, and the findViewById calls below
            // only find views once setContentView has inflated the layout.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_informations);
            initAb();
            showUpHideIcon();

            // Recuperation des vues
            ImageView norlenorLogo = (ImageView) findViewById(R.id.info_logo);

            // Logo client affiche uniquement pour la version saint_martin
            if (!"saint_martin".equals("saint_martin") || "saint_martin".equals("bouillante")) {
                findViewById(R.id.info_client_logo).setVisibility(View.GONE);
            }
            norlenorLogo.setImageResource(R.drawable.logo_norlenor_2);
            
            // Both registered views share this activity as listener, so onClick needs a case for
            // each id registered here.
            norlenorLogo.setOnClickListener(this);
            findViewById(R.id.info_contact).setOnClickListener(this);

            TextView info_version =(TextView)findViewById(R.id.info_version);
            TextView info_contact = (TextView)findViewById(R.id.info_contact);
            // This is the same contact view registered for clicks just above, now given the
            // Raleway typeface.
            TypefaceSpan.setRalewayTypeface(this.getApplicationContext(),info_contact);
            // The version label is the localized prefix directly followed by getVersionName(),
            // with no separator added here; a prefix "Version " and a name "2.1" give "Version
            // 2.1".
            info_version.setText(getString(R.string.version)+getVersionName());
        } catch (Exception e) {
            // The exception is passed to the ExceptionUtils constructor, and the screen keeps
            // whatever setup it had reached before the failure.
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Activity source) {
        try {
            // Lancer l'activite 
            Intent intent = new Intent(source, InfoActivity.class);
            source.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initAb() {
        try {
            TypefaceSpan.setActionBarBase(this.getApplicationContext(),getActionBar(),getString(R.string.info_activity_title));
            // The color is applied only for the saint_martin flavor and only when the settings
            // hold a color; a string Color.parseColor cannot read throws IllegalArgumentException,
            // caught below after the title was already set.
            if (getString(R.string.flavor_fo).equals("saint_martin") && _settingsGeneral.mobile_background_color != null) {
                Helper.changeActionBarColor(Color.parseColor(_settingsGeneral.mobile_background_color), getActionBar());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setStatusBarColor exists from API 21 (Lollipop) on, hence the version check;
                    // the status bar gets the platform dark background, not the settings color.
                    getWindow().setStatusBarColor(getResources().getColor(android.R.color.background_dark));
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*************************************************************************************
     *
     * Ecouteur de clicks
     *
     *************************************************************************************/
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Image de logo a cliquer
                case R.id.info_logo:
                    // Without a URL in the settings, tapping the logo does nothing.
                    if (_settingsGeneral.norlenor_url != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_settingsGeneral.norlenor_url)));
                    }
                    break;

                // Bouton de contact
                case R.id.info_contact:
                    // ACTION_SEND with the message/rfc822 type targets email apps; EXTRA_EMAIL
                    // takes an array, here a fixed address followed by the contact_email from the
                    // settings.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@company.example", _settingsGeneral.contact_email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Contact - Sample App");
                    try {
                        // If no installed app can handle the chooser, ActivityNotFoundException is
                        // caught here and a short toast tells the user no mail client exists.
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        StringHelper.displayShortToast(_context, getString(R.string.no_mail_client));
                    }
                    break;

                // Taps on any other view are ignored.
                default:
                    break;
            }        
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
