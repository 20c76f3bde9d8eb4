/*
 * Checks how MessageHandler treats server messages. The version message "1010|<version>" is
 * checked first, a games reply opens a picker whose choice is sent back, and an empty games reply
 * raises a toast.
 */
package gamepad.controller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import gamepad.controller.android.emulation.MessageHandler;

public class MessagesTest extends AppTest {

    @Test
    public void oldVersionOrFirstOtherMessageShowsError() {
        startServer("1.0.9.9", 50);
        start();
        connect("127.0.0.1:" + server.getPort());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1.1.0.0 is required"));

        ShadowToast.reset();
        // A fresh handler that first sees an accepted version shows nothing.
        new MessageHandler(activity).parse("1010|1.1.0.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // A fresh handler whose first message is something other than the version shows the same
        // error.
        new MessageHandler(activity).parse("200|5");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1.1.0.0 is required"));
    }

    @Test
    public void gamesDialogListsGamesAndPickSendsIndex() throws Exception {
        startServer("1.1.0.0", 42, "Racer", "Flyer");
        start();
        connectToServer();
        // The audio level shows the opening messages were handled after the version passed.
        waitFor(() -> activity.currentAudio == 42);

        activity.findViewById(R.id.games).performClick();
        assertEquals("get|generalData|100", server.received.poll(5, TimeUnit.SECONDS));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Game", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Items keep the order the server sent them in.
        assertEquals("Flyer", shadowOf(dialog).getItems()[1].toString());

        shadowOf(dialog).clickOnItem(1);
        // Picking item 1 sends its index after the games code and a colon.
        assertEquals("set|generalData|100:1", server.received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void emptyGamesListTellsUser() {
        // Without games, the server answers with a bare "100".
        startServer("1.1.0.0", 50);
        start();
        connectToServer();
        activity.findViewById(R.id.games).performClick();
        waitFor(() -> "Games list is empty".equals(ShadowToast.getTextOfLatestToast()));
    }

}
