/*
 * Drives a native video renderer from a TextureView-based GL view, running on that view's GL
 * thread. The constructor asks native code whether shaders are used, which picks GLES 2 or 1. It
 * then installs a context factory and config chooser that follow that choice and registers the
 * view as its own continuous renderer. Each frame is throttled to a period and then, under a lock
 * shared with handle registration, either drawn natively at the view size or cleared. Window and
 * surface-texture attach/detach events are forwarded to the native object, and surface-texture
 * events are also relayed to an optional listener.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Process;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.b.a.Log;

import ru.pelraro.voip2.Voip2;

public class RenderView extends GLTextureView implements GLSurfaceView.Renderer {

    private static String LOG_TAG = "render_view";

    /**
     * Static, so it is shared by every instance and overwritten by each constructor;
     * ContextFactory and ConfigChooser read it when the GL thread creates its context.
     */
    private static int _glesVersion = 2;  // 2=android.opengl.GLES20

    /**
     * Also static, so SetMaxRenderFps on any view changes the frame period for all of them; 41 ms
     * gives roughly 24 frames per second.
     */
    private static int _screen_update_period_ms = 41;
    private static EGLContext _sharedEGLContext = null;
    /**
     * Clearing the reference lets the next successful chooseConfig capture a new shared context.
     */
    private static void ReleaseSharedEGLContext() {
      _sharedEGLContext = null;
      Log.a(LOG_TAG, "ReleaseSharedEGLContext" + (_sharedEGLContext != null ? "Shared context created" : "Failed to create shared context"));
    }
    /**
     * Creates no context: it records whatever context is current on the calling thread, and
     * records null if none is current.
     */
    private static void SetupSharedEGLContext() {
      EGL10 egl10 = (EGL10)EGLContext.getEGL();
      EGLContext contextID = egl10.eglGetCurrentContext();
      _sharedEGLContext = contextID;
      Log.a(LOG_TAG, "SetupSharedEGLContext" + (_sharedEGLContext != null ? "Shared context created" : "Failed to create shared context"));
    }

    private boolean _opaque;
    private boolean _renderingEnabled;
    private int _viewWidth;
    private int _viewHeight;

    private boolean _threadPrioritySet;

    private long _prevDrawTimeMs;

    private boolean _surfaceCreated;

    /**
     * A null value means no attach or detach has been recorded yet, so the first call of either
     * kind always proceeds.
     */
    private Boolean _attached;

    private TextureView.SurfaceTextureListener _surfaceTextureListener;

    private final ReentrantLock _nativeRenderLock = new ReentrantLock();
    /**
     * A value of 0 means no native object is registered; reads and writes that feed native calls
     * happen under _nativeRenderLock.
     */
    private volatile long _nativeRender;

    /**
     * Set when the texture goes away so that the next onSurfaceTextureAvailable re-delivers the
     * size to the superclass.
     */
    private boolean _textureDestroyed;

    public RenderView(Context context, boolean isOpaque) throws Voip2.VoipException
    {
        super(context);

        Log.a(LOG_TAG, "RenderView.c-tor:" +
                " context=" + context + ", opaque=" + isOpaque + ", this=" + this);

        _opaque = isOpaque;
        try {
            // A missing native library surfaces here as UnsatisfiedLinkError and is turned into a
            // VoipException, so no view is built without native support.
            _glesVersion = nativeUseShaders() ? 2 : 1;
        } catch (UnsatisfiedLinkError e) {
            throw new Voip2.VoipException("Native library not loaded!");
        }
        setEGLContextFactory(new ContextFactory());

        setEGLConfigChooser(new ConfigChooser());

        setRenderer(this);
        setRenderMode(1); // render continuously

        if (Build.VERSION.SDK_INT >= 11) {
          // With this false, the EGL context is not kept across a pause on API 11 and above.
          setPreserveEGLContextOnPause(false);
        }
    }

    public void listenForSurfaceTextureEvents(TextureView.SurfaceTextureListener listener) {
        _surfaceTextureListener = listener;
    }

    private void attachNativeContext(boolean attach)
    {
        Log.a(LOG_TAG, "RenderView.attachNativeContext" +
                " attach=" + attach + ", _attached=" + _attached +
                " this=" + this);

        // Repeated calls in the same direction are dropped; for example, onAttachedToWindow
        // followed by onSurfaceTextureAvailable attaches only once.
        if( _attached != null && _attached == attach )
            return;

        if(attach) {
            // Attaching runs directly on the calling thread, while detaching is handed to the GL
            // thread below.
            doAttachNative(true);
        }
        else
        {
            // Detach on the GL thread and wait until it is done
            final CountDownLatch latch = new CountDownLatch(1);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    doAttachNative(false);
                    latch.countDown();
                }
            });
            try {
                // If the wait is interrupted the error is only logged, and _attached is still set
                // to false below.
                latch.await();
            } catch (Throwable error) {
                Log.a(LOG_TAG, "onDetachedFromWindow error=" + error.getMessage());
            }
        }

        // This is recorded even when no native object was registered and nothing reached native
        // code, so a later call in the same direction is still skipped.
        _attached = attach;
    }

    private void doAttachNative(boolean attach) {
        // This shares a lock with onDrawFrame and with Register/DeRegister, so an attach or detach
        // never overlaps a native draw or a handle change.
        _nativeRenderLock.lock();
        if(_nativeRender == 0)
        {
            _nativeRenderLock.unlock();
            return;
        }
        if(attach)
            nativeOnAttachedToWindow(_nativeRender);
        else
            nativeOnDetachedFromWindow(_nativeRender);
        _nativeRenderLock.unlock();
    }

    protected void DeRegisterNativeObject()
    {
        Log.a(LOG_TAG, "RenderView.DeRegisterNativeObject this=" + this);

        _nativeRenderLock.lock();

        // Setting the handle to 0 under the lock waits for any draw in progress to finish; later
        // frames clear the view instead of calling native code.
        _nativeRender = 0;

        _nativeRenderLock.unlock();
    }

    protected void EnableRendering(boolean enable)
    {
        Log.a(LOG_TAG, "RenderView.EnableRendering" + " enable=" + enable +
                                                      ", this=" + this);
        _renderingEnabled = enable;
    }

    protected void RegisterNativeObject(long object)
    {
        Log.a(LOG_TAG, "RenderView.RegisterNativeObject" + " nativeObject=" + object +
                                                           " this=" + this);

        _nativeRenderLock.lock();

        _nativeRender = object;
        _nativeRenderLock.unlock();
    }
    /**
     * The fps is converted by integer division, so 30 gives 33 ms. Zero or negative values are
     * ignored, and values above 1000 give a period of 0, which disables the sleep.
     */
    protected void SetMaxRenderFps(int maxRenderFps) {
    	Log.a(LOG_TAG, "RenderView.SetMaxRenderFps" + " maxRenderFps=" + maxRenderFps);
        if (maxRenderFps > 0) {
        	_screen_update_period_ms = 1000 / maxRenderFps;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Elapsed time since the previous frame ended. With a 41 ms period, 10 ms elapsed sleeps
        // 31 ms, 50 ms elapsed skips the sleep, and a non-positive value sleeps 0 ms.
        int sleepTimeMilliseconds = (int) ((System.currentTimeMillis() - _prevDrawTimeMs));
        if (sleepTimeMilliseconds < _screen_update_period_ms) {
            try {
                Thread.sleep(_screen_update_period_ms - (sleepTimeMilliseconds > 0 ? sleepTimeMilliseconds : _screen_update_period_ms));
            } catch (InterruptedException err) {
            }
        }

        // Raises the priority once, on the first frame, from the GL thread; the flag is set even
        // if the call fails, so it is never retried.
        if(!_threadPrioritySet) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            }
            catch(Exception err) {
                Log.a(LOG_TAG, "onDrawFrame failed to raise thread prio up to THREAD_PRIORITY_URGENT_DISPLAY, err=" + err.getMessage());
            }
            _threadPrioritySet = true;
        }

        _nativeRenderLock.lock();

        try {
            // Draws natively only when a handle is registered, rendering is enabled and the
            // surface exists. Otherwise it clears to black, with alpha 1 when opaque and 0, which
            // is transparent, when not.
            if(0 != _nativeRender && _renderingEnabled && _surfaceCreated)
                nativeOnDrawFrame(_nativeRender, _viewWidth, _viewHeight);
            else
            {
                gl.glViewport(0, 0, _viewWidth, _viewHeight);
                gl.glClearColor(0, 0, 0,  _opaque ? 1 : 0);
                gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            }
        }
        catch(Throwable error)
        {}
        finally
        {
            // The lock is released in finally because the catch above swallows every Throwable so
            // that the render loop keeps running.
            _nativeRenderLock.unlock();
        }

        // The timestamp is taken after drawing, so the throttle counts the gap from the end of one
        // frame to the start of the next.
        _prevDrawTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.a(LOG_TAG, "RenderView.onSurfaceChanged" +
                " w=" + width + ", h=" + height + ", this=" + this);

        // The stored size is used by the next onDrawFrame for both the native draw and the
        // clearing viewport.
        _viewWidth = width;
        _viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log.a(LOG_TAG, "RenderView.onSurfaceCreated" + 
                                             " this=" + this);

        _surfaceCreated = true;
    }

    // ContextFactory is needed to determine GLES version to use
    private static class ContextFactory implements EGLContextFactory {
        /**
         * Requests a context whose client version matches _glesVersion, with EGL_NO_CONTEXT as the
         * share context, and returns null when creation fails.
         */
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        	int[] attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, _glesVersion, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            Log.a(LOG_TAG, "ContextFactory.createContext EGL client version " + _glesVersion + (context != null ? " created context" : " failed to create context"));
            return context;
        }
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    // ConfigChooser is needed to config GLES interface for displaying
    private class ConfigChooser implements EGLConfigChooser {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // Requests 8-bit RGBA in a 32-bit buffer; the renderable type 4 is
                // EGL_OPENGL_ES2_BIT and 1 is EGL_OPENGL_ES_BIT, matching _glesVersion.
                int attribs[] = {
        		        EGL10.EGL_BUFFER_SIZE, 32,
        		        EGL10.EGL_ALPHA_SIZE, 8,
		        EGL10.EGL_RED_SIZE, 8,
		        EGL10.EGL_GREEN_SIZE, 8,
        		        EGL10.EGL_BLUE_SIZE, 8,
		        EGL10.EGL_RENDERABLE_TYPE, _glesVersion == 2 ? 4 : 1,
        		        EGL10.EGL_NONE
                };
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCounts = new int[1];
                // Only one config is requested; a failed call or zero matches makes chooseConfig
                // return null.
                boolean _results = egl.eglChooseConfig(display, attribs, configs, 1, configCounts);
                if( !_results || (configCounts[0] == 0) ) {
                    Log.a(LOG_TAG, "ConfigChooser.chooseConfig failed" +
                            " _results=" + _results + " this=" + this);
                    return null;
                }
                else {
                    Log.a(LOG_TAG, "Shared EGL context_before=" + _sharedEGLContext);
                    // Only the first successful chooser, across all views, records the context
                    // that is current on its thread.
                    if(_sharedEGLContext == null) SetupSharedEGLContext();
                    Log.a(LOG_TAG, "Shared EGL context_after=" + _sharedEGLContext);
                    return configs[0];
                }
        }
    }

    /**
     * Each native method takes the registered handle as its first argument.
     */
    private native boolean nativeOnDrawFrame(long D, int width, int height);
    private native void nativeOnDetachedFromWindow(long D);
    private native void nativeOnAttachedToWindow(long D);
    private static native boolean nativeUseShaders();

    @Override
    protected void onAttachedToWindow()
    {
        Log.a(LOG_TAG, "onAttachedToWindow");

        super.onAttachedToWindow();

        // The native attach runs after the superclass has handled the attach.
        attachNativeContext(true);
    }
    @Override
    protected void onDetachedFromWindow()
    {
        Log.a(LOG_TAG, "onDetachedFromWindow");

        // The detach is queued and awaited before super.onDetachedFromWindow runs.
        attachNativeContext(false);

        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.a(LOG_TAG, "RenderView.onSurfaceTextureAvailable" +
                " this=" + this + ", surfaceTexture=" + surfaceTexture +
                ", width=" + width + ", height=" + height);
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);

        // This may follow onAttachedToWindow; the _attached check in attachNativeContext keeps
        // native code from being attached twice.
        attachNativeContext(true);

        if( _textureDestroyed )
        {
            // After a destroy-then-available cycle, the size is replayed through the superclass so
            // the new texture is set up with the current dimensions.
            super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            _textureDestroyed = false;
        }

        if( _surfaceTextureListener != null )
            _surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.a(LOG_TAG, "RenderView.onSurfaceTextureDestroyed" +
                " this=" + this);

        // Native code is detached and the listener notified before the superclass releases the
        // texture.
        attachNativeContext(false);

        if( _surfaceTextureListener != null )
            _surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);

        _textureDestroyed = true;
        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // The superclass is updated first, then the size is logged and passed on to any listener.
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);

        Log.a(LOG_TAG, "onSurfaceTextureSizeChanged" +
                " w=" + width + ", h=" + height);

        if( _surfaceTextureListener != null )
            _surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }
}
