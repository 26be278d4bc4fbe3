/*
 * Holds one account that is created at class load and never replaced; isCurrentUser compares a uid
 * to its id, so only 1 matches.
 */
package com.dalsaza.lite.auth;

/** Stand-in for sign-in: the signed-in account is a fixed user (id 1), whose token the Application gives the API manager. */
public final class VKAccountManager {

    private static final VKAccount current = new VKAccount(1);

    private VKAccountManager() {
    }

    public static VKAccount getCurrent() {
        return current;
    }

    public static boolean isCurrentUser(int uid) {
        return current.getUid() == uid;
    }
}
