/*
 * Turns accelerometer readings into key press and release packets, sent as "<key>:0" to press and
 * "<key>:1" to release. Each event is low-pass filtered into mGravity, and at most once per
 * UPDATE_THRESHOLD milliseconds the filtered values are processed. Filtered y drives keys 3 and 2
 * when the accelerometer setting is on, and a folded x value drives keys 4 and 5 when the
 * gyroscope setting is on. mStates remembers which keys are pressed so each press or release is
 * sent once, and lastAX and lastAY hold the previous processed sample for the threshold tests.
 * When motion is switched off, every key is released once.
 */
package gamepad.controller.android.emulation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import gamepad.controller.android.App;
import gamepad.controller.android.connections.PacketFactory;
import gamepad.controller.android.core.CommandType;
import gamepad.controller.android.core.RequestType;

public class MotionHandler {

    private PacketFactory packets;
    /**
     * Minimum gap in milliseconds between processed samples; events that arrive sooner only update
     * the filter.
     */
    private static final int UPDATE_THRESHOLD = 10;
    private long mLastUpdate;

    /**
     * Only indexes 0 to 2 are written and read.
     */
    private float[] sData = new float[12];
    /**
     * Makes the release-all on motion off happen once per off period; cleared when a sample is
     * processed.
     */
    private boolean motionReset = false;
    /**
     * remoteXReset and remoteYReset record that an axis left its neutral band, so the release on
     * return is sent once.
     */
    private boolean remoteXReset = false;
    private boolean remoteYReset = false;
    private boolean continousMode = true;
    private float lastAX = 0, lastAY = 0, zV = 0;
    /**
     * Minimum change since the last sample that counts as a press; sensitivity starts equal to it
     * and sets the release thresholds.
     */
    private float aFactor = 0.02f;
    private float sensitivity = aFactor;

    /**
     * Each filter step keeps 80% of the old value and takes 20% of the new reading.
     */
    private final float mAlpha = 0.8f;
    private float[] mGravity = new float[3];
    private float aX, aY;
    /**
     * Index 0 is key 3, 1 is key 2, 2 is key 4 and 3 is key 5.
     */
    private boolean mStates[] = new boolean[4];

    public MotionHandler(PacketFactory packets) {
        this.packets = packets;
        mLastUpdate = System.currentTimeMillis();
    }

