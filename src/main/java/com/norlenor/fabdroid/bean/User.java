package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The User bean, representing the structure of the User object coming from the JSON response.
 * It's also used when creating the User table in the DB to create the entry and columns
 */
public class User extends GeolocableBean {

    /**
     * Table name in DB
     **/
    public static final String TABLE_NAME = "User";
    /**
     * Log tag, used when a picture is added to the row values.
     */
    public static final String TAG = "User";

    /**
     * The user's id
     **/
    @JsonRequired
    public int id;

    /**
     * The user's invitation code
     **/
    public String invitationCode;

    /**
     * The user's email
     **/
    public String email;

    /**
     * The user's external id
     **/
    public String externalId;

    /**
     * The user's activity
     **/
    public String activity;

    /**
     * Saved under the ACTIVITY_AREA column, not under a column of the field's own name.
     */
    public String profile_activity_area;

    /**
     * Saved as epoch milliseconds under MANDATE_DATE; when null, nothing is written for it.
     */
    public Date profile_mandat_date;
    /**
     * The user's activity position
     **/
    public String activityPosition;

    /**
     * The user's enterprise
     **/
    public String enterprise;
    /**
     * The user's area
     **/
    public String area;

    /**
     * The user's area position
     **/
    public String areaPosition;

    /**
     * The user's lastname
     **/
    public String lastname;

    /**
     * The user's firstname
     **/
    public String firstname;

    /**
     * Saved under POS_IN_COMPANY; expertise and in_charge_of below likewise use the EXPERTISE and
     * IN_CHARGE_OF columns.
     */
    public String pos_in_company;

    public String expertise;

    public String in_charge_of;

    /**
     * The user's avatar file name
     **/
    public String avatar;

    /**
     * The user's birthdate
     **/
    public Date birthdate;

    /**
     * JSON response to the params of the user: are the user entitled to receive notifications?
     **/
    public boolean general_notification;

    /**
     * The ID of the main notification (the global setting that can turn everything off at once)
     **/
    public int general_notification_id;

    /**
     * The list of the news notification preferences, as explained above
     **/
    public ArrayList<Notification> news_notification_preferences;

    /**
     * The list of the events notification preferences, as explained above
     **/
    public ArrayList<Notification> events_notification_preferences;

    /**
     * Whether the user is blocked or not
     **/
    public boolean blocked;

    /**
     * The user's phone number
     **/
    public String phone;

    /**
     * The avatar picture if it still exists
     **/
    public byte[] picture;

    /**
     * The list of all my skills, see {@link Skill} to know its structure
     **/
    public ArrayList<Skill> skills;

    /**
     * Not part of the User row: getContentValues writes no column for it and fromCursor leaves it
     * null.
     */
    public ArrayList<Training> trainings;
    public ArrayList<Experience> experiences;

    /**
     * The list of all my federal mandats, see {@link FederalMandat} to know its structure
     **/
    public ArrayList<FederalMandat> federalMandats;
    /**
     * The list of all my syndical histories, see {@link SyndicalHistories} to know its structure
     **/
    public ArrayList<SyndicalHistories> syndicalHistories;

    /**
     * The list of all my designated mandats, see {@link DesignatedMandat} to know its structure
     **/
    public ArrayList<DesignatedMandat> designatedMandats;

    /**
     * The list of all my elected mandats, see {@link ElectedMandat} to know its structure
     **/
    public ArrayList<ElectedMandat> electedMandats;

    /**
     * The list of all my regional mandats, see {@link RegionalMandat} to know its structure
     **/
    public ArrayList<RegionalMandat> regionalMandats;

