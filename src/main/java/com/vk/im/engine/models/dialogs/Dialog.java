package com.vk.im.engine.models.dialogs;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.PeerType;
import com.vk.im.engine.models.WithId;
import com.vk.im.engine.models.WritePermission;
import com.vk.im.engine.models.conversations.BotKeyboard;
import com.vk.im.engine.models.messages.PinnedMsg;

import java.util.ArrayList;
import java.util.List;

/** A dialog as the cache holds it: peer, order weight, last message, read marks, unread count, title, pinned message. */
public class Dialog extends Serializer.StreamParcelableAdapter implements WithId {
    private int id;
    private long weight;
    private int lastMsgVkId;
    private int readTillInMsgVkId;
    private int readTillOutMsgVkId;
    private int countUnread;
    private String title = "";
    private PinnedMsg pinnedMsg;
    private boolean pinnedMsgVisible = true;
    private ArrayList<Member> members = new ArrayList<>();
    private ChatSettings chatSettings = new ChatSettings(true);
    private ConversationBar bar;
    private WritePermission writePermission = WritePermission.ENABLED;
    private BotKeyboard botKeyboard;
    private long notificationsDisabledUntil;
    private boolean notificationsIsUseSound = true;
    private boolean msgReceiveEnabled = true;

    public static final Serializer.Creator<Dialog> CREATOR = new Serializer.Creator<Dialog>() {
        @Override
        public Dialog create(Serializer s) {
            Dialog d = new Dialog(s.readInt());
            d.weight = s.readLong();
            d.lastMsgVkId = s.readInt();
            d.readTillInMsgVkId = s.readInt();
            d.readTillOutMsgVkId = s.readInt();
            d.countUnread = s.readInt();
            d.title = s.readString();
            d.pinnedMsg = s.readStreamParcelable(PinnedMsg.class.getClassLoader());
            d.pinnedMsgVisible = s.readBoolean();
            d.members = s.readArrayList(Member.class.getClassLoader());
            d.chatSettings = s.readStreamParcelable(ChatSettings.class.getClassLoader());
            d.bar = s.readStreamParcelable(ConversationBar.class.getClassLoader());
            d.writePermission = WritePermission.values()[s.readInt()];
            d.botKeyboard = s.readStreamParcelable(BotKeyboard.class.getClassLoader());
            d.notificationsDisabledUntil = s.readLong();
            d.notificationsIsUseSound = s.readBoolean();
            d.msgReceiveEnabled = s.readBoolean();
            return d;
        }

        @Override
        public Dialog[] newArray(int size) {
            return new Dialog[size];
        }
    };

    public Dialog() {
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeLong(weight);
        s.writeInt(lastMsgVkId);
        s.writeInt(readTillInMsgVkId);
        s.writeInt(readTillOutMsgVkId);
        s.writeInt(countUnread);
        s.writeString(title);
        s.writeStreamParcelable(pinnedMsg);
        s.writeBoolean(pinnedMsgVisible);
        s.writeStreamParcelableList(members);
        s.writeStreamParcelable(chatSettings);
        s.writeStreamParcelable(bar);
        s.writeInt(writePermission.ordinal());
        s.writeStreamParcelable(botKeyboard);
        s.writeLong(notificationsDisabledUntil);
        s.writeBoolean(notificationsIsUseSound);
        s.writeBoolean(msgReceiveEnabled);
    }

    public Dialog(int id) {
        this.id = id;
    }

    public void copyFrom(Dialog from) {
        id = from.id;
        weight = from.weight;
        lastMsgVkId = from.lastMsgVkId;
        readTillInMsgVkId = from.readTillInMsgVkId;
        readTillOutMsgVkId = from.readTillOutMsgVkId;
        countUnread = from.countUnread;
        title = from.title;
        pinnedMsg = from.pinnedMsg;
        pinnedMsgVisible = from.pinnedMsgVisible;
        members = new ArrayList<>(from.members);
        chatSettings = from.chatSettings;
        bar = from.bar;
        writePermission = from.writePermission;
        botKeyboard = from.botKeyboard;
        notificationsDisabledUntil = from.notificationsDisabledUntil;
        notificationsIsUseSound = from.notificationsIsUseSound;
        msgReceiveEnabled = from.msgReceiveEnabled;
    }

    @Override
    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    @Override
    public boolean isAvailable() { return true; }

    public PeerType getPeerType() { return PeerType.fromPeerId(id); }

    public boolean isChat() { return getPeerType() == PeerType.CHAT; }

    /** A chat whose settings say it is a channel. */
    public boolean isChannel() { return chatSettings != null && chatSettings.isChannel(); }

    public boolean isPeerType(MemberType type) {
        switch (getPeerType()) {
            case USER: return type == MemberType.USER;
            case GROUP: return type == MemberType.GROUP;
            case EMAIL: return type == MemberType.EMAIL;
            default: return false;
        }
    }

    public boolean isPeer(Member member) {
        return new Member(id).equals(member);
    }

