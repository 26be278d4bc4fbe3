/*
 * Displays one document inside a message's box of documents: a preview image, a label with the
 * extension and formatted size, and an upload progress control. create inflates the item layout
 * and passes it to the constructor. The constructor wires click, long-click and upload-click
 * listeners that read mutable fields, and bind fills those fields for each attachment. Upload
 * progress arrives through setProgress and setProgressDetails, which forward it to the UploadVc.
 * applyCorners replaces the uniform corner radius with per-corner shapes.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.docs;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExt;
import com.vk.core.util.ContextExt;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.formatters.FileSizeFormatter;
import com.vk.im.ui.views.Corners;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.im.ui.views.msg.upload.UploadProgressView;

public class DocViewHolder extends BaseViewHolder {
    private final FrescoImageView imageView;
    private final TextView labelDefault;
    private final TextView labelPlay;
    private final UploadVc uploadVc;
    private final FileSizeFormatter sizeFormatter;
    /**
     * This builder is reused across binds and cleared with setLength(0) each time, so building a
     * label allocates no new builder.
     */
    private final StringBuilder textBuilder;
    private final MsgImagePlaceholderDrawable placeholder;

    private final int cornerRadius;

    private MsgListAdapterCallback callback;

    private Msg msg;

    private NestedMsg nestedMsg;

    private AttachDoc attachDoc;

    public static DocViewHolder create(ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The view is inflated with attachToRoot false, so it gets the parent's layout params but
        // is not added to it; the caller adds it later.
        final View view = layoutInflater.inflate(R.layout.vkim_msg_part_box_doc_item, parent, false);
        return new DocViewHolder(view);
    }

    public DocViewHolder(View view) {
        super(view, 3);

        final Context context = view.getContext();
        context.getResources();

        imageView = (FrescoImageView) view.findViewById(R.id.image);
        labelDefault = (TextView) view.findViewById(R.id.label_default);
        labelPlay = (TextView) view.findViewById(R.id.label_play);
        // A tap on the upload control goes to onAttachUploadClick, not to the general attach click
        // on the whole item.
        uploadVc = new UploadVc((UploadProgressView) view.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachUploadClick(msg, nestedMsg, attachDoc);
                }
            }
        });

        sizeFormatter = new FileSizeFormatter(context);
        textBuilder = new StringBuilder();
        // The small theme radius is the starting shape for both the placeholder and the image,
        // until applyCorners supplies per-corner values.
        cornerRadius = ContextExt.resolveDimenAttr(context, R.attr.im_msg_part_corner_radius_small);
        placeholder = new MsgImagePlaceholderDrawable(context, cornerRadius);

        imageView.setPlaceholder(placeholder);
        imageView.setCornerRadius(cornerRadius);

        ViewGroupExt.setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachClick(msg, nestedMsg, attachDoc);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onAttachLongClick(msg, nestedMsg, attachDoc);
                    return true;
                }
                return false;
            }
        });

        // These fields stay null until bind runs, and every listener checks callback first, so
        // taps before the first bind are ignored.
        this.callback = null;
        this.msg = null;
        this.nestedMsg = null;
        this.attachDoc = null;
    }

    @Override
    public void applyCorners(Corners corners) {
        // The placeholder and the image get the same Corners, so the placeholder outline matches
        // the image at its position in the box.
        placeholder.setCorners(corners);
        imageView.setCornerRadius(corners);
    }

    @Override
    public void setProgress(int progress) {
        uploadVc.animateProgress(progress);
    }

    @Override
    public void setProgressDetails(int totalCount, int totalChunkCount, int doneCount) {
        uploadVc.updateProgress(totalCount, totalChunkCount, doneCount);
    }

    public void bind(Msg msg, NestedMsg nestedMsg, Attach child, SparseIntArray progresses, SparseIntArray maxProgresses, MsgListAdapterCallback callback) {
        this.callback = callback;
        this.msg = msg;
        this.nestedMsg = nestedMsg;
        this.attachDoc = (AttachDoc) child;

        // The local and the remote image lists are both passed on every bind, so a recycled view
        // gets fresh values for this attachment.
        imageView.setLocalImage(attachDoc.getLocalImageList());
        imageView.setRemoteImage(attachDoc.getRemoteImageList());

        textBuilder.setLength(0);
        // The label is built as the upper-cased extension, a middle dot, then the formatted size.
        // For example, extension "pdf" gives "PDF · " followed by what FileSizeFormatter writes
        // for the size. The extension must not be null.
        textBuilder.append(attachDoc.getExtension().toUpperCase());
        textBuilder.append(" \u00B7 ");
        sizeFormatter.format(attachDoc.getSize(), textBuilder);

        // The match ignores case, so "GIF" and "gif" both use the play label. Only one label stays
        // visible. The other is cleared and set to GONE, so a recycled holder never shows text
        // from an earlier document.
        if ("gif".equalsIgnoreCase(attachDoc.getExtension())) {
            labelPlay.setText(textBuilder);
            labelPlay.setVisibility(View.VISIBLE);
            labelDefault.setText(null);
            labelDefault.setVisibility(View.GONE);
        } else {
            labelPlay.setText(null);
            labelPlay.setVisibility(View.GONE);
            labelDefault.setText(textBuilder);
            labelDefault.setVisibility(View.VISIBLE);
        }

        // The progress maps are passed to UploadVc, which sets the upload control's state for this
        // attachment.
        uploadVc.bind(attachDoc, progresses, maxProgresses);
    }
}
