/* Stand-in for the Fabric SDK (io.fabric.sdk.android, not served by any registry here): a service that Fabric.with starts, such as Crashlytics. */
package io.fabric.sdk.android;

public abstract class Kit {
}