    /**
     * The names of the User table's columns.
     **/
    public static final String ID = "id";
    /**
     * Each constant is used both as the ContentValues key when writing and as the column lookup in
     * fromCursor. Changing one value changes both directions and must match the existing table.
     */
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String ACTIVITY_AREA = "activity_area";
    public static final String MANDATE_DATE = "mandate_date";
    public static final String EXTERNAL_ID = "external_id";
    public static final String ENTERPRISE = "enterprise";
    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_POSITION = "activity_position";
    public static final String INVITATION_CODE = "invitation_code";
    public static final String AREA = "area";
    /**
     * Reads and writes both go through this string, so it has to stay identical to the column name
     * in the table, whatever the field is called.
     */
    public static final String AREA_POSITION = "aera_position";
    public static final String AVATAR = "avatar";
    public static final String LASTNAME = "lastname";
    public static final String FIRSTNAME = "firstname";
    public static final String BLOCKED = "blocked";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String BIRTHDATE = "birthdate";
    public static final String GENERAL_NOTIFICATION = "general_notification";
    public static final String GENERAL_NOTIFICATION_ID = "general_notification_id";
    public static final String IN_CHARGE_OF = "in_charge_of";
    public static final String EXPERTISE = "expertise";
    public static final String POS_IN_COMPANY = "pos_in_company";


    /**
     * fromCursor starts from this constructor. Any field it does not read keeps its Java default:
     * null, 0 or false.
     */
    public User() {
    }

