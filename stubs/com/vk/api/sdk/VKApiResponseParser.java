package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

/** Stands in for the maker's API SDK (com.vk.api.sdk): turns the body of an answer into a result. */
public interface VKApiResponseParser<T> {
    T parse(String response) throws VKApiException;
}
