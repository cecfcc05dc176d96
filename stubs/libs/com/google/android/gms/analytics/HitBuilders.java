/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics, not served by any registry here): builders of the parameter maps given to Tracker.send. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are the Measurement Protocol parameter names ("&t" hit type, "&ec" category, "&ea" action,
 * "&el" label, "&ev" value).
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> mParams = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected final T set(String key, String value) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
