/*
 * Checks that settings are read from and written to the shared preferences file named
 * "MainActivity". Values written there appear in the form on start. Switches and an address
 * changed in one activity appear in the next one. Save followed by Load returns each listed field.
 */
package gamepad.controller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gamepad.controller.android.core.AppSettings;

public class StartAndSettingsTest extends AppTest {

    @Test
    public void startShowsLoadedSettingsOnThemeColour() {
        // Writes straight to the keys AppSettings reads, before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("sip", "pc.local:12401").putBoolean("gyro", true).putInt("theme", 0).commit();
        start();

        assertSame(activity, App.actRoot);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
        assertEquals("pc.local:12401", ((EditText) activity.findViewById(R.id.serverIP)).getText().toString());
        // The accelerometer key was not written, so the box loads unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.accelerometer)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.gyroscope)).isChecked());
        // Motion is not stored, and AppTest resets it to false before each test.
        assertFalse(((CheckBox) activity.findViewById(R.id.motion)).isChecked());
        assertTrue(activity.findViewById(R.id.connect).isShown());
        assertTrue(activity.findViewById(R.id.games).isShown());
    }

    @Test
    public void switchesAndAddressSurviveRestart() {
        start();
        activity.findViewById(R.id.accelerometer).performClick();
        activity.findViewById(R.id.gyroscope).performClick();
        // connect saves the address before it tries to connect, so nothing needs to listen on port
        // 1.
        connect("127.0.0.1:1");
        controller.pause().stop().destroy();

        start();
        assertTrue(((CheckBox) activity.findViewById(R.id.accelerometer)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.gyroscope)).isChecked());
        assertEquals("127.0.0.1:1", ((EditText) activity.findViewById(R.id.serverIP)).getText().toString());
        // No theme was stored in this test, and the background is black.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
    }

    @Test
    public void saveAndLoadKeepEveryField() {
        start();
        AppSettings saved = App.settings;
        saved.firstRun = saved.firstHelp = saved.audioControls = saved.vibration = saved.continousKeysMode = false;
        saved.accelerometer = saved.gyroscope = true;
        saved.serverIP = "pc.local";
        saved.bluetoothDevice = "pad";
        saved.lastConnection = 2;
        saved.theme = 3;
        saved.sensorSensitivity = 9;
        saved.Save();

        // A new AppSettings shows the values came from storage, not from the saved object.
        AppSettings loaded = new AppSettings();
        loaded.Load();
        // Compared as one list, so a failure shows every field at once.
        assertEquals(
                java.util.Arrays.asList(false, false, false, false, false, true, true, "pc.local", "pad", 2, 3, 9),
                java.util.Arrays.asList(loaded.firstRun, loaded.firstHelp, loaded.audioControls, loaded.vibration,
                        loaded.continousKeysMode, loaded.accelerometer, loaded.gyroscope, loaded.serverIP,
                        loaded.bluetoothDevice, loaded.lastConnection, loaded.theme, loaded.sensorSensitivity));
    }

}
