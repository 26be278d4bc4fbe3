/*
 * Registers itself as its own surface texture listener at construction and forwards texture events
 * to the renderer set with setRenderer, passing null for the GL and EGL arguments. Callers written
 * for a GL thread can keep calling queueEvent, which runs the task right away on the calling
 * thread.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A TextureView that hosts a GLSurfaceView.Renderer. Plain stand-in for the GL renderer (no device
 * GL here): there is no GL thread and no EGL surface, so queued events run at once on the caller,
 * the renderer is told when the texture comes and changes size, and no frame is drawn.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    /**
     * Null until setRenderer; texture events before that reach no renderer and are not replayed.
     */
    private GLSurfaceView.Renderer renderer;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    // No EGL here: the factory, the chooser, the render mode and the pause setting are taken and not used.
    public void setEGLContextFactory(EGLContextFactory factory) {
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void queueEvent(Runnable r) {
        // Runs synchronously, so the task has finished when queueEvent returns.
        r.run();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (renderer != null) {
            // Created first, then sized, so a 1080 by 1920 texture goes straight to
            // onSurfaceChanged.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderer != null) {
            // Every resize is forwarded, without another created call.
            renderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // True lets the view release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
