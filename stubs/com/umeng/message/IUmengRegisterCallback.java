package com.umeng.message;

/**
 * Stand-in for the Umeng push registration callback.
 */
public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
