/*
 * Holds the SQLite schema of the app's local database as string constants. Each nested class names
 * one table, lists its column-name constants, and builds a CREATE TABLE statement by concatenating
 * those names with the shared type suffixes, plus a matching DROP TABLE IF EXISTS statement.
 * Category, SettingsGeneral and Settings also have a fillTable method that seeds fixed rows with
 * raw INSERT statements. Those values are positional, so they depend on the column order of the
 * same class's SQL_CREATE, and the table must exist before fillTable runs. Nothing here runs by
 * itself: callers pass an open SQLiteDatabase to initDatabase, which sets its locale, and to the
 * fill methods, and they run the protected statements themselves.
 */
package com.norlenor.fabdroid.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Locale;

/**
 * This class uses the inner classes pattern to define the tables schemes.
 */
public final class FabdroidContract {

	/** Database version. */
	protected static final int DB_VERSION = 5;

	/** Comma separator to be easily used. */
	private static final String COMMA_SEP = ",";

	/** SQLite column types. */
	private static final String TYPE_INTEGER = " INTEGER",
			TYPE_NUMERIC = " NUMERIC",
			TYPE_INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY", TYPE_TEXT = " TEXT",
			TYPE_BLOB = " BLOB", TYPE_DATE = " DATE", TYPE_VARCHAR = " VARCHAR",
			TYPE_FLOAT = " FLOAT", TYPE_DATETIME = " DATETIME";

	/** Sets the locale used by the data base. */
	protected static void initDatabase(final SQLiteDatabase database) {
		// SQLiteDatabase.setLocale sets the locale of the LOCALIZED collation. Only comparisons
		// that ask for COLLATE LOCALIZED follow French rules; the default BINARY collation is
		// unchanged. The locale is fixed and does not follow the device setting.
		database.setLocale(Locale.FRANCE);
	}

	/**
	 * GeolocableBean
	 */
	public static abstract class GeolocableBean implements BaseColumns {

		/**
		 * A table of bare coordinate pairs. It declares no id column, so rows can be told apart
		 * only by SQLite's hidden rowid. The _ID name inherited from BaseColumns is not a column
		 * of this table.
		 */
		public static final String TABLE_NAME = "GeolocableBean",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude";

		/**
		 * The type constants start with a space and COMMA_SEP has none, so this evaluates to
		 * "CREATE TABLE GeolocableBean (latitude FLOAT,longitude FLOAT )". FLOAT gives REAL
		 * affinity, so numeric text written to these columns is stored as a floating-point number.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP

						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT

						+ " )";

		/**
		 * IF EXISTS makes the drop a no-op when the table was never created, so it can run on any
		 * database before SQL_CREATE rebuilds the table empty.
		 */
		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Category
	 */
	public static abstract class Category implements BaseColumns {

		/**
		 * Rows are grouped by kind, and the same name and label can recur under different kinds.
		 * Culture and Education, for example, appear under both news and events, so a lookup by
		 * label alone can match two rows.
		 */
		public static final String TABLE_NAME = "Category",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_LABEL = "label",
				COLUMN_NAME_CREATED_AT = "created_at",
				COLUMN_NAME_UPDATED_AT = "updated_at",
				COLUMN_NAME_KIND = "kind",
				COLUMN_NAME_BANNER = "banner",
				COLUMN_NAME_IMAGE = "image";

		/**
		 * id is declared INTEGER PRIMARY KEY, which makes it the rowid. An insert that gives NULL
		 * or leaves it out gets the next free integer, and an explicit id that already exists
		 * makes a plain INSERT fail. The eight columns, in this order, are what the positional
		 * VALUES lists in fillTable fill, so moving or adding a column here shifts or breaks every
		 * seeded row.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP

						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_LABEL + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_CREATED_AT + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_UPDATED_AT + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_KIND + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_BANNER + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_IMAGE + TYPE_VARCHAR
						+ " )";

		/**
		 * Dropping the table also removes the seeded rows; after SQL_CREATE runs again, fillTable
		 * must be called to restore them.
		 */
		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;

