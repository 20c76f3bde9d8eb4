/*
 * Base for the Robolectric tests. A test may start a PcServer on a loopback port, start
 * MainActivity through its full lifecycle, type an address and press Connect. It then polls with
 * waitFor until the socket work shows up. The server runs on real threads while toasts and dialogs
 * are posted to Robolectric's main looper, so waitFor both idles that looper and sleeps between
 * checks.
 */
package gamepad.controller.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.PcServer;

/**
 * Starts MainActivity as Android does, and the stand-in PC server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PcServer server;

    @Before
    public void resetMotion() {
        // motionOn is static and never saved, so without this reset it would carry over from one
        // test into the next.
        App.motionOn = false;
    }

    @After
    public void stopServer() throws Exception {
        // Null in tests that never start a server.
        if (server != null) {
            server.stop();
        }
    }

    protected MainActivity start() {
        // setup runs create, start and resume, so the accelerometer listener is already
        // registered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    protected void startServer(String version, int audio, String... games) {
        // Port 0 lets the system choose a free port; getPort reports it only after binding, hence
        // the wait.
        server = new PcServer(0, version, audio, games);
        server.start();
        waitFor(() -> server.getPort() != 0);
    }

    protected void connect(String address) {
        ((EditText) activity.findViewById(R.id.serverIP)).setText(address);
        activity.findViewById(R.id.connect).performClick();
    }

    protected void connectToServer() {
        connect("127.0.0.1:" + server.getPort());
        // "Connected" is the toast raised by onConnected.
        waitFor(() -> "Connected".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds, for up to 5 s, and once more after. */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 10 ms give the 5 s limit.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything posted during the last sleep, so a toast raised just then is shown before
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

}
