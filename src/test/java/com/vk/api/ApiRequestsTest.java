/*
 * Exercises the app's API request classes end to end against a local HTTP API server, whose host
 * is set once per class as the ApiConfig.HOST_SETTING system property. Each test builds a request,
 * then either blocks on the first item of its Observable or calls execute(), and checks the parsed
 * value. Several tests chain calls so that a later request sees what an earlier one left on the
 * server, such as a tag created before gateways are read or a file uploaded before docs.get. API
 * errors reached through toObservable() come wrapped in a RuntimeException whose cause is
 * VKApiExecutionException, while execute() and the manager throw VKApiExecutionException directly.
 */
package com.vk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalsaza.lite.api.Document;
import com.dalsaza.lite.data.ApiApplication;
import com.vk.api.base.ApiConfig;
import com.vk.api.fave.FaveAddVideo;
import com.vk.api.fave.FaveEditTag;
import com.vk.api.e.DocsGetRequest;
import com.vk.api.fave.FaveNewRemoveLink;
import com.vk.api.fave.FaveSetPageTags;
import com.vk.api.fave.FaveTrackPageInteraction;
import com.vk.api.i.GroupsAllowMessages;
import com.vk.api.identity.IdentityAddEmail;
import com.vk.api.identity.IdentityAddPhone;
import com.vk.api.identity.IdentityEditEmail;
import com.vk.api.identity.IdentityGetCard;
import com.vk.api.internal.MethodCall;
import com.vk.api.m.AccountGetMenu;
import com.vk.api.m.AppsGetFromMenu;
import com.vk.api.o.CloseSituationalSuggestRequest;
import com.vk.api.o.GetGateways;
import com.vk.api.o.PostPreviewWithInfoRequest;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.server.ApiServer;
import com.vk.core.common.VkPaginationList;
import com.vk.dto.identity.IdentityCardData;
import com.vk.dto.identity.IdentityEmail;
import com.vk.dto.identity.IdentityLabel;
import com.vk.dto.identity.IdentityPhone;
import com.vk.dto.menu.MenuInfo;
import com.vk.dto.menu.MenuResponse;
import com.vk.dto.newsfeed.PostPreviewWithInfo;
import com.vk.fave.entities.FaveTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each API request sends its method and parameters, through the API manager that the Application sets up, to the
 * running stand-in, and parses the answer; errors of the API come back as VKApiExecutionException.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * Runs once before the first test, so every request in the class already has the host property
     * to go by.
     */
    @BeforeClass
    public static void startApiServer() {
        // A system property lives for the whole JVM, so the host also stays set for test classes
        // that run later.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void faveRequestsChangeTheFavesAndTheMenu() {
        assertTrue(new FaveAddVideo(7, 5, "").toObservable().blockingFirst());
        // Adding the video marks the "fave" menu item with true, and only the first read after the
        // add shows it that way.
        MenuResponse menu = new AccountGetMenu().toObservable().blockingFirst();
        assertTrue(menu.getItems().contains(new MenuInfo("fave", true)));
        // A second read of the same menu shows the item with false, so reading the menu changes
        // the flag.
        assertTrue(new AccountGetMenu().toObservable().blockingFirst().getItems().contains(new MenuInfo("fave", false)));

        assertTrue(new FaveNewRemoveLink("video5_7", null).toObservable().blockingFirst());
        // The link was already removed by the line above, so removing it again answers false
        // rather than failing.
        assertFalse(new FaveNewRemoveLink("video5_7", null).toObservable().blockingFirst());
        assertTrue(new FaveTrackPageInteraction(-20, true).toObservable().blockingFirst());
    }

    @Test
    public void gatewaysComeFromTagsAndInteractions() {
        assertTrue(new FaveEditTag(4, "Recipes").toObservable().blockingFirst());
        // Two interactions with page 30 make the subscription for owner 30 count 2 below.
        assertTrue(new FaveTrackPageInteraction(30, false).toObservable().blockingFirst());
        assertTrue(new FaveTrackPageInteraction(30, false).toObservable().blockingFirst());

        GetGateways.Result result = new GetGateways(true, 20).toObservable().blockingFirst();
        assertTrue(result.getGateways().stream().anyMatch(g -> g.getTitle().equals("Recipes")));
        assertEquals(30, result.getSubscriptions().get(0).getOwnerId());
        assertEquals(2, result.getSubscriptions().get(0).getCount());
        // With false and 0 the answer carries no subscriptions at all, so the getter gives null
        // rather than an empty list.
        assertNull(new GetGateways(false, 0).toObservable().blockingFirst().getSubscriptions());
    }

    @Test
    public void identityRequests() {
        IdentityLabel home = new IdentityLabel(0, "Home");
        IdentityEmail email = new IdentityAddEmail(home, "me@example.org").toObservable().blockingFirst();
        assertEquals("me@example.org", email.getEmail());
        // Editing changes the label and address but keeps the id, so the returned entity's id
        // equals the one from the add.
        assertEquals(email.getId(), new IdentityEditEmail(email.getId(), new IdentityLabel(3, "Work"), "new@example.org")
                .toObservable().blockingFirst().getId());

        IdentityPhone phone = new IdentityAddPhone(new IdentityLabel(3, "Work"), "7 (900) 123-45-67").toObservable().blockingFirst();
        // The number comes back normalised: "7 (900) 123-45-67" loses its spaces, brackets and
        // dashes and gains a leading plus, giving "+79001234567".
        assertEquals("+79001234567", phone.getNumber());
        assertTrue(phone.getId() > 0);
    }

    @Test
    public void apiErrorsAreRaised() throws Exception {
        try {
            new IdentityEditEmail(99999, new IdentityLabel(0, "Home"), "x@example.org").toObservable().blockingFirst();
            // fail() throws AssertionError, which is not a RuntimeException, so the catch below
            // cannot swallow it.
            fail();
        } catch (RuntimeException e) {
            // Through toObservable() the API error is wrapped, so the VKApiExecutionException is
            // the cause rather than the thrown exception itself.
            VKApiExecutionException error = (VKApiExecutionException) e.getCause();
            assertEquals(100, error.o());
            assertEquals("No email with id 99999", error.getMessage());
        }
        try {
            // execute() runs synchronously and throws VKApiExecutionException unwrapped, unlike
            // the Observable path above.
            new IdentityAddEmail(new IdentityLabel(0, "Home"), "not an email").execute();
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(100, e.o());
        }
    }

    @Test
    public void methodCallsOfTheManager() throws Exception {
        MethodCall track = new MethodCall.Builder().method("fave.trackPageInteraction").param("user_id", 4).build();
        // The identity parser r -> r hands back the raw answer text, so the whole JSON envelope is
        // compared as a string.
        assertEquals("{\"response\":1}", ApiConfig.getApiManager().execute(track, r -> r));
        try {
            // A null parser is accepted here, as in saveDoc and apps.addToMenu below; this call
            // fails because the method name is unknown.
            ApiConfig.getApiManager().execute(new MethodCall.Builder().method("nothing.here").build(), null);
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(3, e.o());
        }
    }

    @Test
    public void situationalSuggestClosesOnce() {
        assertEquals(1, (int) new CloseSituationalSuggestRequest(12, "hide").toObservable().blockingFirst());
        // The same suggest can be closed only once: the first call answers 1 and the repeat
        // answers 0.
        assertEquals(0, (int) new CloseSituationalSuggestRequest(12, "hide").toObservable().blockingFirst());
    }

    @Test
    public void menuAppsNewestFirstAtMostFive() throws Exception {
        // Worked order: adding 51 to 56 gives newest first 56,55,54,53,52,51; adding 52 again
        // moves it to the front, giving 52,56,55,54,53,51; the menu keeps five, so 51 drops out.
        for (int id : new int[] {51, 52, 53, 54, 55, 56, 52}) {
            ApiConfig.getApiManager().execute(new MethodCall.Builder().method("apps.addToMenu").param("app_id", id).build(), null);
        }
        List<Integer> ids = new ArrayList<>();
        for (ApiApplication app : new AppsGetFromMenu().toObservable().blockingFirst()) {
            ids.add(app.getId());
        }
        assertEquals(Arrays.asList(52, 56, 55, 54, 53), ids);
        // None of the apps added above appear under the "games" argument, so that list is empty.
        assertTrue(new AppsGetFromMenu("games").toObservable().blockingFirst().isEmpty());
    }

    @Test
    public void resultlessRequestIsTrueWithoutError() {
        // The second argument is null, and a request whose answer has no error still yields true.
        assertTrue(new GroupsAllowMessages(20, null).toObservable().blockingFirst());
    }

    @Test
    public void identityCardComesFromTheStore() {
        IdentityPhone phone = new IdentityAddPhone(new IdentityLabel(0, "Dacha"), "+7 900 555-00-11").toObservable().blockingFirst();
        IdentityCardData card = new IdentityGetCard().toObservable().blockingFirst();
        assertTrue(card.getPhones().contains(phone));
        // The label is stored lowercased: "Dacha" given on the add comes back as "dacha" among the
        // phone labels.
        assertTrue(card.getLabels("phone").contains(new IdentityLabel(0, "dacha")));
    }

    @Test
    public void pageTagsAreSet() {
        assertTrue(new FaveEditTag(8, "Cooks").toObservable().blockingFirst());
        assertTrue(new FaveSetPageTags(-20, Arrays.asList(new FaveTag(8, "Cooks")), "menu").toObservable().blockingFirst());
    }

    /**
     * Uploads size zero bytes under the given name, then passes the "file" token from the upload
     * answer to docs.save; try-with-resources closes the response.
     */
    private static void saveDoc(String name, int size) throws Exception {
        Request upload = new Request.Builder().url(ApiServer.host() + "/upload/doc?name=" + name).post(RequestBody.create(null, new byte[size])).build();
        try (Response response = new OkHttpClient().newCall(upload).execute()) {
            String file = new JSONObject(response.body().string()).getString("file");
            // The saved document is not needed, so the parser is null.
            ApiConfig.getApiManager().execute(new MethodCall.Builder().method("docs.save").param("file", file).build(), null);
        }
    }

    @Test
    public void docsOfTheOwnerNewestFirstByType() throws Exception {
        saveDoc("notes.pdf", 120);
        saveDoc("cat.png", 40);
        VkPaginationList<Document> all = new DocsGetRequest(1, 0, 10, 0).toObservable().blockingFirst();
        // cat.png was saved after notes.pdf, so it comes first in the newest-first list.
        assertEquals("cat.png", all.getList().get(0).getTitle());
        VkPaginationList<Document> texts = new DocsGetRequest(1, 0, 10, 1).toObservable().blockingFirst();
        // The last argument 1 keeps only the pdf; its size of 120 and ext "pdf" show that the
        // upload's bytes and name carried through.
        assertEquals(1, texts.getList().size());
        assertEquals(120, texts.getList().get(0).getSize());
        assertEquals("pdf", texts.getList().get(0).getExt());
    }

    @Test
    public void postPreviewFromTheAppOptions() throws Exception {
        PostPreviewWithInfoRequest request = new PostPreviewWithInfoRequest(7,
                "https://example.org/share?owner_id=5&message=Hi&attachments=photo5_7&v=1.0&access_token=9");
        // The v and access_token query parameters of the share link are dropped rather than copied
        // into the request's own parameters.
        assertFalse(request.getParams().containsKey("v") || request.getParams().containsKey("access_token"));
        PostPreviewWithInfo preview = request.toObservable().blockingFirst();
        assertEquals(5, preview.getOwnerId());
        assertEquals("Hi", preview.getText());
        assertEquals(Arrays.asList("photo5_7"), preview.getAttachments());
        // The app id comes from the constructor argument 7, not from the link.
        assertEquals(7, preview.getAppId());
        try {
            // attachments is a comma-separated list; "photo5_7" passes, but "wall" is rejected
            // with error 100, and the message names the bad entry.
            new PostPreviewWithInfoRequest(7, "https://example.org/share?owner_id=5&attachments=photo5_7,wall").execute();
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(100, e.o());
            assertEquals("Invalid attachment: wall", e.getMessage());
        }
    }
}
