/*
 * Drawer-based base screen that wires a DrawerLayout toggle, colours the drawer panel, and keeps
 * the drawer's name, avatar and login/logout label in line with the session. updateValues looks up
 * the logged-in user and passes it through updateUser to updateUserInfo, which prefers an avatar
 * file saved in storage and otherwise downloads it. setTextMenu then picks the label from the
 * session state. logout clears the session, re-registers for push messages when Play Services are
 * available, and resets the drawer to its logged-out look. The view fields are never assigned in
 * this class, so they must be set before these methods run, and each method reports exceptions to
 * ExceptionUtils.
 */
package com.norlenor.fabdroid.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gcm.GCMregister;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;

public class BaseMainActivity extends BaseActivity {


    public static final String TAG = BaseMainActivity.class.getSimpleName();
    protected DrawerLayout             mDrawerLayout;
    protected ActionBarDrawerToggle    mDrawerToggle;
    /**
     * Drawer panel whose background initBgColorMenu sets.
     */
    protected View drawerMenu;
    protected View                     menuLogo;
    /**
     * Declared as View but cast to TextView wherever it is used, so it must hold a TextView.
     * mMenuAvatar is likewise cast to ImageView.
     */
    protected View mMenuName;
    protected View mMenuAvatar;
    /**
     * Shows the menu_login or menu_logout string, matching the session state.
     */
    protected TextView                 mLogTextView;