		/**
		 * Seeds 41 fixed categories in six kinds: news (ids 1 to 5), events (6 to 10), map (11 to
		 * 19), emergencies (20 to 31), alerts (32 to 37) and annuary (51 to 54); ids 38 to 50 are
		 * left unused. Each row gives id, name, label, the same timestamp string for created_at
		 * and updated_at, the kind, and NULL for banner and image.
		 */
		protected static void fillTable(final SQLiteDatabase database) {
			// All inserts share one try block. The first statement that throws stops every insert
			// after it, and the rows inserted before it are not removed here. A duplicate id is
			// one such case, when the table already holds the seed rows.
			try {
				// 1,"Education","education","news"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(1,'Education','education','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','news',NULL,NULL);");
				// 2,"Culture","culture","news"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(2,'Culture','culture','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','news',NULL,NULL);");
				// 3,"Urbanise","urbanisme","news"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(3,'Urbanise','urbanisme','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','news',NULL,NULL);");
				// 4,"Société","societe","news"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(4,'Société','societe','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','news',NULL,NULL);");
				// 5,"Sécurité","securite","news"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(5,'Sécurité','securite','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','news',NULL,NULL);");
				//6,"Culture","culture","events"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(6,'Culture','culture','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','events',NULL,NULL);");
				//7,"Education","education","events"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(7,'Education','education','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','events',NULL,NULL);");
				//8,"Santé","sante","events"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(8,'Santé','sante','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','events',NULL,NULL);");
				//9,"Forum","forum","events"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(9,'Forum','forum','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','events',NULL,NULL);");
				//10,"Jeunesse","jeunesse","events"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(10,'Jeunesse','jeunesse','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','events',NULL,NULL);");

				//11,"Services","life","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(11,'Services','life','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//12,"Transports","transports","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(12,'Transports','transports','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//13,"Parkings","parkings","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(13,'Parkings','parkings','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//14,"Ecoles","school","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(14,'Ecoles','school','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//15,"Sports","sports","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(15,'Sports','sports','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//16,"Jardins","gardens","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(16,'Jardins','gardens','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//17,"Tourisme","tourism","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(17,'Tourisme','tourism','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//18,"Sorties","leasure","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(18,'Sorties','leasure','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");
				//19,"Shopping","shopping","map"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(19,'Shopping','shopping','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','map',NULL,NULL);");

				//20,"Police","police","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(20,'Police','police','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//21,"Pompiers","fireman","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(21,'Pompiers','fireman','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//22,"Samu","samu","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(22,'Samu','samu','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//23,"Hopitaux","hospitals","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(23,'Hopitaux','hospitals','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//24,"Anti Poison","poison","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(24,'Anti Poison','poison','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//25,"Pharmacie","pharmacy","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(25,'Pharmacie','pharmacy','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//26,"SOS Médecin","sos_doctor","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(26,'SOS Médecin','sos_doctor','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//27,"SOS Veto","sos_veto","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(27,'SOS Veto','sos_veto','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//28,"Santé","health","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(28,'Santé','health','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//29,"SAMU Social","samu_social","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(29,'SAMU Social','samu_social','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//30,"Drogues","drugs","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(30,'Drogues','drugs','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");
				//31,"SOS Amitié","sos_friendship","emergencies"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(31,'SOS Amitié','sos_friendship','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','emergencies',NULL,NULL);");

				//32,"Dégradations aménagements","equipement_degradations","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(32,'Dégradations aménagements','equipement_degradations','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");
				//33,"Défauts d’éclairage","light_issues","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(33,'Défauts d’éclairage','light_issues','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");
				//34,"Objets abandonnés","lost_items","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(34,'Objets abandonnés','lost_items','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");
				//35,"Dégradations transports","transport_degradations","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(35,'Dégradations transports','transport_degradations','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");
				//36,"Malpropreté","dirty","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(36,'Malpropreté','dirty','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");
				//37,"Dégradations voiries","road_degradations","alerts"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(37,'Dégradations voiries','road_degradations','Thu Dec 18 00:00:00 CET 2014','Thu Dec 18 00:00:00 CET 2014','alerts',NULL,NULL);");

				//51,"Economique","economy","annuary"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(51,'Economique','economy','Thu Jan 29 00:00:00 CET 2015','Thu Jan 29 00:00:00 CET 2015','annuary',NULL,NULL);");
				//52,"Social","social","annuary"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(52,'Social','social','Thu Jan 29 00:00:00 CET 2015','Thu Jan 29 00:00:00 CET 2015','annuary',NULL,NULL);");
				//53,"Admin","admin","annuary"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(53,'Admin','admin','Thu Jan 29 00:00:00 CET 2015','Thu Jan 29 00:00:00 CET 2015','annuary',NULL,NULL);");
				//54,"Agency","agency","annuary"
				database.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(54,'Agency','agency','Thu Jan 29 00:00:00 CET 2015','Thu Jan 29 00:00:00 CET 2015','annuary',NULL,NULL);");
			} catch (Exception e) {
				// The exception goes to an ExceptionUtils constructor and is not rethrown. The
				// method therefore returns normally, and the caller cannot tell a partial seed
				// from a full one.
				new ExceptionUtils(e);
			}
		}
	}

	/**
	 * SettingsGeneral
	 */
	public static abstract class SettingsGeneral implements BaseColumns {

