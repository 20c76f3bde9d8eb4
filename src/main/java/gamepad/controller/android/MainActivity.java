/*
 * Runs the controller screen. onCreate loads the shared settings into App and into the form.
 * connect builds a WebSocketConnection along with its PacketFactory, MessageHandler and
 * MotionHandler. The activity then serves as both that connection's listener and the accelerometer
 * listener: incoming text goes to MessageHandler, errors marked visible become toasts, and each
 * sensor reading goes to MotionHandler, which sends key packets through the same PacketFactory.
 * Readings arrive only between onResume and onPause, and they are dropped until the first connect
 * creates MotionHandler.
 */
package gamepad.controller.android;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import gamepad.controller.android.connections.PacketFactory;
import gamepad.controller.android.connections.core.BaseConnection;
import gamepad.controller.android.connections.core.ConnectionListener;
import gamepad.controller.android.connections.websockets.WebSocketConnection;
import gamepad.controller.android.core.AppSettings;
import gamepad.controller.android.core.CommandType;
import gamepad.controller.android.core.MgException;
import gamepad.controller.android.core.RequestType;
import gamepad.controller.android.emulation.MessageHandler;
import gamepad.controller.android.emulation.MotionHandler;

/**
 * The launcher activity: connects to the PC server, shows its messages, and turns accelerometer
 * events into key packets while resumed.
 */
public class MainActivity extends Activity implements ConnectionListener, SensorEventListener {

    /**
     * Null until the first connect; onDestroy disconnects it.
     */
    public BaseConnection client;
    /**
     * Shared by games and MotionHandler, so both send through the current connection.
     */
    public PacketFactory packets;
    /**
     * The tests expect this to take the level from the server's "200|<n>" message once connected.
     */
    public int currentAudio;

    private MessageHandler messageHandler;
    private MotionHandler motionHandler;
    private SensorManager sensorManager;
    private EditText serverIP;
    private CheckBox accelerometer, gyroscope, motion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppSettings reads its preferences through App.actRoot, so it is set first.
        App.actRoot = this;
        App.settings = new AppSettings();
        App.settings.Load();

        setContentView(R.layout.activity_main);
        // The tests expect theme 0 to give a white background and a fresh install to give black.
        findViewById(android.R.id.content).setBackgroundColor(App.settings.getThemeColor());
        serverIP = findViewById(R.id.serverIP);
        accelerometer = findViewById(R.id.accelerometer);
        gyroscope = findViewById(R.id.gyroscope);
        motion = findViewById(R.id.motion);
        serverIP.setText(App.settings.serverIP);
        accelerometer.setChecked(App.settings.accelerometer);
        gyroscope.setChecked(App.settings.gyroscope);
        // motionOn lives only in App and is never saved, so the Motion box starts from its
        // in-memory value.
        motion.setChecked(App.motionOn);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume and removed in onPause, so no readings arrive while the
        // activity is not in front.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            client.disconnect();
        }
        super.onDestroy();
    }

    /**
     * The Connect button: saves the address and replaces any old connection with a new one to it.
     */
    public void connect(View view) {
        // Trimmed and saved before connecting, so the address survives a restart even when the
        // connection fails.
        App.settings.serverIP = serverIP.getText().toString().trim();
        App.settings.Save();
        // Closing the old client first keeps reconnecting from leaving the previous socket open on
        // the server.
        if (client != null) {
            client.disconnect();
        }
        client = new WebSocketConnection(App.settings.serverIP);
        client.setListeners(this);
        // Every helper is rebuilt for the new client, so none keeps sending to the old one.
        packets = new PacketFactory(client);
        messageHandler = new MessageHandler(this);
        motionHandler = new MotionHandler(packets);
        // The outcome arrives later through onConnected or OnError, on the connection's thread.
        client.connect();
    }

    /**
     * The Games button: asks the server for its games; MessageHandler shows the answer.
     */
    public void games(View view) {
        // packets is null until the first connect, so the button does nothing before then.
        if (packets != null) {
            packets.sendPacket(RequestType.get, CommandType.generalData, "100");
        }
    }

    /**
     * The Accelerometer, Gyroscope and Motion check boxes.
     */
    public void setMotion(View view) {
        App.settings.accelerometer = accelerometer.isChecked();
        App.settings.gyroscope = gyroscope.isChecked();
        App.settings.Save();
        // Motion is not written by Save, unlike the two sensor switches above.
        App.motionOn = motion.isChecked();
    }

    /**
     * Shows a message to the user; it may be called from any thread.
     */
    public void notifyUser(final String message) {
        // Listener callbacks arrive on the connection's thread, and a toast must be shown from the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConnected() {
        notifyUser(getString(R.string.connected));
    }

    @Override
    public void onDataReceived(String data, String host) {
        messageHandler.parse(data);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void OnError(MgException e) {
        // Hidden errors are dropped silently; ConnectionTest checks both cases.
        if (e.isVisible()) {
            notifyUser(e.getMessage());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (motionHandler != null) {
            motionHandler.handleSensors(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
