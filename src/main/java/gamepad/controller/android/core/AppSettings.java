/*
 * Holds user settings as public fields, stored in the activity's private SharedPreferences by Save
 * and restored by Load. prefs is taken from App.actRoot when the object is created, so App.actRoot
 * must be set first. Until Load runs, the fields hold Java defaults rather than stored values.
 */
package gamepad.controller.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import gamepad.controller.android.App;

public class AppSettings {

    private SharedPreferences prefs = App.actRoot.getPreferences(Context.MODE_PRIVATE);

    public boolean firstRun;
    public boolean firstHelp;
    public String serverIP;
    public int lastConnection;
    public String bluetoothDevice;
    public boolean autoConnect;
    public int theme;
    public boolean audioControls;
    public boolean vibration;
    public boolean accelerometer;
    public boolean gyroscope;
    public int sensorSensitivity;
    public boolean continousKeysMode;

    /**
     * Theme 0 gives white and theme 1 black; any other value returns 0, which as an ARGB colour is
     * fully transparent.
     */
    public int getThemeColor() {

        int color = 0;
        switch (theme) {
            case 0:
                color = Color.WHITE;
                break;
            case 1:
                color = Color.BLACK;
                break;
        }

        return color;
    }


    public void Save() {

        SharedPreferences.Editor editor = prefs.edit();

        // These keys must match the ones read in Load, or saved values come back as defaults.
        editor.putBoolean("start", firstRun);
        editor.putBoolean("help", firstHelp);
        editor.putString("sip", this.serverIP);
        editor.putString("bdev", this.bluetoothDevice);
        editor.putInt("lconnection", this.lastConnection);
        editor.putInt("theme", this.theme);
        editor.putBoolean("audio", this.audioControls);
        editor.putBoolean("vibration", this.vibration);
        editor.putBoolean("accel", this.accelerometer);
        editor.putBoolean("gyro", this.gyroscope);
        editor.putInt("ss", this.sensorSensitivity);
        editor.putBoolean("cmode", this.continousKeysMode);


        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }


    public void Load() {

        // Each default applies when a key is absent: a fresh install reads as first run, theme 1,
        // sensitivity 5, audio and vibration on, motion off.
        firstRun = prefs.getBoolean("start", true);
        firstHelp = prefs.getBoolean("help", true);
        serverIP = prefs.getString("sip", "");
        bluetoothDevice = prefs.getString("bdev", "");
        lastConnection = prefs.getInt("lconnection", 0);
        theme = prefs.getInt("theme", 1);
        audioControls = prefs.getBoolean("audio", true);
        vibration = prefs.getBoolean("vibration", true);
        accelerometer = prefs.getBoolean("accel", false);
        gyroscope = prefs.getBoolean("gyro", false);
        sensorSensitivity = prefs.getInt("ss", 5);
        continousKeysMode = prefs.getBoolean("cmode", true);
    }

}
