/*
 * Process-wide uncaught exception handler that replaces the crash with a recovery: it shows a
 * toast, relaunches the app's launcher activity in a fresh task, then kills the current process.
 * install registers it as the default handler once per process, keeping the handler that was there
 * before in anterior.
 */
package com.renrivik.local;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class NetCrashGuard implements Thread.UncaughtExceptionHandler, Runnable {

    private final Context app;
    private final Thread.UncaughtExceptionHandler anterior;
    private int mode;

    private NetCrashGuard(Context app, Thread.UncaughtExceptionHandler anterior, int mode) {
        this.app = app;
        this.anterior = anterior;
        this.mode = mode;
    }

    public static void install(Context ctx) {

        // The application context keeps the guard from holding an activity for the life of the
        // process; ctx is used only if no application context is returned.
        Context app = ctx.getApplicationContext();

        if (app == null) {
            app = ctx;
        }

        Thread.UncaughtExceptionHandler atual = Thread.getDefaultUncaughtExceptionHandler();

        // Stops a second guard from being stacked when install is called more than once.
        if (atual instanceof NetCrashGuard) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(
            new NetCrashGuard(app, atual, 0)
        );
    }

    @Override
    public void run() {}

    @Override
    public void uncaughtException(Thread thread, Throwable erro) {

        Log.w("NEXUS_LOCAL", "Erro tratado pelo guard; reabrindo o app", erro);

        try {
            Toast.makeText(
                app,
                "Ops, tivemos um problema. Reabrindo...",
                Toast.LENGTH_LONG
            ).show();
        } catch (Throwable ignored) {}

        try {

            Intent c =
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

            if (c != null) {

                c.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
                );

                app.startActivity(c);
            }

        } catch (Throwable ignored) {}

        try {
            // The short pause gives the toast and the start request time to reach the system
            // before the process dies.
            Thread.sleep(300L);
        } catch (Throwable ignored) {}

        android.os.Process.killProcess(
            android.os.Process.myPid()
        );

        // Reached only if killProcess has not ended the process at once.
        System.exit(0);
    }
}
