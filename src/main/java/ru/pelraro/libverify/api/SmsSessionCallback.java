/*
 * Gives the SMS monitor session data from VerificationApiImpl: the start timestamp from its
 * session info, and a per-address checkSender pass over senders.
 */
package ru.pelraro.libverify.api;

import java.util.List;

import ru.pelraro.libverify.sms.SmsMonitor;

final class SmsSessionCallback implements SmsMonitor.SessionCallback {
    final /* synthetic */ VerificationApiImpl api;

    SmsSessionCallback(VerificationApiImpl this$0) {
        this.api = this$0;
    }

    public final long getStartTimeStamp() {
        return VerificationApiImpl.getSessionInfo(this.api).startTimeStamp;
    }

    public final void clearSenders(List<String> senders) {
        // Each address is checked with the flag false, and the result is discarded; an empty list
        // does nothing.
        if (!senders.isEmpty()) {
            for (String address : senders) {
                VerificationApiImpl.checkSender(this.api, address, false);
            }
        }
    }
}
