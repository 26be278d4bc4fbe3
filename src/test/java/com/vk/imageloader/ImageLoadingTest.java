/*
 * Checks image loading in the started app. Each test serves single-colour PNGs from the API
 * server's HTTP server, points an image view or the avatar helper at their URLs, and polls the
 * main looper until the picture is loaded and drawn. serve() records every requested path in the
 * shared fetched list, so a test can tell which of several sizes was downloaded. shown() gives a
 * view a fixed measured size, which the choice of image size depends on. drawn() and middle() read
 * pixels back after the fade-in has run.
 */
package com.vk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dalsaza.lite.AppStartTest;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.ImageList;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.im.ui.views.avatars.AvatarDataSourceHelper;
import com.vk.imageloader.view.VKImageView;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Image loading of the started app: views load PNGs over HTTP through the Fresco pipeline and show them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    /** The paths of the images asked for. */
    static final List<String> fetched = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startApiServer() {
        // Runs once for the class, before any launch, so the app resolves the API host from this
        // property.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** A PNG of one colour at [path] on the API stand-in's host; gives its URL. */
    static String serve(String path, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is encoded once, and the same bytes are sent for every request.
        byte[] bytes = png.toByteArray();
        ApiServer.http().createContext(path, exchange -> {
            // Each request records its path before the answer, so a test can check later that the
            // path was fetched or never fetched.
            fetched.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length is the exact byte count, so the response is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        return ApiServer.host() + path;
    }

    /** Lays [view] out at width x height in the launcher's window. */
    static <V extends View> V shown(Activity activity, V view, int width, int height) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
        // The view is measured and laid out by hand at exactly width x height, so it has its size
        // at once without waiting for a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. On time-out it returns quietly and leaves the
        // failure to the test's assertions.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling delivers the pipeline's results, which are posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view drawn; a first frame starts the fade-in, so it is drawn again after that is over. */
    static Bitmap drawn(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // 400 ms of main-looper time lets the fade-in finish, so the second draw shows the final
        // picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.draw(new Canvas(shown));
        return shown;
    }

    /** The colour at the middle of the view, once it shows [color] or 5 s have passed. */
    static int middle(View view, int color) throws InterruptedException {
        int seen = 0;
        // At most 100 tries, 50 ms apart plus the draw time. The last colour seen is returned, so
        // a wrong colour fails in the caller's assertEquals.
        for (int i = 0; i < 100 && seen != color; i++) {
            Thread.sleep(50);
            seen = drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
        }
        return seen;
    }

    @Test
    public void urlLoadsIntoVkImageViewAtItsSize() throws Exception {
        String url = serve("/images/green.png", 40, 30, 0xFF2E7D32);
        Activity activity = AppStartTest.launch();
        VKImageView view = shown(activity, new VKImageView(activity), 40, 30);
        view.loadUrl(url);
        // The image's width and height are known only after the load.
        await(view::hasImageDimensions);
        assertEquals(40, view.getImageWidth());
        assertEquals(30, view.getImageHeight());
        assertEquals(0xFF2E7D32, middle(view, 0xFF2E7D32));
    }

    @Test
    public void frescoImageViewLoadsTheSizeClosestToItsOwn() throws Exception {
        String small = serve("/images/small.png", 20, 20, 0xFFC62828);
        String large = serve("/images/large.png", 200, 200, 0xFF1565C0);
        Activity activity = AppStartTest.launch();
        FrescoImageView view = new FrescoImageView(activity);
        // The large image is listed first. Only the 20 x 20 image fits the 24 x 24 view closely,
        // so only it may be requested.
        view.setRemoteImage(new ImageList(Arrays.asList(new Image(200, 200, large), new Image(20, 20, small))));
        shown(activity, view, 24, 24);
        assertEquals(0xFFC62828, middle(view, 0xFFC62828));
        assertTrue(fetched.contains("/images/small.png"));
        assertTrue(!fetched.contains("/images/large.png"));
    }

    @Test
    public void chatAvatarShowsTwoMembersSideBySideWithAGap() throws Exception {
        String first = serve("/images/first.png", 30, 30, 0xFFC62828);
        String second = serve("/images/second.png", 30, 60, 0xFF1565C0);
        // Two member images, a 30 x 30 red one and a 30 x 60 blue one, combined into one avatar
        // image that must be 40 pixels wide.
        DataSource<CloseableReference<CloseableImage>> avatar = new AvatarDataSourceHelper()
                .createDataSource(Arrays.asList(new Image(first), new Image(second)), 40, 2);
        // Polls until the data source has finished, with a result or a failure.
        await(avatar::isFinished);
        Bitmap bitmap = ((CloseableStaticBitmap) avatar.getResult().get()).getUnderlyingBitmap();
        assertEquals(40, bitmap.getWidth());
        // At (5, 20), in the left half, the avatar shows the first image's red. The middle column
        // at (20, 20) must be transparent, and (34, 20) on the right shows the second image's
        // blue.
        assertEquals(0xFFC62828, bitmap.getPixel(5, 20));
        assertEquals(0, bitmap.getPixel(20, 20));
        assertEquals(0xFF1565C0, bitmap.getPixel(34, 20));
    }
}
