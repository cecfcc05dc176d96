package com.norlenor.fabdroid;

import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.database.DbAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric builds a new Application for every test but keeps the
 * classes, so the app's process-wide singletons are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void dropSingletons() throws Exception {
        setStatic(DbAdapter.class, "mInstance", null);
        setStatic(BaseApp.class, "repository", null);
        BuildConfigData.setSETTINGS(null);
        ImageLoader.getInstance().destroy();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
