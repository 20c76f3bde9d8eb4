/*
 * Checks how accelerometer readings become key packets. A sensor is added to Robolectric's sensor
 * manager and the activity then connects to PcServer. tilt feeds identical readings, then presses
 * Games so the server's queue gets a marker; every packet queued before the marker is a key
 * packet, returned as "key:state" with state 0 for a press and 1 for a release.
 */
package gamepad.controller.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MotionTest extends AppTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void connectWithAccelerometer() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // Must come before start, whose onResume registers for this sensor.
        sensors.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build());
        accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        startServer("1.1.0.0", 50);
        start();
        connectToServer();
    }

    /** Feeds the same reading count times, 20 ms apart, and returns the key packets sent for them. */
    private List<String> tilt(int count, float x, float y) throws Exception {
        for (int i = 0; i < count; i++) {
            // Readings are spaced 20 ms apart in real time.
            Thread.sleep(20);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, y, 9.8f}).build());
        }
        activity.findViewById(R.id.games).performClick();
        List<String> keys = new ArrayList<>();
        // Packets arrive in send order on the one connection, so stopping at the games request
        // collects exactly this tilt's key packets.
        for (String packet; !(packet = server.received.poll(5, TimeUnit.SECONDS)).equals("get|generalData|100"); ) {
            keys.add(packet.replace("set|keysData|", ""));
        }
        return keys;
    }

    @Test
    public void yTiltPressesAndReleasesKeys3And2() throws Exception {
        activity.findViewById(R.id.accelerometer).performClick();
        activity.findViewById(R.id.motion).performClick();
        // Three readings with y = 10 press key 3 once, with no repeat while it is held.
        assertEquals(Arrays.asList("3:0"), tilt(3, 0, 10));
        // Twenty-five readings the other way release 3 and press 2.
        assertEquals(Arrays.asList("3:1", "2:0"), tilt(25, 0, -10));
        // A single reading back releases 2 without pressing 3 yet.
        assertEquals(Arrays.asList("2:1"), tilt(1, 0, 10));
    }

    @Test
    public void xTiltDrivesKeys4And5WithGyroscope() throws Exception {
        activity.findViewById(R.id.gyroscope).performClick();
        activity.findViewById(R.id.motion).performClick();
        // With the gyroscope box on, a flat reading already presses key 4.
        assertEquals(Arrays.asList("4:0"), tilt(1, 0, 0));
        assertEquals(Arrays.asList("4:1", "5:0"), tilt(7, 10, 0));
        // x = 4 releases key 5 and presses nothing.
        assertEquals(Arrays.asList("5:1"), tilt(1, 4, 0));
    }

    @Test
    public void switchesOffSendNothingAndMotionOffReleasesAllOnceForNewPresses() throws Exception {
        activity.findViewById(R.id.motion).performClick();
        // Motion is on but neither sensor box is checked, so no packets are sent.
        assertEquals(Arrays.asList(), tilt(3, 0, 10));
        activity.findViewById(R.id.accelerometer).performClick();
        assertEquals(Arrays.asList("3:0"), tilt(3, 0, 10));
        activity.findViewById(R.id.motion).performClick();
        // Switching Motion off releases keys 2 to 5 once, in that order, and the readings after it
        // send nothing.
        assertEquals(Arrays.asList("2:1", "3:1", "4:1", "5:1"), tilt(3, 0, 10));
        activity.findViewById(R.id.motion).performClick();
        // Switching Motion on again presses key 3 anew.
        assertEquals(Arrays.asList("3:0"), tilt(1, 0, 10));
    }

}
