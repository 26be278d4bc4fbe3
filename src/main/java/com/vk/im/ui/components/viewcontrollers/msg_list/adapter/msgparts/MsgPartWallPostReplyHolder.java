/*
 * Renders a reply to a wall post as a two-row text view that also shows the message time.
 * createView inflates the view, caches two fixed label strings and installs listeners that read
 * the fields bind sets later. If the reply has no text, bind shows the two fixed labels. Otherwise
 * it shows the reply text with mentions stripped and emoji replaced, with the primary label as the
 * second row.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.extensions.ViewGroupExt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachWallReply;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.formatters.MentionStrip;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartWallPostReplyHolder extends MsgPartHolderBase {
    private MsgPartIconTwoRowView titleView;
    private String titleText;
    private String subtitleText;

    private MsgListAdapterCallback callback;

    private Msg msg;

    private NestedMsg nestedMsg;

    private AttachWallReply wallReply;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup root) {
        Resources res = root.getContext().getResources();
        titleView = (MsgPartIconTwoRowView) layoutInflater.inflate(R.layout.vkim_msg_part_wall_post_reply, root, false);
        // Both labels are read once per holder, so bind does no resource lookups for each row it
        // shows.
        titleText = res.getString(R.string.vkim_msg_list_wall_reply_title_primary);
        subtitleText = res.getString(R.string.vkim_msg_list_wall_reply_title_secondary);

        ViewGroupExt.setClickListener(titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachClick(msg, nestedMsg, wallReply);
                }
            }
        });

        // The long press returns true only when a callback took it, so an unbound holder leaves
        // the gesture unconsumed.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onAttachLongClick(msg, nestedMsg, wallReply);
                    return true;
                }
                return false;
            }
        });

        return titleView;
    }

    @Override
    public void bind(MsgPartHolderBindArgs args) {
        msg = args.msg;
        nestedMsg = args.nestedMsg;
        wallReply = (AttachWallReply) args.attach;
        callback = args.callback;

        // TextUtils.isEmpty is true for both null and "", so either case falls back to the two
        // fixed labels.
        if (TextUtils.isEmpty(wallReply.getText())) {
            titleView.setTitleText(titleText);
            titleView.setSubtitleText(subtitleText);
        } else {
            // Mentions are stripped first, and emoji replacement then runs on the stripped text.
            CharSequence text = MentionStrip.strip(wallReply.getText());
            text = Emoji.instance().replaceEmoji(text);
            titleView.setTitleText(text);
            // With real reply text, the primary label moves down and captions the text.
            titleView.setSubtitleText(titleText);
        }

        // The time is drawn into the same two-row view, because this layout has no separate time
        // view.
        bindTime(args, titleView);
    }
}
