// Stand-in for the unavailable Firebase Realtime Database library: a path in the local JSON
// document (see FirebaseDatabase). A listener hears the node once, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        try {
            snapshot = read();
        } catch (Exception e) {
            error = DatabaseError.fromException(e);
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                listener.onCancelled(failure);
            } else {
                listener.onDataChange(result);
            }
        });
        return listener;
    }

    private DataSnapshot read() throws Exception {
        String file = System.getProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY);
        if (file == null) {
            throw new IllegalStateException("System property "
                    + FirebaseDatabase.DATABASE_FILE_PROPERTY + " is not set");
        }
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Object node = new JSONObject(text);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            }
        }
        return new DataSnapshot(node);
    }
}
