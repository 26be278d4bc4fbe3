/*
 * Tests that an OsMonitor subclass turns device broadcasts and memory callbacks into native hook
 * calls, which it records as strings. Robolectric delivers each broadcast only when the main
 * looper is idled. The expected lists show that start alone yields "gsm false" and "proximity
 * false", and that stop or destroy ends forwarding.
 */
package ru.pelraro.voip2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call's OS monitor forwards device events to the voip engine (its native side recorded here). */
@RunWith(RobolectricTestRunner.class)
public class OsMonitorTest {

    /**
     * Each native hook is overridden to append "handle event value". The memory hook keeps only
     * the low flag and level, and the network hook keeps only the handle, so those assertions
     * check order rather than details.
     */
    static class Recorder extends OsMonitor {
        final List<String> calls = new ArrayList<>();

        Recorder(Application app) {
            // 42L is the handle that every hook receives, hence the "42" prefix in each expected
            // entry.
            super(app, 42L);
        }

        @Override protected void nativeOnAudioPathChanged(long h, boolean wiredHeadset) { calls.add(h + " headset " + wiredHeadset); }
        @Override protected void nativeOnGoneToBackground(long h, boolean background) { calls.add(h + " background " + background); }
        @Override protected void nativeOnGsmCallStarted(long h, boolean active) { calls.add(h + " gsm " + active); }
        @Override protected void nativeOnMemoryWarning(long h, boolean low, int level, int total, int avail) { calls.add(h + " memory " + low + " " + level); }
        @Override protected void nativeOnNetworkChanged(long h, int type, int subtype) { calls.add(h + " network"); }
        @Override protected void nativeOnProximityChanged(long h, boolean close) { calls.add(h + " proximity " + close); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the registered receivers before send returns, so the recorded calls follow
        // the order of the sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent ringing(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void forwardsHeadsetCallAndScreenWhileRunning() {
        Recorder monitor = new Recorder(app);
        monitor.start(false);
        // Idle before any broadcast so the calls made by start come first in the list.
        shadowOf(Looper.getMainLooper()).idle();
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(ringing(TelephonyManager.EXTRA_STATE_RINGING));
        send(ringing(TelephonyManager.EXTRA_STATE_OFFHOOK));
        send(ringing(TelephonyManager.EXTRA_STATE_IDLE));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        monitor.stop();
        // This unplug comes after stop and must not be recorded; the list ends at "background
        // true".
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Three phone-state broadcasts are expected to give only two gsm entries, true then false.
        // Screen off is expected as "background true".
        assertEquals(Arrays.asList("42 gsm false", "42 proximity false", "42 headset true", "42 network", "42 gsm true", "42 gsm false",
                "42 background true"), monitor.calls);
    }

    @Test
    public void memoryWarningsPassOneASecondAndOnlyWithProximity() {
        Recorder monitor = new Recorder(app);
        monitor.start(true);
        // Two seconds let start's delayed work settle before the list is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        monitor.calls.clear();
        monitor.onLowMemory();
        // The second memory event, less than a second after onLowMemory (recorded with level -1),
        // is expected to be dropped. The one 1100 ms later passes.
        monitor.onTrimMemory(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        monitor.onTrimMemory(15);
        monitor.stop();

        Recorder quiet = new Recorder(app);
        // Started with false, this monitor is expected to forward no memory warning.
        quiet.start(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        quiet.calls.clear();
        quiet.onLowMemory();
        quiet.stop();
        assertEquals(Arrays.asList("42 memory true -1", "42 memory false 15"), monitor.calls);
        assertEquals(Arrays.asList(), quiet.calls);
    }

    @Test
    public void destroyedMonitorForwardsNothing() {
        Recorder monitor = new Recorder(app);
        monitor.start(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy alone must stop forwarding, even before stop is called.
        monitor.destroy();
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        monitor.stop();
        assertEquals(Arrays.asList("42 gsm false", "42 proximity false"), monitor.calls);
    }
}
