/*
 * Draws an input texture into a view's SurfaceTexture, with all GL work queued through the base
 * class's event queue. Surface updates, surface changes and size requests each end in onDraw,
 * which sets the viewport, draws through FrameDrawer for the view step and then the render step,
 * and notifies the FrameCallback. DrawState records whether the current size has had its first
 * frame reported and whether the size just changed; a size change makes the first pass draw
 * nothing and triggers a second pass. SurfaceListenerProxy passes TextureView events to an outside
 * listener while reaching the renderer only through a weak reference.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.vk.media.MediaUtils.MediaConfig;
import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglUtils;

import java.lang.ref.WeakReference;

public class RenderVideo extends RenderBase {
    private static final String TAG = "b";

    /**
     * Called without null checks in drawFrame and onDraw, so it must not be null.
     */
    private FrameCallback callback;

    public RenderVideo(
            final int internalImageTypeWidth,
            final int internalImageTypeHeight,
            final FrameCallback callback,
            final TextureView.SurfaceTextureListener listener,
            final ErrorCallback errorCallback) {
        super(null, errorCallback);
        this.callback = callback;
        this.textureListener.setListener(listener);
        setImageSize(internalImageTypeWidth, internalImageTypeHeight);
    }

    /**
     * Runs on the event queue; with no surface only the callback runs, and the callback always
     * runs after any drawing.
     */
    private void queueSurfaceUpdate(
            final SurfaceTexture videoSurface,
            final int width,
            final int height,
            final boolean forceDraw,
            final Runnable callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (getSurface() != null) {
                    createEglSurface(videoSurface, width, height);
                    setViewSize(width, height);
                    // Set after setViewSize, so forceDraw overrides the false it sets on a resize;
                    // true means this draw will not call onRenderRequested.
                    drawState.setFrameReported(forceDraw);
                    onDraw();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Acts only when width or height differ, e.g. 1280x720 to 720x1280; the view step's size
     * object is updated in place, and sizeChanged makes the next drawFrame a no-op.
     */
    private void setViewSize(int width, int height) {
        MediaConfig oldSize = getViewSize();
        if (oldSize.getWidth() != width || oldSize.getHeight() != height) {
            MediaConfig newSize = new MediaConfig(width, height);
            Log.d(TAG, "setViewSize: " + "(" + getSurfaceId() + ") " + oldSize.toString() + " -> " + newSize.toString());
            oldSize.set(newSize);
            drawState.setSize(newSize);
            drawState.setFrameReported(false);
            drawState.sizeChanged = true;
        }
    }

    private void updateEglViewport() {
        MediaConfig currSize = getViewSize();
        EglUtils.setViewport(currSize.getWidth(), currSize.getHeight());
        // The view step is drawn and marked done only when pending and not mid resize, so a
        // pending step waits for the second pass.
        if (getViewStep().isPending() && !drawState.sizeChanged) {
            drawFrame();
            getViewStep().markDone();
        }
    }

    private void drawBaseRender() {
        if (!renderState.enabled) {
            return;
        }
        MediaConfig size;
        // An empty render-step size falls back to the current view size.
        if (renderState.size.isEmpty()) {
            size = getViewSize();
        } else {
            size = renderState.size;
        }
        EglUtils.setViewport(size.getWidth(), size.getHeight());
        if (renderState.isPending()) {
            drawFrame();
            renderState.markDone();
        }
    }

    /**
     * Skipped entirely while sizeChanged is set; otherwise the first frame drawn since
     * frameReported was cleared calls onRenderRequested once.
     */
    private void drawFrame() {
        if (drawState.sizeChanged) {
            return;
        }
        frameDrawer.draw(inputTexture.getId(), textureMatrix, EglDrawable.Flip.NO_FLIP);

        if (!drawState.isFrameReported()) {
            drawState.setFrameReported(true);
            callback.onRenderRequested();
        }
    }

    private void releaseFrameDrawer() {
        if (frameDrawer != null) {
            frameDrawer.dispose(true);
            frameDrawer = null;
        }
        // Resetting drawState means the next drawer starts with no reported frame and no pending
        // resize.
        drawState.reset();
    }

    private Integer getSurfaceId() {
        // The surface's hash code serves only as an id in log messages, null when there is no
        // surface.
        return getSurface() != null ? getSurface().hashCode() : null;
    }

    public SurfaceListenerProxy getSurfaceListener() {
        return textureListener;
    }

    public void onSurfaceChanged(final SurfaceTexture videoSurface, final int width, final int height) {
        // Checked here to avoid queuing needlessly and again on the queue, since the surface can
        // be destroyed before the task runs.
        if (videoSurface == null || getSurface() == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (getSurface() != null) {
                    doOnSurfaceChange(videoSurface, width, height);
                }
            }
        });
    }

    @Override
    protected void onSurfaceDestroyed(Object object) {
        Log.d(TAG, "onSurfaceDestroyed: " + "(" + getSurfaceId() + ")");

        // Both steps, the drawer and the draw state are cleared before the base class handles the
        // destruction.
        renderState.clear();
        getViewStep().clear();
        releaseFrameDrawer();
        drawState.release();

        super.onSurfaceDestroyed(object);
    }

    public void clearSurface() {
        RenderSurface info = getSurface();
        if (info != null) {
            // Detaches the target without destroying the surface or the drawer.
            info.setTarget((Object) null);
        }
    }

    /**
     * Queued like the other updates; onDraw runs even when the size is unchanged.
     */
    public void setViewSizeAsync(final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setViewSize(width, height);
                onDraw();
            }
        });
    }

    private MediaConfig getViewSize() {
        // Returns the live size object rather than a copy, which setViewSize relies on to update
        // it.
        return getViewStep().size;
    }

    @Override
    protected boolean onDraw() {
        if (!super.onDraw()) {
            return false;
        }
        if (frameDrawer == null) {
            return false;
        }
        try {
            updateEglViewport();
            drawBaseRender();
            // Draw once more after a view size change.
            if (drawState.sizeChanged) {
                // Cleared before recursing so the nested pass draws and does not recurse again; on
                // a resize onFrameRendered is then called twice, by the inner and outer passes.
                drawState.sizeChanged = false;
                onDraw();
            }
            callback.onFrameRendered();
        } catch (Throwable error) {
            Log.w(TAG, "can't draw (" + getSurfaceId() + ") error=" + error);
            return false;
        }

        return true;
    }

    protected void reinit() {
        releaseFrameDrawer();
        // frameDrawer is null until this runs, and until then onDraw returns false.
        frameDrawer = FrameDrawer.create(inputTexture);
    }

    /**
     * Holds this renderer only weakly.
     */
    private final SurfaceListenerProxy textureListener = new SurfaceListenerProxy(this);
    private final RenderVideo.DrawState drawState = new RenderVideo.DrawState();
    private final RenderBase.RenderStep renderState = new RenderBase.RenderStep();
    private FrameDrawer frameDrawer = null;

    public interface FrameCallback {
        void onRenderRequested();
        void onFrameRendered();
    }

    public class SurfaceListenerProxy implements TextureView.SurfaceTextureListener {
        private final WeakReference<RenderVideo> videoRef;

        SurfaceListenerProxy(RenderVideo videoRenderer) {
            this.videoRef = new WeakReference<>(videoRenderer);
        }

        private boolean isVideoAlive() {
            RenderVideo video = getVideo();
            return video != null && video.isAlive();
        }

        private RenderVideo getVideo() {
            return videoRef.get();
        }

        /**
         * Dropped silently when the renderer has been garbage collected.
         */
        public void forwardSurfaceUpdate(
                final SurfaceTexture videoSurface,
                final int width,
                final int height,
                final boolean forceDraw,
                final Runnable callback) {
            RenderVideo video = getVideo();
            if (video != null) {
                video.queueSurfaceUpdate(videoSurface, width, height, forceDraw, callback);
            }
        }

        private TextureView.SurfaceTextureListener listener;

        void setListener(final TextureView.SurfaceTextureListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture videoSurface, final int width, final int height) {
            // Availability and size events pass on only while a listener is set and the renderer
            // is still alive.
            if (listener != null && isVideoAlive()) {
                listener.onSurfaceTextureAvailable(videoSurface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture videoSurface, final int width, final int height) {
            if (listener != null && isVideoAlive()) {
                listener.onSurfaceTextureSizeChanged(videoSurface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture videoSurface) {
            // Destruction is forwarded even when the renderer is gone; with no listener it returns
            // false.
            return listener != null && listener.onSurfaceTextureDestroyed(videoSurface);
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture videoSurface) {
        }
    }
}
