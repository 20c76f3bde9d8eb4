/*
 * Wraps a Java-WebSocket client behind a smaller interface. An anonymous subclass forwards each
 * library callback to the one WebSocketListener given at construction. connect, disconnect,
 * isConnected and send pass straight through to the library client.
 */
package gamepad.controller.android.connections.websockets;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A thin client over Java-WebSocket that reports its events to one WebSocketListener.
 */
public class WebSocketClient {

    public interface WebSocketListener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri, final WebSocketListener listener, Map<String, String> headers) {
        // The headers are sent with the opening handshake.
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies only the unread bytes, from the buffer's position to its limit, into a
                // new array.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The remote flag is dropped, so listeners cannot tell which side closed.
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
    }

    public void connect() {
        // The library's connect does not wait for the handshake; success is reported later through
        // onConnect.
        client.connect();
    }

    public void disconnect() {
        client.close();
    }

    public boolean isConnected() {
        return client.isOpen();
    }

    public void send(String data) {
        client.send(data);
    }

}
