/*
 * Parses server messages whose fields are separated by '|' and whose first field is a numeric
 * command. Command 100 shows a game list and sends back the chosen index, 200 stores the current
 * audio value, and 1010 carries the server version to check. If the first message parsed is not a
 * version reply and no version is known, the server is treated as too old. An incompatible server
 * is reported as a visible MgException through the listeners of the activity's client.
 */
package gamepad.controller.android.emulation;

import android.app.AlertDialog;
import android.content.DialogInterface;

import gamepad.controller.android.App;
import gamepad.controller.android.MainActivity;
import gamepad.controller.android.R;
import gamepad.controller.android.core.CommandType;
import gamepad.controller.android.core.MgException;
import gamepad.controller.android.core.RequestType;

public class MessageHandler {

    private int parsedMessages;
    private MainActivity activity;

    private String serverVersion;

    public MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void parse(String message) {

        if (message == null) {
            return;
        }

        String[] data = message.split("[|]");

        // A non-numeric first field makes Integer.valueOf throw NumberFormatException out of
        // parse.
        final int cmd = Integer.valueOf(data[0]);
        // Passing 0 always fails the check, so a first message other than 1010 triggers the
        // version error.
        if (parsedMessages == 0 && cmd != 1010 && serverVersion == null) {
            checkCompatibleServer(0);
        }

        // parsedMessages only moves from 0 to 1, acting as a flag for the first message.
        if (parsedMessages == 0) {
            parsedMessages += 1;
        }

        switch (cmd) {
            case 100:
                if (data.length > 1) {
                    showGameList(data[1]);
                } else {
                    activity.notifyUser("Games list is empty");
                }
                break;
            case 200:
                // Expects an integer in the second field.
                App.actRoot.currentAudio = Integer.parseInt(data[1]);
                break;
            case 1010:
                if (data.length > 1) {
                    serverVersion = data[1];
                    checkCompatibleServer(getIntVersion(serverVersion));
                }
                break;
        }

    }

    public void checkCompatibleServer(int version) {

        int cVersion = getIntVersion("1.1.0.0");

        if (version < cVersion) {
            String msg = "gamepad controller server version 1.1.0.0 is required.\nPlease download the new version from:\nhttp://downloads.example/gamepad-server";
            if (activity.client != null && activity.client.getListeners() != null) {
                activity.client.getListeners().OnError(new MgException(msg, true));
            }
        }
    }


    /**
     * A null version yields 0, which always fails the compatibility check. Missing parts count as
     * 0 and parts after the fourth are ignored, so that "2.0" reads as 2.0.0.0.
     */
    private int getIntVersion(String version) {
        int intVersion = 0;
        if (version != null) {
            String[] parts = (version + ".0.0.0").split("[.]");
            intVersion = Integer.parseInt(parts[0] + parts[1] + parts[2] + parts[3]);
        }

        return intVersion;
    }

    private void showGameList(String games) {

        // Each ':'-separated name becomes one dialog item, in the order received.
        final String data[] = games.split("[:]");

        // The dialog is built inside runOnUiThread because Android views must be created on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Select Game")

                        .setItems(data, new DialogInterface.OnClickListener() {
                            // Picking the third game sends "100:2" as a set request of general
                            // data.
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                activity.packets.sendPacket(RequestType.set, CommandType.generalData, "100:" + which);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.setCancelable(true);
                builder.create();
                builder.show();
            }
        });

    }

}
