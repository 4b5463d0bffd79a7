package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services client the game hands to the SDK: it is connected between
 * connect() and disconnect().
 */
public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
