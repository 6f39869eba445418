/*
 * Tests the panel-facing side: Logout's unbind request, Gate's retry of a failed unbind on later
 * launches, the full logout flow, and NetCrashGuard's relaunch after a crash. Before each test, a
 * local HTTP server bound to a free port records each request URI and answers with the current
 * status, and PanelUrl is pointed at it. Tests change that status between calls to steer the
 * outcome. The recorded request list is cumulative within a test, so counts show which calls
 * reached the network.
 */
package com.renrivik.local;

import static com.renrivik.local.AppTest.app;
import static com.renrivik.local.AppTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.PanelUrl;
import com.renrivik.fluaibo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    private HttpServer panel;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The field is volatile because the server thread reads it while the test thread changes it.
     */
    private volatile int status = 200;

    @Before
    public void startPanel() throws Exception {
        // Confirms App already copied panel_url into PanelUrl at start, before the test overrides
        // it.
        assertEquals(app().getString(R.string.panel_url), PanelUrl._panelUrl);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", x -> {
            requests.add(x.getRequestURI().toString());
            // A length of -1 sends the status with no response body.
            x.sendResponseHeaders(status, -1);
            x.close();
        });
        panel.start();
        PanelUrl._panelUrl = "http://127.0.0.1:" + panel.getAddress().getPort();
    }

    @After
    public void stopPanel() {
        panel.stop(0);
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences(Gate.PREF, Context.MODE_PRIVATE);
    }

    @Test
    public void logoutUnbindsWipesAndRestarts() throws Exception {
        prefs().edit().putString("mac_address", "aa:bb").putString("device_key", "k1")
                .putString("user_name", "ana").putString("language_code", "pt")
                .putString("token", "t").commit();
        launch().findViewById(R.id.sair).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = null;
        // The restart arrives only after the unbind finishes, so the loop idles the looper and
        // polls for the next intent: at most 200 rounds of 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app()).getNextStartedActivity();
            Thread.sleep(25);
        }
        // The colon in the MAC is percent-encoded: "aa:bb" becomes aa%3Abb.
        assertEquals(Arrays.asList("/logout?mac_address=aa%3Abb&device_key=k1&username=ana"), requests);
        // Logout keeps only the device identity and language, and clears user_name and token.
        assertEquals(new HashSet<>(Arrays.asList("mac_address", "device_key", "language_code")),
                prefs().getAll().keySet());
        assertEquals(Phoenix.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void unbindConfirmsOnly2xx() {
        // Null device_key and username are sent as empty values rather than skipped.
        assertTrue(Logout.unbindOnPanel("m", null, null));
        assertEquals("/logout?mac_address=m&device_key=&username=", requests.get(0));
        status = 404;
        assertFalse(Logout.unbindOnPanel("m", "k", "u"));
        assertFalse(Logout.unbindOnPanel("", "k", "u"));
        PanelUrl._panelUrl = "";
        assertFalse(Logout.unbindOnPanel("m", "k", "u"));
        // Only the first two calls sent a request: an empty mac_address or an empty panel URL
        // returns false without contacting the panel.
        assertEquals(2, requests.size());
    }

    @Test
    public void gateAfterLogout() {
        prefs().edit().putBoolean(Gate.FLAG_LOGGED_OUT, true).putString("user_name", "ana").commit();
        launch();
        assertFalse(prefs().contains(Gate.FLAG_LOGGED_OUT));

        prefs().edit().putBoolean(Gate.FLAG_LOGGED_OUT, true).remove("user_name").commit();
        launch();
        assertTrue(requests.isEmpty());

        status = 500;
        prefs().edit().putString("mac_address", "aa:bb").putString("device_key", "k1").commit();
        launch();
        // A 500 reply leaves the flag set; the next launch, now answered with 200, sends a second
        // request and clears it.
        assertEquals(Arrays.asList("/logout?mac_address=aa%3Abb&device_key=k1&username="), requests);
        assertTrue(prefs().getBoolean(Gate.FLAG_LOGGED_OUT, false));
        status = 200;
        launch();
        assertEquals(2, requests.size());
        assertFalse(prefs().contains(Gate.FLAG_LOGGED_OUT));
    }

    @Test
    public void crashRelaunchesApp() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof NetCrashGuard);
        // The guard is JVM-wide and holds the first test's application, so this test's start
        // is run again as a new process would run it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        app().onCreate();
        Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(guard instanceof NetCrashGuard);
        // Installing again while the guard is present keeps the same handler instead of chaining
        // another.
        NetCrashGuard.install(app());
        assertSame(guard, Thread.getDefaultUncaughtExceptionHandler());
        // Only here: the guard's final System.exit would otherwise end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int code) {
                throw new SecurityException("exit " + code);
            }
        });
        try {
            guard.uncaughtException(Thread.currentThread(), new IllegalStateException("falha"));
            throw new AssertionError("System.exit not reached");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("Ops, tivemos um problema. Reabrindo...", ShadowToast.getTextOfLatestToast());
        Intent it = shadowOf(app()).getNextStartedActivity();
        assertEquals(Gate.class.getName(), it.getComponent().getClassName());
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The crash starts exactly one activity, Gate, and nothing else.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
