package com.vk.api.sdk.exceptions;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk.exceptions): the API answered a method with an error
 * (its code and message). {@code o()} gives the code.
 */
public class VKApiExecutionException extends VKApiException {
    private final int code;
    private final String apiMethod;
    private final boolean hasLocalizedMessage;

    public VKApiExecutionException(int code, String apiMethod, boolean hasLocalizedMessage, String detailMessage) {
        super(detailMessage);
        this.code = code;
        this.apiMethod = apiMethod;
        this.hasLocalizedMessage = hasLocalizedMessage;
    }

    public int o() {
        return code;
    }

    @Override
    public String toString() {
        return "VKApiExecutionException{code=" + code + ", method=" + apiMethod + ", message=" + getMessage() + "}";
    }
}