    /**
     * phone and picture are not taken here and stay null. The lists are kept by reference, so
     * later changes the caller makes to them show up in this user.
     */
    public User(double latitude, double longitude, ArrayList<Experience> experiences, int id, String email, String lastname, String firstname, String avatar, Date birthdate, boolean blocked, boolean general_notification, int general_notification_id, ArrayList<Notification> news_notification_preferences, ArrayList<Notification> events_notification_preferences, ArrayList<Skill> skills, ArrayList<FederalMandat> federalMandats, ArrayList<SyndicalHistories> syndicalHistories, ArrayList<DesignatedMandat> designatedMandats, ArrayList<ElectedMandat> electedMandats, ArrayList<RegionalMandat> regionalMandats, ArrayList<Training> trainings, String externalId, String enterprise, String activity, String activityPosition, String area, String areaPosition, String invitationCode, String expertise, String pos_in_company, String in_charge_of, Date profile_mandat_date, String profile_activity_area) {
        super(latitude, longitude);
        this.id = id;
        this.email = email;
        this.avatar = avatar;
        this.skills = skills;
        this.federalMandats = federalMandats;
        this.syndicalHistories = syndicalHistories;
        this.designatedMandats = designatedMandats;
        this.electedMandats = electedMandats;
        this.regionalMandats = regionalMandats;
        this.blocked = blocked;
        this.lastname = lastname;
        this.firstname = firstname;
        this.birthdate = birthdate;
        this.trainings = trainings;
        this.experiences = experiences;
        this.general_notification = general_notification;
        this.general_notification_id = general_notification_id;
        this.news_notification_preferences = news_notification_preferences;
        this.events_notification_preferences = events_notification_preferences;
        this.externalId = externalId;
        this.enterprise = enterprise;
        this.activity = activity;
        this.activityPosition = activityPosition;
        this.area = area;
        this.areaPosition = areaPosition;
        this.invitationCode = invitationCode;

        this.in_charge_of = in_charge_of;
        this.expertise = expertise;
        this.pos_in_company = pos_in_company;


        this.profile_activity_area = profile_activity_area;
        this.profile_mandat_date = profile_mandat_date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isGeneral_notification() {
        return general_notification;
    }

    public void setGeneral_notification(boolean general_notification) {
        this.general_notification = general_notification;
    }

    public int getGeneral_notification_id() {
        return general_notification_id;
    }

    public void setGeneral_notification_id(int general_notification_id) {
        this.general_notification_id = general_notification_id;
    }

    public ArrayList<Notification> getNews_notification_preferences() {
        return news_notification_preferences;
    }

    public void setNews_notification_preferences(ArrayList<Notification> news_notification_preferences) {
        this.news_notification_preferences = news_notification_preferences;
    }

    public ArrayList<Notification> getEvents_notification_preferences() {
        return events_notification_preferences;
    }

    public void setEvents_notification_preferences(ArrayList<Notification> events_notification_preferences) {
        this.events_notification_preferences = events_notification_preferences;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public ArrayList<FederalMandat> getFederalMandats() {
        return federalMandats;
    }

    public void setFederalMandats(ArrayList<FederalMandat> federalMandats) {
        this.federalMandats = federalMandats;
    }

    public ArrayList<SyndicalHistories> getSyndicalHistories() {
        return syndicalHistories;
    }

    public void setSyndicalHistories(ArrayList<SyndicalHistories> syndicalHistories) {
        this.syndicalHistories = syndicalHistories;
    }

    public ArrayList<DesignatedMandat> getDesignatedMandats() {
        return designatedMandats;
    }

    public void setDesignatedMandats(ArrayList<DesignatedMandat> designatedMandats) {
        this.designatedMandats = designatedMandats;
    }

    public ArrayList<ElectedMandat> getElectedMandats() {
        return electedMandats;
    }

    public void setElectedMandats(ArrayList<ElectedMandat> electedMandats) {
        this.electedMandats = electedMandats;
    }

    public ArrayList<RegionalMandat> getRegionalMandats() {
        return regionalMandats;
    }

    public void setRegionalMandats(ArrayList<RegionalMandat> regionalMandats) {
        this.regionalMandats = regionalMandats;
    }

    public ArrayList<Training> getTrainings() {
        return trainings;
    }

    public void setTrainings(ArrayList<Training> trainings) {
        this.trainings = trainings;
    }

    public ArrayList<Experience> getExperiences() {
        return experiences;
    }

    public void setExperiences(ArrayList<Experience> experiences) {
        this.experiences = experiences;
    }


    public String getFullName() {
        // Any exception while building the name is logged and turned into an empty string, so
        // callers never get null here.
        try {
            return Helper.ucFirst(this.firstname) + " " + Helper.ucFirst(this.lastname);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Set the picture to the user
     *
     * @param picture the picture
     */
    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    /**
     * Get an avatar picture from a user
     *
     * @return avatarPicture as a byte array
     */
    public byte[] getAvatarPicture() {
        return this.picture;
    }

    /**
     * Get bitmap avatar picture from a user
     *
     * @return bitmap picture
     */
    public Bitmap getBitmapAvatarPicture() {
        // decodeByteArray also returns null when the bytes are not a decodable image, so null
        // covers both "no picture" and unreadable data.
        if (this.picture != null) {
            return BitmapFactory.decodeByteArray(this.picture, 0, this.picture.length);
        } else {
            return null;
        }
    }

    /**
     * Return user phone
     *
     * @return user phone
     */
    public String getPhone() {
        return this.phone;
    }

    /** User's external id
     *
     * @return my external id
     */
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /** User's enterprise
     *
     * @return my enterprise
     */
    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /** User's activity
     *
     * @return my activity
     */
    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /** User's activity position
     *
     * @return my activity position
     */
    public String getActivityPosition() {
        return activityPosition;
    }

    public void setActivityPosition(String activityPosition) {
        this.activityPosition = activityPosition;
    }

    /** User's area
     *
     * @return my area
     */
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /** User's invitation code
     *
     * @return my invitation code
     */
    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    /**
     * Create string representation of the user
     *
     * @return user reference
     */
    public String toStringSimple() {
        // A shorter form without phone, picture or lists. Any exception gives an empty string
        // instead of propagating.
        try {
            return "User{" +
                    "id=" + this.id +
                    ", email='" + this.email + '\'' +
                    ", lastname='" + this.lastname + '\'' +
                    ", firstname='" + this.firstname + '\'' +
                    ", avatar='" + this.avatar + '\'' +
                    ", birthdate=" + this.birthdate +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * When we make the call to update/create the user in the DB, all the values for each column need
     * to be stored in a ContentValue object. This method does that.
     **/
    public ContentValues getContentValues() {
        // Only scalar fields are written; the lists have no column in this row. On any exception
        // this returns null, and that null is what callers receive.
        try {
            //Create a new row of values to insert in order to update or insert the new data
            ContentValues values = new ContentValues();

            // The id is written too, so the same values serve both the update and the fallback
            // insert.
            values.put(ID, this.id);
            values.put(EMAIL, this.email);
            values.put(PHONE, this.phone);
            values.put(AVATAR, this.avatar);
            values.put(BLOCKED, this.blocked);
            values.put(LATITUDE, this.latitude);
            values.put(LASTNAME, this.lastname);
            values.put(FIRSTNAME, this.firstname);
            values.put(LONGITUDE, this.longitude);
            values.put(GENERAL_NOTIFICATION, this.general_notification);
            values.put(GENERAL_NOTIFICATION_ID, this.general_notification_id);

            values.put(EXTERNAL_ID, this.externalId);
            values.put(ENTERPRISE, this.enterprise);
            values.put(ACTIVITY, this.activity);
            values.put(ACTIVITY_POSITION, this.activityPosition);
            values.put(INVITATION_CODE, this.invitationCode);
            values.put(AREA, this.area);
            values.put(AREA_POSITION, this.areaPosition);


            values.put(EXPERTISE, this.expertise);
            values.put(IN_CHARGE_OF, this.in_charge_of);
            values.put(POS_IN_COMPANY, this.pos_in_company);


            values.put(ACTIVITY_AREA, this.profile_activity_area);
            // The column is only put when a date is set. On an update, a null date therefore
            // leaves whatever the row already holds; only an insert leaves it NULL.
            if (profile_mandat_date != null)
                values.put(MANDATE_DATE, this.profile_mandat_date.getTime());

            //Picture
            if (this.picture != null) {
                // Only put when present, so an update without a picture keeps the blob already
                // stored in the row.
                values.put("picture", this.picture);
                // Logged at warning level on every save that carries a picture.
                Log.w(TAG, "Add picture to user");
            }

            //Dates
            if (this.birthdate != null) {
                values.put(BIRTHDATE, this.birthdate.getTime());
            }

            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Create a user object from cursor
     *
     * @param cursor the DB cursor representing this user object
     * @return user
     */
    public static User fromCursor(Cursor cursor) {
        // Reads only the cursor's current row and never moves the cursor, so the caller must
        // position it first. Skills, mandats, trainings, experiences and notification preferences
        // have no column here and stay null on the returned user.
        try {
            //Create and return a new user
            User user = new User();

            user.id = cursor.getInt(cursor.getColumnIndex(ID));
            user.email = cursor.getString(cursor.getColumnIndex(EMAIL));
            user.avatar = cursor.getString(cursor.getColumnIndex(AVATAR));
            // Booleans go in through ContentValues as 1 or 0; any positive value reads back as
            // true.
            user.blocked = cursor.getInt(cursor.getColumnIndex(BLOCKED)) > 0;
            user.phone = cursor.getString(cursor.getColumnIndex(PHONE));
            user.lastname = cursor.getString(cursor.getColumnIndex(LASTNAME));
            user.firstname = cursor.getString(cursor.getColumnIndex(FIRSTNAME));
            user.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
            user.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
            user.general_notification = cursor.getInt(cursor.getColumnIndex(GENERAL_NOTIFICATION)) > 0;
            user.general_notification_id = cursor.getInt(cursor.getColumnIndex(GENERAL_NOTIFICATION_ID));

            //Add external ID
            user.externalId = cursor.getString(cursor.getColumnIndex(EXTERNAL_ID));
            user.enterprise = cursor.getString(cursor.getColumnIndex(ENTERPRISE));
            user.activity = cursor.getString(cursor.getColumnIndex(ACTIVITY));
            user.activityPosition = cursor.getString(cursor.getColumnIndex(ACTIVITY_POSITION));
            user.area = cursor.getString(cursor.getColumnIndex(AREA));
            user.areaPosition = cursor.getString(cursor.getColumnIndex(AREA_POSITION));
            user.invitationCode = cursor.getString(cursor.getColumnIndex(INVITATION_CODE));

            user.pos_in_company = cursor.getString(cursor.getColumnIndex(POS_IN_COMPANY));
            user.expertise = cursor.getString(cursor.getColumnIndex(EXPERTISE));
            user.in_charge_of = cursor.getString(cursor.getColumnIndex(IN_CHARGE_OF));

            user.profile_activity_area = cursor.getString(cursor.getColumnIndex(ACTIVITY_AREA));

            // The mandate date is stored as epoch milliseconds. getLong returns 0 for a NULL
            // column, so 0 is read as "no date" and the field stays null. A date set exactly at
            // the epoch would also come back as null.
            long start_date = cursor.getLong(cursor.getColumnIndex(MANDATE_DATE));
            if (start_date != 0) {
                user.profile_mandat_date = new Date();
                user.profile_mandat_date.setTime(start_date);
            }


            //Picture
            if (cursor.getColumnIndex("picture") >= 0) {
                user.picture = cursor.getBlob(cursor.getColumnIndex("picture"));
            }

            //Dates
            long birth_date = cursor.getLong(cursor.getColumnIndex(BIRTHDATE));
            // Same rule as the mandate date: 0 means the birthdate column was NULL or never
            // written, and the field stays null.
            if (birth_date != 0) {
                user.birthdate = new Date();
                user.birthdate.setTime(birth_date);
            }

            return user;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * This method fetches the corresponding user from the DB and
     * create a new User instance from that data
     *
     * @param repository Repository
     * @param id Search for the user with this id
     * @return user
     */
    public static User getUserByIdFromDb(Repository repository, String id) {
        try {
            // A null or non-numeric id makes Integer.parseInt throw. The catch logs it and the
            // method returns null, the same result as when no row matches.
            User user = null;
            //Make the request with the ID passed in parameter
            Cursor cursor = repository.getWithIntParam(TABLE_NAME, ID, Integer.parseInt(id));
            //Read every returned row; the last one wins
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    user = User.fromCursor(cursor);
                    cursor.moveToNext();
                }
            }

            cursor.close();

            //Done
            return user;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public static void updateUserByIdInDb(DbAdapter dbAdapter, User user) {
        try {
            //Update the existing row, or insert it if none was updated
            ContentValues userCV = user.getContentValues();
            // The row is matched on the id as text. A result of zero or less is taken to mean no
            // row matched, and the same values are then inserted as a new row carrying that id.
            long updated = dbAdapter.updateFieldById(TABLE_NAME, userCV, ID, String.valueOf(user.getId()));
            if (updated <= 0) {
                dbAdapter.insert(TABLE_NAME, userCV);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public String toString() {
        try {
            // Arrays.toString lists every byte of the picture, so this string grows with the
            // avatar's size, and it reads "null" when there is none. Any exception gives an empty
            // string.
            return "User{" +
                    "avatar='" + this.avatar + '\'' +
                    ", id=" + this.id +
                    ", email='" + this.email + '\'' +
                    ", lastname='" + this.lastname + '\'' +
                    ", firstname='" + this.firstname + '\'' +
                    ", birthdate=" + this.birthdate +
                    ", blocked=" + this.blocked +
                    ", general_notification=" + this.general_notification +
                    ", general_notification_id=" + this.general_notification_id +
                    ", phone='" + this.phone + '\'' +
                    ", picture=" + Arrays.toString(this.picture) +
                    ", news_notification_preferences=" + this.news_notification_preferences +
                    ", events_notification_preferences=" + this.events_notification_preferences +
                    ", skills=" + this.skills +
                    ", federalMandats=" + this.federalMandats +
                    ", syndicalHistories=" + this.syndicalHistories +
                    ", designatedMandats=" + this.designatedMandats +
                    ", electedMandats=" + this.electedMandats +
                    ", regionalMandats=" + this.regionalMandats +
                    ", trainings=" + this.trainings +
                    ", experiences=" + this.experiences +
                    ", external_id=" + this.externalId +
                    ", enterprise=" + this.enterprise +
                    ", activity=" + this.activity +
                    ", activity_position=" + this.activityPosition +
                    ", area=" + this.area +
                    ", area_position=" + this.areaPosition +
                    ", invitation_code=" + this.invitationCode +

                    ", expertise=" + this.expertise +
                    ", in_charge_of=" + this.in_charge_of +
                    ", pos_in_company=" + this.pos_in_company +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
