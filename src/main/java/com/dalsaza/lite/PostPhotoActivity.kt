/*
 * Starts the system content picker for an image and returns its answer to this activity's own
 * caller, adding the option extra it was started with.
 */
package com.dalsaza.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Picks a photo to post (its "option" tells where: 0 a wall, 1 a profile photo) and hands it back. */
class PostPhotoActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start, so a recreated activity waits for the pending result instead of
        // opening a second picker.
        if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the picker returns no data there is no intent to carry the option back; a missing
        // option is sent as 0.
        setResult(resultCode, data?.putExtra("option", intent.getIntExtra("option", 0)))
        finish()
    }

    private companion object {
        const val PICK = 1
    }
}
