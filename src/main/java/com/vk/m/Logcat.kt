/*
 * Copies logcat output into separate main and system files on one background thread. start creates
 * both files, then on the executor writes LogWriter's buffer into the main file. Once both files
 * exist, it marks the writer started and queues the rotation task. That task waits up to four
 * seconds under Lock and appends recent logcat lines to each file still under 2 MB. If a file was
 * written and running is true, it clears logcat and requeues itself.
 */
package com.vk.m

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Logcat(logPath: String) {
    private val Lock = java.lang.Object()
    private val mainBuffer = StringBuilder(1024 * 128)
    private val systemBuffer = StringBuilder(1024 * 128)
    private val logUtils = LogUtils.LogFileWriter(logPath)

    private var mainFile: File? = null
    private var systemFile: File? = null

    private val rotationTask = Runnable { waitAndRotate() }

    private var executor: ExecutorService? = null
    private var running: Boolean = false

    fun start() {
        // A writer already marked started makes start return without creating files or an
        // executor.
        if (logUtils.isStarted()) {
            return
        } else {
            initFiles()
            running = true
            executor = Executors.newSingleThreadExecutor()
            executor?.execute {
                writeBufferToFile()
                if (LogUtils.exists(mainFile) && LogUtils.exists(systemFile)) {
                    logUtils.markStarted()
                    executor?.execute(rotationTask)
                }
            }
        }
    }

    private fun readLogcatInto(builder: StringBuilder?, type: String) {
        val b = builder ?: StringBuilder()
        b.append("\n")
        // Reads at most the most recent 5000 lines of the named buffer, with timestamps.
        runCommand(b, arrayOf("logcat", "-t", 5000.toString(), "-b", type, "-v", "time", "brief"))
    }

    private fun initFiles(): ArrayList<File> {
        val files = createLogFiles(logUtils.logDirectory)
        mainFile = files[0]
        systemFile = files[1]
        return files
    }

    private fun writeBufferToFile() {
        LogUtils.writeToFile(LogWriter.buffer, mainFile)
        mainBuffer.setLength(0)
    }

    private fun clearLogcat() {
        runCommand(null, arrayOf("logcat", "-c"))
        mainBuffer.setLength(0)
        systemBuffer.setLength(0)
    }

    private fun exportSmallLogs(): Boolean {
        // A file qualifies only while under 2,097,152 bytes; once both files reach that size, the
        // rotation loop stops.
        val oldMain = mainFile!!.length() < 1024 * 1024 * 2 //2mb
        val oldSystem = systemFile!!.length() < 1024 * 1024 * 2 //2mb
        if (oldMain) {
            readLogcatInto(mainBuffer, "main")
            LogUtils.writeToFile(mainBuffer, mainFile)
        }
        if (oldSystem) {
            readLogcatInto(systemBuffer, "system")
            LogUtils.writeToFile(systemBuffer, systemFile)
        }
        return oldMain || oldSystem
    }

    private fun waitAndRotate() {
        try {
            synchronized(Lock) {
                // The wait releases Lock for up to 4000 ms before the next export.
                Lock.wait(1000 * 4)
                if (exportSmallLogs() && running) {
                    clearLogcat()
                    executor!!.execute(rotationTask)
                }
            }
        } catch (ignore: Exception) {
        }
    }
}
