package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.vk.media.MediaUtils.MediaConfig;
import com.vk.media.b.Frame;

/**
 * Base of the media renderers: one render thread that runs queued events, the window surface drawn to, and the
 * input texture whose frames are drawn. A new input frame marks the view step pending and draws; a subclass draws
 * in onDraw (after super.onDraw() says the surface is ready) and makes its drawer in reinit once a surface exists.
 */
public abstract class RenderBase implements SurfaceTexture.OnFrameAvailableListener {
    private final HandlerThread thread;
    private final Handler handler;
    private final ErrorCallback errorCallback;
    private final RenderSurface surface;
    private final RenderStep viewStep = new RenderStep();
    private final MediaConfig imageSize = new MediaConfig();
    private volatile boolean alive = true;
    protected RenderTexture inputTexture;
    protected final float[] textureMatrix = new float[16];
    private TextureView.SurfaceTextureListener listener;
    private long frameTime;

    protected RenderBase(Object target, ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        this.surface = new RenderSurface(target);
        this.thread = new HandlerThread("RenderBase");
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /** A renderer of a TextureView's surface (getSurfaceListener), whose surface events also go to listener. */
    protected RenderBase(TextureView.SurfaceTextureListener listener) {
        this(null, null);
        this.listener = listener;
    }

    /** The view's surface: its window surface is made, resized and released on the render thread. */
    public TextureView.SurfaceTextureListener getSurfaceListener() {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        createEglSurface(texture, width, height);
                    }
                });
                if (listener != null) listener.onSurfaceTextureAvailable(texture, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture texture, final int width, final int height) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        doOnSurfaceChange(texture, width, height);
                    }
                });
                if (listener != null) listener.onSurfaceTextureSizeChanged(texture, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        releaseSurface(texture);
                    }
                });
                return listener == null || listener.onSurfaceTextureDestroyed(texture);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        };
    }

    protected void runOnRenderThread(Runnable event) {
        queueEvent(event);
    }

    protected void queueEvent(Runnable event) {
        if (alive) {
            handler.post(event);
        }
    }

    public boolean isAlive() {
        return alive;
    }

    /** The renderer is done with: it takes no more events, and its thread ends once those queued have run. */
    public void release() {
        alive = false;
        thread.quitSafely();
    }

    protected RenderSurface getSurface() {
        return alive ? surface : null;
    }

    protected RenderStep getViewStep() {
        return viewStep;
    }

    /** The size of the input frames; the input texture takes it as its buffer size. */
    protected void setImageSize(int width, int height) {
        imageSize.set(new MediaConfig(width, height));
        if (inputTexture != null) {
            inputTexture.getSurfaceTexture().setDefaultBufferSize(width, height);
        }
    }

    /** On the render thread: makes the window surface on videoSurface; the first one also makes the input texture. */
    protected void createEglSurface(SurfaceTexture videoSurface, int width, int height) {
        if (videoSurface == null) {
            if (errorCallback != null) {
                errorCallback.onError(RenderTexture.Renderer.Error.SURFACE);
            }
            return;
        }
        surface.setTarget(videoSurface);
        surface.setSize(width, height);
        if (inputTexture == null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            inputTexture = new RenderTexture(ids[0]);
            inputTexture.getSurfaceTexture().setOnFrameAvailableListener(this);
            if (!imageSize.isEmpty()) {
                inputTexture.getSurfaceTexture().setDefaultBufferSize(imageSize.getWidth(), imageSize.getHeight());
            }
            reinit();
        }
    }

    /** On the render thread: another window surface replaces the one drawn to; the same one only changes size. */
    protected void doOnSurfaceChange(SurfaceTexture videoSurface, int width, int height) {
        Object old = surface.getTarget();
        if (old != null && old != videoSurface) {
            onSurfaceDestroyed(old);
        }
        createEglSurface(videoSurface, width, height);
        onDraw();
    }

    /** Drawing goes on only while there is a window surface. */
    protected boolean onDraw() {
        return alive && surface.isReady();
    }

    /** Once the input texture exists: makes the drawables that draw it. */
    protected void reinit() {
        createDrawables();
    }

    protected void createDrawables() {
    }

    /** On the render thread: a new input frame is drawn. */
    protected boolean onDrawFrame() {
        return onDraw();
    }

    protected void releaseSurface(Object surfaceObject) {
        onSurfaceDestroyed(surfaceObject);
    }

    protected void resetState() {
        viewStep.clear();
    }

    protected RenderTexture getFrameTexture() {
        return inputTexture;
    }

    protected float[] getTransformMatrix() {
        return textureMatrix;
    }

    /** The time stamp of the frame being drawn, in ns. */
    protected long getFrameTime() {
        return frameTime;
    }

    protected com.vk.media.MediaConfig getSurfaceSize() {
        return new com.vk.media.MediaConfig(surface.getWidth(), surface.getHeight());
    }

    /** A portrait surface: the (landscape) input frame is drawn turned, so its sides swap. */
    protected boolean isFlipped() {
        return surface.getHeight() > surface.getWidth();
    }

    /** The window surface, while there is one. */
    protected RenderSurface getWindowSurface() {
        return alive && surface.isReady() ? surface : null;
    }

    /** On the render thread: the window surface is gone; the input texture is freed and made anew with the next. */
    protected void onSurfaceDestroyed(Object object) {
        surface.setTarget(null);
        if (inputTexture != null) {
            inputTexture.release();
            inputTexture = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (inputTexture == null) {
                    return;
                }
                inputTexture.updateTexImage(textureMatrix);
                frameTime = inputTexture.getTimestamp();
                viewStep.markPending();
                onDrawFrame();
            }
        });
    }

    /** What draws one frame where the caller asks (a recorder's input). */
    public interface RenderCallback {
        void setViewport(int x, int y, int width, int height);

        long drawFrame(Frame frame);
    }

    /** A drawing step: its size, whether it is on, and whether a frame waits to be drawn by it. */
    public static class RenderStep {
        public final MediaConfig size = new MediaConfig();
        public boolean enabled;
        private boolean pending;

        public boolean isPending() {
            return pending;
        }

        public void markPending() {
            pending = true;
        }

        public void markDone() {
            pending = false;
        }

        public void clear() {
            pending = false;
            size.set(new MediaConfig());
        }
    }

    /**
     * What a renderer knows of its last drawing: the view size, whether the size just changed, and whether the first
     * frame since a size change or reset has been reported.
     */
    public static class DrawState {
        public boolean sizeChanged;
        private boolean frameReported;
        private final MediaConfig size = new MediaConfig();

        public void setSize(MediaConfig newSize) {
            size.set(newSize);
        }

        public void setFrameReported(boolean reported) {
            frameReported = reported;
        }

        public boolean isFrameReported() {
            return frameReported;
        }

        public void reset() {
            frameReported = false;
            sizeChanged = false;
        }

        public void release() {
            reset();
            size.set(new MediaConfig());
        }
    }
}
