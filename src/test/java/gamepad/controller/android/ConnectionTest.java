/*
 * Checks the connection path end to end against PcServer. Connecting saves the address and sends
 * packets the server can decrypt. Reconnecting leaves the server with a single socket, and
 * destroying the activity closes it. Errors reach the user only when marked visible. A server that
 * never answers the handshake times out, and a frame not encrypted with the shared key is ignored
 * without a dialog.
 */
package gamepad.controller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import gamepad.controller.android.connections.core.Encryption;
import gamepad.controller.android.connections.websockets.WebSocketClient;
import gamepad.controller.android.connections.websockets.WebSocketConnection;
import gamepad.controller.android.core.MgException;

public class ConnectionTest extends AppTest {

    @Test
    public void connectsSendsEncryptedAndReplacesOldConnection() throws Exception {
        startServer("1.1.0.0", 50);
        start();
        connectToServer();
        assertEquals("127.0.0.1:" + server.getPort(), App.settings.serverIP);

        activity.findViewById(R.id.games).performClick();
        // The server decrypts before queueing, so this match shows the request was encrypted with
        // the same key.
        assertEquals("get|generalData|100", server.received.poll(5, TimeUnit.SECONDS));

        // Cleared so the wait below needs a fresh Connected toast from the second connection.
        ShadowToast.reset();
        connectToServer();
        // A single remaining socket shows that connect closed the first one.
        waitFor(() -> server.getConnections().size() == 1);
        controller.pause().stop().destroy();
        // onDestroy disconnects the client, which empties the server's list.
        waitFor(() -> server.getConnections().isEmpty());
    }

    @Test
    public void visibleErrorsAreShownAndHiddenOnesAreNotAndUnnamedOnesByName() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with nothing listening on it, so the
        // connect is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start();
        connect("127.0.0.1:" + port);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The second argument marks the error hidden.
        activity.OnError(new MgException("Socket closed", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Reflection reaches the library client inside WebSocketConnection and its wrapper, to
        // raise an error that has no message.
        Field connection = WebSocketConnection.class.getDeclaredField("client");
        Field socket = WebSocketClient.class.getDeclaredField("client");
        connection.setAccessible(true);
        socket.setAccessible(true);
        ((org.java_websocket.client.WebSocketClient) socket.get(connection.get(activity.client))).onError(new IOException());
        // With no message, the test expects the exception's class name as the toast.
        waitFor(() -> "java.io.IOException".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        // The socket accepts at the system level but never answers the WebSocket handshake, so
        // only the 300 ms timeout ends the attempt.
        try (ServerSocket silent = new ServerSocket(0)) {
            start();
            // Built by hand with the activity as listener, so the timeout can be set before
            // connect.
            WebSocketConnection connection = new WebSocketConnection("127.0.0.1:" + silent.getLocalPort());
            connection.setTimeout(300);
            connection.setListeners(activity);
            connection.connect();
            waitFor(() -> "Connection Timeout.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void frameNotEncryptedWithTheKeyIsDropped() {
        startServer("1.1.0.0", 50);
        start();
        connectToServer();
        // Waiting for the opening audio level ensures the connection is open before broadcasting.
        waitFor(() -> activity.currentAudio == 50);
        // This is not Base64 cipher text, so decrypt gives null and the frame must be dropped.
        server.broadcast("100|A:B");
        server.broadcast(new Encryption().encrypt("200|7"));
        // The encrypted frame that follows still arrives, so the bad frame did not break the
        // connection.
        waitFor(() -> activity.currentAudio == 7);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

}
