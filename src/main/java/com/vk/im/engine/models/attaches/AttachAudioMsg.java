/*
 * A voice message attach. It holds ids, the local id of the message that carries it, a length, a
 * wave form of ints, ogg and mp3 links and a local file uri. Every field has JavaBean getters, and
 * most have setters, besides short-name accessors that return the same values. writeToStream and
 * CREATOR keep one field order, with the wave form written as its length followed by its values.
 */
package com.vk.im.engine.models.attaches;

import com.vk.core.serialize.Serializer;

import java.util.Arrays;

/** A voice message: its length, its wave form, its links (ogg, mp3) and, while it is sent, the local file. */
public class AttachAudioMsg implements AttachWithId {
    private int localId;
    private AttachSyncState syncState = AttachSyncState.DONE;
    private int id;
    private int ownerId;
    private int msgId;
    private int duration;
    /**
     * Starts empty, never null, so copy, equals and writeToStream work on a new instance.
     */
    private int[] waveForm = new int[0];
    private String linkOgg = "";
    private String linkMp3 = "";
    private String localFileUri = "";

    public AttachAudioMsg() {
    }

    /**
     * Copies each field. The wave form array is cloned so the copy's can change without touching
     * this one, while the strings are immutable and shared.
     */
    public AttachAudioMsg copy() {
        AttachAudioMsg a = new AttachAudioMsg();
        a.localId = localId;
        a.syncState = syncState;
        a.id = id;
        a.ownerId = ownerId;
        a.msgId = msgId;
        a.duration = duration;
        a.waveForm = waveForm.clone();
        a.linkOgg = linkOgg;
        a.linkMp3 = linkMp3;
        a.localFileUri = localFileUri;
        return a;
    }

    @Override public int getLocalId() { return localId; }
    @Override public void setLocalId(int localId) { this.localId = localId; }
    @Override public AttachSyncState getSyncState() { return syncState; }
    @Override public void setSyncState(AttachSyncState syncState) { this.syncState = syncState; }
    @Override public int getFlags() { return 0; }
    @Override public String getSummary() { return "audio message"; }
    @Override public int getId() { return id; }
    @Override public void setId(int id) { this.id = id; }
    public int getOwnerId() { return ownerId; }
    public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
    /** The local id of the message that carries it. */
    public int getMsgId() { return msgId; }
    public void setMsgId(int msgId) { this.msgId = msgId; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /**
     * Returns the stored array itself, so changing its values changes this attach.
     */
    public int[] getWaveForm() { return waveForm; }
    /**
     * Stores the given array itself, not a copy.
     */
    public void setWaveForm(int[] waveForm) { this.waveForm = waveForm; }
    public String getLinkOgg() { return linkOgg; }
    public void setLinkOgg(String linkOgg) { this.linkOgg = linkOgg; }
    public String getLinkMp3() { return linkMp3; }
    public void setLinkMp3(String linkMp3) { this.linkMp3 = linkMp3; }
    public String getLocalFileUri() { return localFileUri; }
    public void setLocalFileUri(String localFileUri) { this.localFileUri = localFileUri; }

    // The same values under the short names that the message view's player calls.
    public int ownerId() { return ownerId; }
    public int id() { return id; }
    public int duration() { return duration; }
    public int[] waveform() { return waveForm; }
    public String linkMp3() { return linkMp3; }
    public String linkOgg() { return linkOgg; }
    public String localFileUri() { return localFileUri; }

    @Override
    public void writeToStream(Serializer s) {
        // This field order is the stream format; CREATOR reads the fields back in exactly this
        // sequence.
        s.writeInt(localId);
        s.writeInt(syncState.toInt());
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeInt(msgId);
        s.writeInt(duration);
        // The length goes before the values so CREATOR knows how many to read: a wave form of 3
        // and 7 writes 2, 3, 7.
        s.writeInt(waveForm.length);
        for (int v : waveForm) {
            s.writeInt(v);
        }
        s.writeString(linkOgg);
        s.writeString(linkMp3);
        s.writeString(localFileUri);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttachAudioMsg)) return false;
        AttachAudioMsg a = (AttachAudioMsg) o;
        // Arrays.equals compares wave forms by content, where == would compare only the
        // references.
        return localId == a.localId && syncState == a.syncState && id == a.id && ownerId == a.ownerId && msgId == a.msgId
                && duration == a.duration && Arrays.equals(waveForm, a.waveForm) && linkOgg.equals(a.linkOgg)
                && linkMp3.equals(a.linkMp3) && localFileUri.equals(a.localFileUri);
    }

    @Override
    public int hashCode() {
        // Leaves out the wave form and links but uses only fields that equals compares, so equal
        // attaches hash alike.
        return ((localId * 31 + id) * 31 + ownerId) * 31 + duration;
    }

    @Override
    public String toString() {
        return "AttachAudioMsg(localId=" + localId + ", id=" + id + ", ownerId=" + ownerId + ", duration=" + duration + ")";
    }

    public static final Serializer.Creator<AttachAudioMsg> CREATOR = new Serializer.Creator<AttachAudioMsg>() {
        @Override
        public AttachAudioMsg createFromSerializer(Serializer s) {
            AttachAudioMsg a = new AttachAudioMsg();
            // Reads in writeToStream's order; a change to one needs the same change in the other.
            a.localId = s.readInt();
            // fromInt throws on an unknown state value, which fails the read.
            a.syncState = AttachSyncState.fromInt(s.readInt());
            a.id = s.readInt();
            a.ownerId = s.readInt();
            a.msgId = s.readInt();
            a.duration = s.readInt();
            // Sized by the length that writeToStream put first, then filled with exactly that many
            // ints.
            a.waveForm = new int[s.readInt()];
            for (int i = 0; i < a.waveForm.length; i++) {
                a.waveForm[i] = s.readInt();
            }
            a.linkOgg = s.readString();
            a.linkMp3 = s.readString();
            a.localFileUri = s.readString();
            return a;
        }

        @Override
        public AttachAudioMsg[] newArray(int size) {
            return new AttachAudioMsg[size];
        }
    };
}
