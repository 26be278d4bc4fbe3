/*
 * Runs InstantJobManager with NoteJob, a job that logs its execution or cancellation into the
 * shared ran list. NoteJob's serializer stores each job under the type "note" with its text, so
 * jobs submitted to one manager can be read back by a second manager that opens the same database
 * after the first has released it. A second test writes through L and polls for the file that
 * Logcat dumps into the cache directory.
 */
package com.vk.core

import android.app.Activity
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.utils.L
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobLogLevel
import com.vk.instantjobs.InstantJobManager
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import com.vk.m.Logcat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Collections

/** Background jobs run and kept by InstantJobManager, and the log with its files. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    class NoteJob(val text: String) : InstantJob() {
        override fun onExecute(env: Any?) {
            // An execution with the env "env" logs a string such as "saved@env".
            ran += "$text@$env"
        }

        override fun onCancel(env: Any?, reason: String) {
            ran += "cancelled $text: $reason"
        }

        class Serializer : InstantJobSerializer<NoteJob> {
            override fun getType() = "note"
            /**
             * Only the text is persisted, and deserialize rebuilds the job from that text alone.
             */
            override fun serialize(job: NoteJob, args: PersistedArgs) = args.putString("text", job.text)
            override fun deserialize(args: PersistedArgs) = NoteJob(args.getString("text"))
        }
    }

    companion object {
        /**
         * The list sits in the companion, so it outlives each test and is cleared before use. It
         * is synchronized because the job callbacks write to it while the test reads it.
         */
        val ran: MutableList<String> = Collections.synchronizedList(ArrayList())
    }

    /**
     * Both managers use the same database name and the same table name, and the serializer is
     * registered on each one; without it, the second manager could not rebuild the saved job.
     */
    private fun manager(activity: Activity) = InstantJobManager.createInstance(activity, "notes.sqlite", "notes",
            InstantJobManager.getLogger(), InstantJobLogLevel.ERROR).also {
        it.registerSerializer(NoteJob::class.java, NoteJob.Serializer())
    }

    @Test
    fun jobKeptUntilStartRunsAfterRestartAndCancelStopsOne() {
        val activity = AppStartTest.launch()
        InstantJobManager.getDefaultInstance()
        ran.clear()
        val first = manager(activity)
        first.submit(NoteJob("saved"))
        first.submit(NoteJob("dropped"))
        // The predicate matches only the job whose text is "dropped", and its onCancel logs
        // "cancelled dropped: user".
        first.cancel("user") { (it as NoteJob).text == "dropped" }
        first.release()
        // Nothing has run yet, because the first manager was never started.
        assertEquals(listOf("cancelled dropped: user"), ran)

        val second = manager(activity)
        second.start("env")
        // awaitAll lets the saved job finish before ran is read.
        second.awaitAll()
        second.release()
        // The cancelled job is not brought back, so only "saved" runs, with "env" as its env.
        assertEquals(listOf("cancelled dropped: user", "saved@env"), ran)
    }

    @Test
    fun logcatDumpsTheLogToFile() {
        val activity = AppStartTest.launch()
        L.d("opened", 3)
        L.error(IllegalStateException("boom"))

        val dir = File(activity.cacheDir, "logs")
        // Logcat writes its file on its own schedule, so the loop polls up to 50 times at 50 ms
        // intervals and stops once the error line is in the file.
        Logcat(dir.path).start()
        var text = ""
        for (i in 0 until 50) {
            // The text is empty while no file whose name starts with "log_main" exists yet.
            text = dir.listFiles()?.firstOrNull { it.name.startsWith("log_main") }?.readText() ?: ""
            if (text.contains("boom")) break
            Thread.sleep(50)
        }
        // The file's content is the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(text, text.contains("D/vk: opened 3"))
        assertTrue(text, text.contains("E/vk: \njava.lang.IllegalStateException: boom"))
    }
}
