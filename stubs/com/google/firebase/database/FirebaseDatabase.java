// Stand-in for the unavailable Firebase Realtime Database library: the database is one JSON
// document in a local file named by the system property DATABASE_FILE_PROPERTY.
package com.google.firebase.database;

public class FirebaseDatabase {

    /** System property holding the path of the JSON file that plays the database. */
    public static final String DATABASE_FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
