/*
 * An exception carrying either a numeric code or a visibility flag; each constructor sets one,
 * leaving the other at 0 or false.
 */
package gamepad.controller.android.core;

public class MgException extends Exception {

    private int number = 0;
    private boolean visible;

    public MgException(String message, int number) {
        super(message);
        this.number = number;
    }

    public MgException(String message, int number, Throwable throwable) {
        super(message, throwable);
        this.number = number;
    }

    public MgException(String message, boolean visible) {
        super(message);
        this.visible = visible;
    }

    public int getNumber() {
        return number;
    }

    public boolean isVisible() {
        return visible;
    }

}
