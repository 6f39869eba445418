/*
 * Account logout flow: confirm shows a dialog whose positive button calls run. run reads the
 * device MAC, key and user name, sets Gate's logged-out marker, and calls unbindOnPanel on a
 * background thread. When that request returns, finish runs on the main thread, deletes every
 * preference not in KEEP, opens Phoenix in a new task and kills the process. A confirmed unbind
 * clears the marker; otherwise it survives the wipe, so Gate can retry the unbind on the next
 * launch.
 */
package com.renrivik.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.PanelUrl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Logout {

    private static final String TAG = "NEXUS_LOCAL";

    /**
     * Keys that survive logout: device identity, first-run, language and subtitle settings, plus
     * the marker Gate needs to detect an unconfirmed unbind.
     */
    private static final Set<String> KEEP = new HashSet<>(
            Arrays.asList(
                    "mac_address",
                    "device_key",
                    "device_type",
                    "first_lunch",
                    "language_code",
                    "subtitle_font",
                    Gate.FLAG_LOGGED_OUT
            )
    );

    private Logout() {}

    public static void confirm(final Activity a) {

        new AlertDialog.Builder(a)
                .setTitle("Sair da conta")
                .setMessage(
                        "Deseja sair desta conta? O aparelho será desconectado e voltará para a tela de login."
                )
                .setPositiveButton(
                        "Sim, sair",
                        (d, w) -> run(a)
                )
                .setNegativeButton(
                        "Cancelar",
                        null
                )
                .show();
    }

    private static void run(final Activity a) {

        Toast.makeText(a, "Saindo...", Toast.LENGTH_SHORT).show();

        Context app = a.getApplicationContext();

        SharedPreferences p =
                app.getSharedPreferences(Gate.PREF, Context.MODE_PRIVATE);

        final String mac = p.getString("mac_address", "");
        final String key = p.getString("device_key", "");
        final String user = p.getString("user_name", "");

        // Set before the network call, so a failed or interrupted unbind still leaves a record for
        // Gate to act on.
        Gate.markLoggedOut(app);

        new Thread(() -> {

            if (unbindOnPanel(mac, key, user)) {
                p.edit().remove(Gate.FLAG_LOGGED_OUT).commit();
            }

            // finish is posted to the main looper whatever the unbind result was, because it
            // starts an activity.
            new Handler(Looper.getMainLooper())
                    .post(() -> finish(a, p));

        }, "nexus-logout").start();
    }

    static boolean unbindOnPanel(
            String mac,
            String key,
            String user
    ) {

        HttpURLConnection c = null;

        try {

            String base = PanelUrl._panelUrl;

            // A missing panel base URL or MAC makes the request pointless, so false is returned
            // without opening a connection.
            if (base == null || base.isEmpty() || mac == null || mac.isEmpty()) {
                return false;
            }

            if (!base.endsWith("/")) {
                base = base + "/";
            }

            // Example: with mac "aa:bb" and null key and user, the URL is base +
            // "logout?mac_address=aa%3Abb&device_key=&username=".
            String url = base + "logout?mac_address="
                    + URLEncoder.encode(mac, "UTF-8")
                    + "&device_key="
                    + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&username="
                    + URLEncoder.encode(user == null ? "" : user, "UTF-8");

            c = (HttpURLConnection) new URL(url).openConnection();

            c.setConnectTimeout(4000);
            c.setReadTimeout(4000);

            int code = c.getResponseCode();

            Log.i(TAG, "logout painel HTTP " + code);

            // Only a 2xx status counts as confirmed; other statuses return false, and timeouts or
            // I/O errors land in the catch below, which also returns false.
            return code >= 200 && code < 300;

        } catch (Throwable t) {

            Log.w(TAG, "logout painel falhou: " + t);

            return false;

        } finally {

            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static void finish(
            Activity a,
            SharedPreferences p
    ) {

        SharedPreferences.Editor e = p.edit();

        // Removals are only queued in the editor here and take effect together with the single
        // commit below.
        for (Map.Entry<String, ?> en : p.getAll().entrySet()) {
            if (!KEEP.contains(en.getKey())) {
                e.remove(en.getKey());
            }
        }

        // commit writes synchronously, which matters because the process is killed a few lines
        // later.
        e.commit();

        Log.i(TAG,
                "logout local concluido; prefs mantidas=" +
                p.getAll().keySet()
        );

        Intent it = new Intent(a, Phoenix.class);

        it.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        a.startActivity(it);

        // finishAffinity closes this task's activities, and killing the process then discards
        // in-memory state, so the next start sees only the kept preferences.
        a.finishAffinity();

        android.os.Process.killProcess(
                android.os.Process.myPid()
        );
    }
}