		/**
		 * One column per setting. Every column except version is created as VARCHAR, so flags and
		 * counts such as app_enabled or population come back as strings that readers must parse.
		 */
		public static final String TABLE_NAME = "SettingsGeneral",
				COLUMN_NAME_VERSION = "version",
				COLUMN_NAME_USER_BLOCKED_EMAIL = "user_blocker_email",
				COLUMN_NAME_CONTACT_EMAIL = "contact_email",
				COLUMN_NAME_APPSTORE_URL = "appstore_url",
				COLUMN_NAME_PLAYSTORE_URL = "playstore_url",
				COLUMN_NAME_NORTH_WEST_BORDER = "north_west_border",
				COLUMN_NAME_NORTH_EAST_BORDER = "north_east_border",
				COLUMN_NAME_SOUTH_WEST_BORDER = "south_west_border",
				COLUMN_NAME_SOUTH_EAST_BORDER = "south_east_border",
				COLUMN_NAME_TOWN_HALL_COORDINATES = "town_hall_coordinates",
				COLUMN_NAME_TOWN_HALL_ADDRESS1 = "town_hall_address1",
				COLUMN_NAME_TOWN_HALL_ADDRESS2 = "town_hall_address2",
				COLUMN_NAME_TOWN_HALL_ZIP_CODE = "town_hall_zip_code",
				COLUMN_NAME_TOWN_HALL_CITY = "town_hall_city",
				COLUMN_NAME_TOWN_HALL_PHONE = "town_hall_phone",
				COLUMN_NAME_TWITTER_ACCOUNT = "twitter_account",
				COLUMN_NAME_AREA = "area",
				COLUMN_NAME_DEPARTMENT = "department",
				COLUMN_NAME_MAYOR = "mayor",
				COLUMN_NAME_GENTILE = "gentile",
				COLUMN_NAME_POPULATION = "population",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_IOS_NOTIFICATION_APP_ID = "ios_notification_app_id",
				COLUMN_NAME_ANDROID_NOTIFICATION_APP_ID =
						"android_notification_app_id",
				COLUMN_NAME_MOBILE_BACKGROUND_COLOR = "mobile_background_color",
				COLUMN_NAME_APP_ENABLED = "app_enabled",
				COLUMN_NAME_ON_LAUNCH_ERROR_MESSAGE = "on_launch_error_message",
				COLUMN_NAME_HUB_VERSION = "hub_version",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_HUB_NAVBAR_COLOR_FROM = "hub_navbar_color_from",
				COLUMN_NAME_HUB_NAVBAR_COLOR_TO = "hub_navbar_color_to",
				COLUMN_NAME_DISPLAY_LOGO_IN_HUB_NAVBAR =
						"display_logo_in_hub_navbar",
				COLUMN_NAME_HUB_NAVBAR_TITLE = "hub_navbar_title",
				COLUMN_NAME_HUB_BACKGROUND_COLOR = "hub_background_color",
				COLUMN_NAME_HUB_BUTTON_TITLE_DISPLAY =
						"hub_button_title_display",
				COLUMN_NAME_HIDE_USER_PROFILE = "hide_user_profile",
				COLUMN_NAME_GENERATE_USER_AT_FIRST_LAUNCH =
						"generate_user_at_first_launch",
				COLUMN_NAME_USER_ADDITIONAL_REQUIRED_FIELDS_AREA =
						"user_additional_required_fields_area",
				COLUMN_NAME_USER_LASTNAME_MAX_LENGTH =
						"user_lastname_max_length",
				COLUMN_NAME_USER_INVITATION_ENABLED =
						"user_invitation_enabled",
				COLUMN_NAME_PAGE_TOS = "page_tos",
				COLUMN_NAME_PAGE_LEGAL = "page_legal",
				COLUMN_NAME_GA_ANALYTICS = "ga_analytics",
				COLUMN_NAME_NORLENOR_URL = "norlenor_url";

		/**
		 * version is INTEGER PRIMARY KEY, so each version value keys at most one row. The other 43
		 * columns are VARCHAR, giving 44 columns in the order that fillTable's VALUES list
		 * follows.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_VERSION + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP

						+ COLUMN_NAME_USER_BLOCKED_EMAIL + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_CONTACT_EMAIL + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_APPSTORE_URL + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_PLAYSTORE_URL + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_NORTH_WEST_BORDER + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_NORTH_EAST_BORDER + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_SOUTH_WEST_BORDER + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_SOUTH_EAST_BORDER + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_COORDINATES + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_ADDRESS1 + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_ADDRESS2 + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_ZIP_CODE + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_CITY + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_TOWN_HALL_PHONE + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_TWITTER_ACCOUNT + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_AREA + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_DEPARTMENT + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_MAYOR + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_GENTILE + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_POPULATION + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_IOS_NOTIFICATION_APP_ID + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_ANDROID_NOTIFICATION_APP_ID
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_MOBILE_BACKGROUND_COLOR + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_APP_ENABLED + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_ON_LAUNCH_ERROR_MESSAGE + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HUB_VERSION + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_HUB_NAVBAR_COLOR_FROM + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HUB_NAVBAR_COLOR_TO + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_DISPLAY_LOGO_IN_HUB_NAVBAR
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HUB_NAVBAR_TITLE + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HUB_BACKGROUND_COLOR + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HUB_BUTTON_TITLE_DISPLAY + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_HIDE_USER_PROFILE + TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_GENERATE_USER_AT_FIRST_LAUNCH
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_USER_ADDITIONAL_REQUIRED_FIELDS_AREA
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_USER_LASTNAME_MAX_LENGTH
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_USER_INVITATION_ENABLED
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_PAGE_TOS
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_PAGE_LEGAL
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_GA_ANALYTICS
						+ TYPE_VARCHAR
						+ COMMA_SEP

						+ COLUMN_NAME_NORLENOR_URL
						+ TYPE_VARCHAR

						+ " )";

		/**
		 * Dropping this table removes the single seeded row, so fillTable must run again after
		 * SQL_CREATE.
		 */
		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;

