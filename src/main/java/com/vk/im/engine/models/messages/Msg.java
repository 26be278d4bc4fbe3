/*
 * Holds the fields that every kind of message shares, and the stream format they take. serializeTo
 * and deserializeFrom are final and call the protected Impl methods, so a subclass adds its own
 * fields after the base ones in both directions. copy builds a fresh instance and fills it through
 * copyFrom, which subclasses extend in the same way. The status checks read syncState and vkId
 * together: a message counts as sent only when its state is DONE and its vk id is positive. equals
 * compares every field, while hashCode uses only the ids and the weight, which equal messages
 * always share.
 */
package com.vk.im.engine.models.messages;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.WithLocalId;

/**
 * A message of a dialog. A local message (not yet on the server) has no vk id; the weight orders the
 * messages of a dialog.
 */
public class Msg implements WithLocalId, Serializer.StreamParcelable {
    /**
     * Id of the message in the local cache; MsgHistory matches messages on a page by this id.
     */
    private int localId;
    /**
     * Server id; a value of zero or below means the message is local.
     */
    private int vkId;
    private int dialogId;
    private int randomId;
    /**
     * Sort key of a dialog's messages; MsgHistory.putMsgs orders a page by it.
     */
    private long weight;
    private long time;
    private Member from = new Member();
    /**
     * A new message starts as DONE, the synced state.
     */
    private MsgSyncState syncState = MsgSyncState.DONE;
    private boolean incoming;
    private boolean read;
    private boolean hidden;
    private boolean startOfHistory;
    private boolean endOfHistory;

