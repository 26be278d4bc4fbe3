/*
 * Keeps the senders lower-cased in the US locale and lower-cases each address the same way, so
 * matching ignores case. The static helpers give the other side access to the private state.
 */
package ru.pelraro.libverify.api;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One verification session: when it started and the SMS senders it waits for a code from. The SMS
 * monitor asks it through SmsSenderFilter and SmsSessionCallback.
 */
final class VerificationApiImpl implements VerificationApi {

    static final class SessionInfo {
        /**
         * Kept as the caller gave it; the unit is not fixed here.
         */
        final long startTimeStamp;

        SessionInfo(long startTimeStamp) {
            this.startTimeStamp = startTimeStamp;
        }
    }

    private final SessionInfo sessionInfo;
    /**
     * Senders that differ only in case collapse into one entry.
     */
    private final Set<String> senders = new HashSet<>();

    VerificationApiImpl(long startTimeStamp, Collection<String> senders) {
        this.sessionInfo = new SessionInfo(startTimeStamp);
        for (String sender : senders) {
            this.senders.add(sender.toLowerCase(Locale.US));
        }
    }

    static SessionInfo getSessionInfo(VerificationApiImpl api) {
        return api.sessionInfo;
    }

    /**
     * With accept, tells whether the session waits for SMS from this address; without, the session
     * stops waiting for it. Either way returns whether it was waited for.
     */
    static boolean checkSender(VerificationApiImpl api, String address, boolean accept) {
        if (address == null) {
            // A null address is never waited for and removes nothing.
            return false;
        }
        String key = address.toLowerCase(Locale.US);
        // With senders {"bank"}, "BANK" with accept gives true and keeps it; without accept it
        // gives true and removes it, so a second call gives false.
        return accept ? api.senders.contains(key) : api.senders.remove(key);
    }
}