    /**
     * Used directly as the y release threshold, and multiplied by 20 and 35 for the two x release
     * thresholds.
     */
    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void handleSensors(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // With both settings off nothing is filtered or sent, not even releases.
                if (!App.settings.accelerometer && !App.settings.gyroscope) {
                    return;
                }
                if (!App.motionOn) {
                    if (!motionReset) {
                        remoteResetAccelKeys();
                        motionReset = true;
                    }
                    return;
                }

                // Starting from 0, two readings of 10 give 2.0 and then 3.6.
                mGravity[0] = lowPass(event.values[0], mGravity[0]);
                mGravity[1] = lowPass(event.values[1], mGravity[1]);
                mGravity[2] = lowPass(event.values[2], mGravity[2]);

                long actualTime = System.currentTimeMillis();
                // The test is strict, so samples exactly 10 ms apart are skipped.
                if (actualTime - mLastUpdate > UPDATE_THRESHOLD) {
                    mLastUpdate = actualTime;
                    System.arraycopy(mGravity, 0, sData, 0, 3);
                    motionReset = false;

                    aX = sData[0];
                    aY = sData[1];
                    zV = sData[2];


                    // Folds x into a tilt value: with z below 0 the result is 0; otherwise a
                    // negative x counts as 0, so x = 4 gives 6 and x = -2 gives 10.
                    if (zV < 0) {
                        aX = 10.0f;
                    } else {
                        if (aX < 0) {
                            aX = 0;
                        }
                    }
                    aX = (10.0f - Math.abs(aX));


                    if (App.settings.accelerometer) {
                        // Above 1.0 drives key 3 and below 1.0 drives key 2. Key 3 is pressed when
                        // aY rises by at least aFactor since the last sample, and released when it
                        // falls by more than sensitivity; key 2 likewise with fall and rise swapped.
                        if (aY > 1.0) {
                            if (aY >= lastAY + aFactor) {
                                if (!mStates[0]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "3:0");
                                }
                                mStates[0] = true;
                            } else {
                                if (lastAY - aY > sensitivity) {
                                    if (mStates[0]) {
                                        packets.sendPacket(RequestType.set, CommandType.keysData, "3:1");
                                    }
                                    mStates[0] = false;
                                }
                            }

                            remoteYReset = true;
                        } else if (aY < 1.0) {
                            if (aY <= lastAY - aFactor) {
                                if (!mStates[1]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "2:0");
                                }
                                mStates[1] = true;
                            } else {
                                if (lastAY - aY < -sensitivity) {
                                    if (mStates[1]) {
                                        packets.sendPacket(RequestType.set, CommandType.keysData, "2:1");
                                    }
                                    mStates[1] = false;
                                }

                            }

                            remoteYReset = true;
                        } else {
                            // This branch runs only when aY is exactly 1.0, releasing any pressed
                            // y key.
                            if (remoteYReset) {
                                if (mStates[0]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "3:1");
                                }
                                if (mStates[1]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "2:1");
                                }
                                mStates[0] = mStates[1] = false;
                                remoteYReset = false;
                            }
                        }
                    }


                    if (App.settings.gyroscope) {
                        // Above 3.5 drives key 4 and below 2.5 drives key 5. Key 4 is pressed when
                        // aX rises by more than aFactor and released when it falls by more than
                        // sensitivity*20 (0.4 at the default 0.02). Key 5 is pressed when aX falls
                        // by at least aFactor and released when it rises by more than
                        // sensitivity*35 (0.7 at the default).
                        if (aX > 3.5) {
                            if (aX > lastAX + aFactor) {
                                if (!mStates[2]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "4:0");
                                }
                                mStates[2] = true;
                            } else {
                                if (lastAX - aX > sensitivity * 20) {
                                    if (mStates[2]) {
                                        packets.sendPacket(RequestType.set, CommandType.keysData, "4:1");
                                    }
                                    mStates[2] = false;
                                }

                            }
                            remoteXReset = true;
                        } else if (aX < 2.5) {
                            if (aX <= lastAX - aFactor) {
                                if (!mStates[3]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "5:0");
                                }
                                mStates[3] = true;
                            } else {
                                if (lastAX - aX < -sensitivity * 35) {
                                    if (mStates[3]) {
                                        packets.sendPacket(RequestType.set, CommandType.keysData, "5:1");
                                    }
                                    mStates[3] = false;
                                }
                            }
                            remoteXReset = true;
                        } else {

                            // aX between 2.5 and 3.5 inclusive is the neutral band, where any
                            // pressed x key is released once.
                            if (remoteXReset) {
                                if (mStates[2]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "4:1");
                                }
                                if (mStates[3]) {
                                    packets.sendPacket(RequestType.set, CommandType.keysData, "5:1");
                                }
                                mStates[3] = mStates[2] = false;
                                remoteXReset = false;
                            }
                        }
                    }

                    // Updated only on processed samples, so the thresholds compare against the
                    // last processed sample, not the last event.
                    lastAX = aX;
                    lastAY = aY;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Exponential smoothing: gravity*0.8 + current*0.2.
     */
    private float lowPass(float current, float gravity) {
        return gravity * mAlpha + current * (1 - mAlpha);
    }

    private float highPass(float current, float gravity) {
        return current - gravity;
    }


    // Releases every key driven by motion
    private void remoteResetAccelKeys() {
        // Releases are sent whatever mStates holds, and then every key is marked released.
        packets.sendPacket(RequestType.set, CommandType.keysData, "2:1");
        packets.sendPacket(RequestType.set, CommandType.keysData, "3:1");
        packets.sendPacket(RequestType.set, CommandType.keysData, "4:1");
        packets.sendPacket(RequestType.set, CommandType.keysData, "5:1");
        mStates = new boolean[4];
    }


}
