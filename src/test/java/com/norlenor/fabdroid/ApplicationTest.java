/*
 * Checks that the Robolectric application built from the manifest is the app's own class, that it
 * created the local database with every expected table, and that its server URL constants all
 * derive from one base URL.
 */
package com.norlenor.fabdroid;

import android.database.Cursor;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.utils.ConstantsSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplicationTest extends AppTestCase {

    @Test
    public void manifestApplicationOpensTheDatabaseAndSetsTheServerUrls() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FabdroidApplication);

        Set<String> tables = new HashSet<>();
        // Lists the schema's table names from sqlite_master; filtering on type 'table' leaves
        // indexes and views out.
        Cursor cursor = FabdroidApplication.getDatabaseAdapter().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        for (String table : new String[]{"User", "Skill", "Training", "Experience", "Job", "Survey",
                "ContactEntity", "CityItem", "Category", "Transport", "Station", "Schedule"}) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, tables.contains(table));
        }

        // The API URL is the base plus /api/, and the users endpoint adds users to that, so all
        // three follow from one configured base.
        assertEquals("http://server.example", BuildConfigData.getBASE_URL());
        assertEquals("http://server.example/api/", BuildConfigData.getBASE_URL_API());
        assertEquals("http://server.example/api/users", ConstantsSDK.URL_USERS);
    }
}
