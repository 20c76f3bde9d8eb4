package gamepad.controller.android.connections;

import gamepad.controller.android.connections.core.BaseConnection;
import gamepad.controller.android.core.CommandType;
import gamepad.controller.android.core.RequestType;

/**
 * Builds the packets sent to the PC server: "type|command|data" with the enum names, e.g.
 * "set|keysData|3:0".
 */
public class PacketFactory {

    private BaseConnection connection;

    public PacketFactory(BaseConnection connection) {
        this.connection = connection;
    }

    public void sendPacket(RequestType type, CommandType command, String data) {
        connection.send(type.name() + "|" + command.name() + "|" + data);
    }

}
