package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which the phone supplies. There is no backlight
 * or vibration motor here: each call prints one line saying what was asked.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl: lights " + num + " to " + level);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibra " + freq + " for " + duration + " ms");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl: vibra stopped");
    }
}
