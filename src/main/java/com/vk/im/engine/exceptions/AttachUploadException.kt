package com.vk.im.engine.exceptions

/** An attach could not be uploaded; the message that carries it is not sent. */
class AttachUploadException(message: String, cause: Throwable?) : Exception(message, cause)