		/**
		 * Inserts a single row with a fixed version and one literal per column, 44 values in all.
		 * The values are matched to columns only by position.
		 */
		protected static void fillTable(final SQLiteDatabase database) {
			// As in Category.fillTable, a failure is handed to ExceptionUtils and swallowed. One
			// such failure is an existing row with the same version; in that case no row is added
			// and the caller is not told.
			try {
				// The statement is one concatenated string in which every value fragment except
				// the last ends in a comma. Adding a column to SQL_CREATE without adding a value
				// at the same position here makes SQLite reject the insert for a column-count
				// mismatch, and the catch then hides that error.
				database.execSQL("INSERT INTO "
						+ TABLE_NAME + " VALUES("

						// version
						+ "1419259814,"

						// user_blocker_email
						+ "'1',"

						// contact_email
						+ "'1',"

						// appstore_url
						+ "'1',"

						// playstore_url
						+ "'1',"

						// north_west_border
						+ "'1',"

						// north_east_border
						+ "'1',"

						// south_west_border
						+ "'1',"

						// south_east_border
						+ "'1',"

						// town_hall_coordinates
						+ "'1',"

						// town_hall_address1
						+ "'1',"

						// town_hall_address2
						+ "'1',"

						// town_hall_zip_code
						+ "'1',"

						// town_hall_city
						+ "'1',"

						// town_hall_phone
						+ "'tos',"

						// twitter_account
						+ "'legal',"

						// area
						+ "'https://itunes.apple.com/fr/app/sample-app/id000000000?mt=8',"

						// department
						+ "'https://play.google.com/store/apps/details?id=com.example.app',"

						// mayor
						+ "'contact@town.example',"

						// gentile
						+ "'contact@town.example',"

						// population
						+ "'http://www.vendor.example',"

						// city
						+ "NULL,"

						// ios_notification_app_id
						+ "NULL,"

						// android_notification_app_id
						+ "NULL,"

						// mobile_background_color
						+ "NULL,"

						// app_enabled
						+ "'46.000000, 2.000000',"

						// on_launch_error_message
						+ "'Sample Community',"

						// hub_version
						+ "'Sample Estate',"

						// zip_code
						+ "'00000',"

						// hub_navbar_color_from
						+ "'SAMPLETOWN',"

						// hub_navbar_color_to
						+ "'00 00 00 00 00 ',"

						// display_logo_in_hub_navbar
						+ "'@mairie',"

						// hub_navbar_title
						+ " '',"

						// hub_background_color
						+ " '',"

						// hub_button_title_display
						+ " '',"

						// hide_user_profile
						+ " '',"

						// generate_user_at_first_launch
						+ " '',"

						// user_additional_required_fields_area
						+ " '',"

						// user_lastname_max_length
						+ " '',"

						// user_invitation_enabled
						+ " '',"

						// page_tos
						+ " '',"

						// page_legal
						+ " '',"

						// ga_analytics
						+ " '',"

						// norlenor_url
						+ "  '')");
			} catch (Exception e) {
				// Swallowing the exception here means a failed seed leaves the table empty or
				// untouched, without any signal to the caller.
				new ExceptionUtils(e);
			}
		}
	}

	/**
	 * Settings
	 */
	public static abstract class Settings implements BaseColumns {

		/**
		 * Holds only a version number. Because version is the INTEGER PRIMARY KEY, two rows can
		 * never share a value.
		 */
		public static final String TABLE_NAME = "Settings",
				COLUMN_NAME_VERSION = "version";

		/**
		 * Evaluates to "CREATE TABLE Settings (version INTEGER PRIMARY KEY )", a single-column
		 * table.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_VERSION + TYPE_INTEGER_PRIMARY_KEY
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;

		/**
		 * Unlike the other two fill methods, this one has no try block. An SQLException from
		 * execSQL, for example because the fixed version row is already present, propagates to the
		 * caller.
		 */
		protected static void fillTable(final SQLiteDatabase database) {
			database
					.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(1419259917);");
		}
	}

	/**
	 * Admin
	 */
	public static abstract class Admin implements BaseColumns {

		/**
		 * Keyed by id, with two name columns. There is no fill method, so the table is empty after
		 * SQL_CREATE.
		 */
		public final static String TABLE_NAME = "Admin",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_LASTNAME = "lastname",
				COLUMN_NAME_FIRSTNAME = "firstname";

		/**
		 * Evaluates to "CREATE TABLE Admin (id INTEGER PRIMARY KEY,lastname VARCHAR,firstname
		 * VARCHAR )".
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_LASTNAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_FIRSTNAME + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * POI
	 */
	public static abstract class POI implements BaseColumns {

		/**
		 * Each place can carry a map category and an emergencies category, both stored as text.
		 * distance is a plain FLOAT column, so whatever writes a row must supply it; nothing in
		 * the schema derives it from latitude and longitude.
		 */
		public final static String TABLE_NAME = "POI",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_COVER = "cover",
				COLUMN_NAME_PHOTO = "photo",
				COLUMN_NAME_MAP_CATEGORY = "map_category",
				COLUMN_NAME_EMERGENCIES_CATEGORY = "emergencies_category",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_DISTANCE = "distance",
				COLUMN_NAME_IMAGE="image";

