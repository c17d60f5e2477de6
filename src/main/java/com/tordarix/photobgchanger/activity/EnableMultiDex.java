/*
 * Application subclass that, on startup, installs a StrictMode VM policy built from a Builder with
 * no checks configured.
 */
package com.tordarix.photobgchanger.activity;

import android.app.Application;
import android.os.StrictMode;

public class EnableMultiDex extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

}
