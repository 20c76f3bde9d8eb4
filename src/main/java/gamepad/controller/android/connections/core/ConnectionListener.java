package gamepad.controller.android.connections.core;

import gamepad.controller.android.core.MgException;

/**
 * Receives a connection's events. They arrive on the connection's own thread.
 */
public interface ConnectionListener {

    void onConnected();

    void onDataReceived(String data, String host);

    void onDisconnected();

    void OnError(MgException e);

}
