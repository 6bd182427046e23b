// Stand-in for the unavailable Firebase Realtime Database library: a path in the local JSON
// document (see FirebaseDatabase). A listener hears the node once, read on the main thread,
// unless it is removed before that.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    private final String path;
    private final Handler handler = new Handler(Looper.getMainLooper());

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Real Firebase calls a value listener again on every later change to the node; this stub
     * reads the file once and calls the listener only that once.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        handler.postAtTime(() -> {
            DataSnapshot snapshot;
            try {
                snapshot = read();
            } catch (Exception e) {
                listener.onCancelled(DatabaseError.fromException(e));
                return;
            }
            listener.onDataChange(snapshot);
        }, listener, SystemClock.uptimeMillis());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        handler.removeCallbacksAndMessages(listener);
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
