// Stand-in for the Firebase Auth credential: carries the Google ID and access tokens.
package com.google.firebase.auth;

public class AuthCredential {

    private final String idToken;
    private final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    String getIdToken() {
        return idToken;
    }
}
