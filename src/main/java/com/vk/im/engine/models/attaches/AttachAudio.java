/*
 * An audio attach that holds a track's ids, names, length, restriction and url, with getters for
 * the players. writeToStream and CREATOR must list the same fields in the same order, since
 * CREATOR reads by position only. equals compares every field and hashCode uses a few of them.
 */
package com.vk.im.engine.models.attaches;

import com.vk.core.serialize.Serializer;

/** An audio track: who sings what, and the restriction (non-zero: not playable here). */
public class AttachAudio implements AttachWithId {
    private int localId;
    /**
     * A new attach counts as uploaded until it is set otherwise.
     */
    private AttachSyncState syncState = AttachSyncState.DONE;
    private int id;
    private int ownerId;
    /**
     * Strings start empty, so equals and getSummary work on a default instance without nulls.
     */
    private String artist = "";
    private String title = "";
    private int duration;
    private int restriction;
    private String url = "";

    public AttachAudio() {
    }

    public AttachAudio(int id, int ownerId, String artist, String title, int duration, int restriction, String url) {
        this.id = id;
        this.ownerId = ownerId;
        this.artist = artist;
        this.title = title;
        this.duration = duration;
        this.restriction = restriction;
        this.url = url;
    }

    @Override public int getLocalId() { return localId; }
    @Override public void setLocalId(int localId) { this.localId = localId; }
    @Override public AttachSyncState getSyncState() { return syncState; }
    @Override public void setSyncState(AttachSyncState syncState) { this.syncState = syncState; }
    /**
     * Audio sets no flags.
     */
    @Override public int getFlags() { return 0; }
    /**
     * Artist and title joined by " - ": artist A and title B give "A - B".
     */
    @Override public String getSummary() { return artist + " - " + title; }
    @Override public int getId() { return id; }
    @Override public void setId(int id) { this.id = id; }
    /** The same as getId, as the players call it. */
    public int id() { return id; }
    public int getOwnerId() { return ownerId; }
    public String getArtist() { return artist; }
    public String getTitle() { return title; }
    public int getDuration() { return duration; }
    public int getRestriction() { return restriction; }
    public String getUrl() { return url; }

    @Override
    public void writeToStream(Serializer s) {
        // This field order is the stream format: localId, syncState, id, ownerId, artist, title,
        // duration, restriction, url.
        s.writeInt(localId);
        s.writeInt(syncState.toInt());
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(artist);
        s.writeString(title);
        s.writeInt(duration);
        s.writeInt(restriction);
        s.writeString(url);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttachAudio)) return false;
        AttachAudio a = (AttachAudio) o;
        // Compares every field, local id and sync state included, so the same track at another
        // local id is not equal.
        return localId == a.localId && syncState == a.syncState && id == a.id && ownerId == a.ownerId && artist.equals(a.artist)
                && title.equals(a.title) && duration == a.duration && restriction == a.restriction && url.equals(a.url);
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, so equal attaches hash alike.
        return ((localId * 31 + id) * 31 + ownerId) * 31 + title.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the ids and the title.
        return "AttachAudio(localId=" + localId + ", id=" + id + ", ownerId=" + ownerId + ", title=" + title + ")";
    }

    public static final Serializer.Creator<AttachAudio> CREATOR = new Serializer.Creator<AttachAudio>() {
        @Override
        public AttachAudio createFromSerializer(Serializer s) {
            // Starts from the default constructor, then reads each field in writeToStream's order.
            AttachAudio a = new AttachAudio();
            a.localId = s.readInt();
            // fromInt throws on a state value it does not know, which fails the whole read.
            a.syncState = AttachSyncState.fromInt(s.readInt());
            a.id = s.readInt();
            a.ownerId = s.readInt();
            a.artist = s.readString();
            a.title = s.readString();
            a.duration = s.readInt();
            a.restriction = s.readInt();
            a.url = s.readString();
            return a;
        }

        @Override
        public AttachAudio[] newArray(int size) {
            return new AttachAudio[size];
        }
    };
}
