/*
 * Adapts VerificationApiImpl to the SMS monitor's sender filter by handing each sender address to
 * VerificationApiImpl.checkSender.
 */
package ru.pelraro.libverify.api;

import ru.pelraro.libverify.sms.SmsMonitor;

final class SmsSenderFilter implements SmsMonitor.SenderFilter {
    final /* synthetic */ VerificationApiImpl api;

    SmsSenderFilter(VerificationApiImpl this$0) {
        this.api = this$0;
    }

    /**
     * Passes true as the flag; SmsSessionCallback.clearSenders calls the same helper with false.
     */
    public final boolean accept(String address) {
        return VerificationApiImpl.checkSender(this.api, address, true);
    }
}
