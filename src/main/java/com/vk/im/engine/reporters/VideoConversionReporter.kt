/*
 * Records size and timing data for each video conversion, keyed by an integer id, and reports it
 * when the conversion ends. startCall stores a RecordingCallRecord holding the target size;
 * endCall looks that record up and fills in its end-time fields. If startCall never ran for the
 * id, endCall instead builds a NewCallRecord that reports target size 0. endCall then sends one
 * event to each of two trackers and drops the record. Both entry points lock on the class object,
 * so the shared SparseArray is only touched under that one lock.
 */
package com.vk.im.engine.reporters

import android.util.SparseArray
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.analytics.formatter.EventNameFormatters
import com.vk.core.util.DeviceState
import com.vk.im.engine.ImEnvironment

object VideoConversionReporter {

    /**
     * Pending records keyed by conversion id; an entry lives from startCall until endCall removes
     * it, and a second startCall with the same id replaces the first.
     */
    private val callRecords: SparseArray<CallRecord> = SparseArray()

    private val deviceInfo: String
        get() {
            val deviceName = DeviceState.deviceName
            val osVersion = DeviceState.osVersion

            // The separator and version are added only when the version is not blank: device "A"
            // with version "11" gives "A: 11", a blank version gives just "A".
            val versionInfo = if (osVersion.isNotBlank()) ": $osVersion" else ""

            return "$deviceName$versionInfo"
        }

    @JvmStatic
    fun startCall(id: Int, callContext: CallContext, videoSize: Long, targetSize: Long, callTime: Long) {
        // Same lock as endCall, since SparseArray itself does no synchronization.
        synchronized(VideoConversionReporter::class.java) {
            val startCall = CallRecord.RecordingCallRecord(
                    callContext,
                    callTime = callTime,
                    targetVideoSize = targetSize,
                    sourceVideoSize = videoSize)
            callRecords.put(id, startCall)
        }
    }

    @JvmStatic
    fun endCall(env: ImEnvironment,
                id: Int,
                callContext: CallContext,
                callTime: Long,
                videoSize: Long,
                frame: Int,
                width: Int,
                height: Int,
                fps: Int) {
        synchronized(VideoConversionReporter::class.java) {
            // Read once so a new record and an updated recorded one get the same string.
            val deviceInfo = deviceInfo

            // With no stored record, the end data goes straight into a NewCallRecord; pixels are
            // width times height, e.g. 1280 by 720 gives 921600.
            val callRecord: CallRecord = callRecords[id] ?: CallRecord.NewCallRecord(
                    callContext,
                    deviceInfo,
                    callTime,
                    videoSize,
                    frame,
                    fps,
                    width,
                    height,
                    width * height)

            (callRecord as? CallRecord.RecordingCallRecord)?.also {
                // Only a recorded call has mutable fields: it keeps its context, source size and
                // target size from startCall. It takes the end values here: callTime is
                // overwritten with this call's time, frame is stored as duration and fps as
                // quality.
                with(it) {
                    this.callTime = callTime
                    this.deviceInfo = deviceInfo
                    this.quality = fps
                    this.width = width
                    this.height = height
                    this.pixelCount = width * height
                    this.duration = frame
                }
            }

            // Sent while still holding the lock and before removal.
            sendReports(callRecord)

            // After removal, another endCall with this id falls back to a NewCallRecord.
            callRecords.remove(id)
        }
    }

    /**
     * The same record is turned into two events that differ only in name formatter and service
     * param, each sent through VkTracker.
     */
    private fun sendReports(callRecord: CallRecord) {
        val fabricEvent = callRecord.buildEvent(EventNameFormatters.fabricFormatter, "FabricTracker")
        VkTracker.track(fabricEvent)

        val statlogEvent = callRecord.buildEvent(EventNameFormatters.statlogFormatter, "StatlogTracker")
        VkTracker.track(statlogEvent)
    }

    /**
     * Shared event data for both record kinds; the private constructor leaves the two nested
     * classes as the only subclasses.
     */
    private abstract class CallRecord private constructor(
            internal open val callContext: CallContext,
            internal open var deviceInfo: String,
            internal open val callTime: Long,
            internal open val sourceVideoSize: Long,
            internal open val duration: Int,
            internal open val quality: Int,
            internal open val width: Int,
            internal open val height: Int,
            internal open val pixelCount: Int) {

        internal abstract fun buildEvent(nameFormatter: (String) -> String, serviceName: String): Event

        /**
         * The name comes from passing IM.VIDEO_CONVERSION through the formatter; every record
         * field becomes a param, the context via toString, plus the given service name and target
         * size.
         */
        protected fun event(nameFormatter: (String) -> String, serviceName: String, targetVideoSize: Long): Event =
                Event.builder().name(nameFormatter("IM.VIDEO_CONVERSION"))
                        .param("service", serviceName).param("context", callContext.toString()).param("device", deviceInfo)
                        .param("time", callTime).param("source_size", sourceVideoSize).param("target_size", targetVideoSize)
                        .param("duration", duration).param("quality", quality).param("width", width).param("height", height)
                        .param("pixels", pixelCount).build()

        /** Started by startCall; endCall fills in the rest. */
        class RecordingCallRecord(callContext: CallContext, override var callTime: Long, val targetVideoSize: Long, sourceVideoSize: Long) :
                CallRecord(callContext, "", callTime, sourceVideoSize, 0, 0, 0, 0, 0) {
            // These vars override the base vals so endCall can set them; event reads them through
            // the overriding getters, so they stay 0 until endCall runs.
            override var quality = 0
            override var width = 0
            override var height = 0
            override var pixelCount = 0
            override var duration = 0

            override fun buildEvent(nameFormatter: (String) -> String, serviceName: String) = event(nameFormatter, serviceName, targetVideoSize)
        }

        /** Made by endCall when no startCall came before: the target size is not known. */
        class NewCallRecord(callContext: CallContext, deviceInfo: String, callTime: Long, sourceVideoSize: Long, duration: Int, quality: Int, width: Int, height: Int, pixelCount: Int) :
                CallRecord(callContext, deviceInfo, callTime, sourceVideoSize, duration, quality, width, height, pixelCount) {
            override fun buildEvent(nameFormatter: (String) -> String, serviceName: String) = event(nameFormatter, serviceName, 0)
        }
    }

}
