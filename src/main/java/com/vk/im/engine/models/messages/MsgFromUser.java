/*
 * Extends Msg with what a user wrote: text, title, attaches and nested messages. The nested list
 * holds both replies and forwards, which are told apart by their type. These fields come after the
 * base ones, both in the stream and in copyFrom. Extra constructors turn a pinned or a nested
 * message into a full message, copying its content and whichever ids it has. The setters and
 * copies always build new ArrayLists, while the getters hand out the live list.
 */
package com.vk.im.engine.models.messages;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.attaches.Attach;

import java.util.ArrayList;
import java.util.List;

/** A message that a user wrote (as opposed to a chat service message). */
public class MsgFromUser extends Msg implements WithUserContent {
    private String text = "";
    private String title = "";
    private ArrayList<Attach> attachList = new ArrayList<>();
    private ArrayList<NestedMsg> nestedList = new ArrayList<>();

    public static final Serializer.Creator<MsgFromUser> CREATOR = new Serializer.Creator<MsgFromUser>() {
        @Override
        public MsgFromUser create(Serializer s) {
            MsgFromUser msg = new MsgFromUser();
            msg.deserializeFrom(s);
            return msg;
        }

        @Override
        public MsgFromUser[] newArray(int size) {
            return new MsgFromUser[size];
        }
    };

    public MsgFromUser() {
    }

    @Override
    protected void serializeToImpl(Serializer s) {
        super.serializeToImpl(s);
        s.writeString(text);
        s.writeString(title);
        s.writeStreamParcelableList(attachList);
        s.writeStreamParcelableList(nestedList);
    }

    @Override
    protected void deserializeFromImpl(Serializer s) {
        super.deserializeFromImpl(s);
        text = s.readString();
        title = s.readString();
        attachList = s.readArrayList(Attach.class.getClassLoader());
        nestedList = s.readArrayList(NestedMsg.class.getClassLoader());
    }

    public MsgFromUser(MsgFromUser copyFrom) {
        copyFrom(copyFrom);
    }

    /** A pinned or nested message shown as a message of its own. */
    public MsgFromUser(PinnedMsg pinned) {
        // A pinned message brings its vk id and dialog id; localId stays 0, since PinnedMsg has no
        // local id.
        this((WithUserContent) pinned);
        setVkId(pinned.getVkId());
        setDialogId(pinned.getDialogId());
    }

    public MsgFromUser(NestedMsg nested) {
        // A nested message brings its local and vk ids but no dialog id, so dialogId stays 0.
        this((WithUserContent) nested);
        setLocalId(nested.getLocalId());
        setVkId(nested.getVkId());
    }

    private MsgFromUser(WithUserContent content) {
        // The sender object is stored as it is, while both lists are copied, so later changes to
        // the source's lists don't reach this message.
        setTime(content.getTime());
        setFrom(content.getFrom());
        text = content.getText();
        title = content.getTitle();
        attachList = new ArrayList<>(content.getAttachList());
        nestedList = new ArrayList<>(content.getNestedList());
    }

    public String getBody() { return text; }

    /** The message that this one replies to (null: none). */
    public NestedMsg getReply() {
        // Returns the first REPLY in nestedList; any forwards are skipped.
        for (NestedMsg m : nestedList) if (m.getType() == NestedMsg.Type.REPLY) return m;
        return null;
    }

    public boolean hasReply() { return getReply() != null; }

    /** The forwarded messages. */
    public List<NestedMsg> getFwdList() {
        // Builds a new list on each call and keeps the order of nestedList. For example, nested
        // [REPLY a, FWD b, FWD c] gives [b, c].
        List<NestedMsg> list = new ArrayList<>();
        for (NestedMsg m : nestedList) if (m.getType() == NestedMsg.Type.FWD) list.add(m);
        return list;
    }

    /**
     * Gives only the top-level forwards, the same as getFwdList; nothing is taken from inside
     * them.
     */
    public List<NestedMsg> getNestedFwdList() { return getFwdList(); }

    /** Only a message that the server has can be shared. */
    public boolean canShare() { return !isLocal(); }

    @Override
    public MsgFromUser copy() {
        // Goes through the copy constructor, which calls copyFrom, so the copy is a MsgFromUser
        // with its own lists.
        return new MsgFromUser(this);
    }

    @Override
    public void copyFrom(Msg from) {
        super.copyFrom(from);
        // When the source is a plain Msg or a service message, only the base fields come over and
        // the content fields keep their current values.
        if (from instanceof MsgFromUser) {
            MsgFromUser m = (MsgFromUser) from;
            text = m.text;
            title = m.title;
            // The new lists hold the same attach and nested objects; the elements themselves are
            // not copied.
            attachList = new ArrayList<>(m.attachList);
            nestedList = new ArrayList<>(m.nestedList);
        }
    }

    @Override
    public String getText() { return text; }

    @Override
    public void setText(String text) { this.text = text; }

    @Override
    public String getTitle() { return title; }

    @Override
    public void setTitle(String title) { this.title = title; }

    /**
     * Returns the live list, so a caller's changes go straight into this message.
     */
    @Override
    public List<Attach> getAttachList() { return attachList; }

    @Override
    public void setAttachList(List<Attach> list) { attachList = new ArrayList<>(list); }

    @Override
    public List<NestedMsg> getNestedList() { return nestedList; }

    @Override
    public void setNestedList(List<NestedMsg> list) { nestedList = new ArrayList<>(list); }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked the class, so the cast below holds.
        if (!super.equals(o)) return false;
        MsgFromUser m = (MsgFromUser) o;
        return text.equals(m.text) && title.equals(m.title) && attachList.equals(m.attachList)
                && nestedList.equals(m.nestedList);
    }

    @Override
    public int hashCode() {
        // Adds only the text to the base hash; equal messages have equal text, so this agrees with
        // equals.
        return 31 * super.hashCode() + text.hashCode();
    }

    @Override
    public String toString() {
        return "MsgFromUser(text='" + text + "', attaches=" + attachList + ") " + super.toString();
    }
}
