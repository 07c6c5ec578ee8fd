/*
 * Stores the application context in a static field, installs multidex, and starts the startup
 * manager once the application is created.
 */
package com.ixnovel.nameart;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import unnamed.StartupManager;

public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        MultiDex.install(this);
        StartupManager.getInstance(appContext).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from secondary dex files can load
        // from this point on.
        MultiDex.install(this);
    }

}
