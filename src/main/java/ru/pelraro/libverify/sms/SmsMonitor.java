/*
 * Declares the two callbacks an SMS watcher takes: a filter on sender addresses, and its session's
 * start time and sender clearing.
 */
package ru.pelraro.libverify.sms;

import java.util.List;

/**
 * Watches incoming SMS for a verification session; the API gives it a sender filter and the
 * session it serves.
 */
public class SmsMonitor {
    public interface SenderFilter {
        boolean accept(String address);
    }

    public interface SessionCallback {
        long getStartTimeStamp();

        void clearSenders(List<String> senders);
    }
}
