/*
 * Builds the camera screen's views in code: the preview fills a black frame, and a centred button
 * bar sits over its bottom edge. The camera is opened on each resume and given back on each pause.
 * A photo, a stopped recording or a gallery pick each end in share, which starts the story
 * activity for a result. Only an OK result from that activity closes the screen.
 */
package com.vk.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.attachpicker.GalleryFragment
import com.vk.attachpicker.SelectionContext
import com.vk.cameraui.entities.CameraStoryParams
import com.vk.core.files.FileUtils
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.ToastUtils
import com.vk.dto.stories.model.StoryUploadParams
import com.vk.f.a.FocusView
import com.vk.stories.ShareStoryActivity
import java.io.File

/**
 * The camera screen: the back camera's preview (BaseCameraView), with buttons that take a picture, record a clip
 * and pick a photo of the gallery (the attach picker); what it makes goes on to be shared as a story
 * (ShareStoryActivity), and the screen closes once it is.
 */
class CameraFragment : FragmentImpl() {
    private lateinit var preview: BaseCameraView
    private lateinit var record: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        preview = BaseCameraView(ctx)
        // The focus view becomes a child of the preview and is also handed to it, so it is drawn
        // over the picture.
        preview.setFocusView(FocusView(ctx).also { preview.addView(it) })
        val bar = LinearLayout(ctx)
        bar.gravity = Gravity.CENTER
        bar.addView(button(R.string.camera_gallery) { GalleryFragment.open(this, REQUEST_GALLERY) })
        bar.addView(button(R.string.camera_photo) { takePicture() })
        record = button(R.string.camera_video) { toggleRecording() }
        bar.addView(record)
        val root = FrameLayout(ctx)
        root.setBackgroundColor(0xff000000.toInt())
        root.addView(preview, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // FrameLayout draws later children on top, so the bar is added after the preview to stay
        // visible over it.
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        return root
    }

    private fun button(text: Int, click: () -> Unit) = Button(requireContext()).apply {
        setText(text)
        setOnClickListener { click() }
    }

    override fun onResume() {
        super.onResume()
        if (!preview.cameraView.openCamera()) ToastUtils.show(R.string.camera_error)
    }

    override fun onPause() {
        super.onPause()
        preview.cameraView.releaseCamera()
        // Puts the label back to its starting text, so the button does not read "stop" after the
        // screen returns.
        record.setText(R.string.camera_video)
    }

    override fun onDestroyView() {
        preview.cameraView.release()
        super.onDestroyView()
    }

    private fun takePicture() {
        preview.cameraView.takePicture { jpeg ->
            if (jpeg == null || jpeg.isEmpty() || !isAdded) return@takePicture
            val file = FileUtils.createImageFile()
            file.writeBytes(jpeg)
            share(file)
        }
    }

    private fun toggleRecording() {
        val camera = preview.cameraView
        if (camera.isRecording) {
            record.setText(R.string.camera_video)
            // The label goes back first. A null file (nothing was recording) shares nothing.
            camera.stopRecording()?.let { share(it) }
        } else if (camera.startRecording(FileUtils.createVideoFile())) {
            record.setText(R.string.camera_stop)
        }
    }

    private fun share(file: File) {
        val story = CameraStoryParams(file, StoryUploadParams(), ArrayList())
        startActivityForResult(Intent(requireContext(), ShareStoryActivity::class.java).putExtra("story", story), REQUEST_SHARE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel of either request changes nothing: a cancelled pick or share leaves the camera
        // open.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_GALLERY -> SelectionContext.getResultFile(data)?.let { share(it) }
            REQUEST_SHARE -> finish()
        }
    }

    private companion object {
        /**
         * These two codes tell the results apart in onActivityResult.
         */
        const val REQUEST_GALLERY = 1
        const val REQUEST_SHARE = 2
    }
}
