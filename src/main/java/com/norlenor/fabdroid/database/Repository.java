/*
 * Reads and writes the app's SQLite data through one DbAdapter by building SQL strings from table
 * names, column names and values. Beans are stored generically by reflection: each must expose a
 * public getContentValues() and a static TABLE_NAME field, and insertItems relies on this to write
 * a city row before its sub-items. Read methods either build bean trees themselves (cities with
 * their items, discussion messages with one level of replies) or hand back a raw Cursor that the
 * caller must close. Each query and write method catches its exceptions, passes them to
 * ExceptionUtils and returns an empty or partial list, null, 0 or false instead.
 */
package com.norlenor.fabdroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.norlenor.fabdroid.bean.CityItem;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.bean.Item;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository {

    /*
        Database manipulation class
     */

    public static final String TAG = "Repository";
    /**
     * Set once by the constructor and used by every method, so all SQL goes through this adapter.
     */
    protected DbAdapter dbAdapter;

    /**
     * Each fragment has a space on both sides so concatenation never glues a keyword to a name,
     * e.g. SELECT_ALL + "Event" gives " SELECT * FROM Event".
     */
    private static final String FROM = " FROM ";
    private static final String SELECT = " SELECT ";
    private static final String SELECT_ALL = SELECT + "*" + FROM;
    private static final String WHERE = " WHERE ";
    private static final String EQUAL = " = ";
    private static final String AND = " AND ";
    private static final String LIKE = " LIKE ";

    // CONSTRUCTOR:
    public Repository(DbAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    // Escapes single quotes so a value can be placed inside a quoted SQL literal :
    private static String quote(String value) {
        // Doubling is SQL's escape inside '...', so O'Neil becomes O''Neil and cannot end the
        // literal early; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // Decortique la liste des citées et de ses enfants pour les insérer en BD :
    public void insertItems(List<CityItem> cityItems) {
        // One try wraps the whole loop, so an exception here (for example a null list or null
        // sub_sections) ends the batch, while rows already written stay in the database.
        try {
            for(CityItem cityItem : cityItems){

                insertObject(cityItem);

                for(Item subItem: cityItem.sub_sections){

                    // The parent is inserted first and its id is copied into each child's
                    // parent_id, which getCityItems later uses to rebuild sub_sections.
                    subItem.parent_id = cityItem.id;
                    insertObject(subItem);
                }
            }
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    // Common insertion operation :
    public void insertListObjects(List<Object> objectList)
    {
        // A failing object is caught inside insertObject, which returns false and lets the loop go
        // on; only a null list ends up in this catch.
        try {
            for(Object object : objectList){
                insertObject(object);
            }
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    // Generic object insertion/update :
    public boolean insertObject(Object object)
    {
        // Looks up the public no-argument getContentValues() on the runtime class; a missing
        // method or a failed cast lands in the outer catch and gives false.
        try {
            // Obtention du ContentValues / CityObjet :
            ContentValues contentValues = (ContentValues) object.getClass().getMethod("getContentValues").invoke(object);

            if (contentValues != null) {

                // Obtention du nom de la table / CityObjet :
                String tableName = null;

                // getDeclaredField sees only fields declared on the object's own class, not
                // inherited ones, and get ignores its argument only for a static field, so
                // TABLE_NAME must be static there. If the lookup fails, the trace is printed and
                // tableName stays null.
                try {
                    // Récupération du nom de la table :
                    tableName = object.getClass().getDeclaredField("TABLE_NAME").get("TABLE_NAME").toString();
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The next method will insert or replace object in database :
                if (dbAdapter.insertOrReplace(tableName, null, contentValues) > 0) {
                    return true;
                }
            }
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }

        return false;
    }

    // Accède à la base de donnée pour obtenir la liste la liste des citées :
    public  List<CityItem> getCityItems(String menuItemType){

        List<CityItem> cityItemList = new ArrayList<>();
        String query;
        Cursor cursor = null;

        try {
            // With a category, only rows of that category whose title is set are returned; a null
            // category returns every city. 'title NOT NULL' is SQLite shorthand for IS NOT NULL.
            if(menuItemType != null) {
                query = "SELECT * FROM CityItem WHERE category = '" + quote(menuItemType) + "' AND title NOT NULL";
            } else {
                query = "SELECT * FROM CityItem";
            }

            cursor = dbAdapter.databaseQuery(query);

            // A null cursor gives an empty list rather than null, so callers can iterate the
            // result directly.
            if(cursor==null){
                return new ArrayList<>();
            }

            if(cursor.getCount()>0) {

                while (cursor.moveToNext()) {

                    CityItem item = CityItem.fromCursor(cursor);
                    List<Item> subItemsList = new ArrayList<>();


                    // One extra query per city: for a city with id 7 this reads every Item row
                    // whose parent_id is 7.
                    Cursor subItems = dbAdapter.databaseQuery("SELECT * FROM Item WHERE parent_id=" + item.id);

                    while (subItems.moveToNext()){
                        subItemsList.add(Item.fromCursor(subItems));
                    }

                    // The inner cursor is closed for each city; the outer one is closed in
                    // finally, even when an exception leaves the list only partly filled.
                    subItems.close();
                    item.sub_sections = subItemsList;
                    cityItemList.add(item);
                }
            }
        } catch (Exception e){
            new ExceptionUtils(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityItemList;
    }

    public List<DiscussionMessage> getDiscussionMessagesByCategory(String category){

        List<DiscussionMessage> list = new ArrayList<>();
        try{
            // parent_id = 0 marks top-level messages; each is then given its direct replies, so
            // replies to replies are not loaded.
            String query = "SELECT * FROM DiscussionMessage WHERE parent_id = 0 AND category = '" + quote(category) + "'";

            Cursor cursor = dbAdapter.databaseQuery(query);

            if(cursor==null){
                return new ArrayList<>();
            }

            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    list.add(getDiscussionMessageComments(DiscussionMessage.fromCursor(cursor)));
                }
            }
            cursor.close();


        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return list;

    }

    public DiscussionMessage getDiscussionMessageComments(DiscussionMessage discussionMessage){
        try{
            // Selects the direct replies of this message by its id.
            String query = "SELECT * FROM DiscussionMessage WHERE parent_id = " + discussionMessage.id;

            Cursor cursor = dbAdapter.databaseQuery(query);

            if(cursor==null){
                return discussionMessage;
            }

            if(cursor.getCount()>0){
                // comments is replaced only when replies exist; with none, whatever the message
                // already held in comments is left as is.
                discussionMessage.comments = new ArrayList<>();

                while (cursor.moveToNext()){
                    DiscussionMessage discMess = DiscussionMessage.fromCursor(cursor);
                    discussionMessage.comments.add(discMess);
                }
            }
            cursor.close();

        } catch (Exception e){
            new ExceptionUtils(e);
        }
        // Returns the same object that was passed in, now holding its replies.
        return discussionMessage;
    }

    public Cursor getLast(String tableName)
    {
        try {
            // ORDER BY rowid DESC LIMIT 1 yields the row with the largest rowid; the caller owns
            // and must close the cursor, and gets null if the query threw.
            String query = SELECT_ALL + tableName + " ORDER BY rowid DESC" + " LIMIT 1";
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getAll(String tableName)
    {
        try {
            String query = SELECT_ALL + tableName;
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getAllEventsDesc(String tableName){

        try{
            // Rows come back with the latest start_date first; the cursor belongs to the caller.
            String query = SELECT_ALL + "Event" + " ORDER BY " + "start_date" + " DESC";

            return dbAdapter.databaseQuery(query);

        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getAllUpdatedDesc(String tableName)
    {
        try {
            String query = SELECT_ALL + tableName + " ORDER BY " + "updated_at" + " DESC";
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }

        return null;
    }

    public Cursor getWithIntParam(String tableName, String param, int value)
    {
        try {
            // value is an int, so it goes in without quotes, e.g. ("Item", "parent_id", 7) builds
            // " SELECT * FROM Item WHERE parent_id = 7".
            String query = SELECT_ALL + tableName +
                    WHERE
                    + param + EQUAL + value;
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getWithIntParam(String tableName, HashMap<String, Integer> hashMap)
    {
        try {
            String query = SELECT_ALL + tableName;



            for (Map.Entry<String, Integer> entry : hashMap.entrySet())
            {
                String param = entry.getKey();
                Integer value = entry.getValue();

                // The first entry opens WHERE and each later one appends AND, e.g. {category_id=2,
                // active=1} gives WHERE category_id = 2 AND active = 1, in HashMap iteration
                // order; an empty map selects all rows.
                if(query.contains(WHERE)){
                    query += AND + param + EQUAL + value;
                } else{
                    query += WHERE + param + EQUAL + value;
                }

            }

            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getWithStringParam(String tableName, String paramName, String item)
    {
        try {
            // Only the value is quoted and escaped; tableName and paramName go into the SQL
            // exactly as passed.
            String query = SELECT_ALL + tableName +
                    WHERE + paramName + EQUAL + "'" + quote(item) + "'";
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getWithStringParamDesc(String tableName, String paramName, String item)
    {
        try {
            String query = SELECT_ALL + tableName +
                    WHERE + paramName + EQUAL + "'" + quote(item) + "' ORDER BY " + "created_at" + " DESC";
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public Cursor getWithContainedStringParamDesc(String tableName, String paramName, String item, String date)
    {
        try {
            // LIKE '%item%' matches item anywhere in the column; quote escapes only single quotes,
            // so % or _ inside item still act as wildcards. date names the column to sort on,
            // newest first, and the finished query is logged at warn level.
            String query = SELECT_ALL + tableName +
                    WHERE + paramName + LIKE + "'%" + quote(item) + "%' ORDER BY " + date + " DESC";
            Log.w(TAG, query);
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    public int updateField(String tableName, ContentValues values, String keyName, String keyValue)
    {
        try {
            // Returns DbAdapter's count unchanged; 0 is also what an exception produces, so a
            // failure looks the same as no matching row.
            return dbAdapter.updateFieldById(tableName, values, keyName, keyValue);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return 0;
    }

    public long insertField(String tableName, ContentValues values)
    {
        try {
            // An exception gives 0 as well.
            return dbAdapter.insert(tableName, values);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return 0;
    }

    public int deleteField(String tableName, String keyName, String keyValue)
    {
        try{
            return dbAdapter.deleteFieldById(tableName, keyName, keyValue);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return 0;
    }

    public boolean deleteAllRows(String tableName)
    {
        try{
            // There is no WHERE clause, so every row of the table is removed.
            String query = "DELETE FROM " + tableName;
            return dbAdapter.executeQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return false;
    }

    public Cursor getByQueryFromDb(String query)
    {
        try {
            // Runs the caller's SQL unchanged; the returned cursor must be closed by the caller.
            return dbAdapter.databaseQuery(query);
        } catch (Exception e){
            new ExceptionUtils(e);
        }

        return null;
    }
}
