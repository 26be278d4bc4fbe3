/*
 * Contract for attachment uploaders: canUpload says whether an Attach is supported, and upload
 * takes it with a ProgressListener and returns an Uploader.
 */
package com.vk.im.engine.internal.h;

import android.support.annotation.NonNull;

import com.vk.im.engine.internal.ProgressListener;
import com.vk.im.engine.models.attaches.Attach;

public interface Uploader1 {
    Uploader.DefaultUploader DEFAULT = Uploader.DefaultUploader.INSTANCE;

    boolean canUpload(@NonNull Attach attach);
    @NonNull
    Uploader upload(@NonNull Attach attach, @NonNull ProgressListener listener);
}