		/**
		 * Column order here matches the constant order above, so reading SELECT * by cursor index
		 * follows the constant list, with image last.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_COVER + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHOTO + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_MAP_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_EMERGENCIES_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_DISTANCE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_IMAGE+ TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Notification
	 */
	public static abstract class Notification implements BaseColumns {

		/**
		 * category is an INTEGER here, unlike the text category columns of the other tables in
		 * this contract.
		 */
		public final static String TABLE_NAME = "Notification",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_CATEGORY = "category";

		/**
		 * Evaluates to "CREATE TABLE Notification (id INTEGER PRIMARY KEY,category INTEGER )".
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_INTEGER
						+ " )";
		
		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * User
	 */
	public static abstract class User implements BaseColumns {

		/**
		 * The order of these constants differs from the column order in SQL_CREATE. For example,
		 * avatar is declared third but created fifth, after lastname and firstname. Code that
		 * reads a cursor by index must follow SQL_CREATE, not this list.
		 */
		public final static String TABLE_NAME = "User",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_EMAIL = "email",
				COLUMN_NAME_AVATAR = "avatar",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_LASTNAME = "lastname",
				COLUMN_NAME_FIRSTNAME = "firstname",
				COLUMN_NAME_BIRTHDATE = "birthdate",
				COLUMN_NAME_BLOCKED = "blocked",
				COLUMN_NAME_GENERAL_NOTIFICATION = "general_notification",
				COLUMN_NAME_GENERAL_NOTIFICATION_ID =
						"general_notification_id",
				COLUMN_NAME_PICTURE = "picture",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_EXTERNAL_ID = "external_id",
				COLUMN_NAME_ENTERPRISE = "enterprise",
				COLUMN_NAME_ACTIVITY = "activity",
				COLUMN_NAME_ACTIVITY_POSITION = "activity_position",
				COLUMN_NAME_AREA = "area",
				COLUMN_NAME_AREA_POSITION = "aera_position",
				COLUMN_NAME_INVITATION_CODE = "invitation_code",
				COLUMN_NAME_EXPERTISE = "expertise",
				COLUMN_NAME_POS_IN_COMPANY = "pos_in_company",
				COLUMN_NAME_IN_CHARGE_OF = "in_charge_of",
				COLUMN_NAME_ACTIVITY_AREA = "activity_area",
				COLUMN_NAME_MANDATE_DATE = "mandate_date";

		/**
		 * birthdate, blocked and the two notification columns are INTEGER rather than text.
		 * picture is a BLOB, which stores its value without type conversion, while avatar is a
		 * separate VARCHAR column.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_EMAIL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LASTNAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_FIRSTNAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_AVATAR + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_BIRTHDATE + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_BLOCKED + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_GENERAL_NOTIFICATION + TYPE_INTEGER
						+ COMMA_SEP
						+ COLUMN_NAME_GENERAL_NOTIFICATION_ID + TYPE_INTEGER
						+ COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_PICTURE + TYPE_BLOB + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_EXTERNAL_ID + TYPE_TEXT + COMMA_SEP
						+ COLUMN_NAME_ENTERPRISE + TYPE_TEXT + COMMA_SEP
						+ COLUMN_NAME_ACTIVITY + TYPE_TEXT + COMMA_SEP
						+ COLUMN_NAME_ACTIVITY_POSITION + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_AREA + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_AREA_POSITION + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_INVITATION_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_EXPERTISE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_POS_IN_COMPANY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_IN_CHARGE_OF + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ACTIVITY_AREA + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_MANDATE_DATE + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Item
	 */
	public static abstract class Item implements BaseColumns {

		/**
		 * parent_id carries no REFERENCES clause, so the database does not check it against any id
		 * in this or another table.
		 */
		public final static String TABLE_NAME = "Item",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_PARENT_ID = "parent_id",
				COLUMN_NAME_TITLE = "title",
				COLUMN_NAME_DESCRIPTION = "description";

		/**
		 * Evaluates to "CREATE TABLE Item (id INTEGER PRIMARY KEY,parent_id INTEGER,title
		 * VARCHAR,description TEXT )".
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_PARENT_ID + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_DESCRIPTION + TYPE_TEXT
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * News
	 */
	public static abstract class News implements BaseColumns {

		/**
		 * created_at is declared DATE, which gives NUMERIC affinity, while updated_at is VARCHAR,
		 * which gives TEXT affinity. A numeric string such as '42' therefore becomes the integer
		 * 42 in created_at but stays text in updated_at.
		 */
		public final static String TABLE_NAME = "News",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_TITLE = "title",
				COLUMN_NAME_AUTHOR = "author",
				COLUMN_NAME_URL = "url",
				COLUMN_NAME_URL_TITLE = "url_title",
				COLUMN_NAME_CREATED_AT = "created_at",
				COLUMN_NAME_UPDATED_AT = "updated_at",
				COLUMN_NAME_WEBSITE = "website",
				COLUMN_NAME_CONTENT = "content",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_CATEGORIES = "categories",
				COLUMN_NAME_MAIN_PICTURE = "main_picture",
				COLUMN_NAME_SECONDARY_PICTURE = "secondary_picture",
				COLUMN_NAME_VIDEO_CODE = "video_code",
				COLUMN_NAME_VIDEO_URL = "video_url",
				COLUMN_NAME_VIDEO_KIND = "video_kind"	;

