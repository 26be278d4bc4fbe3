/*
 * Drives the low-level chain calls directly instead of going through request classes.
 * HttpUrlChainCall sends an HttpUrlCall through the manager's InternalOkHttpExecutor, then applies
 * an optional parser and an optional ErrorHandler to the answer text; PingChainCall reports
 * whether a URL answers. Each call runs synchronously through call(new ChainArgs()) against the
 * local API server, whose host is set once per class as a system property. Failures surface as
 * VKApiExecutionException, or as the custom handler's exception when one is given.
 */
package com.vk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vk.api.base.ApiConfig;
import com.vk.api.internal.HttpUrlCall;
import com.vk.api.internal.PingCall;
import com.vk.api.internal.chain.HttpUrlChainCall;
import com.vk.api.internal.chain.PingChainCall;
import com.vk.api.internal.errors.ErrorHandler;
import com.vk.api.internal.okhttp.InternalOkHttpExecutor;
import com.vk.api.o.PosterUpload1;
import com.vk.api.sdk.VKApiConfig;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.chain.ChainArgs;
import com.vk.api.sdk.chain.ChainCall;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.okhttp.OkHttpExecutor;
import com.vk.api.server.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The raw HTTP chain calls: a URL call with its parser and error checks, and the ping. */
@RunWith(RobolectricTestRunner.class)
public class ChainCallsTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /**
     * The cast holds only while the manager's executor is the internal one; pingChain shows that a
     * manager built on the SDK's plain OkHttpExecutor gives a ClassCastException.
     */
    private static InternalOkHttpExecutor executor() {
        return (InternalOkHttpExecutor) ApiConfig.getApiManager().getExecutor();
    }

    @Test
    public void posterUploadRunsThroughTheUrlChain() {
        PosterUpload1.UploadResult result = new PosterUpload1(ApiConfig.host() + "/upload/poster?owner_id=-15", 30)
                .upload().blockingFirst();
        // The owner id -15 comes from the owner_id query parameter of the upload URL.
        assertEquals(-15, result.getOwnerId());
        assertTrue(result.getId() > 0);
        assertFalse(result.getPostHash().isEmpty());
    }

    @Test
    public void urlChainErrors() throws Exception {
        // The URL has no owner_id, so the server answers with an API error instead of a poster.
        HttpUrlCall missingOwner = new HttpUrlCall(ApiConfig.host() + "/upload/poster", 1000);
        try {
            ChainCall<String> call = new HttpUrlChainCall<>(ApiConfig.getApiManager(), executor(), missingOwner, s -> s, null);
            call.call(new ChainArgs());
            fail();
        } catch (VKApiExecutionException e) {
            assertEquals(100, e.o());
            assertEquals("owner_id is missing", e.getMessage());
        }
        // The custom handler runs first: its error wins over the API's own.
        ErrorHandler handler = new ErrorHandler() {
            @Override
            public boolean hasError(String response) {
                // This matches the missing-owner error text itself, so the handler claims that
                // answer before the API error is built.
                return response.contains("owner_id");
            }

            @Override
            public Exception createError(String response) {
                return new IllegalStateException("custom");
            }
        };
        try {
            new HttpUrlChainCall<>(ApiConfig.getApiManager(), executor(), missingOwner, s -> s, handler).call(new ChainArgs());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("custom", e.getMessage());
        }
        HttpUrlCall poster = new HttpUrlCall(ApiConfig.host() + "/upload/poster?owner_id=3", 1000);
        // With both the parser and the handler null, a successful call still returns null rather
        // than the answer text.
        assertNull(new HttpUrlChainCall<String>(ApiConfig.getApiManager(), executor(), poster, null, null).call(new ChainArgs()));
    }

    @Test
    public void pingChain() throws Exception {
        assertTrue(new PingChainCall(ApiConfig.getApiManager(), new PingCall(ApiConfig.host() + "/ping", 1000)).call(new ChainArgs()));
        // An unknown path makes the ping answer false rather than throw.
        assertFalse(new PingChainCall(ApiConfig.getApiManager(), new PingCall(ApiConfig.host() + "/nothing", 1000)).call(new ChainArgs()));
        VKApiConfig config = new VKApiConfig(ApiConfig.host(), "1", "5.93");
        try {
            // Only the executor differs from the calls above, so the ClassCastException comes from
            // the executor's type.
            new PingChainCall(new VKApiManager(config, new OkHttpExecutor(config)), new PingCall(ApiConfig.host() + "/ping", 1000))
                    .call(new ChainArgs());
            fail();
        } catch (ClassCastException expected) {
        }
    }
}
