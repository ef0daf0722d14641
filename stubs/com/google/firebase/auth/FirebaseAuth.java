// Stand-in for Firebase Auth: signs in from a Google ID token (a JWT) by reading its payload.
// The token's signature is NOT checked: there is no key server here to check it against.
package com.google.firebase.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The task is complete on return; Firebase Auth completes it later, after a server round
        // trip.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            final FirebaseUser user = userFromIdToken(credential == null ? null : credential.getIdToken());
            currentUser = user;
            source.setResult(() -> user);
        } catch (IllegalArgumentException e) {
            // A failed sign-in clears the signed-in user here; Firebase Auth keeps the previous
            // user.
            currentUser = null;
            // A malformed token fails there with FirebaseAuthInvalidCredentialsException.
            source.setException(e);
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    private static FirebaseUser userFromIdToken(String idToken) {
        if (idToken == null || idToken.trim().isEmpty()) {
            throw new IllegalArgumentException("No ID token in the credential");
        }
        String[] parts = idToken.trim().split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("The ID token is not a JWT");
        }
        JsonNode payload;
        try {
            String b64 = parts[1].replace('+', '-').replace('/', '_');
            byte[] json = Base64.getUrlDecoder().decode(b64);
            payload = new ObjectMapper().readTree(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalArgumentException("The ID token's payload cannot be read", e);
        }
        if (payload == null || !payload.hasNonNull("sub") || payload.get("sub").asText().isEmpty()) {
            throw new IllegalArgumentException("The ID token has no subject (\"sub\")");
        }
        return new FirebaseUser(payload.get("sub").asText(), text(payload, "name"), text(payload, "email"));
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }
}
