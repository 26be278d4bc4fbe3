/*
 * Holds, unchanged, the values the caller passes in: a video and its owner's id, name, photo and
 * verification marks, all final; id is a boxed Integer, so it can hold null.
 */
package com.dalsaza.lite.api.models;

import com.vk.dto.common.VerifyInfo;
import com.vk.dto.common.VideoFile;

/** A video with its owner (the owner's id, name, photo and marks), as the live screen and its lists show them. */
public class VideoOwner {
    public final Integer id;
    public final String name;
    public final String photo;
    public final VerifyInfo verifyInfo;
    public final VideoFile video;

    public VideoOwner(Integer id, String name, String photo, VerifyInfo verifyInfo, VideoFile video) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.verifyInfo = verifyInfo;
        this.video = video;
    }
}
