// Stand-in for the Firebase Realtime Database reference: a path into the in-memory tree
// held by FirebaseDatabase; single-value reads are answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /** A reference below this one; the path may hold several segments separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> next = new ArrayList<>(path);
        next.addAll(DataSnapshot.split(pathString));
        return new DatabaseReference(next);
    }

    /** Writes the value here; null removes the node. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        // Completes at once; Firebase waits for the server to acknowledge the write.
        return Tasks.forResult(null);
    }

    /** Answers once, on the main thread, with what is stored here now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, FirebaseDatabase.read(path));
        // Never calls onCancelled, which Firebase uses when a read is denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
