package com.vk.api.sdk.exceptions;

/** Stands in for the maker's API SDK (com.vk.api.sdk.exceptions): a call to the API failed. */
public class VKApiException extends Exception {
    public VKApiException(String message) {
        super(message);
    }

    public VKApiException(Throwable cause) {
        super(cause);
    }
}