    protected void logout() {
        try {
            // Clears the session first, so that later isLoggedIn checks, such as in setTextMenu,
            // already report the logged-out state.
            _session.logoutUser();

            if (isPlayServicesAvailable) {
                // Re-registers for push messages with the sender_id resource and the
                // "fabgroupprefs" preferences, but only when Play Services are available.
                new GCMregister(this.getApplicationContext(), this, getResources().getString(R.string.sender_id), "fabgroupprefs");
            }
                ((TextView) mMenuName).setText(getResources().getString(R.string.register));
                ((ImageView) mMenuAvatar).setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                mLogTextView.setText(getResources().getString(R.string.menu_login));
            // Closes the drawer after its contents have been reset to the logged-out name, avatar
            // and label.
            mDrawerLayout.closeDrawers();
            Analytics.sendEvent("button", "click", "logout");

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    public void initDrawer() {
        try {
            int resource = R.drawable.ic_drawer;
            if ("saint_martin".equals("smartcci")) {
                resource = R.drawable.ic_drawer_cci;
            } else {
                resource = R.drawable.ic_drawer;
            }
            // The toggle links the drawer to the action bar's up icon. Its callbacks refresh the
            // options menu and track how the drawer opens.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, resource, R.string.drawer_open, R.string.drawer_close) {
                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    try {
                        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    try {
                        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                        mDrawerLayout.bringToFront();
                        // While the drawer is open, the main fragment container is disabled and
                        // made non-clickable, so it stops responding to touches behind the drawer.
                        findViewById(R.id.fragment_main).setEnabled(false);
                        findViewById(R.id.fragment_main).setClickable(false);
                        findViewById(R.id.fragment_main).setFocusableInTouchMode(false);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                /** Called when a drawer slides; tracks the fully opened menu */
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // An offset of 1 means the drawer is fully open, so the analytics screen and
                    // event are sent only at that point, not during partial slides.
                    if (slideOffset == 1) {
                        try {
                            Analytics.sendEvent("swipe", "swipe", "menu");
                            Analytics.sendScreen("Menu Screen");
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }
            };
            // Registers the toggle so that its open, close and slide callbacks above run.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Always shows the logged-out look, with the register text and the default avatar, whatever
     * the session state.
     */
    protected void initMenu() {
        try {
                ((TextView) mMenuName).setText(getResources().getString(R.string.register));
                ((ImageView) mMenuAvatar).setImageDrawable(getResources().getDrawable(R.drawable.avatar));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void initBgColorMenu() {
        try {
            // Uses the general settings colour only when settings exist and the string is
            // non-empty; otherwise it falls back to menu_color. An unparseable colour throws and
            // is caught, leaving the background unchanged.
            if (_settingsGeneral != null && Helper.isNotEmptyString(_settingsGeneral.mobile_background_color)) {
                drawerMenu.setBackgroundColor(Color.parseColor(_settingsGeneral.mobile_background_color));
            } else {
                drawerMenu.setBackgroundColor(getResources().getColor(R.color.menu_color));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * If a user is logged, loads the user, then updates the menu
     *
     * @param repository The repository used to read the user
     * @param dbAdapter  The database adapter used to update the user
     */
    protected void updateValues(Repository repository, DbAdapter dbAdapter) {

        try {
            if (_session.isLoggedIn()) {
                // The session's user id is turned into a string for the database lookup.
                User user = User.getUserByIdFromDb(repository, String.valueOf(_session.getUserId()));
                updateUser(user, dbAdapter);
            } else {
                // Passing null still refreshes the login/logout label, without touching the name
                // or avatar.
                updateUser(null, dbAdapter);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void updateUser(User user, DbAdapter dbAdapter) {
        try {
            if (user != null) {
                updateUserInfo(user, dbAdapter);
            }
            // Runs whether or not a user was found, so the label always follows the session.
            setTextMenu();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void setTextMenu() {
        try {
            if (_session.isLoggedIn()) {
                mLogTextView.setText(getString(R.string.menu_logout));
            } else {
                mLogTextView.setText(getString(R.string.menu_login));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Updates the Main user information if a user is registered
     * sets the name and the avatar
     * <p/>
     * loads the user avatar from storage if it was saved there,
     * otherwise downloads it and updates the user in the database
     *
     * @param user      The user to display
     * @param dbAdapter The database adapter to access the database
     */
    protected void updateUserInfo(User user, DbAdapter dbAdapter) {
        if (user != null) {
            try {
                ((TextView) mMenuName).setText(user.getFirstname() + " " + user.getLastname());

                // The stored file name is the package name followed by "profile_", the user id and
                // ".jpg". For example, user 7 gives "com.norlenor.fabdroidprofile_7.jpg", with no
                // separator after the package name.
                if(Helper.loadImageFromStorage(Helper.getStoragePath(this),getApplication().getPackageName()+ "profile_" + user.getId()+".jpg") != null) {
                    ((ImageView) mMenuAvatar).setImageBitmap(Helper.loadImageFromStorage(Helper.getStoragePath(this),getApplication().getPackageName()+ "profile_" + user.getId()+".jpg"));
                } else if (!user.getAvatar().isEmpty()) {
                    // The full avatar URL is BASE_URL with the user's avatar path appended.
                    ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + user.getAvatar(), ((ImageView) mMenuAvatar), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try {
                                ((ImageView) mMenuAvatar).setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    // Runs as soon as the download is started, not inside onLoadingComplete.
                    User.updateUserByIdInDb(dbAdapter, user);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

    /**
     * Shows a login prompt. Confirming calls a newInstance(Object) method on theclass, passing
     * this activity, and cancelling only logs an analytics event.
     */
    protected void displayOverlay(final Class theclass) {
        try {
            Analytics.sendEvent("popup", "display", "login notifications");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.connect_change_preferences))
                    .setPositiveButton(getString(R.string.connection), new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Class<?> myClass = Class.forName(theclass.getName());
                                // Needs a public no-argument constructor on theclass; otherwise
                                // this throws, and the outer catch ends the click.
                                Object myObject = myClass.newInstance();
                                // getDeclaredMethod finds newInstance only if theclass declares it
                                // itself; an inherited method is not found. setAccessible below
                                // lets a non-public one be called.
                                Method method = myClass.getDeclaredMethod("newInstance", Object.class);
                                method.setAccessible(true);
                                try {
                                    method.invoke(myObject, BaseMainActivity.this);
                                    // Sent only when the invoked method returns without throwing.
                                    Analytics.sendEvent("button", "click", "login login");
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Analytics.sendEvent("button", "click", "login cancel");
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create();
            // show builds a dialog from the builder and displays it.
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


}
