/*
 * Lists the kinds of data a packet can carry.
 */
package gamepad.controller.android.core;

public enum CommandType {
	keysData,
	mouseData,
	accelData,
	gyroData,
	settingsData,
	generalData,
}
