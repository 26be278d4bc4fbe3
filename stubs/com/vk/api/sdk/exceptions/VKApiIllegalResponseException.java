package com.vk.api.sdk.exceptions;

/** Stands in for the maker's API SDK (com.vk.api.sdk.exceptions): an answer that could not be read. */
public class VKApiIllegalResponseException extends VKApiException {
    public VKApiIllegalResponseException(Throwable cause) {
        super(cause);
    }
}
