package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Stand-in for the Play services Auth entry point: only its Google sign-in API.
 */
public class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