		/**
		 * The column order differs from the constants: secondary_picture is the second column and
		 * url the last. Index-based reads must follow this list.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_SECONDARY_PICTURE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CONTENT + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORIES + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CREATED_AT + TYPE_DATE + COMMA_SEP
						+ COLUMN_NAME_VIDEO_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_VIDEO_KIND + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_VIDEO_URL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_MAIN_PICTURE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_UPDATED_AT + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_AUTHOR + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_WEBSITE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_URL_TITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_URL + TYPE_TEXT
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	/**
	 * Job
	 */
	public static abstract class Job implements BaseColumns {
		
		/**
		 * user_id is part of the key and NOT NULL, so every row must name a user. The offer's
		 * details are stored again for each user who keeps it.
		 */
		public final static String TABLE_NAME = "Job",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_COMPANY = "company",
				COLUMN_NAME_TITLE="title",
                COLUMN_NAME_DESCRIPTION="description",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_CONTRACT = "contract",
				COLUMN_NAME_PHOTO = "photo",
				COLUMN_NAME_COVER = "cover",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_USER_ID = "user_id";

		/**
		 * A row is an offer starred by one user, so the key is the pair (id, user_id): two users
		 * of the device can star the same offer, and starring it again replaces only that user's
		 * row.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_COMPANY + TYPE_VARCHAR + COMMA_SEP
                        + COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP
                        + COLUMN_NAME_DESCRIPTION + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CONTRACT + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHOTO + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_COVER + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_USER_ID + TYPE_INTEGER + " NOT NULL" + COMMA_SEP

						// constraints
						+ " PRIMARY KEY("
						+ COLUMN_NAME_ID + COMMA_SEP
						+ COLUMN_NAME_USER_ID
						+ ")"
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Event
	 */
	public static abstract class Event implements BaseColumns {
		
		/**
		 * is_favorite is VARCHAR, so the flag comes back as a string and readers compare text.
		 * start_date and end_date are DATE columns.
		 */
		public final static String TABLE_NAME = "Event",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_DESCRIPTION = "description",
				COLUMN_NAME_START_DATE = "start_date",
				COLUMN_NAME_END_DATE = "end_date",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_PHOTO = "photo",
				COLUMN_NAME_COVER = "cover",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_UPDATED_AT = "updated_at",
				COLUMN_NAME_CATEGORIES = "categories",
				COLUMN_NAME_AUTHOR = "author",
				COLUMN_NAME_IS_FAVORITE = "is_favorite",
				COLUMN_NAME_WEBSITE = "website";

		/**
		 * Column order matches the constant order above, from id through website.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_DESCRIPTION + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_START_DATE + TYPE_DATE + COMMA_SEP
						+ COLUMN_NAME_END_DATE + TYPE_DATE + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHOTO + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_COVER + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_UPDATED_AT + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORIES + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_AUTHOR + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_IS_FAVORITE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_WEBSITE + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Experience
	 */
	public static abstract class Experience implements BaseColumns {

		/**
		 * user_id ties an experience to a user by value only; no foreign key is declared.
		 * date_start and date_end are INTEGER columns.
		 */
		public final static String TABLE_NAME = "Experience",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_USER_ID = "user_id",
				COLUMN_NAME_COMPANY = "company",
				COLUMN_NAME_DESCRIPTION = "description",
				COLUMN_NAME_DATE_START = "date_start",
				COLUMN_NAME_DATE_END = "date_end";

		/**
		 * The created order puts date_end before date_start, the reverse of the constants, so
		 * positional inserts and index-based reads must use this order.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_COMPANY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_USER_ID + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_DESCRIPTION + TYPE_TEXT + COMMA_SEP
						+ COLUMN_NAME_DATE_END + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_DATE_START + TYPE_INTEGER
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Directory
	 */
	public static abstract class Directory implements BaseColumns {

		/**
		 * Directory and ContactEntity below declare the same thirteen column names and types in
		 * the same order. A row can therefore be copied between them without remapping columns.
		 */
		public final static String TABLE_NAME = "Directory",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_SUBTITLE = "subtitle",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_IMAGE = "image",

				COLUMN_NAME_EMAIL = "email",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_DIRECTORY_CATEGORY = "directory_category";

		/**
		 * directory_category is TEXT and category is VARCHAR. Both get TEXT affinity in SQLite, so
		 * they store values the same way.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_SUBTITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_IMAGE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_EMAIL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_DIRECTORY_CATEGORY + TYPE_TEXT
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * ContactEntity
	 */
	public static abstract class ContactEntity implements BaseColumns {

