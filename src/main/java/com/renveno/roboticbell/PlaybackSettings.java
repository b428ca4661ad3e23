package com.renveno.roboticbell;

public class PlaybackSettings {
    int maxValue = 10;
    int minValue = 0;
    String name = "";
    String url = "";
    String token = "";
    String text = "";
    String mode = "AB";
}
