/*
 * Receives verification events: completion with three strings, failures and IVR call failures
 * carrying a FailReason, IVR completion and timeout updates, phone number search results, a
 * progress flag, received SMS codes, and controller state changes.
 */
package ru.pelraro.libverify.controls;

import ru.pelraro.libverify.api.VerificationApi;

public interface VerificationListener {
    void onCompleted(String str, String str2, String str3);

    void onError(VerificationApi.FailReason failReason);

    void onIvrCallCompleted();

    void onIvrCallError(VerificationApi.FailReason failReason);

    void onIvrTimeoutUpdated();

    void onPhoneNumberSearchResult(String str);

    void onProgress(boolean z);

    void onSmsCodeReceived(String str);

    void onStateChanged(VerificationController.State state);
}
