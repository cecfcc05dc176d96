/*
 * Holds the string constants used as Google Analytics category, action and screen labels, plus two
 * static helpers that send hits through the mTracker field inherited from BaseApp. sendEvent
 * fetches the tracker from BaseApp.getDefaultTracker() before every event, while sendScreen uses
 * whatever mTracker already holds, so a screen hit sent before any tracker has been assigned is
 * dropped without error. Exceptions in either helper are caught and passed to ExceptionUtils.
 */
package com.norlenor.fabdroid.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class Analytics extends BaseApp{

	//CATEGORY
	public final static String SCREEN = "Screen";
	/**
	 * Nothing here ties a constant to a use; sendEvent forwards whatever strings it receives, and
	 * the category values mix capitalised and lower-case forms such as "News" and "calendar".
	 */
	public final static String EVENT = "Event";
	public final static String MENU = "menu";
	public final static String MENU_HUB = "menu_hub";
	public final static String NEWS = "News";
	public final static String CALENDAR = "calendar";
	
	//ACTION 
	public final static String DISPLAY = "display";
	/**
	 * Action values; some differ only in word order, e.g. SHARE_NAVBAR is "share navbar" and
	 * NAVBAR_SHARE is "navbar share", which are distinct labels.
	 */
	public final static String CLICK = "click";
	public final static String CLOSE_SCREEN = "close screen";
	public final static String END_ALERT = "end alert";
	public final static String CLOSE_ALERT = "close alert";
	public final static String ALERT_CATEGORY = "alert category";
	public final static String HUB = "hub";
	public final static String VOTE_YES = "vote yes";
	public final static String VOTE_NO = "vote no";
	public final static String VOTE = "vote";
	public final static String SURVEY_YES = "survey yes";
	public final static String SURVEY_NO = "survey no";
    public final static String VOTE_WITH_TEXT = "vote with text";
	public final static String CONTACT_NORLENOR = "contact norlenor";
	public final static String SHARE_NAVBAR = "share navbar";
	public final static String NAVBAR_SHARE = "navbar share";
	public final static String IMAGE = "image";
	public final static String POPUP = "popup";
	public final static String BUTTON = "button";
	public final static String FAILED = "failed";
	public final static String SUCCESS = "success";
	public final static String ITINERARY = "itinerary";
	public final static String CALL = "call";
	public final static String FIELD_INCOMPLETE = "field incomplete";
	public final static String UNVALID_EMAIL = "unvalid email";
	public final static String ALERT = "alert";
	public static final String PIN_BUBBLE = "pin bubble";
    public static final String MAP_PIN = "map pin";
	/**
	 * Title-case screen names, a form the other constants do not use; sendScreen takes a single
	 * name like these.
	 */
	public static final String SCREEN_HOME = "Home Screen";
	public static final String SCREEN_TOS = "TOS Screen";
	public static final String SCREEN_LEGAL = "Legal Screen";
	public static final String SCREEN_ABOUT = "About Screen";
	public static final String SCREEN_MENU = "Menu Screen";
	public static final String SCREEN_NOTIFICATIONS = "Notifications Screen";
	public static final String SCREEN_NEWS = "News Screen";
    public static final String LOGIN_CANCEL = "login cancel";
    public static final String LOGIN_LOGIN = "login login";
    public static final String SIGN_UP = "sign up";
    public static final String PROFILE = "profile";
    public static final String LOGOUT = "logout";
    public static final String LOGIN = "login";
    public static final String UPLOAD = "upload";
    public static final String ADDRESS_EDITED = "address edited";
    public static final String LOGIN_NOTIFICATIONS = "login notifications";
    public static final String SHARE = "share";
    public static final String BACK = "back";
    public static final String RATE_APP = "rate app";
    public static final String PASSWORD_RESET = "password reset";
    public static final String CREATE_ACCOUNT = "create account";
    public static final String NEWS_POST_TOP = "news post top";
    public static final String NEWS_POST = "news post";
    public static final String NEWS_POST_BOTTOM = "news post bottom";

    public static final String SEND = "send";
    public static final String EDIT_ADDRESS = "edit address";
    public static final String NOTIFICATION = "notification";
    public static final String PULL = "pull";
    public static final String OFF = "off";
    public static final String ON = "on";
    public static final String REFRESH = "refresh";
    public static final String PHOTO_ALERT = "photo alert";
    public static final String PHOTO = "photo";
    public static final String SWIPE = "swipe";

    //TRACKER ID
	public static String ID = "";

	//SEND EVENT
	public static void sendEvent(String category, String action, String label){
		try {
			// Reassigns the shared tracker on every call, which is also what lets a later
			// sendScreen find it.
			mTracker = BaseApp.getDefaultTracker();
			// With no tracker available the event is skipped silently.
			if(mTracker!=null) {
				// The value is fixed at 1, so summed values equal the number of events sent with
				// these labels.
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.setValue(1)
						.build());
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
	
	// SEND SCREEN
	public static void sendScreen(String name){
		try {
			if(mTracker!=null) {
				// The screen name is set on the tracker rather than on the hit, so it stays on the
				// tracker and goes with later hits it sends, including events from sendEvent,
				// until the next sendScreen.
				mTracker.setScreenName(name);
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
}
