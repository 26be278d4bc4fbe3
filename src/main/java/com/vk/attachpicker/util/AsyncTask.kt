/*
 * Runs doInBackground on one worker thread that every task shares, one task at a time, then posts
 * the result through a main-looper Handler.
 */
package com.vk.attachpicker.util

import android.os.Handler
import android.os.Looper
import com.dalsaza.lite.utils.L
import java.util.concurrent.Executors

/**
 * Work off the main thread: onPreExecute and onPostExecute run on the main thread, doInBackground on the picker's
 * worker; a cancelled task does not post its result. A failure is logged and gives no result.
 */
abstract class AsyncTask<P, G, R> {
    @Volatile
    private var running = false
    @Volatile
    private var cancelled = false

    @Throws(Throwable::class)
    protected abstract fun doInBackground(vararg params: P): R

    protected open fun onPreExecute() {}

    protected open fun onPostExecute(result: R) {}

    fun isRunning() = running

    fun cancel() {
        cancelled = true
    }

    fun execute(vararg params: P) {
        // onPreExecute runs right here before the work is queued, so execute belongs on the main
        // thread.
        running = true
        onPreExecute()
        worker.execute {
            try {
                val result = doInBackground(*params)
                main.post {
                    running = false
                    // running clears before onPostExecute even for a cancelled task. cancel never
                    // stops doInBackground; it only drops the result.
                    if (!cancelled) onPostExecute(result)
                }
            } catch (e: Throwable) {
                L.e(e)
                // After a failure running is cleared on the worker thread, and onPostExecute is
                // not called.
                running = false
            }
        }
    }

    private companion object {
        /**
         * Shared by all tasks, so one long task delays every task queued after it.
         */
        val worker = Executors.newSingleThreadExecutor()
        val main = Handler(Looper.getMainLooper())
    }
}
