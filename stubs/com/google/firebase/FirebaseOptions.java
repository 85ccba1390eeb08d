// Stand-in for Firebase's FirebaseOptions (see FirebaseApp).
package com.google.firebase;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseOptions {
    private final String values;

    private FirebaseOptions(String values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "FirebaseOptions" + values;
    }

    public static final class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder setApiKey(String apiKey) {
            return set("apiKey", apiKey);
        }

        public Builder setApplicationId(String applicationId) {
            return set("applicationId", applicationId);
        }

        public Builder setStorageBucket(String storageBucket) {
            return set("storageBucket", storageBucket);
        }

        public Builder setProjectId(String projectId) {
            return set("projectId", projectId);
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return set("databaseUrl", databaseUrl);
        }

        /**
         * Checks nothing here, while Firebase's build requires an application ID; toString lists
         * fields in setting order rather than Firebase's fixed order.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(values.toString());
        }

        private Builder set(String name, String value) {
            values.put(name, value);
            return this;
        }
    }
}
