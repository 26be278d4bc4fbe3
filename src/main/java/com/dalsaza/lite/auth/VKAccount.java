/*
 * An immutable holder of one account's user id, set once in the constructor.
 */
package com.dalsaza.lite.auth;

/** A signed-in account: its user id. */
public final class VKAccount {

    private final int uid;

    public VKAccount(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