    /**
     * Builds an empty message and lets deserializeFrom read the base fields back in the order they
     * were written.
     */
    public static final Serializer.Creator<Msg> CREATOR = new Serializer.Creator<Msg>() {
        @Override
        public Msg create(Serializer s) {
            Msg msg = new Msg();
            msg.deserializeFrom(s);
            return msg;
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };

    public Msg() {
    }

    /**
     * This method is final so that every subclass goes through serializeToImpl, where an override
     * can only add fields after the base ones.
     */
    @Override
    public final void serializeTo(Serializer s) {
        serializeToImpl(s);
    }

    public final void deserializeFrom(Serializer s) {
        deserializeFromImpl(s);
    }

    /** Writes the fields; a subclass writes its own after these, and reads them back in the same order. */
    protected void serializeToImpl(Serializer s) {
        // The order of these writes is the stream format. deserializeFromImpl reads the same
        // fields in the same order, so a change to one needs the matching change to the other.
        s.writeInt(localId);
        s.writeInt(vkId);
        s.writeInt(dialogId);
        s.writeInt(randomId);
        s.writeLong(weight);
        s.writeLong(time);
        s.writeStreamParcelable(from);
        // The state is written as its numeric id; MsgSyncState.fromId maps an unknown id back to
        // DONE.
        s.writeInt(syncState.getId());
        s.writeBoolean(incoming);
        s.writeBoolean(read);
        s.writeBoolean(hidden);
        s.writeBoolean(startOfHistory);
        s.writeBoolean(endOfHistory);
    }

    protected void deserializeFromImpl(Serializer s) {
        localId = s.readInt();
        vkId = s.readInt();
        dialogId = s.readInt();
        randomId = s.readInt();
        weight = s.readLong();
        time = s.readLong();
        from = s.readStreamParcelable(Member.class.getClassLoader());
        syncState = MsgSyncState.fromId(s.readInt());
        incoming = s.readBoolean();
        read = s.readBoolean();
        hidden = s.readBoolean();
        startOfHistory = s.readBoolean();
        endOfHistory = s.readBoolean();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writing goes through the same stream format as serializeTo.
        serializeTo(Serializer.of(dest));
    }

    /**
     * Fills a fresh plain Msg; subclasses override copy so that the copy keeps their class and
     * their extra fields.
     */
    public Msg copy() {
        Msg msg = new Msg();
        msg.copyFrom(this);
        return msg;
    }

    public void copyFrom(Msg from) {
        localId = from.localId;
        vkId = from.vkId;
        dialogId = from.dialogId;
        randomId = from.randomId;
        weight = from.weight;
        time = from.time;
        // A new Member is built from the sender, so the two messages don't share one sender
        // object.
        this.from = new Member(from.from);
        syncState = from.syncState;
        incoming = from.incoming;
        read = from.read;
        hidden = from.hidden;
        startOfHistory = from.startOfHistory;
        endOfHistory = from.endOfHistory;
    }

    @Override
    public int getLocalId() { return localId; }

    @Override
    public void setLocalId(int localId) { this.localId = localId; }

    public int getVkId() { return vkId; }

    public void setVkId(int vkId) { this.vkId = vkId; }

    public int getDialogId() { return dialogId; }

    public void setDialogId(int dialogId) { this.dialogId = dialogId; }

    public int getRandomId() { return randomId; }

    public void setRandomId(int randomId) { this.randomId = randomId; }

    public long getWeight() { return weight; }

    public void setWeight(long weight) { this.weight = weight; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    /** The time of the message, in ms (the list's name for it). */
    public long getDate() { return time; }

    public Member getFrom() { return from; }

    public void setFrom(Member from) { this.from = from; }

    public MsgSyncState getSyncState() { return syncState; }

    public void setSyncState(MsgSyncState syncState) { this.syncState = syncState; }

    public boolean isIncoming() { return incoming; }

    public void setIncoming(boolean incoming) { this.incoming = incoming; }

    public boolean isRead() { return read; }

    public void setRead(boolean read) { this.read = read; }

    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public boolean isStartOfHistory() { return startOfHistory; }

    public void setStartOfHistory(boolean startOfHistory) { this.startOfHistory = startOfHistory; }

    public boolean isEndOfHistory() { return endOfHistory; }

    public void setEndOfHistory(boolean endOfHistory) { this.endOfHistory = endOfHistory; }

    /** Not yet on the server: it has no vk id. */
    public boolean isLocal() { return vkId <= 0; }

    public boolean isSending() { return syncState == MsgSyncState.SENDING; }

    /** Whether sending it failed. */
    public boolean isFailed() { return syncState == MsgSyncState.ERROR; }

    /** On the server, as the cache has it. */
    public boolean isSynced() { return syncState == MsgSyncState.DONE; }

    /**
     * Both conditions are needed. For example, state DONE with vkId 0 gives isSynced true and
     * isLocal true, so isSent is false.
     */
    public boolean isSent() { return isSynced() && !isLocal(); }

    /** An incoming message that the user has not read in [dialog] yet. */
    public boolean isUnread(com.vk.im.engine.models.dialogs.Dialog dialog) { return incoming && vkId > dialog.getReadTillInMsgVkId(); }

    /** Deleted for the user (kept hidden). */
    public boolean isDeleted() { return hidden; }

    /**
     * Because of the getClass check, a Msg never equals a subclass instance with the same base
     * fields, and a subclass's equals can cast safely once this method returns true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Msg msg = (Msg) o;
        return localId == msg.localId && vkId == msg.vkId && dialogId == msg.dialogId && randomId == msg.randomId
                && weight == msg.weight && time == msg.time && from.equals(msg.from) && syncState == msg.syncState
                && incoming == msg.incoming && read == msg.read && hidden == msg.hidden
                && startOfHistory == msg.startOfHistory && endOfHistory == msg.endOfHistory;
    }

    @Override
    public int hashCode() {
        // Hashes only the ids and the weight, a subset of what equals compares, so equal messages
        // hash alike; the upper and lower 32 bits of the weight are folded together by XOR.
        int result = localId;
        result = 31 * result + vkId;
        result = 31 * result + dialogId;
        result = 31 * result + randomId;
        result = 31 * result + (int) (weight ^ (weight >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Msg(localId=" + localId + ", vkId=" + vkId + ", dialogId=" + dialogId + ", weight=" + weight
                + ", syncState=" + syncState + ", from=" + from + ")";
    }
}
