package gamepad.controller.android.connections.core;

/**
 * A connection to the PC server. Subclasses pass what they send and receive through encryption,
 * and report to listeners.
 */
public abstract class BaseConnection {

    protected ConnectionListener listeners;
    protected Encryption encryption = new Encryption();
    protected boolean connected;

    public abstract void connect();

    public abstract void disconnect();

    public abstract void send(String data);

    public ConnectionListener getListeners() {
        return listeners;
    }

    public void setListeners(ConnectionListener listeners) {
        this.listeners = listeners;
    }

}
