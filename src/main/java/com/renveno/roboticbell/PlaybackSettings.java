/*
 * Holds one scheduled playback's time of day, days, names and mode, with defaults.
 */
package com.renveno.roboticbell;

public class PlaybackSettings {
    int hour = 10;
    int minute = 0;
    String days = "";
    String title = "";
    String fileName = "";
    String label = "";
    String mode = "AB";
}
