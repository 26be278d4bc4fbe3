/*
 * Contract for objects that expose an integer id and an availability flag.
 */
package com.vk.im.engine.models;

public interface WithId {

    public int getId();

    boolean isAvailable();
}
