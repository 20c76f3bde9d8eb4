/*
 * Marks whether a packet reads or writes a value.
 */
package gamepad.controller.android.core;

public enum RequestType {
	get,
	set,
}
