/*
 * Runs submitted jobs on one single-thread executor per queue name and keeps jobs whose class has
 * a serializer as SQLite rows until they end. It asks for the background service while jobs remain
 * and no activity is started. lock guards all shared state (entries, executors, serializers and
 * the flags) and is also the monitor that cancelAndAwait and awaitAll wait on. Jobs may be
 * submitted before start, but nothing runs until start, and after release both submit and start
 * throw.
 */
package com.vk.instantjobs.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobLogLevel
import com.vk.instantjobs.InstantJobLogger
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import com.vk.instantjobs.components.appstate.DefaultAppStateDetector
import com.vk.instantjobs.services.JobsBackgroundServiceController
import com.vk.instantjobs.utils.BgServiceDetector
import com.vk.instantjobs.utils.LoggerController
import com.vk.instantjobs.utils.attachCause
import com.vk.instantjobs.utils.extractMatching
import com.vk.instantjobs.utils.getLongColumn
import com.vk.instantjobs.utils.getStringColumn
import com.vk.instantjobs.utils.rawQuery
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The engine behind [com.vk.instantjobs.InstantJobManager]: one worker thread a queue, jobs with a
 * registered serializer stored in SQLite until they end, and a foreground service while jobs run
 * with the app in the background.
 */
class InstantJobManagerImpl(
        context: Context,
        private val appStateDetector: DefaultAppStateDetector,
        dbFileName: String,
        private val threadNamePrefix: String,
        logger: InstantJobLogger,
        logLevel: InstantJobLogLevel
) {

    val id: String = dbFileName

    private val context = context.applicationContext
    private val log = LoggerController(logger, logLevel)
    private val db = Storage(this.context, dbFileName)
    private val lock = Object()
    /**
     * The class map is used when persisting and the type map when restoring; registering the same
     * class or type twice keeps the last serializer.
     */
    private val serializers = HashMap<Class<*>, InstantJobSerializer<InstantJob>>()
    private val serializersByType = HashMap<String, InstantJobSerializer<InstantJob>>()
    private val executors = HashMap<String, ExecutorService>()
    /** Jobs submitted and not yet ended, in submit order. */
    private val entries = ArrayList<Entry>()
    private var started = false
    private var released = false
    private var env: Any? = null

    private val bgServiceDetector = BgServiceDetector { log.logDebug("background service running: $it") }

    init {
        appStateDetector.addListener { updateBgService() }
    }

    /**
     * rowId is -1 for a job whose class has no serializer; trace is attached to the error logged
     * when this job fails.
     */
    private class Entry(val job: InstantJob, val trace: Throwable, var rowId: Long) {
        var running = false
    }

    fun <T : InstantJob> registerSerializer(clazz: Class<T>, serializer: InstantJobSerializer<T>) {
        @Suppress("UNCHECKED_CAST")
        val s = serializer as InstantJobSerializer<InstantJob>
        synchronized(lock) {
            serializers[clazz] = s
            serializersByType[s.getType()] = s
        }
    }

    fun submit(job: InstantJob, trace: Throwable) {
        synchronized(lock) {
            checkReleased()
            // The row is written before the job is queued, so a job whose insert succeeded
            // survives a process death. If persisting throws, the job is neither added nor run.
            val entry = Entry(job, trace, persist(job))
            entries += entry
            log.logVerbose("submit ${describe(job)}")
            if (started) dispatch(entry)
        }
        updateBgService()
    }

    /** Restores the stored jobs, then runs them and the ones submitted so far; [obj] is handed to every job. */
    fun start(obj: Any?, trace: Throwable) {
        synchronized(lock) {
            checkReleased()
            if (started) return
            started = true
            env = obj
            // Jobs submitted before start already have rows, so their ids are skipped below to
            // avoid adding them twice. The -1 of unstored jobs matches no row, because
            // AUTOINCREMENT ids start at 1.
            val known = entries.map { it.rowId }.toSet()
            val restored = ArrayList<Entry>()
            db.readableDatabase.rawQuery("SELECT * FROM jobs ORDER BY id").use { c ->
                while (c.moveToNext()) {
                    val rowId = c.getLongColumn("id")
                    if (rowId in known) continue
                    val type = c.getStringColumn("type")
                    val serializer = serializersByType[type]
                    // A row whose type has no registered serializer, or whose args fail to
                    // restore, is deleted and dropped, not retried.
                    if (serializer == null) {
                        log.logErrorMessage("no serializer for stored job of type $type")
                        db.delete(rowId)
                        continue
                    }
                    try {
                        restored += Entry(serializer.deserialize(PersistedArgs.fromJson(c.getStringColumn("args"))), trace, rowId)
                    } catch (e: Exception) {
                        log.logError("cannot restore job of type $type", e)
                        db.delete(rowId)
                    }
                }
            }
            // Restored rows go first, in id order, ahead of jobs submitted before start. Example:
            // rows 4 and 7 left by an earlier process, plus job X submitted now, give the order 4,
            // 7, X within a shared queue.
            entries.addAll(0, restored)
            log.logDebug("start: ${entries.size} jobs, ${restored.size} restored")
            entries.forEach { dispatch(it) }
        }
        updateBgService()
    }

    fun cancel(reason: String, trace: Throwable, condition: (InstantJob) -> Boolean) {
        // Every matching entry is flagged. Only the waiting ones, picked by extractMatching, lose
        // their rows here; a running job keeps its row until run finishes.
        val cancelled = synchronized(lock) {
            entries.filter { condition(it.job) }.onEach { it.job.isCancelled = true }.also { list ->
                val waiting = entries.extractMatching { it in list && !it.running }
                waiting.forEach { db.delete(it.rowId) }
                lock.notifyAll()
            }
        }
        // onCancel runs outside the lock, on the caller's thread, for running and waiting jobs
        // alike. A throw from it is logged with the cancel's trace and does not stop the others.
        for (e in cancelled) {
            log.logDebug("cancel ${describe(e.job)}: $reason")
            try {
                e.job.onCancel(env, reason)
            } catch (t: Throwable) {
                log.logError("onCancel failed", t attachCause trace)
            }
        }
        updateBgService()
    }

    fun cancelAndAwait(reason: String, trace: Throwable, condition: (InstantJob) -> Boolean) {
        cancel(reason, trace, condition)
        synchronized(lock) {
            // Waits until no entry matches, so every matching running job must first return from
            // onExecute. A job that calls this with a condition matching itself would never see
            // its own entry removed.
            while (entries.any { condition(it.job) }) lock.wait()
        }
    }

    fun awaitAll() {
        synchronized(lock) {
            // Returns at once before start or after release; otherwise it waits until every entry
            // has ended.
            while (entries.isNotEmpty() && started && !released) lock.wait()
        }
    }

    fun release() {
        synchronized(lock) {
            released = true
            executors.values.forEach { it.shutdownNow() }
            executors.clear()
            // Clearing entries makes any still-queued run return without starting its job. Rows
            // are not deleted on release, so a later manager on the same file restores them at
            // start.
            entries.clear()
            lock.notifyAll()
        }
        db.close()
        JobsBackgroundServiceController.stopService(context)
    }

    private fun dispatch(entry: Entry) {
        val queue = entry.job.getQueueName()
        // Each queue name gets one executor, created on first use. Example: prefix "app" and queue
        // "Upload" give the thread name "app-instantjobs-Upload".
        val executor = executors.getOrPut(queue) {
            Executors.newSingleThreadExecutor { r -> Thread(r, "$threadNamePrefix-instantjobs-$queue") }
        }
        executor.execute { run(entry) }
    }

    private fun run(entry: Entry) {
        synchronized(lock) {
            // A job cancelled while waiting, or a run still queued at release, ends here without
            // the job being called.
            if (released || entry !in entries) return
            entry.running = true
        }
        val job = entry.job
        log.logVerbose("run ${describe(job)}")
        try {
            job.onExecute(env)
            log.logVerbose("done ${describe(job)}")
        } catch (e: Throwable) {
            // shutdownNow from release interrupted the job, so no failure is logged or reported.
            if (e is InterruptedException && released) return
            log.logError("job ${describe(job)} failed", e attachCause entry.trace)
            // A failed job is not retried; it still falls through to removal and row deletion
            // below.
            try {
                job.onFailed(env, e)
            } catch (t: Throwable) {
                log.logException(t)
            }
        }
        synchronized(lock) {
            entries.remove(entry)
            if (!released) db.delete(entry.rowId)
            lock.notifyAll()
        }
        updateBgService()
    }

    /** Stores the job when its class has a serializer; returns its row id, or -1. */
    private fun persist(job: InstantJob): Long {
        // The lookup is by exact class, so a subclass of a registered class gets no serializer and
        // is kept in memory only.
        val serializer = serializers[job.javaClass] ?: return -1
        val args = PersistedArgs()
        serializer.serialize(job, args)
        return db.insert(serializer.getType(), args.toJsonString())
    }

    private fun updateBgService() {
        // The service is wanted only while the manager is started and not released, jobs remain,
        // and no activity is started. Example: if jobs remain when the last activity stops, it
        // starts; once an activity returns or the jobs end, it stops.
        val needed = synchronized(lock) { !released && started && entries.isNotEmpty() } && !appStateDetector.isInForeground
        if (needed && !bgServiceDetector.getServiceRunning()) {
            JobsBackgroundServiceController.startService(context)
        } else if (!needed && bgServiceDetector.getServiceRunning()) {
            JobsBackgroundServiceController.stopService(context)
        }
    }

    private fun checkReleased() {
        if (released) throw IllegalStateException("InstantJobManager '$id' is released")
    }

    private fun describe(job: InstantJob) = "${job.javaClass.simpleName}@${job.getQueueName()}"

    private class Storage(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE jobs (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, args TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        fun insert(type: String, args: String): Long {
            val values = ContentValues()
            values.put("type", type)
            values.put("args", args)
            return writableDatabase.insertOrThrow("jobs", null, values)
        }

        fun delete(rowId: Long) {
            // Negative ids, the -1 of unstored jobs, are skipped.
            if (rowId >= 0) writableDatabase.delete("jobs", "id = ?", arrayOf(rowId.toString()))
        }
    }
}
