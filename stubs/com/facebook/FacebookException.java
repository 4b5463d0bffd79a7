package com.facebook;

/**
 * Stand-in for the Facebook SDK's error: the message is the one the answered screen gave.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
