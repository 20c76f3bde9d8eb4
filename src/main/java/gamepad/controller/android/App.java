package gamepad.controller.android;

import gamepad.controller.android.core.AppSettings;

/**
 * Holds the state that the app's parts share: the root activity, its settings, and whether motion
 * keys are on. MainActivity sets actRoot and settings when it is created.
 */
public class App {

    public static MainActivity actRoot;
    public static AppSettings settings;
    public static boolean motionOn;

}