		/**
		 * Same shape as Directory but a separate table. The two hold rows independently, and a
		 * change to one schema is not mirrored in the other.
		 */
		public final static String TABLE_NAME = "ContactEntity",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_SUBTITLE = "subtitle",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_IMAGE = "image",

				COLUMN_NAME_EMAIL = "email",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_DIRECTORY_CATEGORY = "directory_category";

		/**
		 * id is the rowid alias here as in Directory, so ids are assigned per table and the two
		 * tables can reuse the same id for unrelated rows.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_SUBTITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_IMAGE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_EMAIL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_DIRECTORY_CATEGORY + TYPE_TEXT
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * CityItem
	 */
	public static abstract class CityItem implements BaseColumns {

		/**
		 * The column order in SQL_CREATE differs from this list: city comes right after id, and
		 * logo_label and cover are last.
		 */
		public final static String TABLE_NAME = "CityItem",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_TITLE = "title",
				COLUMN_NAME_DESCRIPTION = "description",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_PHONE = "phone",
				COLUMN_NAME_EMAIL = "email",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_LOGO_LABEL = "logo_label",
				COLUMN_NAME_COVER = "cover",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude";

		/**
		 * Thirteen columns. id is the rowid alias, so an insert with a NULL or missing id gets the
		 * next integer.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_DESCRIPTION + TYPE_NUMERIC + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_NUMERIC + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_TEXT + COMMA_SEP
						+ COLUMN_NAME_EMAIL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHONE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LOGO_LABEL + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_COVER + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Sync
	 */
	public static abstract class Sync implements BaseColumns {

		/**
		 * A row carries an id, a date that the database can fill in, and a user_id stored as
		 * VARCHAR.
		 */
		public final static String TABLE_NAME = "Sync",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_DATE = "date",
				COLUMN_NAME_USER_ID = "user_id";

		/**
		 * The DEFAULT expression runs at insert time. An insert that gives only user_id gets date
		 * set to the local time as text in YYYY-MM-DD HH:MM:SS form. An explicit date, even NULL,
		 * replaces the default. SQLite requires the parentheses around an expression default.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_DATE + TYPE_DATETIME
						+ " DEFAULT (DATETIME('now','localtime'))"
						+ COMMA_SEP
						+ COLUMN_NAME_USER_ID + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Alert
	 */
	public static abstract class Alert implements BaseColumns {

		/**
		 * There is no separate id column: user_id is the key, so the table holds at most one row
		 * per user_id, and a second plain INSERT for the same user fails.
		 */
		public final static String TABLE_NAME = "Alert",
				COLUMN_NAME_USER_ID = "user_id",
				COLUMN_NAME_PHOTO = "photo",
				COLUMN_NAME_CATEGORY = "category",
				COLUMN_NAME_ADDRESS = "address",
				COLUMN_NAME_ZIP_CODE = "zip_code",
				COLUMN_NAME_CITY = "city",
				COLUMN_NAME_LATITUDE = "latitude",
				COLUMN_NAME_LONGITUDE = "longitude",
				COLUMN_NAME_DESCRIPTION = "description";

		/**
		 * Because user_id is INTEGER PRIMARY KEY, it is the rowid. An insert that leaves it out
		 * gets a fresh integer rather than a user's id.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_USER_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_PHOTO + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ADDRESS + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_ZIP_CODE + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_CITY + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_LATITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_LONGITUDE + TYPE_FLOAT + COMMA_SEP
						+ COLUMN_NAME_DESCRIPTION + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * HubItem
	 */
	public static abstract class HubItem implements BaseColumns {

		/**
		 * image is declared INTEGER here, while the image columns of the other tables are VARCHAR.
		 * relatedClass is stored as text.
		 */
		public final static String TABLE_NAME = "HubItem",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_TEXT = "text",
				COLUMN_NAME_IMAGE = "image",
				COLUMN_NAME_RELATEDCLASS = "relatedClass";

		/**
		 * The created order puts image before text, unlike the constants above.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_IMAGE + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_TEXT + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RELATEDCLASS + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Survey
	 */
	public static abstract class Survey implements BaseColumns {

		/**
		 * A survey has six fixed answer columns, resp1 to resp6. Answers not given in an insert
		 * are stored as NULL, and there is no column for a seventh answer.
		 */
		public final static String TABLE_NAME = "Survey",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_QUESTION = "question",
				COLUMN_NAME_RESP1 = "resp1",
				COLUMN_NAME_RESP2 = "resp2",
				COLUMN_NAME_RESP3 = "resp3",
				COLUMN_NAME_RESP4 = "resp4",
				COLUMN_NAME_RESP5 = "resp5",
				COLUMN_NAME_RESP6 = "resp6",
				COLUMN_NAME_PHOTO = "photo";

		/**
		 * photo is created as the third column, between question and the answers, so positional
		 * inserts must place it there.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_QUESTION + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_PHOTO + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP1 + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP2 + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP3 + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP4 + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP5 + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_RESP6 + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Transport
	 */
	public static abstract class Transport implements BaseColumns {

