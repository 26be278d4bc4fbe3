package com.vk.imageloader;

import static org.junit.Assert.assertEquals;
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
import com.vk.imageloader.view.VKImageView;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Image loading: a VKImageView of the started app loads a PNG over HTTP through the Fresco pipeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void urlLoadsIntoTheViewAtItsSize() throws Exception {
        Activity activity = AppStartTest.launch();
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        ApiServer.http().createContext("/images/green.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });

        VKImageView view = new VKImageView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(40, 30));
        view.loadUrl(ApiServer.host() + "/images/green.png");
        for (int i = 0; i < 250 && !view.hasImageDimensions(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(40, view.getImageWidth());
        assertEquals(30, view.getImageHeight());

        // The first frame starts the fade-in; once it is over, the view draws the decoded bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 30);
        Bitmap shown = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.draw(new Canvas(shown));
        assertEquals(0xFF2E7D32, shown.getPixel(20, 15));
    }
}
