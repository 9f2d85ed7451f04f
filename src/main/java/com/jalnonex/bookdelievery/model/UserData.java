/*
 * Read-only fields filled from JSON. The token is sent as "Bearer " plus the token, as in the
 * version check; a token the server refuses shows the unauthorized message in ConnectionTest.
 */
package com.jalnonex.bookdelievery.model;

/**
 * The logged-in user, as the login answer gives it; Constant keeps it as JSON.
 */
public class UserData {

    private String token;
    private String name;
    private String email;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
