/*
 * Renders a gift sticker pack attachment in a message row as a rounded image with the message
 * time. createView inflates the layout once, styles the image and installs click and long-click
 * listeners. Those listeners read the holder's fields, which bind overwrites on every bind, so a
 * recycled view always reports the attachment it last displayed. createView must run before bind,
 * because bind writes into the image and time views it creates.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExt;
import com.vk.core.util.ContextExt;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;

public class MsgPartGiftStickersSmallHolder extends MsgPartHolderBase {
    private FrescoImageView image;
    private TextView timeView;

    private MsgListAdapterCallback callback;

    private Msg msg;

    private NestedMsg nestedMsg;

    private AttachGiftStickersProduct product;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup root) {
        Context context = root.getContext();

        final View view = layoutInflater.inflate(R.layout.vkim_msg_part_gift_stickers_small, root, false);

        image = (FrescoImageView) view.findViewById(R.id.image);
        timeView = (TextView) view.findViewById(R.id.time);

        // The theme radius is applied to both the image and its placeholder, so the placeholder's
        // shape matches the loaded picture.
        int radius = ContextExt.resolveDimenAttr(context, R.attr.im_msg_part_corner_radius_big);
        image.setCornerRadius(radius);
        image.setPlaceholder(new MsgImagePlaceholderDrawable(context, radius));

        // The listener reads the callback and message fields when it fires, not when it is
        // created. Rebinding therefore redirects clicks without new listeners, and a click before
        // the first bind, or with a null callback, does nothing.
        ViewGroupExt.setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachClick(msg, nestedMsg, product);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onAttachLongClick(msg, nestedMsg, product);
                    // The long press is consumed only when a callback received it; otherwise false
                    // leaves it unhandled.
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void bind(MsgPartHolderBindArgs args) {
        callback = args.callback;

        msg = args.msg;
        nestedMsg = args.nestedMsg;
        // The cast requires args.attach to be an AttachGiftStickersProduct; any other attach type
        // throws ClassCastException here.
        product = (AttachGiftStickersProduct) args.attach;

        image.setRemoteImage(product.getImage());

        bindTime(args, timeView);
    }
}
