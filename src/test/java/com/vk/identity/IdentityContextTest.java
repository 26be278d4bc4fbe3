/*
 * Checks what an IdentityContext hands to an app: a JSON object with the selected entry of each
 * requested type. It also checks that the context gives the same answer after a Serializer round
 * trip, and that it yields null when a requested type has no entry. The test adds a phone and an
 * email, marks each as selected, and only then fetches the card, so the card already holds both
 * selections when the contexts are built from it.
 */
package com.vk.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalsaza.lite.data.ApiApplication;
import com.vk.api.base.ApiConfig;
import com.vk.api.internal.ApiManager;
import com.vk.api.sdk.VKApiConfig;
import com.vk.api.identity.IdentityAddEmail;
import com.vk.api.identity.IdentityAddPhone;
import com.vk.api.identity.IdentityGetCard;
import com.vk.api.server.ApiServer;
import com.vk.core.serialize.Serializer;
import com.vk.dto.identity.IdentityCardData;
import com.vk.dto.identity.IdentityEmail;
import com.vk.dto.identity.IdentityLabel;
import com.vk.dto.identity.IdentityPhone;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a mini app gets of the user's identity card: the selected card of each type it asks for. */
@RunWith(RobolectricTestRunner.class)
public class IdentityContextTest {

    @BeforeClass
    public static void startApiServer() {
        // Runs once before any test in the class, so the host is set before the test builds its
        // ApiManager from ApiConfig.host().
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void selectedCardsOfTheRequestedTypesGoToTheApp() throws Exception {
        // A user of its own (id 2), so the cards added here stay out of the test user's menu that other tests read.
        ApiConfig.setApiManager(new ApiManager(new VKApiConfig(ApiConfig.host(), "2", ApiConfig.VERSION)));
        // blockingFirst waits for the first emitted item, so the phone already has its server id
        // when it is marked as selected below.
        IdentityPhone phone = new IdentityAddPhone(new IdentityLabel(1, "Mobile"), "+7 900 555-01-02").toObservable().blockingFirst();
        IdentityEmail email = new IdentityAddEmail(new IdentityLabel(0, "Home"), "me@example.org").toObservable().blockingFirst();
        // The selections are saved before IdentityGetCard runs, and the context later reads them
        // from the card fetched next.
        IdentityCardData.Companion.saveSelectedId("phone", phone.getId());
        IdentityCardData.Companion.saveSelectedId("email", email.getId());
        IdentityCardData card = new IdentityGetCard().toObservable().blockingFirst();

        // The list gives the requested types in order; 7 is the app id that getAppId must return
        // after the restore below.
        IdentityContext asked = new IdentityContext(Arrays.asList("phone", "email"), card, new ApiApplication(7), 0);
        JSONObject json = asked.toJson();
        // The phone is expected with its spaces and dashes removed and its leading plus kept.
        assertEquals("+79005550102", json.getString("phone"));
        assertEquals("me@example.org", json.getString("email"));
        // Exactly one key per requested type, so nothing else on the card reaches the app.
        assertEquals(2, json.length());

        // Kept across a restore (the screen's state), then asked again.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The write and the read must go over the same bytes; the class loader lets the reader
        // build an IdentityContext again.
        Serializer.of(new DataOutputStream(bytes)).writeStreamParcelable(asked);
        IdentityContext restored = Serializer.of(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))
                .readStreamParcelable(IdentityContext.class.getClassLoader());
        assertEquals(7, restored.getAppId());
        // Comparing the JSON strings checks that the restored context answers exactly as the first
        // one did, key order included.
        assertEquals(json.toString(), restored.toJson().toString());

        // An app that asks for an address the user has none of gets nothing.
        assertNull(new IdentityContext(Arrays.asList("phone", "address"), card, new ApiApplication(7), 0).toJson());
    }
}
