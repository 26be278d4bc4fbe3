package ru.pelraro.libverify.requests;

/**
 * A request to the verification server, as request callbacks are told of it.
 */
public abstract class RequestBase {
}
