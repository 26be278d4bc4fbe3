/*
 * Holds a row's three text views, found once when the holder is built; create inflates the row
 * layout for the list without attaching it. The click listener reads the dialog field at tap time,
 * so it hands over the dialog bound last, or null before any bind.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.WithUserContent;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter;
import com.vk.im.ui.formatters.DisplayNameFormatter;

/**
 * A row of the dialogs list: the dialog's name, its last message (its text or first attach, a chat event as the chat's
 * row tells it, or who is typing), and its unread count.
 */
public class VhDialog extends RecyclerView.ViewHolder
{
    /** A tap on the row. */
    public interface DialogListener
    {
        void onDialogClick(Dialog dialog);
    }

    private final TextView titleView;
    private final TextView textView;
    private final TextView unreadView;
    private Dialog dialog;

    VhDialog(View itemView, final DialogListener listener)
    {
        super(itemView);
        titleView = itemView.findViewById(R.id.dialog_title);
        textView = itemView.findViewById(R.id.dialog_text);
        unreadView = itemView.findViewById(R.id.dialog_unread);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDialogClick(dialog);
            }
        });
    }

    static VhDialog create(ViewGroup parent, DialogListener listener)
    {
        return new VhDialog(LayoutInflater.from(parent.getContext()).inflate(R.layout.vkim_dialogs_list_item_dialog, parent, false), listener);
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    void bind(Dialog dialog, Msg lastMsg, ProfilesSimpleInfo profiles, boolean composing)
    {
        this.dialog = dialog;
        titleView.setText(new DisplayNameFormatter().format(dialog, profiles));
        // Typing wins over the last message. Otherwise a message with user content shows its text,
        // any other message shows the service text from MsgListAdapter, and no message shows an
        // empty line.
        if (composing)
            textView.setText(R.string.vkim_dialogs_list_typing);
        else
            textView.setText(lastMsg instanceof WithUserContent ? textOf((WithUserContent) lastMsg)
                    : lastMsg != null ? MsgListAdapter.serviceText(itemView.getResources(), lastMsg, profiles, null) : "");
        // The count is set even while hidden, so a row rebound from another dialog never keeps
        // that dialog's number.
        unreadView.setVisibility(dialog.hasUnread() ? View.VISIBLE : View.GONE);
        unreadView.setText(String.valueOf(dialog.getCountUnread()));
    }

    /** A message's text, or its first attach's summary when it has none (a photo, a sticker alone), as the chat's row tells it. */
    private static String textOf(WithUserContent msg)
    {
        // Example: empty text with a photo first in the attach list gives the photo's summary, and
        // empty text with no attaches gives the empty text; any text at all wins over attaches.
        return msg.getText().isEmpty() && !msg.getAttachList().isEmpty() ? msg.getAttachList().get(0).getSummary() : msg.getText();
    }
}
