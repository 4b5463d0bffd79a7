package com.facebook;

/**
 * Stand-in for the Facebook user profile: the name a successful login was answered with.
 * The current one is set by that login and cleared by LoginManager.logOut(); each change is told
 * to the live ProfileTrackers.
 */
public class Profile {

    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : ProfileTracker.TRACKERS.toArray(new ProfileTracker[0])) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getName() {
        return name;
    }
}
