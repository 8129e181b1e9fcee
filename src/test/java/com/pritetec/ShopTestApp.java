/*
 * Test Application that brings up the local API server on port 443, sets the secure device id, and
 * resets the lifecycle library's process-wide state before creating the manifest's content
 * providers. All of this runs before super.onCreate(), and MainActivity's static theme_color and
 * com_name are cleared as well.
 */
package com.pritetec;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part of the start, as a device does it: the device id, the manifest's providers
 * created before the Application, the lifecycle statics Robolectric's one class loader keeps from
 * the test before reset, and the API stand-in running.
 */
public class ShopTestApp extends UniversalVariable {
    public static final String DEVICE_ID = "device-test";

    @Override
    public void onCreate() {
        startApiStandIn();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        try {
            // sInitialized is cleared so that the ProcessLifecycleOwnerInitializer provider set up
            // below registers its lifecycle callbacks again instead of treating them as already
            // done.
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            // The owner is a singleton, so its counters and sent flags are put back to their
            // starting values; otherwise start and resume counts from an earlier test would carry
            // over.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The providers are set up only after the reset, so their initialization sees the cleared
        // state.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity.theme_color = null;
        MainActivity.com_name = null;
        super.onCreate();
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Starts stubs/api/server.py once when nothing answers on port 443 yet. */
    static synchronized void startApiStandIn() {
        // A server already answering on the port is reused, and synchronized keeps two callers
        // from both starting one.
        if (answers()) return;
        try {
            File stub = new File(System.getProperty("api.stub", "stubs/api"));
            final Process server = new ProcessBuilder("python3", new File(stub, "server.py").getPath())
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/api-stand-in.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls every 100 ms for up to 10 seconds; a server that exits early is only noticed
            // at the deadline.
            long deadline = System.currentTimeMillis() + 10000;
            while (!answers()) {
                if (System.currentTimeMillis() > deadline) throw new IllegalStateException("API stand-in did not start");
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        // Any connect failure, including the 300 ms timeout, counts as not answering, and the
        // socket is closed either way.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
