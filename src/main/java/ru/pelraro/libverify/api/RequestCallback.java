/*
 * Package-private callback for requests, with one method for a parsed response, one for an error
 * carrying the failing request, and a separate finish notification.
 */
package ru.pelraro.libverify.api;

import ru.pelraro.libverify.requests.RequestBase;
import ru.pelraro.libverify.requests.response.ClientApiResponseBase;

interface RequestCallback {
    void onError(RequestBase request, Throwable th);

    void onFinish();

    void onResponse(ClientApiResponseBase clientApiResponseBase);
}
