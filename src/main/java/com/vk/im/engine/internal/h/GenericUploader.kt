/*
 * Runs one attach upload as four abstract steps in a fixed order: fetch a server, post the file,
 * prepare models, then apply the result. Each step is fed by the previous step's output, and a
 * subclass fills in each step. Progress goes through a listener field that upload fills before any
 * step runs, and onProgress forwards each report to it.
 */
package com.vk.im.engine.internal.h

import android.net.Uri
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.models.attaches.Attach
import java.util.concurrent.CompletableFuture

/**
 * The upload of one attach in the API's three steps: get an upload server ([S]), post the file to it (the
 * server's answer, [R]), make of the answer what the attach needs ([M], e.g. by a save method), and put that into
 * the attach. It hears the file's progress itself and hands it to the listener of [upload].
 */
internal abstract class GenericUploader<A : Attach, S, R, M>(protected val env: ImEnvironment, protected val attach: A) :
    AttachUploader, ProgressListener {

    /**
     * Null until upload runs, so any progress arriving earlier is dropped; a second upload call
     * replaces it.
     */
    private var listener: ProgressListener? = null

    abstract fun getFileUri(): Uri

    abstract fun fetchUploadServer(): S

    abstract fun uploadFile(uploadServer: S, file: Uri): R

    abstract fun prepareModels(models: R): M

    abstract fun applyUploadResult(models: M): Attach

    /** Runs the steps on this thread; a failure is thrown, an interrupt stops it before the next step. */
    override fun upload(attach: Attach, listener: ProgressListener): Uploader {
        // Set before the first step, so progress reported while uploadFile posts the file reaches
        // this call's listener.
        this.listener = listener
        val server = fetchUploadServer()
        // Thread.interrupted clears the interrupt flag while testing it, so once the
        // InterruptedException is thrown the thread no longer reads as interrupted.
        checkInterrupted()
        val answer = uploadFile(server, getFileUri())
        checkInterrupted()
        // prepareModels runs before applyUploadResult; the attach returned is also wrapped in an
        // already completed future, since every step has finished on this thread.
        val result = applyUploadResult(prepareModels(answer))
        return Uploader(result, CompletableFuture.completedFuture(result))
    }

    override fun onProgress(completed: Int, total: Int) {
        listener?.onProgress(completed, total)
    }

    private fun checkInterrupted() {
        if (Thread.interrupted()) throw InterruptedException()
    }
}
