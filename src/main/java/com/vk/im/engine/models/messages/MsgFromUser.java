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

    @Override
    public MsgFromUser copy() {
        return new MsgFromUser(this);
    }

    @Override
    public void copyFrom(Msg from) {
        super.copyFrom(from);
        if (from instanceof MsgFromUser) {
            MsgFromUser m = (MsgFromUser) from;
            text = m.text;
            title = m.title;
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
        if (!super.equals(o)) return false;
        MsgFromUser m = (MsgFromUser) o;
        return text.equals(m.text) && title.equals(m.title) && attachList.equals(m.attachList)
                && nestedList.equals(m.nestedList);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + text.hashCode();
    }

    @Override
    public String toString() {
        return "MsgFromUser(text='" + text + "', attaches=" + attachList + ") " + super.toString();
    }
}
