package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook callback manager: login and share register their callback under their
 * request code; onActivityResult turns the answer of that screen into onError (an EXTRA_ERROR
 * message), onCancel (RESULT_CANCELED or no answer) or onSuccess (the result read from the extras).
 */
public class CallbackManager {

    /** Extra of an answer that failed: the error message. */
    public static final String EXTRA_ERROR = "error";

    /** Reads the success result of one request from its answer. */
    public interface ResultReader<T> {
        T read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<Integer, Registration<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader) {
        registrations.put(requestCode, new Registration<T>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.answer(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final ResultReader<T> reader;

        Registration(FacebookCallback<T> callback, ResultReader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void answer(int resultCode, Intent data) {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_CANCELED || data == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(reader.read(data));
            }
        }
    }
}
