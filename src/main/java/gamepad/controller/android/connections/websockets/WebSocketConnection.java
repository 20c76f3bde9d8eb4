package gamepad.controller.android.connections.websockets;

import gamepad.controller.android.connections.core.BaseConnection;
import gamepad.controller.android.core.MgException;

import java.net.URI;

public class WebSocketConnection extends BaseConnection {

    private final String TAG = "WebSocketClient";
    private int TIMEOUT = 10000;
    private WebSocketClient client;
    private String host;
    private int port = 12400;
    private String address;
    private Thread timeoutThread;
    private String lastError;


    public WebSocketConnection(String ip) {
        host = ip;
        int pIndex = host.indexOf(":");
        address = "ws://" + host;
        if (pIndex == -1) {
            address += ":" + port;
        }
    }

    /**
     * The value is in milliseconds and is read when a timer thread starts sleeping, so it affects
     * the next connect().
     */
    public void setTimeout(int value) {
        TIMEOUT = value;
    }

    public String getAddress() {
        return address;
    }

    public String getIP() {
        return host;
    }

    public String getLastError() {
        return lastError;
    }

    @Override
    public void connect() {
        client = new WebSocketClient(URI.create(address), new WebSocketClient.WebSocketListener() {
            @Override
            public void onConnect() {
                lastError = null;
                connected = true;
                if (listeners != null) {
                    listeners.onConnected();
                }
            }

            @Override
            public void onMessage(String message) {
                // A null result from decrypt is dropped without notifying listeners.
                String data = encryption.decrypt(message);
                if (listeners != null && data != null) {
                    listeners.onDataReceived(data, host);
                }
            }

            // Binary frames are ignored; only text frames reach listeners.
            @Override
            public void onMessage(byte[] data) {
            }

            @Override
            public void onDisconnect(int code, String reason) {
                // A non-null reason also stops the timer thread from reporting a timeout.
                lastError = reason;
                connected = false;
                if (listeners != null) {
                    listeners.onDisconnected();
                }
            }

            @Override
            public void onError(Exception e) {
                // An exception without a message is recorded by its name, so that it is reported
                // and the timeout sees it.
                lastError = e.getMessage() != null ? e.getMessage() : e.toString();
                connected = false;
                if (listeners != null) {
                    listeners.onDisconnected();
                    // Only messages mentioning a closed or reset socket are marked not visible;
                    // every other error is visible.
                    String eMsg = lastError.toLowerCase();
                    // Closed or reset sockets are reported as hidden errors
                    if (eMsg.contains("socket closed") ||
                            eMsg.contains("connection reset by peer")) {
                        listeners.OnError(new MgException(lastError, false));
                    } else {
                        listeners.OnError(new MgException(lastError, true));
                    }
                }
            }
        }, null);
        // lastError is cleared before the timer starts, so the timer reacts only to errors from
        // this attempt.
        lastError = null;
        timeoutLock();
        client.connect();
    }

    @Override
    public void disconnect() {
        // Listeners are told of the disconnect only when the client reports an open connection.
        if (client != null && client.isConnected()) {
            client.disconnect();
            if (listeners != null) {
                listeners.onDisconnected();
            }
        }
    }

    @Override
    public void send(String data) {
        // Data is dropped without notice when there is no open connection.
        if (client != null && client.isConnected()) {
            String buffer = encryption.encrypt(data);
            client.send(buffer);
        }
    }

    private void timeoutLock() {
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMEOUT);
                    // A timeout is reported only if, after the sleep, no error or disconnect
                    // reason was recorded and the connection did not open.
                    if (lastError == null && !connected && listeners != null) {
                        listeners.OnError(new MgException("Connection Timeout.", true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        timeoutThread.start();
    }

}
