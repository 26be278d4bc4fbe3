/*
 * Checks for a speech-recognition activity, builds a free-form recognition intent, and reads the
 * first transcript back from its result.
 */
package com.vk.core.utils

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import com.vk.core.util.AppContextHolder

/** Voice input through the system's speech recogniser, when the device has one. */
object VoiceUtils {
    /**
     * The request code that parseVoiceResult checks, so the intent must be started with it.
     */
    const val REQUEST_CODE = 9731

    /**
     * Flags 0: any activity that answers the intent counts, and an empty list means there is no
     * recogniser.
     */
    @JvmStatic
    fun isAvailable(): Boolean =
            AppContextHolder.context.packageManager.queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isNotEmpty()

    @JvmStatic
    fun createIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    /** The first thing heard, for the recogniser's result; null for any other result or none. */
    @JvmStatic
    fun parseVoiceResult(requestCode: Int, resultCode: Int, intent: Intent?): String? {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) return null
        // A missing or empty result list also gives null.
        return intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
    }
}
