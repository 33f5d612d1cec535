/*
 * Application subclass whose onCreate only calls the framework's own onCreate, adding no start-up
 * work.
 */
package com.talterio.encore.tv;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
    }
}
