package ru.pelraro.libverify.requests.response;

/**
 * A verification server answer, as request callbacks receive it.
 */
public abstract class ClientApiResponseBase {
}
