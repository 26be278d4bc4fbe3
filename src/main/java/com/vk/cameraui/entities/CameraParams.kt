/*
 * Three Parcelable wrappers carry camera results between screens in an Intent. The photo and video
 * wrappers carry only the file path. The story wrapper writes the path, the nullable upload params
 * and the dialog id list, and reads them back in that order. Its photoParams and videoParams build
 * a new wrapper on each read, and exactly one of them is null.
 */
package com.vk.cameraui.entities

import android.os.Parcel
import android.os.Parcelable
import com.vk.dto.stories.model.StoryUploadParams
import java.io.File

/** A picture that the camera took. */
class CameraPhotoParameters(val file: File) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(file.path)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CameraPhotoParameters> {
        /**
         * A null path string throws a NullPointerException on read instead of making a File.
         */
        override fun createFromParcel(source: Parcel) = CameraPhotoParameters(File(source.readString()!!))
        override fun newArray(size: Int) = arrayOfNulls<CameraPhotoParameters>(size)
    }
}

/** A clip that the camera recorded. */
class CameraVideoParameters(val file: File) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(file.path)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CameraVideoParameters> {
        override fun createFromParcel(source: Parcel) = CameraVideoParameters(File(source.readString()!!))
        override fun newArray(size: Int) = arrayOfNulls<CameraVideoParameters>(size)
    }
}

/** A story made in the camera: its picture or clip (told apart by the file's .mp4 name), how it is to be published, and the dialogs it goes to. */
class CameraStoryParams(val file: File, val uploadParams: StoryUploadParams?, val dialogIds: ArrayList<Int>) : Parcelable {
    val photoParams: CameraPhotoParameters? get() = if (isVideo()) null else CameraPhotoParameters(file)

    val videoParams: CameraVideoParameters? get() = if (isVideo()) CameraVideoParameters(file) else null

    /**
     * Only the name's ending counts, and the match is case-sensitive: clip.mp4 is a video, while
     * clip.MP4 or clip.mov is taken as a photo.
     */
    private fun isVideo() = file.name.endsWith(".mp4")

    /**
     * CREATOR must read in this same order: path, upload params, then dialog ids.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(file.path)
        dest.writeParcelable(uploadParams, flags)
        dest.writeList(dialogIds)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CameraStoryParams> {
        /**
         * readList fills the new list with the ids that writeList wrote; the upload params may
         * come back null.
         */
        override fun createFromParcel(source: Parcel) = CameraStoryParams(File(source.readString()!!),
            source.readParcelable(StoryUploadParams::class.java.classLoader),
            ArrayList<Int>().also { source.readList(it, Int::class.java.classLoader) })

        override fun newArray(size: Int) = arrayOfNulls<CameraStoryParams>(size)
    }
}
