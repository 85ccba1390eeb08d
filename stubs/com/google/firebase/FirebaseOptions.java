// Stand-in for Firebase's FirebaseOptions: the Firebase Android SDK is a set of AARs that only the
// Android Gradle build assembles, and Crashlytics' backend is a hosted service not reached here.
package com.google.firebase;

/** The settings of a Firebase project, as google-services.json gives them. */
public final class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String storageBucket;
    private final String projectId;
    private final String databaseUrl;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        applicationId = builder.applicationId;
        storageBucket = builder.storageBucket;
        projectId = builder.projectId;
        databaseUrl = builder.databaseUrl;
    }

    @Override
    public String toString() {
        return "FirebaseOptions{apiKey=" + apiKey + ", applicationId=" + applicationId + ", storageBucket=" + storageBucket
                + ", projectId=" + projectId + ", databaseUrl=" + databaseUrl + "}";
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String storageBucket;
        private String projectId;
        private String databaseUrl;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