		/**
		 * One row per transport, with name, color, image and category all stored as text.
		 * TransportLine and Direction carry a transport_id column that is matched by value only,
		 * since no foreign keys are declared.
		 */
		public final static String TABLE_NAME = "Transport",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_COLOR = "color",
				COLUMN_NAME_IMAGE = "image",
				COLUMN_NAME_CATEGORY = "category";

		/**
		 * Evaluates to "CREATE TABLE Transport (id INTEGER PRIMARY KEY,name VARCHAR,color
		 * VARCHAR,image VARCHAR,category VARCHAR )".
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR
						+ COMMA_SEP
						+ COLUMN_NAME_COLOR + TYPE_VARCHAR
						+ COMMA_SEP
						+ COLUMN_NAME_IMAGE + TYPE_VARCHAR
						+ COMMA_SEP
						+ COLUMN_NAME_CATEGORY + TYPE_VARCHAR
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * TransportLine
	 */
	public static abstract class TransportLine implements BaseColumns {

		/**
		 * Keyed by the pair (id, transport_id), so the same line id can exist under two
		 * transports, and transport_id must always be given.
		 */
		public final static String TABLE_NAME = "TransportLine",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_DIRECTION = "direction",
				COLUMN_NAME_TRANSPORT_ID = "transport_id";

		/**
		 * With a composite key there is no rowid alias, so id is never assigned automatically and
		 * each insert must supply it. A repeat of the same (id, transport_id) pair fails on a
		 * plain INSERT.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_DIRECTION + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_ID + TYPE_INTEGER + " NOT NULL" + COMMA_SEP

						// constraints
						+ " PRIMARY KEY("
						+ COLUMN_NAME_ID + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_ID
						+ ")"

						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Skill
	 */
	public static abstract class Skill implements BaseColumns {

		/**
		 * A skill row holds a title and an optional user_id.
		 */
		public final static String TABLE_NAME = "Skill",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_USER_ID = "user_id",
				COLUMN_NAME_TITLE = "title";

		/**
		 * SQL_CREATE and SQL_DELETE are declared in one statement. The NULL after user_id's type
		 * is an explicit nullable constraint, so a skill may have no user.
		 */
		protected final static String
				SQL_CREATE = "CREATE TABLE "
				+ TABLE_NAME + " ("
				+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP

				+ COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP

				+ COLUMN_NAME_USER_ID + TYPE_INTEGER + " NULL"

				+ " )",

				SQL_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	/**
	 * Direction
	 */
	public static abstract class Direction implements BaseColumns {

		/**
		 * A named direction tied to a transport by transport_id. Unlike TransportLine's
		 * transport_id, this one is nullable and not part of the key.
		 */
		public final static String TABLE_NAME = "Direction",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_NAME = "name",
				COLUMN_NAME_TRANSPORT_ID = "transport_id";

		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_ID + TYPE_INTEGER
						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Station
	 */
	public static abstract class Station implements BaseColumns {

		/**
		 * A station is linked to a line and a direction through their ids.
		 */
		public final static String TABLE_NAME = "Station",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_TRANSPORT_LINE_ID = "transport_line_id",
				COLUMN_NAME_TRANSPORT_DIRECTION_ID = "transport_direction_id",
				COLUMN_NAME_NAME = "name";

		/**
		 * id is UNIQUE on its own, so a station id can appear in only one row even though the
		 * primary key spans id, line and direction. Inserting the same id under another line fails
		 * on the UNIQUE constraint instead of adding a second row.
		 */
		protected static final String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER + " UNIQUE"+ COMMA_SEP
						+ COLUMN_NAME_NAME + TYPE_VARCHAR + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_LINE_ID + TYPE_INTEGER + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_DIRECTION_ID + TYPE_INTEGER + COMMA_SEP

						// constraints
						+ " PRIMARY KEY("
						+ COLUMN_NAME_ID + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_LINE_ID + COMMA_SEP
						+ COLUMN_NAME_TRANSPORT_DIRECTION_ID
						+ ")"

						+ " )";

		protected static final String SQL_DELETE =
				"DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Schedule
	 */
	public static abstract class Schedule implements BaseColumns {

		/**
		 * Each row ties a day, an hour and a title to a station through station_id.
		 */
		public final static String TABLE_NAME = "Schedule",
				COLUMN_NAME_ID = "id",
				COLUMN_NAME_DAY = "day",
				COLUMN_NAME_HOUR = "hour",
				COLUMN_NAME_TITLE = "title",
				COLUMN_NAME_STATION_ID = "station_id";

		/**
		 * hour is declared DATE, which gives NUMERIC affinity. An hour written as a plain number
		 * string such as '8' is stored as the integer 8, while a value like '08:30' stays text.
		 * SQL_DELETE is declared in the same statement.
		 */
		protected final static String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
						+ COLUMN_NAME_ID + TYPE_INTEGER_PRIMARY_KEY + COMMA_SEP

						+ COLUMN_NAME_DAY + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_HOUR + TYPE_DATE + COMMA_SEP

						+ COLUMN_NAME_TITLE + TYPE_VARCHAR + COMMA_SEP

						+ COLUMN_NAME_STATION_ID + TYPE_INTEGER

						+ " )",

				SQL_DELETE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
}
