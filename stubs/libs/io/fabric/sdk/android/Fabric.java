/* Stand-in for the Fabric SDK (io.fabric.sdk.android, not served by any registry here): keeps the kits the app starts, for the whole process. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The first with() call sets Fabric up; later calls return the same instance, as the library does.
 */
public class Fabric {

    private static volatile Fabric sSingleton;

    private final Map<Class<? extends Kit>, Kit> mKits = new HashMap<Class<? extends Kit>, Kit>();

    private Fabric(Kit... kits) {
        for (Kit kit : kits) {
            mKits.put(kit.getClass(), kit);
        }
    }

    public static Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            synchronized (Fabric.class) {
                if (sSingleton == null) {
                    sSingleton = new Fabric(kits);
                }
            }
        }
        return sSingleton;
    }

    /**
     * The started kit of that class, or null when Fabric or that kit was not started.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        Fabric fabric = sSingleton;
        return fabric == null ? null : kitClass.cast(fabric.mKits.get(kitClass));
    }
}
