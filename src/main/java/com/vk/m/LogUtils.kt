/*
 * Supports a log capture: a folder and a started flag for each capture, new timestamped files for
 * it, text appended to files, and command output gathered into a StringBuilder. writeToFile
 * reports failure as false instead of throwing.
 */
package com.vk.m

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Files and commands behind Logcat. */
object LogUtils {

    /** The log folder of one capture, and whether the capture has started. */
    class LogFileWriter(logPath: String) {
        val logDirectory = File(logPath)

        /**
         * Volatile, so a start marked on one thread is seen by the others.
         */
        @Volatile
        private var started = false

        fun isStarted() = started

        fun markStarted() {
            started = true
        }
    }

    @JvmStatic
    fun exists(file: File?) = file != null && file.exists()

    /** Appends the text to the file; false when there is no file or it cannot be written. */
    @JvmStatic
    fun writeToFile(text: CharSequence, file: File?): Boolean {
        if (file == null) return false
        return try {
            // The copy is taken under a lock on the text itself. LogWriter appends to its buffer
            // under that same lock, so a dump of that buffer is never half-written.
            val copy = synchronized(text) { text.toString() }
            FileWriter(file, true).use { it.write(copy) }
            true
        } catch (e: Exception) {
            false
        }
    }
}

/** Creates (empty) the main and the system log file of a capture in [dir], named by the start time. */
fun createLogFiles(dir: File): ArrayList<File> {
    dir.mkdirs()
    val stamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
    val files = arrayListOf(File(dir, "log_main_$stamp.txt"), File(dir, "log_system_$stamp.txt"))
    for (f in files) {
        // Deleting first makes each file start empty even when a file of that name exists; two
        // captures started in the same second share names.
        f.delete()
        f.createNewFile()
    }
    return files
}

/** Runs the command and appends its standard output to [out], when given. */
fun runCommand(out: StringBuilder?, command: Array<String>) {
    try {
        val process = Runtime.getRuntime().exec(command)
        process.inputStream.bufferedReader().use { reader ->
            reader.forEachLine { line -> out?.append(line)?.append('\n') }
        }
        // The output is read to the end before waiting, so a full output pipe cannot stall the
        // process.
        process.waitFor()
    } catch (e: Exception) {
        out?.append(e.toString())?.append('\n')
    }
}
