package com.vk.api.sdk.okhttp;

import com.vk.api.sdk.VKApiConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk.okhttp): runs API methods over OkHttp, a form POST of the
 * parameters to {@code host/method/<name>}, and gives back the body of the answer.
 */
public class OkHttpExecutor {
    protected final VKApiConfig config;
    protected final OkHttpClient client = new OkHttpClient();

    public OkHttpExecutor(VKApiConfig config) {
        this.config = config;
    }

    public String execute(String method, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(config.host + "/method/" + method).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }
}