    public long getWeight() { return weight; }

    public void setWeight(long weight) { this.weight = weight; }

    public int getLastMsgVkId() { return lastMsgVkId; }

    public void setLastMsgVkId(int lastMsgVkId) { this.lastMsgVkId = lastMsgVkId; }

    public int getReadTillInMsgVkId() { return readTillInMsgVkId; }

    public void setReadTillInMsgVkId(int id) { readTillInMsgVkId = id; }

    public int getReadTillOutMsgVkId() { return readTillOutMsgVkId; }

    /** The user's own read mark: the last incoming message read. */
    public int getReadTillMsgVkId() { return readTillInMsgVkId; }

    public void setReadTillOutMsgVkId(int id) { readTillOutMsgVkId = id; }

    public int getCountUnread() { return countUnread; }

    public void setCountUnread(int countUnread) { this.countUnread = countUnread; }

    public boolean hasUnread() { return countUnread > 0; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public PinnedMsg getPinnedMsg() { return pinnedMsg; }

    public void setPinnedMsg(PinnedMsg pinnedMsg) { this.pinnedMsg = pinnedMsg; }

    public boolean isPinnedMsgVisible() { return pinnedMsgVisible; }

    public void setPinnedMsgVisible(boolean visible) { pinnedMsgVisible = visible; }

    public ChatSettings getChatSettings() { return chatSettings; }

    public void setChatSettings(ChatSettings chatSettings) { this.chatSettings = chatSettings; }

    /** The dialog's service banner, if it has one. */
    public ConversationBar getBar() { return bar; }

    public void setBar(ConversationBar bar) { this.bar = bar; }

    /** A chat's members, as far as the cache knows them. */
    public List<Member> getMembers() { return members; }

    public void setMembers(List<Member> members) { this.members = new ArrayList<>(members); }

    /** Whether the user may write here, and why not. */
    public WritePermission getWritePermission() { return writePermission; }

    public void setWritePermission(WritePermission writePermission) { this.writePermission = writePermission; }

    /** The keyboard that a bot of this dialog offers (null: none). */
    public BotKeyboard getBotKeyboard() { return botKeyboard; }

    public void setBotKeyboard(BotKeyboard botKeyboard) { this.botKeyboard = botKeyboard; }

    public boolean shouldShowBotKeyboard() { return botKeyboard != null; }

    /** Until when (ms) notifications are off; below zero: for good, zero: on. */
    public long getNotificationsDisabledUntil() { return notificationsDisabledUntil; }

    public void setNotificationsDisabledUntil(long until) { notificationsDisabledUntil = until; }

    public boolean isNotificationsDisabled(long now) { return notificationsDisabledUntil < 0 || notificationsDisabledUntil > now; }

    public boolean getNotificationsIsUseSound() { return notificationsIsUseSound; }

    public void setNotificationsIsUseSound(boolean useSound) { notificationsIsUseSound = useSound; }

    /** For a community's dialog: whether the user lets it write to them. */
    public boolean isMsgReceiveEnabled() { return msgReceiveEnabled; }

    public void setMsgReceiveEnabled(boolean enabled) { msgReceiveEnabled = enabled; }

    /** A channel does not show its members. */
    public boolean hasHiddenMembers() { return isChannel(); }

    /** A chat's title (and not a peer's name) stands over it. */
    public boolean hasTitleBar() { return isChat(); }

    /** Money goes to a user; it can be asked of a user or of a chat's members; polls are made in chats. */
    public boolean canSendMoney() { return getPeerType() == PeerType.USER; }

    public boolean canRequestMoney() { return getPeerType() == PeerType.USER || isChat(); }

    public boolean canSendPoll() { return isChat(); }

    public Permissions getPermissions() { return new Permissions(); }

    /** What the user may do with the dialog's messages. */
    public class Permissions {
        public boolean isReadAllowed() { return isAvailable(); }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dialog)) return false;
        Dialog d = (Dialog) o;
        return id == d.id && weight == d.weight && lastMsgVkId == d.lastMsgVkId
                && readTillInMsgVkId == d.readTillInMsgVkId && readTillOutMsgVkId == d.readTillOutMsgVkId
                && countUnread == d.countUnread && title.equals(d.title) && pinnedMsgVisible == d.pinnedMsgVisible && members.equals(d.members) && chatSettings.equals(d.chatSettings)
                && (bar == null ? d.bar == null : bar.equals(d.bar)) && writePermission == d.writePermission
                && botKeyboard == d.botKeyboard && notificationsDisabledUntil == d.notificationsDisabledUntil
                && (pinnedMsg == null ? d.pinnedMsg == null : pinnedMsg.equals(d.pinnedMsg));
    }

    @Override
    public int hashCode() {
        return 31 * id + (int) weight;
    }

    @Override
    public String toString() {
        return "Dialog(id=" + id + ", lastMsgVkId=" + lastMsgVkId + ", countUnread=" + countUnread
                + ", pinnedMsg=" + pinnedMsg + ")";
    }
}
