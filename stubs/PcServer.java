/*
 * Stand-in for the PC server, a host program that can't be had here. It speaks the app's protocol
 * over Java-WebSocket with the app's own Encryption: on each connect it sends its version
 * "1010|<version>" and its audio level "200|<n>", prints every packet it receives, decrypted,
 * answers "get|generalData|100" with "100|" and its games joined by ":" (a bare "100" when it has
 * none), and prints the game that "set|generalData|100:<i>" picks.
 *
 * Arguments: [port [version [audio level [game ...]]]], by default 12400 1.1.0.0 50 and no games.
 */
package stubs;

import gamepad.controller.android.connections.core.Encryption;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PcServer extends WebSocketServer {

    private final Encryption encryption = new Encryption();
    private final String version;
    private final int audio;
    private final String[] games;
    /** Every packet received, decrypted. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public PcServer(int port, String version, int audio, String... games) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.version = version;
        this.audio = audio;
        this.games = games;
    }

    public static void main(String[] args) {
        PcServer server = new PcServer(args.length > 0 ? Integer.parseInt(args[0]) : 12400,
                args.length > 1 ? args[1] : "1.1.0.0",
                args.length > 2 ? Integer.parseInt(args[2]) : 50,
                args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[0]);
        server.start();
    }

    @Override
    public void onStart() {
        System.out.println("PC server stand-in listening on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("connected: " + conn.getRemoteSocketAddress());
        conn.send(encryption.encrypt("1010|" + version));
        conn.send(encryption.encrypt("200|" + audio));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String packet = encryption.decrypt(message);
        System.out.println("received: " + packet);
        received.add(String.valueOf(packet));
        if ("get|generalData|100".equals(packet)) {
            conn.send(encryption.encrypt(games.length > 0 ? "100|" + String.join(":", games) : "100"));
        } else if (packet != null && packet.startsWith("set|generalData|100:")) {
            System.out.println("starting game: " + games[Integer.parseInt(packet.substring(packet.indexOf(':') + 1))]);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("disconnected: " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("error: " + ex);
    }

}
