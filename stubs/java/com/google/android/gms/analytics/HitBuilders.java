/*
 * Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders), which are
 * not available here; compiled with the app. Only EventBuilder, whose build() gives the fields
 * that Tracker.send writes to the log.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public EventBuilder() {
            // The library keys these fields &t, &ec, &ea and &el, while here they get plain names.
            fields.put("hit", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }
}
