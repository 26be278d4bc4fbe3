/*
 * Adds a local id to the Serializer parcelable base; it stays 0 until setLocalId is called.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

/** An attachment of a post, comment or message; its toString is the API's form, e.g. "photo1_2". */
public abstract class Attachment extends Serializer.StreamParcelableAdapter {
    /** The id of the messenger attach that it was made from (0: none). */
    private int localId;

    public int getLocalId() { return localId; }

    public void setLocalId(int localId) { this.localId = localId; }
}
