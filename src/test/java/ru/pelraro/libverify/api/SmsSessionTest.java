/*
 * Checks that an SmsSenderFilter and an SmsSessionCallback built on one VerificationApiImpl read
 * the same session: the callback reports the start time given to the API, and the filter accepts a
 * listed sender in any letter case until clearSenders removes it.
 */
package ru.pelraro.libverify.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SMS monitor's sender filter and session callback answer from the verification session. */
@RunWith(RobolectricTestRunner.class)
public class SmsSessionTest {

    @Test
    public void senderFilterAndSessionFollowTheSession() {
        VerificationApiImpl api = new VerificationApiImpl(1700000000000L, Arrays.asList("VERIFY", "MailRu"));
        SmsSenderFilter filter = new SmsSenderFilter(api);
        SmsSessionCallback session = new SmsSessionCallback(api);
        assertEquals(1700000000000L, session.getStartTimeStamp());
        assertTrue(filter.accept("verify"));
        assertFalse(filter.accept("+79990001122"));

        // Clearing "Verify" removes the listed "VERIFY" in spite of the case difference, and
        // leaves "MailRu" accepted.
        session.clearSenders(Collections.singletonList("Verify"));
        assertFalse(filter.accept("VERIFY"));
        assertTrue(filter.accept("mailru"));
        // An empty list removes nothing.
        session.clearSenders(Collections.emptyList());
        assertTrue(filter.accept("mailru"));
    }
}
