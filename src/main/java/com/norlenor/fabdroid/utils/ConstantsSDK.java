/*
 * Holds the backend endpoint URLs, each built once from BASE_URL_API in the static initializer,
 * together with the general tab id, an email pattern and the demo API base.
 */
package com.norlenor.fabdroid.utils;

import com.norlenor.fabdroid.appConfig.BuildConfigData;

import java.util.regex.Pattern;

/**
 * The backend's endpoints and a few shared constants. The URLs are built on BuildConfigData's
 * BASE_URL_API, without a trailing slash, when the class is first used; the Application has run
 * BuildConfigData.init by then.
 */
public class ConstantsSDK {

    /** Id of the "Général" tab, the one that shows every category. */
    public static final int TAB_GENERAL_ID = 0;

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    /** API base of a demo client, set by AppDemoActivity; see Helper.checkAccessUrlDemo. */
    public static String ACCESS_URL_DEMO;

    /**
     * Not final, but set only by the static block below.
     */
    public static String URL_SETTINGS;
    public static String URL_USERS;
    public static String URL_USERS_RANDOM;
    public static String URL_SESSION;
    public static String URL_LOST_PW;
    public static String URL_TOKEN;
    public static String URL_SEARCH;
    public static String URL_MODERATION;
    public static String URL_NEWS;
    public static String URL_EVENTS;
    public static String URL_DIRECTORY;
    public static String URL_UTILITY;
    public static String URL_SURVEY;
    public static String URL_SURVEY_ANS;
    public static String URL_LIVEFEED;
    public static String URL_ALERT;
    public static String URL_ALERTS;
    public static String URL_DISCUSSIONS_THEME;
    public static String URL_DISCUSSIONS_TOPIC;
    public static String URL_DISCUSSIONS_POST;
    public static String URL_REPORT_MSG;
    public static String URL_FLOOR_PLANS;
    public static String URL_JOB_OFFER;
    public static String URL_JOB_OFFER_ANS;
    public static String URL_TRANSPORT;
    public static String URL_TRANSPORT_DIR;

    static {
        // The block runs once, on the class's first use, so a base URL set after that is not seen
        // by these fields; ACCESS_URL_DEMO plays no part here.
        String api = getApiBase();
        URL_SETTINGS = api + "/settings";
        URL_USERS = api + "/users";
        URL_USERS_RANDOM = api + "/users/random";
        URL_SESSION = api + "/sessions";
        URL_LOST_PW = api + "/passwords";
        URL_TOKEN = api + "/push_tokens";
        URL_SEARCH = api + "/search";
        URL_MODERATION = api + "/moderations";
        URL_NEWS = api + "/news";
        URL_EVENTS = api + "/events";
        URL_DIRECTORY = api + "/directory";
        URL_UTILITY = api + "/utilities";
        URL_SURVEY = api + "/survey";
        URL_SURVEY_ANS = api + "/survey_answers";
        URL_LIVEFEED = api + "/live_feed";
        // URL_ALERT and URL_ALERTS hold the same address.
        URL_ALERT = api + "/alerts";
        URL_ALERTS = api + "/alerts";
        URL_DISCUSSIONS_THEME = api + "/discussion_themes";
        URL_DISCUSSIONS_TOPIC = api + "/discussion_topics";
        URL_DISCUSSIONS_POST = api + "/discussion_posts";
        URL_REPORT_MSG = api + "/reports";
        URL_FLOOR_PLANS = api + "/floor_plans";
        URL_JOB_OFFER = api + "/job_offers";
        URL_JOB_OFFER_ANS = api + "/job_applications";
        URL_TRANSPORT = api + "/transports";
        URL_TRANSPORT_DIR = api + "/transport_directions";
    }

    /**
     * BASE_URL_API without its trailing slash.
     */
    public static String getApiBase() {
        // The base must be non-null; with "h/api/" one slash is cut to give "h/api", so URL_USERS
        // becomes "h/api/users"; only a single trailing slash is removed.
        String api = BuildConfigData.getBASE_URL_API();
        return api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
    }
}
