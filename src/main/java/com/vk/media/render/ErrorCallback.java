package com.vk.media.render;

/**
 * Single-method callback that receives a RenderTexture.Renderer.Error value.
 */
public interface ErrorCallback {
    void onError(RenderTexture.Renderer.Error error);
}
