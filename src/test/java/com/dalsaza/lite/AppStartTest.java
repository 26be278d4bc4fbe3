package com.dalsaza.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as its host: the Application from the manifest, then the launcher
 * Activity that the manifest names, shown, and a PNG of its window in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Runs once for the class, before any of its tests.
     */
    @BeforeClass
    public static void startApiServer() {
        // The API stand-in on a free port of 127.0.0.1, and the app's API host setting pointed at it.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    public static Activity launch() throws Exception {
        // Limiting the intent to the app's own package keeps resolution to its launcher entry; if
        // there is none, launcher is null and the next line throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached and shown when returned.
        return Robolectric.buildActivity(type, main).setup().get();
    }

    @Test
    public void start() throws Exception {
        assertEquals(LiteApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity activity = launch();
        View window = activity.getWindow().getDecorView();
        assertTrue(window.isShown());
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory; if target does not exist, the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
