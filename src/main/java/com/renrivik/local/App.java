/*
 * The app's Application: before any activity runs, it points PanelUrl at the panel_url setting
 * and installs NetCrashGuard once for the process.
 */
package com.renrivik.local;

import android.app.Application;

import com.PanelUrl;
import com.renrivik.fluaibo.R;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PanelUrl._panelUrl = getString(R.string.panel_url);
        NetCrashGuard.install(this);
    }
}
