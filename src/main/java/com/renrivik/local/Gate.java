/*
 * Launcher-style activity that checks a logged-out marker in the PREF preferences before handing
 * off to the main activity. If the marker is set and no user name is stored, it retries the panel
 * unbind on a worker thread and waits up to three seconds, clearing the marker once the panel
 * confirms it. If a user name is back, it clears the marker instead. It then starts the main
 * activity in a fresh task and finishes itself; Logout sets the marker through markLoggedOut.
 */
package com.renrivik.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public final class Gate extends Activity {

    public static final String PREF = "PREF";

    public static final String FLAG_LOGGED_OUT = "nexus_logged_out";

    private static final String MAIN =
            "com.andyhax.MainActivity";

    private static final String TAG = "NEXUS_LOCAL";

    /**
     * Writes through the application context with commit, so the flag is stored synchronously
     * before the logout flow later kills the process; any failure is only logged.
     */
    public static void markLoggedOut(Context ctx) {
      try {
          ctx.getApplicationContext()
             .getSharedPreferences(PREF, MODE_PRIVATE)
             .edit()
             .putBoolean(FLAG_LOGGED_OUT, true)
             .commit();
      } catch (Throwable t) {
          Log.w(TAG, "nao consegui marcar logout local: " + t);
      }
  }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        try {
            SharedPreferences p =
                    getSharedPreferences(PREF, MODE_PRIVATE);

            if (p.getBoolean(FLAG_LOGGED_OUT, false)) {

                String user =
                        p.getString("user_name", "");

                // An empty user name means the local data was wiped and no login has happened
                // since, so the unbind is sent again; the marker stays set until the panel
                // confirms it or a login stores a user name.
                if (user == null || user.isEmpty()) {

                    retryUnbind(p);

                } else {

                    p.edit()
                     .remove(FLAG_LOGGED_OUT)
                     .commit();

                    Log.i(TAG,
                            "Gate: logado de novo, marcador limpo");
                }
            }

        } catch (Throwable t) {
            Log.w(TAG,
                    "Gate caiu no fluxo normal: " + t);
        }

        try {
            Intent it = new Intent();
            it.setClassName(
                    getPackageName(),
                    MAIN
            );

            // NEW_TASK with CLEAR_TASK drops any existing task, so the main activity starts as its
            // root.
            it.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            startActivity(it);

        } catch (Throwable t) {
            Log.w(TAG,
                    "Gate falhou ao abrir " +
                    MAIN + ": " + t);
        }

        finish();
    }

    private void retryUnbind(SharedPreferences p) {

        final String mac =
                p.getString("mac_address", "");

        final String key =
                p.getString("device_key", "");

        // Without a MAC address there is nothing to identify the device to the panel, and
        // unbindOnPanel would return false anyway.
        if (mac == null || mac.isEmpty()) {
            return;
        }

        Thread t = new Thread(() -> {

            boolean ok =
                    Logout.unbindOnPanel(
                            mac,
                            key,
                            ""
                    );

            Log.i(TAG,
                    "Gate: reenvio do desvinculo " +
                    (ok ? "confirmado" : "sem confirmacao"));

            if (ok) {
                p.edit().remove(FLAG_LOGGED_OUT).commit();
            }

        }, "nexus-unbind-retry");

        t.start();

        try {
            // Blocks onCreate for at most 3000 ms so the request can finish before the main
            // activity opens; a slower request keeps running on its own thread.
            t.join(3000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }
}
