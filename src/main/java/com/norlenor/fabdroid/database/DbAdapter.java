/*
 * Owns the app's SQLite database: it builds the full schema on a fresh install, walks older
 * schemas forward to version 6, and offers thin insert, update, delete, query and raw-SQL helpers
 * over it. Callers get the one shared instance through getInstance and then call the helpers.
 * Every helper that reads or writes data opens the database itself through getWritableDatabase or
 * getReadableDatabase. Android calls onConfigure before it chooses between onCreate and onUpgrade,
 * and onConfigure can move a version of 0 to 1 so that the database goes through the full rebuild
 * in onUpgrade. The helpers send errors to ExceptionUtils and return null, 0, false or nothing
 * instead of throwing, while schema creation and upgrade rethrow.
 */
package com.norlenor.fabdroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Subclass of SQLiteOpenHelper, so the framework opens the file and invokes the schema callbacks.
 * One instance per process is kept in mInstance, so every caller shares one helper and the
 * database it caches.
 */
public class DbAdapter extends SQLiteOpenHelper {

	private static final String TAG = "DbAdapter ";
	private String DB_PATH;
	/**
	 * Read once when the class is loaded, before any instance exists, and handed to the superclass
	 * as the database file name.
	 */
	private static String dbName = BuildConfigData.getDB_NAME();

	/**
	 * Holds the application context that getInstance passes in, not the caller's own context.
	 */
	private Context myContext;

	/**
	 * Set lazily by getInstance under lock and never reset, so the context of the first call
	 * decides the instance for the life of the process.
	 */
	private static DbAdapter mInstance = null;
	private static final Object lock = new Object();

