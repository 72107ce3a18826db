// Stand-in for the Facebook SDK: user profile and the current one, written from its callers.
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;

    public Profile(String id, String firstName, String middleName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        // Compares by reference and calls trackers at once on this thread, whereas the Facebook
        // SDK compares with equals and notifies through a broadcast.
        if (old != profile) {
            ProfileTracker.notifyTrackers(old, profile);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", firstName=" + firstName + ", middleName=" + middleName
                + ", lastName=" + lastName + "}";
    }
}
