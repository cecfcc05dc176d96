/*
 * Builds the notification settings screen from R.xml.settings, then adds one checkbox per news
 * category and per event category. It also hides any section that has nothing to show or whose
 * feature is absent. The category lists, the subscribed-notification lists, _settings, sharedPref
 * and editor are not declared here. This object is the change listener for both switches and for
 * every added checkbox. onCreate must load the XML and run the inherited initialisers before
 * initCat and initDisplay, since both read preferences from that XML and lists this class does not
 * fill.
 */
package com.norlenor.fabdroid.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Notification;
import com.norlenor.fabdroid.settings.NotificationBaseActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends NotificationBaseActivity {
    public static final String TAG = "NotificationActivity";
    /**
     * Root screen, kept so initDisplay can remove whole categories from it.
     */
    PreferenceScreen screen;
    PreferenceCategory preferenceCategoryChat;
    PreferenceCategory preferenceCategoryNews;
    PreferenceCategory preferenceCategoryEvents;
    PreferenceCategory preferenceCategoryGeneral;

    /**
     * Starts the screen with no extras; everything shown comes from preferences and inherited
     * state.
     */
    public static void newInstance(Activity context) {
        context.startActivity(new Intent(context, NotificationActivity.class));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            initSettings();
            initList();
            initAb();
            SwitchPreference switchChat;
            SwitchPreference switchGeneral;
            // Fields assigned here rather than declared in this class; sharedPref is read just
            // below to restore the two switches.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPref.edit();
            screen = this.getPreferenceScreen();
            // These keys must match those declared in R.xml.settings. A missing key returns null,
            // so the listener call below throws, ExceptionUtils receives it, and the rest of the
            // setup is skipped.
            switchChat = (SwitchPreference) findPreference("switch_chat");
            switchGeneral = (SwitchPreference) findPreference("switch_general");
            preferenceCategoryGeneral = (PreferenceCategory) findPreference("notif_general");
            preferenceCategoryChat = (PreferenceCategory) findPreference("notif_chat");
            preferenceCategoryNews = (PreferenceCategory) findPreference("notif_news");
            preferenceCategoryEvents = (PreferenceCategory) findPreference("notif_event");

            switchChat.setOnPreferenceChangeListener(this);
            switchGeneral.setOnPreferenceChangeListener(this);

            // The switches are only ever turned on from the saved flags. A false or absent flag
            // leaves whatever state the XML gives.
            if (sharedPref.getBoolean("NOTIFICATION_CHAT", false)) {
                switchChat.setChecked(true);
            }
            if (sharedPref.getBoolean("NOTIFICATION_GENERAL", false)) {
                switchGeneral.setChecked(true);
            }


            initCat(preferenceCategoryNews, preferenceCategoryEvents);
            initDisplay();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each category gets a checkbox that is ticked when any entry in the matching subscribed list
     * has the same category string. For example, a news category with id 7 gets the key "news_7"
     * and is checked if mNotificationNewsList holds an entry whose category is "7". The inner loop
     * keeps scanning after a match, which only sets the checkbox checked again.
     */
    private void initCat(PreferenceCategory preferenceCategoryNews, PreferenceCategory preferenceCategoryEvents) {
        try {
            // Working copies of the inherited category lists; the loops below walk these copies.
            ArrayList<Category> mNewstList = new ArrayList<>();
            ArrayList<Category> mEventList = new ArrayList<>();
            mNewstList.addAll(mNewsCategoryList);
            mEventList.addAll(mEventCategoryList);
            CheckBoxPreference checkBoxPreference;
            Notification notif;
            for (Category item : mNewstList) {
                checkBoxPreference = new CheckBoxPreference(this);
                // This Notification only holds the category id as a string, for comparison against
                // the subscribed entries.
                notif = new Notification();
                notif.category = String.valueOf(item.id);
                for (Notification notifC : mNotificationNewsList) {
                    if (notif.category.equals(notifC.category)) {
                        checkBoxPreference.setChecked(true);
                    }
                }
                checkBoxPreference.setKey("news_" + item.id);
                checkBoxPreference.setSummary(item.name);
                checkBoxPreference.setOnPreferenceChangeListener(this);
                // addItemFromInflater places the new checkbox inside this category as if it had
                // been declared in the XML.
                preferenceCategoryNews.addItemFromInflater(checkBoxPreference);
            }

            for (Category item : mEventList) {
                checkBoxPreference = new CheckBoxPreference(this);
                notif = new Notification();
                notif.category = String.valueOf(item.id);
                for (Notification eventsNotif : mNotificationEventList) {
                    if (notif.category.equals(eventsNotif.category)) {
                        checkBoxPreference.setChecked(true);
                    }
                }
                checkBoxPreference.setKey("events_" + item.id);
                checkBoxPreference.setSummary(item.name);
                checkBoxPreference.setOnPreferenceChangeListener(this);
                preferenceCategoryEvents.addItemFromInflater(checkBoxPreference);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * A category is removed when its list is empty, or when _settings.features has no entry of the
     * matching kind ("chats", "news" or "events"). When both conditions hold, the second removal
     * finds nothing and changes nothing.
     */
    private void initDisplay() {
        try {
            if (mNewsCategoryList.size() == 0) {
                screen.removePreference(preferenceCategoryNews);
            }
            if (mEventCategoryList.size() == 0) {
                screen.removePreference(preferenceCategoryEvents);
            }
            List<Feature> listFeatures = _settings.features;
            // All flags start false, so an empty feature list hides the chat, news and events
            // sections.
            Boolean chat = false;
            Boolean news = false;
            Boolean event = false;
            for (Feature item : listFeatures) {
                if (item.kind.equals("chats")) {
                    chat = true;
                }
                if (item.kind.equals("news")) {
                    news = true;
                }
                if (item.kind.equals("events")) {
                    event = true;
                }
            }

            if (!chat) {
                screen.removePreference(preferenceCategoryChat);
            }
            if (!news) {
                screen.removePreference(preferenceCategoryNews);
            }
            if (!event) {
                screen.removePreference(preferenceCategoryEvents);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
