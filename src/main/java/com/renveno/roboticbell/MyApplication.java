package com.renveno.roboticbell;

import android.app.Application;

/**
 * The application object, kept so that code without a Context of its own (BoardSerialHelper's
 * log) can reach one.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