	/**
	 * Private so that getInstance is the only way to build the helper; the null argument selects
	 * the default cursor factory.
	 */
	private DbAdapter(Context context) {
		// Schema version 6 must match the last step in onUpgrade. Raising it needs a new step for
		// oldVersion 6, or the upgrade changes nothing.
		super(context, dbName, null, 6);
		try {
			myContext = context;
			new ContextWrapper(context);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Returns the shared helper, creating it on the first call. The null check and the assignment
	 * both sit inside synchronized(lock), so two threads racing on the first call cannot build two
	 * helpers. Passing getApplicationContext keeps the singleton from holding on to the caller's
	 * Activity. If anything throws, for example when theContext is null, the error goes to
	 * ExceptionUtils and null is returned, so callers must handle null.
	 */
	public static DbAdapter getInstance(Context theContext) {
		try {
			synchronized (lock){
				if (mInstance == null){
					mInstance = new DbAdapter(theContext.getApplicationContext());
				}
			}
			return mInstance;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	/**
	 * Runs on every open, before Android compares the stored version with 6. Example: an existing
	 * file with rows in Category and version 0 is set to 1, so onUpgrade(1, 6) drops and rebuilds
	 * everything rather than onCreate issuing CREATE TABLE on tables that already exist. On a new
	 * file the Category query throws because the table is missing. The catch then also sets
	 * version 1, and the same rebuild path creates the schema.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		try {
			String query = "Category";
			Cursor cursor = db.query(query, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0 && db.getVersion() == 0) {
				db.setVersion(1);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			db.setVersion(1);
		}
	}

	/**
	 * Fonction appelee lors de la premiere connexion a une BD non existante.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The fill calls at the end must stay after the CREATE statements because they write into
		// Category, Settings and SettingsGeneral.
		try {
			FabdroidContract.initDatabase(db);
			db.execSQL("CREATE TABLE Admin (id INTEGER PRIMARY KEY,lastname VARCHAR,firstname VARCHAR )");
			db.execSQL("CREATE TABLE Alert (user_id INTEGER PRIMARY KEY,photo VARCHAR,category VARCHAR,address VARCHAR,zip_code VARCHAR,city VARCHAR,latitude FLOAT,longitude FLOAT,description VARCHAR )");
			db.execSQL("CREATE TABLE Category (id INTEGER PRIMARY KEY,name VARCHAR,label VARCHAR,created_at VARCHAR,updated_at VARCHAR,kind VARCHAR,banner VARCHAR,image VARCHAR )");
			db.execSQL("CREATE TABLE CityItem (id INTEGER PRIMARY KEY,city VARCHAR,title VARCHAR,description NUMERIC,zip_code NUMERIC,address TEXT,email VARCHAR,phone VARCHAR,category VARCHAR,latitude VARCHAR,longitude FLOAT,logo_label VARCHAR,cover VARCHAR )");
			db.execSQL("CREATE TABLE ContactEntity (id INTEGER PRIMARY KEY,name VARCHAR,subtitle VARCHAR,category VARCHAR,phone VARCHAR,image VARCHAR,email VARCHAR,address VARCHAR,city VARCHAR,zip_code VARCHAR,latitude FLOAT,longitude FLOAT,directory_category TEXT )");
			db.execSQL("CREATE TABLE Direction (id INTEGER PRIMARY KEY,name VARCHAR,transport_id INTEGER )");
			db.execSQL("CREATE TABLE Event (id INTEGER PRIMARY KEY,name VARCHAR,description VARCHAR,start_date DATE,end_date DATE,address VARCHAR,zip_code VARCHAR,city VARCHAR,phone VARCHAR,category VARCHAR,photo VARCHAR,cover VARCHAR,latitude FLOAT,longitude FLOAT,updated_at VARCHAR,categories VARCHAR,author VARCHAR,is_favorite VARCHAR,website VARCHAR )");
			db.execSQL("CREATE TABLE Experience (id INTEGER PRIMARY KEY,company VARCHAR,user_id INTEGER,description TEXT,date_end INTEGER,date_start INTEGER )");
			db.execSQL("CREATE TABLE GeolocableBean (latitude FLOAT,longitude FLOAT )");
			db.execSQL("CREATE TABLE HubItem (id INTEGER PRIMARY KEY,image INTEGER,text VARCHAR,relatedClass VARCHAR )");
			db.execSQL("CREATE TABLE Item (id INTEGER PRIMARY KEY,parent_id INTEGER,title VARCHAR,description TEXT )");
			// Job's key is the pair (id, user_id), so the same id can be stored once per user. NOT
			// NULL keeps rows without a user out of that key.
			db.execSQL("CREATE TABLE Job (id INTEGER,company VARCHAR,title VARCHAR,description VARCHAR,address VARCHAR,zip_code VARCHAR,city VARCHAR,category VARCHAR,contract VARCHAR,photo VARCHAR,cover VARCHAR,latitude FLOAT,longitude FLOAT,user_id INTEGER NOT NULL, PRIMARY KEY(id,user_id) )");
			db.execSQL("CREATE TABLE News (id INTEGER PRIMARY KEY,secondary_picture VARCHAR,title VARCHAR,content VARCHAR,categories VARCHAR,created_at DATE,video_code VARCHAR,video_kind VARCHAR,video_url VARCHAR,main_picture VARCHAR,updated_at VARCHAR,category VARCHAR,author VARCHAR,website VARCHAR,url_title VARCHAR,url TEXT )");
			db.execSQL("CREATE TABLE Notification (id INTEGER PRIMARY KEY,category INTEGER )");
			db.execSQL("CREATE TABLE POI (id INTEGER PRIMARY KEY,name VARCHAR,address VARCHAR,phone VARCHAR,zip_code VARCHAR,city VARCHAR,cover VARCHAR,photo VARCHAR,map_category VARCHAR,emergencies_category VARCHAR,latitude FLOAT,longitude FLOAT,distance FLOAT,image VARCHAR )");
			db.execSQL("CREATE TABLE Schedule (id INTEGER PRIMARY KEY,day VARCHAR,hour DATE,title VARCHAR,station_id INTEGER )");
			db.execSQL("CREATE TABLE Settings (version INTEGER PRIMARY KEY )");
			db.execSQL("CREATE TABLE SettingsGeneral (version INTEGER PRIMARY KEY,user_blocker_email VARCHAR,contact_email VARCHAR,appstore_url VARCHAR,playstore_url VARCHAR,north_west_border VARCHAR,north_east_border VARCHAR,south_west_border VARCHAR,south_east_border VARCHAR,town_hall_coordinates VARCHAR,town_hall_address1 VARCHAR,town_hall_address2 VARCHAR,town_hall_zip_code VARCHAR,town_hall_city VARCHAR,town_hall_phone VARCHAR,twitter_account VARCHAR,area VARCHAR,department VARCHAR,mayor VARCHAR,gentile VARCHAR,population VARCHAR,city VARCHAR,ios_notification_app_id VARCHAR,android_notification_app_id VARCHAR,mobile_background_color VARCHAR,app_enabled VARCHAR,on_launch_error_message VARCHAR,hub_version VARCHAR,zip_code VARCHAR,hub_navbar_color_from VARCHAR,hub_navbar_color_to VARCHAR,display_logo_in_hub_navbar VARCHAR,hub_navbar_title VARCHAR,hub_background_color VARCHAR,hub_button_title_display VARCHAR,hide_user_profile VARCHAR,generate_user_at_first_launch VARCHAR,user_additional_required_fields_area VARCHAR,user_lastname_max_length VARCHAR,user_invitation_enabled VARCHAR,page_tos VARCHAR,page_legal VARCHAR,ga_analytics VARCHAR,norlenor_url VARCHAR )");
			db.execSQL("CREATE TABLE Skill (id INTEGER PRIMARY KEY,title VARCHAR,user_id INTEGER NULL )");
			// Station id is UNIQUE on its own, so the composite key cannot hold the same station
			// id twice, even under different lines or directions.
			db.execSQL("CREATE TABLE Station (id INTEGER UNIQUE,name VARCHAR,transport_line_id INTEGER,transport_direction_id INTEGER, PRIMARY KEY(id,transport_line_id,transport_direction_id) )");
			db.execSQL("CREATE TABLE Survey (id INTEGER PRIMARY KEY,question VARCHAR,photo VARCHAR,resp1 VARCHAR,resp2 VARCHAR,resp3 VARCHAR,resp4 VARCHAR,resp5 VARCHAR,resp6 VARCHAR )");
			// Sync.date fills itself with the local time of insertion when the insert gives no
			// value.
			db.execSQL("CREATE TABLE Sync (id INTEGER PRIMARY KEY,date DATETIME DEFAULT (DATETIME('now','localtime')),user_id VARCHAR )");
			db.execSQL("CREATE TABLE Training (id INTEGER PRIMARY KEY,school VARCHAR,description VARCHAR,start_year INTEGER,end_year INTEGER,user_id INTEGER )");
			db.execSQL("CREATE TABLE Transport (id INTEGER PRIMARY KEY,name VARCHAR,color VARCHAR,image VARCHAR,category VARCHAR )");
			db.execSQL("CREATE TABLE TransportLine (id INTEGER,direction VARCHAR,transport_id INTEGER NOT NULL, PRIMARY KEY(id,transport_id) )");
			db.execSQL("CREATE TABLE User (id INTEGER PRIMARY KEY,email VARCHAR,lastname VARCHAR,firstname VARCHAR,avatar VARCHAR,birthdate INTEGER,blocked INTEGER,general_notification INTEGER,general_notification_id INTEGER,latitude FLOAT,longitude FLOAT,picture BLOB,phone VARCHAR,external_id TEXT,enterprise TEXT,activity TEXT,activity_position INTEGER,area VARCHAR,aera_position INTEGER,invitation_code VARCHAR,expertise VARCHAR,pos_in_company VARCHAR,in_charge_of VARCHAR,activity_area VARCHAR,mandate_date VARCHAR )");
			// Uses the same method as the version-5 upgrade step, so fresh installs and upgraded
			// databases get identical definitions for these tables.
			createVersion6Tables(db);
			FabdroidContract.Category.fillTable(db);
			FabdroidContract.Settings.fillTable(db);
			FabdroidContract.SettingsGeneral.fillTable(db);
		} catch (Exception e) {
			new ExceptionUtils(e);
			// Rethrowing makes the open fail. Android runs onCreate inside a transaction, so a
			// failure leaves no partial schema and the next open tries again.
			throw new RuntimeException(e);
		}
	}

	// Called when the database is upgraded.
	// From version 1 all tables are dropped and re-created; later versions re-create only the changed tables.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are a chain of plain ifs, not else-ifs, so each one raises oldVersion and
		// falls into the next. Example: a database at version 3 runs the News step (3 to 4), then
		// the SettingsGeneral step (4 to 5), then the Job and version-6 step (5 to 6). newVersion
		// is never read; the target comes from the chain itself.
		try {
			// After the rebuild, onCreate has already made the current schema. oldVersion is
			// forced to 6 so that none of the steps below run again on top of it.
			if (oldVersion == 1) {
				String query = "DROP TABLE IF EXISTS Admin";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Alert";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Category";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS CityItem";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS ContactEntity";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Direction";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Event";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Experience";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS GeolocableBean";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS HubItem";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Item";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Job";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS News";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Notification";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS POI";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Schedule";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Settings";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS SettingsGeneral";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Skill";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Station";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Survey";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Sync";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Training";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Transport";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS TransportLine";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS User";
				db.execSQL(query);
				query = "DROP TABLE IF EXISTS Directory";
				db.execSQL(query);
				// onCreate must run after every drop, since its CREATE TABLE statements would fail
				// on any table still present. Directory is dropped too because the version-2 step
				// creates it and onCreate does not.
				onCreate(db);
				oldVersion = 6;
			}
			// Starting from 2, User and Directory are dropped and rebuilt with their current
			// column lists, so their stored rows are discarded, not migrated.
			if (oldVersion == 2) {
				//Update User Table
				String query = "DROP TABLE IF EXISTS User";
				db.execSQL(query);
				db.execSQL("CREATE TABLE User (id INTEGER PRIMARY KEY,email VARCHAR,lastname VARCHAR,firstname VARCHAR,avatar VARCHAR,birthdate INTEGER,blocked INTEGER,general_notification INTEGER,general_notification_id INTEGER,latitude FLOAT,longitude FLOAT,picture BLOB,phone VARCHAR,external_id TEXT,enterprise TEXT,activity TEXT,activity_position INTEGER,area VARCHAR,aera_position INTEGER,invitation_code VARCHAR,expertise VARCHAR,pos_in_company VARCHAR,in_charge_of VARCHAR,activity_area VARCHAR,mandate_date VARCHAR )");
				//Update Directory Table
				query = "DROP TABLE IF EXISTS Directory";
				db.execSQL(query);
				db.execSQL("CREATE TABLE Directory (id INTEGER PRIMARY KEY,name VARCHAR,subtitle VARCHAR,category VARCHAR,phone VARCHAR,image VARCHAR,email VARCHAR,address VARCHAR,city VARCHAR,zip_code VARCHAR,latitude FLOAT,longitude FLOAT,directory_category TEXT )");
				oldVersion++;
			}
			// Same drop-and-recreate pattern for News: its rows are discarded and the table is
			// rebuilt with the current columns.
			if (oldVersion == 3) {
				String query = "DROP TABLE IF EXISTS News";
				db.execSQL(query);
				//Update News Table
				db.execSQL("CREATE TABLE News (id INTEGER PRIMARY KEY,secondary_picture VARCHAR,title VARCHAR,content VARCHAR,categories VARCHAR,created_at DATE,video_code VARCHAR,video_kind VARCHAR,video_url VARCHAR,main_picture VARCHAR,updated_at VARCHAR,category VARCHAR,author VARCHAR,website VARCHAR,url_title VARCHAR,url TEXT )");
				oldVersion++;
			}
			// Recreates SettingsGeneral with the current column list; any existing rows are
			// discarded.
			if (oldVersion == 4) {
				String query = "DROP TABLE IF EXISTS SettingsGeneral";
				db.execSQL(query);
				//Update SettingsGeneral Table
				db.execSQL("CREATE TABLE SettingsGeneral (version INTEGER PRIMARY KEY,user_blocker_email VARCHAR,contact_email VARCHAR,appstore_url VARCHAR,playstore_url VARCHAR,north_west_border VARCHAR,north_east_border VARCHAR,south_west_border VARCHAR,south_east_border VARCHAR,town_hall_coordinates VARCHAR,town_hall_address1 VARCHAR,town_hall_address2 VARCHAR,town_hall_zip_code VARCHAR,town_hall_city VARCHAR,town_hall_phone VARCHAR,twitter_account VARCHAR,area VARCHAR,department VARCHAR,mayor VARCHAR,gentile VARCHAR,population VARCHAR,city VARCHAR,ios_notification_app_id VARCHAR,android_notification_app_id VARCHAR,mobile_background_color VARCHAR,app_enabled VARCHAR,on_launch_error_message VARCHAR,hub_version VARCHAR,zip_code VARCHAR,hub_navbar_color_from VARCHAR,hub_navbar_color_to VARCHAR,display_logo_in_hub_navbar VARCHAR,hub_navbar_title VARCHAR,hub_background_color VARCHAR,hub_button_title_display VARCHAR,hide_user_profile VARCHAR,generate_user_at_first_launch VARCHAR,user_additional_required_fields_area VARCHAR,user_lastname_max_length VARCHAR,user_invitation_enabled VARCHAR,page_tos VARCHAR,page_legal VARCHAR,ga_analytics VARCHAR,norlenor_url VARCHAR )");
				oldVersion++;
			}
			if (oldVersion == 5) {
				// Job rows are starred offers of one user; version 6 adds the user column.
				db.execSQL(FabdroidContract.Job.SQL_DELETE);
				db.execSQL(FabdroidContract.Job.SQL_CREATE);
				// These tables are made with plain CREATE TABLE, so this call must run only on a
				// database that lacks them. It is reached only when the database came from
				// versions 2 to 5, because the version-1 path sets oldVersion to 6 after onCreate
				// has already made them.
				createVersion6Tables(db);
				// oldVersion ends at 6 here, the version given to the constructor.
				oldVersion++;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
			// As in onCreate, rethrowing aborts the upgrade transaction. The stored version then
			// stays at its old value, and the whole chain runs again on the next open.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tables that the beans of the account, discussion and messaging screens write and read,
	 * added in version 6.
	 */
	private static void createVersion6Tables(SQLiteDatabase db) {
		// None of these statements has IF NOT EXISTS, so a second call on the same database throws
		// on the first table.
		db.execSQL("CREATE TABLE FederalMandat (id VARCHAR PRIMARY KEY,mandate VARCHAR,user_id INTEGER )");
		db.execSQL("CREATE TABLE DesignatedMandat (id VARCHAR PRIMARY KEY,mandate VARCHAR,designation_date VARCHAR,designated_by VARCHAR,user_id INTEGER )");
		db.execSQL("CREATE TABLE ElectedMandat (id VARCHAR PRIMARY KEY,instance VARCHAR,last_election_date VARCHAR,job VARCHAR,user_id INTEGER )");
		db.execSQL("CREATE TABLE RegionalMandat (id VARCHAR PRIMARY KEY,instance VARCHAR,last_election_date VARCHAR,job VARCHAR,user_id INTEGER )");
		db.execSQL("CREATE TABLE SyndicalHistories (id VARCHAR PRIMARY KEY,enterprise VARCHAR,degree VARCHAR,join_date VARCHAR,internal_number VARCHAR,insurance INTEGER,user_id INTEGER )");
		db.execSQL("CREATE TABLE DiscussionMessage (id INTEGER PRIMARY KEY,created_at VARCHAR,user_id INTEGER,user_name VARCHAR,user_avatar VARCHAR,photo VARCHAR,message TEXT,category VARCHAR,discussion_post_id VARCHAR,parent_id INTEGER )");
		// The key is the ordered pair (sender_id, receiver_id), so (1, 2) and (2, 1) are separate
		// rows.
		db.execSQL("CREATE TABLE Archived_Conversations (sender_id INTEGER,receiver_id INTEGER, PRIMARY KEY(sender_id,receiver_id) )");
	}

	/**
	 * Ouverture de la base de donnee.
	 */
	public SQLiteDatabase openDataBase() {
		try {
			// Opening here creates or upgrades the database through the callbacks above on first
			// use. If that fails, the error goes to ExceptionUtils and null is returned.
			return this.getWritableDatabase();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;

	}

	/**
	 * Insert statement.
	 * 
	 * @param table
	 * @param values
	 */
	public long insert(String table, ContentValues values) {
		// The single insert runs inside its own transaction. SQLiteDatabase.insert returns the new
		// row id, or -1 when the insert fails, while an exception here yields 0. Callers therefore
		// see -1 and 0 as two different failure signals.
		try {
			long result;
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				result = db.insert(table, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return result;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return 0;
	}

	/**
	 * Update statement.
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 */
	public boolean updateEntity(String table, ContentValues values, String whereClause) {
		// whereClause is passed with no bound arguments, so any values must already be written
		// into it. Returns true only when at least one row changed; a clause matching nothing
		// returns false, just as an exception does.
		try {
			int result;
			SQLiteDatabase db = getWritableDatabase();
			result = db.update(table, values, whereClause, null);
			if (result > 0) {
				return true;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return false;
	}

	/**
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 */
	public long insertOrReplace(String table, String nullColumnHack, ContentValues values) {
		try {
			long result;
			SQLiteDatabase db = getWritableDatabase();
			// replace deletes any row that conflicts on a primary or unique key, then inserts the
			// new one and returns its row id, or -1 on failure. A result of 0 comes only from an
			// exception.
			result = db.replace(table, nullColumnHack, values);
			return result;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return 0;
	}

	/**
	 * Query statement.
	 * 
	 * @param sql
	 */
	public Cursor databaseQuery(String sql) {
		try {
			Cursor theCursor;
			SQLiteDatabase db = getWritableDatabase();
			// Returns the open cursor, and the caller must close it. Null comes back only when
			// rawQuery throws here.
			theCursor = db.rawQuery(sql, null);

			return theCursor;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	/**
	 * Query statement.
	 * 
	 * @param sql
	 * @param whereArgs
	 */
	public Cursor databaseQuery(String sql, String[] whereArgs) {
		try {
			Cursor theCursor;
			// Binds whereArgs to the ? placeholders in order. getReadableDatabase normally returns
			// the same writable database the other helpers use.
			SQLiteDatabase db = getReadableDatabase();
			theCursor = db.rawQuery(sql, whereArgs);

			return theCursor;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	public String executeStatement(String sql) {
		// Runs one statement outside any explicit transaction. Failures go to ExceptionUtils, and
		// the return value is null in every case.
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	/**
	 * @param theCursor
	 */
	public void executeTransactions(Cursor theCursor) {
		// Treats the first column of each cursor row as a SQL statement and runs them all in one
		// transaction. Example: if the second of three statements throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back, so the first is undone as well. The finally
		// block closes the cursor in every case, so callers must not reuse it.
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				while (theCursor.moveToNext()) {
					db.execSQL(theCursor.getString(0));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				theCursor.close();
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * @param query
	 */
	public boolean executeQuery(String query) {
		// Wraps one statement in a transaction and returns whether it ran. On failure the inner
		// catch returns false, and the finally still ends the transaction without success, so it
		// is rolled back. The outer catch covers getWritableDatabase itself failing.
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(query);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				new ExceptionUtils(e);
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return false;
	}

	/**
	 * @param tableName
	 * @param value
	 * @param fieldName
	 * @param idValue
	 */
	public int updateFieldById(String tableName, ContentValues value, String fieldName, String idValue) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// fieldName is pasted into the clause as a column name and idValue is bound to the
			// placeholder. Example: ("User", values, "id", "7") updates the User row whose id is
			// 7, since SQLite converts the bound text to compare with the INTEGER column. Returns
			// the number of rows changed, or 0 when none matched or the update threw.
			return db.update(tableName, value, fieldName + " = ?", new String[] { String.valueOf(idValue) });
		} catch (Exception e) {
			new ExceptionUtils(e);
			return 0;
		}
	}

	/**
	 * @param tableName
	 * @param fieldName
	 * @param idValue
	 */
	public int deleteFieldById(String tableName, String fieldName, String idValue) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Builds the clause the same way as updateFieldById and returns the number of rows
			// deleted, or 0 when none matched or the delete threw. A null idValue is bound as the
			// text "null" by String.valueOf.
			return db.delete(tableName, fieldName + " = ?", new String[] { String.valueOf(idValue) });
		} catch (Exception e) {
			new ExceptionUtils(e);
			return 0;
		}
	}

	public void copyDbToSd() {
	}

}
